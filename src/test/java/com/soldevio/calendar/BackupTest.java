/*
 * Drives ExportActivity and ImportActivity through their buttons, the storage permission flow and
 * a faked file-picker result. Each test compares a dump of five provider tables before and after.
 * AsyncTask work runs on the calling thread, and the main looper is idled so that the result
 * dialog exists before resultText reads its message.
 */
package com.soldevio.calendar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.soldevio.calendar.provider.ContractClass;
import com.soldevio.calendar.settings.MainPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Jobs 17 and 18: CSV backup, export then import, through the real activities and provider. */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {

    /**
     * TABLES and COLUMNS are parallel: the projection at index t belongs to the table at index t.
     */
    private static final Uri[] TABLES = {ContractClass.Periods.CONTENT_URI, ContractClass.Diary.CONTENT_URI,
            ContractClass.PillsTaken.CONTENT_URI, ContractClass.PillsSchedule.CONTENT_URI,
            ContractClass.PillsTimes.CONTENT_URI};
    private static final String[][] COLUMNS = {ContractClass.Periods.ALL_COLUMNS_PROJECTION,
            ContractClass.Diary.ALL_COLUMNS_PROJECTION, ContractClass.PillsTaken.ALL_COLUMNS_PROJECTION,
            ContractClass.PillsSchedule.ALL_COLUMNS_PROJECTION, ContractClass.PillsTimes.ALL_COLUMNS_PROJECTION};

    private Context context;
    private ContentResolver resolver;

    @Before
    public void setUp() {
        ReflectionHelpers.setStaticField(MainPreferences.class, "INSTANCE", null);
        context = RuntimeEnvironment.getApplication();
        resolver = context.getContentResolver();
        // The tasks' background work runs on the calling thread; their results still come through the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private void grantStorage() {
        // Granting both permissions lets export and import go ahead without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private static File[] backups() {
        // listFiles gives null when the folder does not exist, which is turned into a count of 0.
        File[] files = new File(Environment.getExternalStorageDirectory(), MainPreferences.BACKUP_STORAGE_FOLDER).listFiles();
        return files == null ? new File[0] : files;
    }

    /** Clicks the screen's done button and returns the text of the result dialog. */
    private String runTask(Activity activity) {
        activity.findViewById(R.id.fabDone).performClick();
        return resultText();
    }

    private static String resultText() {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog result = ShadowDialog.getLatestDialog();
        // Expects the latest dialog to have the standard message view; otherwise this throws.
        return ((TextView) result.findViewById(android.R.id.message)).getText().toString();
    }

    private void insert(Uri table, Object... pairs) {
        ContentValues v = new ContentValues();
        // pairs alternates column name and value, and each value is stored as text, e.g. 1 becomes
        // "1". An odd count throws.
        for (int i = 0; i < pairs.length; i += 2) {
            v.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        resolver.insert(table, v);
    }

    private List<String> dump() {
        List<String> rows = new ArrayList<>();
        for (int t = 0; t < TABLES.length; t++) {
            // "_id > 0" selects every row with a positive id, and ordering by _id makes two dumps
            // compare row by row. Each row reads like "tableSegment|col1|col2|...".
            try (Cursor c = resolver.query(TABLES[t], COLUMNS[t], "_id > ?", new String[]{"0"}, "_id")) {
                while (c.moveToNext()) {
                    StringBuilder row = new StringBuilder(TABLES[t].getLastPathSegment());
                    for (int i = 0; i < c.getColumnCount(); i++) {
                        row.append('|').append(c.getString(i));
                    }
                    rows.add(row.toString());
                }
            }
        }
        return rows;
    }

    private ImportActivity importWith(Uri file) {
        ImportActivity activity = Robolectric.buildActivity(ImportActivity.class).setup().get();
        activity.findViewById(R.id.editFile).performClick();
        // Clicking editFile starts the picker for a result, and the test answers it with RESULT_OK
        // and the file's Uri.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(file));
        return activity;
    }

    @Test
    public void exportThenImportGivesBackTheSameData() {
        insert(ContractClass.Periods.CONTENT_URI, "date", "2025-01-02", "is_period", 1, "temperature", "36.6");
        insert(ContractClass.Periods.CONTENT_URI, "date", "2025-01-03", "ovulation_test", 1, "sex", 2);
        // The comment holds a semicolon and quotes, so the round trip must keep the separator and
        // quoting intact.
        insert(ContractClass.Diary.CONTENT_URI, "date", "2025-01-02", "dairy_comment", "tired; \"sleep\"");
        insert(ContractClass.PillsSchedule.CONTENT_URI, "title", "Pill", "date", "2025-01-01",
                "number_days", 21, "number_breaks", 7, "number_cycles", 1);
        insert(ContractClass.PillsTimes.CONTENT_URI, "schedule_id", 1, "time", "08:00");
        insert(ContractClass.PillsTimes.CONTENT_URI, "schedule_id", 1, "time", "20:30");
        insert(ContractClass.PillsTaken.CONTENT_URI, "date", "2025-01-02", "schedule_id", 1, "time_id", 1, "type", 1);
        // A second, hidden schedule; its single time gets id 3.
        insert(ContractClass.PillsSchedule.CONTENT_URI, "title", "Hidden", "date", "2025-01-01", "visible", 0);
        insert(ContractClass.PillsTimes.CONTENT_URI, "schedule_id", 2, "time", "12:00");
        List<String> before = dump();
        grantStorage();

        ExportActivity export = Robolectric.buildActivity(ExportActivity.class).setup().get();
        String message = runTask(export);
        assertTrue(message, message.startsWith(context.getString(R.string.backup_export_successful)));
        assertTrue(message, message.endsWith(MainPreferences.BACKUP_STORAGE_FOLDER));
        File[] files = backups();
        assertEquals(1, files.length);
        // The name is "backup", then six underscore-separated number groups, then ".csv".
        assertTrue(files[0].getName(), files[0].getName().matches("backup(_\\d+){6}\\.csv"));

        // The data changes after the backup: import must put back exactly what was saved.
        resolver.delete(ContractClass.Periods.CONTENT_URI, null, null);
        insert(ContractClass.Diary.CONTENT_URI, "date", "2025-02-01", "dairy_comment", "later");

        ImportActivity importer = importWith(Uri.fromFile(files[0]));
        assertEquals(context.getString(R.string.backup_import_successful), runTask(importer));
        // The dumps include ids, so import must restore the rows with the same _id values.
        assertEquals(before, dump());
        // The shown schedule's two times are re-armed, the hidden one's is not.
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        List<Integer> armed = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            // Each alarm's saved intent names the time it fires for; times 1 and 2 belong to the
            // visible schedule, and time 3 belongs to the hidden one.
            armed.add(shadowOf(alarm.operation).getSavedIntent().getIntExtra("time_id", 0));
        }
        // Sorted because the order of scheduled alarms is not fixed.
        Collections.sort(armed);
        assertEquals(List.of(1, 2), armed);
    }

    @Test
    public void aFileThatIsNoBackupIsReportedAndChangesNothing() throws IOException {
        insert(ContractClass.Diary.CONTENT_URI, "date", "2025-01-02", "dairy_comment", "kept");
        List<String> before = dump();
        grantStorage();
        File file = new File(context.getCacheDir(), "notes.csv");
        try (FileWriter w = new FileWriter(file)) {
            // Semicolon-separated, but its header matches no table, so it is not a backup.
            w.write("shopping;list\nmilk;2\n");
        }

        ImportActivity importer = importWith(Uri.fromFile(file));
        assertEquals(context.getString(R.string.backup_import_failed), runTask(importer));
        assertEquals(before, dump());

        // A backup with a row too short for its table fails the same way.
        try (FileWriter w = new FileWriter(file)) {
            // The header names three columns but the row has two values.
            w.write("_id;date;is_period\n1;2025-01-02\n");
        }
        assertEquals(context.getString(R.string.backup_import_failed), runTask(importWith(Uri.fromFile(file))));
        assertEquals(before, dump());
    }

    @Test
    public void withoutPermissionTheScreensAskFirstAndImportNeedsAChosenFile() {
        ExportActivity export = Robolectric.buildActivity(ExportActivity.class).setup().get();
        export.findViewById(R.id.fabDone).performClick();
        String[] asked = shadowOf(export).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked);
        // After a denial nothing is written; the same request code then comes back granted and the
        // export runs.
        export.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, backups().length);
        export.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(resultText().startsWith(context.getString(R.string.backup_export_successful)));
        assertEquals(1, backups().length);

        ImportActivity importer = Robolectric.buildActivity(ImportActivity.class).setup().get();
        // With no file chosen, import shows the required-fields toast and never asks for
        // permission.
        importer.findViewById(R.id.fabDone).performClick();
        assertEquals(context.getString(R.string.required_fields), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(importer).getLastRequestedPermission());
    }
}
