/*
 * Robolectric tests that drive LockActivity through its PIN flows the way the settings screen
 * starts them: setting a new PIN, confirming it, changing it, switching it off, and the start lock
 * that MainActivity raises. The lock helper builds each step from category and flag extras. The
 * type helper enters a PIN and runs the main looper. The next helper builds whatever activity the
 * previous step started, so the steps chain new, then confirm. All tests share the MainPreferences
 * singleton, which setUp resets before each one.
 */
package com.soldevio.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.soldevio.calendar.settings.MainPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LockActivityTest {

    private MainPreferences prefs;

    @Before
    public void setUp() {
        // MainPreferences keeps the SharedPreferences of the first test's application.
        ReflectionHelpers.setStaticField(MainPreferences.class, "INSTANCE", null);
        // Calling getInstance after the field is nulled builds a fresh instance on this test's
        // application, so the later pref assertions read this test's storage.
        prefs = MainPreferences.getInstance(RuntimeEnvironment.getApplication());
    }

    /** LockActivity as SettingsActivity starts it. */
    private static ActivityController<LockActivity> lock(int category, int flag) {
        // setup() runs create, start and resume, so the PIN screen is ready to take text when this
        // returns.
        return Robolectric.buildActivity(LockActivity.class, new Intent(RuntimeEnvironment.getApplication(), LockActivity.class)
                .putExtra("category", category).putExtra("flag", flag).setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)).setup();
    }

    private static void type(LockActivity lock, String pin) {
        ((EditText) lock.findViewById(R.id.editPin)).setText(pin);
        // Advancing the main looper by 200 ms runs whatever the text change posted, so the caller
        // can assert on the result right after typing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private static boolean error(LockActivity lock) {
        return lock.findViewById(R.id.textError).getVisibility() == View.VISIBLE;
    }

    private static ActivityController<LockActivity> next(LockActivity lock) {
        // getNextStartedActivity removes the intent it returns, so each step's started activity
        // can be built only once.
        return Robolectric.buildActivity(LockActivity.class, shadowOf(lock).getNextStartedActivity()).setup();
    }

    // Job 15: a PIN set through the new and confirm steps is asked for at the next start; a wrong
    // one shows the error, the right one opens the main screen.
    @Test
    public void pinSetInSettingsIsAskedAtTheNextStart() {
        prefs.setFirstRun(false);
        prefs.setIsTutorial(false);
        ActivityController<LockActivity> newPin = lock(LockActivity.CATEGORY_LOCK_ON, LockActivity.CATEGORY_PIN_NEW);
        assertEquals("Enter a new PIN", ((TextView) newPin.get().findViewById(R.id.textPin)).getText().toString());
        type(newPin.get(), "2580");
        ActivityController<LockActivity> confirm = next(newPin.get());
        assertEquals("Repeat the new PIN", ((TextView) confirm.get().findViewById(R.id.textPin)).getText().toString());
        type(confirm.get(), "2580");
        // The confirm step finishes only when both entries match, and only then are the lock flag
        // and PIN stored.
        assertTrue(confirm.get().isFinishing());
        assertTrue(prefs.getLock());
        assertEquals("2580", prefs.getPassword());

        // Back on the calendar, then the user leaves the app.
        confirm.pause().stop().destroy();
        newPin.pause().stop().destroy();
        ActivityController<MainActivity> calendar = Robolectric.buildActivity(MainActivity.class).setup();
        // A calendar built during the same visit asks for nothing; the lock is requested only on a
        // later start, after this one has stopped.
        assertNull(shadowOf(calendar.get()).getNextStartedActivity());
        calendar.pause().stop();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The locked MainActivity finishes itself and hands control to LockActivity with the start
        // category and flag.
        assertTrue(main.isFinishing());
        Intent ask = shadowOf(main).getNextStartedActivity();
        assertEquals(LockActivity.CATEGORY_LOCK_START, ask.getIntExtra("category", 0));
        assertEquals(LockActivity.CATEGORY_PIN_START, ask.getIntExtra("flag", 0));
        LockActivity start = Robolectric.buildActivity(LockActivity.class, ask).setup().get();
        type(start, "1111");
        assertTrue(error(start));
        // A wrong PIN leaves the lock screen open and starts nothing.
        assertNull(shadowOf(start).getNextStartedActivity());
        type(start, "2580");
        Intent opened = shadowOf(start).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        main = Robolectric.buildActivity(MainActivity.class, opened).setup().get();
        // The MainActivity opened by the unlocked screen neither finishes nor asks for the PIN
        // again.
        assertFalse(main.isFinishing());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    // The PIN steps: a confirm that differs stores nothing; switching off and changing need the
    // current PIN; Back on the start lock goes home instead of into the app.
    @Test
    public void pinStepsCheckEachEntry() {
        // The confirm step is built directly, with the first entry 1234 passed in the id extra, so
        // typing 4321 is a mismatch.
        LockActivity confirm = Robolectric.buildActivity(LockActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                LockActivity.class).putExtra("category", LockActivity.CATEGORY_LOCK_ON)
                .putExtra("flag", LockActivity.CATEGORY_PIN_CONFIRM).putExtra("id", "1234")).setup().get();
        type(confirm, "4321");
        assertTrue(error(confirm));
        assertFalse(confirm.isFinishing());
        assertFalse(prefs.getLock());
        assertEquals("", prefs.getPassword());
        // A shorter, incomplete entry hides the error again.
        type(confirm, "43");
        assertFalse(error(confirm));

        prefs.setLock(true);
        prefs.setPassword("1234");
        // Changing the PIN first checks the stored PIN, 1234, before it moves on to the new and
        // repeat steps.
        LockActivity change = lock(LockActivity.CATEGORY_LOCK_CHANGE, LockActivity.CATEGORY_PIN_CURRENT).get();
        type(change, "0000");
        assertTrue(error(change));
        type(change, "1234");
        LockActivity newPin = next(change).get();
        type(newPin, "5678");
        LockActivity repeat = next(newPin).get();
        type(repeat, "5678");
        assertTrue(repeat.isFinishing());
        assertEquals("5678", prefs.getPassword());
        assertTrue(prefs.getLock());

        LockActivity off = lock(LockActivity.CATEGORY_LOCK_OFF, LockActivity.CATEGORY_PIN_CURRENT).get();
        // After the change, the old PIN 1234 no longer switches the lock off; only 5678 does.
        type(off, "1234");
        assertTrue(error(off));
        assertTrue(prefs.getLock());
        type(off, "5678");
        assertTrue(off.isFinishing());
        assertFalse(prefs.getLock());

        LockActivity start = lock(LockActivity.CATEGORY_LOCK_START, LockActivity.CATEGORY_PIN_START).get();
        // Back on the start lock sends the user to the home screen and keeps the lock screen
        // alive, so the calendar cannot be reached without the PIN.
        start.onBackPressed();
        assertTrue(shadowOf(start).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertFalse(start.isFinishing());
    }
}
