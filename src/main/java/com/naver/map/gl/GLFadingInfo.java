/*
 * Mutable fade state for one item: a GLFadingState that starts at Gone, and an alpha that starts
 * at 0 until set. Nothing here advances either value, so callers update both.
 */
package com.naver.map.gl;

import com.naver.map.gl.floating.GLFadingState;

public class GLFadingInfo
{
    private GLFadingState fFadingState = GLFadingState.Gone;
    private float fFadingAlpha;

    public GLFadingState getFadingState()
    {
        return fFadingState;
    }

    public void setFadingState(GLFadingState fadingState)
    {
        fFadingState = fadingState;
    }

    public float getFadingAlpha()
    {
        return fFadingAlpha;
    }

    public void setFadingAlpha(float fadingAlpha)
    {
        fFadingAlpha = fadingAlpha;
    }
}
