/*
 * Bridges broadcast events to the navigation engine through a queue. onReceive runs on the
 * broadcast thread and enqueues sensor (MeasureEvent) and NIPS (NipsEvent) data, or resets the
 * pipeline on log start and stop. run drains the queue on a worker thread, feeds each event to
 * NavigationController and broadcasts the resulting PositionEvent when the guide-code rules allow
 * it. The running flag, set by NavigationProvider, controls how long the loop lives.
 */
package com.selvomex.gistech.android.cake.position.navigation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.selvomex.gistech.android.cake.log.NaviLog;
import com.selvomex.gistech.android.cake.log.domain.MeasureLog;
import com.selvomex.gistech.android.cake.log.domain.NipsLog;
import com.selvomex.gistech.android.cake.log.domain.PositionLog;
import com.selvomex.gistech.android.cake.log.util.Sand;
import com.selvomex.gistech.android.cake.navigation.NavigationController;
import com.selvomex.gistech.android.cake.navigation.guide.GuideCode;
import com.selvomex.gistech.android.cake.position.PositioningrNotifier;
import com.selvomex.gistech.android.cake.position.event.MeasureEvent;
import com.selvomex.gistech.android.cake.position.event.NipsEvent;
import com.selvomex.gistech.android.cake.position.event.PositionEvent;
import com.selvomex.gistech.android.cake.position.nips.NipsProvider;
import com.selvomex.gistech.android.cake.position.nips.policy.NipsPolicy;
import com.selvomex.gistech.android.cake.position.sensor.SensorProvider;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class NavigationStorage extends BroadcastReceiver implements Runnable {
	/**
	 * Unbounded queue shared between the receiver (producer) and run (single consumer). It holds
	 * only MeasureEvent and NipsEvent instances.
	 */
	private final BlockingQueue<Parcelable> storage;

	private Context context;
	private NavigationController navigationController;
	/**
	 * Starts true so that the first computed position is always broadcast.
	 */
	private boolean sendBroadcast = true;
	private boolean running;
	
	public NavigationStorage(Context context) {
		this.navigationController = NavigationController.getInstance(context);
		this.storage = new LinkedBlockingQueue<Parcelable>();
		this.running = false;
		this.context = context;
	}
	
	public boolean isRunning() {
		return running;
	}
	
	public void setRunning(boolean running) {
		this.running = running;
	}

    @Override
    public void onReceive(Context context, Intent intent) {
        if (null == storage) {
            return;
        }

        if (true == ("gistech.intent.action.MEASURE_ACTION").equals(intent.getAction())) {
            MeasureEvent event = (MeasureEvent) intent.getParcelableExtra("MEASURE_DATA");
            if (null != event)
            {
                storage.add(event);
                // Every received measurement is logged, even if it is consumed later or cleared by
                // a log start or stop.
                Sand.castle(new MeasureLog(event, System.currentTimeMillis()));
            }

        } else if (true == ("gistech.intent.action.NIPS_ACTION").equals(intent.getAction())) {
            NipsEvent event = (NipsEvent) intent.getParcelableExtra("NIPS_DATA");
            if (null != event)
            {

                // Coordinates are scaled by 100 and truncated by the int cast. For example,
                // point_x 12.345 becomes mapPoint_x 1234.
                event.mapPoint_x = (int)(event.point_x * 100.0);
                event.mapPoint_y = (int)(event.point_y * 100.0);

                NaviLog.i("NAVI", "receive Nips CZOrder: " + event.cZOrder + " X: " + event.mapPoint_x + " " + event.mapPoint_y);
                // The NIPS event is logged before the discard decision, so discarded events still
                // appear in the log.
                Sand.castle(new NipsLog(event, System.currentTimeMillis()));

				// Discard up to two low-quality NIPS events once a previous NIPS event exists
				if (4 <= event.qstate && navigationController.getDiscardNipsCount() < 2 && null != navigationController.getMMResult().prevNipsEvent) {
					navigationController.addDiscardNipsCount();
				} else {
					storage.add(event); 
				}
            }
        }else if (true == ("gistech.intent.action.LOG_START_ACTION").equals(intent.getAction())) {
			// Log start pauses the live sensor and NIPS providers, drops queued events and
			// restarts the controller, so later positions do not mix with the old live data.
			SensorProvider.getInstance(context).stopProvider();
			NipsProvider.getInstance(context, NipsPolicy.EnumNipsPolicy.TRACKING).stopProvider();
            storage.clear();
			navigationController.start();
        }else if (true == ("gistech.intent.action.LOG_STOP_ACTION").equals(intent.getAction())) {
			// Log stop resets the queue and controller before restarting the live providers, so
			// new live events reach a fresh controller.
			storage.clear();
			navigationController.start();

			SensorProvider.getInstance(context).startProvider();
			NipsProvider.getInstance(context, NipsPolicy.EnumNipsPolicy.TRACKING).startProvider();
        }
    }

	@Override
	public void run() {
		while (running) {
			try {
				// The one-second timeout makes the loop re-check running at least once a second
				// even when no events arrive.
				Parcelable event = storage.poll(1000, TimeUnit.MILLISECONDS);
				
				PositionEvent positionEvent = null;
				if (null != event) {
					if (event instanceof MeasureEvent) {
						 navigationController.moveFromSensor((MeasureEvent) event);
						 // Both event types produce their output through setPositionEvent after
						 // the controller has moved. A null result means there is nothing to
						 // publish.
						 positionEvent = navigationController.setPositionEvent();
					} else if (event instanceof NipsEvent) {
						 navigationController.moveFromNips((NipsEvent) event);
						 positionEvent = navigationController.setPositionEvent();
					}
				} else {
					continue;
				}
				
				
				if (null != positionEvent) {
					// A position is broadcast if its own guide code is broadcastable, if the
					// previous position's code was broadcastable, or if qstate is 4 or more. For
					// example, codes broadcastable then not then not: the first two are sent and
					// the third is sent only if its qstate is at least 4.
					if (true == GuideCode.isSendBroadCasting(positionEvent.guideCode)) {
						sendBroadcast = true;
					}
					
					if (true == sendBroadcast || 4 <= positionEvent.qstate) {
						Sand.castle(new PositionLog(positionEvent, System.currentTimeMillis()));
						PositioningrNotifier.sendBroadcastPositionEvent(context, positionEvent);
					}
					
					// Remembers whether this position's guide code is broadcastable, so the
					// position after it can be sent even when its own code is not.
					sendBroadcast = GuideCode.isSendBroadCasting(positionEvent.guideCode);
				}
			} catch (InterruptedException e) {
				// The poll clears the interrupt status when it throws. The loop then re-checks
				// running and ends if stopProvider has cleared it.
				NaviLog.i("NAVI", "NavigationStorage Interrupted");
			}
		}
	}
}
