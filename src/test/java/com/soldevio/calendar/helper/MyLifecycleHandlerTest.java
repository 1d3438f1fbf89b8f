/*
 * Checks MyLifecycleHandler.isApplicationVisible as two activities start and stop. It must be true
 * while at least one of them is started, false once both are stopped, and true again after one
 * restarts.
 */
package com.soldevio.calendar.helper;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MyLifecycleHandlerTest {

    @Test
    public void appIsVisibleWhileAnyActivityIsStarted() {
        // Read before this test builds any activity.
        assertFalse(MyLifecycleHandler.isApplicationVisible());
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        assertTrue(MyLifecycleHandler.isApplicationVisible());

        first.pause().stop();
        assertTrue(MyLifecycleHandler.isApplicationVisible());
        second.pause().stop();
        assertFalse(MyLifecycleHandler.isApplicationVisible());

        second.start();
        assertTrue(MyLifecycleHandler.isApplicationVisible());
    }
}
