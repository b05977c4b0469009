/*
 * Splash entry that records "Share" as the launch path before the splash starts.
 */
package com.naver.sally.activity;

import com.naver.sally.ga.Dim;
import com.naver.sally.ga.GA;

public class ShareActivity extends SplashActivity {

    @Override
    public final void onStart() {
        GA.set(Dim.LAUNCH_PATH, "Share");
        super.onStart();
    }

}
