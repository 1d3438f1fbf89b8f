/*
 * Edits or deletes the diary note for one day. The caller passes the day in milliseconds under
 * EXTRA_DATE and the current text under EXTRA_COMMENT. onCreate loads the fonts, wires the save
 * button and the toolbar, reads those extras, and then fills the date header and the text field.
 * Saving writes non-empty text for that date through the content resolver, or deletes the date's
 * row when the text is empty, and then closes the screen. The delete menu item appears only when
 * the note started non-empty. After confirmation it removes the row, and every write also sets the
 * database-changed preference flag.
 */
package com.soldevio.calendar;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import com.soldevio.calendar.helper.TextInputHint;
import com.soldevio.calendar.model.TrackerLab;
import com.soldevio.calendar.provider.ContractClass;
import com.soldevio.calendar.settings.MainPreferences;
import com.github.clans.fab.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Calendar;
import java.util.Date;

public class NotesUpdateActivity extends VisibleActivity implements View.OnClickListener {

    /**
     * The day being edited. It is used to build the date header and, through
     * TrackerLab.dateToStore, the key for every insert and delete.
     */
    private Date date;
    /**
     * The text the screen opened with. It decides whether the delete menu exists and is not
     * updated by saving; updateNotesData reads the edit field into a local variable instead.
     */
    private String notes;
    private CoordinatorLayout coordinatorLayout;
    private Typeface fontTitle;
    private Typeface fontLight;
    private Typeface fontBold;

    private EditText editNotes;

    private FloatingActionButton fab;

    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        TypedArray mainThemes = getResources().obtainTypedArray(R.array.theme_style_array);
        setTheme(mainThemes.getResourceId(MainPreferences.getInstance(this).getThemeId(), 0));
        mainThemes.recycle();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notes_update);

        // The fonts are loaded before the init calls because initToolBar and initNotesLayout apply
        // them.
        fontTitle = Typeface.createFromAsset(getApplicationContext().getAssets(), getString(R.string.custom_font_title));
        fontLight = Typeface.createFromAsset(getApplicationContext().getAssets(), getString(R.string.custom_font_light));
        fontBold = Typeface.createFromAsset(getApplicationContext().getAssets(), getString(R.string.custom_font_bold));

        coordinatorLayout = findViewById(R.id.coordinatorLayout);

        // initExtraParams must run before initNotesLayout, which reads date and notes.
        initFab();
        initToolBar();
        initExtraParams();
        initNotesLayout();
    }

    private void initExtraParams() {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // If the extra is missing, the date falls back to 0 milliseconds, the start of the epoch.
        date = new Date(getIntent().getLongExtra(MyApp.EXTRA_DATE, 0));
        notes = getIntent().getStringExtra(MyApp.EXTRA_COMMENT);
    }

    private void initFab() {
        fab = findViewById(R.id.fabDone);
        fab.setOnClickListener(NotesUpdateActivity.this);
    }

    private void initToolBar() {
        Toolbar toolbar = findViewById(R.id.toolbar);

        TextView title = toolbar.findViewById(R.id.toolbarTitle);
        Drawable arrowBack;
        if (TrackerLab.isRTL()) {
            arrowBack = AppCompatResources.getDrawable(this, R.drawable.ic_arrow_forward_white_24dp);
        } else {
            arrowBack = AppCompatResources.getDrawable(this, R.drawable.ic_arrow_back_white_24dp);
        }
        arrowBack.setColorFilter(ContextCompat.getColor(this, R.color.color_text_title), PorterDuff.Mode.SRC_IN);


        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(arrowBack);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        title.setTypeface(fontTitle);
    }

    private void initNotesLayout() {
        initDateSection();

        TextView sectionName = findViewById(R.id.sectionNameNotes);
        sectionName.setTypeface(fontBold);

        TextInputHint hintNotes = findViewById(R.id.hintNotes);
        hintNotes.setTypeface(fontLight);

        editNotes = findViewById(R.id.editNotes);
        editNotes.setTypeface(fontLight);

        // An empty note leaves the field blank, so the TextInputHint shows its hint instead.
        if (!notes.equals("")) {
            editNotes.setText(notes);
        }
    }

    private void initDateSection() {
        // The header is built as the day number followed by the month name. The year is added
        // below only for older dates.
        String text = TrackerLab.dateToString(date, TrackerLab.D_FORMAT) + " " + TrackerLab.dateToString(date, TrackerLab.OF_MONTH_FORMAT);
        Calendar calendar = Calendar.getInstance();
        // The cutoff is 31 December of the previous year at the current time of day, because only
        // the month, day and year are changed. A note stored at midnight on that day is not after
        // the cutoff, so it shows its year. A later note on that same day can fall after the
        // cutoff and show no year.
        calendar.set(Calendar.MONTH, Calendar.DECEMBER);
        calendar.set(Calendar.DAY_OF_MONTH, 31);
        calendar.add(Calendar.YEAR, -1);
        Date dateYear = calendar.getTime();
        // Dates before this year also show the year
        if (!date.after(dateYear)) {
            text = text + " " + TrackerLab.dateToString(date, TrackerLab.YEAR_FORMAT);
        }

        TextView textDate = findViewById(R.id.text_date);
        textDate.setTypeface(fontLight);
        textDate.setText(text);


        TextView textDayWeek = findViewById(R.id.text_day_week);
        textDayWeek.setTypeface(fontLight);
        textDayWeek.setText(TrackerLab.dateToString(date, TrackerLab.DAY_OF_WEEK_FORMAT_FULL));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // For a note that started empty, no delete item is added, because there is no stored row
        // to remove. Returning true still shows the menu.
        if (!notes.equals("")) {
            getMenuInflater().inflate(R.menu.menu_update_notes, menu);
            MenuItem menuItem = menu.findItem(R.id.action_delete);
            String title = getString(R.string.delete_title) + getString(R.string.three_dots);
            menuItem.setTitle(title);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_delete) {
            showDeleteDialog();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        // The text is saved first and the screen closes afterward, so the write always goes
        // through before navigation.
        updateNotesData();
        onBackPressed();
    }

    private void showDeleteDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(NotesUpdateActivity.this);
        alertDialogBuilder.setTitle(R.string.delete_title);
        alertDialogBuilder.setMessage(R.string.delete_message);
        // Being cancelable lets the back key or a tap outside the dialog close it without deleting
        // anything.
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setPositiveButton(
                android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        deleteData();
                        dialog.dismiss();
                    }
                });

        alertDialogBuilder.setNegativeButton(
                android.R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        alertDialogBuilder.show();
    }

    private void deleteData() {
        deleteNotesData();
        onBackPressed();
    }

    private void deleteNotesData() {
        // Removes every diary row whose date column equals the stored form of this day. This is
        // the same key that updateNotesData inserts under.
        getContentResolver().delete(
                ContractClass.Diary.CONTENT_URI,
                "date=?",
                new String[]{TrackerLab.dateToStore(date)});
        // The flag is raised after any delete, so other code that reads this preference can tell
        // the diary data changed.
        MainPreferences.getInstance(this).setDataBaseChanged(true);
    }

    private void updateNotesData() {
        String notes = editNotes.getText().toString();
        // Non-empty text is inserted under the dairy_comment and date columns. Empty text instead
        // deletes the day's row, so clearing the field and saving removes the note.
        if (!notes.equals("")) {
            ContentValues values = new ContentValues();
            values.put("dairy_comment", notes);
            values.put("date", TrackerLab.dateToStore(date));

            getContentResolver().insert(ContractClass.Diary.CONTENT_URI, values);
            MainPreferences.getInstance(this).setDataBaseChanged(true);
        } else {
            deleteNotesData();
        }

        Bundle bundle = new Bundle();
        // This event is logged on both branches, with no parameters in the bundle.
        mFirebaseAnalytics.logEvent(MyApp.ANALYTICS_EVENT_NOTES_UPDATE, bundle);

    }
}
