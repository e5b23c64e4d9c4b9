/*
 * Menu item view for a user folder that zooms while something is dragged over it and accepts app
 * drops into the folder. Drag enter starts a 100 ms linear zoom toward 1.2, and exit or drop zooms
 * back to 1.0. The GL draw pass scales the item about its centre, dims it and overlays a highlight
 * bitmap in proportion to the current zoom. acceptDrop decides what may be dropped, and onDrop
 * adds the dragged app to the UserFolderInfo held as the view's tag.
 */
package com.sec.android.app.twlauncher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

/**
 * UserFolderItemView which performs Zoom effect 
 * when drag & drop is performed
 * To simulate Icon in OID, Zooming & lit up effect has been added
 */
public class UserFolderItemView extends MenuItemView implements DropTarget, UserFolderInfo.UserFolderInfoUpdate
{
  private Bitmap mHightLightBitmap;
  private ScalarAnimator mZoomAnimation=null;
  private float mScale=1.0f;
  protected Launcher mLauncher;
  private final int ZOOM_DURATION=100;
  private final float MAX_ZOOM=1.2f;
  private boolean mDDEnabled=true, mFoldersAllowed=false;
  private boolean mIsSurfaceInvalid=true;
  
  public UserFolderItemView(Context aContext)
  {
     this(aContext,null);
  }

  public UserFolderItemView(Context aContext, AttributeSet aAttrs)
  {
    super(aContext, aAttrs);
  }
  
  @Override
  public void onLayout(boolean aChanged, int aLeft, int aTop, int aRight, int aBottom)
  {
    super.onLayout(aChanged, aLeft, aTop, aRight, aBottom);
  }
  
  @Override
  public void setTag(Object aTag)
  {
    // Registering as the folder's listener makes onContentsChanged invalidate the cached icon
    // surface whenever the folder's contents change.
    if(aTag instanceof UserFolderInfo)
    {
      ((UserFolderInfo)aTag).setOnContentsChangedListener(this);
      mIsSurfaceInvalid=true;
    }
    super.setTag(aTag);
  }
  
  /**
   * sets the lit up effect bitmap
   * 
   * @param aId : resource id of the litup bitmap 
   */
  public void setHighlightBitmap(int aId)
  {
    BitmapFactory.Options opts=new BitmapFactory.Options();
    // With inScaled off, the bitmap keeps its resource pixel size instead of being density-scaled,
    // so the centring in dispatchDrawGL works on its real dimensions.
    opts.inScaled=false;
    mHightLightBitmap=BitmapFactory.decodeResource(getResources(), aId,opts);
  }
  
  /**
   * enable/disable drag & drop
   * 
   * @param aEnabled set drag & drop enabled or disabled
   */
  public void setDragDropEnabled(boolean aEnabled)
  {
    mDDEnabled=aEnabled;
  }
  
  public void setLauncher(Launcher aLauncher)
  {
    mLauncher=aLauncher;
  }
  
  public void invalidateSurface()
  {
    mIsSurfaceInvalid=true;
    if(mIconSurface!=null)
    {
      mIconSurface.invalidate();
    }
  }
  
  /**
   * dispatch draw method which performs zoom and lit up drawing
   * 
   * @param aCanvas :GL canvas 
   * @return false
   */
  @Override
  public boolean dispatchDrawGL(GLCanvas aCanvas)
  {
    // This factor maps a scale of 1.0..1.2 onto an alpha of 0..1. For example, mScale 1.1 gives
    // 0.1 * ~5 = ~0.5.
    float kInverseFactor=4.999999f; // 1/(MAX_ZOOM-1), preset, keep in sync
    aCanvas.save();
    // The scale is sampled from the animator on every frame. Once the animation stops, mScale
    // keeps the last value it reached.
    if((mZoomAnimation!=null)&&(mZoomAnimation.isAnimating()))
    { // inside animation
      mScale=mZoomAnimation.get(SystemClock.uptimeMillis());
    }
    if((mScale-1)>0)
    { // inside MIN->MAX zoom transition
      // The colour factor is 1-(mScale-1), so at full zoom (1.2) the item is drawn at 0.8 of its
      // colour.
      aCanvas.accumulateColor(1.0f-(mScale-1),1.0f-(mScale-1),1.0f-(mScale-1));
    }
    applyScale(aCanvas,mScale);
    super.dispatchDrawGL(aCanvas);
    aCanvas.accumulateColor(1.0f,1.0f,1.0f,(mScale-1)*kInverseFactor);
    if(mHightLightBitmap!=null&&mScale>1.0f)
    {
      int x=(getWidth()-mHightLightBitmap.getWidth())/2;
      // Vertical centring uses the icon view's height rather than the whole item's height, so the
      // highlight sits over the icon.
      int y=(getIconView().getHeight() - mHightLightBitmap.getHeight())/2;
      aCanvas.drawBitmap(mHightLightBitmap,x,y);
    }
    aCanvas.restore();
    return false;
  }
  
  /**
   * apply scaled transformation around the view center
   * 
   * @param aCanvas :GL canvas 
   * @param aScale :scale factor to apply
   */
  protected void applyScale(GLCanvas aCanvas, float aScale)
  {
    // Translating to the centre, scaling, then translating back makes the zoom grow about the
    // view's centre instead of its top-left corner.
    aCanvas.translate(getWidth()/2, getHeight()/2);
    aCanvas.scale(aScale, aScale);
    aCanvas.translate(-getWidth()/2, -getHeight()/2);
  }
  
  // DropTarget interface implementation 

  @Override
  public boolean onDrop(DragSource aSource, int aX, int aY, int aXOffset, int aYOffset, Object aDragInfo)
  {
    // Calling onDragExit first starts the zoom back out whether or not the drop is then accepted.
    onDragExit(aSource, aX, aY, aXOffset, aYOffset, aDragInfo);
    if(!acceptDrop(aSource, aX, aY, aXOffset, aYOffset, aDragInfo))
    {
      return false;
    }
    // acceptDrop has already checked that the drag info is a LauncherDragInfo carrying an
    // ApplicationInfo, so these casts match it.
    ItemInfo draggingInfo=((LauncherDragInfo)aDragInfo).getDraggingItemInfo();
    UserFolderInfo itemInfo=((UserFolderInfo)getTag());
    itemInfo.add((ApplicationInfo)draggingInfo,false);
    if(aSource instanceof UserFolder)
    {
      mLauncher.getMenuManager().switchToNormalModeDelayed();
    }
    return true;
  }

  @Override
  public void onDragEnter(DragSource aSource, int aX, int aY, int aXOffset, int aYOffset, Object aDragInfo)
  {
    mLauncher.getMenuManager().cancelDragOverDelayed("UserfolderItemView onDragEnter");
    if(mDDEnabled)
    {
      zoomIn();
    }
  }

  /**
   * zoom in transition method 
   */
  private void zoomIn()
  {
    if(mZoomAnimation==null)
    {
      mZoomAnimation=new ScalarAnimator(new LinearInterpolator());
    }
    // Aborting the running animation and restarting from the current mScale lets a reversal begin
    // wherever the previous zoom stopped, without a jump in size.
    if(mZoomAnimation.isAnimating())
    {
      mZoomAnimation.abort();
    }
    mZoomAnimation.start(mScale,MAX_ZOOM,ZOOM_DURATION);
  }

  /**
   * zoom out transition method 
   */
  private void zoomOut()
  {
    if(mZoomAnimation==null)
    {
      mZoomAnimation=new ScalarAnimator(new LinearInterpolator());
    }
    if(mZoomAnimation.isAnimating())
    {
      mZoomAnimation.abort();
    }
    mZoomAnimation.start(mScale,1.0f,ZOOM_DURATION);
  }

  @Override
  public void onDragOver(DragSource aSource, int aX, int aY, int aXOffset, int aYOffset, Object aDragInfo)
  {
    mLauncher.getMenuManager().cancelDragOverDelayed("UserFolderItemView onDragOver");
  }

  @Override
  public void onDragExit(DragSource aSource, int aX, int aY, int aXOffset, int aYOffset, Object aDragInfo)
  {
    mLauncher.getMenuManager().cancelDragOverDelayed("UserFolderItemView onDragExit");
    if(mDDEnabled)
    {
      zoomOut();
    }
  }

  public void setFoldersAllowed(boolean aAllowed)
  {
    mFoldersAllowed=aAllowed;
  }
  
  @Override
  public boolean acceptDrop(DragSource aSource, int aX, int aY, int aXOffset, int aYOffset, Object aDragInfo)
  {
    // Every drag callback cancels the menu manager's pending delayed drag-over action before doing
    // its own work.
    mLauncher.getMenuManager().cancelDragOverDelayed("UserFolderItemView acceptDrop");
    if(!mDDEnabled)
    {
      return false;
    }
    if(!(aDragInfo instanceof LauncherDragInfo))
    {
      return false;
    }
    ItemInfo itemInfo=((LauncherDragInfo)aDragInfo).getDraggingItemInfo();
    if(itemInfo==null)
    {
      return false;
    }
    // An item dropped onto itself is rejected.
    if(itemInfo==getTag())
    {
      return false;
    }
    if((mFoldersAllowed==false)&&(itemInfo instanceof UserFolderInfo))
    {
      return false;
    }
    if(!(itemInfo instanceof ApplicationInfo))
    {
      return false;
    }
    // Phantom items never accept drops.
    if(isPhantom())
    {
      return false;
    }
    return true;
  }

  @Override
  public void getDropHitRect(Rect aOutRect)
  {
    // Inside an AppMenu, the menu's hit rect compared with its current scaled rect gives the scale
    // factors. The item's rect is divided by these factors and offset by the scaled origin. For
    // example, a 480-wide menu drawn 240 wide gives scaleX 2, so an item at left 100 maps to 50 +
    // scaledRect.left.
    if(getParent() instanceof AppMenu)
    {
      RectF scaledRect=mLauncher.getMenuManager().getCurrentScaledRect();
      RectF unscaledF=new RectF();
      mLauncher.getMenuManager().getHitRect(aOutRect);
      unscaledF.set(aOutRect.left,aOutRect.top,aOutRect.right,aOutRect.bottom);
      float scaleX=(unscaledF.width()/scaledRect.width());
      float scaleY=(unscaledF.height()/scaledRect.height());

      getHitRect(aOutRect);
      // Map the hit rect into the scaled menu's coordinates.
      int x=(int)(aOutRect.left/scaleX)+(int)scaledRect.left;
      int y=(int)(aOutRect.top/scaleY)+(int)scaledRect.top;
      int w=(int)(aOutRect.width()/scaleX);
      int h=(int)(aOutRect.height()/scaleY);
      aOutRect.set(x,y,x+w,y+h); 
    }
    else
    {
      getHitRect(aOutRect);
    }
  }

  @Override
  public void onContentsChanged()
  {
    invalidateSurface();
  }
}
