package com.soldevio.calendar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.soldevio.calendar.model.TrackerLab;
import com.soldevio.calendar.provider.ContractClass;
import com.soldevio.calendar.settings.MainPreferences;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/** Job 6: the cycles computed from the period days, and one cycle's dates and temperature chart. */
@RunWith(RobolectricTestRunner.class)
public class CycleListActivityTest {

    private MainPreferences prefs;

    @Before
    public void setUp() {
        // MainPreferences keeps the first test's SharedPreferences in a static field.
        ReflectionHelpers.setStaticField(MainPreferences.class, "INSTANCE", null);
        prefs = MainPreferences.getInstance(RuntimeEnvironment.getApplication());
        prefs.setFirstRun(false);
    }

    private static Date day(int offset) {
        Calendar calendar = TrackerLab.getDatePart(new Date());
        calendar.add(Calendar.DATE, offset);
        return calendar.getTime();
    }

    private static String shown(Date date) {
        return DateFormat.getDateFormat(RuntimeEnvironment.getApplication()).format(date);
    }

    /** Stores a day relative to today; temperature in Celsius, or null for none. */
    private static void store(int offset, boolean period, Float temperature) {
        ContentValues values = new ContentValues();
        values.put("date", TrackerLab.dateToStore(day(offset)));
        if (period) {
            values.put("is_period", 1);
        }
        if (temperature != null) {
            values.put("temperature", temperature);
        }
        RuntimeEnvironment.getApplication().getContentResolver().insert(ContractClass.Periods.CONTENT_URI, values);
    }

    private static RecyclerView cycles() {
        CycleListActivity list = Robolectric.buildActivity(CycleListActivity.class).setup().get();
        PeriodUpdateActivityTest.idle();
        return list.findViewById(R.id.recyclerView);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static float weight(View view, int id) {
        return ((LinearLayout.LayoutParams) view.findViewById(id).getLayoutParams()).weight;
    }

    @Test
    public void cyclesAreListedAndOneShowsItsDatesAndTemperatureChart() {
        // A 28-day cycle with temperatures, a 29-day one, and the current one begun 3 days ago.
        store(-60, true, 36.5f);
        store(-59, true, 36.6f);
        store(-58, true, 36.7f);
        store(-57, true, 36.8f);
        store(-32, true, null);
        store(-31, true, null);
        store(-3, true, null);
        store(-2, true, null);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PeriodUpdateActivityTest.idle();
        main.findViewById(R.id.drawer_item_cycles).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        CycleListActivity list = Robolectric.buildActivity(CycleListActivity.class, intent).setup().get();
        PeriodUpdateActivityTest.idle();
        RecyclerView recycler = list.findViewById(R.id.recyclerView);
        assertEquals(3, recycler.getAdapter().getItemCount());
        View current = recycler.getChildAt(0);
        assertEquals("4th day of ~ 28", text(current, R.id.itemName));
        assertEquals(shown(day(-3)) + " ~ " + shown(day(24)), text(current, R.id.itemInfo));
        assertEquals("29 days", text(recycler.getChildAt(1), R.id.itemName));
        assertEquals(shown(day(-32)) + " – " + shown(day(-4)), text(recycler.getChildAt(1), R.id.itemInfo));
        View oldest = recycler.getChildAt(2);
        assertEquals("28 days", text(oldest, R.id.itemName));

        oldest.performClick();
        intent = shadowOf(list).getNextStartedActivity();
        CycleInfoActivity info = Robolectric.buildActivity(CycleInfoActivity.class, intent).setup().get();
        PeriodUpdateActivityTest.idle();
        assertEquals("Past cycle", text(info.getWindow().getDecorView(), R.id.cycleState));
        assertEquals("28 days", text(info.getWindow().getDecorView(), R.id.cycleDate));
        assertEquals("Start date: " + shown(day(-60)) + "\nEnd date: " + shown(day(-33))
                + "\nPeriod days: 4 days", text(info.getWindow().getDecorView(), R.id.cycleInfo));

        // Slide the chart panel up, frame by frame, as the screen draws it.
        SlidingUpPanelLayout panel = info.findViewById(R.id.slidingLayout);
        panel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        View root = info.getWindow().getDecorView();
        Canvas frame = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) {
            root.draw(frame);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        assertEquals(View.VISIBLE, info.findViewById(R.id.layoutTemperatureFull).getVisibility());

        // Tap the third day's reading (36.7 C shown as 98.06 F): the points run from the day before
        // the cycle (x 0) to the day after it (x 29) inside the chart's offsets, and the readings
        // sit in the middle of its height.
        LineChart chart = info.findViewById(R.id.chartLineFull);
        float density = info.getResources().getDisplayMetrics().density;
        float x = 48 * density + 3 / 29f * (chart.getWidth() - 74 * density);
        float y = 8 * density + (chart.getHeight() - 16 * density) / 2f;
        long now = SystemClock.uptimeMillis();
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.draw(frame);
        View marker = marker(info);
        assertEquals(TrackerLab.dateToString(day(-58), "d MMM yyyy"), text(marker, R.id.txtDate));
        assertEquals("98.06 °F\n3rd day", text(marker, R.id.txtValue));
    }

    @Test
    public void aDayWithoutAReadingBetweenReadingsKeepsEachReadingOnItsOwnDay() {
        // Readings on cycle days 1, 2, 3, 5, 16 and 25; day 10 is a period day with none.
        int[] readings = {-60, -59, -58, -56, -45, -36};
        for (int offset : readings) {
            store(offset, offset <= -59, 36.5f);
        }
        store(-51, true, null);
        store(-32, true, null);

        CycleListActivity list = Robolectric.buildActivity(CycleListActivity.class).setup().get();
        PeriodUpdateActivityTest.idle();
        ((RecyclerView) list.findViewById(R.id.recyclerView)).getChildAt(1).performClick();
        CycleInfoActivity info = Robolectric.buildActivity(CycleInfoActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        PeriodUpdateActivityTest.idle();
        List<Entry> points = ReflectionHelpers.getField(info, "yLineVals");
        List<String> days = ReflectionHelpers.getField(info, "xVals");
        assertEquals(days.size(), ReflectionHelpers.<List<String>>getField(info, "yMarkerVals").size());
        assertEquals(readings.length, points.size());
        for (int i = 0; i < readings.length; i++) {
            assertEquals(TrackerLab.dateToString(day(readings[i]), "d MMM yyyy"), days.get((int) points.get(i).getX()));
        }
    }

    @Test
    public void aGapOfMoreThanTenDaysStartsACycleAndTheCurrentOneCountsToday() {
        prefs.setPeriodLength(30);
        store(-50, true, null);
        store(-40, true, null);   // 10 days on: the same cycle
        store(-29, true, null);   // 11 days on: a new cycle of 21 days
        store(-1, true, null);    // a 28-day cycle ends; the current one is on day 2 of ~30

        RecyclerView recycler = cycles();
        assertEquals(3, recycler.getAdapter().getItemCount());
        assertEquals("2nd day of ~ 30", text(recycler.getChildAt(0), R.id.itemName));
        assertEquals("28 days", text(recycler.getChildAt(1), R.id.itemName));
        assertEquals("21 days", text(recycler.getChildAt(2), R.id.itemName));
        // Bars share one scale: the longest cycle (the current one, 2 + 28) fills its row.
        assertEquals(2f, weight(recycler.getChildAt(0), R.id.itemGone), 0f);
        assertEquals(28f, weight(recycler.getChildAt(0), R.id.itemLeft), 0f);
        assertEquals(View.GONE, recycler.getChildAt(0).findViewById(R.id.itemSpace).getVisibility());
        assertEquals(2f, weight(recycler.getChildAt(1), R.id.itemSpace), 0f);
        assertEquals(9f, weight(recycler.getChildAt(2), R.id.itemSpace), 0f);
    }

    @Test
    public void aPastCycleLongerThanTheForecastSetsTheScale() {
        prefs.setPeriodLength(28);
        store(-45, true, null);
        store(-44, true, null);
        store(-5, true, null);    // a 40-day cycle, then the current one on day 6 of ~28

        RecyclerView recycler = cycles();
        assertEquals("6th day of ~ 28", text(recycler.getChildAt(0), R.id.itemName));
        assertEquals(12f, weight(recycler.getChildAt(0), R.id.itemSpace), 0f);
        assertEquals(View.GONE, recycler.getChildAt(1).findViewById(R.id.itemSpace).getVisibility());

        // Once the current cycle outlasts the forecast, nothing is left and only days gone show.
        prefs.setPeriodLength(5);
        recycler = cycles();
        assertEquals("6 days", text(recycler.getChildAt(0), R.id.itemName));
        assertEquals(View.GONE, recycler.getChildAt(0).findViewById(R.id.itemLeft).getVisibility());
    }

    /** The activity's marker view: the chart draws it, it is not in the window. */
    private static View marker(CycleInfoActivity info) {
        return ReflectionHelpers.getField(info, "mv");
    }
}
