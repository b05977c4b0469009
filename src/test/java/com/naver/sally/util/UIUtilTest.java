/*
 * Turns a route's metres and minutes into the texts that UIUtil builds from the context's strings.
 */
package com.naver.sally.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The distance and time line of the route map and the route list, from metres and minutes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UIUtilTest {

    @Test
    public void routeDistanceAndTimeTexts() {
        Context context = RuntimeEnvironment.getApplication();

        assertEquals("350m, 1 min", UIUtil.getTotalDistanceAndTime(context, 350, 1));
        assertEquals("1200m, 14 min", UIUtil.getTotalDistanceAndTime(context, 1200, 14));
        // Sixty minutes reads as a whole "1 hr" with no minutes. 125 minutes splits into 2 hours
        // and 5 minutes, with the plural hrs.
        assertEquals("4000m, 1 hr", UIUtil.getTotalDistanceAndTime(context, 4000, 60));
        assertEquals("2 hrs 5 min", UIUtil.getTimeText(context, 125));
    }
}
