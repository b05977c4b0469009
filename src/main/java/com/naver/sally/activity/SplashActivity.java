/*
 * Shows a splash screen with a spinning loading image while chunk data loads, then hands off to
 * MainGridActivity. onCreate starts the ChunkDataManager load and the spinner. onResume registers
 * a notice listener and requests notices, and the polling Runnable is only posted once that
 * listener reports the notices are finished. run checks every 100 ms until the logo is visible and
 * the data has either initialized or failed, then routes by the current intent. onNewIntent
 * replaces the intent that run reads, and onDestroy drops any pending run.
 */
package com.naver.sally.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.naver.sally.LineMapApplication;
import com.naver.sally.data.ChunkDataManager;
import com.naver.sally.ga.GA;

import jp.linecorp.LINEMAPS.dev.R;
import jp.naver.common.android.notice.AbstractLineNoticeListener;
import jp.naver.common.android.notice.LineNotice;
import jp.naver.common.android.notice.LineNoticeConfig;
import jp.naver.common.android.notice.model.NoticeOption;
import jp.naver.common.android.notice.notification.model.NotificationData;
import jp.naver.common.android.notice.notification.model.NotificationType;

public class SplashActivity extends Activity implements Runnable
{
    /**
     * Created lazily on the main looper when notices finish and null until then, which is why
     * onDestroy checks it.
     */
    private Handler fHandler;
    private ImageView fSplash;
    private ImageView fLoadingImg;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Started before the layout is set so loading overlaps the splash; run later waits on its
        // initialized or exception state.
        ChunkDataManager.startLoad();

        setContentView(getLayoutInflater().inflate(R.layout.splash, null));

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        fSplash = (ImageView)findViewById(R.id.ImageView_SplashActivity_logo);

        fLoadingImg = (ImageView)findViewById(R.id.ImageView_SplashActivity_loading);
        // Rotates 0 to 360 degrees about the image centre (0.5 of its own width and height), one
        // turn per 500 ms, repeated forever at constant speed.
        RotateAnimation r = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        r.setInterpolator(new LinearInterpolator());
        r.setRepeatCount(Animation.INFINITE);
        r.setDuration(500);
        fLoadingImg.startAnimation(r);
    }

    @Override
    public void onNewIntent(Intent intent)
    {
        // run reads getIntent() to pick the destination, so storing the new intent lets a relaunch
        // with a complexId or URI take effect.
        setIntent(intent);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Move on only after the notices have been shown
        LineNoticeConfig.setListener(new AbstractLineNoticeListener()
        {
            @Override
            public void onReceiveAppLink(String appLink)
            {
            }

            @Override
            public void onShowBanner(NotificationData notificationData)
            {
            }

            @Override
            public void onFinishShowNotifications()
            {

                super.onFinishShowNotifications();

                NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
                nm.cancel(0);
                if (fHandler == null)
                {
                    fHandler = new Handler(getMainLooper());
                }
                // Removing first means repeated finish callbacks leave just one pending run, due
                // 100 ms later.
                fHandler.removeCallbacks(SplashActivity.this);
                fHandler.postDelayed(SplashActivity.this, 100);
            }
        });

        NoticeOption option = new NoticeOption();
        option.addShowingType(NotificationType.maintenance);
        option.addShowingType(NotificationType.forceupdate);
        option.addShowingType(NotificationType.system);
        // Only maintenance, force-update and system notices are requested; the listener above
        // fires when showing them is finished.
        LineNotice.showNotices(true, option, null);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        GA.sendView(this);
    }

    @Override
    public void run()
    {
        // Reposts while the logo is off screen or loading is still in progress; a load exception
        // counts as done. E.g. logo shown, not initialized, no exception: reposts; logo shown,
        // exception set: continues.
        if (!fSplash.isShown() || (!ChunkDataManager.isInitialized() && !ChunkDataManager.hasException()))
        {
            fHandler.postDelayed(this, 100);

            return;
        }

        LineMapApplication app = LineMapApplication.getInstance();
        app.checkGeofence();

        Intent intent = getIntent();
        String complexId = intent.getStringExtra("complexId");

        // A complexId extra and a data URI both lead to the map path; only an intent with neither
        // goes to the main screen.
        if (complexId != null)
        {
            moveToMapActivity();
        }
        else
        {
            Uri data = intent.getData();
            if (data != null)
            {
                moveToMapActivity();
            }
            else
            {
                moveToMainActivity();
            }
        }
    }

    /**
     * Reuses the incoming intent so its extras and data reach MainGridActivity; setFlags replaces
     * any flags it carried with FLAG_ACTIVITY_CLEAR_TOP.
     */
    protected void moveToMapActivity()
    {
        Intent searchIntent = getIntent();
        searchIntent.setClass(this, MainGridActivity.class);
        searchIntent.putExtra("byPassToMap", true);
        searchIntent.putExtra("backToMain", true);

        searchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(searchIntent);
        finish();
    }

    /**
     * Uses a fresh intent, so none of the launch extras are passed on.
     */
    private void moveToMainActivity()
    {
        Intent searchIntent = new Intent();
        searchIntent.setClass(this, MainGridActivity.class);

        setContentView(R.layout.splash);

        startActivity(searchIntent);
        finish();
    }

    @Override
    protected void onDestroy()
    {
        // fHandler stays null if notices never finished; removing callbacks keeps a queued run
        // from starting activities after destruction.
        if (fHandler != null)
        {
            fHandler.removeCallbacks(this);
        }
        super.onDestroy();
    }
}
