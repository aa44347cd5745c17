/** Stand-in for Minecraft's Items: only what this mod uses, plain behaviour. */
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/** Vanilla items the mod names, registered as minecraft:<field name>; plain items (potions stack to 1 and are named by their potion). */
public class Items {
    /**
     * Each item here is registered under minecraft:<field name> rather than its item id in
     * Minecraft; only air keeps its real id.
     */
    public static final Item f_42405_ = register("f_42405", new Item(new Item.Properties()));
    public static final Item f_42613_ = register("f_42613", new Item(new Item.Properties()));
    public static final Item f_41852_ = register("air", new Item(new Item.Properties()));
    public static final Item f_151049_ = register("f_151049", new Item(new Item.Properties()));
    public static final Item f_151052_ = register("f_151052", new Item(new Item.Properties()));
    public static final Item f_151056_ = register("f_151056", new Item(new Item.Properties()));
    public static final Item f_151079_ = register("f_151079", new Item(new Item.Properties()));
    public static final Item f_220224_ = register("f_220224", new Item(new Item.Properties()));
    public static final Item f_42355_ = register("f_42355", new Item(new Item.Properties()));
    public static final Item f_42383_ = register("f_42383", new Item(new Item.Properties()));
    public static final Item f_42399_ = register("f_42399", new Item(new Item.Properties()));
    public static final Item f_42401_ = register("f_42401", new Item(new Item.Properties()));
    public static final Item f_42402_ = register("f_42402", new Item(new Item.Properties()));
    public static final Item f_42403_ = register("f_42403", new Item(new Item.Properties()));
    public static final Item f_42411_ = register("f_42411", new Item(new Item.Properties()));
    public static final Item f_42413_ = register("f_42413", new Item(new Item.Properties()));
    public static final Item f_42414_ = register("f_42414", new Item(new Item.Properties()));
    public static final Item f_42415_ = register("f_42415", new Item(new Item.Properties()));
    public static final Item f_42416_ = register("f_42416", new Item(new Item.Properties()));
    public static final Item f_42417_ = register("f_42417", new Item(new Item.Properties()));
    public static final Item f_42418_ = register("f_42418", new Item(new Item.Properties()));
    public static final Item f_42425_ = register("f_42425", new Item(new Item.Properties()));
    public static final Item f_42451_ = register("f_42451", new Item(new Item.Properties()));
    public static final Item f_42454_ = register("f_42454", new Item(new Item.Properties()));
    public static final Item f_42460_ = register("f_42460", new Item(new Item.Properties()));
    public static final Item f_42461_ = register("f_42461", new Item(new Item.Properties()));
    public static final Item f_42464_ = register("f_42464", new Item(new Item.Properties()));
    public static final Item f_42465_ = register("f_42465", new Item(new Item.Properties()));
    public static final Item f_42468_ = register("f_42468", new Item(new Item.Properties()));
    public static final Item f_42469_ = register("f_42469", new Item(new Item.Properties()));
    public static final Item f_42484_ = register("f_42484", new Item(new Item.Properties()));
    public static final Item f_42500_ = register("f_42500", new Item(new Item.Properties()));
    public static final Item f_42501_ = register("f_42501", new Item(new Item.Properties()));
    public static final Item f_42516_ = register("f_42516", new Item(new Item.Properties()));
    public static final Item f_42518_ = register("f_42518", new Item(new Item.Properties()));
    public static final Item f_42525_ = register("f_42525", new Item(new Item.Properties()));
    public static final Item f_42532_ = register("f_42532", new Item(new Item.Properties()));
    public static final Item f_42534_ = register("f_42534", new Item(new Item.Properties()));
    public static final Item f_42542_ = register("f_42542", new Item(new Item.Properties()));
    public static final Item f_42584_ = register("f_42584", new Item(new Item.Properties()));
    public static final Item f_42585_ = register("f_42585", new Item(new Item.Properties()));
    public static final Item f_42586_ = register("f_42586", new Item(new Item.Properties()));
    public static final Item f_42588_ = register("f_42588", new Item(new Item.Properties()));
    /** The potion item is named by the potion it holds, as the game's is: item.minecraft.f_42589.effect.<potion>. */
    public static final Item f_42589_ = register("f_42589", new Item(new Item.Properties().m_41487_(1)) {
        @Override public String m_5671_(ItemStack stack) {
            ResourceLocation potion = BuiltInRegistries.f_256980_.m_7981_(net.minecraft.world.item.alchemy.PotionUtils.m_43579_(stack));
            return m_5524_() + ".effect." + (potion == null ? "empty" : potion.m_135815_());
        }
    });
    public static final Item f_42591_ = register("f_42591", new Item(new Item.Properties()));
    public static final Item f_42592_ = register("f_42592", new Item(new Item.Properties()));
    public static final Item f_42593_ = register("f_42593", new Item(new Item.Properties()));
    public static final Item f_42616_ = register("f_42616", new Item(new Item.Properties()));
    public static final Item f_42648_ = register("f_42648", new Item(new Item.Properties()));
    public static final Item f_42649_ = register("f_42649", new Item(new Item.Properties()));
    public static final Item f_42655_ = register("f_42655", new Item(new Item.Properties()));
    public static final Item f_42686_ = register("f_42686", new Item(new Item.Properties()));
    public static final Item f_42692_ = register("f_42692", new Item(new Item.Properties()));
    public static final Item f_42695_ = register("f_42695", new Item(new Item.Properties()));
    public static final Item f_42696_ = register("f_42696", new Item(new Item.Properties()));
    public static final Item f_42714_ = register("f_42714", new Item(new Item.Properties()));
    public static final Item f_42715_ = register("f_42715", new Item(new Item.Properties()));
    public static final Item f_42730_ = register("f_42730", new Item(new Item.Properties()));
    public static final Item f_42736_ = register("f_42736", new Item(new Item.Properties().m_41487_(1)));
    public static final Item f_42739_ = register("f_42739", new Item(new Item.Properties().m_41487_(1)));
    public static final Item f_42780_ = register("f_42780", new Item(new Item.Properties()));
    public static final Item f_42784_ = register("f_42784", new Item(new Item.Properties()));

    private static Item register(String path, Item item) {
        return BuiltInRegistries.f_257033_.hostRegister(new ResourceLocation("minecraft", path), item);
    }
}
