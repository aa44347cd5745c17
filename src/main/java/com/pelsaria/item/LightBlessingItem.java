package com.pelsaria.item;

/**
 * Upgrade item for Light Blessing: a Born holding it gives its owner a little experience now and
 * then (AbstractBorn.tickLightBlessing). It neither fights nor protects, so it is a utility upgrade.
 */
public final class LightBlessingItem extends StarbornUpgradeItem {
    public LightBlessingItem(Properties properties) {
        super(properties, "item.pelsaria.starborn_upgrade_light_blessing.tooltip", Category.UTILITY);
    }
}
