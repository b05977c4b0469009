/*
 * Checks, under a plain Application, the settings and resources the code depends on. These are the
 * LineMapPropertyHelper settings that the search URL and the share links are built from, the
 * strings that cake's R names by fixed id, and the form of some drawables. getInstance is called
 * with the application before any static getter.
 */
package com.naver.sally.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.NinePatchDrawable;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import jp.linecorp.LINEMAPS.dev.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppResourcesTest {

    @Test
    public void settingsPointAtTheLocalBackend() throws Exception {
        LineMapPropertyHelper.getInstance(RuntimeEnvironment.getApplication());

        assertFalse(LineMapPropertyHelper.isDevVersion());
        assertEquals(1, LineMapPropertyHelper.getDBVersion());
        LineMapPropertyHelper.URLBuilder search = LineMapPropertyHelper.getSearchURL();
        // addParameter followed by assembleURL gives the configured search address with the query
        // appended, here query=gate.
        search.addParameter("query", "gate");
        assertEquals("http://127.0.0.1:18080/linemap/linemap/search.json?query=gate",
                search.assembleURL().toString());
        // Share and QR links open the app again through ShareActivity.
        for (LineMapPropertyHelper.URLBuilder link : new LineMapPropertyHelper.URLBuilder[] {
                LineMapPropertyHelper.getSchemeURL(), LineMapPropertyHelper.getQRSchemeURL() }) {
            link.addParameter("complexId", "c1");
            // Each link is parsed as a URI for ACTION_VIEW and resolved through the package
            // manager, as when the link is opened. MATCH_DEFAULT_ONLY keeps only activities that
            // accept the default category.
            Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link.assembleURLString()));
            ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager()
                    .resolveActivity(view, PackageManager.MATCH_DEFAULT_ONLY);
            assertEquals("com.naver.sally.activity.ShareActivity", target.activityInfo.name);
        }
    }

    /** cake's R holds fixed ids that javac inlines: they must name the same strings in the app's table. */
    @Test
    public void guidanceTextKeepsTheIdsThatCakeInlines() {
        Resources res = RuntimeEnvironment.getApplication().getResources();

        // getString with an argument formats it in, so the string needs exactly the one
        // placeholder that "Gate 3" fills.
        assertEquals("Go straight to Gate 3",
                res.getString(com.selvomex.gistech.android.cake.R.string.navi_till_mv, "Gate 3"));
        assertEquals("Take the stairs near Cafe to 2F",
                String.format(res.getString(com.selvomex.gistech.android.cake.R.string.navi_ard_sta_flr), "Cafe", "2F"));
        // Quantity 3 picks the plural form, and then "B1" and 3 fill its two placeholders.
        assertEquals("Go to B1 (3 floors)", res.getQuantityString(
                com.selvomex.gistech.android.cake.R.plurals.navi_imp_flr_flr_plural, 3, "B1", 3));
    }

    /** Markers are decoded as bitmaps and bubbles are cast to nine-patches. */
    @Test
    public void artHasTheFormTheCodeCastsItTo() {
        Resources res = RuntimeEnvironment.getApplication().getResources();

        // decodeResource returns null for art it cannot decode as a bitmap, and assertNotNull
        // rejects that.
        assertNotNull(BitmapFactory.decodeResource(res, R.drawable.indoormap_route_btn_compass));
        assertTrue(res.getDrawable(R.drawable.indoormap_map_bubble_bg_left) instanceof NinePatchDrawable);
        assertTrue(res.getDrawable(R.drawable.indoormap_map_scroll_bar) instanceof NinePatchDrawable);
    }
}
