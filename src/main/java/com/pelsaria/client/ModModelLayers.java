/*
 * Holds the model layer locations for the born and witch-cat accessory models, each built from the
 * mod's namespaced id with the layer name "main".
 */
package com.pelsaria.client;

import com.pelsaria.PelsaRia;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class ModModelLayers {
    public static final ModelLayerLocation BORN = new ModelLayerLocation(PelsaRia.id("born"), "main");
    public static final ModelLayerLocation WITCH_CAT_ACCESSORIES = new ModelLayerLocation(PelsaRia.id("witch_cat_accessories"), "main");

    private ModModelLayers() {
    }
}
