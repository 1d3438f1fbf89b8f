/*
 * Shows the user's cycles as a list built from stored period days. onCreate applies the saved
 * theme, sets up the toolbar and views, shows the waiting layer and starts a CursorLoader.
 * onLoadFinished then groups the period rows into cycles with getData, builds the adapter with
 * initAdapter, and switches to the data or empty layer. The today field, set in onCreateLoader,
 * and the cycleList and maxLength fields, filled by getData, must be ready before initAdapter
 * runs. Tapping a row opens CycleInfoActivity with that cycle's values as extras.
 */
package com.soldevio.calendar;

import android.content.Intent;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soldevio.calendar.adapters.CyclesDataAdapter;
import com.soldevio.calendar.helper.SimpleDividerItemDecoration;
import com.soldevio.calendar.model.Cycle;
import com.soldevio.calendar.model.TrackerLab;
import com.soldevio.calendar.provider.ContractClass;
import com.soldevio.calendar.settings.MainPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import org.joda.time.Days;
import org.joda.time.LocalDate;

public class CycleListActivity extends VisibleActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Loader id, used in onCreate to start or reconnect to the period query.
     */
    private static final int DATA_LOADER = 1;

    /**
     * Set each time the loader is created; getData uses it as the end of the newest, still open
     * cycle.
     */
    private Date today;

    private TextView noneText;
    private RelativeLayout noneContainer;
    private FrameLayout dataContainer;
    private FrameLayout waitContainer;

    private RecyclerView mRecyclerView;
    private CyclesDataAdapter mCyclesDataAdapter;

    /**
     * Largest cycle length in days seen by getData, passed to the adapter together with cycleList.
     */
    private int maxLength;
    private ArrayList<Cycle> cycleList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        /** Set activity theme and layout**/
        TypedArray styles = getResources().obtainTypedArray(R.array.theme_style_array);
        // The saved theme id is an index into theme_style_array; setTheme must run before
        // super.onCreate and setContentView so the inflated views use that theme.
        setTheme(styles.getResourceId(MainPreferences.getInstance(this).getThemeId(), 0));
        styles.recycle();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cycles);

        initToolBar();
        initLayout();

        // The waiting layer stays visible until onLoadFinished picks the data or empty layer.
        waitData();
        /** Initialize the loaders/adapters **/
        LoaderManager loaderManager = LoaderManager.getInstance(this);
        // initLoader reuses a running loader with the same id, so a recreated activity gets the
        // existing result instead of a new query.
        loaderManager.initLoader(DATA_LOADER, Bundle.EMPTY, this);

    }

    /**
     * Sets toolbar properties
     **/
    private void initToolBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbarTitle);
        Drawable icon;

        // In right-to-left layouts the back arrow must point forward so it still faces the screen
        // edge.
        if (TrackerLab.isRTL()) {
            icon = AppCompatResources.getDrawable(this, R.drawable.ic_arrow_forward_white_24dp);
        } else {
            icon = AppCompatResources.getDrawable(this, R.drawable.ic_arrow_back_white_24dp);
        }

        icon.setColorFilter(ContextCompat.getColor(this, R.color.color_text_title), PorterDuff.Mode.SRC_IN);

        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(icon);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The title is left empty because the custom toolbarTitle view shows the heading with its
        // own font.
        getSupportActionBar().setTitle("");

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        Typeface fontTitle = Typeface.createFromAsset(getApplicationContext().getAssets(), getString(R.string.custom_font_title));
        toolbarTitle.setTypeface(fontTitle);
    }

    /**
     * Sets layout properties and sets views to variables
     **/
    private void initLayout() {
        Typeface mFontLight = Typeface.createFromAsset(getApplicationContext().getAssets(), getString(R.string.custom_font_light));

        noneText = (TextView) findViewById(R.id.noneText);
        noneText.setTypeface(mFontLight);

        noneContainer = (RelativeLayout) findViewById(R.id.noneContainer);
        dataContainer = (FrameLayout) findViewById(R.id.data_container);
        waitContainer = (FrameLayout) findViewById(R.id.wait_container);

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(this, R.drawable.line_divider_padding,
                getResources().getDimensionPixelSize(R.dimen.activity_vertical_margin)));
    }

    /**
     * Controls different visible layers
     */
    private void waitData() {
        // Each of the three helpers makes exactly one of the empty, data and waiting layers
        // visible.
        noneContainer.setVisibility(View.INVISIBLE);
        dataContainer.setVisibility(View.INVISIBLE);
        waitContainer.setVisibility(View.VISIBLE);
    }

    private void showData() {
        noneContainer.setVisibility(View.INVISIBLE);
        waitContainer.setVisibility(View.INVISIBLE);
        dataContainer.setVisibility(View.VISIBLE);
    }

    private void noneData() {
        waitContainer.setVisibility(View.INVISIBLE);
        dataContainer.setVisibility(View.INVISIBLE);
        noneContainer.setVisibility(View.VISIBLE);
    }

    /**
     * LOADER
     */

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        today =  new Date();
        // Only rows with is_period equal to 1 are read, sorted by date ascending; getData depends
        // on this order because it measures gaps between one row and the next.
        return new CursorLoader(this,
                ContractClass.Periods.CONTENT_URI,
                ContractClass.Periods.ALL_COLUMNS_PROJECTION,
                "is_period == ?",
                new String[]{"1"},
                "date ASC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // A null cursor and an empty cursor both lead to the empty layer.
        if (cursor == null) {
            noneData();
        } else {
            // moveToFirst puts the cursor on the first row, which getData reads before its loop.
            if (cursor.moveToFirst()) {
                getData(cursor);
                initAdapter();
                showData();
            } else {
                noneData();
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    /**
     * Splits the ordered period days into cycles. For example, with rows on days 1, 2, 3, 30 and
     * 31 and today being day 36, the jump from 3 to 30 is 27 days, more than 10, so the first
     * cycle starts on day 1 with length 29 (day 1 to day 30). The last cycle starts on day 30 with
     * daysGone 36 - 30 + 1 = 7, and with a period length setting of 28 its daysLeft is 21, so
     * maxLength = max(29, 28) = 29.
     */
    private void getData(Cursor cursor) {
        maxLength = 0;
        cycleList = new ArrayList<>();

        Date currentDate;
        Date dateFrom;
        Date dateTo;

        int dateColumn = cursor.getColumnIndex("date");

        // The first row opens the first cycle; the loop then reads this same row again, which
        // gives a gap of 0.
        dateFrom = TrackerLab.storeToDate(cursor.getString(dateColumn));

        currentDate = dateFrom;

        // A gap of more than 10 days between period entries starts a new cycle
        while (!cursor.isAfterLast()) {
            dateTo = TrackerLab.storeToDate(cursor.getString(dateColumn));

            // The gap is measured from the previous period day, not from the start of the cycle.
            int daysBetween = Days.daysBetween(new LocalDate(currentDate), new LocalDate(dateTo)).getDays();
            if (daysBetween > 10) {
                // A finished cycle runs from its first day up to the first day of the next cycle,
                // not counting that day.
                int daysGone = Days.daysBetween(new LocalDate(dateFrom), new LocalDate(dateTo)).getDays();
                cycleList.add(new Cycle(dateFrom, daysGone, 0, false));
                maxLength = Math.max(maxLength, daysGone);
                dateFrom = dateTo;
            }
            cursor.moveToNext();
            // Updated after every row, so the next pass compares neighbouring rows.
            currentDate = dateTo;
        }
        // The open cycle counts today as well, hence the +1.
        int daysGone = Days.daysBetween(new LocalDate(dateFrom), new LocalDate(today)).getDays() + 1;
        // Clamped at zero so a cycle that is already longer than the setting has no negative
        // remaining days.
        int daysLeft = Math.max(0, MainPreferences.getInstance(this).getPeriodLength() - daysGone);
        cycleList.add(new Cycle(dateFrom, daysGone, daysLeft, true));
        maxLength = Math.max(maxLength, daysGone+daysLeft);
        // Cycles are built oldest first, so the list is reversed to show the newest cycle at the
        // top.
        Collections.reverse(cycleList);
    }

    private void initAdapter() {
        // A new adapter is built on every load result, from the cycleList and maxLength just
        // computed.
        mCyclesDataAdapter = new CyclesDataAdapter(this, cycleList, maxLength);
        mRecyclerView.setAdapter(mCyclesDataAdapter);
        mCyclesDataAdapter.setOnItemClickListener(new CyclesDataAdapter.ClickListener() {
            @Override
            public void onItemClick(int position, View v, Date dateFrom, Date dateTo, int daysGone, int daysLeft, boolean flag) {
                Intent intent = new Intent(CycleListActivity.this, CycleInfoActivity.class);
                intent.putExtra("date_from", dateFrom.getTime());
                intent.putExtra("date_to", dateTo.getTime());
                intent.putExtra("days_gone", daysGone);
                intent.putExtra("days_left", daysLeft);
                intent.putExtra("flag", flag);
                startActivity(intent);
            }
        });
    }
}
