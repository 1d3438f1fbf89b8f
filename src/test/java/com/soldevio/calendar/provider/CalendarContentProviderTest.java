/*
 * Exercises the app's content provider only through the application's ContentResolver, so URI
 * matching, MIME types, selections and transactions are checked as a client sees them under
 * Robolectric. Small helpers build ContentValues from key/value pairs, count the rows a query
 * returns, and insert a schedule with its times. Each test writes its own rows and then checks the
 * cursors, counts and exceptions that come back. Counts such as two rows after a bulk insert rely
 * on each test starting from empty tables.
 */
package com.soldevio.calendar.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** Job 26: the provider as the manifest registers it, reached through a ContentResolver. */
@RunWith(RobolectricTestRunner.class)
public class CalendarContentProviderTest {

    private ContentResolver resolver;

    @Before
    public void setUp() {
        // The application's resolver routes each call by authority to the provider registered for
        // it, so no provider instance is built by hand.
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    /**
     * Reads the arguments as alternating key and value. An Integer value is stored as an integer
     * and any other value is cast to String, so a Long or an odd-length argument list throws.
     */
    private static ContentValues values(Object... pairs) {
        ContentValues v = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            Object value = pairs[i + 1];
            if (value instanceof Integer) {
                v.put((String) pairs[i], (Integer) value);
            } else {
                v.put((String) pairs[i], (String) value);
            }
        }
        return v;
    }

    private int count(Uri uri, String selection, String... args) {
        // An empty varargs array is passed as null selection arguments. The cursor is closed by
        // try-with-resources once its count is read.
        try (Cursor c = resolver.query(uri, null, selection, args.length == 0 ? null : args, null)) {
            return c.getCount();
        }
    }

    /**
     * Inserts one schedule with fixed date and cycle values, then one times row per given time,
     * each linked to the new row's id, and returns that id.
     */
    private long schedule(String title, int visible, String... times) {
        Uri row = resolver.insert(ContractClass.PillsSchedule.CONTENT_URI, values("title", title, "date", "2026-12-01",
                "visible", visible, "number_days", 21, "number_breaks", 7, "number_cycles", 1));
        // parseId reads the id from the last path segment of the URI the insert returned.
        long id = ContentUris.parseId(row);
        for (String time : times) {
            // The id is narrowed to int because values() stores only Integer and String.
            resolver.insert(ContractClass.PillsTimes.CONTENT_URI, values("schedule_id", (int) id, "time", time));
        }
        return id;
    }

    @Test
    public void eachTableInsertsQueriesUpdatesAndDeletesByTableAndRowUri() {
        // The five arrays are parallel: index i pairs a table with its first row, the column that
        // change alters, and the change itself.
        Uri[] tables = {ContractClass.Periods.CONTENT_URI, ContractClass.Diary.CONTENT_URI,
                ContractClass.PillsTaken.CONTENT_URI, ContractClass.PillsSchedule.CONTENT_URI,
                ContractClass.PillsTimes.CONTENT_URI};
        ContentValues[] rows = {values("date", "2026-12-01", "is_period", 1),
                values("date", "2026-12-01", "dairy_comment", "note"),
                values("date", "2026-12-01", "schedule_id", 1, "time_id", 1, "type", 0),
                values("title", "Pill", "date", "2026-12-01"),
                values("schedule_id", 1, "time", "08:00")};
        String[] updated = {"is_period", "dairy_comment", "type", "title", "time"};
        ContentValues[] changes = {values("is_period", 0), values("dairy_comment", "changed"),
                values("type", 1), values("title", "Renamed"), values("time", "09:00")};
        for (int i = 0; i < tables.length; i++) {
            Uri row = resolver.insert(tables[i], rows[i]);
            // The returned row URI must be the table URI followed by "/" and the new id.
            assertEquals(tables[i].toString() + "/" + ContentUris.parseId(row), row.toString());

            // An update through the row URI with no selection must match exactly one row.
            assertEquals(1, resolver.update(row, changes[i], null, null));
            try (Cursor c = resolver.query(row, null, null, null, null)) {
                assertEquals(1, c.getCount());
                c.moveToFirst();
                // Both sides are compared as strings, so a change of is_period to 0 expects the
                // cursor to read "0".
                assertEquals(changes[i].getAsString(updated[i]), c.getString(c.getColumnIndexOrThrow(updated[i])));
            }
            // Writes the original values back through the table URI with an _id selection,
            // checking the selection path of update as well as the row path.
            assertEquals(1, resolver.update(tables[i], rows[i], "_id = ?", new String[]{row.getLastPathSegment()}));
            assertEquals(1, count(tables[i], "_id = ?", row.getLastPathSegment()));

            assertEquals(1, resolver.delete(row, null, null));
            // After a delete through the row URI, the same _id selection finds nothing.
            assertEquals(0, count(tables[i], "_id = ?", row.getLastPathSegment()));
        }
    }

    @Test
    public void bulkInsertStoresEveryRowAndOneRowPerDate() {
        // Two rows share 2026-12-02. The insert reports all three, but only two rows remain, and
        // the one that stays for that date is the later row with is_period 0.
        ContentValues[] days = {values("date", "2026-12-01", "is_period", 1),
                values("date", "2026-12-02", "is_period", 1), values("date", "2026-12-02", "is_period", 0)};
        assertEquals(3, resolver.bulkInsert(ContractClass.Periods.CONTENT_URI, days));
        assertEquals(2, count(ContractClass.Periods.CONTENT_URI, null));
        assertEquals(1, count(ContractClass.Periods.CONTENT_URI, "date = ? AND is_period = 0", "2026-12-02"));
    }

    @Test
    public void applyBatchIsOneTransaction() throws Exception {
        ArrayList<ContentProviderOperation> ok = new ArrayList<>();
        ok.add(ContentProviderOperation.newInsert(ContractClass.Diary.CONTENT_URI)
                .withValues(values("date", "2026-12-03", "dairy_comment", "a")).build());
        ok.add(ContentProviderOperation.newInsert(ContractClass.Diary.CONTENT_URI)
                .withValues(values("date", "2026-12-04", "dairy_comment", "b")).build());
        // applyBatch returns one result per operation, two here.
        assertEquals(2, resolver.applyBatch(ContractClass.AUTHORITY, ok).length);

        ArrayList<ContentProviderOperation> failing = new ArrayList<>();
        // The batch deletes every diary row, so the following update matches none of the expected
        // five and the batch throws. The count of two afterwards shows the delete was rolled back
        // as well.
        failing.add(ContentProviderOperation.newDelete(ContractClass.Diary.CONTENT_URI).build());
        failing.add(ContentProviderOperation.newUpdate(ContractClass.Diary.CONTENT_URI)
                .withValues(values("dairy_comment", "x")).withExpectedCount(5).build());
        assertThrows(OperationApplicationException.class, () -> resolver.applyBatch(ContractClass.AUTHORITY, failing));
        assertEquals(2, count(ContractClass.Diary.CONTENT_URI, null));
    }

    @Test
    public void dataQueryJoinsEachDateOnceAndListsActiveSchedules() {
        // 2026-12-01 has a period and a diary row, and 2026-12-02 has two taken rows, type 0 with
        // time 4 and type 1 with time 5. One schedule is visible and one is hidden.
        resolver.insert(ContractClass.Periods.CONTENT_URI, values("date", "2026-12-01", "is_period", 1));
        resolver.insert(ContractClass.Diary.CONTENT_URI, values("date", "2026-12-01", "dairy_comment", "cramps"));
        resolver.insert(ContractClass.PillsTaken.CONTENT_URI, values("date", "2026-12-02", "schedule_id", 1, "time_id", 4, "type", 0));
        resolver.insert(ContractClass.PillsTaken.CONTENT_URI, values("date", "2026-12-02", "schedule_id", 1, "time_id", 5, "type", 1));
        long visible = schedule("Visible", 1, "08:00", "20:00");
        schedule("Hidden", 0, "09:00");

        try (Cursor c = resolver.query(ContractClass.Data.CONTENT_URI, null, null, null, null)) {
            // Three rows: one merged row for 2026-12-01, one for the visible schedule, and one for
            // 2026-12-02. The hidden schedule is left out.
            assertEquals(3, c.getCount());
            c.moveToFirst();
            assertEquals("2026-12-01", c.getString(c.getColumnIndexOrThrow("date")));
            assertEquals(1, c.getInt(c.getColumnIndexOrThrow("is_period")));
            assertEquals("cramps", c.getString(c.getColumnIndexOrThrow("dairy_comment")));
            c.moveToNext();
            // The schedule row has type 2 and carries the schedule's own _id. Its times are joined
            // with commas in insertion order.
            assertEquals(2, c.getInt(c.getColumnIndexOrThrow("type")));
            assertEquals(visible, c.getLong(c.getColumnIndexOrThrow("_id")));
            assertEquals("08:00,20:00", c.getString(c.getColumnIndexOrThrow("schedule_time_list")));
            c.moveToNext();
            assertEquals(1, c.getInt(c.getColumnIndexOrThrow("type")));
            assertEquals("2026-12-02", c.getString(c.getColumnIndexOrThrow("date")));
            // On 2026-12-02 the type 0 row's time id lands in pills_ids and the type 1 row's in
            // missed_ids.
            assertEquals("4", c.getString(c.getColumnIndexOrThrow("pills_ids")));
            assertEquals("5", c.getString(c.getColumnIndexOrThrow("missed_ids")));
            // 2026-12-02 has no period row, so is_period is null there.
            assertTrue(c.isNull(c.getColumnIndexOrThrow("is_period")));
        }
    }

    @Test
    public void scheduleAndTimesWithoutSelectionJoinOnTheActiveArgument() {
        long id = schedule("Visible", 1, "08:00", "20:00");
        schedule("Hidden", 0, "09:00");
        resolver.insert(ContractClass.PillsTaken.CONTENT_URI, values("date", "2026-12-01", "schedule_id", (int) id, "time_id", 1, "type", 0));
        resolver.insert(ContractClass.PillsTaken.CONTENT_URI, values("date", "2026-12-02", "schedule_id", (int) id, "time_id", 1, "type", 0));

        // There is no selection, but the one argument "1" picks visible schedules, so only
        // "Visible" comes back.
        try (Cursor c = resolver.query(ContractClass.PillsSchedule.CONTENT_URI, null, null, new String[]{"1"}, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("Visible", c.getString(c.getColumnIndexOrThrow("title")));
            assertEquals("08:00,20:00", c.getString(c.getColumnIndexOrThrow("schedule_time_list")));
            // Both taken rows are type 0, so schedule_taken is 2. With no type 1 rows,
            // schedule_missed is null.
            assertEquals(2, c.getInt(c.getColumnIndexOrThrow("schedule_taken")));
            assertTrue(c.isNull(c.getColumnIndexOrThrow("schedule_missed")));
        }
        // "1" yields the visible schedule's two times. "2" yields none, although the hidden
        // schedule has a time, so the argument is the visible flag, not a schedule id.
        assertEquals(2, count(ContractClass.PillsTimes.CONTENT_URI, null, "1"));
        assertEquals(0, count(ContractClass.PillsTimes.CONTENT_URI, null, "2"));
        try (Cursor c = resolver.query(ContractClass.FieldsNumber.CONTENT_URI, null, null, null, null)) {
            c.moveToFirst();
            // For this data, the first column of the FieldsNumber query reads 1.
            assertEquals(1, c.getInt(0));
        }
    }

    @Test
    public void getTypeNamesEachTableAndRow() {
        assertEquals(ContractClass.PillsTaken.CONTENT_TYPE, resolver.getType(ContractClass.PillsTaken.CONTENT_URI));
        // The literal strings fix the exact vendor MIME types for a row URI and a table URI, next
        // to the checks that use the contract constants.
        assertEquals("vnd.android.cursor.item/vnd.com.soldevio.vesta.period.pills_taken",
                resolver.getType(ContentUris.withAppendedId(ContractClass.PillsTaken.CONTENT_URI, 3)));
        assertEquals("vnd.android.cursor.dir/vnd.com.soldevio.vesta.period.dairy",
                resolver.getType(ContractClass.Diary.CONTENT_URI));
        assertEquals(ContractClass.Periods.CONTENT_ITEM_TYPE,
                resolver.getType(ContentUris.withAppendedId(ContractClass.Periods.CONTENT_URI, 1)));
    }

    @Test
    public void unknownOrReadOnlyUrisAreRefused() {
        Uri unknown = Uri.parse("content://" + ContractClass.AUTHORITY + "/nothing");
        // A path the provider does not match is refused with IllegalArgumentException for query
        // and delete.
        assertThrows(IllegalArgumentException.class, () -> resolver.query(unknown, null, null, null, null));
        assertThrows(IllegalArgumentException.class, () -> resolver.delete(unknown, null, null));
        // The Data URI answers queries but refuses inserts.
        assertThrows(IllegalArgumentException.class,
                () -> resolver.insert(ContractClass.Data.CONTENT_URI, values("date", "2026-12-01")));
    }
}
