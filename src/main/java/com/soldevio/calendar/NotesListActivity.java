/*
 * Lists every diary note, sorted by the date column in descending order, and opens the editor for
 * a note when it is tapped. onCreate applies the saved theme, builds the toolbar, list and
 * adapter, shows a waiting view, and then starts a cursor loader on the diary content URI. When
 * loading finishes, a non-empty cursor is handed to NotesDataAdapter and the list is shown;
 * otherwise the empty view is shown. A tap turns the row's stored date string into milliseconds
 * and passes it, together with the note text, to NotesUpdateActivity.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soldevio.calendar.adapters.NotesDataAdapter;
import com.soldevio.calendar.helper.SimpleDividerItemDecoration;
import com.soldevio.calendar.model.TrackerLab;
import com.soldevio.calendar.provider.ContractClass;
import com.soldevio.calendar.settings.MainPreferences;

public class NotesListActivity extends VisibleActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Identifies the single loader within this activity's LoaderManager. On a configuration
     * change, initLoader with the same id reconnects to the existing loader instead of querying
     * again.
     */
    private static final int DATA_LOADER = 1;
    private FrameLayout waitContainer;
    private FrameLayout dataContainer;
    private RecyclerView mRecyclerView;
    private RelativeLayout noneContainer;

    private NotesDataAdapter mNotesDataAdapter;
    private int backgroundResourceId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView, or the views would
        // inflate with the manifest theme. The saved theme id is used as an index into
        // theme_style_array.
        TypedArray mainThemes = getResources().obtainTypedArray(R.array.theme_style_array);
        setTheme(mainThemes.getResourceId(MainPreferences.getInstance(this).getThemeId(), 0));
        mainThemes.recycle();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notes_list);

        // These calls depend on their order. initAttributes reads from the theme set above,
        // initNotesAdapter needs mRecyclerView from initLayout, and waitData needs the containers
        // that initLayout looks up.
        initAttributes();

        initToolBar();

        initLayout();

        initNotesAdapter();

        waitData();

        LoaderManager.getInstance(this).initLoader(DATA_LOADER, Bundle.EMPTY, this);
    }

    private void initAttributes() {
        final int[] attr = {R.attr.checkBoxButtonDrawable};
        final TypedArray typedArray = getTheme().obtainStyledAttributes(attr);

        // Reads checkBoxButtonDrawable from the current theme, which gives 0 if the theme does not
        // define it. The adapter receives this id as its row background.
        backgroundResourceId = typedArray.getResourceId(0, 0);
        typedArray.recycle();
    }

    private void initToolBar() {
        Toolbar toolbar = findViewById(R.id.toolbar);

        TextView title = toolbar.findViewById(R.id.toolbarTitle);
        Drawable arrowBack;
        // In right-to-left layouts the forward arrow is used, so the icon still points toward the
        // start edge, where "back" lies.
        if (TrackerLab.isRTL()) {
            arrowBack = AppCompatResources.getDrawable(this, R.drawable.ic_arrow_forward_white_24dp);
        } else {
            arrowBack = AppCompatResources.getDrawable(this, R.drawable.ic_arrow_back_white_24dp);
        }
        // SRC_IN keeps the arrow's shape and replaces its colour with the title text colour.
        arrowBack.setColorFilter(ContextCompat.getColor(this, R.color.color_text_title), PorterDuff.Mode.SRC_IN);


        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(arrowBack);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Clears the action bar's own title, so only the custom toolbarTitle view shows text.
        getSupportActionBar().setTitle("");

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        Typeface font = Typeface.createFromAsset(getApplicationContext().getAssets(), getString(R.string.custom_font_title));
        title.setTypeface(font);
    }

    private void initLayout() {
        Typeface font = Typeface.createFromAsset(getApplicationContext().getAssets(), getString(R.string.custom_font_light));

        TextView noneText = findViewById(R.id.noneText);
        noneText.setTypeface(font);

        noneContainer = findViewById(R.id.noneContainer);

        dataContainer = findViewById(R.id.data_container);
        waitContainer = findViewById(R.id.wait_container);
        mRecyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // Places a divider drawable between rows, passing the vertical margin to
        // SimpleDividerItemDecoration.
        mRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(this, R.drawable.line_divider_padding, getResources().getDimensionPixelSize(R.dimen.activity_vertical_margin)));
    }

    private void initNotesAdapter() {

        mNotesDataAdapter = new NotesDataAdapter(this, backgroundResourceId);
        mRecyclerView.setAdapter(mNotesDataAdapter);

        mNotesDataAdapter.setOnItemClickListener(new NotesDataAdapter.ClickListener() {
            @Override
            public void onItemClick(String date, String notes) {
                Intent notesIntent = new Intent(getApplicationContext(), NotesUpdateActivity.class);
                // The row gives its date in stored string form. It is converted with storeToDate
                // and sent as milliseconds, because NotesUpdateActivity reads it with getLongExtra
                // and turns it back into a Date.
                notesIntent.putExtra(MyApp.EXTRA_DATE, TrackerLab.storeToDate(date).getTime());
                notesIntent.putExtra(MyApp.EXTRA_COMMENT, notes);
                startActivity(notesIntent);
            }
        });
    }

    /**
     * Exactly one of the three containers is visible at a time. INVISIBLE rather than GONE keeps
     * each hidden container's layout space.
     */
    private void waitData() {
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

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
        // Passing null for the projection and selection returns every column of every diary row,
        // and "date DESC" sorts them by the date column in descending order.
        return new CursorLoader(this, ContractClass.Diary.CONTENT_URI, null, null, null, "date DESC");
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        if (data != null) {
            // moveToFirst returns false for an empty cursor. That case, like a null cursor, shows
            // the empty view and does not pass the cursor to the adapter.
            if (data.moveToFirst()) {
                mNotesDataAdapter.setCursor(data);
                showData();
            } else {
                noneData();
            }
        } else {
            noneData();
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {

    }
}
