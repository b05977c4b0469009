/*
 * Process-wide singleton that starts and stops the navigation pipeline. Starting it creates a
 * NavigationStorage, runs its consumer loop on a new thread and registers it for the four gistech
 * broadcast actions. Stopping it reverses this. Both operations lock the instance, and a second
 * start while the pipeline is running is a no-op that reports success.
 */
package com.selvomex.gistech.android.cake.position.navigation;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

import com.selvomex.gistech.android.cake.position.PositioningProvider;

public class NavigationProvider implements PositioningProvider {

	private static NavigationProvider instance = null;
	
	private Context context;
	private Thread thread;
	private NavigationStorage navigationStorage;

    /**
     * The Context from the first call is kept for the life of the process. Contexts passed to
     * later calls are ignored.
     */
    public static NavigationProvider getInstance(Context context) {
		if (null == instance) {
            instance = new NavigationProvider(context);
        }
		
		return instance;
	}

    private NavigationProvider(Context context) {
        this.context = context;
    }

	@Override
	public boolean startProvider() {
		synchronized (this) {
			boolean result = false;
			
			// navigationStorage being non-null is what marks the provider as running.
			if (null == navigationStorage) {
                try {
                    navigationStorage = new NavigationStorage(context);
                    // The running flag must be set before the thread starts, otherwise the run
                    // loop would see false and exit immediately.
                    navigationStorage.setRunning(true);

                    thread = new Thread(navigationStorage);
                    thread.start();

                    IntentFilter filter = new IntentFilter();
                    filter.addAction("gistech.intent.action.MEASURE_ACTION");
                    filter.addAction("gistech.intent.action.NIPS_ACTION");
                    filter.addAction("gistech.intent.action.LOG_START_ACTION");
                    filter.addAction("gistech.intent.action.LOG_STOP_ACTION");
                    // From Android 13 on, a runtime-registered receiver needs an export flag. Not
                    // exported limits delivery to broadcasts sent within the app.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        context.registerReceiver(navigationStorage, filter, Context.RECEIVER_NOT_EXPORTED);
                    } else {
                        context.registerReceiver(navigationStorage, filter);
                    }
                    result = true;
                } catch(IllegalThreadStateException e) {
                    e.printStackTrace();
                }
				
				// On failure the half-built state is rolled back, so the next startProvider call
				// starts cleanly.
				if (false == result) {
                    navigationStorage.setRunning(false);
                    navigationStorage = null;
					thread = null;
				}
			} else {
				result = true;
			}
			
			return result;
		}
	}
	
	@Override
	public void stopProvider() {
		synchronized (this) {
			if (null != navigationStorage) {
				// The receiver is unregistered first so that no new events are queued while the
				// loop winds down.
				context.unregisterReceiver(navigationStorage);
				
				navigationStorage.setRunning(false);
				navigationStorage = null;
				
				// Interrupting the thread wakes it from its blocking poll, so it sees running ==
				// false at once instead of after the poll timeout.
				thread.interrupt();
				thread = null;
			}
		}
	}
}
