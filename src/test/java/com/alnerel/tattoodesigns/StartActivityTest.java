/*
 * Checks the two ways the opening screen leads to the home screen, a timer and a tap, and how it
 * reacts to the home screen's result. Both ways launch SplashActivity for a result with code 9824,
 * and only a RESULT_OK answer makes the opening screen finish.
 */
package com.alnerel.tattoodesigns;

import android.app.Activity;
import android.os.Looper;

import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Test
    public void opensHomeAfterTheDelayAndFinishesWhenHomeReturnsOk() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(start);

        // Nothing has started at 1900 ms and the home screen has at 2000 ms, so the delay lies
        // between the two; peek looks without removing the launch, which leaves it for the get
        // below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadow.peekNextStartedActivityForResult());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ShadowActivity.IntentForResult launch = shadow.getNextStartedActivityForResult();
        assertEquals(SplashActivity.class.getName(), launch.intent.getComponent().getClassName());
        assertEquals(9824, launch.requestCode);

        // A cancelled result leaves the opening screen running, and only RESULT_OK finishes it.
        shadow.receiveResult(launch.intent, Activity.RESULT_CANCELED, null);
        assertFalse(start.isFinishing());
        shadow.receiveResult(launch.intent, Activity.RESULT_OK, null);
        assertTrue(start.isFinishing());
    }

    @Test
    public void aTapOpensHomeOnceAndCancelsTheTimer() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();

        start.findViewById(R.id.img_splash_start).performClick();
        ShadowActivity.IntentForResult launch = shadowOf(start).getNextStartedActivityForResult();
        assertEquals(SplashActivity.class.getName(), launch.intent.getComponent().getClassName());
        assertEquals(9824, launch.requestCode);

        // Three seconds passes the timer's delay, so the absence of a second launch shows that the
        // tap cancelled it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(start).getNextStartedActivityForResult());
    }
}
