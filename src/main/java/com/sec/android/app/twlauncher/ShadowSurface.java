/*
 * Makes a soft drop shadow for a GL surface by blurring its alpha into small fixed-size render
 * targets in two passes. update must run before draw: it records the source size, blurs the source
 * vertically into mIntermediate, then blurs that horizontally into mResult. draw stretches mResult
 * over the source rectangle plus a margin, and preload lets the canvas prepare mResult in advance.
 * All instances share the shader programs through static fields.
 */
package com.sec.android.app.twlauncher;

import java.lang.ref.WeakReference;

class ShadowSurface {
    /**
     * Both targets are 64x64 whatever the source size. The blur radius is therefore fixed in
     * texels of this grid and scales with the source.
     */
    private GLCanvas.RenderSurface mIntermediate = new GLCanvas.RenderSurface(64, 64);
    private GLCanvas.RenderSurface mResult = new GLCanvas.RenderSurface(64, 64);
    private float mWidth;
    private float mHeight;
    
    public void update(GLCanvas sampleCanvas, GLCanvas.Surface source) {
        mWidth = source.getWidth();
        mHeight = source.getHeight();

        GLCanvas c = mIntermediate.newFrame(sampleCanvas);
        c.setShaderProgram(getShaders(sampleCanvas).mBlur1);
        c.drawSurface(source, 0,0, mIntermediate.getWidth(),mIntermediate.getHeight());

        c = mResult.newFrame(sampleCanvas);
        c.setShaderProgram(getShaders(sampleCanvas).mBlur2);
        c.drawSurface(mIntermediate, 0,0, mResult.getWidth(),mResult.getHeight());
    }
    
    public void draw(GLCanvas canvas, float x, float y) {
        // The three-texel padding added by Blur1 maps back to 3/64 of the source size. For
        // example, a 128x96 source drawn at (10,20) gives jx=6 and jy=4.5, so the shadow covers
        // (4,15.5) to (144,120.5).
        float jx = mWidth * (3f/64f);
        float jy = mHeight * (3f/64f);
        canvas.drawSurface(mResult, x-jx,y-jy, mWidth+x+jx,mHeight+y+jy);
    }
    
    public void preload(GLCanvas c) {
        c.preloadSurface(mResult);
    }
    
    static class Shaders {
        Blur1 mBlur1 = new Blur1();
        Blur2 mBlur2 = new Blur2();
        
        class Blur2 extends ShaderProgram {
            @Override
            protected String getFragmentSource() {
                // Seven-tap horizontal kernel, one texel apart on the 64-wide grid. The weights
                // sum to .981, so a fully opaque area ends slightly under full alpha before
                // scaling by uColor.a. The colour is always black.
                return ""
                    +"precision mediump float;\n"
                    +"varying vec2 vTex;\n"
                    +"uniform sampler2D surface;\n"
                    +"uniform vec4 uColor;\n"
                    +"void main() {\n"
                    +"  float j = 1./64.;\n"
                    +"  float u = vTex.x;\n"
                    +"  float v = vTex.y;\n"
                    +"  float a = (\n"
                    +"            texture2D(surface, vec2(u-3.*j,v)).a*.006+\n"
                    +"            texture2D(surface, vec2(u-2.*j,v)).a*.061+\n"
                    +"            texture2D(surface, vec2(u-1.*j,v)).a*.242+\n"
                    +"            texture2D(surface, vec2(u+0.*j,v)).a*.363+\n"
                    +"            texture2D(surface, vec2(u+1.*j,v)).a*.242+\n"
                    +"            texture2D(surface, vec2(u+2.*j,v)).a*.061+\n"
                    +"            texture2D(surface, vec2(u+3.*j,v)).a*.006+\n"
                    +"      0.);\n"
                    +"  gl_FragColor.a = a*uColor.a;\n"
                    +"  gl_FragColor.rgb = vec3(0.,0.,0.);\n"
                    +"}\n"
                ;
            }
        }
        
        class Blur1 extends ShaderProgram {
            @Override
            protected String getFragmentSource() {
                // Remaps vTex from 0..1 to -3/64..1+3/64. sample() returns zero for v outside
                // 0..1, and the final step terms zero u outside it, so the padding border starts
                // empty and the vertical kernel spreads alpha into it.
                return ""
                    +"precision mediump float;\n"
                    +"varying vec2 vTex;\n"
                    +"uniform sampler2D surface;\n"
                    +"uniform vec4 uColor;\n"
                    +"float sample(float u, float v) {\n"
                    +"       return texture2D(surface, vec2(u,v)).a*step(0.,v)*step(v,1.);\n"
                    +"}\n"
                    +"void main() {\n"
                    +"  float j = 1./64.;\n"
                    +"  float u = mix(-j*3., 1.+j*3., vTex.x);\n"
                    +"  float v = mix(-j*3., 1.+j*3., vTex.y);\n"
                    +"  float a = (\n"
                    +"            sample(u,v-3.*j)*.006+\n"
                    +"            sample(u,v-2.*j)*.061+\n"
                    +"            sample(u,v-1.*j)*.242+\n"
                    +"            sample(u,v+0.*j)*.363+\n"
                    +"            sample(u,v+1.*j)*.242+\n"
                    +"            sample(u,v+2.*j)*.061+\n"
                    +"            sample(u,v+3.*j)*.006+\n"
                    +"      0.)*step(0.,u)*step(u,1.);\n"
                    +"  gl_FragColor.a = a*uColor.a;\n"
                    +"  gl_FragColor.rgb = vec3(0.,0.,0.);\n"
                    +"}\n"
                ;
            }
        } 
    }
    
    /**
     * This cache is static, so every ShadowSurface uses one Shaders pair for the current
     * retained-objects set.
     */
    private static Shaders sShaders;
    private static WeakReference<GLCanvas.RetainedObjects> mLastRetainedObjects;
    private Shaders getShaders(GLCanvas c) {
        // The programs are rebuilt when there is no cache or the canvas carries a different
        // RetainedObjects than last time. The weak reference does not keep that old object alive.
        if (sShaders == null || mLastRetainedObjects == null || mLastRetainedObjects.get() != c.mRetainedObjects) {
            sShaders = new Shaders();
            mLastRetainedObjects = new WeakReference<GLCanvas.RetainedObjects>(c.mRetainedObjects);
        }
        return sShaders;
    }
}
