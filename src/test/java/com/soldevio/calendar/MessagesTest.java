/*
 * Drives the messages inbox under Robolectric. It checks that both the main screen's drawer entry
 * and its toolbar menu item start the inbox, and that the inbox lists messages according to how
 * long ago the stored install date lies. It also checks that each message screen's button starts
 * its own intent. The install date is written straight into the default SharedPreferences before
 * each inbox is built, so every build reads the age set just before it. openAndAct chains the row
 * click, the message screen and its button click, and hands back whatever the button started.
 */
package com.soldevio.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soldevio.calendar.settings.MainPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** Job 19: the messages inbox from the main screen, and the screen each message opens. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    /**
     * Milliseconds in one day, 24 × 60 × 60 × 1000 = 86,400,000; the leading 24L makes the whole
     * product a long.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private Context context;

    @Before
    public void setUp() {
        // Clearing the static singleton makes the next getInstance build a fresh instance on this
        // test's application instead of reusing the previous test's preferences.
        ReflectionHelpers.setStaticField(MainPreferences.class, "INSTANCE", null);
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Fractional days are allowed: 1.5 subtracts (long) (1.5 × 86,400,000) = 129,600,000 ms from
     * now. commit writes synchronously, so the value is stored before the next activity is built.
     */
    private void installedDaysAgo(double days) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putLong("PREF_INSTALL_DATE", System.currentTimeMillis() - (long) (days * DAY)).commit();
    }

    /**
     * Only laid-out child views are read, so the result holds the rows on screen in adapter order,
     * not rows scrolled out of view.
     */
    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.itemTitle)).getText().toString());
        }
        return titles;
    }

    /** Opens the message of the inbox row, checks its text, taps its button; returns what that starts. */
    private Intent openAndAct(MessagesActivity inbox, int row, int text) {
        ((RecyclerView) inbox.findViewById(R.id.recyclerView)).getChildAt(row).performClick();
        // The row's click must start an intent; a missing "flag" extra falls back to false and
        // fails the check.
        Intent open = shadowOf(inbox).getNextStartedActivity();
        assertTrue(open.getBooleanExtra("flag", false));
        // The message screen is built from the very intent the inbox started, so it sees the same
        // extras.
        MessageActivity message = Robolectric.buildActivity(MessageActivity.class, open).setup().get();
        assertEquals(context.getString(R.string.drawer_item_email),
                ((TextView) message.findViewById(R.id.toolbarTitle)).getText().toString());
        assertEquals(context.getString(text), ((TextView) message.findViewById(R.id.textMessage)).getText().toString());
        message.findViewById(R.id.btnFirst).performClick();
        // Null when the button started nothing, which the offline case relies on.
        return shadowOf(message).getNextStartedActivity();
    }

    @Test
    public void inboxOpensFromDrawerAndMenuAndEachMessageLeadsToItsAction() {
        // Ten days past install lies beyond every threshold exercised in the second test, so all
        // three messages are expected.
        MainPreferences.getInstance(context).setFirstRun(false);
        installedDaysAgo(10);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The menu answers once the calendar shows: after its data loads in the background, and,
        // on this first start, half a second later with the tutorial.
        MainActivityTest.await(() -> main.findViewById(R.id.data_container).getVisibility() == View.VISIBLE);

        // This drawer intent is kept and later used to build the inbox.
        main.findViewById(R.id.drawer_item_email).performClick();
        Intent fromDrawer = shadowOf(main).getNextStartedActivity();
        assertEquals(MessagesActivity.class.getName(), fromDrawer.getComponent().getClassName());
        // The item is looked up before clickMenuItem, so an absent menu entry fails here with a
        // clear assertion.
        assertNotNull(((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_menu_email));
        shadowOf(main).clickMenuItem(R.id.action_menu_email);
        assertEquals(MessagesActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        MessagesActivity inbox = Robolectric.buildActivity(MessagesActivity.class, fromDrawer).setup().get();
        // Order matters: the rate message, then the notifications question, then the pro offer.
        assertEquals(List.of(context.getString(R.string.rate_dialog_title),
                context.getString(R.string.notifications_not_working_question),
                context.getString(R.string.drawer_item_pro)), titles(inbox.findViewById(R.id.recyclerView)));

        // Rating opens the store page of this app's own package.
        Intent rate = openAndAct(inbox, 0, R.string.rate_dialog_message);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=" + context.getPackageName(), rate.getDataString());
        // The battery message asks to ignore battery optimizations for this package.
        Intent battery = openAndAct(inbox, 1, R.string.doze_dialog_text);
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, battery.getAction());
        assertEquals("package:" + context.getPackageName(), battery.getDataString());
        // The "source" extra marks the premium screen as opened from a message, distinct from the
        // notes entry points.
        Intent premium = openAndAct(inbox, 2, R.string.premium_advantages);
        assertEquals(PremiumActivity.class.getName(), premium.getComponent().getClassName());
        assertEquals("ads_message", premium.getStringExtra("source"));
    }

    @Test
    public void eachMessageWaitsItsDaysAfterInstallAndTurnsReadWhenOpened() {
        // Zero days old: the list area is hidden and the empty-state container is shown.
        installedDaysAgo(0);
        MessagesActivity inbox = Robolectric.buildActivity(MessagesActivity.class).setup().get();
        assertEquals(View.GONE, inbox.findViewById(R.id.data_container).getVisibility());
        assertEquals(View.VISIBLE, inbox.findViewById(R.id.noneContainer).getVisibility());

        // At 1.5 days only the rate message is due, and at 2.5 days the notifications question
        // joins it, so that message's threshold lies between those two ages.
        installedDaysAgo(1.5);
        inbox = Robolectric.buildActivity(MessagesActivity.class).setup().get();
        assertEquals(List.of(context.getString(R.string.rate_dialog_title)), titles(inbox.findViewById(R.id.recyclerView)));

        installedDaysAgo(2.5);
        // The controller is kept so this same inbox can be taken through a full stop and restart
        // later.
        ActivityController<MessagesActivity> controller = Robolectric.buildActivity(MessagesActivity.class).setup();
        inbox = controller.get();
        RecyclerView list = inbox.findViewById(R.id.recyclerView);
        assertEquals(List.of(context.getString(R.string.rate_dialog_title),
                context.getString(R.string.notifications_not_working_question)), titles(list));
        TextView rateTitle = list.getChildAt(0).findViewById(R.id.itemTitle);
        // An unread title uses the secondary text color.
        assertEquals(ContextCompat.getColor(context, R.color.color_text_secondary), rateTitle.getCurrentTextColor());

        // Offline, the rate button only says so.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Offline, the button starts no activity, so openAndAct returns null and a toast appears
        // instead.
        assertNull(openAndAct(inbox, 0, R.string.rate_dialog_message));
        assertEquals(context.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());

        // Back in the inbox, the opened message shows as read.
        controller.pause().stop().restart().start().resume();
        // Idling runs any refresh posted by the restart before the row is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The row view is fetched again rather than reused, because the refresh may rebind or
        // replace it.
        rateTitle = list.getChildAt(0).findViewById(R.id.itemTitle);
        assertEquals(ContextCompat.getColor(context, R.color.color_text_disabled), rateTitle.getCurrentTextColor());
    }
}
