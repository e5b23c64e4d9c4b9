package com.sec.android.app.twlauncher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.sec.android.app.twlauncher.GLCanvas.Preloadable;
import com.sec.android.app.twlauncher.GLCanvas.RetainedSurface;
import com.sec.android.app.twlauncher.GLCanvas.SceneGraph;
import com.sec.android.app.twlauncher.GLCanvas.SceneGraphRenderer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.WeakHashMap;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * A ViewGroup that renders its GL-enabled children through a GLSurfaceView.
 */
public class GLSurfaceViewGroup
        extends ViewGroup
        implements GLCanvas.PreloadQueue {
    private GLSurfaceView mSurfaceView;
    private GLCanvas mCanvas;
    private GLCanvas.RetainedObjects mCanvasRetainedObjects = new GLCanvas.RetainedObjects();
    private MyRenderer mRenderer;
    private boolean mBlockDispatchDraw = true;
    private Semaphore mWaitFrameSemaphore = new Semaphore(0);
    private int[] mMyLoc = new int[2];
    private int[] mViewLoc = new int[2];
    private static int screenShotCounter = 100;
    private float[] mProjection = new float[16];
    
	private ArrayList<TransRef> mTransRefs;
	private boolean mPreloadOnNextFrame = false;

	private boolean mSuspendDrawingUntilResume = false;
	private boolean mDrawBlackFrame = false;

	private int mFrameDelay = 1000/60;
    /** Focal depth (distance to the view plane perpendicular to the center of the view, measured in logical pixels). */
    private float mFocalDepth = 0;
    private long mLastFrameStartTime = 0;
    private boolean mDrawRequested = false;
    private Handler mHandler = new Handler();
    public static Object sTextureUploadLock = new Object();
    private static int sStatusBarTop = 0;

    public interface DispatchDrawGL {
		public boolean dispatchDrawGL(GLCanvas canvas);
	}
    
    public static interface GetAnimationGL {
    	public Animation getAnimationGL();
    }

    /**
     * Constructor that is called when inflating from XML. 
     * @param context the Context the view is running in, through which it can
     * access the current theme, resources, etc.
     * @param attrs The attributes of the XML tag that is inflating the view.
     */
    public GLSurfaceViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Constructor that is called when inflating from XML. 
     * @param context the Context the view is running in, through which it can
     * access the current theme, resources, etc.
     * @param attrs The attributes of the XML tag that is inflating the view.
     * @param defStyle An attribute in the current theme that contains a
     * reference to a style resource that supplies default values for
     * the view. Can be 0 to not look for defaults.
     */
    public GLSurfaceViewGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public void setFrameDelay(int frameDelay) {
    	mFrameDelay = frameDelay;
    }
    
    public void suspendDrawingUntilResume() {
    	mSuspendDrawingUntilResume = true;
    }
    
    /**
     * Finalize inflating a view from XML.  This is called as the last phase
     * of inflation, after all child views have been added.
     */
    @Override
	protected void onFinishInflate() {
    	super.onFinishInflate();
    	mSurfaceView = new GLSurfaceView(getContext()) {
			@Override
			public boolean gatherTransparentRegion(Region r) {
				return true;
			}
    	};
    	mSurfaceView.setEGLContextClientVersion(2);
    	mSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
    	mRenderer = new MyRenderer();
    	mSurfaceView.setRenderer(mRenderer);
    	mSurfaceView.getHolder().setFormat(PixelFormat.RGBA_8888);
    	addView(mSurfaceView, -1, -1);
    	// Must come after setRenderer, since the GL thread exists only from then on.
    	mSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    	mSurfaceView.setZOrderOnTop(true);
    }
    
    /**
     * Overridden method that is used to report the transparent region of this
     * view to the window manager. The GLSurfaceView sets itself to be transparent.   
     */
    @Override
	public boolean gatherTransparentRegion(Region r) {
    	return true;
    }
    
    /**
     * Overridden method that measures this view and its children.
     * @param widthMeasureSpec the structure describing available width
     * @param heightMeasureSpec the structure describing available height
     */
    @Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	int widthSize = MeasureSpec.getSize(widthMeasureSpec);
    	int heightSize = MeasureSpec.getSize(heightMeasureSpec);
    	Window window = ((Launcher)getContext()).getWindow();
    	View contentView = window.findViewById(Window.ID_ANDROID_CONTENT);
    	boolean isPortrait = widthSize<heightSize;
    	// Full content size in portrait loses the status bar height cached by an earlier
    	// measurement of another size. It stays 0 until such a measurement has run.
    	if (heightSize == contentView.getHeight() && widthSize == contentView.getWidth() && isPortrait) {
        	int newHeightSize = heightSize - sStatusBarTop;
        	int mode = MeasureSpec.getMode(heightMeasureSpec);
        	heightMeasureSpec = MeasureSpec.makeMeasureSpec(newHeightSize, mode);
    	} else {
			Rect rect = new Rect();
			window.getDecorView().getWindowVisibleDisplayFrame(rect);
        	sStatusBarTop = rect.top;
    	}
    	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    	final int count = getChildCount();
    	for (int i = 0; i < count; i++) {
    		getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
    	}
    }

    /**
     * Overridden method that controls the layout of this view.
     * @param changed true to indicate that the view's size or origin
     * has changed
     * @param left the x-coordinate of the left edge of this view
     * @param top the y-coordinate of the top edge of this view
     * @param right the x-coordinate of the right edge of this view
     * @param bottom the y-coordinate of the bottom edge of this view
     */
    @Override
	protected void onLayout(boolean changed, int left, int top, int right,
    		int bottom) {
    	final int count = getChildCount();
    	for (int i = 0; i < count; i++) {
    		View child = getChildAt(i);
    		if (child.getVisibility() != GONE) {
				child.layout(0, 0, right - left, bottom - top);
    		}
    	}
		// Matrix.frustumM throws when left equals right, so a zero-sized layout is skipped.
		if (changed && left != right && top != bottom)
			calcProjectionMatrix();
    	
    }
    
	public void onPause() {
		suspendDrawingUntilResume();
		mSurfaceView.onPause();
		if (mCanvas != null) {
			mCanvas.recycle();
			mCanvas = null;
		}
		mRenderer.setSceneGraph(null);
		// Makes the next frame with no graph clear to opaque black instead of transparent.
		mDrawBlackFrame = true;
	}

	public void stopSuspendingDrawing() {
		mSuspendDrawingUntilResume = false;
		invalidate();
	}
	
	public void onResume() {
		mSuspendDrawingUntilResume = false;
		mSurfaceView.onResume();
		invalidate();

	}

	public static void requestFrame(View v) {
		GLSurfaceViewGroup glvg = findGLSurfaceViewGroup(v);
		if (glvg != null)
			glvg.requestDraw();
	}

	public static void invalidateViewTree(View v) {
		GLSurfaceViewGroup glvg = findGLSurfaceViewGroup(v);
		if (glvg != null)
			glvg.invalidate();
	}

	//***********//
	// Utilities
	//***********//

	public static RetainedSurface drawableToRetainedSurface(GLCanvas canvas, RetainedSurface oldSurface, Drawable drawable, Rect bounds) {
		if (bounds == null)
			return oldSurface;
		drawable.setBounds(bounds);
		Point size = new Point(bounds.right - bounds.left, bounds.bottom - bounds.top);
		// Empty bounds leave the old surface unchanged.
		if (size.x <= 0 || size.y <= 0)
			return oldSurface;

		Bitmap b = Bitmap.createBitmap(size.x, size.y, Bitmap.Config.ARGB_8888);
		Canvas bitmapCanvas = new Canvas(b);
		drawable.draw(bitmapCanvas);

		RetainedSurface surface = oldSurface;
		// A new surface is queued for preload. An existing one gets the new bitmap through
		// postUpload.
		if (surface == null) {
			surface = new RetainedSurface(b);
			canvas.preloadSurface(surface);
		} else {
			surface.postUpload(b);
		}
		return surface;
	}

	public static GLSurfaceViewGroup findGLSurfaceViewGroup(View v) {
		ViewParent p = v.getParent();
		// Starts at the parent, so v itself is never returned.
		while (p != null && !(p instanceof GLSurfaceViewGroup))
			p = p.getParent();
		if (p != null && p instanceof GLSurfaceViewGroup)
			return (GLSurfaceViewGroup)p;
		return null;
	}
	
	//************************//
	// Graphics system support
	//************************//

	private void calcProjectionMatrix() { // view's size changed.
		float width = getWidth();
		float height = getHeight();
		float[] frustum = new float[16];
		mFocalDepth = width * 2; // mFocalDepth is considered to be the focal depth for all views.
		// Top and bottom are swapped so that y grows downward as in View coordinates. For a width
		// of 480, the focal depth is 960 and the far plane 1920. At depth 960, x in ±240 maps to
		// ±1, so one unit equals one pixel on the view plane.
		Matrix.frustumM(frustum, 0, -width / 2, width / 2, height / 2, -height / 2, mFocalDepth, mFocalDepth * 2);
		// In the column-major layout these are the two entries that produce clip-space z. Zeroing
		// them gives every vertex a depth of 0, so geometry pushed in or out by scaleView is never
		// clipped by the near or far plane.
		frustum[12+2] = 0;
		frustum[ 8+2] = 0;
		float[] pretrans = new float[16]; // This will relocate this perspective projection with its eye point at the center of the scene.
		Matrix.setIdentityM(pretrans, 0);
		// Moves the origin from the top-left corner to the center and pushes the z = 0 plane out
		// to the focal depth.
		Matrix.translateM(pretrans, 0, -width / 2, -height / 2, -mFocalDepth); // applied before the above frustum
		Matrix.multiplyMM(mProjection, 0, frustum, 0, pretrans, 0);
	}

	public synchronized void requestDraw() {
		if (!mDrawRequested && mHandler != null) {
			mDrawRequested = true;
			mHandler.postAtTime(new Runnable() {
				public void run() {
					// Cleared before drawing, so a request made during this frame schedules a new
					// one.
					mDrawRequested = false;
					drawWithoutViewRoot();
				}
			}, Math.max(SystemClock.uptimeMillis(), mLastFrameStartTime + mFrameDelay));
		}
	}
	
	private void drawWithoutViewRoot() {
		// With no size yet, no frame can be built. A layout is requested instead.
		if (getWidth() != 0 && getHeight() != 0) {
			doDispatchDrawGL();
		} else {
			requestLayout();
		}
	}

    @Override
	public void dispatchDraw(Canvas canvas) {
    	canvas.save();
    	// REPLACE escapes the current clip, so the strip above this view, with negative y, can be
    	// painted.
    	canvas.clipRect(0, -getTop(), getWidth(), 0, Region.Op.REPLACE);
    	canvas.drawRGB(0, 0, 0); // Fills the area above this view (the status bar) with black.
    	canvas.restore();
    	if (!mSuspendDrawingUntilResume) {
    		super.dispatchDraw(canvas);
    		// Until unblockDispatchDraw is called, view redraws do not trigger GL frames. Only
    		// explicit requests do.
    		if (!mBlockDispatchDraw)
    			requestDraw();
    	}
    }
    
    public void unblockDispatchDraw() {
    	if (mBlockDispatchDraw) {
    		mBlockDispatchDraw = false;
    		requestDraw();
    	}
    }
    
    private final float[] SM4x4 = new float[16], TM4x4=new float[16], IM4x4=new float[16], M4x4=new float[16];
    private final float[] M3x3 = new float[9];
    private void doDispatchDrawGL() {
    	if (!mSuspendDrawingUntilResume) {
			synchronized (mRenderer) {
				if (!mRenderer.isReady()) {
					// The surface is not created yet. Asking for a render starts the GL thread,
					// and invalidate() retries through dispatchDraw.
					if (mSurfaceView.getHolder().getSurface().isValid()) {
						mSurfaceView.requestRender();
						invalidate();
					}
					return;
				}
			}
			mLastFrameStartTime = SystemClock.uptimeMillis();
			if (isLayoutRequested()) {
				final int widthSpec = MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY);
				final int heightSpec = MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY);
				measure(widthSpec, heightSpec);
				layout(getLeft(), getTop(), getLeft() + getMeasuredWidth(), getTop() + getMeasuredHeight());
			}
			// Holding the renderer lock keeps onDrawFrame from running while the canvas is
			// replaced and the scene graph is swapped.
			synchronized (mRenderer) {
		    	if (mCanvas != null) {
		    		mCanvas.recycle();
		    	}
				mCanvas = new GLCanvas(mCanvasRetainedObjects, this, getWidth(), getHeight());
				mCanvas.setProjectionMatrix(mProjection);
				boolean more = drawChildrenDeep(mCanvas, this);
				if (more)
					requestDraw();
				// Preloading runs only on the frame after one with no running animation, at most 8
				// items per frame, so it does not slow animations.
				if (mPreloadOnNextFrame) {
					doPreload(mCanvas);
					mPreloadOnNextFrame = false;
				}
				if (!more) {
					if (hasNextPreloadable()) {
						mPreloadOnNextFrame = true;
						postInvalidate();
					}
				}

				// The renderer recycles the previous graph here.
				mRenderer.setSceneGraph(mCanvas.getSceneGraph());
			}
			mTransRefs = mCanvas.getTransRefList();
			// Clears permits left over from earlier renders, so only the render requested below
			// can end the wait.
			mWaitFrameSemaphore.drainPermits();
			if (mSurfaceView.getHolder().getSurface().isValid()) {
				mSurfaceView.requestRender();
				try {
					// Waits for onDrawFrame to release a permit, so the UI thread does not start
					// the next frame before the GL thread has drawn this graph. The 500 ms cap
					// keeps the UI thread from hanging when the GL thread never renders, for
					// example while paused. An interrupt or timeout is ignored.
					mWaitFrameSemaphore.tryAcquire(500, TimeUnit.MILLISECONDS);
				} catch (InterruptedException e) {
				}
				mCanvas.assertBalancedSaveRestore();
			}
		}
    }
    
    public void scaleView(GLCanvas canvas, View v, float scale, float transX, float transY) {
    	float[] tempV = new float[2];
    	// Only scales in (0, 1] are handled. Anything else, or a view outside this group, gets the
    	// plain translation.
    	if (scale<=0 || scale>1 || !calculateCenterOffset(v, tempV)) {
    		// Trying to scale v where v doesn't belong to this Viewgroup. Just apply the translation.
    		canvas.translate(transX, transY, 0);
    		return;
    	}
    	float relscale = (1/scale-1);
    	// Pushing the view back by focalDepth*relscale puts it at focalDepth/scale, which shrinks
    	// it by scale. Scaling the center offset by the same factor keeps its center on screen.
    	// For example, scale 0.5 gives relscale 1, doubling both the depth and the offset.
    	canvas.translate(tempV[0]*relscale+transX, tempV[1]*relscale+transY, -mFocalDepth*relscale);
    }

    /**
     * Returns the displacement of the center of v from the center of this viewgroup.
     * This makes the assumption that v is a (possibly indirect) descendant of this viewgroup.
     * @param v
     * @param out_offset out_offset[0] and out_offset[1] will be the displacement from the center of this viewgroup's center
     * @return true if successful, false if v is not a descendant
     */
	public boolean calculateCenterOffset(View v, float[] out_offset) {
		if (out_offset==null || out_offset.length<2) throw new IllegalArgumentException("offsets must be an array of two integers");
		boolean rc = false;
    	float centerX = v.getLeft()+0.5f*v.getWidth();
    	float centerY = v.getTop()+0.5f*v.getHeight();
    	out_offset[0]=0;
    	out_offset[1]=0;
    	// Adds each ancestor's position minus its scroll until this group is reached. If it never
    	// is, the offset stays 0 and false is returned.
    	for (ViewParent vp=v.getParent(); vp instanceof View; vp=vp.getParent()) {
    		View vv = (View)vp;
			if (vv == this) {
				rc = true;
				out_offset[0] = centerX - 0.5f*getWidth();
				out_offset[1] = centerY - 0.5f*getHeight();
				break;
			}
			centerX += vv.getLeft() - vv.getScrollX();
			centerY += vv.getTop() - vv.getScrollY();
    	}
    	return rc;
	}
	
    /**
     * Maps the touch action to the transparent view
     * @param ev
     * @return true if a transformed view was hit and the event was adjusted
     */
    public boolean processTransformRefEvent(MotionEvent ev) {
    	boolean isTransEvnt = false;
    	// Searched from last to first, so the most recently drawn, topmost reference wins.
    	for(int i = mTransRefs.size() - 1 ; i >= 0 ;i--)
    	{
    		TransRef transRef = mTransRefs.get(i);
    		if(transRef.detectTransCollision(ev))
    		{
    			transRef.adjustEventToView(ev);
    			isTransEvnt = true;
    			break;
    		}
    	}
    	return isTransEvnt;
    }
    
    /**
     * Maps the touch action to the translated point
     * @param p
     * @return true if a transformed view was hit and p was mapped
     */
    public boolean detectTransRefCollision(Point p) {
    	boolean hit = false;
    	for(int i = mTransRefs.size() - 1 ; i >= 0 ;i--)
    	{
    		TransRef transRef = mTransRefs.get(i);
    		if(transRef.detectTransCollision(p))
    		{
    			hit = true;
    			p.x = transRef.mapXToOriginal(p.x);
    			p.y = transRef.mapYToOriginal(p.y);
    			break;
    		}
    	}
    	return hit;
    }
    
    public boolean isAbsRefEvent(MotionEvent ev) {
    	boolean isAbsEvt = false;
    	for(int i = mTransRefs.size() - 1 ; i >= 0 ;i--)
    	{
    		TransRef transRef = mTransRefs.get(i);
    		if(transRef.detectAbsCollision(ev))
    		{
    			isAbsEvt = true;
    			break;
    		}
    	}
    	return isAbsEvt;
    }
    
    public ArrayList<TransRef> getTransRefList() {
		return mTransRefs;
	}

    /**
     * Android's Matrix.getValues is row-major and GL matrices are column-major, so the 3x3 is
     * placed transposed. It is then wrapped between a map from [-1, 1] to pixels and its inverse.
     * For a width of 480, x = 0 maps to pixel 240, and pixel 240 maps back to 0.
     */
    private void convertMatrix3x3To4x4(float[] M3x3, float[] M4x4) {
		// Converts a 3x3 pixel-space transform into a 4x4 matrix in normalized [-1, 1] view coordinates.
		final float[] TM4x4 = this.TM4x4; // reference to member object for efficiency
		final float[] SM4x4 = this.SM4x4; // reference to member object for efficiency
		final float[] IM4x4 = this.IM4x4; // reference to member object for efficiency
		TM4x4[0] = M3x3[0];
		TM4x4[1] = M3x3[3];
		TM4x4[2] = 0;
		TM4x4[3] = M3x3[6];
		TM4x4[4] = M3x3[1];
		TM4x4[5] = M3x3[4];
		TM4x4[6] = 0;
		TM4x4[7] = M3x3[7];
		TM4x4[8] = 0;
		TM4x4[9] = 0;
		TM4x4[10] = 1;
		TM4x4[11] = 0;
		TM4x4[12] = M3x3[2];
		TM4x4[13] = M3x3[5];
		TM4x4[14] = 0;
		TM4x4[15] = M3x3[8];
		Matrix.setIdentityM(SM4x4, 0);
		Matrix.scaleM(SM4x4, 0, getWidth()*0.5f, getHeight()*0.5f, 1);
		Matrix.translateM(SM4x4, 0, 1, 1, 0);
		Matrix.multiplyMM(IM4x4, 0, TM4x4, 0, SM4x4, 0);
		Matrix.setIdentityM(SM4x4, 0);
		Matrix.translateM(SM4x4, 0, -1, -1, 0);
		Matrix.scaleM(SM4x4, 0, 2.0f/getWidth(), 2.0f/getHeight(), 1);
		Matrix.multiplyMM(M4x4, 0, SM4x4, 0, IM4x4, 0);
    }

    /**
     * Applies the current GL animation transformation and alpha of a view
     * @param canvas
     * @param v
     * @return true if the animation is still running
     */
    boolean applyAnimation(GLCanvas canvas, GetAnimationGL v) {
		boolean more = false;
		Animation a = v.getAnimationGL();
		if (a != null) {
			Transformation t = new Transformation();
			float[] RM4x4 = new float[16];
			more = a.getTransformation(SystemClock.elapsedRealtime(), t);
			android.graphics.Matrix m = t.getMatrix();
			m.getValues(M3x3);
			convertMatrix3x3To4x4(M3x3, M4x4);

			float[] originalM = canvas.getProjectionMatrix();
			// The animation matrix is applied after the projection, in normalized coordinates.
			Matrix.multiplyMM(RM4x4, 0, M4x4, 0, originalM, 0);

			canvas.setProjectionMatrix(RM4x4);
			canvas.setAlpha(t.getAlpha());
		}
		return more;
	}
    
    /**
     * Draws its children views which are opengl enabled
     * @param canvas
     * @param vg
     */
    boolean drawChildrenDeep(GLCanvas canvas, ViewGroup vg) {
		boolean more = false;
		for (int i = 0; i < vg.getChildCount(); ++i) {
			View v = vg.getChildAt(i);
			if (v.getVisibility() == View.VISIBLE) {
				if (v instanceof DispatchDrawGL) {
					v.computeScroll();
					canvas.save();
					getLocationOnScreen(mMyLoc);
					v.getLocationOnScreen(mViewLoc);
					// Places the child by its on-screen offset from this group, minus its own
					// scroll.
					int tx = mViewLoc[0] - mMyLoc[0] -  v.getScrollX();
					int ty = mViewLoc[1] - mMyLoc[1] - v.getScrollY();
					canvas.translate(tx, ty);
					if (v instanceof GetAnimationGL)
						more |= applyAnimation(canvas, (GetAnimationGL)v);
					more |= ((DispatchDrawGL)v).dispatchDrawGL(canvas);
					canvas.restore();
				} else if (v instanceof ViewGroup) {
					more |= drawChildrenDeep(canvas, (ViewGroup)v);
				}
			}
		}
		return more;
	}

    boolean drawChildrenDeep(GLCanvas canvas, ViewGroup vg, int px, int py) {
		boolean more = false;
		boolean debug = false;
		for (int i = 0; i < vg.getChildCount(); ++i) {
			View v = vg.getChildAt(i);
			int x = v.getLeft();
			int y = v.getTop();
			if (v.getVisibility() == View.VISIBLE) {
				if (v instanceof DispatchDrawGL) {
					canvas.save();
					// Uses accumulated layout positions instead of on-screen locations. Parents'
					// scroll offsets are not subtracted.
					int tx = px + x - v.getScrollX();
					int ty = py + y - v.getScrollY();
					canvas.translate(tx, ty);
					if (v instanceof GetAnimationGL)
						more |= applyAnimation(canvas, (GetAnimationGL)v);
                    more |= ((DispatchDrawGL)v).dispatchDrawGL(canvas);
                    if(debug){
                    	SamsungUtils.drawBorder(canvas, v, 1, 0, 0);
                    }
                    
					canvas.restore();
				} else if (v instanceof ViewGroup) {
					more |= drawChildrenDeep(canvas, (ViewGroup)v, px + x, py + y);
				}
			}
		}
		return more;
	}

    private WeakHashMap<Preloadable, Boolean> mPreloadQueue = new WeakHashMap<Preloadable, Boolean>();
    private WeakHashMap<Preloadable, Boolean> mAllPreloaded = new WeakHashMap<Preloadable, Boolean>();
	@Override
	public synchronized void queuePreload(Preloadable p) {
		// mAllPreloaded remembers every item, so refreshAllPreloaded can requeue them all after
		// the GL context is recreated. Weak keys let collected items drop out of both maps.
		mPreloadQueue.put(p, true);
		mAllPreloaded.put(p, true);
	}

	public synchronized void cancelPreload(Preloadable p) {
		mPreloadQueue.remove(p);
		mAllPreloaded.remove(p);
	}

	public synchronized boolean willBePreloaded(Preloadable p) {
		return mAllPreloaded.containsKey(p);
	}

	private synchronized boolean hasNextPreloadable() {
		return !mPreloadQueue.isEmpty();
	}

	private synchronized Preloadable getNextPreloadable() {
		// WeakHashMap iteration order is unspecified, so items are preloaded in no set order.
		Iterator<Preloadable> itr = mPreloadQueue.keySet().iterator();
		if (itr.hasNext()) {
			Preloadable p = itr.next();
			mPreloadQueue.remove(p);
			return p;
		}
		return null;
	}

	private synchronized void doPreload(GLCanvas canvas) {
		int quota = 8;
		while (quota-- > 0 && hasNextPreloadable()) {
			Preloadable p = getNextPreloadable();
			if (p != null) {
				p.preload(canvas);
			}
		}
	}

	private synchronized void refreshAllPreloaded() {
		mPreloadQueue.putAll(mAllPreloaded);
	}

    private static class GLSurfaceCreatedNotifier implements Runnable {
    	private final WeakReference<Launcher> mLauncher;
    	GLSurfaceCreatedNotifier(Launcher l) {
    		mLauncher = new WeakReference<Launcher>(l);
    	}
		@Override
		public void run() {
			Launcher l = mLauncher.get();
			if (l != null)
    			l.showDeferredOptionsMenu();
		}
    	
    }

	class MyRenderer implements GLSurfaceView.Renderer {
    	GLCanvas.SceneGraph mGraph;
    	SceneGraphRenderer mGraphRenderer = new SceneGraphRenderer();

    	private boolean mSurfaceCreated = false;
    	
    	public synchronized void onDrawFrame(GL10 gl) {
			gl.glDisable(GL10.GL_SCISSOR_TEST);
    		// The surface sits on top of the window, so frames are cleared to transparent and only
    		// the scene graph covers anything.
    		gl.glClearColor(0, 0, 0, 0);
    		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
    		gl.glEnable(GL10.GL_BLEND);
    		SceneGraph graph = getSceneGraph();
    		if (graph != null) {
    			mDrawBlackFrame = false;
    			synchronized (sTextureUploadLock) {
    				mGraphRenderer.render(graph, getWidth(), getHeight());
    			}
    		} else {
    			if (mDrawBlackFrame) {
    				gl.glClearColor(0, 0, 0, 1);
    				gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
    			} else if ( ((Launcher)getContext()).getMenuManager().isOpened() && !((Launcher)getContext()).getQuickViewMainMenu().isOpened()) {
    				// Dims the screen while the menu is open and no graph is available.
    				gl.glClearColor(0f, 0f, 0f, 0.69f); // black at 69% alpha
    				gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
    			}
    		}
    		mWaitFrameSemaphore.release();
    	}

    	public synchronized void onSurfaceCreated(GL10 gl, EGLConfig config) {
    		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_DISPLAY);
        	// Textures from the previous context are invalid in the new one, so retained data is
        	// dropped and every known preloadable is queued again.
        	mGraphRenderer.onContextLost();
			refreshAllPreloaded();
    		setSceneGraph(null);
    		Launcher l = (Launcher)getContext();
			l.runOnUiThread(new GLSurfaceCreatedNotifier(l));
			postInvalidate();
			// Set last, so isReady() reports true only after the reset above.
			mSurfaceCreated = true;
    	}
    	
    	public boolean isReady() {
    		return mSurfaceCreated;
    	}
    	
    	public void onSurfaceChanged(GL10 gl, int width, int height) {
    		// Nothing to do on size change; the projection is recalculated in onLayout.
    	}

    	/** 
    	 * Sets a scene graph. Also recycles the old one.
    	 * @param graph
    	 */
    	public synchronized void setSceneGraph(SceneGraph graph) {
    		if (mGraph != null) {
        		mGraph.recycle();
    		}
    		mGraph = graph;
    	}

    	public synchronized SceneGraph getSceneGraph() {
    		return mGraph;
    	}
    }
}
