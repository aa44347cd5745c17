/*
 * Draws a JesterDecoy with a PlayerModel built from ModelLayers.f_171162_, picking its skin from
 * the decoy's owner UUID. The texture lookup asks the client's m_91403_ for the owner's PlayerInfo
 * and falls back to a DefaultPlayerSkin when there is no owner or no info.
 */
package com.pelsaria.client.renderer;

import com.pelsaria.entity.avelation.JesterDecoy;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.resources.ResourceLocation;

public final class JesterDecoyRenderer extends MobRenderer<JesterDecoy, PlayerModel<JesterDecoy>> {
	/**
	 * Fixed UUID given to DefaultPlayerSkin when a decoy has no owner, so every ownerless decoy
	 * gets the same default skin.
	 */
	private static final UUID FALLBACK_UUID = new UUID(0L, 0L);

	public JesterDecoyRenderer(EntityRendererProvider.Context context) {
		super(context, new PlayerModel<>(context.m_174023_(ModelLayers.f_171162_), false), 0.5F);
	}

	@Override
	public ResourceLocation m_5478_(JesterDecoy decoy) {
		UUID owner = decoy.getOwnerUuid();
		if (owner == null) {
			return DefaultPlayerSkin.m_118627_(FALLBACK_UUID);
		}

		// Use the owner's skin when they are in the tab list, otherwise their default skin
		PlayerInfo info = Minecraft.m_91087_().m_91403_() == null
				? null
				: Minecraft.m_91087_().m_91403_().m_104949_(owner);
		return info == null ? DefaultPlayerSkin.m_118627_(owner) : info.m_105337_();
	}
}
