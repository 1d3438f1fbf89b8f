/*
 * Lets the user pick a semicolon-separated CSV backup and replaces the periods, diary and pill
 * tables with its rows. Tapping the file field opens a chooser, and the chosen URI is written into
 * editFile. Tapping the FAB checks that a file was chosen and that read-storage permission is
 * held, and asks for it if needed. It then starts ImportDatabaseCSVTask. That task shows a
 * progress dialog, parses the file in the background, deletes and inserts everything in one
 * applyBatch, schedules alarms for active visible pill schedules and shows a result dialog.
 */
package com.soldevio.calendar;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.soldevio.calendar.helper.TextInputHint;
import com.soldevio.calendar.model.TrackerLab;
import com.soldevio.calendar.notification.AlarmPillsReceiver;
import com.soldevio.calendar.provider.ContractClass;
import com.soldevio.calendar.settings.MainPreferences;
import com.github.clans.fab.FloatingActionButton;
import com.opencsv.CSVReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class ImportActivity extends VisibleActivity {

    public static final int CHOOSE_FILE_REQUESTCODE = 1;
    private static final int REQUEST_READ_EXTERNAL_STORAGE = 2;

    private CoordinatorLayout coordinatorLayout;

    private Typeface fontLight, fontBold;
    private FloatingActionButton fab;
    private EditText editFile;

    protected void onCreate(@Nullable Bundle savedInstanceState) {

        // The theme must be set before super.onCreate and setContentView so the inflated layout
        // uses it; the preference index selects a style from theme_style_array, with 0 as the
        // fallback resource id.
        TypedArray a = getResources().obtainTypedArray(R.array.theme_style_array);
        int style = a.getResourceId(MainPreferences.getInstance(this).getThemeId(), 0);
        setTheme(style);
        a.recycle();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import);

        // The fonts are created before initLayout, which applies them to the views.
        fontLight = Typeface.createFromAsset(getApplicationContext().getAssets(), this.getString(R.string.custom_font_light));
        fontBold = Typeface.createFromAsset(getApplicationContext().getAssets(), this.getString(R.string.custom_font_bold));

        initFab();

        initToolBar();

        initLayout();

    }

    private void initToolBar() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbarTitle);

        setSupportActionBar(toolbar);
        // The title is left empty because the custom toolbarTitle view shows the text.
        getSupportActionBar().setTitle("");

        Typeface fontTitle = Typeface.createFromAsset(getApplicationContext().getAssets(), this.getString(R.string.custom_font_title));
        toolbarTitle.setTypeface(fontTitle);

        // The arrow points forward in right-to-left layouts, so it still faces the screen edge.
        Drawable drawableArrowIcon = AppCompatResources.getDrawable(ImportActivity.this, TrackerLab.isRTL() ? R.drawable.ic_arrow_forward_white_24dp : R.drawable.ic_arrow_back_white_24dp);
        drawableArrowIcon.setColorFilter(ContextCompat.getColor(ImportActivity.this, R.color.color_text_title), PorterDuff.Mode.SRC_IN);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(drawableArrowIcon);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImportActivity.this.onBackPressed();
            }
        });

    }

    private void initLayout() {

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);

        // initialize file name section

        TextView titleSectionFile = (TextView) findViewById(R.id.sectionNameFile);
        titleSectionFile.setTypeface(fontBold);

        TextInputHint textViewFile = (TextInputHint) findViewById(R.id.hintFile);
        textViewFile.setTypeface(fontLight);

        editFile = (EditText) findViewById(R.id.editFile);
        editFile.setTypeface(fontLight);
        // Touch does not give the field focus, so the keyboard never opens; its text is set only
        // from the chooser result.
        editFile.setFocusableInTouchMode(false);

        editFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any MIME type is accepted, and the CSV format is checked only later, by parsing.
                openFile("*/*");
            }
        });

    }

    private void initFab() {

        fab = (FloatingActionButton) findViewById(R.id.fabDone);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    importData();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * Two intents are built. The standard ACTION_GET_CONTENT intent always works as a fallback.
     * The vendor pick action is used only if some activity resolves it. In that case the chooser
     * leads with the vendor action and also offers the standard intent through
     * EXTRA_INITIAL_INTENTS.
     */
    public void openFile(String mimeType) {

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(mimeType);
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        Intent intent2 = new Intent("com.sec.android.app.myfiles.PICK_DATA");
        intent2.putExtra("CONTENT_TYPE", mimeType);
        intent2.addCategory(Intent.CATEGORY_DEFAULT);

        Intent chooserIntent;

        if (getPackageManager().resolveActivity(intent2, 0) != null) {
            // it is device with samsung file manager
            chooserIntent = Intent.createChooser(intent2, getString(R.string.label_open_file));
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{intent});
        } else {
            chooserIntent = Intent.createChooser(intent, getString(R.string.label_open_file));
        }

        try {
            startActivityForResult(chooserIntent, CHOOSE_FILE_REQUESTCODE);
        } catch (ActivityNotFoundException e) {
            // Shown when no activity can handle the chooser intent.
            TrackerLab.showSnackBar(R.string.label_no_file_manager, ImportActivity.this);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == CHOOSE_FILE_REQUESTCODE) {
            if (resultCode == Activity.RESULT_OK) {
                // The chosen URI is stored as text and parsed back by Uri.parse in
                // importDataFromFile; a cancelled pick leaves the field unchanged.
                editFile.setText(data.getDataString());
            }
        }

    }

    private void importData() throws IOException {

        if (!editFile.getText().toString().equals("")) {

            // If permission is missing, the import resumes in onRequestPermissionsResult, and only
            // after the user grants it.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                importDataFromFileExecute();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_READ_EXTERNAL_STORAGE);
            }

        } else {

            TrackerLab.showSnackBar(R.string.required_fields, ImportActivity.this);

        }

    }

    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        switch (requestCode) {

            case REQUEST_READ_EXTERNAL_STORAGE:
                // One permission was requested, so only the first result is read; an empty array,
                // as from an interrupted request, starts nothing.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    importDataFromFileExecute();
                }
                break;

        }

    }

    private void importDataFromFileExecute() {
        // The URI goes through the constructor, and execute gets no params, so doInBackground
        // ignores its varargs.
        new ImportDatabaseCSVTask(ImportActivity.this, editFile.getText().toString()).execute();
    }

    /**
     * The result code means this: 1 means rows were imported, 0 means nothing was imported or
     * reading or parsing failed, and -1 means the task was cancelled mid-loop or the batch failed.
     * After cancel, AsyncTask calls onCancelled instead of onPostExecute.
     */
    private class ImportDatabaseCSVTask extends AsyncTask<String, Void, Integer> {

        private Context context;
        private AlertDialog alertDialogProcess;
        private String url;

        public ImportDatabaseCSVTask(Context context, String url) {
            this.context = context;
            this.url = url;
        }

        protected void onPreExecute() {

            final AlertDialog.Builder builderProcess = new AlertDialog.Builder(this.context);

            builderProcess.setTitle(R.string.pref_backup_import_title);
            builderProcess.setView(R.layout.progress_data);
            // The dialog cannot be dismissed by back or an outside tap, so only the Cancel button
            // closes it early.
            builderProcess.setCancelable(false);

            builderProcess.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    // cancel(false) does not interrupt the thread; the background work sees it
                    // through isCancelled before the loop and at each row.
                    cancel(false);
                }
            });

            alertDialogProcess = builderProcess.show();

        }

        @Override
        protected Integer doInBackground(String... params) {

            try {
                // A one-second pause before reading; an interrupt only cuts it short.
                Thread.sleep(1000);
            } catch (InterruptedException ie) {
                ie.printStackTrace();
            }

            try {
                if (!isCancelled()) {

                    try {
                        // An IOException from opening or reading the file, or a row too short or
                        // not numeric where a number is read, falls through to 0, which shows the
                        // failure message. Errors from applyBatch return -1.
                        return importDataFromFile(url);
                    } catch (RemoteException e) {
                        TrackerLab.showSnackBar(R.string.wrong_error, ImportActivity.this);
                        return -1;
                    } catch (OperationApplicationException e) {
                        TrackerLab.showSnackBar(R.string.wrong_error, ImportActivity.this);
                        return -1;
                    }

                } else {
                    // A cancel during the pause ends with 0, before the file is even opened.
                    return 0;
                }

            } catch (IOException | ArrayIndexOutOfBoundsException | NumberFormatException e) {
                return 0;
            }

        }

        @SuppressLint("NewApi")
        protected void onPostExecute(final Integer code) {

            // A -1 code shows no result dialog, but the progress dialog below is still dismissed.
            if (code != -1) {

                AlertDialog.Builder builder = new AlertDialog.Builder(context);

                builder.setTitle(R.string.pref_backup_import_title);

                if (code > 0) {
                    builder.setMessage(ImportActivity.this.getString(R.string.backup_import_successful));
                } else {
                    builder.setMessage(ImportActivity.this.getString(R.string.backup_import_failed));
                }

                builder.setCancelable(true);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                builder.show();

            }

            alertDialogProcess.dismiss();

        }

        /**
         * The whole file is read into memory before any operation is built. Each section begins
         * with a header row, and the third header cell decides the target table. Rows before the
         * first header fall through every branch and are ignored.
         */
        private int importDataFromFile(String url) throws IOException, RemoteException, OperationApplicationException {

            Uri uri = Uri.parse(url);
            InputStream input = ImportActivity.this.getContentResolver().openInputStream(uri);
            InputStreamReader streamReader = new InputStreamReader(input);

            // Cells are split on ';', not on commas.
            CSVReader reader = new CSVReader(streamReader, ';');
            List<String[]> csvRows = reader.readAll();
            reader.close();

            ArrayList<ContentProviderOperation> operations = new ArrayList<>();

            // The five deletes come first in the list, so the batch empties every table before
            // inserting; an import therefore replaces data rather than merging it.
            operations.add(ContentProviderOperation.newDelete(ContractClass.Periods.CONTENT_URI).build());
            operations.add(ContentProviderOperation.newDelete(ContractClass.Diary.CONTENT_URI).build());
            operations.add(ContentProviderOperation.newDelete(ContractClass.PillsTaken.CONTENT_URI).build());
            operations.add(ContentProviderOperation.newDelete(ContractClass.PillsSchedule.CONTENT_URI).build());
            operations.add(ContentProviderOperation.newDelete(ContractClass.PillsTimes.CONTENT_URI).build());

            // If no data row is found, the batch is never applied, so existing data stays
            // untouched and 0 is returned.
            boolean isImport = false;
            String tableName = "";

            ArrayList<Integer> pillsScheduleList = new ArrayList<>();
            ArrayList<String[]> pillsTimesList = new ArrayList<>();

            // Example: the header "_id;date;is_period;…" sets tableName to periods, and the next
            // row "5;d;1;;;;" inserts _id 5, date d and is_period 1, with the other four columns
            // NULL.
            for (String[] csvRow : csvRows) {

                if (isCancelled()) {
                    // Returning before applyBatch means none of the queued deletes or inserts run.
                    return -1;
                }

                // Rows with an empty first cell, such as blank lines between sections, are
                // skipped.
                if (csvRow[0].equals("")) {
                    continue;
                }

                // csvRow[2] is read only when the first cell is "_id", so a short header row
                // throws and the task returns 0.
                if (csvRow[0].equals("_id") && csvRow[2].equals("is_period")) { // check periods header after skip empty line

                    tableName = "periods";
                    continue;

                } else if (csvRow[0].equals("_id") && csvRow[2].equals("dairy_comment")) { // check dairy header

                    tableName = "dairy";
                    continue;

                } else if (csvRow[0].equals("_id") && csvRow[2].equals("schedule_id")) { // check pills taken header

                    tableName = "pills_taken";
                    continue;

                } else if (csvRow[0].equals("_id") && csvRow[2].equals("visible")) { // check pills schedule header

                    tableName = "pills_schedule";
                    continue;

                } else if (csvRow[0].equals("_id") && csvRow[2].equals("time")) { // check pills times header

                    tableName = "pills_times";
                    continue;

                }

                // A periods row needs at least seven cells; empty optional cells become SQL NULL
                // instead of empty strings.
                if (tableName.equals("periods")) {

                    ContentValues contentValues = new ContentValues();

                    contentValues.put("_id", csvRow[0]);
                    contentValues.put("date", csvRow[1]);

                    if (csvRow[2].equals("")) {
                        contentValues.putNull("is_period");
                    } else {
                        contentValues.put("is_period", csvRow[2]);
                    }

                    if (csvRow[3].equals("")) {
                        contentValues.putNull("ovulation_test");
                    } else {
                        contentValues.put("ovulation_test", csvRow[3]);
                    }

                    if (csvRow[4].equals("")) {
                        contentValues.putNull("pregnancy_test");
                    } else {
                        contentValues.put("pregnancy_test", csvRow[4]);
                    }

                    if (csvRow[5].equals("")) {
                        contentValues.putNull("sex");
                    } else {
                        contentValues.put("sex", csvRow[5]);
                    }

                    if (csvRow[6].equals("")) {
                        contentValues.putNull("temperature");
                    } else {
                        contentValues.put("temperature", csvRow[6]);
                    }

                    operations.add(ContentProviderOperation.newInsert(ContractClass.Periods.CONTENT_URI)
                            .withValues(contentValues)
                            .build());

                    isImport = true;

                } else if (tableName.equals("dairy")) {

                    ContentValues contentValues = new ContentValues();

                    contentValues.put("_id", csvRow[0]);
                    contentValues.put("date", csvRow[1]);
                    // A diary row needs at least three cells, and the comment is stored as given,
                    // even when empty.
                    contentValues.put("dairy_comment", csvRow[2]);

                    operations.add(ContentProviderOperation.newInsert(ContractClass.Diary.CONTENT_URI)
                            .withValues(contentValues)
                            .build());

                    isImport = true;

                } else if (tableName.equals("pills_taken")) {

                    ContentValues contentValues = new ContentValues();

                    contentValues.put("_id", csvRow[0]);
                    contentValues.put("date", csvRow[1]);
                    contentValues.put("schedule_id", csvRow[2]);
                    contentValues.put("time_id", csvRow[3]);
                    // A pills_taken row needs at least five cells, and every one of them is stored
                    // as given.
                    contentValues.put("type", csvRow[4]);

                    operations.add(ContentProviderOperation.newInsert(ContractClass.PillsTaken.CONTENT_URI)
                            .withValues(contentValues)
                            .build());

                    if (!isImport)
                        isImport = true;

                } else if (tableName.equals("pills_schedule")) {

                    // pills_schedule rows need ten cells, and "active" and "visible" must parse as
                    // integers or the import fails.
                    ContentValues contentValues = new ContentValues();

                    contentValues.put("_id", csvRow[0]);
                    contentValues.put("active", csvRow[1]);
                    contentValues.put("visible", csvRow[2]);
                    contentValues.put("title", csvRow[3]);
                    contentValues.put("date", csvRow[4]);
                    contentValues.put("count_days", csvRow[5]);

                    if (csvRow[6].equals("")) {
                        contentValues.putNull("number_days");
                    } else {
                        contentValues.put("number_days", csvRow[6]);
                    }

                    if (csvRow[7].equals("")) {
                        contentValues.putNull("number_breaks");
                    } else {
                        contentValues.put("number_breaks", csvRow[7]);
                    }

                    if (csvRow[8].equals("")) {
                        contentValues.putNull("number_cycles");
                    } else {
                        contentValues.put("number_cycles", csvRow[8]);
                    }

                    if (csvRow[9].equals("")) {
                        contentValues.putNull("schedule_comment");
                    } else {
                        contentValues.put("schedule_comment", csvRow[9]);
                    }

                    operations.add(ContentProviderOperation.newInsert(ContractClass.PillsSchedule.CONTENT_URI)
                            .withValues(contentValues)
                            .build());

                    if (!isImport)
                        isImport = true;

                    // Example: "7;1;1;…" records schedule 7 for alarms, while "8;1;0;…" does not.
                    if ((Integer.parseInt(csvRow[1]) == 1) && (Integer.parseInt(csvRow[2]) == 1)) {
                        pillsScheduleList.add(Integer.parseInt(csvRow[0]));
                    }

                } else if (tableName.equals("pills_times")) {

                    ContentValues contentValues = new ContentValues();

                    contentValues.put("_id", csvRow[0]);
                    contentValues.put("schedule_id", csvRow[1]);
                    // A pills_times row needs at least three cells, and its second cell must parse
                    // as an integer.
                    contentValues.put("time", csvRow[2]);

                    operations.add(ContentProviderOperation.newInsert(ContractClass.PillsTimes.CONTENT_URI)
                            .withValues(contentValues)
                            .build());

                    if (!isImport)
                        isImport = true;

                    // The alarm is set only once applyBatch has stored the rows.
                    if (pillsScheduleList.contains(Integer.parseInt(csvRow[1]))) {
                        pillsTimesList.add(csvRow);
                    }

                }

            }

            if (isImport) {

                // All deletes and inserts go to one authority in a single call; RemoteException or
                // OperationApplicationException propagates to doInBackground, which returns -1.
                ImportActivity.this.getContentResolver().applyBatch(ContractClass.AUTHORITY, operations);

                // The same time value is passed for both time arguments.
                for (String[] csvRow : pillsTimesList) {
                    // The arguments are the time row id, its schedule id and the time cell; a
                    // non-numeric id here throws NumberFormatException after the batch has already
                    // been applied.
                    AlarmPillsReceiver.scheduleAlarmPills(ImportActivity.this, MyApp.ALARM_ACTION_PILLS, Integer.parseInt(csvRow[0]), Integer.parseInt(csvRow[1]), csvRow[2], csvRow[2], 0L);
                }

                // The flag is set only after a successful batch.
                MainPreferences.getInstance(ImportActivity.this).setDataBaseChanged(true);

                return 1;
            } else {

                return 0;
            }

        }

    }

}
