/*
 * Unit checks on three drawing pieces outside a running frame: GLCanvas's save/restore stack and
 * what each recorded op inherits from it, ScalarAnimator's timing, and GLFastScrollIndexView's hit
 * testing with its letter compression. Time moves only through idle, which advances Robolectric's
 * paused main looper and its clock together, so the animator's values are exact at each step.
 */
package com.sec.android.app.twlauncher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import samsung.tw4.nextgen.R;

/** The rules the GL views draw and animate by. */
@RunWith(RobolectricTestRunner.class)
public class GLCanvasTest {
    private static void idle(int ms) {
        // Advancing the main looper also advances the clock the animator reads, so each call moves
        // animation time by exactly ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void saveRestoreCarriesTransformColourShaderAndClip() {
        // A 100 by 80 canvas; ops are recorded into getSceneGraph().mOps in draw order, which the
        // indices 0 to 2 below rely on.
        GLCanvas c = new GLCanvas(new GLCanvas.RetainedObjects(), null, 100, 80);
        View v = new View(RuntimeEnvironment.getApplication());
        v.layout(0, 0, 40, 30);
        ShaderProgram shader = new ReflectionShader();
        c.save();
        c.translate(10, 20);
        // Colour multiplies down the stack: alpha 0.5 from accumulateColor times 0.5 from
        // accumulateAlpha gives the 0.25 that outer asserts.
        c.accumulateColor(0.5f, 0.5f, 0.5f, 0.5f);
        c.accumulateAlpha(0.5f);
        c.setShaderProgram(shader);
        c.setShaderUniform("reflectY", 5f);
        c.setClipToView(v, false);
        c.save();
        // Translations add: 10 + 30 = 40 in transform[12], the x translation of the column-major
        // matrix.
        c.translate(30, 0);
        // setAlpha replaces the accumulated alpha (0.9 rather than 0.25 × 0.9) while keeping the
        // inherited RGB of 0.5.
        c.setAlpha(0.9f);
        // Each clip is the view under the current transform intersected with the outer clip:
        // (40,20)-(80,50) ∩ (10,20)-(50,50) = Rect(40, 20, 50, 50).
        c.setClipToView(v, false);
        c.drawRect(0, 0, 1, 1);
        c.restore();
        c.drawRect(0, 0, 1, 1);
        c.restore();
        // After the last restore the state is back to defaults: alpha 0.8 times 0.5 gives 0.4, and
        // transform, clip, shader and uniforms are all cleared.
        c.setColor(0, 0, 0, 0.8f);
        c.accumulateAlpha(0.5f);
        c.drawRect(0, 0, 1, 1);
        c.assertBalancedSaveRestore();

        GLCanvas.Op inner = c.getSceneGraph().mOps.get(0);
        GLCanvas.Op outer = c.getSceneGraph().mOps.get(1);
        GLCanvas.Op after = c.getSceneGraph().mOps.get(2);
        assertArrayEquals(new float[] {0.5f, 0.5f, 0.5f, 0.9f}, inner.color, 0);
        assertEquals(40, inner.transform[12], 0);
        assertEquals(new Rect(40, 20, 50, 50), inner.clip);
        assertArrayEquals(new float[] {0.5f, 0.5f, 0.5f, 0.25f}, outer.color, 0);
        assertEquals(10, outer.transform[12], 0);
        assertEquals(20, outer.transform[13], 0);
        assertEquals(new Rect(10, 20, 50, 50), outer.clip);
        assertSame(shader, outer.shader);
        assertArrayEquals(new float[] {5f}, outer.uniforms.get("reflectY"), 0);
        assertArrayEquals(new float[] {0, 0, 0, 0.4f}, after.color, 0);
        assertEquals(0, after.transform[12], 0);
        assertNull(after.clip);
        assertNull(after.shader);
        assertTrue(after.uniforms.isEmpty());

        c.save();
        // A single unmatched save makes the balance check throw; a restore with nothing saved
        // throws as well.
        assertThrows(IllegalStateException.class, c::assertBalancedSaveRestore);
        c.restore();
        assertThrows(IllegalStateException.class, c::restore);
    }

    @Test
    public void scalarAnimatorRunsOverItsDurationUntilReadAtEndOrAborted() {
        ScalarAnimator a = new ScalarAnimator();
        // Starting from 0, the value is 0.5 after 150 ms, and on the way back it is 0.75 after 75
        // ms; both fit a 300 ms linear run.
        a.to(1);
        idle(150);
        assertEquals(0.5f, a.get(), 1e-3f);
        idle(200);
        // Past its end it still animates until a get() has answered the target, so callers
        // reading only while animating take the final value.
        assertTrue(a.isAnimating());
        assertEquals(1f, a.get(), 0);
        assertFalse(a.isAnimating());

        a.to(0);
        idle(75);
        // abort() returns true only when an animation was running and freezes the value there;
        // later time no longer moves it.
        assertTrue(a.abort());
        assertEquals(0.75f, a.get(), 1e-3f);
        idle(300);
        assertEquals(0.75f, a.get(), 1e-3f);
        assertFalse(a.abort());

        // With equal start and end values no animation runs, and get() answers the value at once
        // whatever the duration.
        a.start(0.3f, 0.3f, 100);
        assertFalse(a.isAnimating());
        assertEquals(0.3f, a.get(), 0);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // cells are sized by the font's metrics
    public void fastScrollIndexFeedPtAnswers() {
        Launcher l = Apps.start().get();
        GLFastScrollIndexView index = (GLFastScrollIndexView) l.findViewById(R.id.fast_scroll_index);
        // Never laid out (it is gone): no index, so every point is outside.
        assertEquals(4, index.feedPt(new PointF(5, 5)));

        // Room for 10 cells: one is kept for the wiggle, so 27 letters become "#.HI.QR.Z".
        float cell = index.getCellHeight();
        // One pixel over 10 cells so that truncating 10 * cell to int cannot leave room for only
        // 9.
        index.layout(0, 0, 32, (int) (10 * cell) + 1);
        // 1 means the current letter changed and 3 means it stayed the same; a point in a dot cell
        // (1.5 cells down) keeps '#', 2.5 cells lands on H, and a point far below the last cell
        // maps to Z.
        assertEquals(1, index.feedPt(new PointF(5, cell / 2)));
        assertEquals('#', index.getCurrentChar().charValue());
        assertEquals(3, index.feedPt(new PointF(5, cell / 2 + 1)));
        assertEquals(3, index.feedPt(new PointF(5, 1.5f * cell)));
        assertEquals('#', index.getCurrentChar().charValue());
        assertEquals(1, index.feedPt(new PointF(5, 2.5f * cell)));
        assertEquals('H', index.getCurrentChar().charValue());
        assertEquals(1, index.feedPt(new PointF(5, 40 * cell)));
        assertEquals('Z', index.getCurrentChar().charValue());

        // One made in code sizes its cells by its default font.
        GLFastScrollIndexView inCode = new GLFastScrollIndexView(l);
        inCode.layout(0, 0, 32, 1000);
        // setIndexStr replaces the letters; 1000 px has room for all three, so 1.5 cells down is
        // B.
        inCode.setIndexStr("ABC", null);
        assertEquals(1, inCode.feedPt(new PointF(5, inCode.getCellHeight() * 1.5f)));
        assertEquals('B', inCode.getCurrentChar().charValue());
    }
}
