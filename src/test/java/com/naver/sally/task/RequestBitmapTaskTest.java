/*
 * Writes a 4 by 3 transparent PNG to a temporary file and gives its file URI, through each view's
 * tag, to two RequestBitmapTask runs, one of them cancelled at once. A third task, queued behind
 * them on the same serial execute, counts down a latch. Once the latch opens, both loads have
 * therefore finished in the background. The shown view still has no drawable until the main looper
 * runs, which shows that the bitmap is set from the main thread; the cancelled view never gets
 * one.
 */
package com.naver.sally.task;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.ImageView;

import com.naver.sally.util.AsyncTask;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The detail views load a place's picture with RequestBitmapTask: the bitmap reaches the view on
 * the main thread, and a task cancelled meanwhile leaves its view alone. The task needs nothing of
 * the app's own start-up, so a plain Application hosts it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RequestBitmapTaskTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void bitmapReachesTheViewOnTheMainThreadUnlessCancelled() throws Exception {
        File picture = folder.newFile("picture.png");
        ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_ARGB), "png", picture);
        ImageView cancelledView = new ImageView(RuntimeEnvironment.getApplication());
        ImageView shownView = new ImageView(RuntimeEnvironment.getApplication());
        cancelledView.setTag(picture.toURI().toString());
        shownView.setTag(picture.toURI().toString());

        // cancel(true) is called on the task that execute returns, right after it has been queued.
        new RequestBitmapTask().execute(cancelledView).cancel(true);
        new RequestBitmapTask().execute(shownView);
        // execute() runs tasks in turn: when this one runs, both loads have finished.
        final CountDownLatch loaded = new CountDownLatch(1);
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                loaded.countDown();
                return null;
            }
        }.execute();
        // Waits up to ten seconds; a false from await means the queued tasks never ran, and the
        // test stops here.
        assertTrue(loaded.await(10, TimeUnit.SECONDS));

        // Still empty, because the result waits on the main looper, which the test has not yet
        // run.
        assertNull(shownView.getDrawable());
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(shownView.getDrawable());
        assertNull(cancelledView.getDrawable());
    }
}
