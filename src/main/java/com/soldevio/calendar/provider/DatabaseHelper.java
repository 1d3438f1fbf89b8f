/*
 * Defines and migrates the SQLite schema for five tables: daily period records, diary notes, pill
 * schedules, their dose times and the doses taken. A fresh install runs only onCreate, whose
 * scripts already carry every column up to version 5. An older database goes through onUpgrade
 * instead, which adds the later columns with ALTER TABLE according to its old version. The create
 * scripts and the ALTER scripts must describe the same final columns, so a new column belongs in
 * both, along with a higher DATABASE_VERSION and a new branch in onUpgrade.
 */
package com.soldevio.calendar.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

  private Context mContext;
  private static final String DATABASE_NAME = "database.db";
  /**
   * Raising this number makes SQLiteOpenHelper call onUpgrade on databases created with a lower
   * number; each value from 2 to 5 has its own branch there.
   */
  private static final int DATABASE_VERSION = 5;

  /**
   * One row per date: UNIQUE with ON CONFLICT REPLACE makes a second insert for an existing date
   * delete the old row and store the new one instead of failing, so writers can insert without
   * checking first.
   */
  private static final String DATABASE_CREATE_PERIODS_SCRIPT =
          "create table if not exists "
                  + "periods" + " ("
                  + "_id" + " integer primary key autoincrement, "
                  + "date" + " text not null, "
                  + "is_period" + " integer, "
                  + "ovulation_test" + " integer, "
                  + "pregnancy_test" + " integer, "
                  + "sex" + " integer, "
                  + "temperature" + " real default null, "

                  + " UNIQUE(" + "date" + ") ON CONFLICT REPLACE);";

  /**
   * Same per-date replace rule as periods, holding one free-text comment per day.
   */
  private static final String DATABASE_CREATE_DAIRY_SCRIPT =
          "create table if not exists "
                  + "dairy" + " ("
                  + "_id" + " integer primary key autoincrement, "
                  + "date" + " text not null, "
                  + "dairy_comment" + " text, "

                  + " UNIQUE(" + "date" + ") ON CONFLICT REPLACE);";

  /**
   * A taken dose is keyed by date, schedule and time together, so recording the same dose twice on
   * one day replaces the earlier row.
   */
  private static final String DATABASE_CREATE_PILLS_TAKEN_SCRIPT =
          "create table if not exists "
                  + "pills_taken" + " ("
                  + "_id" + " integer primary key autoincrement, "
                  + "date" + " text not null, "
                  + "schedule_id" + " integer not null, "
                  + "time_id" + " integer not null, "
                  + "type" + " integer not null default 0, "

                  + " UNIQUE(" + "date" + ", "
                  + "schedule_id" + ", " + "time_id"
                  + ") ON CONFLICT REPLACE);";
  /**
   * No unique constraint here, so schedules are told apart only by _id; active and visible default
   * to 1 and count_days to 0.
   */
  private static final String DATABASE_CREATE_PILLS_SCHEDULE_SCRIPT =
          "create table if not exists "
                  + "pills_schedule" + " ("
                  + "_id" + " integer primary key autoincrement, "
                  + "active" + " integer not null default 1, "
                  + "visible" + " integer not null default 1, "
                  + "title" + " text not null, "
                  + "date" + " text not null, "
                  + "number_days" + " integer, "
                  + "number_breaks" + " integer, "
                  + "number_cycles" + " integer, "
                  + "count_days" + " integer not null default 0, "
                  + "schedule_comment" + " text);";

  /**
   * A schedule can list a given time only once; a repeated (schedule_id, time) pair replaces the
   * earlier row.
   */
  private static final String DATABASE_CREATE_PILLS_TIMES_SCRIPT =
          "create table if not exists "
                  + "pills_times" + " ("
                  + "_id" + " integer primary key autoincrement, "
                  + "schedule_id" + " integer not null, "
                  + "time" + " text not null, "

                  + " UNIQUE(" + "schedule_id" + ", " + "time"
                  + ") ON CONFLICT REPLACE);";

  private static final String DATABASE_DROP_PERIODS_SCRIPT =
          "DROP TABLE IF EXISTS " + "periods";
  private static final String DATABASE_DROP_DAIRY_SCRIPT =
          "DROP TABLE IF EXISTS " + "dairy";
  private static final String DATABASE_DROP_PILLS_TAKEN_SCRIPT =
          "DROP TABLE IF EXISTS " + "pills_taken";
  private static final String DATABASE_DROP_PILLS_SCHEDULE_SCRIPT =
          "DROP TABLE IF EXISTS " + "pills_schedule";
  private static final String DATABASE_DROP_PILLS_TIMES_SCRIPT =
          "DROP TABLE IF EXISTS " + "pills_times";

  /**
   * The four ALTER scripts add the columns introduced at versions 2, 3, 4 and 5 in that order;
   * SQLite only accepts an added NOT NULL column when it has a default, which also fills the
   * existing rows.
   */
  private static final String DATABASE_ADD_TEMPERATURE_SCRIPT =
          "ALTER TABLE " + "periods"
                  + " ADD COLUMN " + "temperature" + " REAL DEFAULT NULL";
  private static final String DATABASE_ADD_SCHEDULE_VISIBLE_SCRIPT =
          "ALTER TABLE " + "pills_schedule"
                  + " ADD COLUMN " + "visible" + " INTEGER NOT NULL DEFAULT 1";
  private static final String DATABASE_ADD_PILL_TYPE_SCRIPT =
          "ALTER TABLE " + "pills_taken"
                  + " ADD COLUMN " + "type" + " INTEGER NOT NULL DEFAULT 0";
  private static final String DATABASE_ADD_SCHEDULE_COUNT_SCRIPT =
          "ALTER TABLE " + "pills_schedule"
                  + " ADD COLUMN " + "count_days" + " INTEGER NOT NULL DEFAULT 0";

  /**
   * Package-private, so only classes in this package create the helper; SQLiteOpenHelper opens the
   * file on the first getReadableDatabase or getWritableDatabase call.
   */
  DatabaseHelper(Context context) {
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
    mContext = context;
  }

  @Override
  public void onCreate(SQLiteDatabase database) {
    // Runs only when the database file does not exist yet; the "if not exists" clauses make a
    // repeated run harmless.
    database.execSQL(DATABASE_CREATE_PERIODS_SCRIPT);
    database.execSQL(DATABASE_CREATE_DAIRY_SCRIPT);
    database.execSQL(DATABASE_CREATE_PILLS_TAKEN_SCRIPT);
    database.execSQL(DATABASE_CREATE_PILLS_SCHEDULE_SCRIPT);
    database.execSQL(DATABASE_CREATE_PILLS_TIMES_SCRIPT);
  }

  /**
   * The empty body replaces SQLiteOpenHelper's default, which throws on a downgrade; opening with
   * a lower version therefore leaves the tables and data as they are.
   */
  @Override
  public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
  }

  /**
   * The branch is picked by newVersion, and each branch adds every column the old version lacks.
   * For example, oldVersion 2 with newVersion 5 skips temperature (2 is not 1), adds visible (2 <=
   * 2), adds type (2 <= 3) and finally count_days. Adding a column that already exists makes
   * execSQL throw, so each oldVersion check has to match the version at which that column arrived.
   */
  @Override
  public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    // Apply every schema change between the old and the new version
    if (newVersion == 2) {
      database.execSQL(DATABASE_ADD_TEMPERATURE_SCRIPT);
    } else if (newVersion == 3) {
      if (oldVersion == 1) { database.execSQL(DATABASE_ADD_TEMPERATURE_SCRIPT); }
      database.execSQL(DATABASE_ADD_SCHEDULE_VISIBLE_SCRIPT);
    } else if (newVersion == 4) {
      if (oldVersion == 1) { database.execSQL(DATABASE_ADD_TEMPERATURE_SCRIPT); }
      if (oldVersion <= 2) { database.execSQL(DATABASE_ADD_SCHEDULE_VISIBLE_SCRIPT); }
      database.execSQL(DATABASE_ADD_PILL_TYPE_SCRIPT);
    } else if (newVersion == 5) {
      if (oldVersion == 1) { database.execSQL(DATABASE_ADD_TEMPERATURE_SCRIPT); }
      if (oldVersion <= 2) { database.execSQL(DATABASE_ADD_SCHEDULE_VISIBLE_SCRIPT); }
      if (oldVersion <= 3) { database.execSQL(DATABASE_ADD_PILL_TYPE_SCRIPT); }
      database.execSQL(DATABASE_ADD_SCHEDULE_COUNT_SCRIPT);
    }
  }

  /**
   * Fills all five tables with fixed sample rows, using hard-coded ids for the schedules and
   * times.
   */
  private void createDebugDB(SQLiteDatabase database) {

    database.execSQL(
            "insert into periods values (null, '2016-12-01', null, null, null, null, '1 period');");
    database.execSQL(
          "insert into periods values (null, '2016-12-02', 1, 0, 1, 2, '2 period');");

    database.execSQL(
            "insert into dairy values (null, '2016-12-01', 'all good');");
    database.execSQL(
          "insert into dairy values (null, '2016-12-02', 'all very good');");

    database.execSQL(
            "insert into pills_taken values (null, '2016-12-15', 1, 1);");
    database.execSQL(
          "insert into pills_taken values (null, '2016-12-17', 1, 2);");
    database.execSQL(
          "insert into pills_taken values (null, '2016-12-17', 2, 3);");

    database.execSQL(
            "insert into pills_schedule "
                    + "values (1, 1, 'name 1', '2016-12-15', 10, 2, null, 'comment 1');");
    database.execSQL(
          "insert into pills_schedule "
                  + "values (2, 1, 'name 2', '2016-12-17', 20, 5, 3, null);");

    database.execSQL(
            "insert into pills_times values (2, 1, '14:00');");
    database.execSQL(
          "insert into pills_times values (1, 1, '13:00');");
    database.execSQL(
          "insert into pills_times values (4, 2, '16:30');");
    database.execSQL(
          "insert into pills_times values (3, 2, '15:30');");
  }
}
