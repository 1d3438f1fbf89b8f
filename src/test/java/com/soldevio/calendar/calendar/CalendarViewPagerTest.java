/*
 * Checks three calendar views under Robolectric. CalendarViewPager must ignore swipes while paging
 * is disabled. A month-grid cell bound to a second day must drop the first day's state. A week
 * page from CalendarFragment must check its last day when the current time falls within that day.
 * The pager test feeds synthetic touch events to a three-page adapter of blank views; the other
 * two build the adapter and fragment directly with fixed dates.
 */
package com.soldevio.calendar.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.soldevio.calendar.R;
import com.soldevio.calendar.fragments.CalendarFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CalendarViewPagerTest {

    /**
     * Drags from x 300 to 40 at y 100: one down, thirteen moves of 20 px each 10 ms apart, then an
     * up. That 260 px leftward drag turns the pager to the next page when paging is on.
     */
    private static void swipeLeft(CalendarViewPager pager) {
        long t = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0));
        for (int x = 280; x >= 40; x -= 20) {
            t += 10;
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, 100, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 40, 100, 0));
        // Lets the pager finish settling onto its page before getCurrentItem is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void swipesMovePagesOnlyWhilePagingIsEnabled() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CalendarViewPager pager = new CalendarViewPager(activity);
        // Three blank pages, so a left swipe from page 0 has a page 1 to move to.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        // Attaching the pager to the window gives it a size; without one, touch events cannot move
        // it between pages.
        activity.setContentView(pager);
        shadowOf(Looper.getMainLooper()).idle();

        // With paging off, the whole drag must leave the pager on page 0.
        pager.setPagingEnabled(false);
        swipeLeft(pager);
        assertEquals(0, pager.getCurrentItem());

        pager.setPagingEnabled(true);
        swipeLeft(pager);
        assertEquals(1, pager.getCurrentItem());
    }

    // The theme preview's month grid: a cell bound again to another day shows that day's own state,
    // not the check and the dim colour of today's cell outside the month.
    @Test
    public void reboundPreviewCellShowsItsOwnDay() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Calendar c = Calendar.getInstance();
        // The two days straddle a month end: 31 January 2026 and, after the add below, 1 February.
        c.set(2026, Calendar.JANUARY, 31);
        ArrayList<Date> days = new ArrayList<>();
        days.add(c.getTime());
        c.add(Calendar.DATE, 1);
        days.add(c.getTime());
        TestCalendarGridAdapter adapter = new TestCalendarGridAdapter(activity, 1, days, "202602", 0);
        TestCalendarGridAdapter.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
        // The holder is bound to the first day and then rebound to the second, as a recycled cell
        // would be.
        adapter.onBindViewHolder(holder, 0);
        adapter.onBindViewHolder(holder, 1);
        RadioButton day = holder.itemView.findViewById(R.id.radio_day_item);
        assertFalse(day.isChecked());
        // The text colour must be the normal primary one, not the dim colour left over from the
        // first binding.
        assertEquals(ContextCompat.getColor(activity, R.color.color_text_primary), day.getCurrentTextColor());
    }

    // A week page marks the current date on its last day at any time of that day.
    @Test
    public void weekPageMarksTheCurrentDateOnItsLastDayAtAnyHour() {
        Calendar c = Calendar.getInstance();
        c.set(2026, Calendar.MARCH, 2, 0, 0, 0);
        c.set(Calendar.MILLISECOND, 0);
        Date first = c.getTime();
        HashMap<Date, Integer> types = new HashMap<>();
        // After the loop, c stands at midnight on 9 March, one day past the week of 2 to 8 March
        // that types covers.
        for (int i = 0; i < 7; i++, c.add(Calendar.DATE, 1)) types.put(c.getTime(), 0);
        // Going back 12 hours gives noon on 8 March: the current time falls on the week's last
        // day, not at its start.
        c.add(Calendar.HOUR_OF_DAY, -12);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, CalendarFragment.getInstance(first,
                c.getTime(), first, 0, 2, new HashMap<>(), new HashMap<>(), new HashMap<>(), new ArrayList<>(),
                new ArrayList<>(), types, 0, 0, true)).commitNow();
        RecyclerView grid = activity.findViewById(R.id.calendar_grid);
        // The grid is measured and laid out 700 by 100 by hand so it creates its cells; child 6 is
        // the seventh day, 8 March.
        grid.measure(0, 0);
        grid.layout(0, 0, 700, 100);
        assertTrue(((RadioButton) grid.getChildAt(6).findViewById(R.id.radio_day_item)).isChecked());
    }
}
