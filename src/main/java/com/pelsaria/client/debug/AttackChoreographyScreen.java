/*
 * Lets a developer edit per-ability effect timelines for a supported boss entity in a screen laid
 * out as a header row, a transport row, a timeline with one row per TrackType and an inspector
 * column on the right. The editable data (session, MoveProject, events, track states) lives in
 * AttackChoreographyController. This screen holds only the current move index, drag bookkeeping
 * and the label edit box. The ability list comes from the selected entity's class, and the move
 * index is always wrapped with floorMod before use. Widget callbacks change the project and then
 * rebuild the widgets. Pointer input and keyboard shortcuts go through the controller's edit
 * methods, and the screen tick drives the controller's tick.
 */
package com.pelsaria.client.debug;

import com.pelsaria.debug.DebugFreezeController;
import com.pelsaria.entity.custom.Avelation;
import com.pelsaria.entity.custom.Pryzene;
import com.pelsaria.entity.custom.TwilightSoothsayer;
import com.pelsaria.entity.custom.Vampire;
import com.pelsaria.network.DebugBossActionPacket;
import com.pelsaria.network.ModNetwork;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import org.lwjgl.glfw.GLFW;

/** Full-screen non-modal Attack Choreography editor; world remains visible. */
public final class AttackChoreographyScreen extends Screen {
    /**
     * LEFT is the width of the track-name column, RIGHT the width of the inspector column, TOP the
     * height of the header area and TRACK_H the vertical spacing of both header rows and timeline
     * rows.
     */
    private static final int LEFT = 150, RIGHT = 228, TOP = 80, TRACK_H = 23;
    /**
     * The position of each name is the ability index sent to the server in forceAttack, and the
     * name itself is the key passed to AttackChoreographyController.move and
     * resetFromAbilityCatalog, so reordering or renaming entries changes both the server ability
     * and the project that loads.
     */
    private static final String[] AVELATION={"Ricochet Ball","Chaos Barrage","House Always Wins","Whip","Clone Gamble","Blind Box","Scythe","Enrage","Chaos Theater","Devouring Mouth"};
    private static final String[] PRYZENE={"Aurora Arrow","Arrow Rain","Planetary Crush","Aurora Lightning","Celestialborn Summon","Crystal Hide","Transformation","Supernova"};
    private static final String[] CATHERYLLA={"Twilight Mirror","Tarot Throw","Lunarborn Summon","Crystal Hand / Arcana Ritual","Enter Phase Two","Change Your Fate"};
    private static final String[] VAMPIRE={"Bat Approach","Scythe Combo","Blood Hunt","Blood Reaper"};
    /**
     * entityId is kept only as a fallback for currentEntityId when the controller has no selected
     * entity.
     */
    private final int entityId; private final UUID entityUuid; private int attackIndex;
    /**
     * dragStartTick is the tick under the pointer when a drag began, and dragApplied counts how
     * many ticks of that drag were already passed to the controller, so each drag update applies
     * only the new difference; draggingAxis of -1 means no gizmo axis is held.
     */
    private boolean draggingEvents, draggingDuration; private int dragStartTick, dragApplied; private int draggingAxis=-1; private EditBox eventLabel;
    /**
     * Filled by DevScreenTooltipHelper.auto at the end of each widget build and cleared at the
     * start of the next, so entries always match the current widgets.
     */
    private final List<DevScreenTooltipHelper.Entry> tooltips=new ArrayList<>();

    public AttackChoreographyScreen(int id, UUID uuid){super(Component.m_237113_("PelsaRia Ability Choreography")); entityId=id; entityUuid=uuid;}
    /**
     * Called after every change whose result appears in a widget label, because labels such as
     * "Loop ON" or the ability name are fixed when the buttons are created.
     */
    private void rebuild(){this.m_232761_();}

    /**
     * Re-selects the entity in the controller before building, then wraps the session's stored
     * move into the current list; for example a stored move of 12 on an Avelation (10 names)
     * becomes 2, and that wrapped value is written back to the session.
     */
    @Override protected void m_7856_(){ DebugWandClient.rememberScreen(this,entityUuid); Entity reopen=this.selected(); if(reopen instanceof LivingEntity living) AttackChoreographyController.select(living); this.m_169413_(); tooltips.clear(); Entity e=selected(); String[] list=abilities(e); AttackChoreographyController.Session s=AttackChoreographyController.session(); if(list!=null&&s!=null){attackIndex=Math.floorMod(s.selectedMove,list.length); AttackChoreographyController.setSelectedMove(attackIndex);} int y=8;
        this.m_142416_(Button.m_253074_(Component.m_237113_("<"), b->{cycleMove(-1); rebuild();}).m_252987_(8,y,24,18).m_253136_());
        // The wide middle button only shows the current ability name; its callback does nothing.
        Button abilityLabel=Button.m_253074_(Component.m_237113_(currentMoveName()),b->{}).m_252987_(36,y,184,18).m_253136_(); abilityLabel.f_93623_=false; this.m_142416_(abilityLabel);
        this.m_142416_(Button.m_253074_(Component.m_237113_(">"), b->{cycleMove(1); rebuild();}).m_252987_(224,y,24,18).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237113_("Preview Ability"), b->forceAttack()).m_252987_(252,y,106,18).m_253136_());
        // Reset Hooks reloads the current move from the ability catalog by name, so it acts on
        // whatever move the arrows have selected.
        this.m_142416_(Button.m_253074_(Component.m_237113_("Reset Hooks"), b->{AttackChoreographyController.resetFromAbilityCatalog(currentMoveName()); rebuild();}).m_252987_(362,y,88,18).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237113_("Save"), b->AttackChoreographyController.saveNow()).m_252987_(454,y,52,18).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237113_("← Debug Hub"), b->DebugWandClient.openHub(currentEntityId(),entityUuid)).m_252987_(510,y,156,18).m_253136_()); y+=TRACK_H;
        // For an unsupported entity no project exists, so only the header row is built and the
        // transport row and inspector are skipped.
        AttackChoreographyController.MoveProject m=project(); if(m==null) return;
        // These lambdas capture this build's project, which is why a changed move always goes
        // through rebuild to get buttons bound to the new project.
        this.m_142416_(Button.m_253074_(Component.m_237113_(m.playing?"Pause":"Play"), b->{m.playing=!m.playing; rebuild();}).m_252987_(8,y,54,18).m_253136_());
        // The playhead is kept within 0..length; for example +1 at playhead == length leaves it
        // unchanged.
        this.m_142416_(Button.m_253074_(Component.m_237113_("|<"), b->m.playhead=0).m_252987_(66,y,30,18).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237113_("-1"), b->m.playhead=Math.max(0,m.playhead-1)).m_252987_(100,y,36,18).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237113_("+1"), b->m.playhead=Math.min(m.length,m.playhead+1)).m_252987_(140,y,36,18).m_253136_());
        // Each toggle clears the event selection; pointer editing on the timeline only works while
        // the edited view is shown.
        this.m_142416_(Button.m_253074_(Component.m_237113_("View: "+(m.editedView?"EDITED":"ORIGINAL")), b->{m.editedView=!m.editedView; m.selectedEvents.clear(); rebuild();}).m_252987_(180,y,118,18).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237113_("Revert"), b->{AttackChoreographyController.revertToOriginal(m); rebuild();}).m_252987_(302,y,58,18).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237113_("Set Baseline"), b->{AttackChoreographyController.commitEditedAsBaseline(m); rebuild();}).m_252987_(364,y,88,18).m_253136_());
        // Loop and the track toggles mark the controller dirty, while play, view and speed changes
        // here do not.
        this.m_142416_(Button.m_253074_(Component.m_237113_("Loop "+(m.loop?"ON":"OFF")), b->{m.loop=!m.loop; AttackChoreographyController.markDirty(); rebuild();}).m_252987_(456,y,66,18).m_253136_());
        // Speed cycles 0.25 → 0.5 → 1 → 2 → 0.25, and any value below 0.5 jumps straight to 0.5.
        this.m_142416_(Button.m_253074_(Component.m_237113_(speedLabel(m)), b->{m.playbackSpeed=nextSpeed(m.playbackSpeed); rebuild();}).m_252987_(526,y,66,18).m_253136_());
        // Tooltips are gathered last so they cover every widget added above.
        buildInspector(m); DevScreenTooltipHelper.auto(tooltips,this.m_6702_());
    }

    /**
     * The column starts at width-RIGHT+8 but never left of 370; for a width of 854 that gives
     * x=634. With no primary event the column offers a track picker and Add, Mute, Solo and Lock
     * for the selected track; otherwise it returns early from neither branch and builds the event
     * editor below.
     */
    private void buildInspector(AttackChoreographyController.MoveProject m){ int x=Math.max(370,f_96543_-RIGHT+8); int y=TOP+8; AttackChoreographyController.Event ev=AttackChoreographyController.primary(m); if(ev==null){ this.m_142416_(Button.m_253074_(Component.m_237113_("Track <"), b->{cycleTrack(m,-1); rebuild();}).m_252987_(x,y,58,18).m_253136_()); Button trackLabel=Button.m_253074_(Component.m_237113_(m.selectedTrack.label),b->{}).m_252987_(x+62,y,128,18).m_253136_(); trackLabel.f_93623_=false; this.m_142416_(trackLabel); this.m_142416_(Button.m_253074_(Component.m_237113_(">"), b->{cycleTrack(m,1); rebuild();}).m_252987_(x+194,y,24,18).m_253136_()); y+=24; AttackChoreographyController.TrackState st=m.tracks.get(m.selectedTrack); this.m_142416_(Button.m_253074_(Component.m_237113_("Add @ Cursor"), b->{AttackChoreographyController.addEvent(m,m.selectedTrack); rebuild();}).m_252987_(x,y,104,18).m_253136_()); this.m_142416_(Button.m_253074_(Component.m_237113_("Mute "+(st.muted?"ON":"OFF")), b->{st.muted=!st.muted; AttackChoreographyController.markDirty(); rebuild();}).m_252987_(x+108,y,110,18).m_253136_()); y+=22; this.m_142416_(Button.m_253074_(Component.m_237113_("Solo "+(st.solo?"ON":"OFF")), b->{st.solo=!st.solo; AttackChoreographyController.markDirty(); rebuild();}).m_252987_(x,y,104,18).m_253136_()); this.m_142416_(Button.m_253074_(Component.m_237113_("Lock "+(st.locked?"ON":"OFF")), b->{st.locked=!st.locked; AttackChoreographyController.markDirty(); rebuild();}).m_252987_(x+108,y,110,18).m_253136_()); return; }
        // The box holds at most 80 characters and starts with the event's label; typed text is
        // only written back by Apply Name or by Enter in the key handler.
        eventLabel=new EditBox(f_96547_,x,y,218,18,Component.m_237113_("Event label")); eventLabel.m_94199_(80); eventLabel.m_94144_(ev.label); this.m_142416_(eventLabel); y+=23; this.m_142416_(Button.m_253074_(Component.m_237113_("Apply Name"), b->{ev.label=eventLabel.m_94155_(); AttackChoreographyController.markDirty(); rebuild();}).m_252987_(x,y,104,18).m_253136_()); this.m_142416_(Button.m_253074_(Component.m_237113_(ev.enabled?"Enabled":"Disabled"), b->{ev.enabled=!ev.enabled; AttackChoreographyController.markDirty(); rebuild();}).m_252987_(x+108,y,110,18).m_253136_()); y+=23;
        this.m_142416_(Button.m_253074_(Component.m_237113_("Tick -5"), b->{AttackChoreographyController.moveSelected(m,-5); rebuild();}).m_252987_(x,y,70,18).m_253136_()); this.m_142416_(Button.m_253074_(Component.m_237113_("-1"), b->{AttackChoreographyController.moveSelected(m,-1); rebuild();}).m_252987_(x+74,y,42,18).m_253136_()); this.m_142416_(Button.m_253074_(Component.m_237113_("+1"), b->{AttackChoreographyController.moveSelected(m,1); rebuild();}).m_252987_(x+120,y,42,18).m_253136_()); this.m_142416_(Button.m_253074_(Component.m_237113_("+5"), b->{AttackChoreographyController.moveSelected(m,5); rebuild();}).m_252987_(x+166,y,52,18).m_253136_()); y+=23;
        this.m_142416_(Button.m_253074_(Component.m_237113_("Dur -"), b->{AttackChoreographyController.adjustDuration(m,-1); rebuild();}).m_252987_(x,y,68,18).m_253136_()); this.m_142416_(Button.m_253074_(Component.m_237113_("Dur +"), b->{AttackChoreographyController.adjustDuration(m,1); rebuild();}).m_252987_(x+72,y,68,18).m_253136_()); this.m_142416_(Button.m_253074_(Component.m_237113_("Preview"), b->previewEvent(ev)).m_252987_(x+144,y,74,18).m_253136_()); y+=23;
        this.m_142416_(Button.m_253074_(Component.m_237113_("Copy"), b->AttackChoreographyController.copySelected(m)).m_252987_(x,y,50,18).m_253136_()); this.m_142416_(Button.m_253074_(Component.m_237113_("Paste"), b->{AttackChoreographyController.paste(m); rebuild();}).m_252987_(x+54,y,50,18).m_253136_()); this.m_142416_(Button.m_253074_(Component.m_237113_("Duplicate"), b->{AttackChoreographyController.duplicate(m); rebuild();}).m_252987_(x+108,y,64,18).m_253136_()); this.m_142416_(Button.m_253074_(Component.m_237113_("Del"), b->{AttackChoreographyController.deleteSelected(m); rebuild();}).m_252987_(x+176,y,42,18).m_253136_()); y+=24;
        // Scale stays within 0.05..16 and intensity within 0..16, in steps of 0.05. Intensity +
        // sits one row below Intensity - in the same column.
        this.m_142416_(Button.m_253074_(Component.m_237113_("Scale -"), b->{ev.scale=Math.max(.05f,ev.scale-.05f); AttackChoreographyController.markDirty(); rebuild();}).m_252987_(x,y,68,18).m_253136_()); this.m_142416_(Button.m_253074_(Component.m_237113_("Scale +"), b->{ev.scale=Math.min(16f,ev.scale+.05f); AttackChoreographyController.markDirty(); rebuild();}).m_252987_(x+72,y,68,18).m_253136_()); this.m_142416_(Button.m_253074_(Component.m_237113_("Intensity -"), b->{ev.intensity=Math.max(0f,ev.intensity-.05f); AttackChoreographyController.markDirty(); rebuild();}).m_252987_(x+144,y,74,18).m_253136_()); y+=23; this.m_142416_(Button.m_253074_(Component.m_237113_("Intensity +"), b->{ev.intensity=Math.min(16f,ev.intensity+.05f); AttackChoreographyController.markDirty(); rebuild();}).m_252987_(x+144,y,74,18).m_253136_());
        // Only SOUND and VOICE events get volume (0..4) and pitch (0.05..4) controls, which
        // matches what previewEvent plays.
        if(ev.track==AttackChoreographyController.TrackType.SOUND||ev.track==AttackChoreographyController.TrackType.VOICE){ y+=23; this.m_142416_(Button.m_253074_(Component.m_237113_("Vol -"), b->{ev.volume=Math.max(0f,ev.volume-.05f); AttackChoreographyController.markDirty(); rebuild();}).m_252987_(x,y,68,18).m_253136_()); this.m_142416_(Button.m_253074_(Component.m_237113_("Vol +"), b->{ev.volume=Math.min(4f,ev.volume+.05f); AttackChoreographyController.markDirty(); rebuild();}).m_252987_(x+72,y,68,18).m_253136_()); this.m_142416_(Button.m_253074_(Component.m_237113_("Pitch -"), b->{ev.pitch=Math.max(.05f,ev.pitch-.05f); AttackChoreographyController.markDirty(); rebuild();}).m_252987_(x+144,y,74,18).m_253136_()); y+=23; this.m_142416_(Button.m_253074_(Component.m_237113_("Pitch +"), b->{ev.pitch=Math.min(4f,ev.pitch+.05f); AttackChoreographyController.markDirty(); rebuild();}).m_252987_(x+144,y,74,18).m_253136_()); }
    }
    /**
     * Only SOUND or VOICE events with a non-blank eventResource make any sound. The parsed id and
     * the registry lookup are each null-checked, and the sound plays locally with the event's own
     * pitch and volume.
     */
    private void previewEvent(AttackChoreographyController.Event e){ if(f_96541_==null)return; if((e.track==AttackChoreographyController.TrackType.SOUND||e.track==AttackChoreographyController.TrackType.VOICE)&&!e.eventResource.isBlank()){ ResourceLocation id=ResourceLocation.m_135820_(e.eventResource); if(id!=null){ SoundEvent sound=BuiltInRegistries.f_256894_.m_7745_(id); if(sound!=null) f_96541_.m_91106_().m_120367_(SimpleSoundInstance.m_119755_(sound,e.pitch,e.volume)); } } }
    /**
     * Wraps in both directions, so stepping back from the first TrackType selects the last.
     */
    private void cycleTrack(AttackChoreographyController.MoveProject m,int d){AttackChoreographyController.TrackType[] v=AttackChoreographyController.TrackType.values(); m.selectedTrack=v[Math.floorMod(m.selectedTrack.ordinal()+d,v.length)];}
    /**
     * Does nothing when the selected entity has no ability list; otherwise wraps the index and
     * stores it in the session.
     */
    private void cycleMove(int d){String[] a=abilities(selected()); if(a==null)return; attackIndex=Math.floorMod(attackIndex+d,a.length); AttackChoreographyController.setSelectedMove(attackIndex); project();}
    /**
     * floorMod keeps the index valid even when the selected entity changed to one with a shorter
     * list.
     */
    private String currentMoveName(){String[] a=abilities(selected()); return a==null?"Unsupported entity":a[Math.floorMod(attackIndex,a.length)];}
    /**
     * The "Unsupported entity" text doubles as the marker for having no project, so the comparison
     * must stay in step with currentMoveName.
     */
    private AttackChoreographyController.MoveProject project(){String n=currentMoveName(); return n.equals("Unsupported entity")?null:AttackChoreographyController.move(n);}
    /**
     * Refused for non-living or unsupported entities and while the client freeze is on. Otherwise
     * it starts a trace under the ability name and sends the array index as the ability number
     * with 0 as the last value.
     */
    private void forceAttack(){Entity e=selected(); String[] a=abilities(e); if(!(e instanceof LivingEntity)||a==null||DebugFreezeController.isClientFrozen())return; attackIndex=Math.floorMod(attackIndex,a.length); AttackChoreographyController.setSelectedMove(attackIndex); DebugTraceController.beginAbility(a[attackIndex]); ModNetwork.CHANNEL.sendToServer(new DebugBossActionPacket(e.m_19879_(),DebugBossActionPacket.ACTION_ABILITY,attackIndex,0f));}
    /**
     * abilities picks the list by the first matching instanceof check and returns null for any
     * other entity, which the callers treat as unsupported.
     */
    private Entity selected(){return AttackChoreographyController.selectedEntity();} private int currentEntityId(){LivingEntity l=AttackChoreographyController.selectedEntity(); return l==null?entityId:l.m_19879_();} private static String[] abilities(Entity e){if(e instanceof Avelation)return AVELATION;if(e instanceof Pryzene)return PRYZENE;if(e instanceof TwilightSoothsayer)return CATHERYLLA;if(e instanceof Vampire)return VAMPIRE;return null;}
    /**
     * The timeline runs from LEFT to width-RIGHT but is at least 120 px wide. Its bottom is the
     * row area (track count × TRACK_H + 24 below the top) capped at 24 px above the screen bottom.
     */
    private int timelineLeft(){return LEFT;} private int timelineRight(){return Math.max(LEFT+120,f_96543_-RIGHT);} private int timelineTop(){return TOP+18;} private int timelineBottom(){return Math.min(f_96544_-24,timelineTop()+AttackChoreographyController.TrackType.values().length*TRACK_H+24);} private int rulerY(){return timelineTop();}
    /**
     * The visible span is length/zoom but never under 10 ticks, and a negative center means none
     * is set, so the view starts at 0. For length 200, zoom 4 (span 50) and center 30, the start
     * is 5; center 190 clamps the start to 150. When length is under 10, the start is 0 and the
     * end is clamped to length.
     */
    private double viewStart(AttackChoreographyController.MoveProject m){double span=Math.max(10,m.length/m.zoom); double c=m.center<0?span*.5:m.center; return Mth.m_14008_(c-span*.5,0,Math.max(0,m.length-span));} private double viewEnd(AttackChoreographyController.MoveProject m){return Math.min(m.length,viewStart(m)+Math.max(10,m.length/m.zoom));}
    private int tickX(AttackChoreographyController.MoveProject m,double tick){double a=viewStart(m),b=viewEnd(m); return timelineLeft()+(int)Math.round((tick-a)/Math.max(1,b-a)*(timelineRight()-timelineLeft()));}
    /**
     * The inverse of tickX, rounded and clamped to 0..length. With the timeline at 150..626 (476
     * px) showing ticks 0..200, x=388 maps to 238/476×200 = tick 100.
     */
    private int xTick(AttackChoreographyController.MoveProject m,double x){double a=viewStart(m),b=viewEnd(m); return Mth.m_14045_((int)Math.round(a+(x-timelineLeft())/Math.max(1,timelineRight()-timelineLeft())*(b-a)),0,m.length);}
    /**
     * Row centers start 20 px below the timeline top so the 18 px ruler stays clear.
     */
    private int trackY(AttackChoreographyController.TrackType t){return timelineTop()+20+t.ordinal()*TRACK_H;}
    /**
     * Checks later-starting events first, so the later one wins where bars overlap. It skips muted
     * tracks and, when any track is soloed, non-solo tracks, the same filter the renderer uses.
     * Each bar's hit area is its drawn extent (at least 6 px wide) plus 3 px on each side and ±7
     * px vertically.
     */
    private AttackChoreographyController.Event hitEvent(AttackChoreographyController.MoveProject m,double mx,double my){List<AttackChoreographyController.Event> list=new ArrayList<>(AttackChoreographyController.visibleEvents(m)); list.sort(Comparator.comparingInt((AttackChoreographyController.Event e)->e.tick).reversed()); boolean anySolo=m.tracks.values().stream().anyMatch(s->s.solo); for(var e:list){var st=m.tracks.get(e.track); if(st.muted||(anySolo&&!st.solo))continue; int y=trackY(e.track),x1=tickX(m,e.tick),x2=Math.max(x1+6,tickX(m,e.tick+e.duration)); if(mx>=x1-3&&mx<=x2+3&&my>=y-7&&my<=y+7)return e;} return null;}
    /**
     * Each track answers within ±10 px of its row center.
     */
    private AttackChoreographyController.TrackType hitTrack(double my){for(var t:AttackChoreographyController.TrackType.values()){int y=trackY(t); if(my>=y-10&&my<=y+10)return t;} return null;}
    /**
     * Pointer editing works only in the edited view. A gizmo axis hit takes priority. An event hit
     * selects it (Ctrl toggle, Shift range) and starts a duration drag if within 5 px of its end
     * edge, otherwise a move drag. An empty row selects that track, clears the selection and moves
     * the playhead. Drags send only the new difference: starting at tick 40, reaching 43 sends 3,
     * then 45 sends 2. Gizmo drags use the larger of dx and -dy times 0.0025 (Shift), 0.025 (Ctrl)
     * or 0.01. Shift+wheel pans 12% of the span; the plain wheel zooms ×1.25 or ×0.8 (range 1..20)
     * and keeps the tick under the pointer fixed.
     */
    @Override public boolean m_6375_(double mx,double my,int button){AttackChoreographyController.MoveProject m=project(); if(m==null||!m.editedView)return super.m_6375_(mx,my,button); int axis=ChoreographyGizmoRenderer.pickAxis(mx,my,f_96543_,f_96544_); if(axis>=0){draggingAxis=axis; return true;} if(mx>=timelineLeft()&&mx<=timelineRight()&&my>=timelineTop()&&my<=timelineBottom()){ AttackChoreographyController.Event e=hitEvent(m,mx,my); if(e!=null){AttackChoreographyController.selectEvent(m,e.id,Screen.m_96637_(),Screen.m_96638_()); int edge=tickX(m,e.tick+e.duration); draggingDuration=Math.abs(mx-edge)<=5; draggingEvents=!draggingDuration; dragStartTick=xTick(m,mx); dragApplied=0; rebuild(); return true;} AttackChoreographyController.TrackType t=hitTrack(my); if(t!=null){m.selectedTrack=t; m.selectedEvents.clear(); m.playhead=xTick(m,mx); rebuild(); return true;} } return super.m_6375_(mx,my,button);}    @Override public boolean m_7979_(double mx,double my,int button,double dx,double dy){AttackChoreographyController.MoveProject m=project(); if(m==null)return super.m_7979_(mx,my,button,dx,dy); if(draggingAxis>=0){double mult=Screen.m_96638_()?.0025:(Screen.m_96637_()?.025:.01); AttackChoreographyController.adjustWorldPosition(m,draggingAxis,(Math.abs(dx)>Math.abs(dy)?dx:-dy)*mult); return true;} if(draggingDuration){int now=xTick(m,mx); int desired=now-dragStartTick; int step=desired-dragApplied; if(step!=0){AttackChoreographyController.adjustDuration(m,step); dragApplied+=step;} return true;} if(draggingEvents){int now=xTick(m,mx); int desired=now-dragStartTick; int step=desired-dragApplied; if(step!=0){AttackChoreographyController.moveSelected(m,step); dragApplied+=step;} return true;} return super.m_7979_(mx,my,button,dx,dy);}    @Override public boolean m_6348_(double mx,double my,int button){boolean used=draggingEvents||draggingDuration||draggingAxis>=0; draggingEvents=draggingDuration=false; draggingAxis=-1; dragApplied=0; return used||super.m_6348_(mx,my,button);}    @Override public boolean m_6050_(double mx,double my,double delta){AttackChoreographyController.MoveProject m=project(); if(m==null||mx<timelineLeft()||mx>timelineRight()||my<timelineTop()||my>timelineBottom()) return super.m_6050_(mx,my,delta); if(Screen.m_96638_()){double span=Math.max(10,m.length/m.zoom); if(m.center<0)m.center=(viewStart(m)+viewEnd(m))*.5; m.center=Mth.m_14008_(m.center+(delta>0?-1:1)*span*.12,span*.5,Math.max(span*.5,m.length-span*.5));} else {int anchor=xTick(m,mx); m.zoom=Mth.m_14008_(m.zoom*(delta>0?1.25:.8),1,20); double span=Math.max(10,m.length/m.zoom); double ratio=(mx-timelineLeft())/Math.max(1,timelineRight()-timelineLeft()); m.center=Mth.m_14008_(anchor+(0.5-ratio)*span,span*.5,Math.max(span*.5,m.length-span*.5));} return true;}
    /**
     * While the label box has focus, only Enter is taken, writing the label to the primary event,
     * and other keys go to the default handling. Otherwise, with a project: Ctrl+S/C/V/D save,
     * copy, paste or duplicate, Delete removes, P toggles play, Home/End jump, and F resets zoom
     * to 1 with no center set. Shift+arrows move the selected events by 1, or by 5 with Ctrl,
     * while plain arrows move the clamped playhead the same way. The last override advances the
     * controller once per screen tick.
     */
    @Override public boolean m_7933_(int key,int scan,int mods){AttackChoreographyController.MoveProject m=project(); if(eventLabel!=null&&eventLabel.m_93696_()){ if(key==GLFW.GLFW_KEY_ENTER||key==GLFW.GLFW_KEY_KP_ENTER){AttackChoreographyController.Event e=AttackChoreographyController.primary(m); if(e!=null){e.label=eventLabel.m_94155_(); AttackChoreographyController.markDirty();} rebuild(); return true;} return super.m_7933_(key,scan,mods);} if(m!=null){ if(Screen.m_96637_()&&key==GLFW.GLFW_KEY_S){AttackChoreographyController.saveNow(); return true;} if(Screen.m_96637_()&&key==GLFW.GLFW_KEY_C){AttackChoreographyController.copySelected(m); return true;} if(Screen.m_96637_()&&key==GLFW.GLFW_KEY_V){AttackChoreographyController.paste(m); rebuild(); return true;} if(Screen.m_96637_()&&key==GLFW.GLFW_KEY_D){AttackChoreographyController.duplicate(m); rebuild(); return true;} if(key==GLFW.GLFW_KEY_DELETE){AttackChoreographyController.deleteSelected(m); rebuild(); return true;} if(key==GLFW.GLFW_KEY_P){m.playing=!m.playing; rebuild(); return true;} if(key==GLFW.GLFW_KEY_HOME){m.playhead=0; return true;} if(key==GLFW.GLFW_KEY_END){m.playhead=m.length; return true;} if(key==GLFW.GLFW_KEY_F){m.zoom=1; m.center=-1; return true;} if(key==GLFW.GLFW_KEY_LEFT||key==GLFW.GLFW_KEY_RIGHT){int d=key==GLFW.GLFW_KEY_LEFT?-1:1; if(Screen.m_96638_())AttackChoreographyController.moveSelected(m,Screen.m_96637_()?d*5:d); else m.playhead=Mth.m_14045_(m.playhead+(Screen.m_96637_()?d*5:d),0,m.length); return true;} } return super.m_7933_(key,scan,mods);}    @Override public void m_86600_(){super.m_86600_(); AttackChoreographyController.tick();}//--------------------------- rendering ---------------------------//
    @Override public void m_88315_(GuiGraphics g,int mx,int my,float partial){
        // Drawn in this order: panels, timeline, inspector text, footer, then the widgets on top
        // and the tooltips last, so tooltips cover buttons.
        renderBackgroundPanels(g); AttackChoreographyController.MoveProject m=project(); if(m!=null) renderTimeline(g,m,mx,my); renderInspectorText(g,m);
        int footerTop=Math.max(0,f_96544_-20); g.m_280509_(0,footerTop,f_96543_,f_96544_,-267843312);
        g.m_280056_(f_96547_,"P play • Ctrl+S save • Ctrl+C/V/D copy/paste/duplicate • Del delete • F fit",8,footerTop+6,-3814443,false);
        super.m_88315_(g,mx,my,partial); DevScreenTooltipHelper.render(g,f_96547_,f_96543_,f_96544_,mx,my,tooltips);
    }
    /**
     * The right panel starts at the same x as timelineRight, so the inspector background and the
     * timeline's right edge line up; the autosave notice shows while the controller reports
     * unsaved changes.
     */
    private void renderBackgroundPanels(GuiGraphics g){g.m_280509_(0,0,f_96543_,TOP,-300674022); g.m_280509_(0,TOP,LEFT,f_96544_,-267053796); g.m_280509_(Math.max(LEFT+120,f_96543_-RIGHT),TOP,f_96543_,f_96544_,-267053796); g.m_280614_(f_96547_,f_96539_,8,62,16777215,false); if(AttackChoreographyController.dirty())g.m_280056_(f_96547_,"AUTOSAVE PENDING",f_96543_-122,62,16762987,false);}
    /**
     * Grid lines start at the first multiple of the step at or after the view start. Track names
     * carry M, S and L flags for muted, solo and locked, and locked tracks are drawn grey.
     */
    private void renderTimeline(GuiGraphics g,AttackChoreographyController.MoveProject m,int mx,int my){int l=timelineLeft(),r=timelineRight(),top=timelineTop(),bot=timelineBottom(); g.m_280509_(l,top,r,bot,-334491626); g.m_280509_(l,top,r,top+18,-534765526); double a=viewStart(m),b=viewEnd(m); int step=gridStep((int)(b-a),r-l); for(int t=(int)Math.ceil(a/step)*step;t<=b;t+=step){int x=tickX(m,t); g.m_280509_(x,top+17,x+1,bot,860835682); g.m_280056_(f_96547_,Integer.toString(t),x+2,top+4,11186360,false);} boolean anySolo=m.tracks.values().stream().anyMatch(s->s.solo); for(var track:AttackChoreographyController.TrackType.values()){int y=trackY(track); var st=m.tracks.get(track); int bg=track==m.selectedTrack?1430204752:572399144; g.m_280509_(0,y-10,LEFT,y+11,bg); String status=(st.muted?" M":"")+(st.solo?" S":"")+(st.locked?" L":""); g.m_280056_(f_96547_,trim(track.label+status,21),8,y-4,st.locked?0x999999:15263984,false); g.m_280509_(l,y+10,r,y+11,607664200);}
        // Uses the same mute and solo filter as hitEvent. A selected event in the edited view gets
        // a white outline and a small handle at its end edge, which marks the 5 px zone that
        // starts a duration drag. Labels appear only on bars wider than 18 px, trimmed to about
        // one character per 6 px.
        for(var e:AttackChoreographyController.visibleEvents(m)){var st=m.tracks.get(e.track); if(st.muted||(anySolo&&!st.solo))continue; int y=trackY(e.track),x1=tickX(m,e.tick),x2=Math.max(x1+6,tickX(m,e.tick+e.duration)); int col=color(e.track,e.enabled); if(m.editedView&&m.selectedEvents.contains(e.id)){ g.m_280509_(x1-2,y-8,x2+2,y+8,0xffffffff); g.m_280509_(x1,y-6,x2,y+6,col); g.m_280509_(x2-2,y-8,x2+2,y+8,-8070); } else g.m_280509_(x1,y-6,x2,y+6,col); if(x2-x1>18)g.m_280056_(f_96547_,trim(e.label,Math.max(2,(x2-x1)/6)),x1+3,y-4,-15724524,false);}        int px=tickX(m,m.playhead); g.m_280509_(px,top,px+2,bot,-10146); g.m_280056_(f_96547_,"tick "+m.playhead+" / "+m.length+"   zoom "+(int)(m.zoom*100)+"%",l+8,bot-13,14542847,false);}
    /**
     * Uses the same x as buildInspector, and the fixed y values place the text below the inspector
     * buttons; when an event is selected its details start at y=234, under the tallest button
     * stack.
     */
    private void renderInspectorText(GuiGraphics g,AttackChoreographyController.MoveProject m){int x=Math.max(370,f_96543_-RIGHT+8),y=66; g.m_280056_(f_96547_,"INSPECTOR",x,y,16766963,false); if(m==null)return; AttackChoreographyController.Event e=AttackChoreographyController.primary(m); if(e==null){g.m_280056_(f_96547_,"Track: "+m.selectedTrack.label,x,174,15658734,false); g.m_280056_(f_96547_,"Click a track then Add @ Cursor.",x,188,0xaaaaaa,false); g.m_280056_(f_96547_,"Shift-click = range, Ctrl-click = toggle",x,202,0xaaaaaa,false); g.m_280056_(f_96547_,"Wheel = zoom, Shift+wheel = pan, F = fit",x,216,0xaaaaaa,false); return;} int yy=234; g.m_280056_(f_96547_,"Track: "+e.track.label+"  t="+e.tick+"  len="+e.duration,x,yy,15658734,false); yy+=12; if(!e.resource.isBlank()){g.m_280056_(f_96547_,trim(AbilityAssetCatalog.friendlyResourceName(e.resource),34),x,yy,12573183,false);yy+=12;} g.m_280056_(f_96547_,String.format(Locale.ROOT,"scale %.2f  intensity %.2f",e.scale,e.intensity),x,yy,13421772,false); yy+=12; if(e.track==AttackChoreographyController.TrackType.SOUND||e.track==AttackChoreographyController.TrackType.VOICE){g.m_280056_(f_96547_,String.format(Locale.ROOT,"volume %.2f  pitch %.2f",e.volume,e.pitch),x,yy,12447743,false); yy+=12;} if(e.hasWorldPosition){g.m_280056_(f_96547_,String.format(Locale.ROOT,"world %.2f %.2f %.2f",e.x,e.y,e.z),x,yy,16767400,false); yy+=12; g.m_280056_(f_96547_,"Drag XYZ arrows in world • Shift=fine",x,yy,0xaaaaaa,false);} }
    /**
     * color indexes its table by TrackType ordinal, and disabled events keep their RGB at alpha
     * 0x66. gridStep aims at roughly one label per 80 px and picks the first nice step at or above
     * that: span 200 over 476 px gives 200/5 = 40, so the step is 50, and anything above 500
     * becomes 1000. trim keeps n-1 characters (at least 1) and adds an ellipsis.
     */
    private static int color(AttackChoreographyController.TrackType t,boolean on){int[] c={-6455809,-9259009,-19102,-34962,-2722305,-8855115,-9644545,-30281,-41121,-14249,-4615937}; int v=c[t.ordinal()]; return on?v:0x66000000|(v&0xffffff);}private static int gridStep(int span,int px){int rough=Math.max(1,span/Math.max(2,px/80)); int[] n={1,2,5,10,20,25,50,100,200,250,500}; for(int x:n)if(x>=rough)return x; return 1000;}private static String trim(String s,int n){return s.length()<=n?s:s.substring(0,Math.max(1,n-1))+"…";}private static String speedLabel(AttackChoreographyController.MoveProject m){return String.format(java.util.Locale.ROOT,"%.2fx",m.playbackSpeed);}private static float nextSpeed(float v){if(v<.5f)return .5f;if(v<1)return 1;if(v<2)return 2;return .25f;}
    /**
     * Closing saves immediately, marks the editor closed and remembers the screen under the
     * current target rather than the constructor's uuid; the final override always returns false.
     */
    @Override public void m_7379_(){AttackChoreographyController.saveNow(); AttackChoreographyController.setOpen(false); DebugWandClient.rememberScreen(this,DebugWandClient.currentTargetUuid()); super.m_7379_();}@Override public boolean m_7043_(){return false;}
}
