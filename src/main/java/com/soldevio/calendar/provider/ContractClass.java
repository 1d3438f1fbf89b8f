/*
 * Defines the content-provider contract shared by the provider and its callers: the authority,
 * per-table URIs and MIME types, table and column names, and several prebuilt SQLite queries. Each
 * nested class covers one table or combined view. The raw queries are built from one another's
 * constants, so renaming a column constant changes every query that uses it. All strings are
 * assembled once, when each class is initialised, and that includes the PillsTaken type numbers,
 * which go into the SQL text as literals rather than as bound arguments.
 */
package com.soldevio.calendar.provider;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Final, with a private constructor, so it serves only as a namespace for constants.
 */
public final class ContractClass {

   private ContractClass() {
   }

   /**
    * Prefix of every URI below; each CONTENT_URI is SCHEME + AUTHORITY + "/" + PATH.
    */
   private static final String SCHEME = "content://";

   /**
    * Must match the authority the provider is registered under, or content-resolver calls on these
    * URIs find no provider.
    */
   public static final String AUTHORITY = "com.soldevio.calendar.vesta.period.provider.ContractClass";
   
   /**
    * Same character as the ',' separator passed to every GROUP_CONCAT in the queries below, so
    * splitting schedule_time_ids, schedule_time_list, pills_ids, missed_ids or deleted_ids on it
    * yields the single values; for example "3,7" gives 3 and 7.
    */
   public static final String SEPARATOR = ",";
   public static final String SEPARATOR_2 = ";";


   public static final class FieldsNumber implements BaseColumns {
      private FieldsNumber() {
      }

      public static final String TABLE_NAME = "fields_number";
      public static final String PATH = "fields_number";

      /**
       * Returns one row with one column, fields_number, holding the number of schedules whose
       * visible is 1; with three schedules of which one has visible 0 it yields 2.
       */
      public static final String SELECT_PARAMETERS_NUMBER = "SELECT COUNT(_id) AS fields_number FROM pills_schedule WHERE visible == 1";

      public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY + "/" + PATH);
      /**
       * Only a directory MIME type is defined here; this path has no item type.
       */
      public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + 
            "/vnd.com.soldevio.vesta.period.fields_number";
   }
   
   /**
    * Pill schedules, one row per schedule. Their times of day are kept in PillsTimes and their
    * recorded outcomes in PillsTaken, and both link back through schedule_id.
    */
   public static final class PillsSchedule implements BaseColumns {
      private PillsSchedule() {
      }

      public static final String TABLE_NAME = 
            "pills_schedule";
      public static final String PATH = "data/" + 
            PillsSchedule.TABLE_NAME;

      public static final String COLUMN_ACTIVE_NAME = 
            "active";
       public static final String COLUMN_VISIBLE_NAME = 
            "visible";    
       public static final String COLUMN_TITLE_NAME = 
            "title";
       public static final String COLUMN_DATE_NAME = 
            "date";
       public static final String COLUMN_COUNT_NAME = 
            "count_days";
       /**
        * Alias that RAW_QUERY and Data.RAW_QUERY give to the comma-joined ids of a schedule's
        * pills_times rows. ALL_COLUMNS_PROJECTION leaves it out, as it also leaves out
        * schedule_time_list and the three count columns.
        */
       public static final String COLUMN_IDS_OF_TIME_NAME = 
            "schedule_time_ids";
       /**
        * Alias for the comma-joined time values of the same pills_times group. A schedule with no
        * times gets NULL here through the LEFT JOIN, not an empty string.
        */
       public static final String COLUMN_LIST_OF_TIME_NAME = 
            "schedule_time_list";
       public static final String COLUMN_DAYS_NAME = 
            "number_days";
       public static final String COLUMN_BREAKS_NAME = 
            "number_breaks";
       public static final String COLUMN_CYCLES_NAME = 
            "number_cycles";
       public static final String COLUMN_COMMENT_NAME = 
            "schedule_comment";
       /**
        * Taken, missed and deleted are per-schedule counts of pills_taken rows of type 0, 1 and 2,
        * computed in RAW_QUERY. A schedule with no rows of a type gets NULL rather than 0, because
        * each count arrives through a LEFT JOIN.
        */
       public static final String COLUMN_TAKEN_NAME = 
            "schedule_taken";
       public static final String COLUMN_MISSED_NAME = 
            "schedule_missed";
       public static final String COLUMN_DELETED_NAME = 
            "schedule_deleted";

      /**
       * Same value as the literal 2 AS type that Data.RAW_QUERY gives schedule rows, which tells
       * them apart from its type 1 day rows.
       */
      public static final int TABLE_TYPE = 2;
      /**
       * Index of the row id among the path segments of an item URI: .../data/pills_schedule/5
       * splits into data, pills_schedule and 5, and index 2 is 5.
       */
      public static final int ID_PATH_POSITION = 2;

      public static final Uri CONTENT_URI = Uri.parse(SCHEME + 
            AUTHORITY + 
            "/" + 
            PATH);
      /**
       * Ends in a slash, so appending an id gives an item URI such as .../data/pills_schedule/5.
       */
      public static final Uri CONTENT_ID_URI_BASE = Uri.parse(SCHEME + 
            AUTHORITY + 
            "/" + 
            PATH + 
            "/");
      /**
       * Expands to vnd.android.cursor.dir/vnd.com.soldevio.vesta.period.pills_schedule;
       * CONTENT_ITEM_TYPE differs only in its vnd.android.cursor.item prefix.
       */
      public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + 
            "/vnd.com.soldevio.vesta.period.pills_schedule";
      public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + 
            "/vnd.com.soldevio.vesta.period.pills_schedule";

      /**
       * Plain schedule columns only. The joined and aggregated columns of RAW_QUERY are absent, so
       * a query with this projection does not return them.
       */
      public static final String[] ALL_COLUMNS_PROJECTION = {
         PillsSchedule._ID, 
         COLUMN_ACTIVE_NAME,         
         COLUMN_VISIBLE_NAME,
         COLUMN_TITLE_NAME,
         COLUMN_DATE_NAME,
         COLUMN_COUNT_NAME,
         COLUMN_DAYS_NAME,
         COLUMN_BREAKS_NAME,
         COLUMN_CYCLES_NAME,
         COLUMN_COMMENT_NAME,
                  };
       /**
        * Lists visible schedules together with their time ids and times (t3) and their counts of
        * taken (t2), missed (t4) and deleted (t5) pills_taken rows, each joined on the schedule
        * id. Every subquery groups before it joins, so each schedule still yields one row; joining
        * pills_taken directly would multiply rows. Inside t3, PillsSchedule._ID resolves to
        * pills_times._id, because only pills_times is in scope there. The one bound argument feeds
        * active >= ?: "1" keeps rows whose active is 1 or more, while "0" also keeps active 0.
        * Ordering by schedule_time_list compares the joined text, not times.
        */
       public static final String RAW_QUERY = "SELECT " +
            "t1._id, " +
            "t1.active, " +
            "t1.count_days, " +
            "t1.visible, " +
            "t1.title, " +
            "t1.date, " +
            "t3.schedule_time_ids, " +
            "t3.schedule_time_list, " +
            "t1.number_days, " +
            "t1.number_breaks, " +
            "t1.number_cycles, " +
            "t1.schedule_comment, " +
            "t2.schedule_taken, " +
            "t4.schedule_missed, " +
            "t5.schedule_deleted FROM " +
            PillsSchedule.TABLE_NAME + 
            " AS t1 " +
            "LEFT JOIN (SELECT " +
            PillsTaken.COLUMN_SCHEDULE_ID + 
            " AS " +
            PillsTaken.COLUMN_SCHEDULE_ID + 
            ", COUNT(*) AS " +
            PillsSchedule.COLUMN_TAKEN_NAME + 
            " FROM " +
            PillsTaken.TABLE_NAME + 
            " WHERE type = " +
            PillsTaken.TYPE_TAKEN + 
            " GROUP BY " +
            PillsTaken.COLUMN_SCHEDULE_ID + 
            ") AS t2 ON t1._id = t2." +
            PillsTaken.COLUMN_SCHEDULE_ID + 
             " LEFT JOIN (SELECT " +
            PillsTaken.COLUMN_SCHEDULE_ID + 
            " AS " +
            PillsTaken.COLUMN_SCHEDULE_ID + 
            ", COUNT(*) AS " +
            PillsSchedule.COLUMN_MISSED_NAME + 
            " FROM " +
            PillsTaken.TABLE_NAME + 
            " WHERE type = " +
            PillsTaken.TYPE_MISSED + 
            " GROUP BY " +
            PillsTaken.COLUMN_SCHEDULE_ID + 
            ") AS t4 ON t1._id = t4." +
            PillsTaken.COLUMN_SCHEDULE_ID + 
             " LEFT JOIN (SELECT " +
            PillsTaken.COLUMN_SCHEDULE_ID + 
            " AS " +
            PillsTaken.COLUMN_SCHEDULE_ID + 
            ", COUNT(*) AS " +
            PillsSchedule.COLUMN_DELETED_NAME + 
            " FROM " +
            PillsTaken.TABLE_NAME + 
            " WHERE type = " +
            PillsTaken.TYPE_DELETED + 
            " GROUP BY " +
            PillsTaken.COLUMN_SCHEDULE_ID + 
            ") AS t5 ON t1._id = t5." +
            PillsTaken.COLUMN_SCHEDULE_ID + 
            " LEFT JOIN (SELECT " +
            PillsTimes.COLUMN_SCHEDULE_ID + 
            ", " +
            "GROUP_CONCAT(" +
            PillsSchedule._ID + 
            ", " + 
            "',') AS " +
            PillsSchedule.COLUMN_IDS_OF_TIME_NAME + 
            ", GROUP_CONCAT(" +
            PillsTimes.COLUMN_TIME_NAME + 
            ", " +
            "',') AS " +
            PillsSchedule.COLUMN_LIST_OF_TIME_NAME + 
            " FROM " +
            PillsTimes.TABLE_NAME + 
            " GROUP BY " +
            PillsTimes.COLUMN_SCHEDULE_ID + 
            ") AS t3 ON t1._id = t3." +
            PillsTimes.COLUMN_SCHEDULE_ID + 
            " WHERE " + 
            "t1." + 
            PillsSchedule.COLUMN_VISIBLE_NAME + 
            " == 1 " + 
            "AND t1." + 
            PillsSchedule.COLUMN_ACTIVE_NAME + 
            " >= ? ORDER BY " +
            PillsSchedule.COLUMN_ACTIVE_NAME + 
            " DESC, " + 
            PillsSchedule.COLUMN_DATE_NAME + 
            " ASC, t3." +
            PillsSchedule.COLUMN_LIST_OF_TIME_NAME + 
            " ASC, " +
            PillsSchedule.COLUMN_TITLE_NAME + 
            " ASC";

      /**
       * Repeats the ORDER BY of RAW_QUERY. Its t3. qualifier only resolves in a query that defines
       * the alias t3 the way RAW_QUERY does.
       */
      public static final String ALL_SORT_ORDER = PillsSchedule.COLUMN_ACTIVE_NAME + 
            " DESC, " + 
            PillsSchedule.COLUMN_DATE_NAME + 
            " ASC, t3." +
            PillsSchedule.COLUMN_LIST_OF_TIME_NAME + 
            " ASC, " +
            PillsSchedule.COLUMN_TITLE_NAME + 
            " ASC";

      /**
       * Orders by date, then title. It refers to no joined alias, so it also works on the bare
       * pills_schedule table.
       */
      public static final String LIMIT_SORT_ORDER = PillsSchedule.COLUMN_DATE_NAME + 
            " ASC, " + 
            PillsSchedule.COLUMN_TITLE_NAME + 
            " ASC";
   }

   /**
    * Times of day for each schedule: each row ties one time value to a pills_schedule row through
    * schedule_id. RestartReceiver schedules one pill alarm per row it gets back.
    */
   public static final class PillsTimes implements BaseColumns {
      private PillsTimes() {
      }

      public static final String TABLE_NAME = 
            "pills_times";
      public static final String PATH = "data/" + 
            PillsTimes.TABLE_NAME;

       public static final String COLUMN_SCHEDULE_ID = 
            "schedule_id";
       public static final String COLUMN_TIME_NAME = 
            "time";

      public static final int ID_PATH_POSITION = 2;

      public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY + "/" + PATH);
      public static final Uri CONTENT_ID_URI_BASE = Uri.parse(SCHEME + AUTHORITY + "/" + PATH + "/");
      public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.com.soldevio.vesta.period.pills_times";
      public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.com.soldevio.vesta.period.pills_times";

      public static final String[] ALL_COLUMNS_PROJECTION = {
         PillsTimes._ID, 
         COLUMN_SCHEDULE_ID,
         COLUMN_TIME_NAME
         };

      /**
       * Returns each time row with its schedule's visible and active flags, filtered by visible ==
       * 1 and active >= ?. Because the WHERE tests columns of the LEFT JOINed t2, a time whose
       * schedule_id matches no schedule gets NULL there and is dropped, so the result behaves like
       * an inner join. With the argument "1" and schedules A (visible 1, active 1) and B (visible
       * 1, active 0), only the times of A come back.
       */
      public static final String RAW_QUERY =
         "SELECT " +
         "t1._id, " + 
         "t1.schedule_id, " + 
         "t1.time, " +
         "t2.visible, " +
         "t2.active FROM " + 
         PillsTimes.TABLE_NAME + 
         " AS t1 LEFT JOIN " + 
            PillsSchedule.TABLE_NAME +
            " AS t2 ON t1.schedule_id = t2._id " +
            "WHERE t2.visible == 1 " +
            "AND t2.active >= ?";
   }

   /**
    * Has no PATH or CONTENT_URI. Data.RAW_QUERY uses these column names for its per-date pill
    * lists, and it uses history as the alias of its union of day rows.
    */
   public static final class History implements BaseColumns {
      private History() {
      }

      public static final String TABLE_NAME = 
            "history";

      public static final String COLUMN_DATE_NAME = 
            "date";
      
      public static final String COLUMN_TIME_NAME = 
            "time";

      /**
       * Comma-joined time_id values of the type 0 pills_taken rows for one date, for example "3,7"
       * when rows for time ids 3 and 7 were recorded as taken that day. missed_ids and deleted_ids
       * do the same for types 1 and 2.
       */
      public static final String COLUMN_PILLS_TAKEN_NAME = 
            "pills_ids";

      public static final String COLUMN_PILLS_MISSED_NAME = 
            "missed_ids";
      
      public static final String COLUMN_PILLS_DELETED_NAME = 
            "deleted_ids";

      /**
       * Matches the literal 1 AS type on every day row of Data.RAW_QUERY.
       */
      public static final int TABLE_TYPE = 1;
   }

   /**
    * Diary comments with a date; Data.RAW_QUERY joins them to the other day data by equality on
    * the date column.
    */
   public static final class Diary implements BaseColumns {
      private Diary() {
      }
      
      public static final String TABLE_NAME = 
            "dairy";
      public static final String PATH = "data/" + 
            Diary.TABLE_NAME;

      public static final String COLUMN_DATE_NAME = 
            "date";
      public static final String COLUMN_COMMENT_NAME = 
            "dairy_comment";

      public static final int ID_PATH_POSITION = 2;

      public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY + "/" + PATH);
      public static final Uri CONTENT_ID_URI_BASE = Uri.parse(SCHEME + AUTHORITY + "/" + PATH + "/");
      public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.com.soldevio.vesta.period.dairy";
      public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.com.soldevio.vesta.period.dairy";

      public static final String[] ALL_COLUMNS_PROJECTION = {
    	  Diary._ID, 
    	  COLUMN_DATE_NAME, 
    	  COLUMN_COMMENT_NAME
    	  };

      /**
       * Ascending and descending date orders for plain queries on this table; Periods has the same
       * pair.
       */
      public static final String ALL_ASORT_ORDER = COLUMN_DATE_NAME + " ASC";
      public static final String ALL_DSORT_ORDER = COLUMN_DATE_NAME + " DESC";
   }

   /**
    * Per-day period records. Data.RAW_QUERY matches them to diary and pill history rows by exact
    * equality of date, so a date only lines up across tables when it is stored in the same form in
    * each.
    */
   public static final class Periods implements BaseColumns {
      private Periods() {
      }
      
      public static final String TABLE_NAME = 
            "periods";
      public static final String PATH = "data/" + 
            Periods.TABLE_NAME;

      public static final String COLUMN_DATE_NAME = 
            "date";
      public static final String COLUMN_IS_PERIOD_NAME = 
            "is_period";
      public static final String COLUMN_OVULATION_TEST_NAME = 
            "ovulation_test";
      public static final String COLUMN_PREGNANCY_TEST_NAME = 
            "pregnancy_test";
      public static final String COLUMN_SEX_NAME = 
            "sex";
      public static final String COLUMN_TEMPERATURE_NAME = 
            "temperature";

      public static final int ID_PATH_POSITION = 2;

      public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY + "/" + PATH);
      public static final Uri CONTENT_ID_URI_BASE = Uri.parse(SCHEME + AUTHORITY + "/" + PATH + "/");
      public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.com.soldevio.vesta.period.periods";
      public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.com.soldevio.vesta.period.periods";

      public static final String[] ALL_COLUMNS_PROJECTION = {
    	  Periods._ID, 
    	  COLUMN_DATE_NAME, 
    	  COLUMN_IS_PERIOD_NAME, 
    	  COLUMN_OVULATION_TEST_NAME, 
    	  COLUMN_PREGNANCY_TEST_NAME, 
    	  COLUMN_SEX_NAME, 
    	  COLUMN_TEMPERATURE_NAME};

      public static final String ALL_ASORT_ORDER = COLUMN_DATE_NAME + " ASC";
      public static final String ALL_DSORT_ORDER = COLUMN_DATE_NAME + " DESC";
   }
   
   /**
    * One row per recorded outcome of a pill time on a date, tagged with type, time_id and
    * schedule_id. PillsSchedule.RAW_QUERY counts these rows per schedule, and Data.RAW_QUERY
    * groups their time_ids per date.
    */
   public static final class PillsTaken implements BaseColumns {
      private PillsTaken() {
      }

      public static final String TABLE_NAME = 
            "pills_taken";
      public static final String PATH = "data/" + 
            PillsTaken.TABLE_NAME;

      public static final String COLUMN_DATE_NAME = 
            "date";
      public static final String COLUMN_TIME_ID = 
            "time_id";      
      public static final String COLUMN_TYPE = 
            "type";
      public static final String COLUMN_SCHEDULE_ID = 
            "schedule_id";

      /**
       * Stored type codes. They are concatenated into the SQL of the queries as literal numbers
       * (WHERE type = 0 and so on), so changing one changes which stored rows those queries match.
       */
      public static final int TYPE_TAKEN = 0;
      public static final int TYPE_MISSED = 1;
      public static final int TYPE_DELETED = 2;
      
      public static final int ID_PATH_POSITION = 2;

      public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY + "/" + PATH);
      public static final Uri CONTENT_ID_URI_BASE = Uri.parse(SCHEME + AUTHORITY + "/" + PATH + "/");
      public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.com.soldevio.vesta.period.pills_taken";
      public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.com.soldevio.vesta.period.pills_taken";

      public static final String[] ALL_COLUMNS_PROJECTION = { 
    	  _ID, 
    	  COLUMN_DATE_NAME,          
    	  COLUMN_SCHEDULE_ID,
    	  COLUMN_TIME_ID,
    	  COLUMN_TYPE,          
    	  };
   }

   /**
    * Combined calendar view with no TABLE_NAME of its own; its PATH, data, is the prefix of every
    * table path above. Its RAW_QUERY ends with type 2 rows for schedules whose visible and active
    * are both exactly 1, unlike the active >= ? filter used elsewhere. Each of those rows carries
    * comma-joined time ids and times, which are NULL when the schedule has no times.
    */
   public static final class Data implements BaseColumns {
      private Data() {
      }

      public static final String PATH = "data";

      /**
       * As an example of a type 1 row, take a date with a periods row and taken pills_taken rows
       * for time ids 3 and 7. That date comes out of the periods branch and again out of the taken
       * branch, carrying the same data and pills_ids "3,7" (GROUP_CONCAT order is not fixed).
       * GROUP BY date keeps one row. Day rows have a NULL _id, so the final ORDER BY date ASC, _id
       * ASC sorts them before schedule rows of the same date.
       */
      public static final String COLUMN_TYPE_NAME = 
            "type";

      public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY + "/" + PATH);

      /**
       * Builds one date-ordered list of day rows (type 1) and schedule rows (type 2), with the
       * same 20 columns in every branch. UNION ALL matches columns by position, so an added column
       * must go in the same slot in all six SELECTs, with NULL where a branch has no value. Each
       * of the inner five SELECTs starts from one source of dates (periods, dairy, or the taken,
       * missed or deleted pills_taken groups) and LEFT JOINs the other four by date, so a date
       * found in any source appears. GROUP BY date then folds the copies into one row, which in
       * effect is a full outer join.
       */
      public static final String RAW_QUERY = 
      "SELECT * FROM (SELECT " + 
      "1 AS " + Data.COLUMN_TYPE_NAME + 
      ", NULL AS _id, NULL AS " + PillsSchedule.COLUMN_IDS_OF_TIME_NAME + 
      ", " + "t1." + Periods.COLUMN_DATE_NAME + 
      ", NULL AS " + PillsSchedule.COLUMN_LIST_OF_TIME_NAME + 
      ", " + "t1." + Periods.COLUMN_IS_PERIOD_NAME + 
      ", t1." + Periods.COLUMN_OVULATION_TEST_NAME + 
      ", t1." + Periods.COLUMN_PREGNANCY_TEST_NAME + 
      ", t1." + Periods.COLUMN_SEX_NAME + 
      ", t1." + Periods.COLUMN_TEMPERATURE_NAME + 
      ", t3." + History.COLUMN_PILLS_TAKEN_NAME + 
      ", t6." + History.COLUMN_PILLS_MISSED_NAME + 
      ", t7." + History.COLUMN_PILLS_DELETED_NAME + 
      ", t2." + Diary.COLUMN_COMMENT_NAME + 
      ", NULL AS " + PillsSchedule.COLUMN_COMMENT_NAME + 
      ", NULL AS " + PillsSchedule.COLUMN_TITLE_NAME + 
      ", NULL AS " + PillsSchedule.COLUMN_DAYS_NAME + 
      ", NULL AS " + PillsSchedule.COLUMN_BREAKS_NAME + 
      ", NULL AS " + PillsSchedule.COLUMN_COUNT_NAME + 
      ", NULL AS " + PillsSchedule.COLUMN_CYCLES_NAME + 
      " FROM " + 
      Periods.TABLE_NAME + 
      " AS t1 LEFT JOIN " + 
      Diary.TABLE_NAME + 
      " AS t2 ON t1." + Periods.COLUMN_DATE_NAME + " = t2." + Diary.COLUMN_DATE_NAME +
      " LEFT JOIN (SELECT " + 
      PillsTaken.COLUMN_DATE_NAME + ", " +      
      "GROUP_CONCAT(" + PillsTaken.COLUMN_TIME_ID + ", " + 
      "',') AS " + History.COLUMN_PILLS_TAKEN_NAME + 
      " FROM " + 
      PillsTaken.TABLE_NAME + 
      " WHERE type = " + 
      PillsTaken.TYPE_TAKEN + 
      " GROUP BY " + 
      PillsTaken.COLUMN_DATE_NAME + 
      ") AS t3 ON t1." + Periods.COLUMN_DATE_NAME + " = t3." + Periods.COLUMN_DATE_NAME + 
      " LEFT JOIN (SELECT " + 
      PillsTaken.COLUMN_DATE_NAME + ", " +      
      "GROUP_CONCAT(" + PillsTaken.COLUMN_TIME_ID + ", " + 
      "',') AS " + History.COLUMN_PILLS_MISSED_NAME + 
      " FROM " + 
      PillsTaken.TABLE_NAME + 
      " WHERE type = " + 
      PillsTaken.TYPE_MISSED + 
      " GROUP BY " + 
      PillsTaken.COLUMN_DATE_NAME + 
      ") AS t6" + 
      " ON t1." + Periods.COLUMN_DATE_NAME + " = t6." + Periods.COLUMN_DATE_NAME + 
      " LEFT JOIN (SELECT " + 
      PillsTaken.COLUMN_DATE_NAME + ", " +      
      "GROUP_CONCAT(" + PillsTaken.COLUMN_TIME_ID + ", " + 
      "',') AS " + History.COLUMN_PILLS_DELETED_NAME + 
      " FROM " + 
      PillsTaken.TABLE_NAME + 
      " WHERE type = " + 
      PillsTaken.TYPE_DELETED +
      " GROUP BY " + 
      PillsTaken.COLUMN_DATE_NAME + 
      ") AS t7" + 
      " ON t1." + Periods.COLUMN_DATE_NAME + " = t7." + Periods.COLUMN_DATE_NAME + 
      " UNION ALL SELECT " + 
      "1 AS " + Data.COLUMN_TYPE_NAME + 
      ", NULL AS _id, NULL AS " + PillsSchedule.COLUMN_IDS_OF_TIME_NAME + 
      ", t1." + Diary.COLUMN_DATE_NAME + 
      ", NULL AS " + PillsSchedule.COLUMN_LIST_OF_TIME_NAME + 
      ", t2." + Periods.COLUMN_IS_PERIOD_NAME + 
      ", t2." + Periods.COLUMN_OVULATION_TEST_NAME + 
      ", t2." + Periods.COLUMN_PREGNANCY_TEST_NAME + 
      ", t2." + Periods.COLUMN_SEX_NAME + 
      ", t2." + Periods.COLUMN_TEMPERATURE_NAME + 
      ", t3." + History.COLUMN_PILLS_TAKEN_NAME + 
      ", t6." + History.COLUMN_PILLS_MISSED_NAME + 
      ", t7." + History.COLUMN_PILLS_DELETED_NAME + 
      ", t1." + Diary.COLUMN_COMMENT_NAME + 
      ", NULL AS " + PillsSchedule.COLUMN_COMMENT_NAME + 
      ", NULL AS " + PillsSchedule.COLUMN_TITLE_NAME + 
      ", NULL AS " + PillsSchedule.COLUMN_DAYS_NAME + 
      ", NULL AS " + PillsSchedule.COLUMN_BREAKS_NAME + 
      ", NULL AS " + PillsSchedule.COLUMN_COUNT_NAME + 
      ", NULL AS " + PillsSchedule.COLUMN_CYCLES_NAME + 
      " FROM " + 
      Diary.TABLE_NAME + 
      " AS t1 LEFT JOIN " + 
      Periods.TABLE_NAME + 
      " AS t2 ON t1." + Diary.COLUMN_DATE_NAME + " = t2." + Periods.COLUMN_DATE_NAME + 
      " LEFT JOIN (SELECT " + 
      PillsTaken.COLUMN_DATE_NAME + ", " +      
      "GROUP_CONCAT(" + PillsTaken.COLUMN_TIME_ID + ", " + 
      "',') AS " + History.COLUMN_PILLS_TAKEN_NAME + 
      " FROM " + 
      PillsTaken.TABLE_NAME + 
      " WHERE type = " +
      PillsTaken.TYPE_TAKEN + 
      " GROUP BY " + 
      PillsTaken.COLUMN_DATE_NAME + 
      ") AS t3 ON t1." + Diary.COLUMN_DATE_NAME + " = t3." + PillsTaken.COLUMN_DATE_NAME + 
      " LEFT JOIN (SELECT " + 
      PillsTaken.COLUMN_DATE_NAME + ", " +      
      "GROUP_CONCAT(" + PillsTaken.COLUMN_TIME_ID + ", " + 
      "',') AS " + History.COLUMN_PILLS_MISSED_NAME + 
      " FROM " + 
      PillsTaken.TABLE_NAME + 
      " WHERE type = " + 
      PillsTaken.TYPE_MISSED + 
      " GROUP BY " + 
      PillsTaken.COLUMN_DATE_NAME + 
      ") AS t6" + 
      " ON t1." + Diary.COLUMN_DATE_NAME + " = t6." + PillsTaken.COLUMN_DATE_NAME + 
      " LEFT JOIN (SELECT " + 
      PillsTaken.COLUMN_DATE_NAME + ", " +      
      "GROUP_CONCAT(" + PillsTaken.COLUMN_TIME_ID + ", " + 
      "',') AS " + History.COLUMN_PILLS_DELETED_NAME + 
      " FROM " + 
      PillsTaken.TABLE_NAME + 
      " WHERE type = " + 
      PillsTaken.TYPE_DELETED + 
      " GROUP BY " + 
      PillsTaken.COLUMN_DATE_NAME + 
      ") AS t7" + 
      " ON t1." + Diary.COLUMN_DATE_NAME + " = t7." + PillsTaken.COLUMN_DATE_NAME + 
      " UNION ALL SELECT " + 
      "1 AS " + Data.COLUMN_TYPE_NAME + 
      ", NULL AS _id, NULL AS " + PillsSchedule.COLUMN_IDS_OF_TIME_NAME + 
      ", t1." + PillsTaken.COLUMN_DATE_NAME + 
      ", NULL AS " + PillsSchedule.COLUMN_LIST_OF_TIME_NAME + 
      ", t2." + Periods.COLUMN_IS_PERIOD_NAME + 
      ", t2." + Periods.COLUMN_OVULATION_TEST_NAME + 
      ", t2." + Periods.COLUMN_PREGNANCY_TEST_NAME +
      ", t2." + Periods.COLUMN_SEX_NAME + 
      ", t2." + Periods.COLUMN_TEMPERATURE_NAME + 
      ", t1." + History.COLUMN_PILLS_TAKEN_NAME + 
      ", t6." + History.COLUMN_PILLS_MISSED_NAME + 
      ", t7." + History.COLUMN_PILLS_DELETED_NAME + 
      ", t3." + Diary.COLUMN_COMMENT_NAME + 
      ", NULL AS " + PillsSchedule.COLUMN_COMMENT_NAME + 
      ", NULL AS " + PillsSchedule.COLUMN_TITLE_NAME + 
      ", NULL AS " + PillsSchedule.COLUMN_DAYS_NAME + 
      ", NULL AS " + PillsSchedule.COLUMN_BREAKS_NAME + 
      ", NULL AS " + PillsSchedule.COLUMN_COUNT_NAME + 
      ", NULL AS " + PillsSchedule.COLUMN_CYCLES_NAME + 
      " FROM (SELECT " + 
      PillsTaken.COLUMN_DATE_NAME + ", " +      
      "GROUP_CONCAT(" + PillsTaken.COLUMN_TIME_ID + ", " + 
      "',') AS " + History.COLUMN_PILLS_TAKEN_NAME + 
      " FROM " + 
      PillsTaken.TABLE_NAME + 
      " WHERE type = " + 
      PillsTaken.TYPE_TAKEN + 
      " GROUP BY " + 
      PillsTaken.COLUMN_DATE_NAME + 
      ") AS t1 LEFT JOIN " + 
      Periods.TABLE_NAME + 
      " AS t2 ON t1." + PillsTaken.COLUMN_DATE_NAME + " = t2." + Periods.COLUMN_DATE_NAME + 
      " LEFT JOIN " + 
      Diary.TABLE_NAME + 
      " AS t3 ON t1." + PillsTaken.COLUMN_DATE_NAME + " = t3." + Diary.COLUMN_DATE_NAME + 
      " LEFT JOIN (SELECT " + 
      PillsTaken.COLUMN_DATE_NAME + ", " +      
      "GROUP_CONCAT(" + PillsTaken.COLUMN_TIME_ID + ", " + 
      "',') AS " + History.COLUMN_PILLS_MISSED_NAME + 
      " FROM " + 
      PillsTaken.TABLE_NAME + 
      " WHERE type = " + 
      PillsTaken.TYPE_MISSED + 
      " GROUP BY " + 
      PillsTaken.COLUMN_DATE_NAME + 
      ") AS t6" + 
      " ON t1." + PillsTaken.COLUMN_DATE_NAME + " = t6." + PillsTaken.COLUMN_DATE_NAME + 
      " LEFT JOIN (SELECT " + 
      PillsTaken.COLUMN_DATE_NAME + ", " +      
      "GROUP_CONCAT(" + PillsTaken.COLUMN_TIME_ID + ", " + 
      "',') AS " + History.COLUMN_PILLS_DELETED_NAME + 
      " FROM " + 
      PillsTaken.TABLE_NAME + 
      " WHERE type = " + 
      PillsTaken.TYPE_DELETED + 
      " GROUP BY " + 
      PillsTaken.COLUMN_DATE_NAME + 
      ") AS t7" + 
      " ON t1." + PillsTaken.COLUMN_DATE_NAME + " = t7." + PillsTaken.COLUMN_DATE_NAME + 
      " UNION ALL SELECT " + 
      "1 AS " + Data.COLUMN_TYPE_NAME + 
      ", NULL AS _id, NULL AS " + PillsSchedule.COLUMN_IDS_OF_TIME_NAME + 
      ", t1." + PillsTaken.COLUMN_DATE_NAME + 
      ", NULL AS " + PillsSchedule.COLUMN_LIST_OF_TIME_NAME + 
      ", t2." + Periods.COLUMN_IS_PERIOD_NAME + 
      ", t2." + Periods.COLUMN_OVULATION_TEST_NAME + 
      ", t2." + Periods.COLUMN_PREGNANCY_TEST_NAME + 
      ", t2." + Periods.COLUMN_SEX_NAME + 
      ", t2." + Periods.COLUMN_TEMPERATURE_NAME + 
      ", t6." + History.COLUMN_PILLS_TAKEN_NAME + 
      ", t1." + History.COLUMN_PILLS_MISSED_NAME + 
      ", t7." + History.COLUMN_PILLS_DELETED_NAME + 
      ", t3." + Diary.COLUMN_COMMENT_NAME + 
      ", NULL AS " + PillsSchedule.COLUMN_COMMENT_NAME + 
      ", NULL AS " + PillsSchedule.COLUMN_TITLE_NAME + 
      ", NULL AS " + PillsSchedule.COLUMN_DAYS_NAME + 
      ", NULL AS " + PillsSchedule.COLUMN_BREAKS_NAME + 
      ", NULL AS " + PillsSchedule.COLUMN_COUNT_NAME + 
      ", NULL AS " + PillsSchedule.COLUMN_CYCLES_NAME + 
      " FROM (SELECT " + 
      PillsTaken.COLUMN_DATE_NAME + ", " +      
      "GROUP_CONCAT(" + PillsTaken.COLUMN_TIME_ID + ", " + 
      "',') AS " + History.COLUMN_PILLS_MISSED_NAME + 
      " FROM " + 
      PillsTaken.TABLE_NAME + 
      " WHERE type = " + 
      PillsTaken.TYPE_MISSED + 
      " GROUP BY " + 
      PillsTaken.COLUMN_DATE_NAME + 
      ") AS t1 LEFT JOIN " + 
      Periods.TABLE_NAME + 
      " AS t2 ON t1." + PillsTaken.COLUMN_DATE_NAME + " = t2." + Periods.COLUMN_DATE_NAME + 
      " LEFT JOIN " + 
      Diary.TABLE_NAME + 
      " AS t3 ON t1." + PillsTaken.COLUMN_DATE_NAME + " = t3." + Diary.COLUMN_DATE_NAME + 
      " LEFT JOIN (SELECT " + 
      PillsTaken.COLUMN_DATE_NAME + ", " +      
      "GROUP_CONCAT(" + PillsTaken.COLUMN_TIME_ID + ", " + 
      "',') AS " + History.COLUMN_PILLS_TAKEN_NAME + 
      " FROM " + 
      PillsTaken.TABLE_NAME + 
      " WHERE type = " + 
      PillsTaken.TYPE_TAKEN + 
      " GROUP BY " + 
      PillsTaken.COLUMN_DATE_NAME + 
      ") AS t6" + 
      " ON t1." + PillsTaken.COLUMN_DATE_NAME + " = t6." + PillsTaken.COLUMN_DATE_NAME + 
      " LEFT JOIN (SELECT " + 
      PillsTaken.COLUMN_DATE_NAME + ", " +      
      "GROUP_CONCAT(" + PillsTaken.COLUMN_TIME_ID + ", " + 
      "',') AS " + History.COLUMN_PILLS_DELETED_NAME + 
      " FROM " + 
      PillsTaken.TABLE_NAME + 
      " WHERE type = " + 
      PillsTaken.TYPE_DELETED + 
      " GROUP BY " + 
      PillsTaken.COLUMN_DATE_NAME + 
      ") AS t7" + 
      " ON t1." + PillsTaken.COLUMN_DATE_NAME + " = t7." + PillsTaken.COLUMN_DATE_NAME + 
      " UNION ALL SELECT " + 
      "1 AS " + Data.COLUMN_TYPE_NAME + 
      ", NULL AS _id, NULL AS " + PillsSchedule.COLUMN_IDS_OF_TIME_NAME + 
      ", t1." + PillsTaken.COLUMN_DATE_NAME + 
      ", NULL AS " + PillsSchedule.COLUMN_LIST_OF_TIME_NAME + 
      ", t2." + Periods.COLUMN_IS_PERIOD_NAME + 
      ", t2." + Periods.COLUMN_OVULATION_TEST_NAME + 
      ", t2." + Periods.COLUMN_PREGNANCY_TEST_NAME + 
      ", t2." + Periods.COLUMN_SEX_NAME + 
      ", t2." + Periods.COLUMN_TEMPERATURE_NAME + 
      ", t6." + History.COLUMN_PILLS_TAKEN_NAME + 
      ", t7." + History.COLUMN_PILLS_MISSED_NAME + 
      ", t1." + History.COLUMN_PILLS_DELETED_NAME + 
      ", t3." + Diary.COLUMN_COMMENT_NAME + 
      ", NULL AS " + PillsSchedule.COLUMN_COMMENT_NAME + 
      ", NULL AS " + PillsSchedule.COLUMN_TITLE_NAME + 
      ", NULL AS " + PillsSchedule.COLUMN_DAYS_NAME + 
      ", NULL AS " + PillsSchedule.COLUMN_BREAKS_NAME + 
      ", NULL AS " + PillsSchedule.COLUMN_COUNT_NAME + 
      ", NULL AS " + PillsSchedule.COLUMN_CYCLES_NAME + 
      " FROM (SELECT " + 
      PillsTaken.COLUMN_DATE_NAME + ", " +      
      "GROUP_CONCAT(" + PillsTaken.COLUMN_TIME_ID + ", " + 
      "',') AS " + History.COLUMN_PILLS_DELETED_NAME + 
      " FROM " + 
      PillsTaken.TABLE_NAME + 
      " WHERE type = " + 
      PillsTaken.TYPE_DELETED + 
      " GROUP BY " + 
      PillsTaken.COLUMN_DATE_NAME + 
      ") AS t1 LEFT JOIN " + 
      Periods.TABLE_NAME + 
      " AS t2 ON t1." + PillsTaken.COLUMN_DATE_NAME + " = t2." + Periods.COLUMN_DATE_NAME + 
      " LEFT JOIN " + 
      Diary.TABLE_NAME + 
      " AS t3 ON t1." + PillsTaken.COLUMN_DATE_NAME + " = t3." + Diary.COLUMN_DATE_NAME + 
      " LEFT JOIN (SELECT " + 
      PillsTaken.COLUMN_DATE_NAME + ", " +      
      "GROUP_CONCAT(" + PillsTaken.COLUMN_TIME_ID + ", " + 
      "',') AS " + History.COLUMN_PILLS_TAKEN_NAME + 
      " FROM " + 
      PillsTaken.TABLE_NAME + 
      " WHERE type = " + 
      PillsTaken.TYPE_TAKEN + 
      " GROUP BY " + 
      PillsTaken.COLUMN_DATE_NAME + 
      ") AS t6" + 
      " ON t1." + PillsTaken.COLUMN_DATE_NAME + " = t6." + PillsTaken.COLUMN_DATE_NAME + 
      " LEFT JOIN (SELECT " + 
      PillsTaken.COLUMN_DATE_NAME + ", " +      
      "GROUP_CONCAT(" + PillsTaken.COLUMN_TIME_ID + ", " + 
      "',') AS " + History.COLUMN_PILLS_MISSED_NAME + 
      " FROM " + 
      PillsTaken.TABLE_NAME + 
      " WHERE type = " + 
      PillsTaken.TYPE_MISSED + 
      " GROUP BY " + 
      PillsTaken.COLUMN_DATE_NAME + 
      ") AS t7" + 
      " ON t1." + PillsTaken.COLUMN_DATE_NAME + " = t7." + PillsTaken.COLUMN_DATE_NAME + 
      ") AS history GROUP BY date UNION ALL SELECT " + 
      "2 AS " + Data.COLUMN_TYPE_NAME + 
      ", " + "t4." + PillsSchedule._ID + 
      " AS _id, " + "t5." + PillsSchedule.COLUMN_IDS_OF_TIME_NAME + 
      " AS " + PillsSchedule.COLUMN_IDS_OF_TIME_NAME + 
      ", " + "t4." + PillsSchedule.COLUMN_DATE_NAME + 
      ", " + "t5." + PillsSchedule.COLUMN_LIST_OF_TIME_NAME + 
      ", NULL AS " + Periods.COLUMN_IS_PERIOD_NAME + 
      ", NULL AS " + Periods.COLUMN_OVULATION_TEST_NAME + 
      ", NULL AS " + Periods.COLUMN_PREGNANCY_TEST_NAME + 
      ", NULL AS " + Periods.COLUMN_SEX_NAME + 
      ", NULL AS " + Periods.COLUMN_TEMPERATURE_NAME + 
      ", NULL AS " + History.COLUMN_PILLS_TAKEN_NAME + 
      ", NULL AS " + History.COLUMN_PILLS_MISSED_NAME + 
      ", NULL AS " + History.COLUMN_PILLS_DELETED_NAME + 
      ", NULL AS " + Diary.COLUMN_COMMENT_NAME + 
      ", " + 
      "t4." + PillsSchedule.COLUMN_COMMENT_NAME + 
      ", " + "t4." + PillsSchedule.COLUMN_TITLE_NAME + 
      ", " + "t4." + PillsSchedule.COLUMN_DAYS_NAME + 
      ", " + "t4." + PillsSchedule.COLUMN_BREAKS_NAME + 
      ", " + "t4." + PillsSchedule.COLUMN_COUNT_NAME + 
      ", " + "t4." + PillsSchedule.COLUMN_CYCLES_NAME + 
      " FROM " + 
      PillsSchedule.TABLE_NAME + 
      " AS t4  LEFT JOIN (SELECT " + 
      PillsTimes.COLUMN_SCHEDULE_ID + 
      ", " +      
      "GROUP_CONCAT(" + PillsTimes._ID + 
      ", " + 
      "',') AS " + PillsSchedule.COLUMN_IDS_OF_TIME_NAME + 
      ", GROUP_CONCAT(" + PillsTimes.COLUMN_TIME_NAME + 
      ", " + 
      "',') AS " + PillsSchedule.COLUMN_LIST_OF_TIME_NAME + 
      " FROM " + 
      PillsTimes.TABLE_NAME + 
      " GROUP BY " + 
      PillsTimes.COLUMN_SCHEDULE_ID + 
      ") AS t5 ON t4." + PillsSchedule._ID + " = t5." + PillsTimes.COLUMN_SCHEDULE_ID+
      " WHERE t4." + PillsSchedule.COLUMN_VISIBLE_NAME + 
      " == 1 AND t4." + PillsSchedule.COLUMN_ACTIVE_NAME + 
      " == 1 ORDER BY " + 
      PillsSchedule.COLUMN_DATE_NAME + 
      " ASC, " + PillsSchedule._ID + 
      " ASC";
   }
}
