/*
 * Writes the stored data into one semicolon-separated CSV file on external storage. A tap on the
 * fab calls exportData, which starts the export at once if write permission is granted and
 * otherwise requests it; onRequestPermissionsResult starts the export when the grant arrives.
 * ExportDatabaseCSVTask shows a progress dialog, waits a second, then in the background writes
 * five tables one after another into a single file named after the current time, each table
 * starting with its own header row. The integer result then decides which result dialog is shown.
 */
package com.soldevio.calendar;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.soldevio.calendar.model.TrackerLab;
import com.soldevio.calendar.provider.ContractClass;
import com.soldevio.calendar.settings.MainPreferences;
import com.github.clans.fab.FloatingActionButton;
import com.opencsv.CSVWriter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;

public class ExportActivity extends VisibleActivity {

    /**
     * Request code that onRequestPermissionsResult matches to resume the export.
     */
    private static final int REQUEST_WRITE_EXTERNAL_STORAGE = 1;

    private FloatingActionButton fab;
    private Typeface fontLight;
    /** Coordinator Layout **/
    private CoordinatorLayout coordinatorLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        /** Set activity theme and layout**/
        TypedArray styles = getResources().obtainTypedArray(R.array.theme_style_array);
        // The theme must be applied before super.onCreate and setContentView so the layout is
        // inflated with it.
        setTheme(styles.getResourceId(MainPreferences.getInstance(this).getThemeId(), 0));
        styles.recycle();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_export);

        // Loaded before initLayout, which applies it to the title text.
        fontLight = Typeface.createFromAsset(getApplicationContext().getAssets(), getString(R.string.custom_font_light));

        initFab();
        initToolBar();
        initLayout();
    }

    /**
     * Sets toolbar properties
     **/
    private void initToolBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbarTitle);
        setSupportActionBar(toolbar);

        // The visible title comes from the custom toolbarTitle view, so the action bar's own title
        // is cleared.
        getSupportActionBar().setTitle("");

        Typeface fontTitle = Typeface.createFromAsset(getApplicationContext().getAssets(), getString(R.string.custom_font_title));
        toolbarTitle.setTypeface(fontTitle);

        Drawable icon;

        // Right-to-left layouts use the forward arrow so it still points toward the screen edge.
        if (TrackerLab.isRTL()) {
            icon = AppCompatResources.getDrawable(this, R.drawable.ic_arrow_forward_white_24dp);
        } else {
            icon = AppCompatResources.getDrawable(this, R.drawable.ic_arrow_back_white_24dp);
        }
        icon.setColorFilter(ContextCompat.getColor(this, R.color.color_text_title), PorterDuff.Mode.SRC_IN);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(icon);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Sets layout properties
     **/
    private void initLayout() {
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);

        TextView mTextTitle = (TextView) findViewById(R.id.textTitle);
        mTextTitle.setTypeface(fontLight);
    }

    private void initFab() {
        fab = (FloatingActionButton) findViewById(R.id.fabDone);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // An IOException here is only printed; the user gets no message.
                    exportData();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void exportData() throws IOException {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            exportDataExecute();
        } else {
            // The request is asynchronous, so nothing is exported now; the export starts from
            // onRequestPermissionsResult if the user grants it.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_EXTERNAL_STORAGE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_WRITE_EXTERNAL_STORAGE: {
                // An empty result array or a denial leaves the screen unchanged, with no export
                // and no message.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    exportDataExecute();
                }
            }
        }
    }

    private void exportDataExecute() {
        // A fresh task is created on every call because an AsyncTask instance can be executed only
        // once.
        new ExportDatabaseCSVTask(this).execute();
    }


    /**
     * Runs the export off the main thread; the Integer result is 1 for success, 0 for a write
     * error and -1 for a cancelled export.
     */
    private class ExportDatabaseCSVTask extends AsyncTask<String, Void, Integer> {
        private AlertDialog alertDialogProcess;
        private Context context;

        public ExportDatabaseCSVTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            AlertDialog.Builder dBuilder = new AlertDialog.Builder(context);
            dBuilder.setTitle(R.string.pref_backup_export_title);
            dBuilder.setView(R.layout.progress_data);
            // Back presses and outside taps do not close the dialog, so the Cancel button is the
            // only way to stop the export.
            dBuilder.setCancelable(false);
            dBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // cancel(false) does not interrupt the thread; it only sets the flag that
                    // queryTable checks before each row.
                    cancel(false);
                }
            });

            alertDialogProcess = dBuilder.show();
        }

        /**
         * Returns 1 on success, -1 if cancelled, 0 on write error
         */
        @Override
        protected Integer doInBackground(final String... args) {

            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            boolean success;

            try {
                success = exportTable();
                // false means a table loop saw the cancel flag, which leads to the -1 return
                // below.
                if (success) return 1;
            } catch (IOException e) {
                return 0;
            }
            return -1;
        }

        @Override
        @SuppressLint("NewApi")
        protected void onPostExecute(final Integer success) {

            // For -1 no result dialog is shown; for 1 or 0 a success or failure message is built,
            // and the progress dialog is dismissed either way.
            if (success != -1) {
                AlertDialog.Builder mDialog = new AlertDialog.Builder(context);
                mDialog.setTitle(R.string.pref_backup_export_title);
                if (success == 1) {

                    // The success message also names the backup folder, relative to external
                    // storage, so the user can find the file.
                    mDialog.setMessage(getString(R.string.backup_export_successful) + "\n\n" + MainPreferences.BACKUP_STORAGE_FOLDER);
                } else {
                    mDialog.setMessage(getString(R.string.backup_export_failed));
                }

                mDialog.setCancelable(true);
                mDialog.setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                mDialog.show();
            }

            alertDialogProcess.dismiss();

        }

        private boolean exportTable() throws IOException {
            // The backup folder path is appended to the absolute path of the external storage
            // root.
            String pathDir = Environment.getExternalStorageDirectory().getAbsolutePath() + MainPreferences.BACKUP_STORAGE_FOLDER;

            File file = new File(pathDir);
            if (!file.exists()) {
                // mkdirs also creates any missing parent folders.
                file.mkdirs();
            }

            Calendar calendar = Calendar.getInstance();
            // Calendar.MONTH starts at zero, hence the +1; fields are not zero-padded, so a time
            // of 14:07:09 adds "_14_7_9" to the name.
            File newFile = new File(file, "backup_"+calendar.get(Calendar.YEAR)+"_"+(calendar.get(Calendar.MONTH)+1)+"_"+calendar.get(Calendar.DAY_OF_MONTH)+"_"+calendar.get(Calendar.HOUR_OF_DAY)+"_"+calendar.get(Calendar.MINUTE)+"_"+calendar.get(Calendar.SECOND)+".csv");

            // Semicolon is used as the field separator instead of a comma.
            CSVWriter csvWrite = new CSVWriter(new FileWriter(newFile), ';');
            // Tables are appended to the same writer in this order; if any one is cancelled, the
            // writer is closed and the file keeps only the rows written so far.
            if (!queryTable(csvWrite, ContractClass.Periods.CONTENT_URI, ContractClass.Periods.ALL_COLUMNS_PROJECTION, null, null)) {
                csvWrite.close();
                return false;
            }
            if (!queryTable(csvWrite, ContractClass.Diary.CONTENT_URI, ContractClass.Diary.ALL_COLUMNS_PROJECTION, null, null)) {
                csvWrite.close();
                return false;
            }
            if (!queryTable(csvWrite, ContractClass.PillsTaken.CONTENT_URI, ContractClass.PillsTaken.ALL_COLUMNS_PROJECTION, null, null)) {
                csvWrite.close();
                return false;
            }
            // The schedule and times tables exclude rows whose _id is 0 or less.
            if (!queryTable(csvWrite, ContractClass.PillsSchedule.CONTENT_URI, ContractClass.PillsSchedule.ALL_COLUMNS_PROJECTION,
                    "_id > ?", new String[]{"0"})) {
                csvWrite.close();
                return false;
            }
            if (!queryTable(csvWrite, ContractClass.PillsTimes.CONTENT_URI, ContractClass.PillsTimes.ALL_COLUMNS_PROJECTION,
                    "_id > ?", new String[]{"0"})) {
                csvWrite.close();
                return false;
            }
            // Closing the writer also closes the underlying FileWriter and flushes the CSV to
            // disk.
            csvWrite.close();

            return true;
        }

        /**
         * Queries one table, writes its column names as a header row, then writes each row's
         * values as strings. It returns false as soon as cancellation is seen and true once every
         * row is written.
         */
        private boolean queryTable(CSVWriter csvWrite, Uri contentUri, String[] projection, String selection, String[] selectionArgs) throws IOException {
            Cursor cursor = context.getContentResolver().query(contentUri, projection, selection, selectionArgs, null);
            csvWrite.writeNext(cursor.getColumnNames());

            while (cursor.moveToNext()) {
                // Checked before each row, so a cancel stops the export within one row.
                if (isCancelled()) {
                    cursor.close();
                    return false;
                }
                // Each row is read through getString in column order, matching the header written
                // above.
                String arrStr[] = new String[cursor.getColumnNames().length];
                for (int i = 0; i < cursor.getColumnNames().length; i++)
                    arrStr[i] = cursor.getString(i);
                csvWrite.writeNext(arrStr);
            }
            cursor.close();

            return true;
        }
    }

}
