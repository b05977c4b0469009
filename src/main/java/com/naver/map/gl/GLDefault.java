/*
 * Shared timing and tuning constants. The while-animating intersection interval is twice the
 * normal one, so 300 * 2 = 600.
 */
package com.naver.map.gl;

public interface GLDefault
{
    float SCENE_UPDATE_FACTOR = 0.2f;
    long SCENE_UPDATE_TIME = 100L;

    long INTERSECTION_UPDATE_TIME = 300L;
    long INTERSECTION_UPDATE_TIME_WHILE_ANIMATING = INTERSECTION_UPDATE_TIME * 2;

    int GL_DEPTH_FUNC = 0x0201;
    
    int GL_SHADE_MODEL = 0x1D01;
}
