/*
 * Draws debug wireframes for the selected boss after entities render, and lists what it drew in a
 * small on-screen panel. renderWorld picks the entity from the hitbox editor viewer, or else from
 * the inspector, and chooses which shape groups to draw. The attack and arena routines turn each
 * nearby helper entity or boss state into boxes, rings, cylinders or arcs. These shapes pass
 * through the editor's per-source adjustment before being drawn as camera-relative lines. Labels
 * gathered into ACTIVE during the world pass are read later by renderOverlay, so the overlay shows
 * the previous world pass's results.
 */
package com.pelsaria.client.debug;

import com.pelsaria.debug.BossBalanceController;
import com.pelsaria.debug.DebugFreezeController;
import com.pelsaria.debug.DebugHitboxController;
import com.pelsaria.entity.ArcanaRitual;
import com.pelsaria.entity.AuroraArrow;
import com.pelsaria.entity.AuroraLightningStrike;
import com.pelsaria.entity.AuroraPlanet;
import com.pelsaria.entity.TarotCard;
import com.pelsaria.entity.avelation.AvelationCardField;
import com.pelsaria.entity.avelation.AvelationMouth;
import com.pelsaria.entity.avelation.AvelationProjectile;
import com.pelsaria.entity.avelation.AvelationScythe;
import com.pelsaria.entity.avelation.AvelationShockwave;
import com.pelsaria.entity.catherylla.CathedralWindow;
import com.pelsaria.entity.custom.Avelation;
import com.pelsaria.entity.custom.Pryzene;
import com.pelsaria.entity.custom.TwilightSoothsayer;
import com.pelsaria.entity.custom.Vampire;
import com.pelsaria.entity.vampire.BloodSlashProjectile;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

@Mod.EventBusSubscriber(modid = "pelsaria", value = Dist.CLIENT)
public final class HitboxDebugRenderer {
    /**
     * Insertion-ordered labels gathered during the world pass; being a set, identical labels from
     * several entities of one kind appear once.
     */
    private static final Set<String> ACTIVE = new LinkedHashSet<>();
    /**
     * Per-tick cache of living entities near the selection, sorted by distance; only valid while
     * cachedLevel and cachedSelection match.
     */
    private static final List<LivingEntity> TARGET_CACHE = new ArrayList<>();
    private static final List<Entity> HELPER_CACHE = new ArrayList<>();
    /**
     * Level and selection that the two caches belong to; a change to either empties both caches in
     * prepareSelectionCache.
     */
    private static ClientLevel cachedLevel;
    private static LivingEntity cachedSelection;
    /**
     * Game time of the last refresh; Long.MIN_VALUE forces a refresh on the next lookup.
     */
    private static long targetCacheTick = Long.MIN_VALUE;
    private static long helperCacheTick = Long.MIN_VALUE;
    /**
     * Copied from the active options each world pass; add() checks it, so labels are only stored
     * when enabled.
     */
    private static boolean collectLabels;
    /**
     * 33 entries so index 32 repeats angle 0 (2π), letting loops read i and i+1 for i up to 31 and
     * close the circle without wrapping.
     */
    private static final double[] RING_COS = new double[33];
    private static final double[] RING_SIN = new double[33];
    static {
        for(int i = 0; i <= 32; i++){ double a = Math.PI * 2D * i / 32D; RING_COS[i]=Math.cos(a); RING_SIN[i]=Math.sin(a); }
    }
    /**
     * RGBA components passed straight to drawBox and line, one array per kind of shape.
     */
    private static final float[] DAMAGE = {1.0F,0.18F,0.14F,1.0F};
    private static final float[] TELEGRAPH = {1.0F,0.62F,0.14F,1.0F};
    private static final float[] ENTITY = {0.20F,1.0F,0.45F,0.90F};
    private static final float[] TARGET = {0.20F,0.70F,1.0F,0.90F};
    private static final float[] ARENA = {0.75F,0.34F,1.0F,0.90F};
    /**
     * Fixed options used while the editor viewer is open, ignoring the inspector's own toggles.
     */
    private static final InspectorController.HitboxOptions EDIT_OPTIONS = new InspectorController.HitboxOptions();

    private HitboxDebugRenderer(){}

    static {
        // Viewer mode shows attacks, the selected body and labels, always through walls, but hides
        // nearby targets and arena bounds.
        EDIT_OPTIONS.attacks = true;
        EDIT_OPTIONS.entities = true;
        EDIT_OPTIONS.targets = false;
        EDIT_OPTIONS.labels = true;
        EDIT_OPTIONS.arenas = false;
        EDIT_OPTIONS.throughWalls = true;
    }

    @SubscribeEvent
    public static void renderWorld(RenderLevelStageEvent event){
        // Only the AFTER_ENTITIES stage is used, so the lines are drawn once per frame after the
        // world's entities.
        if(event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) return;
        boolean editView = DebugHitboxClientState.viewerOpen();
        if(!InspectorController.isOpen() && !editView) return;
        LivingEntity selected = null;
        // The viewer's entity id wins over the inspector selection, but only if it resolves in the
        // client level to a LivingEntity.
        if(editView){ Minecraft mc=Minecraft.m_91087_(); Entity e=mc.f_91073_==null?null:mc.f_91073_.m_6815_(DebugHitboxClientState.viewerEntityId()); if(e instanceof LivingEntity living) selected=living; }
        if(selected==null) selected = InspectorController.selectedEntity();
        // Clearing here stops the overlay from showing labels for a selection that no longer
        // exists.
        if(selected==null){ ACTIVE.clear(); return; }
        InspectorController.HitboxOptions opt = editView ? EDIT_OPTIONS : InspectorController.hitboxes();
        collectLabels = opt.labels;
        // Labels are rebuilt from empty each frame, so ACTIVE reflects only shapes present this
        // pass.
        ACTIVE.clear();
        Camera camera = Minecraft.m_91087_().f_91063_.m_109153_();
        Vec3 cam = camera.m_90583_();
        PoseStack pose = event.getPoseStack();
        MultiBufferSource.BufferSource source = Minecraft.m_91087_().m_91269_().m_110104_();
        VertexConsumer vc = source.m_6299_(RenderType.m_110504_());
        // With depth test and depth writes off, the lines stay visible behind blocks; the finally
        // block restores both even if drawing throws.
        if(opt.throughWalls){ RenderSystem.disableDepthTest(); RenderSystem.depthMask(false); }
        try{
            if(opt.entities){
                drawBox(pose,vc,editBox(selected,"boss",selected.m_20191_()),cam,ENTITY); if(collectLabels) add("ENTITY • "+selected.m_5446_().getString());
            }
            if(opt.targets){
                List<LivingEntity> targets = targetCandidates(selected);
                // At most the 12 nearest candidates are boxed, skipping any whose m_213877_() is
                // true or m_6084_() is false at draw time, since the list may be up to a tick old.
                for(int i=0;i<Math.min(12,targets.size());i++){ LivingEntity e=targets.get(i); if(!e.m_213877_()&&e.m_6084_()) drawBox(pose,vc,e.m_20191_(),cam,TARGET); }
            }
            if(opt.attacks) renderAttackShapes(selected,pose,vc,cam);
            if(opt.arenas) renderArenaShapes(selected,pose,vc,cam);
            // Called inside the try so the buffered lines are submitted before depth state is
            // restored in finally.
            source.m_109912_(RenderType.m_110504_());
        } finally {
            if(opt.throughWalls){ RenderSystem.depthMask(true); RenderSystem.enableDepthTest(); }
        }
    }

    /**
     * Draws hazards for each cached helper entity, then state-driven volumes of the selected boss
     * itself. Checks run in order and the first matching type wins; anything not matched is drawn
     * only when the viewer is editing exactly that source key.
     */
    private static void renderAttackShapes(LivingEntity selected, PoseStack pose, VertexConsumer vc, Vec3 cam){
        if(Minecraft.m_91087_().f_91073_==null) return;
        for(Entity e: attackHelpers(selected)){
            if(e.m_213877_()) continue;
            if(e instanceof AvelationProjectile p){
                // Kind 0 gets a larger pad (0.48) than any other kind (0.30).
                double pad = p.getKind()==0 ? 0.48 : 0.30;
                Vec3 from=p.m_20182_(); Vec3 to=from.m_82549_(p.m_20184_());
                // Box spans from the current position to position plus velocity on each axis, then
                // is grown by pad with m_82400_; e.g. x 10 with velocity x 2 spans 10 to 12 before
                // padding.
                AABB swept=new AABB(Math.min(from.f_82479_,to.f_82479_),Math.min(from.f_82480_,to.f_82480_),Math.min(from.f_82481_,to.f_82481_),Math.max(from.f_82479_,to.f_82479_),Math.max(from.f_82480_,to.f_82480_),Math.max(from.f_82481_,to.f_82481_)).m_82400_(pad);
                drawBox(pose,vc,editBox(selected,sourceKey(e),swept),cam,DAMAGE); add("DAMAGE • Avelation projectile swept hitbox");
            } else if(e instanceof BloodSlashProjectile bs && selected instanceof Vampire){
                Vec3 from=bs.m_20182_(); Vec3 to=from.m_82549_(bs.m_20184_());
                AABB swept=new AABB(Math.min(from.f_82479_,to.f_82479_),Math.min(from.f_82480_,to.f_82480_),Math.min(from.f_82481_,to.f_82481_),Math.max(from.f_82479_,to.f_82479_),Math.max(from.f_82480_,to.f_82480_),Math.max(from.f_82481_,to.f_82481_)).m_82400_(0.32D);
                // This projectile's adjustment comes from attack slot 3 with key "boss", and only
                // when the viewer is on this same Vampire; otherwise defaults are used.
                DebugHitboxController.State hs=DebugHitboxClientState.viewerOpen()&&selected.m_19879_()==DebugHitboxClientState.viewerEntityId()&&DebugHitboxClientState.viewerAttackSlot()==3?DebugHitboxClientState.get(selected.m_19879_(),3,"boss"):DebugHitboxController.State.defaults();
                drawBox(pose,vc,DebugHitboxController.adjustAabb(swept,hs),cam,DAMAGE); add("DAMAGE • Vampire Blood Hunt projectile swept hitbox");
            } else if(e instanceof AvelationShockwave s){
                // Band is at least 0.34; e.g. speed 0.4 gives 0.62, so radius 3 draws an inner
                // ring at 2.38 near the ground and an outer ring at 3.62 raised by 0.60.
                double r=s.getRadius(Minecraft.m_91087_().m_91296_()); double band=Math.max(0.34D, s.getSpeed()*1.55D);
                ring(pose,vc,s.m_20182_(),Math.max(0.0D,r-band),s.m_20186_()+0.02D,cam,DAMAGE); ring(pose,vc,s.m_20182_(),r+band,s.m_20186_()+0.60D,cam,DAMAGE); if(collectLabels)add(String.format("DAMAGE • Shockwave ring r=%.2f band=%.2f",r,band));
            } else if(e instanceof AvelationScythe sc && sc.f_19797_>=43 && sc.f_19797_<=54){
                // A 9.3 by 9.3 square centred on the target point, 0.52 tall around the blade
                // height.
                AABB box=new AABB(sc.getTargetX()-4.65D,sc.getBladeY()-0.20D,sc.getTargetZ()-4.65D,sc.getTargetX()+4.65D,sc.getBladeY()+0.32D,sc.getTargetZ()+4.65D);
                drawBox(pose,vc,editBox(selected,sourceKey(e),box),cam,DAMAGE); add("DAMAGE • Scythe blade sweep");
            } else if(e instanceof AvelationMouth m){
                if(m.isGrabHitboxActive()){ AABB box=m.getGrabHitbox(); drawBox(pose,vc,editBox(selected,sourceKey(e),box),cam,TELEGRAPH); add("HAZARD • Mouth active tongue/grab volume"); }
                // The grabbed target's box is shown whenever the mouth reports one, independent of
                // whether the grab volume is active.
                Entity target=m.getClientTarget(); if(target!=null) { drawBox(pose,vc,target.m_20191_(),cam,DAMAGE); add("GRABBED • Mouth target"); }
            } else if(e instanceof AuroraPlanet p){
                if(!p.isEmbedded()) { drawBox(pose,vc,editBox(selected,sourceKey(e),p.m_20191_().m_82400_(0.45D)),cam,DAMAGE); add("DAMAGE • Planet contact buffer"); }
                else { double r=p.isSpawnling()?(p.isAscendant()?4.15D:3.40D):(p.isAscendant()?5.20D:4.20D); DebugHitboxController.State hs=editState(selected,sourceKey(e)); sphereRings(pose,vc,DebugHitboxController.adjustCenter(p.m_20182_(),hs),DebugHitboxController.adjustRadius(r,hs),cam,TELEGRAPH); if(collectLabels)add(String.format("PULSE MAX RANGE • Planet %.2f (damage only on pulse beats)",r)); }
            } else if(e instanceof AuroraLightningStrike l){
                // Colour switches from telegraph to damage once the strike has hit; the cylinder
                // runs from 0.4 below to 6.0 above the adjusted centre, both offsets multiplied by
                // the edit scale.
                double r=l.isAscendant()?2.45D:2.00D; float[] col=l.hasStruck()?DAMAGE:TELEGRAPH; DebugHitboxController.State hs=editState(selected,sourceKey(e)); Vec3 hc=DebugHitboxController.adjustCenter(l.m_20182_(),hs); double hr=DebugHitboxController.adjustRadius(r,hs); cylinder(pose,vc,hc,hr,hc.f_82480_-0.4D*hs.scale(),hc.f_82480_+6.0D*hs.scale(),cam,col); if(collectLabels)add((l.hasStruck()?"DAMAGE":"TELEGRAPH")+" • Aurora lightning cylinder");
            } else if(e instanceof ArcanaRitual r){
                // Damage colour covers three values of f_19797_ around the erupt tick, e.g. erupt
                // 40 gives 39, 40 and 41.
                float[] col=Math.abs(r.f_19797_-r.getEruptTick())<=1?DAMAGE:TELEGRAPH; DebugHitboxController.State hs=editState(selected,sourceKey(e)); Vec3 hc=DebugHitboxController.adjustCenter(r.m_20182_(),hs); double hr=DebugHitboxController.adjustRadius(2.65D,hs); cylinder(pose,vc,hc,hr,hc.f_82480_-0.5D*hs.scale(),hc.f_82480_+3.3D*hs.scale(),cam,col); if(collectLabels)add((col==DAMAGE?"DAMAGE":"TELEGRAPH")+" • Arcana Ritual radius");
            } else if(e instanceof CathedralWindow w && w.getStage()==4){
                // t is clamped to 0..1 and eased as t²(3−2t); stageTicks 13 gives t 0.5 and eased
                // 0.5, and 20 gives about 0.865. The hand point moves from 2.05 above the window
                // toward getHandTarget, wrapped in a 1.9 cube.
                float t=Math.max(0.0F,Math.min(1.0F,w.getStageTicks()/26.0F)); float eased=t*t*(3.0F-2.0F*t); Vec3 hand=w.m_20182_().m_82520_(0,2.05D,0).m_165921_(w.getHandTarget(),eased); AABB box=new AABB(hand.f_82479_-0.95,hand.f_82480_-0.95,hand.f_82481_-0.95,hand.f_82479_+0.95,hand.f_82480_+0.95,hand.f_82481_+0.95); drawBox(pose,vc,editBox(selected,sourceKey(e),box),cam,DAMAGE); add("DAMAGE • Cathedral crystal hand");
            } else if(e instanceof TarotCard){
                drawBox(pose,vc,editBox(selected,sourceKey(e),e.m_20191_()),cam,TELEGRAPH); add("PROJECTILE BODY • Tarot (vanilla swept ray collision)");
            } else if(e instanceof AuroraArrow){
                drawBox(pose,vc,editBox(selected,sourceKey(e),e.m_20191_()),cam,DAMAGE); add("DAMAGE • Aurora arrow projectile body");
            } else if(DebugHitboxClientState.viewerOpen() && DebugHitboxClientState.viewerSourceKey().equals(sourceKey(e))){
                drawBox(pose,vc,editBox(selected,sourceKey(e),e.m_20191_()),cam,TELEGRAPH); add("ENTITY BODY • "+e.getClass().getSimpleName());
            }
        }

        if(selected instanceof Avelation av){
            // Attack state 4 is drawn for ages 27 to 74 inclusive, in damage colour only on ages
            // 31, 44 and 64.
            if(av.getAttackState()==4 && av.getAttackAge()>=27 && av.getAttackAge()<=74){
                Vec3 forward=Vec3.m_82498_(0.0F,av.m_146908_()).m_82541_();
                int age=av.getAttackAge();
                AABB front;
                if(age>=61){
                    // Late whip phase: taller 6.3 x 13.6 x 6.3 volume centered 4.35 blocks in front of the body center.
                    Vec3 center=av.m_20191_().m_82399_().m_82549_(forward.m_82490_(4.35D));
                    front=new AABB(center.f_82479_-3.15D,center.f_82480_-6.80D,center.f_82481_-3.15D,center.f_82479_+3.15D,center.f_82480_+6.80D,center.f_82481_+3.15D);
                } else {
                    // Early phase: 5.8 by 6.8 by 5.8 volume centred 3 blocks ahead of the body
                    // centre, along the yaw direction built from m_146908_.
                    Vec3 center=av.m_20191_().m_82399_().m_82549_(forward.m_82490_(3.0D)); front=new AABB(center.f_82479_-2.9D,center.f_82480_-3.4D,center.f_82481_-2.9D,center.f_82479_+2.9D,center.f_82480_+3.4D,center.f_82481_+2.9D);
                }
                drawBox(pose,vc,editBox(selected,"boss",front),cam,(age==31||age==44||age==64)?DAMAGE:TELEGRAPH); add("SCAN • Whip frontal strike / airborne grab volume");
            }
        } else if(selected instanceof Vampire v){
            int state=v.getCombatState(); int age=v.getCombatStateAge();
            if(state==2){
                // Vampire scythe: 164° frontal slice, drawn as damage only on the variant's hit frame.
                int hitFrame=switch(v.getMeleeVariant()){case 1->9; case 2->12; case 3->11; case 4->10; default->10;};
                // This adjustment uses attack slot 2 whenever the viewer is open on that slot,
                // without comparing entity ids.
                DebugHitboxController.State hs=DebugHitboxClientState.viewerOpen()&&DebugHitboxClientState.viewerAttackSlot()==2?DebugHitboxClientState.get(v.m_19879_(),2,"boss"):DebugHitboxController.State.defaults();
                Vec3 center=DebugHitboxController.adjustCenter(v.m_20182_(),hs); double radius=DebugHitboxController.adjustRadius(3.15D,hs);
                // Half angle 82 gives a 164° arc around the yaw; height is at least 1.4 above the
                // centre offset.
                sector(pose,vc,center,radius,v.m_146908_(),82.0D,center.f_82480_+0.08D,center.f_82480_+Math.max(1.4D,v.m_20206_()),cam,age==hitFrame?DAMAGE:TELEGRAPH); add((age==hitFrame?"DAMAGE":"TELEGRAPH")+" • Vampire scythe frontal arc ±82°");
            } else if(state==4){
                // From age 55 the radius rises from 3.15 to 3.55; damage colour only on ages 15,
                // 28, 41 and 55, otherwise telegraph.
                boolean finisher=age>=55; double authored=finisher?3.55D:3.15D; DebugHitboxController.State hs=DebugHitboxClientState.viewerOpen()&&DebugHitboxClientState.viewerAttackSlot()==4?DebugHitboxClientState.get(v.m_19879_(),4,"boss"):DebugHitboxController.State.defaults(); Vec3 center=DebugHitboxController.adjustCenter(v.m_20182_(),hs); double radius=DebugHitboxController.adjustRadius(authored,hs); boolean damageBeat=age==15||age==28||age==41||age==55; cylinder(pose,vc,center,radius,center.f_82480_-0.35D,center.f_82480_+v.m_20206_()+1.0D,cam,damageBeat?DAMAGE:TELEGRAPH); add((damageBeat?"DAMAGE":"TELEGRAPH")+" • Vampire Blood Reaper radius");
            }
        }
    }

    /**
     * Only one boss type matches per call; Pryzene and TwilightSoothsayer draw only while their
     * domain or fate stage is active.
     */
    private static void renderArenaShapes(LivingEntity selected, PoseStack pose, VertexConsumer vc, Vec3 cam){
        if(selected instanceof Avelation av){
            if(av.hasActiveCardField()){
                // The ring radius comes from AvelationCardField and depends on whether the
                // ultimate is active.
                double r=AvelationCardField.boundaryRadius(av.isUltimateActive()); ring(pose,vc,av.getCardCenter(),r,av.getCardCenter().f_82480_+0.05D,cam,ARENA); add("BOUNDARY • Avelation card ring");
            }
            if(av.isDomainActive()) { drawBox(pose,vc,new AABB(av.getDomainX()-Avelation.DOMAIN_HALF_SIZE,av.getDomainY(),av.getDomainZ()-Avelation.DOMAIN_HALF_SIZE,av.getDomainX()+Avelation.DOMAIN_HALF_SIZE,av.getDomainY()+Avelation.DOMAIN_HEIGHT,av.getDomainZ()+Avelation.DOMAIN_HALF_SIZE),cam,ARENA); add("ARENA • Chaos Theater"); }
        } else if(selected instanceof Pryzene p && p.isDomainActive()) { cylinder(pose,vc,new Vec3(p.getDomainX(),p.getDomainY(),p.getDomainZ()),Pryzene.DOMAIN_RADIUS,p.getDomainY()-1.0D,p.getDomainY()+22.0D,cam,ARENA); add("ARENA • Pryzene Aurora Domain"); }
        else if(selected instanceof TwilightSoothsayer c && c.getFateStage()>0) { double h=TwilightSoothsayer.FATE_DOMAIN_HALF_SIZE; drawBox(pose,vc,new AABB(c.getFateX()-h,c.getFateY()-8.0D,c.getFateZ()-h,c.getFateX()+h,c.getFateY()+22.0D,c.getFateZ()+h),cam,ARENA); add("ARENA • Catherylla Change Your Fate"); }
    }

    @SubscribeEvent
    public static void renderOverlay(RenderGuiOverlayEvent.Post event){
        // Skips when neither the inspector nor the viewer is open, when inspector labels are off
        // outside viewer mode, or when nothing was recorded.
        if((!InspectorController.isOpen() && !DebugHitboxClientState.viewerOpen()) || (!DebugHitboxClientState.viewerOpen()&&!InspectorController.hitboxes().labels) || ACTIVE.isEmpty()) return;
        // Panel sits 300 pixels from the right edge of g.m_280182_(), but never closer than 8 to
        // the left.
        GuiGraphics g=event.getGuiGraphics(); int x=Math.max(8,g.m_280182_()-300); int y=8;
        // Background height fits the title plus up to 12 rows, clamped to the screen; e.g. 3
        // labels give 13·3+8 = 47 below the top margin.
        g.m_280509_(x-5,y-5,g.m_280182_()-5,Math.min(g.m_280206_()-5,y+13*Math.min(12,ACTIVE.size())+8),0xA0101218);
        g.m_280056_(Minecraft.m_91087_().f_91062_,"Hitbox Viewer",x,y,0xFFFFFFFF,false); y+=13;
        // Prints the first 12 labels; on a 13th it prints a count instead, e.g. 15 labels show 12
        // lines then "+ 3 more".
        int c=0; for(String s:ACTIVE){ if(c++>=12){ g.m_280056_(Minecraft.m_91087_().f_91062_,"+ "+(ACTIVE.size()-12)+" more",x,y,0xFF9AA7B5,false); break; } g.m_280056_(Minecraft.m_91087_().f_91062_,s,x,y,0xFFE7EDF4,false); y+=12; }
    }

    /**
     * Starts from 1 and floors each boss's state at 1; a Vampire's combat state is used only when
     * it is 1 to 4. The result is mapped through BossBalanceController.attackSlot.
     */
    private static int currentAttackSlot(LivingEntity selected){
        int internal=1;
        if(selected instanceof Avelation a) internal=Math.max(1,a.getAttackState());
        else if(selected instanceof Pryzene p) internal=Math.max(1,p.getAttackState());
        else if(selected instanceof TwilightSoothsayer t) internal=Math.max(1,t.getSpellGesture());
        else if(selected instanceof Vampire v && v.getCombatState()>=1 && v.getCombatState()<=4) internal=v.getCombatState();
        return BossBalanceController.attackSlot(selected,internal);
    }

    /**
     * Uses the entity type's registry id as text, or the class name when the registry returns
     * null; this key matches viewerSourceKey in editState.
     */
    private static String sourceKey(Entity entity){
        ResourceLocation id=BuiltInRegistries.f_256780_.m_7981_(entity.m_6095_());
        return id==null?entity.getClass().getName():id.toString();
    }

    /**
     * Returns stored adjustments only when the viewer is on this same entity and editing this
     * exact source key; any other case gets defaults.
     */
    private static DebugHitboxController.State editState(LivingEntity selected,String sourceKey){
        if(DebugHitboxClientState.viewerOpen()&&selected.m_19879_()==DebugHitboxClientState.viewerEntityId()){
            int slot=DebugHitboxClientState.viewerAttackSlot(); String requested=DebugHitboxClientState.viewerSourceKey(); if(!requested.equals(sourceKey)) return DebugHitboxController.State.defaults(); return DebugHitboxClientState.get(selected.m_19879_(),slot,sourceKey);
        }
        return DebugHitboxController.State.defaults();
    }

    private static AABB editBox(LivingEntity selected,String sourceKey,AABB box){ return DebugHitboxController.adjustAabb(box,editState(selected,sourceKey)); }

    /**
     * Resets both caches and their ticks when the level or selection changes, so results for a
     * previous boss are never reused.
     */
    private static void prepareSelectionCache(LivingEntity selected){ ClientLevel level=Minecraft.m_91087_().f_91073_; if(level==cachedLevel&&selected==cachedSelection) return; cachedLevel=level; cachedSelection=selected; targetCacheTick=Long.MIN_VALUE; helperCacheTick=Long.MIN_VALUE; TARGET_CACHE.clear(); HELPER_CACHE.clear(); }
    /**
     * Query and sort run at most once per value of m_46467_(); other frames in the same tick reuse
     * TARGET_CACHE. Candidates lie within a 32-block growth of the selection's box and exclude the
     * selection itself.
     */
    private static List<LivingEntity> targetCandidates(LivingEntity selected){ Minecraft mc=Minecraft.m_91087_(); if(mc.f_91073_==null) return List.of(); prepareSelectionCache(selected); long tick=mc.f_91073_.m_46467_(); if(targetCacheTick!=tick){ TARGET_CACHE.clear(); TARGET_CACHE.addAll(mc.f_91073_.m_6443_(LivingEntity.class, selected.m_20191_().m_82400_(32.0D), e->e!=selected&&e.m_6084_())); TARGET_CACHE.sort(Comparator.comparingDouble(selected::m_20280_)); targetCacheTick=tick; } return TARGET_CACHE; }
    /**
     * Same per-tick caching as targetCandidates, with a 160-block search filtered by
     * isAttackHelper.
     */
    private static List<Entity> attackHelpers(LivingEntity selected){ Minecraft mc=Minecraft.m_91087_(); if(mc.f_91073_==null) return List.of(); prepareSelectionCache(selected); long tick=mc.f_91073_.m_46467_(); if(helperCacheTick!=tick){ HELPER_CACHE.clear(); HELPER_CACHE.addAll(mc.f_91073_.m_6249_(selected, selected.m_20191_().m_82400_(160.0D), HitboxDebugRenderer::isAttackHelper)); helperCacheTick=tick; } return HELPER_CACHE; }
    private static boolean isAttackHelper(Entity e){
        // In viewer mode any boss-scene entity qualifies, which feeds the source-key fallback
        // branch in renderAttackShapes.
        if(DebugHitboxClientState.viewerOpen()&&DebugFreezeController.isBossSceneEntity(e)) return true;
        return e instanceof AvelationProjectile||e instanceof AvelationShockwave||e instanceof AvelationScythe||e instanceof AvelationMouth||e instanceof AuroraArrow||e instanceof AuroraPlanet||e instanceof AuroraLightningStrike||e instanceof ArcanaRitual||e instanceof CathedralWindow||e instanceof TarotCard||e instanceof BloodSlashProjectile;
    }
    private static void add(String s){ if(collectLabels) ACTIVE.add(s); }
    /**
     * Both drawBox and line subtract the camera position, so vertices are relative to the camera
     * as the pose expects.
     */
    private static void drawBox(PoseStack pose,VertexConsumer vc,AABB b,Vec3 cam,float[] c){ LevelRenderer.m_109646_(pose,vc,b.m_82386_(-cam.f_82479_,-cam.f_82480_,-cam.f_82481_),c[0],c[1],c[2],c[3]); }
    /**
     * Index k steps by 4 through the 32-segment tables, so the eight vertical edges sit 45° apart
     * (0, 4, …, 28).
     */
    private static void cylinder(PoseStack pose,VertexConsumer vc,Vec3 center,double r,double y1,double y2,Vec3 cam,float[] c){ ring(pose,vc,center,r,y1,cam,c); ring(pose,vc,center,r,y2,cam,c); for(int i=0;i<8;i++){ int k=i*4; double dx=RING_COS[k]*r,dz=RING_SIN[k]*r; line(pose,vc,center.f_82479_+dx,y1,center.f_82481_+dz,center.f_82479_+dx,y2,center.f_82481_+dz,cam,c); } }
    /**
     * Angle base is yaw+90°; 20 steps across 2·half, e.g. 8.2° each for half 82. Verticals are
     * drawn at the start, the middle step (10) and the end, and radial lines close both caps.
     */
    private static void sector(PoseStack pose,VertexConsumer vc,Vec3 c,double r,float yaw,double half,double y1,double y2,Vec3 cam,float[] col){ int steps=20; double base=Math.toRadians(yaw+90.0D), h=Math.toRadians(half), start=base-h; double px=c.f_82479_+Math.cos(start)*r, pz=c.f_82481_+Math.sin(start)*r; line(pose,vc,c.f_82479_,y1,c.f_82481_,px,y1,pz,cam,col); line(pose,vc,c.f_82479_,y2,c.f_82481_,px,y2,pz,cam,col); line(pose,vc,px,y1,pz,px,y2,pz,cam,col); for(int i=1;i<=steps;i++){ double a=start+(h*2.0D*i/steps), x=c.f_82479_+Math.cos(a)*r, z=c.f_82481_+Math.sin(a)*r; line(pose,vc,px,y1,pz,x,y1,z,cam,col); line(pose,vc,px,y2,pz,x,y2,z,cam,col); if(i==steps/2||i==steps) line(pose,vc,x,y1,z,x,y2,z,cam,col); px=x; pz=z; } line(pose,vc,c.f_82479_,y1,c.f_82481_,px,y1,pz,cam,col); line(pose,vc,c.f_82479_,y2,c.f_82481_,px,y2,pz,cam,col); }
    private static void sphereRings(PoseStack pose,VertexConsumer vc,Vec3 c,double r,Vec3 cam,float[] col){ ring(pose,vc,c,r,c.f_82480_,cam,col); verticalRing(pose,vc,c,r,cam,col,true); verticalRing(pose,vc,c,r,cam,col,false); }
    /**
     * xPlane true draws the circle in the X–Y plane through the centre, false in the Z–Y plane.
     */
    private static void verticalRing(PoseStack pose,VertexConsumer vc,Vec3 c,double r,Vec3 cam,float[] col,boolean xPlane){ for(int i=0;i<32;i++){ double h0=RING_COS[i]*r,v0=RING_SIN[i]*r,h1=RING_COS[i+1]*r,v1=RING_SIN[i+1]*r; if(xPlane) line(pose,vc,c.f_82479_+h0,c.f_82480_+v0,c.f_82481_,c.f_82479_+h1,c.f_82480_+v1,c.f_82481_,cam,col); else line(pose,vc,c.f_82479_,c.f_82480_+v0,c.f_82481_+h0,c.f_82479_,c.f_82480_+v1,c.f_82481_+h1,cam,col); } }
    private static void ring(PoseStack pose,VertexConsumer vc,Vec3 c,double r,double y,Vec3 cam,float[] col){ for(int i=0;i<32;i++) line(pose,vc,c.f_82479_+RING_COS[i]*r,y,c.f_82481_+RING_SIN[i]*r,c.f_82479_+RING_COS[i+1]*r,y,c.f_82481_+RING_SIN[i+1]*r,cam,col); }
    private static void line(PoseStack pose,VertexConsumer vc,double ax,double ay,double az,double bx,double by,double bz,Vec3 camera,float[] c){
        Matrix4f m=pose.m_85850_().m_252922_(); Matrix3f mn=pose.m_85850_().m_252943_();
        float x1=(float)(ax-camera.f_82479_), y1=(float)(ay-camera.f_82480_), z1=(float)(az-camera.f_82481_), x2=(float)(bx-camera.f_82479_), y2=(float)(by-camera.f_82480_), z2=(float)(bz-camera.f_82481_);
        // Normal is the unit segment direction; a near-zero length is left unnormalised to avoid
        // dividing by zero.
        float nx=x2-x1, ny=y2-y1, nz=z2-z1; float len=(float)Math.sqrt(nx*nx+ny*ny+nz*nz); if(len>1e-5){ nx/=len; ny/=len; nz/=len; }
        // Each segment emits exactly two vertices with the same colour and normal.
        vc.m_252986_(m,x1,y1,z1).m_85950_(c[0],c[1],c[2],c[3]).m_252939_(mn,nx,ny,nz).m_5752_();
        vc.m_252986_(m,x2,y2,z2).m_85950_(c[0],c[1],c[2],c[3]).m_252939_(mn,nx,ny,nz).m_5752_();
    }
}
