/*
 * Resolves which GL renderer class draws a given NML symbolizer class. A static table is filled
 * with default pairs when the class loads. setGLBinding can add or replace pairs at any time, and
 * getGLRenderer reads the table. For extruded polygon features whose type attribute is "4",
 * getGLRenderer overrides the table result. Callers receive a Class object, not an instance, so
 * creating the renderer is left to them.
 */
package com.naver.map.gl;

import com.naver.map.gl.floating.GLExtrudedPolygon;
import com.naver.map.gl.floating.GLFacingImage;
import com.naver.map.gl.floating.GLFacingText;
import com.naver.map.gl.floating.GLFloatingLine;
import com.naver.map.gl.floating.GLFloatingPolygon;
import com.naver.map.gl.floating.GLPerspectiveFacingImage;
import com.naver.map.gl.floating.GLPerspectiveFacingText;
import com.naver.map.gl.surface.GLSurfaceImage;
import com.naver.map.gl.surface.GLSurfaceLineString;
import com.naver.map.gl.surface.GLSurfacePolygon;
import com.naver.maroon.feature.Feature;
import com.naver.maroon.nml.style.elevated.NMLElevatedLineSymbolizer;
import com.naver.maroon.nml.style.elevated.NMLElevatedPolygonSymbolizer;
import com.naver.maroon.nml.style.extruded.NMLExtrudedPolygonSymbolizer;
import com.naver.maroon.nml.style.facing.NMLFacingImageSymbolizer;
import com.naver.maroon.nml.style.facing.NMLFacingTextSymbolizer;
import com.naver.maroon.nml.style.facing.perspective.NMLPerspectiveFacingImageSymbolizer;
import com.naver.maroon.nml.style.facing.perspective.NMLPerspectiveFacingTextSymbolizer;
import com.naver.maroon.nml.style.surface.NMLSurfaceImageSymbolizer;
import com.naver.maroon.nml.style.surface.NMLSurfaceLineSymbolizer;
import com.naver.maroon.nml.style.surface.NMLSurfacePolygonSymbolizer;

import java.util.HashMap;
import java.util.Map;

public class GLBindings
{
    /**
     * Keys are symbolizer classes and values are renderer classes. Lookups match the exact class,
     * so a symbolizer subclass gets no entry unless it is registered itself.
     */
    private static final Map<Class<?>, Class<?>> BINDINGS = new HashMap<Class<?>, Class<?>>();

    static
    {
        BINDINGS.put(NMLSurfaceLineSymbolizer.class, GLSurfaceLineString.class);
        BINDINGS.put(NMLSurfacePolygonSymbolizer.class, GLSurfacePolygon.class);
        BINDINGS.put(NMLSurfaceImageSymbolizer.class, GLSurfaceImage.class);

        BINDINGS.put(NMLFacingImageSymbolizer.class, GLFacingImage.class);
        BINDINGS.put(NMLFacingTextSymbolizer.class, GLFacingText.class);

        BINDINGS.put(NMLPerspectiveFacingImageSymbolizer.class, GLPerspectiveFacingImage.class);
        BINDINGS.put(NMLPerspectiveFacingTextSymbolizer.class, GLPerspectiveFacingText.class);

        BINDINGS.put(NMLElevatedLineSymbolizer.class, GLFloatingLine.class);
        BINDINGS.put(NMLElevatedPolygonSymbolizer.class, GLFloatingPolygon.class);

        BINDINGS.put(NMLExtrudedPolygonSymbolizer.class, GLExtrudedPolygon.class);
    }

    public static void setGLBinding(Class<?> symbolizerClass, Class<?> glClass)
    {
        // Replaces any earlier binding for the same symbolizer class, including the defaults.
        BINDINGS.put(symbolizerClass, glClass);
    }

    public static Class<?> getGLRenderer(Class<?> nmlClass, Feature feature)
    {
        // Null when nmlClass has no binding.
        Class<?> cls = BINDINGS.get(nmlClass);

        // Only extruded polygon symbolizers read the feature, so feature may be null for every
        // other class. For this class a null feature would fail on getString, while a missing type
        // attribute simply keeps the table result.
        if (NMLExtrudedPolygonSymbolizer.class.equals(nmlClass))
        {
            if ("4".equals(feature.getString("type", null)))
            {
                cls = GLFloatingPolygon.class;
            }
        }

        return cls;
    }
}
