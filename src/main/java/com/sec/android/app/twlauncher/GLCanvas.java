/*
 * Records draw calls as a list of immutable Ops instead of drawing them. A canvas holds one State
 * with every drawing parameter; save pushes a deep copy and restore pops it, so a change made
 * between them never reaches the draws after restore. Each draw snapshots the State into an Op
 * appended to the canvas's SceneGraph in call order. One RetainedObjects is shared by a canvas and
 * every RenderSurface canvas made from it, and tracks which surfaces are uploaded so that a lost
 * context can reset them. TransRefs gathered during the frame record where views were drawn, for
 * mapping touches back.
 */
package com.sec.android.app.twlauncher;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.opengl.Matrix;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Records one frame as a {@link SceneGraph}. Every draw call becomes an {@link Op} that holds the
 * whole drawing state current at that call: transform, projection, colour, shader with its
 * uniforms and surfaces, clip and blending. save() and restore() push and pop all of that state.
 * <p>
 * Window pixels have their origin at the top left with y growing downward; the projection maps
 * them to clip space with y up (see GLSurfaceViewGroup.calcProjectionMatrix).
 * <p>
 * Part of the renderer stand-in, with SceneGraphRenderer: a surface's upload (Surface.upload,
 * preloadSurface) uploads no texture; it only marks the contents retained until the context is
 * lost.
 */
public class GLCanvas {

    /** Something that gets ready (uploads, builds) on a frame before it is first drawn. */
    public interface Preloadable {
        void preload(GLCanvas canvas);
    }

    /** Takes preloadables and hands them to a later frame's canvas. */
    public interface PreloadQueue {
        void queuePreload(Preloadable p);
    }

    /**
     * Shared with canvases made by RenderSurface.newFrame, so one frame uses one set of retained
     * surfaces.
     */
    final RetainedObjects mRetainedObjects;
    /**
     * Kept only to hand on to child canvases; nothing in this class queues to it.
     */
    private final PreloadQueue mPreloadQueue;
    private final int mWidth;
    private final int mHeight;
    private final SceneGraph mSceneGraph;
    private final ArrayList<TransRef> mTransRefs = new ArrayList<TransRef>();
    /**
     * Saved states, last on top; must be empty again when the frame ends (see
     * assertBalancedSaveRestore).
     */
    private final ArrayList<State> mStack = new ArrayList<State>();
    /**
     * Replaced whole on restore; each Op copies from it, so later changes never reach recorded
     * ops.
     */
    private State mState = new State();

    /**
     * The projection starts as a flat pixel projection of width x height (y down, depth ignored),
     * so a canvas draws in its own pixels until setProjectionMatrix replaces it.
     */
    public GLCanvas(RetainedObjects retainedObjects, PreloadQueue preloadQueue, int width, int height) {
        mRetainedObjects = retainedObjects;
        mPreloadQueue = preloadQueue;
        mWidth = width;
        mHeight = height;
        mSceneGraph = new SceneGraph(retainedObjects);
        // Maps x 0..width to -1..1 and y 0..height to 1..-1, so y 0 is the top: with width 480,
        // pixel x 240 lands at 0.
        Matrix.orthoM(mState.projection, 0, 0, width, height, 0, -1, 1);
        // No depth: every vertex lands on z = 0, so nothing is clipped by near or far.
        mState.projection[10] = 0;
    }

    public int getHeight() {
        return mHeight;
    }

    public SceneGraph getSceneGraph() {
        return mSceneGraph;
    }

    /**
     * Returns the live list, not a copy; recycle empties it.
     */
    public ArrayList<TransRef> getTransRefList() {
        return mTransRefs;
    }

    /**
     * Gives the TransRefs back to their pool and drops the saved states. The scene graph is not
     * touched: it belongs to whoever it was handed to (the renderer recycles it).
     */
    public void recycle() {
        // Each TransRef came from requestTransRef in the addTransRef methods; clearing the list
        // afterwards means each goes back to the pool once, even if recycle is called again.
        for (int i = 0; i < mTransRefs.size(); i++) {
            TransRef.releaseTransRef(mTransRefs.get(i));
        }
        mTransRefs.clear();
        mStack.clear();
    }

    // ---------------------------------------------------------------- state stack

    public void save() {
        // Deep copy: matrices, colour, maps and clip are cloned, so edits after save never change
        // the saved state. Only the shader object and the map values are shared.
        mStack.add(mState.copy());
    }

    public void restore() {
        if (mStack.isEmpty()) {
            throw new IllegalStateException("GLCanvas.restore() without a matching save()");
        }
        // The popped state becomes current as it is, with no further copy.
        mState = mStack.remove(mStack.size() - 1);
    }

    /**
     * Throws while any save is still open, naming how many.
     */
    public void assertBalancedSaveRestore() {
        if (!mStack.isEmpty()) {
            throw new IllegalStateException("GLCanvas frame ended with " + mStack.size()
                    + " save() calls not restored");
        }
    }

    // ---------------------------------------------------------------- transform

    public void translate(float x, float y) {
        translate(x, y, 0);
    }

    public void translate(float x, float y, float z) {
        // translateM multiplies on the right, so the move is in the current coordinates: after
        // scale(2, 2), translate(10, 0) moves 20 of the parent's pixels.
        Matrix.translateM(mState.transform, 0, x, y, z);
    }

    public void scale(float sx, float sy) {
        // Scales x and y only; z keeps a factor of 1.
        Matrix.scaleM(mState.transform, 0, sx, sy, 1);
    }

    public void rotateY(float degrees) {
        // Rotates about the y axis in the current coordinates; under the starting flat projection
        // this only narrows x by the cosine, while a projection set through setProjectionMatrix
        // can give it depth.
        Matrix.rotateM(mState.transform, 0, degrees, 0, 1, 0);
    }

    /** Returns a copy of the current projection. */
    public float[] getProjectionMatrix() {
        // A copy, so editing the result does not change the canvas.
        return mState.projection.clone();
    }

    public void setProjectionMatrix(float[] projection) {
        // Copies 16 values into the current state, so the array must hold at least 16; the next
        // restore undoes it.
        System.arraycopy(projection, 0, mState.projection, 0, 16);
    }

    // ---------------------------------------------------------------- colour

    public void accumulateColor(float r, float g, float b) {
        // Multiplies instead of setting, so nested calls compound: 0.5 inside 0.5 gives 0.25, and
        // restore undoes it.
        mState.color[0] *= r;
        mState.color[1] *= g;
        mState.color[2] *= b;
    }

    public void accumulateColor(float r, float g, float b, float a) {
        accumulateColor(r, g, b);
        mState.color[3] *= a;
    }

    public void accumulateAlpha(float a) {
        // Alpha 0.5 under an enclosing alpha of 0.5 draws at 0.25.
        mState.color[3] *= a;
    }

    public void setAlpha(float a) {
        // Overwrites alpha, dropping any alpha set by enclosing code until the next restore.
        mState.color[3] = a;
    }

    public void setColor(float r, float g, float b, float a) {
        mState.color[0] = r;
        mState.color[1] = g;
        mState.color[2] = b;
        mState.color[3] = a;
    }

    // ---------------------------------------------------------------- shader, clip, blending

    /** A new program starts with no uniforms and no shader surfaces of its own. */
    public void setShaderProgram(ShaderProgram program) {
        mState.shader = program;
        mState.uniforms = new HashMap<String, float[]>();
        mState.shaderSurfaces = new HashMap<String, Surface>();
    }

    public void setShaderSurface(String name, Surface surface) {
        // Lasts until restore or the next setShaderProgram, which starts empty maps.
        mState.shaderSurfaces.put(name, surface);
    }

    public void setShaderUniform(String name, float... values) {
        // The values are cloned, so the caller may reuse its array for the next draw.
        mState.uniforms.put(name, values.clone());
    }

    /**
     * Clips later draws to v's bounds (0,0 to its width and height in the current coordinates),
     * inset by v's padding when usePadding is true. The clip is kept in window pixels (the
     * bounding box of the mapped bounds, rounded) and intersected with the clip already set.
     */
    public void setClipToView(View v, boolean usePadding) {
        // Bounds start at 0,0, so the canvas must already be translated to v's position.
        RectF bounds = new RectF(0, 0, v.getWidth(), v.getHeight());
        if (usePadding) {
            bounds.left += v.getPaddingLeft();
            bounds.top += v.getPaddingTop();
            bounds.right -= v.getPaddingRight();
            bounds.bottom -= v.getPaddingBottom();
        }
        RectF mapped = mapRectToWindow(bounds);
        // Rounded to whole pixels after mapping; under rotation the clip is the bounding box, so
        // it can cover more than the view does.
        Rect clip = new Rect(Math.round(mapped.left), Math.round(mapped.top),
                Math.round(mapped.right), Math.round(mapped.bottom));
        // Rect.intersect leaves clip unchanged when there is no overlap, so it is emptied to clip
        // everything. Example: existing 0,0,100,100 and new 50,50,200,200 give 50,50,100,100.
        if (mState.clip != null && !clip.intersect(mState.clip)) {
            clip.setEmpty();
        }
        mState.clip = clip;
    }

    public void setBlendingEnabled(boolean enabled) {
        // A new state starts with blending on.
        mState.blending = enabled;
    }

    // ---------------------------------------------------------------- drawing

    /** A rectangle in the current colour, with no surface. */
    public void drawRect(float l, float t, float r, float b) {
        // The op's surface is null, which is what marks a plain rectangle in the current colour.
        mSceneGraph.mOps.add(new Op(mState, null, l, t, r, b, 0, 0, 1, 1));
    }

    /** Draws the surface at its own size. */
    public void drawSurface(Surface s, float x, float y) {
        // The size is read from the surface now, so s must not be null here, unlike in the longer
        // overload.
        drawSurface(s, x, y, x + s.getWidth(), y + s.getHeight());
    }

    public void drawSurface(Surface s, float l, float t, float r, float b) {
        drawSurface(s, l, t, r, b, 0, 0, 1, 1);
    }

    /** Draws the texture area u0,v0 to u1,v1 (0..1) of the surface into l,t,r,b. */
    public void drawSurface(Surface s, float l, float t, float r, float b,
            float u0, float v0, float u1, float v1) {
        // Without a surface the op would read as a plain rectangle, so nothing is recorded.
        if (s == null) {
            return;
        }
        // The Op clones the state now, so later changes to the canvas do not alter this draw.
        mSceneGraph.mOps.add(new Op(mState, s, l, t, r, b, u0, v0, u1, v1));
    }

    /** Draws the bitmap at its size through the retained surface that wraps it. */
    public void drawBitmap(Bitmap bitmap, float x, float y) {
        // The same bitmap gives the same surface while that surface is still referenced, so
        // repeated draws do not make new surfaces.
        drawSurface(mRetainedObjects.surfaceForBitmap(bitmap), x, y);
    }

    /** Gets the surface ready (uploaded and retained) before it is drawn. */
    public void preloadSurface(Surface s) {
        // Goes through the shared retained objects, so the surface is registered for a later
        // context loss.
        s.upload(mRetainedObjects);
    }

    // ---------------------------------------------------------------- touch mapping

    /** Maps v's bounds through the current transform and projection to window pixels. */
    public void addTransRefSelf(View v) {
        // Maps at the current transform, so call this after translating to the view's position.
        RectF r = mapRectToWindow(new RectF(0, 0, v.getWidth(), v.getHeight()));
        // Rounded to whole pixels; recycle returns the TransRef to its pool.
        mTransRefs.add(TransRef.requestTransRef(v, Math.round(r.left), Math.round(r.top),
                Math.round(r.right), Math.round(r.bottom)));
    }

    public void addTransRef(int absLeft, int absTop, int absRight, int absBottom,
            int transLeft, int transTop, int transRight, int transBottom) {
        mTransRefs.add(TransRef.requestTransRef(absLeft, absTop, absRight, absBottom,
                transLeft, transTop, transRight, transBottom));
    }

    /**
     * Bounding box in window pixels of rect (current coordinates, z = 0) after the current
     * transform and projection: clip space, divide by w, then NDC x -1..1 to 0..width and NDC y
     * 1..-1 to 0..height.
     */
    RectF mapRectToWindow(RectF rect) {
        float[] m = new float[16];
        // projection times transform, so the transform is applied to a point first.
        Matrix.multiplyMM(m, 0, mState.projection, 0, mState.transform, 0);
        float[] in = new float[4];
        float[] out = new float[4];
        RectF result = null;
        // The two bits of i pick the corner: 0 top-left, 1 top-right, 2 bottom-left, 3
        // bottom-right.
        for (int i = 0; i < 4; i++) {
            in[0] = (i & 1) == 0 ? rect.left : rect.right;
            in[1] = (i & 2) == 0 ? rect.top : rect.bottom;
            in[2] = 0;
            in[3] = 1;
            Matrix.multiplyMV(out, 0, m, 0, in, 0);
            // Example on a fresh 480x800 canvas: pixel 240,200 gives NDC 0, 0.5 and maps back to
            // 240,200, so the starting projection maps pixels to themselves.
            float x = (out[0] / out[3] + 1) * 0.5f * mWidth;
            // Flipped back because NDC y points up while window y points down.
            float y = (1 - out[1] / out[3]) * 0.5f * mHeight;
            if (result == null) {
                result = new RectF(x, y, x, y);
            } else {
                // The union of all four corners gives the bounding box even when a rotation or
                // flip reorders them.
                result.union(x, y);
            }
        }
        return result;
    }

    // ---------------------------------------------------------------- state and ops

    private static final class State {
        /**
         * Column-major 4x4, identity from the constructor.
         */
        float[] transform = new float[16];
        float[] projection = new float[16];
        /**
         * Multiplier in r,g,b,a order; opaque white leaves drawing unchanged.
         */
        float[] color = {1, 1, 1, 1};
        ShaderProgram shader;
        HashMap<String, float[]> uniforms = new HashMap<String, float[]>();
        HashMap<String, Surface> shaderSurfaces = new HashMap<String, Surface>();
        /**
         * null means unclipped; once set, later setClipToView calls can only shrink it.
         */
        Rect clip;
        boolean blending = true;

        State() {
            Matrix.setIdentityM(transform, 0);
        }

        State copy() {
            State s = new State();
            s.transform = transform.clone();
            s.projection = projection.clone();
            s.color = color.clone();
            s.shader = shader;
            // Shallow map copies: uniform arrays are shared, which holds because setShaderUniform
            // always stores a fresh clone and nothing edits one in place.
            s.uniforms = new HashMap<String, float[]>(uniforms);
            s.shaderSurfaces = new HashMap<String, Surface>(shaderSurfaces);
            s.clip = clip == null ? null : new Rect(clip);
            s.blending = blending;
            return s;
        }
    }

    /**
     * One recorded draw with the full state at that moment. surface is null for drawRect.
     * transform and projection are column-major 4x4 matrices (android.opengl.Matrix); color is
     * the r,g,b,a multiplier; shader is null for the default program; clip is in window pixels,
     * null when unclipped. left..bottom is the destination rect in the transform's coordinates
     * and u0..v1 the texture rect (0,0,1,1 for the whole surface).
     */
    public static final class Op {
        public final float[] transform;
        public final float[] projection;
        public final float[] color;
        public final ShaderProgram shader;
        public final Map<String, float[]> uniforms;
        public final Map<String, Surface> shaderSurfaces;
        public final Rect clip;
        public final boolean blending;
        public final Surface surface;
        public final float left, top, right, bottom;
        public final float u0, v0, u1, v1;

        Op(State state, Surface surface, float left, float top, float right, float bottom,
                float u0, float v0, float u1, float v1) {
            // Everything is cloned or wrapped read-only, so an Op stays fixed however the canvas
            // changes afterwards.
            transform = state.transform.clone();
            projection = state.projection.clone();
            color = state.color.clone();
            shader = state.shader;
            // Empty maps share Collections.emptyMap instead of allocating per op.
            uniforms = state.uniforms.isEmpty() ? Collections.<String, float[]>emptyMap()
                    : Collections.unmodifiableMap(new HashMap<String, float[]>(state.uniforms));
            shaderSurfaces = state.shaderSurfaces.isEmpty() ? Collections.<String, Surface>emptyMap()
                    : Collections.unmodifiableMap(new HashMap<String, Surface>(state.shaderSurfaces));
            clip = state.clip == null ? null : new Rect(state.clip);
            blending = state.blending;
            this.surface = surface;
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
            this.u0 = u0;
            this.v0 = v0;
            this.u1 = u1;
            this.v1 = v1;
        }
    }

    /** The ops of one frame, in drawing order. */
    public static class SceneGraph {
        /**
         * Appended to directly by GLCanvas draw calls; read by SceneGraphRenderer and
         * RenderSurface.upload.
         */
        final ArrayList<Op> mOps = new ArrayList<Op>();
        final RetainedObjects mRetainedObjects;

        SceneGraph(RetainedObjects retainedObjects) {
            mRetainedObjects = retainedObjects;
        }

        public void recycle() {
            // Only the op list is emptied, so the graph can be filled again.
            mOps.clear();
        }
    }

    /**
     * Stand-in for the GPU renderer, which is not rebuilt: render() and onContextLost() do no GL
     * work. render() only takes what a renderer takes from a graph before drawing it: every
     * surface used is uploaded (retained), every shader program loaded. onContextLost() tells the
     * retained surfaces their textures are gone.
     */
    public static class SceneGraphRenderer {
        private RetainedObjects mRetainedObjects;

        public void render(SceneGraph graph, int width, int height) {
            // Remembers the last graph's retained objects for onContextLost; a context lost before
            // any render reaches nothing.
            mRetainedObjects = graph.mRetainedObjects;
            for (Op op : graph.mOps) {
                if (op.surface != null) {
                    // A RenderSurface's upload readies the surfaces its own ops use, so nested
                    // contents are readied along with it.
                    op.surface.upload(graph.mRetainedObjects);
                }
                for (Surface s : op.shaderSurfaces.values()) {
                    s.upload(graph.mRetainedObjects);
                }
                if (op.shader != null) {
                    // Called for every op that uses a program, so the same program may be loaded
                    // many times per frame.
                    op.shader.load();
                }
            }
        }

        public void onContextLost() {
            if (mRetainedObjects != null) {
                mRetainedObjects.onContextLost();
            }
        }
    }

    /**
     * The surfaces whose contents live with the GL context (uploaded textures), and the surfaces
     * wrapping bitmaps given to drawBitmap. Both are held weakly.
     */
    public static class RetainedObjects {
        /**
         * Weak keys: a surface nothing else references drops out without being released.
         */
        private final Set<RetainedSurface> mSurfaces =
                Collections.newSetFromMap(new WeakHashMap<RetainedSurface, Boolean>());
        /**
         * The value is a WeakReference because a strong one would keep the surface, which holds
         * its bitmap, and so keep the key reachable and the entry alive for ever.
         */
        private final WeakHashMap<Bitmap, WeakReference<RetainedSurface>> mBitmapSurfaces =
                new WeakHashMap<Bitmap, WeakReference<RetainedSurface>>();

        synchronized void retain(RetainedSurface s) {
            mSurfaces.add(s);
        }

        synchronized RetainedSurface surfaceForBitmap(Bitmap b) {
            WeakReference<RetainedSurface> ref = mBitmapSurfaces.get(b);
            // The surface may have been collected while its bitmap still lives; a new one is made
            // then.
            RetainedSurface s = ref == null ? null : ref.get();
            if (s == null) {
                // Made with KEEP, so the bitmap stays its owner's and is never recycled here.
                s = new RetainedSurface(b);
                mBitmapSurfaces.put(b, new WeakReference<RetainedSurface>(s));
            }
            return s;
        }

        /** Every retained surface hears it once; they are retained again on their next upload. */
        void onContextLost() {
            ArrayList<RetainedSurface> lost;
            // The set is copied and cleared under the lock and the surfaces are told outside it,
            // so their synchronized onContextLost never runs while this lock is held.
            synchronized (this) {
                lost = new ArrayList<RetainedSurface>(mSurfaces);
                mSurfaces.clear();
            }
            for (RetainedSurface s : lost) {
                s.onContextLost();
            }
        }
    }

    // ---------------------------------------------------------------- surfaces

    /** Something drawable as a textured rectangle. */
    public static abstract class Surface {
        public abstract int getWidth();

        public abstract int getHeight();

        public void draw(GLCanvas canvas) {
            canvas.drawSurface(this, 0, 0);
        }

        /** Makes the contents ready for drawing (stand-in for the texture upload). */
        abstract void upload(RetainedObjects retainedObjects);
    }

    /**
     * Holds the bitmap last posted by postUpload; its size is that bitmap's. The stand-in keeps the
     * bitmap as the texture's contents. With RECYCLE the surface owns posted bitmaps: one is
     * recycled when a different one replaces it or when the context is lost (its contents lived
     * only in the texture). With KEEP the bitmaps stay their owner's.
     */
    public static class RetainedSurface extends Surface {
        public enum BitmapPolicy { RECYCLE, KEEP }

        /**
         * Fixed at construction; decides whether posted bitmaps are recycled.
         */
        private final BitmapPolicy mPolicy;
        private Bitmap mBitmap;
        private int mWidth;
        private int mHeight;
        /**
         * True once uploaded under the current context; postUpload and onContextLost reset it.
         */
        private boolean mUploaded;

        public RetainedSurface() {
            this(BitmapPolicy.KEEP);
        }

        public RetainedSurface(BitmapPolicy policy) {
            mPolicy = policy;
        }

        public RetainedSurface(Bitmap bitmap) {
            this(BitmapPolicy.KEEP);
            postUpload(bitmap);
        }

        /** Replaces the contents; the next upload takes the new bitmap. */
        public synchronized void postUpload(Bitmap bitmap) {
            // Posting the same bitmap again never recycles it, which also forces a new upload.
            if (mPolicy == BitmapPolicy.RECYCLE && mBitmap != null && mBitmap != bitmap) {
                mBitmap.recycle();
            }
            mBitmap = bitmap;
            // A null post is allowed and gives 0x0; such a surface is never uploaded.
            mWidth = bitmap == null ? 0 : bitmap.getWidth();
            mHeight = bitmap == null ? 0 : bitmap.getHeight();
            // Cleared so the next upload retains the surface again.
            mUploaded = false;
        }

        public synchronized Bitmap getBitmap() {
            return mBitmap;
        }

        @Override
        public synchronized int getWidth() {
            return mWidth;
        }

        @Override
        public synchronized int getHeight() {
            return mHeight;
        }

        @Override
        synchronized void upload(RetainedObjects retainedObjects) {
            // One upload per content and context; repeated calls do nothing until postUpload or a
            // lost context clears the flag.
            if (!mUploaded && mBitmap != null) {
                mUploaded = true;
                // Registered here so the next context loss reaches this surface.
                retainedObjects.retain(this);
            }
        }

        /** The texture is gone; a RECYCLE surface loses its contents with it. */
        public synchronized void onContextLost() {
            mUploaded = false;
            // A KEEP surface keeps its bitmap and is uploaded from it again on its next use; a
            // RECYCLE surface is left empty, with its old size, until something is posted.
            if (mPolicy == BitmapPolicy.RECYCLE && mBitmap != null) {
                mBitmap.recycle();
                mBitmap = null;
            }
        }
    }

    /**
     * A drawable resource as a surface: decoded at once; a drawable that is not a bitmap is drawn
     * into one at its intrinsic size.
     */
    public static class ResourceSurface extends RetainedSurface {
        public ResourceSurface(Resources res, int drawableId) {
            super(BitmapPolicy.KEEP);
            // A theme's image replaces the resource where the theme gives one.
            Bitmap b = ThemeManager.getThemeBitmap(drawableId);
            if (b == null) {
                // decodeResource returns null for resources that are not bitmaps, such as XML
                // drawables; those are rendered below.
                b = BitmapFactory.decodeResource(res, drawableId);
            }
            if (b == null) {
                Drawable d = res.getDrawable(drawableId);
                int w = d.getIntrinsicWidth();
                int h = d.getIntrinsicHeight();
                // A drawable with no intrinsic size gives no bitmap, and the surface is posted
                // null with size 0x0.
                if (w > 0 && h > 0) {
                    b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                    d.setBounds(0, 0, w, h);
                    d.draw(new Canvas(b));
                }
            }
            postUpload(b);
        }
    }

    /**
     * A w x h surface whose contents are drawn by GLCanvas ops: the scene graph of the canvas that
     * the last newFrame returned.
     */
    public static class RenderSurface extends Surface {
        private final int mWidth;
        private final int mHeight;
        /**
         * Scene graph of the current contents; swapped under this object's lock, the same lock
         * upload takes.
         */
        private SceneGraph mContent;

        public RenderSurface(int w, int h) {
            mWidth = w;
            mHeight = h;
        }

        /**
         * Starts new contents: a canvas of this surface's size sharing parent's retained objects.
         * The previous contents are recycled.
         */
        public GLCanvas newFrame(GLCanvas parent) {
            // The new canvas gets its own fresh state with the flat projection of w x h, not the
            // parent's transform or clip.
            GLCanvas c = new GLCanvas(parent.mRetainedObjects, parent.mPreloadQueue, mWidth, mHeight);
            synchronized (this) {
                // The previous graph is emptied before the new, still empty graph takes its place;
                // the draws recorded into the returned canvas fill it afterwards.
                if (mContent != null) {
                    mContent.recycle();
                }
                mContent = c.getSceneGraph();
            }
            return c;
        }

        @Override
        public int getWidth() {
            return mWidth;
        }

        @Override
        public int getHeight() {
            return mHeight;
        }

        /** Readies what the contents draw. */
        @Override
        synchronized void upload(RetainedObjects retainedObjects) {
            // No contents yet, so there is nothing to ready.
            if (mContent == null) {
                return;
            }
            // Readies only surfaces, direct ones and shader surfaces, recursing through nested
            // RenderSurfaces; shader programs are not loaded here.
            for (Op op : mContent.mOps) {
                if (op.surface != null) {
                    op.surface.upload(retainedObjects);
                }
                for (Surface s : op.shaderSurfaces.values()) {
                    s.upload(retainedObjects);
                }
            }
        }
    }
}
