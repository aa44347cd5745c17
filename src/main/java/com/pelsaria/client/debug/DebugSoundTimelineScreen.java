/*
 * Draws a zoomable timeline of the sound and voiceline cues that MoveWorkspaceController reports
 * for "boss", with one row per lane and each marker placed at its tick after any
 * DebugResourceEditController timing offset. m_7856_ computes the layout fields, and tickX,
 * visibleLaneCount and markerAt read them, so drawing, clicking and scrolling agree on positions.
 * viewStart derives the visible window from zoom and center, and it also clamps center as a side
 * effect. Lanes and cues are rebuilt from the controllers on every call, so a cue edit shows on
 * the next frame.
 */
package com.pelsaria.client.debug;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import org.lwjgl.glfw.GLFW;

/**
 * parent is the screen that goBack returns to. zoom stays between 1 and 64, and a negative center
 * means the view has no center yet.
 */
public final class DebugSoundTimelineScreen extends Screen {
    private final Screen parent;
    /**
     * key is the hookId and source grouping string. cues keeps the raw-tick order produced by
     * abilityCues.
     */
    private record Lane(String key,String label,List<DebugTraceController.SoundCue> cues){}
    private final List<DevScreenTooltipHelper.Entry> tooltips=new ArrayList<>();
    /**
     * With zoom 1.0 the whole move is shown, and center -1 makes viewStart pick the middle of the
     * move.
     */
    private double zoom=1.0,center=-1.0;
    /**
     * laneHeight is the pixel height of each lane row. The other fields are filled in by m_7856_.
     */
    private int laneScroll,panelLeft,timelineLeft,timelineRight,timelineTop,timelineBottom,laneHeight=22;
    public DebugSoundTimelineScreen(Screen parent){super(Component.m_237113_("PelsaRia Sound / Voiceline Timeline"));this.parent=parent;}
    /**
     * Registers the tooltip and adds the button through m_142416_, returning what that call
     * returns.
     */
    private Button tip(Button b,String title,String text){return m_142416_(DevScreenTooltipHelper.add(tooltips,b,title,text));}

    @Override protected void m_7856_(){
        // Tooltips are cleared before the buttons are rebuilt, so repeated layouts do not stack
        // duplicate entries.
        DebugWandClient.rememberScreen(this,DebugWandClient.currentTargetUuid());m_169413_();tooltips.clear();
        // The panel width is a fifth of the screen width, clamped to 108..148. For example, a
        // width of 640 gives 128.
        panelLeft=Math.max(108,Math.min(148,f_96543_/5));
        timelineLeft=panelLeft+5;timelineRight=Math.max(timelineLeft+40,f_96543_-6);
        // The second assignment caps the bottom at height-24 even below top+60. For example, a
        // height of 100 gives max(116,76)=116 and then min(76,116)=76.
        timelineTop=56;timelineBottom=Math.max(timelineTop+60,f_96544_-24);timelineBottom=Math.min(f_96544_-24,timelineBottom);
        // Widths for a 640 px screen: available=628, backW=104, resW=125,
        // tickW=(628-104-125-42-12)/2=172. The last button takes whatever width is left.
        int x=6,y=5,h=19,g=3,available=Math.max(220,f_96543_-12),backW=Math.max(54,available/6),resW=Math.max(74,available/5),fitW=42,tickW=Math.max(70,(available-backW-resW-fitW-g*4)/2);
        tip(Button.m_253074_(Component.m_237113_("← Events"),b->goBack()).m_252987_(x,y,backW,h).m_253136_(),"Back to event hooks","Returns to the ability/event panel that opened this timeline.");x+=backW+g;
        tip(Button.m_253074_(Component.m_237113_("Refresh"),b->m_232761_()).m_252987_(x,y,resW,h).m_253136_(),"Refresh ability resources","Refreshes the registered sounds and voicelines for the selected ability.");x+=resW+g;
        tip(Button.m_253074_(Component.m_237113_("Fit"),b->{zoom=1.0;center=-1.0;}).m_252987_(x,y,fitW,h).m_253136_(),"Fit timeline","Shows the full selected ability timeline.");x+=fitW+g;
        // The label is built only here, so the handler calls m_232761_ after cycling the step.
        tip(Button.m_253074_(Component.m_237113_("Value "+fmt(DebugResourceEditController.valueStep())),b->{DebugResourceEditController.cycleValueStep();m_232761_();}).m_252987_(x,y,tickW,h).m_253136_(),"Change value step","Sets the universal amount used when changing volume and pitch.");x+=tickW+g;
        tip(Button.m_253074_(Component.m_237113_("Tick "+DebugResourceEditController.tickStep()),b->{DebugResourceEditController.cycleTickStep();m_232761_();}).m_252987_(x,y,Math.max(56,f_96543_-6-x),h).m_253136_(),"Change timing step","Sets the universal number of ticks used by timing adjustments.");
        // Scroll is clamped so the last page stays full. With 10 lanes and 6 visible rows, the
        // range is 0..4.
        List<Lane>lanes=lanes();int visible=visibleLaneCount();laneScroll=Mth.m_14045_(laneScroll,0,Math.max(0,lanes.size()-visible));
        tip(Button.m_253074_(Component.m_237113_("▲"),b->laneScroll=Math.max(0,laneScroll-1)).m_252987_(6,30,28,18).m_253136_(),"Scroll lanes up","Shows earlier sound/voice source lanes.");
        // The lanes list is captured at layout time, but visibleLaneCount is evaluated when the
        // button is clicked.
        tip(Button.m_253074_(Component.m_237113_("▼"),b->laneScroll=Math.min(Math.max(0,lanes.size()-visibleLaneCount()),laneScroll+1)).m_252987_(38,30,28,18).m_253136_(),"Scroll lanes down","Shows later sound/voice source lanes.");
        DevScreenTooltipHelper.auto(tooltips,m_6702_());
    }

    /**
     * Merges the false and true variants of sounds("boss"), then sorts by raw tick, not display
     * tick.
     */
    private List<DebugTraceController.SoundCue>abilityCues(){ArrayList<DebugTraceController.SoundCue>out=new ArrayList<>();out.addAll(MoveWorkspaceController.sounds("boss",false));out.addAll(MoveWorkspaceController.sounds("boss",true));out.sort(Comparator.comparingInt(DebugTraceController.SoundCue::tick));return out;}
    // One lane per hook and source entity type, ordered by the earliest displayed tick.
    private List<Lane>lanes(){Map<String,List<DebugTraceController.SoundCue>>m=new LinkedHashMap<>();for(DebugTraceController.SoundCue cue:abilityCues())m.computeIfAbsent(cue.hookId()+"|"+(cue.sourceEntityType()==null||cue.sourceEntityType().isBlank()?"world/positional":AbilityAssetCatalog.friendlyResourceName(cue.sourceEntityType())),ignored->new ArrayList<>()).add(cue);ArrayList<Lane>result=new ArrayList<>();for(Map.Entry<String,List<DebugTraceController.SoundCue>>element:m.entrySet()){List<DebugTraceController.SoundCue>cues=element.getValue();if(cues.isEmpty())continue;DebugTraceController.SoundCue first=cues.get(0);String source=first.sourceEntityType()==null||first.sourceEntityType().isBlank()?"world":AbilityAssetCatalog.friendlyResourceName(first.sourceEntityType());boolean voiceOnly=true,soundOnly=true;for(DebugTraceController.SoundCue cue:cues){voiceOnly&=cue.voice();soundOnly&=!cue.voice();}String type=voiceOnly?"VOICE":soundOnly?"SFX":"MIXED";String label=type+" • "+source+" • "+first.hookLabel();result.add(new Lane(element.getKey(),label,cues));}result.sort(Comparator.comparingInt(lane->firstTick(lane)));return result;}
    /**
     * Adds the matching edit's time offset and floors the result at 0. For example, tick 5 with
     * offset -8 gives 0.
     */
    private static int displayTick(DebugTraceController.SoundCue cue){DebugResourceEditController.Kind kind=cue.voice()?DebugResourceEditController.Kind.VOICE:DebugResourceEditController.Kind.SOUND;DebugResourceEditController.Edit edit=DebugResourceEditController.find(cue.hookId(),kind,cue.eventId());return Math.max(0,cue.tick()+(edit==null?0:edit.timeOffsetTicks));}
    /**
     * A cue counts as removed only when an edit exists and is disabled. A cue without an edit
     * counts as enabled.
     */
    private static boolean removed(DebugTraceController.SoundCue cue){DebugResourceEditController.Kind kind=cue.voice()?DebugResourceEditController.Kind.VOICE:DebugResourceEditController.Kind.SOUND;DebugResourceEditController.Edit edit=DebugResourceEditController.find(cue.hookId(),kind,cue.eventId());return edit!=null&&!edit.enabled;}
    private static String effectiveResource(DebugTraceController.SoundCue cue){DebugResourceEditController.Kind kind=cue.voice()?DebugResourceEditController.Kind.VOICE:DebugResourceEditController.Kind.SOUND;DebugResourceEditController.Edit edit=DebugResourceEditController.find(cue.hookId(),kind,cue.eventId());return edit==null?cue.eventId():edit.effectiveResource(cue.eventId());}
    /**
     * The edit's volume scales the cue's volume. For example, 0.8 with an edit of 1.5 gives 1.2,
     * and a missing edit leaves the volume unchanged.
     */
    private static float effectiveVolume(DebugTraceController.SoundCue cue){DebugResourceEditController.Kind kind=cue.voice()?DebugResourceEditController.Kind.VOICE:DebugResourceEditController.Kind.SOUND;DebugResourceEditController.Edit edit=DebugResourceEditController.find(cue.hookId(),kind,cue.eventId());return cue.volume()*(edit==null?1f:edit.volume);}
    /**
     * Pitch is scaled the same way as volume.
     */
    private static float effectivePitch(DebugTraceController.SoundCue cue){DebugResourceEditController.Kind kind=cue.voice()?DebugResourceEditController.Kind.VOICE:DebugResourceEditController.Kind.SOUND;DebugResourceEditController.Edit edit=DebugResourceEditController.find(cue.hookId(),kind,cue.eventId());return cue.pitch()*(edit==null?1f:edit.pitch);}
    /**
     * Returns the smallest display tick in the lane, or 0 for an empty lane.
     */
    private static int firstTick(Lane lane){int min=Integer.MAX_VALUE;for(DebugTraceController.SoundCue cue:lane.cues())min=Math.min(min,displayTick(cue));return min==Integer.MAX_VALUE?0:min;}
    /**
     * The length is at least 20 ticks, and each cue pads 10 ticks past itself. A sound at display
     * tick 37 gives 47. Particles use their raw tick.
     */
    private int moveLength(){int max=20;for(DebugTraceController.SoundCue cue:abilityCues())max=Math.max(max,displayTick(cue)+10);for(DebugTraceController.ParticleCue cue:MoveWorkspaceController.particles("boss"))max=Math.max(max,cue.tick()+10);return max;}
    /**
     * Length 200 at zoom 4 gives 50, and the result never drops below 10 ticks.
     */
    private double viewLength(){return Math.max(10,moveLength()/Math.max(1,zoom));}
    // Clamps the view center so the visible window stays inside the move length.
    private double viewStart(){double full=moveLength();double view=Math.min(full,viewLength());if(center<0)center=full*.5;center=Math.max(view*.5,Math.min(Math.max(view*.5,full-view*.5),center));return Math.max(0,center-view*.5);}
    private double viewEnd(){return Math.min(moveLength(),viewStart()+viewLength());}
    /**
     * Maps a tick linearly between start and end. Ticks outside the window land outside the
     * timeline, so callers filter them first.
     */
    private int tickX(int tick){double start=viewStart(),end=viewEnd();double f=(tick-start)/Math.max(1,end-start);return timelineLeft+(int)Math.round(f*Math.max(1,timelineRight-timelineLeft));}
    /**
     * 24 px are reserved for the tick header. A top of 56 and a bottom of 456 give (400-24)/22=17
     * rows, and the count is at least 1.
     */
    private int visibleLaneCount(){return Math.max(1,(timelineBottom-timelineTop-24)/laneHeight);}
    /**
     * The center of row r is at top+24+r*22+11. A hit needs the pointer within 8 px vertically and
     * 7 px horizontally, and the first matching cue in lane order wins.
     */
    private DebugTraceController.SoundCue markerAt(double mouseX,double mouseY){List<Lane>lanes=lanes();int visible=visibleLaneCount();for(int row=0;row<visible;row++){int idx=laneScroll+row;if(idx>=lanes.size())break;int cy=timelineTop+24+row*laneHeight+laneHeight/2;if(Math.abs(mouseY-cy)>8)continue;for(DebugTraceController.SoundCue cue:lanes.get(idx).cues()){int tick=displayTick(cue);if(tick<viewStart()||tick>viewEnd())continue;if(Math.abs(mouseX-tickX(tick))<=7)return cue;}}return null;}
    /**
     * A left click inside the timeline on a marker opens that cue's editor. Anything else goes to
     * super.
     */
    @Override public boolean m_6375_(double mouseX,double mouseY,int button){if(button==GLFW.GLFW_MOUSE_BUTTON_LEFT&&mouseX>=timelineLeft&&mouseX<=timelineRight&&mouseY>=timelineTop&&mouseY<=timelineBottom){DebugTraceController.SoundCue cue=markerAt(mouseX,mouseY);if(cue!=null){DebugResourceEventScreen.openCue(this,cue);return true;}}return super.m_6375_(mouseX,mouseY,button);}
    /**
     * Scrolling left of the timeline moves lanes. Shift pans by 12% of the view, but only while
     * zoomed. Plain scrolling zooms while keeping the tick under the cursor fixed. For example,
     * with full=100 and the cursor at 25%, the anchor is 25; after zooming in, view=80 and
     * center=25+0.25*80=45, so the start is 5 and the anchor stays at 25.
     */
    @Override public boolean m_6050_(double mouseX,double mouseY,double delta){if(mouseX<timelineLeft){List<Lane>lanes=lanes();laneScroll=Mth.m_14045_(laneScroll+(delta>0?-1:1),0,Math.max(0,lanes.size()-visibleLaneCount()));return true;}if(mouseX>=timelineLeft&&mouseX<=timelineRight&&mouseY>=timelineTop&&mouseY<=timelineBottom){if(Screen.m_96638_()){if(zoom>1.001){center+=(delta>0?-1:1)*viewLength()*.12;viewStart();}}else{double anchorRatio=Math.max(0,Math.min(1,(mouseX-timelineLeft)/Math.max(1,timelineRight-timelineLeft)));double anchorTick=viewStart()+anchorRatio*(viewEnd()-viewStart());zoom=Mth.m_14008_(zoom*(delta>0?1.25:.8),1.0,64.0);double newView=Math.min(moveLength(),viewLength());center=anchorTick+(0.5-anchorRatio)*newView;viewStart();}return true;}return super.m_6050_(mouseX,mouseY,delta);}

    /**
     * With no lanes, the method still draws the widgets and tooltips before returning early.
     */
    @Override public void m_88315_(GuiGraphics g,int mouseX,int mouseY,float delta){DevUiStyle.panel(g,0,0,panelLeft,f_96544_);g.m_280056_(f_96547_,"SOUND / VOICE",8,58,0xFFF2F3F7,false);g.m_280056_(f_96547_,"Ability: "+trim(DebugTraceController.currentAbility(),18),8,70,0xFFBFE7FF,false);g.m_280056_(f_96547_,"S = SFX   V = Voice",8,82,0xFF9DA4AF,false);List<Lane>lanes=lanes();if(lanes.isEmpty()){g.m_280056_(f_96547_,"No registered sounds or voicelines are assigned to this ability.",timelineLeft+8,timelineTop+12,0xFFFF8888,false);g.m_280056_(f_96547_,"Select another ability or add a resource to one of its event hooks.",timelineLeft+8,timelineTop+26,0xFFB9BBC3,false);super.m_88315_(g,mouseX,mouseY,delta);DevScreenTooltipHelper.render(g,f_96547_,f_96543_,f_96544_,mouseX,mouseY,tooltips);return;}
        // The first grid line is the first multiple of step that is at least start. The zoom and
        // event count are printed above the timeline.
        DevUiStyle.section(g,timelineLeft,timelineTop,timelineRight,timelineBottom);g.m_280509_(timelineLeft,timelineTop,timelineRight,timelineTop+20,0xF022222C);double start=viewStart(),end=viewEnd();int span=Math.max(1,(int)Math.ceil(end-start));int step=gridStep(span,Math.max(1,timelineRight-timelineLeft));int first=Math.max(0,(int)Math.ceil(start/step)*step);for(int tick=first;tick<=end;tick+=step){int x=tickX(tick);g.m_280509_(x,timelineTop+19,x+1,timelineBottom,0x3347475A);g.m_280056_(f_96547_,Integer.toString(tick),x+2,timelineTop+6,0xFFB3B5C0,false);}g.m_280056_(f_96547_,String.format(Locale.ROOT,"zoom %.0f%%   %d registered sound/voice events",zoom*100,abilityCues().size()),timelineLeft+6,timelineTop-12,0xFFD8E7FF,false);
        // The hovered cue is matched by sequence. Removed cues are grey, voice cues pink and SFX
        // blue. The hovered marker is drawn wider and white.
        int visible=visibleLaneCount();DebugTraceController.SoundCue hovered=markerAt(mouseX,mouseY);for(int row=0;row<visible;row++){int idx=laneScroll+row;if(idx>=lanes.size())break;Lane lane=lanes.get(idx);int y=timelineTop+24+row*laneHeight;if((row&1)==0)g.m_280509_(timelineLeft,y,timelineRight,y+laneHeight,0x181F1F28);g.m_280509_(0,y,panelLeft-1,y+laneHeight,0xE818181F);g.m_280056_(f_96547_,trim(lane.label(),25),8,y+7,0xFFE2E2EA,false);g.m_280509_(timelineLeft,y+laneHeight-1,timelineRight,y+laneHeight,0x243D3D48);for(DebugTraceController.SoundCue cue:lane.cues()){int shownTick=displayTick(cue);if(shownTick<start||shownTick>end)continue;int x=tickX(shownTick);boolean h=hovered!=null&&hovered.sequence()==cue.sequence();int color=removed(cue)?0xFF66666F:cue.voice()?0xFFFF8FC8:0xFF78CFFF;g.m_280509_(x-(h?5:3),y+4,x+(h?6:4),y+laneHeight-4,h?0xFFFFFFFF:color);g.m_280056_(f_96547_,removed(cue)?"×":cue.voice()?"V":"S",x-2,y+7,0xFF101014,false);}}
        // The box notes the original tick when an offset moved the cue. The box is capped at 420
        // px and kept on screen. super and the tooltips are drawn last, so they appear on top.
        if(hovered!=null){String kind=hovered.voice()?"VOICELINE":"SOUND";String line1=kind+"  t="+displayTick(hovered)+"  "+AbilityAssetCatalog.friendlyResourceName(effectiveResource(hovered))+(displayTick(hovered)!=hovered.tick()?"  (original "+hovered.tick()+")":"");String line2="hook: "+hovered.hookLabel();String line3=String.format(Locale.ROOT,"source: %s  volume %.2f  pitch %.2f%s",hovered.sourceEntityType()==null||hovered.sourceEntityType().isBlank()?"world/positional":AbilityAssetCatalog.friendlyResourceName(hovered.sourceEntityType()),effectiveVolume(hovered),effectivePitch(hovered),removed(hovered)?"  REMOVED":"");int boxW=Math.min(420,Math.max(f_96547_.m_92895_(line1),Math.max(f_96547_.m_92895_(line2),f_96547_.m_92895_(line3)))+12);int bx=Math.min(f_96543_-boxW-6,Math.max(timelineLeft+4,mouseX+10)),by=Math.min(f_96544_-42,Math.max(6,mouseY+10));g.m_280509_(bx,by,bx+boxW,by+38,0xF018181F);g.m_280056_(f_96547_,trim(line1,58),bx+5,by+4,0xFFFFFFFF,false);g.m_280056_(f_96547_,trim(line2,58),bx+5,by+15,0xFFBFE7FF,false);g.m_280056_(f_96547_,trim(line3,58),bx+5,by+26,0xFFB8BBC2,false);}int footerTop=Math.max(0,f_96544_-21);DevUiStyle.footer(g,timelineLeft,footerTop,timelineRight,f_96544_-4);g.m_280056_(f_96547_,"F fit • ↑/↓ lanes • wheel zoom • Shift+wheel pan • click marker to edit",timelineLeft+4,footerTop+7,0xFF9DA4AF,false);super.m_88315_(g,mouseX,mouseY,delta);DevScreenTooltipHelper.render(g,f_96547_,f_96543_,f_96544_,mouseX,mouseY,tooltips);}
    /**
     * F resets the view the same way as the Fit button. Home and End jump to the first and last
     * lane page.
     */
    @Override public boolean m_7933_(int key,int scan,int mods){if(key==GLFW.GLFW_KEY_F){zoom=1;center=-1;return true;}if(key==GLFW.GLFW_KEY_UP||key==GLFW.GLFW_KEY_DOWN){List<Lane>lanes=lanes();laneScroll=Mth.m_14045_(laneScroll+(key==GLFW.GLFW_KEY_DOWN?1:-1),0,Math.max(0,lanes.size()-visibleLaneCount()));return true;}if(key==GLFW.GLFW_KEY_HOME){laneScroll=0;return true;}if(key==GLFW.GLFW_KEY_END){laneScroll=Math.max(0,lanes().size()-visibleLaneCount());return true;}return super.m_7933_(key,scan,mods);}
    /**
     * Does nothing when f_96541_ is null.
     */
    private void goBack(){if(f_96541_!=null)f_96541_.m_91152_(parent);}
    /**
     * On close, the screen records itself with DebugWandClient before delegating to super.
     */
    @Override public boolean m_7043_(){return false;}@Override public void m_7379_(){DebugWandClient.rememberScreen(this,DebugWandClient.currentTargetUuid());super.m_7379_();}
    /**
     * gridStep aims for about one label per 80 px. For example, span 100 over 400 px gives
     * rough=20 and a step of 20, and anything above 500 uses 1000. trim keeps n-1 characters plus
     * an ellipsis.
     */
    private static int gridStep(int span,int px){int rough=Math.max(1,span/Math.max(2,px/80));int[]nice={1,2,5,10,20,25,50,100,200,250,500,1000};for(int n:nice)if(n>=rough)return n;return 1000;}private static String shortId(String s){if(s==null)return"";int i=Math.max(s.lastIndexOf(':'),s.lastIndexOf('.'));return i>=0?s.substring(i+1):s;}private static String trim(String s,int n){if(s==null)return"";return s.length()<=n?s:s.substring(0,Math.max(1,n-1))+"…";}private static String fmt(float v){return String.format(Locale.ROOT,"%.2f",v);}
}
