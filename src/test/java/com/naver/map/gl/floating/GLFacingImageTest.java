/*
 * Checks under Robolectric that GLBindings maps NMLFacingImageSymbolizer to a renderer that reads
 * every symbolizer property into a GLFacingImage for a feature. Textures are local bitmaps
 * registered with GLContext, and the sector context is a dynamic proxy, so no map data is loaded.
 * The test makes sure GLContext exists, builds a map context, and sets up the symbolizer with
 * literals and one property reference. It then checks the image's textures, anchor, displacement,
 * order, location and flags, and finally that zero opacity makes acceptFeature refuse.
 */
package com.naver.map.gl.floating;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;

import com.naver.map.gl.GLBindings;
import com.naver.map.gl.GLContext;
import com.naver.map.gl.GLMapContext;
import com.naver.map.gl.GLMapView;
import com.naver.map.gl.GLRenderable;
import com.naver.map.gl.GLSectorLoadingContext;
import com.naver.maroon.feature.SimpleFeature;
import com.naver.maroon.filter.expr.Literal;
import com.naver.maroon.filter.expr.PropertyName;
import com.naver.maroon.nml.style.NMLRule;
import com.naver.maroon.nml.style.NMLTexture;
import com.naver.maroon.nml.style.facing.NMLFacingImageSymbolizer;
import com.naver.maroon.nml.util.UnitOfMeasureSupport;

import java.lang.reflect.Proxy;
import java.net.URI;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A sector feature becomes a facing image through the renderer GLBindings gives its symbolizer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GLFacingImageTest {

    private static NMLTexture texture(String uri) {
        // 24 by 32 pixels, a width that is not a power of two, so the width check below can tell
        // the image size from the padded texture.
        Bitmap bitmap = Bitmap.createBitmap(24, 32, Bitmap.Config.ARGB_8888);
        // Registered under the same URI the texture literal names, so the symbolizer finds the
        // bitmap in GLContext.
        GLContext.getInstance().registerLocalResources(URI.create(uri), bitmap);
        NMLTexture texture = new NMLTexture();
        texture.setRasterDataURI(new Literal(uri));
        return texture;
    }

    /** The sector point (100, 200) with units in pixels. */
    private static GLSectorLoadingContext sector() {
        return (GLSectorLoadingContext) Proxy.newProxyInstance(GLFacingImageTest.class.getClassLoader(),
                new Class<?>[] { GLSectorLoadingContext.class, UnitOfMeasureSupport.class }, (proxy, m, args) -> {
                    if (m.getName().equals("getCartesianPoint")) {
                        return new double[] { 100, 200, 0 };
                    }
                    return m.getName().equals("getUnitOfMeasureSupport") ? proxy : args[0];
                });
    }

    @Test
    public void acceptsAFeatureThroughItsSymbolizer() throws Exception {
        // GLContext.getInstance throws until initContext has run, so the context is created only
        // once, even when another test has already set it up.
        try {
            GLContext.getInstance();
        } catch (RuntimeException notYet) {
            GLContext.initContext(RuntimeEnvironment.getApplication());
        }
        GLMapContext mc = new GLMapContext(new GLMapView(RuntimeEnvironment.getApplication(), null));
        NMLFacingImageSymbolizer symbolizer = new NMLFacingImageSymbolizer();
        symbolizer.setSourceImage(texture("local:/pin"));
        symbolizer.setHighlightImage(texture("local:/pin_on"));
        symbolizer.setAnchorX(new Literal(0.25));
        symbolizer.setAnchorY(new Literal(1));
        symbolizer.setDisplacementY(new Literal("-4px"));
        symbolizer.setOrder(new Literal(3));
        // Z comes from the feature's height property, given as the string 12.
        symbolizer.setZ(new PropertyName("height"));
        NMLRule rule = new NMLRule();
        rule.setPickable(false);
        HashMap<String, Object> properties = new HashMap<String, Object>();
        properties.put("height", "12");
        SimpleFeature feature = new SimpleFeature(7, null, properties);

        // The renderer class is looked up by symbolizer class and created by reflection.
        GLRenderable renderable = (GLRenderable) GLBindings.getGLRenderer(symbolizer.getClass(), feature).newInstance();
        assertTrue(renderable.acceptFeature(mc, sector(), feature, rule, symbolizer));
        GLFacingImage image = (GLFacingImage) renderable;
        // Padded to 32 x 32 for GL, the texture keeps the image's 24 x 32.
        assertEquals(24, image.getNormalTexture().getActualWidth(), 0);
        assertNotSame(image.getNormalTexture(), image.getHighlightedTexture());
        assertEquals(0.25f, image.getAnchorX(), 0);
        assertEquals(1f, image.getAnchorY(), 0);
        // -4px stays -4 because the proxy's conversions change nothing.
        assertEquals(-4f, image.getDisplacementY(), 0);
        assertEquals(3f, image.getOrder(), 0);
        // With false, the height 12 becomes z; with true, the location is the sector point with z
        // 0.
        assertArrayEquals(new double[] { 100, 200, 12 }, image.getLocation(false), 0);
        assertArrayEquals(new double[] { 100, 200, 0 }, image.getLocation(true), 0);
        assertFalse(image.isPickable());
        // Overlaps were never turned on in the symbolizer, so the default false is expected.
        assertFalse(image.isAllowOverlaps());

        symbolizer.setOpacity(new Literal(0));
        // A fresh image is used because the first has already accepted the feature; zero opacity
        // alone makes this one refuse.
        assertFalse(new GLFacingImage().acceptFeature(mc, sector(), feature, rule, symbolizer));
    }
}
