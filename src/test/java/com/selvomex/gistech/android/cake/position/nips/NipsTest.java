/*
 * Checks that the TRACKING policy picks among Wi-Fi candidates by the user's motion. With no steps
 * reported it prefers a candidate seen in the previous scan, and after a measure broadcast with
 * steps it takes the first candidate. Nips holds the policy and is registered as the receiver of
 * measure broadcasts, which carry the step counts.
 */
package com.selvomex.gistech.android.cake.position.nips;

import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.IntentFilter;
import android.os.Looper;

import com.selvomex.gistech.android.cake.position.PositioningrNotifier;
import com.selvomex.gistech.android.cake.position.event.MeasureEvent;
import com.selvomex.gistech.android.cake.position.event.NipsEvent;
import com.selvomex.gistech.android.cake.position.nips.policy.NipsPolicy;
import com.selvomex.gistech.android.cake.position.nips.policy.NipsPolicyFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NipsTest {
	/**
	 * Only the coordinates are set; assertSame compares identity, so every call makes a distinct
	 * candidate even at equal points.
	 */
	private static NipsEvent at(double x, double y) {
		NipsEvent event = new NipsEvent(0);
		event.point_x = x;
		event.point_y = y;
		return event;
	}

	@Test
	public void trackingPolicyFollowsWalkingAndStandingStill() {
		Application app = RuntimeEnvironment.getApplication();
		NipsPolicy policy = NipsPolicyFactory.getNipsPolicy(NipsPolicy.EnumNipsPolicy.TRACKING);
		Nips nips = new Nips();
		nips.setNipsPolicy(policy);
		app.registerReceiver(nips, new IntentFilter(PositioningrNotifier.IntentActions.MEASURE_NOTIFY_ACTION));

		NipsEvent first = at(1, 1);
		// Nothing was scanned before, so the first candidate is taken.
		assertSame(first, policy.apply(Arrays.asList(first, at(2, 2))));
		// Standing still: the candidate seen in the previous scan too wins over the first one.
		NipsEvent again = at(2, 2);
		// (2,2) was a candidate of the previous call, and it beats (5,5) although (5,5) comes
		// first.
		assertSame(again, policy.apply(Arrays.asList(at(5, 5), again)));

		MeasureEvent steps = new MeasureEvent();
		steps.walk = 2;
		steps.timestamp = 1000;
		// Two steps reported, which makes the next scan count as walking.
		PositioningrNotifier.sendBroadcastMeasureEvent(app, steps);
		// Robolectric delivers the broadcast to the Nips receiver on the main looper, so it takes
		// effect only after this idle.
		shadowOf(Looper.getMainLooper()).idle();
		// Walking: the first candidate, wherever the previous scan was.
		NipsEvent ahead = at(9, 9);
		// (2,2) was a previous candidate too, yet the first candidate wins while walking.
		assertSame(ahead, policy.apply(Arrays.asList(ahead, at(2, 2))));
		// No steps since: standing still again, a point of the last still scan wins.
		NipsEvent still = at(5, 5);
		// (5,5) was a candidate of the still scan in the second call; the walking scan in between
		// doesn't count, and (3,3) was never seen.
		assertSame(still, policy.apply(Arrays.asList(at(3, 3), still)));
	}
}
