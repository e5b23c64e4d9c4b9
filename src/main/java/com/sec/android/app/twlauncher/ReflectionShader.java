/*
 * Supplies the GLSL sources that draw a surface flipped about a horizontal line with a linear
 * fade. It keeps the base program's inputs and adds the uniforms reflectY and fadeOutDistance. The
 * vertex shader does the mirroring and computes the fade, and the fragment shader applies that
 * fade.
 */
package com.sec.android.app.twlauncher;

/**
 * Draws surfaces mirrored about the horizontal line y = reflectY (window pixels, y down, as seen
 * on the z = 0 plane before the projection) and fading out over fadeOutDistance pixels below it.
 * Both are set per use with GLCanvas.setShaderUniform.
 */
public class ReflectionShader extends ShaderProgram {
    @Override
    protected String getVertexSource() {
        // The mirror works on the transformed point before projection: y becomes 2*reflectY*w - y,
        // so y/w lands as far past reflectY as it was before it, and vFade falls from 1 to 0 over
        // that distance. With reflectY 500 and fadeOutDistance 100, a point at 450 draws at 550
        // with fade 0.5, and one at 380 draws at 620 with fade 0.
        return "uniform mat4 uTransform;\n" +
                "uniform mat4 uProjection;\n" +
                "uniform vec4 uRect;\n" +
                "uniform vec4 uTexRect;\n" +
                "uniform float reflectY;\n" +
                "uniform float fadeOutDistance;\n" +
                "attribute vec3 aGeometry;\n" +
                "varying vec2 vTex;\n" +
                "varying float vFade;\n" +
                "void main() {\n" +
                "  vTex = aGeometry.xy*(uTexRect.zw-uTexRect.xy)+uTexRect.xy;\n" +
                "  vec2 rectSpace = aGeometry.xy*(uRect.zw-uRect.xy)+uRect.xy;\n" +
                "  vec4 transformed = uTransform*vec4(rectSpace, aGeometry.z, 1.);\n" +
                "  transformed.y = 2.*reflectY*transformed.w - transformed.y;\n" +
                "  vFade = 1. - clamp((transformed.y/transformed.w - reflectY)/fadeOutDistance, 0., 1.);\n" +
                "  gl_Position = uProjection * transformed;\n" +
                "}\n";
    }

    @Override
    protected String getFragmentSource() {
        // vFade scales all four channels, so a fully faded fragment is transparent black.
        return "precision mediump float;\n" +
                "varying vec2 vTex;\n" +
                "varying float vFade;\n" +
                "uniform sampler2D surface;\n" +
                "uniform vec4 uColor;\n" +
                "void main() {\n" +
                "  gl_FragColor = texture2D(surface, vTex)*uColor*vFade;\n" +
                "}\n";
    }
}
