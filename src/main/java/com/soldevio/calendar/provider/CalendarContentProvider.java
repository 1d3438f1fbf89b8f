package com.soldevio.calendar.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Provides access to the calendar database: periods, dairy entries, taken pills,
 * pill schedules and pill times.
 */

public class CalendarContentProvider extends ContentProvider {

	// The incoming URI matches the URI pattern for all calendar data
	private static final int DATA = 1;

	// The incoming URI matches the URI pattern for periods
	private static final int PERIODS = 2;

	// The incoming URI matches the periods ID URI pattern
	private static final int PERIODS_ID = 3;

	// The incoming URI matches the URI pattern for dairy
	private static final int DAIRY = 4;

	// The incoming URI matches the dairy ID URI pattern for dairy
	private static final int DAIRY_ID = 5;

	// The incoming URI matches the URI pattern PillsTaken
	private static final int PILLS_TAKEN = 6;

	// The incoming URI matches the PillsTaken ID
	private static final int PILLS_TAKEN_ID = 7;

	// The incoming URI matches the PillsSchedule
	private static final int PILLS_SCHEDULE = 8;

	// The incoming URI matches the PillsSchedule ID
	private static final int PILLS_SCHEDULE_ID = 9;

	// The incoming URI matches the PillsTimes
	private static final int PILLS_TIMES = 10;

	// The incoming URI matches the PillsTimes ID
	private static final int PILLS_TIMES_ID = 11;

	// The incoming URI matches the fields number
	private static final int FIELDS_NUMBER = 101;

	/**
	 * A UriMatcher instance
	 */
	private static final UriMatcher sUriMatcher;

	// Projection maps that return all columns of each table
	private static HashMap<String, String> sPeriodsProjectionMap;
	/**
	 * Each map sends a column name to itself. With a map set, SQLiteQueryBuilder rejects a
	 * requested column that is missing from it, and a null projection returns every mapped column.
	 */
	private static HashMap<String, String> sDairyProjectionMap;
	private static HashMap<String, String> sPillsTakenProjectionMap;
	private static HashMap<String, String> sPillsScheduleProjectionMap;
	private static HashMap<String, String> sPillsTimesProjectionMap;

	// Handle to a new DatabaseHelper.
	private DatabaseHelper dbHelper;

	/**
	 * Message prefix for unrecognised URIs; the URI itself is appended.
	 */
	static private String UNKNOWN_URI = "Unknown URI ";

	/**
	 * A block that instantiates and sets static objects
	 */
	static {

		/**
		 * Creates and initializes the URI matcher
		 */
		// Create a new instance
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

		// Add a pattern that routes URIs terminated with "data" to an all data operation
		sUriMatcher.addURI("com.soldevio.calendar.vesta.period.provider.ContractClass", "data", DATA);

		// Add a pattern that routes URIs terminated with "periods" to a periods operation
        sUriMatcher.addURI("com.soldevio.calendar.vesta.period.provider.ContractClass", "data/periods", PERIODS);

		// Add a pattern that routes URIs terminated with "periods" plus an integer to a periods ID operation
        sUriMatcher.addURI("com.soldevio.calendar.vesta.period.provider.ContractClass", "data/periods/#",PERIODS_ID);

		// Add a pattern that routes URIs terminated with "dairy" to a dairy operation
		sUriMatcher.addURI("com.soldevio.calendar.vesta.period.provider.ContractClass", "data/dairy", DAIRY);

		// Add a pattern that routes URIs terminated with "dairy" plus an integer to a dairy ID operation
		sUriMatcher.addURI("com.soldevio.calendar.vesta.period.provider.ContractClass", "data/dairy/#",DAIRY_ID);

		// Add a pattern that routes URIs terminated with "pills_taken" to a pills_taken operation
		sUriMatcher.addURI("com.soldevio.calendar.vesta.period.provider.ContractClass", "data/pills_taken", PILLS_TAKEN);

		// Add a pattern that routes URIs terminated with "pills_taken" plus an integer to a pills_taken ID operation
		sUriMatcher.addURI("com.soldevio.calendar.vesta.period.provider.ContractClass", "data/pills_taken/#",PILLS_TAKEN_ID);

		// Add a pattern that routes URIs terminated with "pills_schedule" to a pills_schedule operation
		sUriMatcher.addURI("com.soldevio.calendar.vesta.period.provider.ContractClass", "data/pills_schedule", PILLS_SCHEDULE);

		// Add a pattern that routes URIs terminated with "pills_schedule" plus an integer to a pills_schedule ID operation
		sUriMatcher.addURI("com.soldevio.calendar.vesta.period.provider.ContractClass", "data/pills_schedule/#",PILLS_SCHEDULE_ID);

		// Add a pattern that routes URIs terminated with "pills_times" to a pills_times operation
		sUriMatcher.addURI("com.soldevio.calendar.vesta.period.provider.ContractClass", "data/pills_times", PILLS_TIMES);

		// Add a pattern that routes URIs terminated with "pills_times" plus an integer to a pills_times ID operation
		sUriMatcher.addURI("com.soldevio.calendar.vesta.period.provider.ContractClass", "data/pills_times/#",PILLS_TIMES_ID);

		// Add a pattern that routes URIs terminated with "fields_number" to a fields_number operation
		sUriMatcher.addURI("com.soldevio.calendar.vesta.period.provider.ContractClass", "fields_number", FIELDS_NUMBER);

		/**
		 * Creates and initializes a projection map that returns all columns
		 */
		// Creates a new projection map instance. The map returns a column name given a string. The two are identical.
		sPeriodsProjectionMap = new HashMap<>();

		// Maps each column name to itself
		for (String columnName : ContractClass.Periods.ALL_COLUMNS_PROJECTION)
			sPeriodsProjectionMap.put(columnName, columnName);

		// Creates a new projection map instance. The map returns a column name given a string. The two are identical.
		sDairyProjectionMap = new HashMap<>();

		// Maps each column name to itself
		for (String columnName : ContractClass.Diary.ALL_COLUMNS_PROJECTION)
			sDairyProjectionMap.put(columnName, columnName);

		// Creates a new projection map instance. The map returns a column name given a string. The two are identical.
		sPillsTakenProjectionMap = new HashMap<>();

		// Maps each column name to itself
		for (String columnName : ContractClass.PillsTaken.ALL_COLUMNS_PROJECTION)
			sPillsTakenProjectionMap.put(columnName, columnName);

		// Creates a new projection map instance. The map returns a column name given a string. The two are identical.
		sPillsScheduleProjectionMap = new HashMap<>();

		// Maps each column name to itself
		for (String columnName : ContractClass.PillsSchedule.ALL_COLUMNS_PROJECTION)
			sPillsScheduleProjectionMap.put(columnName, columnName);

		// Creates a new projection map instance. The map returns a column name given a string. The two are identical.
		sPillsTimesProjectionMap = new HashMap<>();

		// Maps each column name to itself
		for (String columnName : ContractClass.PillsTimes.ALL_COLUMNS_PROJECTION)
			sPillsTimesProjectionMap.put(columnName, columnName);
	}

	/*
	 * Constructs an instance of the DatabaseHelper.
	 */
	@Override
	public boolean onCreate() {

		/*
		 * Creates a new helper object. Note that the database itself isn't opened until
		 * something tries to access it, and it's only created if it doesn't already exist.
		 */
		dbHelper = new DatabaseHelper(getContext());

		// Assumes that any failures will be reported by a thrown exception.
		return true;
	}

	/**
	 * This method is called when a client calls
	 * {@link android.content.ContentResolver#getType(Uri)}.
	 * Returns the MIME type for the data at the given URI.
	 *
	 * @param uri the data for which to return the MIME type. The URI must be one of the pre-defined
	 *            URIs.
	 * @return The MIME type for the data.
	 */
	@Override
	@Nullable
	public String getType(@NonNull Uri uri) {
		// The vnd.android.cursor.dir prefix marks a set of rows and vnd.android.cursor.item a
		// single row. Each table pattern and its # variant therefore differ only in that prefix.
		// Any URI not listed throws.
		switch (sUriMatcher.match(uri)) {

			case PERIODS:
				return "vnd.android.cursor.dir/vnd.com.soldevio.vesta.period.periods";

			case PERIODS_ID:
				return "vnd.android.cursor.item/vnd.com.soldevio.vesta.period.periods";

			case DAIRY:
				return "vnd.android.cursor.dir/vnd.com.soldevio.vesta.period.dairy";

			case DAIRY_ID:
				return "vnd.android.cursor.item/vnd.com.soldevio.vesta.period.dairy";

			case PILLS_TAKEN:
				return "vnd.android.cursor.dir/vnd.com.soldevio.vesta.period.pills_taken";

			case PILLS_TAKEN_ID:
				return "vnd.android.cursor.item/vnd.com.soldevio.vesta.period.pills_taken";

			case PILLS_SCHEDULE:
				return "vnd.android.cursor.dir/vnd.com.soldevio.vesta.period.pills_schedule";

			case PILLS_SCHEDULE_ID:
				return "vnd.android.cursor.item/vnd.com.soldevio.vesta.period.pills_schedule";

			case PILLS_TIMES:
				return "vnd.android.cursor.dir/vnd.com.soldevio.vesta.period.pills_times";

			case PILLS_TIMES_ID:
				return "vnd.android.cursor.item/vnd.com.soldevio.vesta.period.pills_times";

			case FIELDS_NUMBER:
				return "vnd.android.cursor.dir/vnd.com.soldevio.vesta.period.fields_number";

			default:
				throw new IllegalArgumentException(UNKNOWN_URI + uri);
		}
	}

	/**
	 * This method is called when a client calls
	 * {@link android.content.ContentResolver#bulkInsert(Uri, ContentValues[])}.
	 */
	@Override
	public int bulkInsert(@NonNull Uri uri, @NonNull ContentValues[] values) {

		// Opens the database object in "write" mode.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// One transaction around the whole array means a single commit rather than one per row.
		// The unknown-URI exception is thrown inside the try, so the transaction is ended without
		// commit and nothing is written.
		db.beginTransaction();
		int  count = 0;

		try {
			String dbTable;
			switch (sUriMatcher.match(uri)) {

				// If the incoming pattern matches the general pattern for periods, choose the periods table
				case PERIODS:
					dbTable = "periods";
					break;

				// If the incoming pattern matches the general pattern for dairy, choose the dairy table
				case DAIRY:
					dbTable = "dairy";
					break;

				// If the incoming pattern matches the general pattern for pills taken, choose the pills_taken table
				case PILLS_TAKEN:
					dbTable = "pills_taken";
					break;

				// If the incoming pattern matches the general pattern for pills schedule, choose the pills_schedule table
				case PILLS_SCHEDULE:
					dbTable = "pills_schedule";
					break;

				// If the incoming pattern matches the general pattern for pills times, choose the pills_times table
				case PILLS_TIMES:
					dbTable = "pills_times";
					break;

				// If the incoming URI pattern is invalid, throws an exception
				default:
					throw new IllegalArgumentException(UNKNOWN_URI + uri);
			}

			for (ContentValues value : values) {
				// CONFLICT_REPLACE deletes any existing row that clashes on a unique or primary
				// key and inserts this one in its place. Re-sending a row with an existing key
				// therefore overwrites it, and it still counts toward the returned total.
				long rowID = db.insertWithOnConflict(dbTable, null, value, SQLiteDatabase.CONFLICT_REPLACE);

				// If the insert succeed, the rowID exists.
				if (rowID > 0) count++;
			}
			db.setTransactionSuccessful();

		} finally {
			db.endTransaction();
		}

		// Notify observers of the change
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	/**
	 * This method is called when a client calls
	 * {@link android.content.ContentResolver#insert(Uri, ContentValues)}.
	 *
	 * @param uri The content URI for insertion.
	 * @param initialValues A {@link ContentValues} object containing the initial column values for the
	 * row. The keys should be the column names and the values the column values
	 */
	@Override
	@Nullable
	public Uri insert(@NonNull Uri uri, ContentValues initialValues) {
	
		// Validates the incoming URI. Insert is only allowed for table-level URIs.

		if (	sUriMatcher.match(uri) != PERIODS
			&&	sUriMatcher.match(uri) != DAIRY
			&&	sUriMatcher.match(uri) != PILLS_TAKEN
			&&	sUriMatcher.match(uri) != PILLS_SCHEDULE
			&&	sUriMatcher.match(uri) != PILLS_TIMES) {
			// Only the five table URIs may receive an insert. Row, DATA and FIELDS_NUMBER URIs are
			// rejected before the database is opened.
			throw new IllegalArgumentException(UNKNOWN_URI + uri);
		}

		// Opens the database object in "write" mode.
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		ContentValues values;

		// The row ID of the inserted row
		long rowID;

		// Initializes the URI object
		Uri rowUri = Uri.EMPTY;

		//Initializes the table.
		String dbTable;

		//Initializes the content uri
		Uri contentUri;


		// Perform the incoming URI pattern matching
		switch (sUriMatcher.match(uri)) {

			// The URI chosen here becomes the base of the returned row URI. For example, row ID 12
			// gives that base with "/12" appended, and observers are notified on that row URI.
			case PERIODS:
				dbTable = "periods";
				contentUri = ContractClass.Periods.CONTENT_ID_URI_BASE;
				break;

			case DAIRY:
				dbTable = "dairy";
				contentUri = ContractClass.Diary.CONTENT_ID_URI_BASE;
				break;

			case PILLS_TAKEN:
				dbTable = "pills_taken";
				contentUri = ContractClass.PillsTaken.CONTENT_ID_URI_BASE;
				break;

			case PILLS_SCHEDULE:
				dbTable = "pills_schedule";
				contentUri = ContractClass.PillsSchedule.CONTENT_ID_URI_BASE;
				break;

			case PILLS_TIMES:
				dbTable = "pills_times";
				contentUri = ContractClass.PillsTimes.CONTENT_ID_URI_BASE;
				break;

			default:
				// If the URI doesn't match any of the known patterns, throw an exception.
				throw new IllegalArgumentException(UNKNOWN_URI + uri);

		}

		/*
		 * A map is useful for passing columns and values to the database
		 */

		// If the incoming values map is not null, uses it for the new values.
		if (initialValues != null) {
			// A null map becomes an empty one. Inserting an empty map with a null nullColumnHack
			// builds no valid INSERT, so db.insert returns -1 and Uri.EMPTY is returned without
			// any notification.
			values = new ContentValues(initialValues);

		} else {
			// Otherwise, create a new value map
			values = new ContentValues();
		}

		// Performs the insert and returns the ID of the new row.
		rowID = db.insert(dbTable, null, values);

		// If the insert succeed
		if (rowID > 0) {
			// Creates a URI with the new row ID pattern
			rowUri = ContentUris.withAppendedId(contentUri, rowID);

			// Notifies observers registered against this provider that the data changed.
			getContext().getContentResolver().notifyChange(rowUri, null);

		}
		/*
         * Returns the content URI for the new row. If the
         * insert didn't succeed, then Uri.EMPTY is returned.
		 */
		return rowUri;
	}

	/**
	 * This method is called when a client calls
	 * {@link android.content.ContentResolver#query(Uri, String[], String, String[], String)}.
	 * Queries the database and returns a cursor containing the incoming results of the query.
	 *
	 * For ID URIs the query is restricted to a single record, by appending the incoming ID value
	 * to the query criteria.
	 */
	@Override
	@Nullable
	public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		
		// Constructs a new query builder
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        // Chooses the query based on the incoming URI pattern
		switch (sUriMatcher.match(uri)) {
			case PERIODS:

				// Sets the table to use for the query
				qb.setTables("periods");

				// Sets the projection map for periods
				qb.setProjectionMap(sPeriodsProjectionMap);

				break;

			case DAIRY:

				// Sets the table to use for the query
				qb.setTables("dairy");

				// Sets the projection map for dairy
				qb.setProjectionMap(sDairyProjectionMap);
				break;

			case PERIODS_ID:

				// Sets the table to use for the query
				qb.setTables("periods");

				// Sets the projection map for periods
				qb.setProjectionMap(sPeriodsProjectionMap);
				
				/*
				 * Add the row ID to the original where clause
				 */
				qb.appendWhere("_id" + "=" + uri.getPathSegments().get(2));
				break;

			case DAIRY_ID:

				// Sets the table to use for the query
				qb.setTables("dairy");

				// Sets the projection map for dairy
				qb.setProjectionMap(sDairyProjectionMap);

				/*
				 * Add the row ID to the original where clause
				 */
				qb.appendWhere("_id" + "=" + uri.getPathSegments().get(2));
				break;

			case PILLS_TAKEN:
				// Sets the table to use for the query
				qb.setTables("pills_taken");

				// Sets the projection map for pills taken
				qb.setProjectionMap(sPillsTakenProjectionMap);

				break;

			case PILLS_TAKEN_ID:

				// Sets the table to use for the query
				qb.setTables("pills_taken");

				// Sets the projection map for pills taken
				qb.setProjectionMap(sPillsTakenProjectionMap);

				//Add the row ID to the original where clause
				qb.appendWhere("_id" + "=" + uri.getPathSegments().get(2));
				break;

			// With no selection, the caller gets a fixed joined query instead of a table read.
			// projection and sortOrder are ignored, and selectionArgs must hold exactly one value,
			// bound to the "active >= ?" placeholder. With a selection, pills_schedule is queried
			// without a projection map, so the projection is used as given.
			case PILLS_SCHEDULE:

				// If there is no selection.
				if (selection == null) {
					// Raw query: visible schedules with their times and taken, missed and deleted counts
					String pillsScheduleQuery = 	"SELECT t1._id, t1.active, t1.count_days, t1.visible, t1.title, t1.date, " +
							"t3.schedule_time_ids, t3.schedule_time_list, t1.number_days, t1.number_breaks, t1.number_cycles, " +
							"t1.schedule_comment, t2.schedule_taken, t4.schedule_missed, t5.schedule_deleted " +
							"FROM pills_schedule AS t1 " +
							"LEFT JOIN (SELECT schedule_id AS schedule_id, COUNT(*) AS schedule_taken FROM pills_taken WHERE type = 0 GROUP BY schedule_id) AS t2 " +
							"ON t1._id = t2.schedule_id " +
							"LEFT JOIN (SELECT schedule_id AS schedule_id, COUNT(*) AS schedule_missed FROM pills_taken WHERE type = 1 GROUP BY schedule_id) AS t4 " +
							"ON t1._id = t4.schedule_id " +
							"LEFT JOIN (SELECT schedule_id AS schedule_id, COUNT(*) AS schedule_deleted FROM pills_taken WHERE type = 2 GROUP BY schedule_id) AS t5 " +
							"ON t1._id = t5.schedule_id " +
							"LEFT JOIN (SELECT schedule_id, GROUP_CONCAT(_id, ',') AS schedule_time_ids, GROUP_CONCAT(time, ',') AS schedule_time_list FROM pills_times GROUP BY schedule_id) AS t3 " +
							"ON t1._id = t3.schedule_id " +
							"WHERE t1.visible == 1 AND t1.active >= ? " +
							"ORDER BY active DESC, date ASC, t3.schedule_time_list ASC, title ASC";
					SQLiteDatabase db = dbHelper.getWritableDatabase();
					// The three counts come from LEFT JOINs, so a schedule with no pills_taken
					// rows of a type gets NULL rather than 0 in that column. The time ids and
					// times are comma-joined per schedule. For example, pills_times rows (4,
					// "08:00") and (7, "20:00") under schedule 3 give "4,7" and "08:00,20:00".
					Cursor cursor =  db.rawQuery(pillsScheduleQuery, selectionArgs);
					cursor.setNotificationUri(getContext().getContentResolver(), uri);
					return cursor;

				} else {
					// Sets the table to use for the query
					qb.setTables("pills_schedule");
					break;
				}

			case PILLS_SCHEDULE_ID:

				// Sets the table to use for the query
				qb.setTables("pills_schedule");

				// Sets the projection map for pills schedule
				qb.setProjectionMap(sPillsScheduleProjectionMap);

				/*
				 * Add the row ID to the original where clause
				 */
				qb.appendWhere("_id" + "=" + uri.getPathSegments().get(2));
				break;

			// This case splits the same way as PILLS_SCHEDULE. A null selection runs the fixed
			// joined query and needs one argument for "active >= ?". Otherwise pills_times is
			// queried without a projection map.
			case PILLS_TIMES:

				// If there is no selection.
				if (selection == null) {
					// Raw query: times of visible schedules
					String pillsTimesQuery = 	"SELECT t1._id, t1.schedule_id, t1.time, t2.visible, t2.active " +
							"FROM pills_times AS t1 " +
							"LEFT JOIN pills_schedule AS t2 " +
							"ON t1.schedule_id = t2._id " +
							"WHERE t2.visible == 1 " +
							"AND t2.active >= ?";

					SQLiteDatabase db = dbHelper.getWritableDatabase();
					// The WHERE tests columns of the left-joined schedule. A time whose schedule
					// row is missing gets NULL there and is dropped, just as with an inner join.
					Cursor cursor =  db.rawQuery(pillsTimesQuery, selectionArgs);
					cursor.setNotificationUri(getContext().getContentResolver(), uri);
					return cursor;

				} else {
					// Sets the table to use for the query
					qb.setTables("pills_times");
					break;
				}


			case PILLS_TIMES_ID:

				// Sets the table to use for the query
				qb.setTables("pills_times");

				// Sets the projection map for pills times
				qb.setProjectionMap(sPillsTimesProjectionMap);

				/*
				 * Add the row ID to the original where clause
				 */
				qb.appendWhere("_id" + "=" +
						uri.getPathSegments().get(2));
				break;

			case FIELDS_NUMBER:

				// Raw query
				String fieldsNumberQuery = 	"SELECT " +
						"COUNT(_id) AS fields_number " +
						"FROM pills_schedule " +
						"WHERE visible == 1";

				SQLiteDatabase db = dbHelper.getWritableDatabase();
				// The statement has no placeholders, so selectionArgs must be null or empty,
				// because Android rejects more bind arguments than a statement has. As an
				// aggregate without GROUP BY, it always returns exactly one row, holding 0 when no
				// schedule is visible.
				Cursor cursor =  db.rawQuery(fieldsNumberQuery, selectionArgs);
				cursor.setNotificationUri(getContext().getContentResolver(), uri);
				return cursor;

			// The history rows come from five branches, each driven by one source (periods, dairy,
			// and pills_taken of type 0, 1 and 2) and left-joined to the other four. A date
			// recorded in any one source still appears. UNION ALL keeps the duplicates that arise
			// when a date is in several sources, and GROUP BY date then folds them into one type 1
			// row per date. The folded rows agree because every branch joins the same sources on
			// the same date, as long as periods and dairy hold at most one row per date.
			case DATA:

				// Raw query: per-date history of periods, dairy and pills, followed by the active schedules
				String dataQuery = 	"SELECT * FROM (" +
						"SELECT 1 AS type, NULL AS _id, NULL AS schedule_time_ids, t1.date, NULL AS schedule_time_list, t1.is_period, t1.ovulation_test, t1.pregnancy_test, t1.sex, t1.temperature, t3.pills_ids, t6.missed_ids, t7.deleted_ids, t2.dairy_comment, NULL AS schedule_comment, NULL AS title, NULL AS number_days, NULL AS number_breaks, NULL AS count_days, NULL AS number_cycles FROM periods AS t1 LEFT JOIN dairy AS t2 ON t1.date = t2.date LEFT JOIN (SELECT date, GROUP_CONCAT(time_id, ',') AS pills_ids FROM pills_taken WHERE type = 0 GROUP BY date) AS t3 ON t1.date = t3.date LEFT JOIN (SELECT date, GROUP_CONCAT(time_id, ',') AS missed_ids FROM pills_taken WHERE type = 1 GROUP BY date) AS t6 ON t1.date = t6.date LEFT JOIN (SELECT date, GROUP_CONCAT(time_id, ',') AS deleted_ids FROM pills_taken WHERE type = 2 GROUP BY date) AS t7 ON t1.date = t7.date" +
						" UNION ALL " +
						"SELECT 1 AS type, NULL AS _id, NULL AS schedule_time_ids, t1.date, NULL AS schedule_time_list, t2.is_period, t2.ovulation_test, t2.pregnancy_test, t2.sex, t2.temperature, t3.pills_ids, t6.missed_ids, t7.deleted_ids, t1.dairy_comment, NULL AS schedule_comment, NULL AS title, NULL AS number_days, NULL AS number_breaks, NULL AS count_days, NULL AS number_cycles FROM dairy AS t1 LEFT JOIN periods AS t2 ON t1.date = t2.date LEFT JOIN (SELECT date, GROUP_CONCAT(time_id, ',') AS pills_ids FROM pills_taken WHERE type = 0 GROUP BY date) AS t3 ON t1.date = t3.date LEFT JOIN (SELECT date, GROUP_CONCAT(time_id, ',') AS missed_ids FROM pills_taken WHERE type = 1 GROUP BY date) AS t6 ON t1.date = t6.date LEFT JOIN (SELECT date, GROUP_CONCAT(time_id, ',') AS deleted_ids FROM pills_taken WHERE type = 2 GROUP BY date) AS t7 ON t1.date = t7.date" +
						" UNION ALL " +
						"SELECT 1 AS type, NULL AS _id, NULL AS schedule_time_ids, t1.date, NULL AS schedule_time_list, t2.is_period, t2.ovulation_test, t2.pregnancy_test, t2.sex, t2.temperature, t1.pills_ids, t6.missed_ids, t7.deleted_ids, t3.dairy_comment, NULL AS schedule_comment, NULL AS title, NULL AS number_days, NULL AS number_breaks, NULL AS count_days, NULL AS number_cycles FROM (SELECT date, GROUP_CONCAT(time_id, ',') AS pills_ids FROM pills_taken WHERE type = 0 GROUP BY date) AS t1 LEFT JOIN periods AS t2 ON t1.date = t2.date LEFT JOIN dairy AS t3 ON t1.date = t3.date LEFT JOIN (SELECT date, GROUP_CONCAT(time_id, ',') AS missed_ids FROM pills_taken WHERE type = 1 GROUP BY date) AS t6 ON t1.date = t6.date LEFT JOIN (SELECT date, GROUP_CONCAT(time_id, ',') AS deleted_ids FROM pills_taken WHERE type = 2 GROUP BY date) AS t7 ON t1.date = t7.date" +
						" UNION ALL " +
						"SELECT 1 AS type, NULL AS _id, NULL AS schedule_time_ids, t1.date, NULL AS schedule_time_list, t2.is_period, t2.ovulation_test, t2.pregnancy_test, t2.sex, t2.temperature, t6.pills_ids, t1.missed_ids, t7.deleted_ids, t3.dairy_comment, NULL AS schedule_comment, NULL AS title, NULL AS number_days, NULL AS number_breaks, NULL AS count_days, NULL AS number_cycles FROM (SELECT date, GROUP_CONCAT(time_id, ',') AS missed_ids FROM pills_taken WHERE type = 1 GROUP BY date) AS t1 LEFT JOIN periods AS t2 ON t1.date = t2.date LEFT JOIN dairy AS t3 ON t1.date = t3.date LEFT JOIN (SELECT date, GROUP_CONCAT(time_id, ',') AS pills_ids FROM pills_taken WHERE type = 0 GROUP BY date) AS t6 ON t1.date = t6.date LEFT JOIN (SELECT date, GROUP_CONCAT(time_id, ',') AS deleted_ids FROM pills_taken WHERE type = 2 GROUP BY date) AS t7 ON t1.date = t7.date" +
						" UNION ALL " +
						"SELECT 1 AS type, NULL AS _id, NULL AS schedule_time_ids, t1.date, NULL AS schedule_time_list, t2.is_period, t2.ovulation_test, t2.pregnancy_test, t2.sex, t2.temperature, t6.pills_ids, t7.missed_ids, t1.deleted_ids, t3.dairy_comment, NULL AS schedule_comment, NULL AS title, NULL AS number_days, NULL AS number_breaks, NULL AS count_days, NULL AS number_cycles FROM (SELECT date, GROUP_CONCAT(time_id, ',') AS deleted_ids FROM pills_taken WHERE type = 2 GROUP BY date) AS t1 LEFT JOIN periods AS t2 ON t1.date = t2.date LEFT JOIN dairy AS t3 ON t1.date = t3.date LEFT JOIN (SELECT date, GROUP_CONCAT(time_id, ',') AS pills_ids FROM pills_taken WHERE type = 0 GROUP BY date) AS t6 ON t1.date = t6.date LEFT JOIN (SELECT date, GROUP_CONCAT(time_id, ',') AS missed_ids FROM pills_taken WHERE type = 1 GROUP BY date) AS t7 ON t1.date = t7.date" +
						") AS history GROUP BY date" +
						" UNION ALL " +
						"SELECT 2 AS type, t4._id AS _id, t5.schedule_time_ids AS schedule_time_ids, t4.date, t5.schedule_time_list, NULL AS is_period, NULL AS ovulation_test, NULL AS pregnancy_test, NULL AS sex, NULL AS temperature, NULL AS pills_ids, NULL AS missed_ids, NULL AS deleted_ids, NULL AS dairy_comment, t4.schedule_comment, t4.title, t4.number_days, t4.number_breaks, t4.count_days, t4.number_cycles FROM pills_schedule AS t4  LEFT JOIN (SELECT schedule_id, GROUP_CONCAT(_id, ',') AS schedule_time_ids, GROUP_CONCAT(time, ',') AS schedule_time_list FROM pills_times GROUP BY schedule_id) AS t5 ON t4._id = t5.schedule_id WHERE t4.visible == 1 AND t4.active == 1 ORDER BY date ASC, _id ASC";

				// Every branch of this compound query must return the same twenty columns in the
				// same order, since UNION ALL matches columns by position. A new column has to be
				// added, or given as NULL, in all six SELECTs. The trailing ORDER BY sorts the
				// whole result by date and then _id. History rows carry a NULL _id, which SQLite
				// sorts before any number, so on a shared date the history row comes before the
				// schedule rows.
				SQLiteDatabase database = dbHelper.getWritableDatabase();
				// The statement has no placeholders, so null is bound, and the caller's
				// projection, selection, arguments and sort order are all ignored. Type 2 rows
				// appear only for schedules with visible 1 and active 1, with every history column
				// NULL.
				Cursor c =  database.rawQuery(dataQuery, null);
				// The incoming table and row URIs all lie under data/, and a cursor's notification
				// URI also covers URIs beneath it. A change notified on any of them therefore
				// marks this cursor as changed.
				c.setNotificationUri(getContext().getContentResolver(), uri);
				return c;

			// If the URI pattern doesn't match any permitted patterns, throws an exception.
			default:
				throw new IllegalArgumentException(UNKNOWN_URI + uri);
		}

		// Do the query

		/**
		 * Invokes the query builder to send the query to the readable database.
		 */
		Cursor c = qb.query(
				dbHelper.getReadableDatabase(),    // The database to query
				projection,    // The columns to return from the query
				selection,     // The columns for the where clause
				selectionArgs, // The values for the where clause
				null,                                        // don't group the rows
				null,                                        // don't filter by row groups
				sortOrder                                    // The sort order
		);

		// Registers the Cursor as a content change listener
		c.setNotificationUri(getContext().getContentResolver(), uri);

		// Returns the cursor object created from the query
		return c;
	}

	/**
	 * This method is called when a client calls {@link
	 * android.content.ContentResolver#update(Uri,ContentValues,String,String[])}
	 * Updates records in the database. The column names specified by the keys in the values map
	 * are updated with new data specified by the values in the map.
	 */
	@Override
	public int update(@NonNull Uri uri, ContentValues values, String where, String[] whereArgs)  {

		// Observers of the incoming URI are notified after any matched update, even one that
		// changed no rows. An unknown URI throws before anything is written or notified.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		// Initializes a local working variable
		int count;

		/*
		 * Does the update based on the incoming URI pattern
		 */
		switch (sUriMatcher.match(uri)) {

			// A null where updates every row of the table.
			case PERIODS:

				/*
				 * Does the update and returns the number of rows updated.
				 */
				count = db.update(
						"periods", // The database table name.
						values, // A map of column names, and the values to use to update the columns.
						where, // The where clause column names.
						whereArgs // The where clause column values to select on, or null if the values are in the where argument.
				);
				break;

			case PERIODS_ID:

				/*
				 * Starts a final WHERE clause by restricting it to a single row by ID
				 */
				String finalWhere = "_id" +  " = " + uri.getPathSegments().get(2);

				/*
				 * If there were additional selection criteria, append them to the final WHERE clause
				 */
				if (where !=null) {
					finalWhere = finalWhere + " AND " + where;
				}

				// Does the update and returns the number of rows updated.
				count =  db.update(
						"periods", // The database table name.
						values, // A map of column names and new values to use.
						finalWhere, // The where clause column names.
						whereArgs// The where clause column values to select on, or null if the values are in the where argument.
				);

				break;

			case DAIRY:

				/*
				 * Does the update and returns the number of rows updated.
				 */
				count = db.update(
						"dairy", // The database table name.
						values, // A map of column names, and the values to use to update the columns.
						where, // The where clause column names.
						whereArgs // The where clause column values to select on, or null if the values are in the where argument.
				);
				break;

			case DAIRY_ID:

				/*
				 * Starts a final WHERE clause by restricting it to a single row by ID
				 */
				String dairyfinalWhere = "_id" +  " = " + uri.getPathSegments().get(2);

				/*
				 * If there were additional selection criteria, append them to the final WHERE clause
				 */
				if (where !=null) {
					dairyfinalWhere = dairyfinalWhere + " AND " + where;
				}

				// Does the update and returns the number of rows updated.
				count =  db.update(
						"dairy", // The database table name.
						values, // A map of column names and new values to use.
						dairyfinalWhere, // The where clause column names.
						whereArgs// The where clause column values to select on, or null if the values are in the where argument.
				);

				break;

			case PILLS_TAKEN:

				/*
				 * Does the update and returns the number of rows updated.
				 */
				count = db.update(
						"pills_taken", // The database table name.
						values, // A map of column names, and the values to use to update the columns.
						where, // The where clause column names.
						whereArgs // The where clause column values to select on, or null if the values are in the where argument.
				);
				break;

			case PILLS_TAKEN_ID:

				/*
				 * Starts a final WHERE clause by restricting it to a single row by ID
				 */
				String pillstakenfinalWhere = "_id" +  " = " + uri.getPathSegments().get(2);

				/*
				 * If there were additional selection criteria, append them to the final WHERE clause
				 */
				if (where !=null) {
					pillstakenfinalWhere = pillstakenfinalWhere + " AND " + where;
				}

				// Does the update and returns the number of rows updated.
				count =  db.update(
						"pills_taken", // The database table name.
						values, // A map of column names and new values to use.
						pillstakenfinalWhere, // The where clause column names.
						whereArgs// The where clause column values to select on, or null if the values are in the where argument.
				);

				break;

			case PILLS_SCHEDULE:

				/*
				 * Does the update and returns the number of rows updated.
				 */
				count = db.update(
						"pills_schedule", // The database table name.
						values, // A map of column names, and the values to use to update the columns.
						where, // The where clause column names.
						whereArgs // The where clause column values to select on, or null if the values are in the where argument.
				);
				break;

			case PILLS_SCHEDULE_ID:

				/*
				 * Starts a final WHERE clause by restricting it to a single row by ID
				 */
				String schedulefinalWhere = "_id" +  " = " + uri.getPathSegments().get(2);

				/*
				 * If there were additional selection criteria, append them to the final WHERE clause
				 */
				if (where !=null) {
					schedulefinalWhere = schedulefinalWhere + " AND " + where;
				}

				// Does the update and returns the number of rows updated.
				count =  db.update(
						"pills_schedule", // The database table name.
						values, // A map of column names and new values to use.
						schedulefinalWhere, // The where clause column names.
						whereArgs// The where clause column values to select on, or null if the values are in the where argument.
				);

				break;

			case PILLS_TIMES:

				/*
				 * Does the update and returns the number of rows updated.
				 */
				count = db.update(
						"pills_times", // The database table name.
						values, // A map of column names, and the values to use to update the columns.
						where, // The where clause column names.
						whereArgs // The where clause column values to select on, or null if the values are in the where argument.
				);
				break;

			case PILLS_TIMES_ID:

				/*
				 * Starts a final WHERE clause by restricting it to a single row by ID
				 */
				String timesfinalWhere = "_id" +  " = " + uri.getPathSegments().get(2);

				/*
				 * If there were additional selection criteria, append them to the final WHERE clause
				 */
				if (where !=null) {
					timesfinalWhere = timesfinalWhere + " AND " + where;
				}

				// Does the update and returns the number of rows updated.
				count =  db.update(
						"pills_times", // The database table name.
						values, // A map of column names and new values to use.
						timesfinalWhere, // The where clause column names.
						whereArgs// The where clause column values to select on, or null if the values are in the where argument.
				);

				break;

			// If the incoming pattern is invalid, throws an exception.
			default:
				throw new IllegalArgumentException(UNKNOWN_URI + uri);
		}

		// Gets a handle to the content resolver object for the current context, and notifies it that the incoming URI changed.
		getContext().getContentResolver().notifyChange(uri, null);

		// Returns the number of rows updated.
		return count;
	}

	/**
	 * This method is called when a client calls {@link
	 * android.content.ContentResolver#delete(Uri, String, String[])}. Deletes records from the
	 * database. If the incoming URI matches an ID URI pattern, this method deletes the
	 * one record specified by the ID in the URI. Otherwise, it deletes a set of records. The record
	 * or records must also match the input selection criteria specified by where and whereArgs.
	 */
	@Override
	public int delete(@NonNull Uri uri, String where, String[] whereArgs) {

		// Opens the database object in "write" mode.
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		// Initializes a local working variable
		int count;

		// Does the delete based on the incoming URI pattern.
		switch (sUriMatcher.match(uri)) {

			// A null where deletes every row of the table.
			case PERIODS:
				// Deletes the rows matching the selection
				count = db.delete("periods", where, whereArgs);
				break;

			case PERIODS_ID:
				/*
				 * Starts creating the final WHERE clause by restricting it to a single row by ID.
				 */
				String finalPeriodsWhere = "_id" +  " = " + uri.getPathSegments().get(2);

				// If there were additional selection criteria, append them to the final where clause
				if (where !=null) {
					finalPeriodsWhere = finalPeriodsWhere + " AND " + where;
				}

				// Performs the delete.
				count = db.delete("periods", finalPeriodsWhere, whereArgs);
				break;

			case DAIRY:
				// Deletes the rows matching the selection
				count = db.delete("dairy", where, whereArgs);
				break;

			case DAIRY_ID:
				/*
				 * Starts creating the final WHERE clause by restricting it to a single row by ID.
				 */
				String finalDairyWhere = "_id" +  " = " + uri.getPathSegments().get(2);

				// If there were additional selection criteria, append them to the final where clause
				if (where !=null) {
					finalDairyWhere = finalDairyWhere + " AND " + where;
				}

				// Performs the delete.
				count = db.delete("dairy", finalDairyWhere, whereArgs);
				break;

			case PILLS_TAKEN:
				// Deletes the rows matching the selection
				count = db.delete("pills_taken", where, whereArgs);
				break;

			case PILLS_TAKEN_ID:
				/*
				 * Starts creating the final WHERE clause by restricting it to a single row by ID.
				 */
				String finalPillsTakenWhere = "_id" +  " = " + uri.getPathSegments().get(2);

				// If there were additional selection criteria, append them to the final where clause
				if (where !=null) {
					finalPillsTakenWhere = finalPillsTakenWhere + " AND " + where;
				}

				// Performs the delete.
				count = db.delete("pills_taken", finalPillsTakenWhere, whereArgs);
				break;

			case PILLS_SCHEDULE:
				// Deletes the rows matching the selection
				count = db.delete("pills_schedule", where, whereArgs);
				break;

			case PILLS_SCHEDULE_ID:
				/*
				 * Starts creating the final WHERE clause by restricting it to a single row by ID.
				 */
				String finalPillsScheduleWhere = "_id" +  " = " + uri.getPathSegments().get(2);

				// If there were additional selection criteria, append them to the final where clause
				if (where !=null) {
					finalPillsScheduleWhere = finalPillsScheduleWhere + " AND " + where;
				}

				// Performs the delete.
				count = db.delete("pills_schedule", finalPillsScheduleWhere, whereArgs);
				break;

			case PILLS_TIMES:
				// Deletes the rows matching the selection
				count = db.delete("pills_times", where, whereArgs);
				break;

			case PILLS_TIMES_ID:
				/*
				 * Starts creating the final WHERE clause by restricting it to a single row by ID.
				 */
				String finalPillsTimesWhere = "_id" +  " = " +
						uri.getPathSegments().get(2);

				// If there were additional selection criteria, append them to the final where clause
				if (where !=null) {
					finalPillsTimesWhere = finalPillsTimesWhere + " AND " + where;
				}

				// Performs the delete.
				count = db.delete("pills_times", finalPillsTimesWhere, whereArgs);
				break;

			// If the incoming pattern is invalid, throws an exception.
			default:
				// This throw comes before any delete, so an unknown URI changes nothing and
				// notifies nobody. Every other path notifies the incoming URI, even when no row
				// was deleted.
				throw new IllegalArgumentException(UNKNOWN_URI + uri);
		}
		
		/*
		 * Gets a handle to the content resolver object for the current context and notifies it that the incoming URI changed.
		 */
		getContext().getContentResolver().notifyChange(uri, null);

		// Returns the number of rows deleted.
		return count;
	}

    /**
     * All operations run inside one transaction. super.applyBatch calls this provider's insert,
     * update and delete for each operation, and these take the same database object from the
     * helper, so their writes join this transaction.
     */
    @NonNull
	@Override
	public ContentProviderResult[] applyBatch(@NonNull ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentProviderResult[] result;
		db.beginTransaction();
		try {
			result = super.applyBatch(operations);
			// Reached only when every operation succeeded. If one throws, this line is skipped and
			// endTransaction in the finally block rolls back every earlier operation of the batch.
			db.setTransactionSuccessful();
		}finally {
			db.endTransaction();
		}
		return result;
	}
}
