/*
 * Base of the GLSL programs that GLCanvas ops draw with. Subclasses override getVertexSource or
 * getFragmentSource, and load fetches both sources once under a lock. load may be called through
 * preload ahead of the first draw or called directly.
 */
package com.sec.android.app.twlauncher;

/**
 * Part of the renderer stand-in (see GLCanvas.SceneGraphRenderer): load() and preload() only
 * fetch the sources, and nothing compiles them, as there is no GPU renderer in this build.
 * <p>
 * A GLSL program for GLCanvas ops. Subclasses override the sources they change; the defaults draw
 * the op's surface rectangle through uTransform and uProjection, tinted by uColor.
 * <p>
 * Inputs the renderer gives every program: uTransform, uProjection (mat4), uRect (the
 * destination l,t,r,b), uTexRect (u0,v0,u1,v1), uColor (r,g,b,a), the sampler "surface" and the
 * unit-square attribute aGeometry. The vertex shader passes vTex to the fragment shader.
 */
public abstract class ShaderProgram implements GLCanvas.Preloadable {
    /**
     * Null until load runs; both fields are set together, so the vertex field alone tells whether
     * loading has happened.
     */
    private String mVertexSource;
    private String mFragmentSource;

    protected String getVertexSource() {
        // aGeometry.xy runs over the unit square and is stretched onto uRect and uTexRect: with
        // uRect (10,20,110,70), the corner (1,0) lands at (110,20) before uTransform and
        // uProjection apply.
        return "uniform mat4 uTransform;\n" +
                "uniform mat4 uProjection;\n" +
                "uniform vec4 uRect;\n" +
                "uniform vec4 uTexRect;\n" +
                "attribute vec3 aGeometry;\n" +
                "varying vec2 vTex;\n" +
                "void main() {\n" +
                "  vTex = aGeometry.xy*(uTexRect.zw-uTexRect.xy)+uTexRect.xy;\n" +
                "  vec2 rectSpace = aGeometry.xy*(uRect.zw-uRect.xy)+uRect.xy;\n" +
                "  gl_Position = uProjection * (uTransform * vec4(rectSpace, aGeometry.z, 1.));\n" +
                "}\n";
    }

    protected String getFragmentSource() {
        return "precision mediump float;\n" +
                "varying vec2 vTex;\n" +
                "uniform sampler2D surface;\n" +
                "uniform vec4 uColor;\n" +
                "void main() {\n" +
                "  gl_FragColor = texture2D(surface, vTex)*uColor;\n" +
                "}\n";
    }

    /** Gets the sources ready ahead of the first draw. */
    @Override
    public void preload(GLCanvas canvas) {
        load();
    }

    /** Fetches both sources once (what a renderer compiles). */
    synchronized void load() {
        // The null check makes later calls do nothing, so each getter runs at most once per
        // program.
        if (mVertexSource == null) {
            mVertexSource = getVertexSource();
            mFragmentSource = getFragmentSource();
        }
    }
}
