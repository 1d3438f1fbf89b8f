package com.soldevio.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherSendsAFreshInstallToParams() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();

        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ParamsActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(next.getBooleanExtra("flag", true));
        assertTrue(main.isFinishing());
    }
}
