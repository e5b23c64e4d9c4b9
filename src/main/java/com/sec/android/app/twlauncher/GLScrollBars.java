/*
 * Draws scroll bar thumbs and fading edges for a view on a GLCanvas. awakenScrollBars marks the
 * bars as awakened with a -1 sentinel; the first opacity calculation on a draw turns that into a
 * start time one delay ahead. Opacity then stays 1 until that time and falls linearly over the
 * fade duration. Once the fade ends the start time resets to 0, which turns off the
 * isXScrollBarDrawing checks the owning view consults. Fading edges are done by a fragment shader
 * that scales each sampled texel by alpha ramps between an outer and an inner rectangle.
 */
package com.sec.android.app.twlauncher;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;

public class GLScrollBars {

    /**
     * 0 when idle, -1 when awakened but not yet drawn, otherwise the animation time in ms at which
     * fading begins.
     */
    private long mFadeStart = 0L;
    private int mFadeDelay = ViewConfiguration.getScrollDefaultDelay();
    private int mFadeDuration = ViewConfiguration.getScrollBarFadeDuration();
    /**
     * Horizontal bar height and vertical bar width in pixels; 0 disables that bar.
     */
    private int mHorizontalSize = 0;
    private int mVerticalSize = 0;
    /**
     * Gap between a bar and the view edge.
     */
    private int mPadding = 0;
    /**
     * Bar color in 0..1; mOpacity multiplies the fade opacity.
     */
    private float mColorRed = 1.0f;
    private float mColorGreen = 1.0f;
    private float mColorBlue = 1.0f;
    private float mOpacity = 1.0f;
    /**
     * For each edge, getAlpha returns 1 outside the ramp; inside it smoothsteps from 0 at the
     * outer edge to 1 at the inner edge, then blends toward 1 by strength. E.g. strength 0.5 at
     * the outer edge gives 1 - (1 - 0) * 0.5 = 0.5. The four factors multiply the texel, which is
     * then tinted by uColor.
     */
    private ShaderProgram mScrollFadeShader = new ShaderProgram(){
        @Override
        protected String getFragmentSource() {
            return  "precision mediump float;\n" +
                    "varying vec2 vTex;\n" +
                    "uniform sampler2D surface;\n" +
                    "uniform vec4 uColor;\n" +
                    "uniform vec4 oRect;\n" +
                    "uniform vec4 iRect;\n" +
                    "uniform vec4 strength;\n" +
                    "float getAlpha(float strength, float coord, float min_coord, float max_coord, bool invert) {\n" +
                    "  float alpha = 1.0;\n" +
                    "  strength = clamp(strength, 0.0, 1.0);\n" +
                    "  if ((strength > 0.0) && (coord >= min_coord) && (coord <= max_coord)) {\n" +
                    "    alpha = smoothstep(min_coord, max_coord, coord);\n" +
                    "    if (invert)\n" +
                    "      alpha = 1.0 - alpha;\n" +
                    "    alpha = 1.0 - (1.0 - alpha) * strength;\n" +
                    "  }\n" +
                    "  return alpha;\n" +
                    "}\n" +
                    "void main() {\n" +
                    "  vec4 sampled = texture2D(surface, vTex);\n" +
                    "  float alphaMult = getAlpha(strength[0], gl_FragCoord.x, oRect[0], iRect[0], false) *\n" +
                    "                    getAlpha(strength[1], gl_FragCoord.y, iRect[1], oRect[1], true) *\n" +
                    "                    getAlpha(strength[2], gl_FragCoord.x, iRect[2], oRect[2], true) *\n" +
                    "                    getAlpha(strength[3], gl_FragCoord.y, oRect[3], iRect[3], false);\n" +
                    "  sampled *= alphaMult;\n" +
                    "  gl_FragColor = sampled*uColor;\n" +
                    "}\n";
        }
    };
    private View mView;

    public GLScrollBars(View view) {
        mView = view;
    }

    /**
     * Indices: 0 horizontal height, 1 vertical width, 2 padding, 3 color defaulting to opaque
     * white.
     */
    public GLScrollBars(View view, Context context, AttributeSet attrs) {
        mView = view;

        TypedArray array = context.obtainStyledAttributes(
                attrs, R.styleable.GLScrollBars);

        setHorizontalHeight(array.getDimensionPixelSize(0, 0));
        setVerticalWidth(array.getDimensionPixelSize(1, 0));
        setPadding(array.getDimensionPixelSize(2, 0));
        setColor(array.getColor(3, Color.argb(255, 255, 255, 255)));

        array.recycle();
    }

    public boolean awakenScrollBars() {

        boolean drawn = false;
        // Returns false and leaves the fade state alone when the bars are transparent or have no
        // size.
        if (mOpacity > 0.0f && (mHorizontalSize > 0 || mVerticalSize > 0)) {
            // The -1 defers the timestamp to the first draw, so the delay counts from when a frame
            // renders.
            mFadeStart = -1L;
            GLSurfaceViewGroup.requestFrame(mView);
            drawn = true;
        }

        return drawn;
    }

    /**
     * E.g. delay 300 and duration 250: first draw at 1000 sets start 1300 with opacity 1; at 1400
     * fade is 100 and opacity 0.6; at 1550 fade reaches 250, so opacity is 0 and the state resets
     * to idle.
     */
    private float calculateOpacity() {
        float opacity = 0.0f;

        if (mFadeStart != 0L) {
            opacity = 1.0f;
            long currentTime = AnimationUtils.currentAnimationTimeMillis();
            if (mFadeStart == -1L) {
                mFadeStart = currentTime + mFadeDelay;
            } else if (currentTime > mFadeStart) {
                int fade = (int)(currentTime - mFadeStart);
                if (fade >= mFadeDuration) {
                    mFadeStart = 0L;
                    opacity = 0.0f;
                } else {
                    opacity = 1.0f - (float)fade / mFadeDuration;
                }
            }
        }

        return opacity;
    }

    public boolean drawHorizontalScrollBar(GLCanvas canvas, int range, int offset, int extent) {

        boolean drawn = false;

        // Draws only when content exceeds the visible extent; this also keeps range - extent above
        // 0 for the division below.
        if (extent > 0 && extent < range) {

            float opacity = calculateOpacity();

            if (opacity > 0.0f) {
                // Placed in scrolled content coordinates, inset from the bottom by the bar height
                // and padding.
                int bottom = mView.getScrollY() + mView.getHeight() - mHorizontalSize - mPadding;
                int size = mView.getWidth();
                // E.g. width 400, range 1000, extent 400, offset 300: thumb 160 wide at offset
                // (400-160)*300/600 = 120. The thumb is then raised to at least twice the bar
                // height and pulled back inside the view.
                float thumbSize = (float)size * (float)extent / (float)range;
                float thumbOffset = (size - thumbSize) * (float)offset / (range - extent);
                int minThumbSize = 2 * mHorizontalSize;
                if (thumbSize < minThumbSize) {
                    thumbSize = minThumbSize;
                }
                if (thumbOffset + thumbSize > size) {
                    thumbOffset = size - thumbSize;
                }
                // Adding the scroll keeps the bar fixed on screen while the canvas is in content
                // coordinates.
                thumbOffset += mView.getScrollX();
                canvas.save();
                canvas.accumulateColor(mColorRed, mColorGreen, mColorBlue, mOpacity * opacity);
                canvas.drawRect(thumbOffset, bottom, thumbOffset + thumbSize, bottom + mHorizontalSize);
                canvas.restore();
                drawn = true;
            }
        }

        return drawn;
    }

    /**
     * Same steps as the horizontal bar with the axes swapped: the thumb runs along the height and
     * sits inset from the right edge.
     */
    public boolean drawVerticalScrollBar(GLCanvas canvas, int range, int offset, int extent) {

        boolean drawn = false;

        if (extent > 0 && extent < range) {

            float opacity = calculateOpacity();

            if (opacity > 0.0f) {
                int right = mView.getScrollX() + mView.getWidth() - mVerticalSize - mPadding;
                int size = mView.getHeight();
                float thumbSize = (float)size * (float)extent / (float)range;
                float thumbOffset = (size - thumbSize) * (float)offset / (range - extent);
                int minThumbSize = 2 * mVerticalSize;
                if (thumbSize < minThumbSize) {
                    thumbSize = minThumbSize;
                }
                if (thumbOffset + thumbSize > size) {
                    thumbOffset = size - thumbSize;
                }
                thumbOffset += mView.getScrollY();
                canvas.save();
                canvas.accumulateColor(mColorRed, mColorGreen, mColorBlue, mOpacity * opacity);
                canvas.drawRect(right, thumbOffset, right + mVerticalSize, thumbOffset + thumbSize);
                canvas.restore();
                drawn = true;
            }
        }

        return drawn;
    }

    /**
     * True from awakening until the fade completes; whether content actually overflows is checked
     * by the draw method.
     */
    public boolean isHorizontalScrollBarDrawing() {
        return (mHorizontalSize > 0 && mFadeStart != 0L);
    }

    public boolean isVerticalScrollBarDrawing() {
        return (mVerticalSize > 0 && mFadeStart != 0L);
    }

    /**
     * An alpha of 0 makes awakenScrollBars do nothing.
     */
    public void setColor(int value) {
        mColorRed = Color.red(value) / 255.0f;
        mColorGreen = Color.green(value) / 255.0f;
        mColorBlue = Color.blue(value) / 255.0f;
        mOpacity = Color.alpha(value) / 255.0f;
    }

    public void setHorizontalHeight(int value){
        mHorizontalSize = value;
    }

    public void setPadding(int value){
        mPadding = value;
    }

    public void setVerticalWidth(int value){
        mVerticalSize = value;
    }

    /**
     * Both arrays are ordered left, top, right, bottom. Returns false without touching the canvas
     * when every strength is 0.
     */
    public boolean startFadingEdgesShader(GLCanvas canvas, float[] strengthArray, int[] paddingOffsetArray) {

        boolean shader = false;

        if (strengthArray[0] > 0.0f || strengthArray[1] > 0.0f ||
            strengthArray[2] > 0.0f || strengthArray[3] > 0.0f) {

            shader = true;

            int scrollX = mView.getScrollX();
            int scrollY = mView.getScrollY();
            // Content rectangle in scrolled coordinates, inset by padding and widened by the
            // padding offsets.
            int right = mView.getWidth() + scrollX - mView.getPaddingRight() + paddingOffsetArray[2];
            int bottom = mView.getHeight() + scrollY - mView.getPaddingBottom() + paddingOffsetArray[3];
            int left = scrollX + mView.getPaddingLeft() + paddingOffsetArray[0];
            int top = scrollY + mView.getPaddingTop() + paddingOffsetArray[1];

            int vFadeLen = mView.getVerticalFadingEdgeLength();
            // If the two fades would overlap, each shrinks to half the span; e.g. top 0, bottom 60
            // and fade 40 give 30.
            if ((top + vFadeLen) > (bottom - vFadeLen)) {
                vFadeLen = (bottom - top) / 2;
            }
            int hFadeLen = mView.getHorizontalFadingEdgeLength();
            if ((left + hFadeLen) > (right - hFadeLen)) {
                hFadeLen = (right - left) / 2;
            }

            // Define outer and inner rectangles representing the area where blending occurs. This area
            // is blended starting from the inner rectangle up to the outer rectangle edges.
            RectF oRect = new RectF(left, top, right, bottom);
            RectF iRect = new RectF(left + hFadeLen, top + vFadeLen,
                    right - hFadeLen, bottom - vFadeLen);

            // Map rectangles to canvas coordinates.
            oRect = SamsungUtils.mapRectToCanvas(canvas, oRect);
            iRect = SamsungUtils.mapRectToCanvas(canvas, iRect);

            canvas.setShaderProgram(mScrollFadeShader);
            // Strengths are passed as given; the shader clamps them to 0..1.
            canvas.setShaderUniform("strength", strengthArray);

            // gl_FragCoord has its origin at the bottom, so y values are flipped.
            float winHeight = (float) canvas.getHeight();
            // After the flip, an outer top becomes larger than the inner top, which is why the
            // shader ramps the top edge from iRect[1] up to oRect[1] and inverts it.
            canvas.setShaderUniform("oRect",
                oRect.left, winHeight - oRect.top, oRect.right, winHeight - oRect.bottom);
            canvas.setShaderUniform("iRect",
                iRect.left, winHeight - iRect.top, iRect.right, winHeight - iRect.bottom);
        }

        return shader;
    }

}
