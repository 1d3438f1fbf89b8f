/*
 * Drives the problem-report screen under Robolectric and checks the mail intent it starts. The
 * first test goes from the main screen's drawer to SendActivity. The second starts SendActivity
 * directly. Both register a fake mail app and call send(), which types a message, taps done and
 * returns whatever activity that started. setUp resets the MainPreferences singleton so each test
 * reads preferences through its own application.
 */
package com.soldevio.calendar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.soldevio.calendar.settings.MainPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

/** Job 20: report a problem by e-mail, from the main screen's drawer. */
@RunWith(RobolectricTestRunner.class)
public class SendActivityTest {

    private Context context;

    @Before
    public void setUp() {
        // Clearing the static INSTANCE makes the next getInstance build a new object on this
        // test's application context, instead of reusing one left from an earlier test.
        ReflectionHelpers.setStaticField(MainPreferences.class, "INSTANCE", null);
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Registers an activity that resolves the mailto: SENDTO intent, so the package manager
     * reports a mail app; until this is called the report screen starts nothing, as the second
     * test checks with a null result.
     */
    private void installMailApp() {
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "org.example.mail";
        mail.activityInfo.name = "org.example.mail.Compose";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), mail);
    }

    /** Writes the text on the report screen and sends it; returns what that starts. */
    private Intent send(Intent intent, String text) {
        SendActivity send = Robolectric.buildActivity(SendActivity.class, intent).setup().get();
        // Runs work posted to the main looper during setup, before the visibility of the data
        // container is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, send.findViewById(R.id.data_container).getVisibility());
        ((EditText) send.findViewById(R.id.editMessage)).setText(text);
        send.findViewById(R.id.fabDone).performClick();
        // Null when the tap started no activity.
        return shadowOf(send).getNextStartedActivity();
    }

    @Test
    public void reportFromTheDrawerOpensAnEmailToTheReportAddressWithTheAppDetails() {
        MainPreferences.getInstance(context).setFirstRun(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.drawer_item_report).performClick();
        Intent report = shadowOf(main).getNextStartedActivity();
        // The drawer item only records an intent to SendActivity; send() builds that activity from
        // it by hand.
        assertEquals(SendActivity.class.getName(), report.getComponent().getClassName());

        installMailApp();
        Intent mail = send(report, "The alarm is late");
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertArrayEquals(new String[]{context.getString(R.string.report_email)}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(context.getString(R.string.drawer_item_report), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The body is the typed text, then two blank lines, then the system information heading;
        // passing body as the message shows the whole text when the check fails.
        assertTrue(body, body.startsWith("The alarm is late\n\n\n" + context.getString(R.string.label_system_information)));
        // Billing answers unpaid, so the report names the free app.
        assertTrue(body, body.endsWith("App: " + context.getPackageName() + ".base 61 (1.4.1)"));
    }

    @Test
    public void theDeviceIsNamedOnceAndNothingOpensWithoutAMailApp() {
        Intent intent = new Intent(context, SendActivity.class);
        // No mail app is registered yet, so tapping done starts nothing.
        assertNull(send(intent, "x"));

        installMailApp();
        // Manufacturer Acme with model Acme 5: the model already begins with the manufacturer, so
        // the device line reads Acme 5, not Acme Acme 5.
        ShadowBuild.setManufacturer("Acme");
        ShadowBuild.setModel("Acme 5");
        assertTrue(send(intent, "x").getStringExtra(Intent.EXTRA_TEXT).contains("\nDevice: Acme 5\n"));
        // With model Z5 the manufacturer is put in front, giving Acme Z5.
        ShadowBuild.setModel("Z5");
        assertTrue(send(intent, "x").getStringExtra(Intent.EXTRA_TEXT).contains("\nDevice: Acme Z5\n"));
    }
}
