/*
 * Draws a three-axis arrow gizmo at the world position of the selected move's primary event, and
 * maps a mouse position to the arrow under it. Both render and pickAxis take the same path:
 * controller session, then currentMove, then the primary event, which must have a world position.
 * Render draws camera-relative line segments. pickAxis projects the gizmo centre and each arrow
 * tip to screen pixels and measures the mouse's distance to each projected shaft. Both use LEN, so
 * the clickable shafts line up with the drawn ones.
 */
package com.pelsaria.client.debug;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "pelsaria", value = Dist.CLIENT)
public final class ChoreographyGizmoRenderer {
    /**
     * Arrow length in world units, used both for drawing and for picking.
     */
    private static final float LEN=.72F; private ChoreographyGizmoRenderer(){}
    @SubscribeEvent public static void render(RenderLevelStageEvent e){
        // Drawing happens only in the AFTER_ENTITIES stage, while the controller is open, and when
        // there is a session, a move and a primary event with a world position.
        if(e.getStage()!=RenderLevelStageEvent.Stage.AFTER_ENTITIES||!AttackChoreographyController.isOpen()) return; AttackChoreographyController.Session s=AttackChoreographyController.session(); if(s==null)return; AttackChoreographyController.MoveProject m=currentMove(s); if(m==null)return; AttackChoreographyController.Event ev=AttackChoreographyController.primary(m); if(ev==null||!ev.hasWorldPosition)return;
        // The event position minus the camera position puts the gizmo origin in camera-relative
        // space.
        Camera cam=Minecraft.m_91087_().f_91063_.m_109153_(); Vec3 cp=cam.m_90583_(); PoseStack pose=e.getPoseStack(); pose.m_85836_(); pose.m_85837_(ev.x-cp.f_82479_,ev.y-cp.f_82480_,ev.z-cp.f_82481_);
        MultiBufferSource.BufferSource src=Minecraft.m_91087_().m_91269_().m_110104_(); VertexConsumer vc=src.m_6299_(RenderType.m_110504_()); PoseStack.Pose p=pose.m_85850_();
        // Colours are red for X, green for Y and blue for Z. The same render type is passed back
        // to the buffer source once all three arrows are queued.
        arrow(vc,p.m_252922_(),p.m_252943_(),0,1,.15F,.15F); arrow(vc,p.m_252922_(),p.m_252943_(),1,.2F,1,.2F); arrow(vc,p.m_252922_(),p.m_252943_(),2,.25F,.48F,1); src.m_109912_(RenderType.m_110504_()); pose.m_85849_();
    }
    /**
     * Moves are listed in the map's iteration order and floorMod wraps the index, so selectedMove
     * -1 with 3 moves picks index 2. The empty check also avoids floorMod by zero.
     */
    private static AttackChoreographyController.MoveProject currentMove(AttackChoreographyController.Session s){ if(s.moves.isEmpty())return null; return new ArrayList<>(s.moves.values()).get(Math.floorMod(s.selectedMove,s.moves.size()));}
    private static void arrow(VertexConsumer v,Matrix4f m,Matrix3f n,int axis,float r,float g,float b){
        // Each arrow is a shaft from the origin plus two head strokes of length-scale h running
        // back from the tip. For X the head ends at (0.59, ±0.065, 0); Y and Z arrows spread their
        // heads along X.
        float x=axis==0?LEN:0, y=axis==1?LEN:0, z=axis==2?LEN:0; line(v,m,n,0,0,0,x,y,z,r,g,b); float h=.13F;
        if(axis==0){line(v,m,n,x,y,z,x-h,h*.5F,0,r,g,b);line(v,m,n,x,y,z,x-h,-h*.5F,0,r,g,b);}
        else if(axis==1){line(v,m,n,x,y,z,h*.5F,y-h,0,r,g,b);line(v,m,n,x,y,z,-h*.5F,y-h,0,r,g,b);}
        else{line(v,m,n,x,y,z,h*.5F,0,z-h,r,g,b);line(v,m,n,x,y,z,-h*.5F,0,z-h,r,g,b);}
    }
    /**
     * Both vertices share the unit direction as their normal. A segment shorter than 0.0001 keeps
     * its raw near-zero vector, which avoids dividing by zero.
     */
    private static void line(VertexConsumer v,Matrix4f m,Matrix3f n,float x0,float y0,float z0,float x,float y,float z,float r,float g,float b){float nx=x-x0,ny=y-y0,nz=z-z0,len=(float)Math.sqrt(nx*nx+ny*ny+nz*nz); if(len>.0001){nx/=len;ny/=len;nz/=len;} v.m_252986_(m,x0,y0,z0).m_85950_(r,g,b,1).m_252939_(n,nx,ny,nz).m_5752_(); v.m_252986_(m,x,y,z).m_85950_(r,g,b,1).m_252939_(n,nx,ny,nz).m_5752_();}

    /** Returns 0=X,1=Y,2=Z, or -1 if no gizmo handle is under the mouse. */
    public static int pickAxis(double mx,double my,int w,int h){
        // Runs the same lookup chain as render but skips the stage and open checks, so it returns
        // -1 whenever no positioned primary event exists.
        AttackChoreographyController.Session s=AttackChoreographyController.session(); if(s==null)return -1; AttackChoreographyController.MoveProject m=currentMove(s); if(m==null)return -1; AttackChoreographyController.Event event=AttackChoreographyController.primary(m); if(event==null||!event.hasWorldPosition)return -1;
        // The centre must project in front of the camera. 12 is the pixel radius a handle must
        // fall within to be picked.
        Vec3 c=new Vec3(event.x,event.y,event.z); Point pc=project(c,w,h); if(pc==null)return -1; double best=12; int pick=-1;
        // Arrows whose tip is behind the camera are skipped. The strict < means a tie keeps the
        // earlier axis.
        for(int axis=0;axis<3;axis++){Vec3 end=c.m_82520_(axis==0?LEN:0,axis==1?LEN:0,axis==2?LEN:0);Point pe=project(end,w,h);if(pe==null)continue;double d=dist(mx,my,pc.x,pc.y,pe.x,pe.y);if(d<best){best=d;pick=axis;}} return pick;
    }
    /**
     * Screen position in pixels, origin at top left.
     */
    private record Point(double x,double y){}
    /**
     * Points are rotated by the conjugate of the camera rotation into view space, where depth is
     * +z and +x is screen left. Points within 0.02 of the camera or behind it return null. The focal length is
     * h/(2·tan(angle/2)), so h=1000 at 90 degrees gives 500 pixels.
     */
    private static Point project(Vec3 world,int w,int h){Minecraft mc=Minecraft.m_91087_();Camera cam=mc.f_91063_.m_109153_();Vec3 cp=cam.m_90583_();Vector3f v=new Vector3f((float)(world.f_82479_-cp.f_82479_),(float)(world.f_82480_-cp.f_82480_),(float)(world.f_82481_-cp.f_82481_));new Quaternionf(cam.m_253121_()).conjugate().transform(v);float depth=v.z;if(depth<=.02F)return null;double focal=h/(2*Math.tan(Math.toRadians(mc.f_91066_.m_231837_().m_231551_())*.5));return new Point(w*.5-v.x/depth*focal,h*.5-v.y/depth*focal);}
    /**
     * Distance from the point to the segment, with the projection parameter t clamped to [0,1].
     * For segment (0,0)-(10,0) and point (15,3), t=1.5 clamps to 1, giving hypot(5,3)≈5.83. A
     * segment with squared length under 1e-8 is treated as its first endpoint.
     */
    private static double dist(double px,double py,double x1,double y1,double x2,double y2){double dx=x2-x1,dy=y2-y1,l=dx*dx+dy*dy;if(l<1e-8)return Math.hypot(px-x1,py-y1);double t=Math.max(0,Math.min(1,((px-x1)*dx+(py-y1)*dy)/l));return Math.hypot(px-(x1+t*dx),py-(y1+t*dy));}
}
