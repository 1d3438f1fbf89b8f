/*
 * Shows the visible pill schedules with selectable rows and returns the ids the user picked to the
 * activity that started it. A cursor loader fetches the visible schedules sorted by date and then
 * title. The adapter displays them, and each row tap toggles that row's id in the ids list, which
 * is shared with the adapter. The done button checks the size of the selection, asks for
 * confirmation, then puts the ids as strings into the result and finishes. When the query returns
 * no rows, an error panel offers a retry that runs the query again.
 */
package com.soldevio.calendar;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soldevio.calendar.adapters.SchedulesSelectAdapter;
import com.soldevio.calendar.helper.SimpleDividerItemDecoration;
import com.soldevio.calendar.model.TrackerLab;
import com.soldevio.calendar.provider.ContractClass;
import com.soldevio.calendar.settings.MainPreferences;
import com.github.clans.fab.FloatingActionButton;

import java.util.ArrayList;

public class SelectSchedulesActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    private SchedulesSelectAdapter mSchedulesSelectAdapter;

    /**
     * Drawable resource taken from the theme's selectButtonDrawable attribute, or 0 if the theme
     * does not define it; it is handed to the adapter.
     */
    private int buttonResourceId;
    /**
     * Selected schedule ids in the order they were tapped. The same list instance is passed to the
     * adapter. A new empty list is made on every onCreate, so the selection is not restored.
     */
    private ArrayList<Integer> ids;
    private RecyclerView mRecyclerView;
    private CoordinatorLayout coordinatorLayout;

    private ScrollView dataContainer;
    private LinearLayout noneContainer;
    private FrameLayout waitContainer;

    private FloatingActionButton fab;
    private static final int DATA_LOADER = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        TypedArray style = getResources().obtainTypedArray(R.array.theme_style_array);
        int themeId = MainPreferences.getInstance(this).getThemeId();

        // The theme id is used as an index into theme_style_array. It is applied before
        // super.onCreate so that the layout and the attribute lookup in initAttributes use it.
        int styleId = style.getResourceId(themeId, 0);
        this.setTheme(styleId);

        /* Clear theme style array */
        style.recycle();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedules_select);

        // Order matters: initAdapter needs buttonResourceId, ids and mRecyclerView from the
        // earlier calls, and waitData needs the fab set up by initLayout.
        initAttributes();
        initExtraParams();
        initToolBar();
        initLayout();
        initAdapter();

        waitData();
        // initLoader hands back an existing loader's cursor when one with this id already exists,
        // instead of querying again.
        LoaderManager.getInstance(this).initLoader(DATA_LOADER, Bundle.EMPTY, this);
    }

    private void initAttributes() {
        int[] attrs = new int[]{
                R.attr.selectButtonDrawable
        };

        TypedArray ta = getTheme().obtainStyledAttributes(attrs);
        buttonResourceId = ta.getResourceId(0, 0);

        /* Clear theme attributes array */
        ta.recycle();
    }

    private void initExtraParams() {
        ids = new ArrayList<>();
    }

    private void initToolBar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView mToolbarTitle = toolbar.findViewById(R.id.toolbarTitle);
        // In right-to-left layouts the forward arrow is used, so that the up button points toward
        // the start edge.
        Drawable upArrow = AppCompatResources.getDrawable(SelectSchedulesActivity.this,
                TrackerLab.isRTL() ? R.drawable.ic_arrow_forward_white_24dp : R.drawable.ic_arrow_back_white_24dp);

        // The arrow is tinted with the title color through SRC_IN, which keeps its shape and
        // recolors it.
        upArrow.setColorFilter(ContextCompat.getColor(SelectSchedulesActivity.this, R.color.color_text_title), PorterDuff.Mode.SRC_IN);
        setSupportActionBar(toolbar);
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

    private void initLayout() {
        Typeface lightTypeface = Typeface.createFromAsset(getApplicationContext().getAssets(),
                getString(R.string.custom_font_light));

        Typeface bold = Typeface.createFromAsset(getApplicationContext().getAssets(),
                getString(R.string.custom_font_bold));

        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        dataContainer = findViewById(R.id.data_container);
        noneContainer = findViewById(R.id.noneContainer);
        waitContainer = findViewById(R.id.wait_container);

        TextView textError = findViewById(R.id.textError);
        textError.setTypeface(lightTypeface);

        Button btnError = findViewById(R.id.btnError);
        btnError.setTypeface(bold);
        // The error panel's button runs the query again through restartSelect.
        btnError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                restartSelect();
            }
        });

        fab = findViewById(R.id.fabDone);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The selection is capped at 10 ids. For example, 11 selected ids give a snackbar
                // and no result, while 10, or even 0, open the confirmation dialog with that
                // count.
                if (ids.size() > 10) {
                    TrackerLab.showSnackBar(R.string.premium_select_too_much, SelectSchedulesActivity.this);
                } else {
                    showSelectDialog(ids.size());
                }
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

    /**
     * Confirmation step before returning the selection. The count is formatted into the message as
     * a string, and only the positive button returns a result.
     */
    private void showSelectDialog(int schedulesSize) {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(R.string.premium_select_title);
        alertDialog.setMessage(getString(R.string.premium_select_text, Integer.toString(schedulesSize)));
        // Cancelling or tapping Cancel just closes the dialog, and the ids list is left as it is
        // so the user can change the selection.
        alertDialog.setCancelable(true);
        alertDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                sendActivityResult();
            }
        });
        alertDialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        alertDialog.show();
    }

    /**
     * The ids are converted to a string list under the key "id" and returned with RESULT_OK.
     * finish then closes the screen so that the caller gets the result.
     */
    private void sendActivityResult() {
        Intent resultIntent = new Intent();
        resultIntent.putStringArrayListExtra("id", TrackerLab.integerListToStringList(ids));
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    private void initAdapter() {
        mSchedulesSelectAdapter = new SchedulesSelectAdapter(this, ids, buttonResourceId);
        mRecyclerView.setAdapter(mSchedulesSelectAdapter);
        mSchedulesSelectAdapter.setOnItemClickListener(new SchedulesSelectAdapter.ClickListener() {
            @Override
            public void onItemClick(int position, View v, int id) {
                // Each tap toggles the row's id: an id already present is removed, and a new one
                // is added. Two taps on the same row leave the list unchanged.
                if (ids.contains(id)) {
                    // Integer.valueOf is needed so that remove(Object) deletes by value; passing
                    // the int would pick remove(int) and delete by position.
                    ids.remove(Integer.valueOf(id));
                } else {
                    ids.add(id);
                }
            }
        });
    }

    /**
     * restartLoader throws away the earlier result and queries again, whereas initLoader would
     * only hand back the cached empty cursor.
     */
    private void restartSelect() {
        waitData();
        LoaderManager.getInstance(this).restartLoader(DATA_LOADER, Bundle.EMPTY, this);
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
        // Only rows whose visible column equals 1 are shown, with the value bound through the
        // selection argument.
        final String selection = "visible == ?"; /* Only visible pills */
        final String[] selectArgs = new String[]{"1"};
        // Rows are sorted by date and then by title, both ascending, so entries with the same date
        // appear in alphabetical order.
        final String orderBy = "date ASC" + ", " + "title ASC";

        return new CursorLoader(this,
                ContractClass.PillsSchedule.CONTENT_URI,
                ContractClass.PillsSchedule.ALL_COLUMNS_PROJECTION,
                selection,
                selectArgs,
                orderBy);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        if (data != null) {
            // A null cursor and an empty one both lead to the error panel. Otherwise the cursor,
            // already moved to its first row, goes to the adapter before the list is shown.
            if (data.moveToFirst()) {
                mSchedulesSelectAdapter.setCursor(data);
                showData();
            } else {
                errorData();
            }
        } else {
            errorData();
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
    }

    /**
     * Loading state: only the wait panel is visible, and the done button is hidden so that no
     * result can be sent before the rows arrive.
     */
    protected void waitData() {
        fab.hide(false);
        noneContainer.setVisibility(View.INVISIBLE);
        dataContainer.setVisibility(View.INVISIBLE);
        waitContainer.setVisibility(View.VISIBLE);
    }

    private void showData() {
        noneContainer.setVisibility(View.INVISIBLE);
        waitContainer.setVisibility(View.INVISIBLE);
        dataContainer.setVisibility(View.VISIBLE);

        fab.show(false);
    }

    /**
     * Error state: the done button stays hidden and only the panel with the retry button is shown.
     */
    private void errorData() {
        fab.hide(false);
        dataContainer.setVisibility(View.INVISIBLE);
        waitContainer.setVisibility(View.INVISIBLE);
        noneContainer.setVisibility(View.VISIBLE);
    }

}
