/*
 * Walks the theme choice through real activities. Clicking the settings screen's theme preference
 * opens the colour-scheme list, a row of that list opens the theme pages, and picking a page and
 * tapping done stores a theme id and restarts MainActivity. Robolectric only records each started
 * intent, so every next activity is built by hand from that intent. The first test then checks
 * that screens built afterwards resolve colorPrimary to the navy colour. The second checks that
 * the theme arrays share one length, and that the scheme rows split that range into consecutive,
 * non-empty blocks.
 */
package com.soldevio.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.widget.RadioGroup;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.soldevio.calendar.settings.MainPreferences;
import com.soldevio.calendar.settings.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;


/**
 * Settings, then a colour scheme (ColorListActivity), then a theme page (ThemeListActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class ThemeListActivityTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // MainPreferences keeps its SharedPreferences in a static field, which outlives a test.
        ReflectionHelpers.setStaticField(MainPreferences.class, "INSTANCE", null);
        // Both flags are written through the fresh singleton before any activity is built, so
        // every activity in these tests reads them.
        MainPreferences.getInstance(context).setFirstRun(false);
        MainPreferences.getInstance(context).setIsTutorial(false);
    }

    @Test
    public void chosenThemeIsStoredAndUsedByTheScreens() {
        SettingsActivity settings = settings();
        ((PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.settings_fragment))
                .findPreference("PREF_THEME_LIST").performClick();
        // The preference click only records an intent, and the colour list is built from it.
        ColorListActivity colors = Robolectric.buildActivity(ColorListActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((RecyclerView) colors.findViewById(R.id.recyclerView)).getChildAt(1).performClick();
        ThemeListActivity themes = Robolectric.buildActivity(ThemeListActivity.class, shadowOf(colors).getNextStartedActivity()).setup().get();
        // Billing answers as a working store with nothing bought, and the theme pages show.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, themes.findViewById(R.id.sliding_layout).getVisibility());
        RadioGroup pages = themes.findViewById(R.id.radio_group);
        // The second scheme offers two theme pages, one radio button each.
        assertEquals(2, pages.getChildCount());
        // RadioGroup.check takes a view id, not a position, so this selects the button whose id is
        // 2.
        pages.check(2);
        themes.findViewById(R.id.fabDone).performClick();

        // The choice is saved before the restart intent is read, so the screens built next can
        // apply it.
        assertEquals(3, MainPreferences.getInstance(context).getThemeId());
        Intent restart = shadowOf(themes).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        int navy = ContextCompat.getColor(context, R.color.navy_primary);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Each screen here is created after the choice, so an equal colour shows that it applied
        // the stored theme when it was created.
        assertEquals(navy, primary(main));
        assertEquals(navy, primary(settings()));
        assertEquals(navy, primary(Robolectric.buildActivity(ColorListActivity.class).setup().get()));
        assertEquals(navy, primary(Robolectric.buildActivity(ParamsActivity.class, new Intent(context, ParamsActivity.class)
                .putExtra("flag", true).putExtra("category", 200)).setup().get()));
    }

    @Test
    public void colourSchemesCoverEveryThemeOnceWithinTheThemeArrays() {
        Resources res = context.getResources();
        // getResourceId returns the default 0 for an entry that is not a resource reference, so a
        // zero fails the check.
        TypedArray styles = res.obtainTypedArray(R.array.theme_style_array);
        int count = styles.length();
        for (int i = 0; i < count; i++) {
            assertNotEquals(0, styles.getResourceId(i, 0));
        }
        styles.recycle();
        // The other four arrays must have exactly as many entries as the style array.
        assertEquals(count, res.obtainTypedArray(R.array.theme_price_array).length());
        assertEquals(count, res.obtainTypedArray(R.array.theme_resources_array).length());
        assertEquals(count, res.obtainTypedArray(R.array.theme_card_array).length());
        assertEquals(count, res.getIntArray(R.array.type_resources_array).length);

        ColorListActivity colors = Robolectric.buildActivity(ColorListActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = colors.findViewById(R.id.recyclerView);
        // next is the id where the following scheme must begin. With schemes of 2, 3 and 1 themes,
        // the ids run 0, 2 and 5, and next ends at 6, which must equal count.
        int next = 0;
        // Only rows the list has laid out are visited, so every scheme must fit on the first
        // screen for the final total to match.
        for (int row = 0; row < list.getChildCount(); row++) {
            list.getChildAt(row).performClick();
            Intent intent = shadowOf(colors).getNextStartedActivity();
            // Each scheme starts where the one before it ends.
            assertEquals(next, intent.getIntExtra("id", -1));
            assertTrue(intent.getIntExtra("number", 0) > 0);
            next += intent.getIntExtra("number", 0);
        }
        assertEquals(count, next);
    }

    private SettingsActivity settings() {
        return Robolectric.buildActivity(SettingsActivity.class, new Intent(context, SettingsActivity.class)
                .putExtra("category", 100).putExtra("app_category", 1)).setup().get();
    }

    private static int primary(Activity activity) {
        TypedValue value = new TypedValue();
        // With resolveRefs set to true, a reference is followed to the colour itself, so data
        // holds the ARGB value that ContextCompat.getColor returns.
        activity.getTheme().resolveAttribute(R.attr.colorPrimary, value, true);
        return value.data;
    }
}
