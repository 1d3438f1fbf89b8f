/*
 * Lists the stored pill schedules and sends the user on to create or edit them. onCreate applies
 * the saved theme, builds the views in a fixed order, shows the waiting panel and starts a cursor
 * loader; onLoadFinished then shows either the list panel or the empty panel. waitData, showData
 * and noneData each make one of the three panels visible and hide the other two, and they decide
 * whether the add button is shown. The row count of the last load, kept in schedulesSize, and the
 * app_category extra decide whether adding leads to the edit screen or to an info screen. After a
 * non-empty load, an information dialog is posted while a stored preference flag stays set.
 */
package com.soldevio.calendar;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soldevio.calendar.adapters.PillsScheduleDataAdapter;
import com.soldevio.calendar.helper.Message;
import com.soldevio.calendar.helper.SimpleDividerItemDecoration;
import com.soldevio.calendar.model.TrackerLab;
import com.soldevio.calendar.provider.ContractClass;
import com.soldevio.calendar.settings.MainPreferences;
import com.github.clans.fab.FloatingActionButton;

import java.util.ArrayList;

public class ScheduleListActivity extends VisibleActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    private PillsScheduleDataAdapter mPillsScheduleDataAdapter;

    /**
     * Read from the app_category extra, with 0 when the extra is absent; categories 0 and 3 always
     * take the plain add path in addPills and noneData.
     */
    private int appCategory;
    /**
     * Drawable resource taken from the theme's checkBoxButtonDrawable attribute, or 0 if the theme
     * does not define it; it is passed to the row adapter.
     */
    private int backgroundResourceId;
    /**
     * Row count of the last non-empty load. It stays 0 until such a load arrives and is not
     * cleared when a later load comes back empty.
     */
    private int schedulesSize;

    private RecyclerView mRecyclerView;

    private RelativeLayout noneContainer;
    private FrameLayout dataContainer;
    private FrameLayout waitContainer;

    private TextView noneText;
    private Button btnGoPremium;

    private FloatingActionButton fab;

    private static final int DATA_LOADER = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The saved theme id is used as an index into theme_style_array, and style 0 is the
        // fallback when that entry has no resource.
        TypedArray style = getResources().obtainTypedArray(R.array.theme_style_array);
        int themeId = MainPreferences.getInstance(ScheduleListActivity.this).getThemeId();

        int styleId = style.getResourceId(themeId, 0);
        // The theme must be set before super.onCreate and setContentView so that the inflated
        // layout and the theme attributes read in initAttributes use this style.
        this.setTheme(styleId);

        /* Clear theme style array */
        style.recycle();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_list);

        Intent extras = getIntent();
        appCategory = extras.getIntExtra("app_category", 0);

        // These calls depend on each other: the adapter needs backgroundResourceId from
        // initAttributes and mRecyclerView from initLayout, and waitData needs the fab and the
        // containers, so the order must be kept.
        initAttributes();
        initFab();
        initToolBar();
        initLayout();
        initPillsScheduleAdapter();

        waitData();
        // initLoader reuses a loader that already has this id, for example after a configuration
        // change, and hands its cursor back instead of starting a second query.
        LoaderManager.getInstance(this).initLoader(DATA_LOADER, Bundle.EMPTY, this);
    }

    private void initAttributes() {
        int[] attrs = new int[]{
                R.attr.checkBoxButtonDrawable
        };

        TypedArray ta = getTheme().obtainStyledAttributes(attrs);
        backgroundResourceId = ta.getResourceId(0, 0);

        /* Clear theme attributes array */
        ta.recycle();
    }

    private void initFab() {
        fab = findViewById(R.id.fabAdd);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addPills();
            }
        });
    }

    private void initLayout() {
        // Each font is loaded from the app's assets by the file name stored in a string resource.
        Typeface lightTypeface = Typeface.createFromAsset(getApplicationContext().getAssets(),
                getString(R.string.custom_font_light));

        Typeface bold = Typeface.createFromAsset(getApplicationContext().getAssets(),
                getString(R.string.custom_font_bold));

        noneText = findViewById(R.id.noneText);
        noneText.setTypeface(lightTypeface);

        noneContainer = findViewById(R.id.noneContainer);
        dataContainer = findViewById(R.id.data_container);
        waitContainer = findViewById(R.id.wait_container);

        btnGoPremium = findViewById(R.id.btnGoPremium);
        btnGoPremium.setTypeface(bold);
        btnGoPremium.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), PremiumActivity.class);
                intent.putExtra("source", "schedules_know_more");
                startActivity(intent);
            }
        });

        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(
                new SimpleDividerItemDecoration(
                        this,
                        R.drawable.line_divider_padding,
                        getResources().getDimensionPixelSize(R.dimen.activity_vertical_margin)));
    }

    private void addPills() {
        // An add request goes straight to the edit screen for categories 0 and 3, or when the
        // count differs from 10. For example, category 2 with 9 loaded rows opens
        // ScheduleUpdateActivity, while category 2 with exactly 10 rows opens InfoActivity with
        // category 300.
        if (appCategory == 0 || appCategory == 3 || schedulesSize != 10) {
            startActivity(new Intent(getApplicationContext(), ScheduleUpdateActivity.class));
        } else {
            Intent intent = new Intent(getApplicationContext(), InfoActivity.class);
            intent.putExtra("category", 300);

            startActivity(intent);
        }
    }

    private void initToolBar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView mToolbarTitle = toolbar.findViewById(R.id.toolbarTitle);
        // In right-to-left layouts the forward arrow is used, so that the up button points toward
        // the start edge.
        Drawable upArrow = AppCompatResources.getDrawable(ScheduleListActivity.this,
                TrackerLab.isRTL() ? R.drawable.ic_arrow_forward_white_24dp : R.drawable.ic_arrow_back_white_24dp);

        // The white arrow is tinted with the title color through SRC_IN, which keeps the arrow's
        // shape and replaces its color.
        upArrow.setColorFilter(ContextCompat.getColor(ScheduleListActivity.this, R.color.color_text_title), PorterDuff.Mode.SRC_IN);
        setSupportActionBar(toolbar);
        // setSupportActionBar has just installed the toolbar, so getSupportActionBar returns it
        // here.
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mToolbarTitle.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(),
                getString(R.string.custom_font_title)));
    }

    private void initPillsScheduleAdapter() {
        mPillsScheduleDataAdapter = new PillsScheduleDataAdapter(this, backgroundResourceId);
        mRecyclerView.setAdapter(mPillsScheduleDataAdapter);
        // Every field of the tapped row is copied into extras so that ScheduleUpdateActivity can
        // open the existing schedule prefilled. The id, the update flag and "back" = true go along
        // with the schedule data.
        mPillsScheduleDataAdapter.setOnItemClickListener(new PillsScheduleDataAdapter.ClickListener() {
            @Override
            public void onItemClick(int position, View v, int id, boolean update, boolean inform,
                                    String title, String date, ArrayList<Integer> scheduleIds,
                                    ArrayList<String> scheduleTimes, int scheduleDays,
                                    int scheduleBreaks, int scheduleCycles, String comment) {
                Intent intent = new Intent(getApplicationContext(), ScheduleUpdateActivity.class);
                intent.putExtra("id", id);
                intent.putExtra("flag", update);
                intent.putExtra("schedule_count", inform);
                intent.putExtra("title", title);
                intent.putExtra("date", date);
                intent.putExtra("schedule_ids", scheduleIds);
                intent.putExtra("schedule_times", scheduleTimes);
                intent.putExtra("schedule_days", scheduleDays);
                intent.putExtra("schedule_breaks", scheduleBreaks);
                intent.putExtra("schedule_cycles", scheduleCycles);
                intent.putExtra("comment", comment);
                intent.putExtra("back", true);

                startActivity(intent);
            }
        });
    }

    /**
     * Loading state: only the wait panel is visible, and the add button is hidden so nothing can
     * be added before schedulesSize is known.
     */
    private void waitData() {
        noneContainer.setVisibility(View.INVISIBLE);
        btnGoPremium.setVisibility(View.GONE);

        dataContainer.setVisibility(View.INVISIBLE);
        waitContainer.setVisibility(View.VISIBLE);

        fab.hide(false);
    }

    /**
     * List state: the wait and empty panels are hidden and the add button is shown again.
     */
    private void showData() {
        noneContainer.setVisibility(View.INVISIBLE);
        btnGoPremium.setVisibility(View.GONE);

        waitContainer.setVisibility(View.INVISIBLE);
        dataContainer.setVisibility(View.VISIBLE);

        fab.show(false);
    }

    private void importantInformation() {
        // The dialog is only considered for categories 0, 2, 3 and 4. It is posted 500 ms later on
        // the main thread's handler instead of being shown during onLoadFinished.
        if (appCategory == 0 || appCategory == 2 || appCategory == 4 || appCategory == 3) {
            Boolean showDialog = MainPreferences.getInstance(ScheduleListActivity.this).getIsDialog(MainPreferences.PREF_IS_IMPORTANT_INFORMATION_DIALOG);

            if (showDialog) {
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showImportantInformation();
                    }
                }, 500);
            }
        }
    }

    private void showImportantInformation() {
        // The delayed post can run after the activity has begun finishing, and showing a dialog
        // then would fail, so the post does nothing in that case.
        if (!isFinishing()) {
            final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle(R.string.doze_dialog_title);
            alertDialog.setMessage(R.string.notifications_not_working_intro);
            // The dialog cannot be cancelled, and the preference flag is cleared only by the
            // positive button, so the dialog keeps coming back on each non-empty load until that
            // button is tapped.
            alertDialog.setCancelable(false);
            alertDialog.setPositiveButton(R.string.know_more_button, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    MainPreferences.getInstance(ScheduleListActivity.this).setIsDialog(MainPreferences.PREF_IS_IMPORTANT_INFORMATION_DIALOG, false);

                    Intent intent = new Intent(ScheduleListActivity.this, MessageActivity.class);
                    intent.putExtra("app_category", appCategory);
                    // MessageActivity receives the category and the sleep-mode message id, and
                    // uses them to choose which explanation to display.
                    intent.putExtra("id", Message.ID_SLEEP_MODE);

                    startActivity(intent);
                    dialog.dismiss();
                }
            });

            alertDialog.show();
        }
    }

    /**
     * Empty state: only the empty panel is visible. The add button stays available so that the
     * user can create the first schedule.
     */
    private void noneData() {
        waitContainer.setVisibility(View.INVISIBLE);
        dataContainer.setVisibility(View.INVISIBLE);
        noneContainer.setVisibility(View.VISIBLE);

        // Categories 0 and 3 get a plain prompt to add pills. Any other category gets a text
        // formatted with the number 10, together with a button that opens PremiumActivity.
        if (appCategory == 0 || appCategory == 3) {
            noneText.setText(getString(R.string.none_pills) + " " + getString(R.string.add_pills));
            btnGoPremium.setVisibility(View.GONE);
        } else {
            noneText.setText(getString(R.string.none_pills) + " " + getString(R.string.premium_pills, 10));
            btnGoPremium.setVisibility(View.VISIBLE);
        }

        fab.show(false);
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
        final String[] selectArgs = new String[]{"0"};

        // No projection, selection or sort order is given, so the columns and the row order are
        // those the provider returns by default for this URI.
        return new CursorLoader(this,
                ContractClass.PillsSchedule.CONTENT_URI,
                null,
                null,
                selectArgs,
                null);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        // A null cursor and an empty one are handled the same way. For a non-empty cursor,
        // moveToFirst leaves it on row 0; the count is stored, then the cursor goes to the adapter
        // before the list panel is shown.
        if (data != null) {
            if (data.moveToFirst()) {
                schedulesSize = data.getCount();
                mPillsScheduleDataAdapter.setCursor(data);
                showData();

                if (data.getCount() > 0) {
                    importantInformation();
                }

            } else {
                noneData();
            }
        } else {
            noneData();
        }
    }

    /**
     * The cursor handed to the adapter is not released here when the loader resets.
     */
    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
    }

}
