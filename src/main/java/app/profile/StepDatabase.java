/*
 * Stores per-minute step records in one SQLite table and sums them for a year, month, day, hour or
 * minute. Each summary method appends conditions on a prefix of the time key to SUM_QUERY.
 * querySummary turns the single aggregate row into a StepData that carries the requested time
 * fields. Daily and hourly series repeat the day or hour query along a Calendar, getWeekStats
 * groups seven-day series into WeekData blocks, and saveSummary writes one row per minute.
 */
package app.profile;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public final class StepDatabase {

    private static final String TAG = "StepDb";
    /**
     * The query ends with WHERE, so every caller must append at least one condition. The column
     * aliases are the names querySummary reads back.
     */
    private static final String SUM_QUERY = "SELECT SUM(step_count) AS STEP_COUNT,"
            + " SUM ( calorie) AS CALORIE_COUNT,"
            + " SUM ( distance) AS DISTANCE_COUNT,"
            + " SUM ( duration ) AS DURATION_COUNT"
            + " FROM step_data WHERE ";
    /**
     * The eager instance builds its helper when the class is first loaded, so that load must come
     * after StepApplication.onCreate has set the context.
     */
    private static final StepDatabase INSTANCE = new StepDatabase();
    private StepDbHelper dbHelper = new StepDbHelper(StepApplication.getAppContext());

    private StepDatabase() {

    }

    public static StepDatabase getInstance() {
        return INSTANCE;
    }

    /**
     * Synchronized on the single instance, so reads run one at a time. Without GROUP BY, the SUM
     * query returns one row even when nothing matches, so moveToFirst normally succeeds. The
     * time-only fallback below is reached when the query throws SQLiteException or returns no row.
     */
    private synchronized StepData querySummary(String sql,
                                               String[] selectionArgs,
                                               int year,
                                               int month,
                                               int day,
                                               int hour,
                                               int minute) {
        Cursor cursor = null;
        try {
            cursor = dbHelper.getReadableDatabase().rawQuery(sql, selectionArgs);
            if (cursor.moveToFirst()) {
                int stepCount;
                int duration;
                float distance;
                float calorie;
                // With the debug flag set, random values replace the sums, e.g. stepCount falls in
                // 0 to 6999.
                if (UserPrefs.getInstance().isDebugStepData()) {
                    stepCount = new Random().nextInt(7000);
                    duration = new Random().nextInt(98787000);
                    distance = new Random().nextInt(800000);
                    calorie = new Random().nextInt(90000);
                } else {
                    // Column positions are looked up by the aliases defined in SUM_QUERY.
                    stepCount = cursor.getInt(cursor.getColumnIndex("STEP_COUNT"));
                    duration = cursor.getInt(cursor.getColumnIndex("DURATION_COUNT"));
                    distance = cursor.getFloat(cursor.getColumnIndex("DISTANCE_COUNT"));
                    calorie = cursor.getFloat(cursor.getColumnIndex("CALORIE_COUNT"));
                }
                return new StepData.Builder()
                        .setStepCount(stepCount)
                        .setDuration(duration)
                        .setDistance(distance)
                        .setCalorie(calorie)
                        .setYear(year)
                        .setMonth(month)
                        .setDay(day)
                        .setHour(hour)
                        .setMinute(minute)
                        .build();
            }
        } catch (SQLiteException e) {
            // fall through to an empty summary
        } finally {
            // Closing in finally releases the cursor after a return, after a caught exception and
            // on the fall-through path.
            if (cursor != null) {
                cursor.close();
            }
        }
        // Only the time fields are set; the counts keep whatever defaults StepData.Builder gives.
        return new StepData.Builder()
                .setYear(year)
                .setMonth(month)
                .setDay(day)
                .setHour(hour)
                .setMinute(minute)
                .build();
    }

    @WorkerThread
    public StepData getYearSummary(int year) {
        // Time fields below the queried level are passed as 0, e.g. a year summary has month, day,
        // hour and minute 0.
        return querySummary(SUM_QUERY + StepDbHelper.COL_YEAR + " = ?",
                new String[]{String.valueOf(year)},
                year,
                0,
                0,
                0,
                0);
    }

    @WorkerThread
    public StepData getMonthSummary(int year, int month) {
        return querySummary(SUM_QUERY + StepDbHelper.COL_YEAR + " = ? AND " + StepDbHelper.COL_MONTH + " = ? ",
                new String[]{String.valueOf(year), String.valueOf(month)},
                year,
                month,
                0,
                0,
                0);
    }

    @WorkerThread
    public StepData getDaySummary(int year, int month, int day) {
        return querySummary(SUM_QUERY + StepDbHelper.COL_YEAR + " = ? AND " +
                        StepDbHelper.COL_MONTH + " = ? AND " + StepDbHelper.COL_DAY + " = ? ",
                new String[]{String.valueOf(year),
                        String.valueOf(month),
                        String.valueOf(day)},
                year,
                month,
                day,
                0,
                0);
    }

    @WorkerThread
    public StepData getHourSummary(int year,
                                   int month,
                                   int day,
                                   int hour) {
        return querySummary(SUM_QUERY + StepDbHelper.COL_YEAR + " = ? AND "
                        + StepDbHelper.COL_MONTH + " = ? AND "
                        + StepDbHelper.COL_DAY + " = ? AND " + StepDbHelper.COL_HOUR + " = ? ",
                new String[]{String.valueOf(year),
                        String.valueOf(month),
                        String.valueOf(day),
                        String.valueOf(hour)},
                year,
                month,
                day,
                hour,
                0);
    }

    @WorkerThread
    public StepData getMinuteSummary(int year,
                                     int month,
                                     int day,
                                     int hour,
                                     int minute) {
        // Given the primary key, at most one row matches here, so the sums are just that row's
        // values.
        return querySummary(SUM_QUERY + StepDbHelper.COL_YEAR + " = ? AND "
                        + StepDbHelper.COL_MONTH + " = ? AND "
                        + StepDbHelper.COL_DAY + " = ? AND "
                        + StepDbHelper.COL_HOUR + " = ? AND "
                        + StepDbHelper.COL_MINUTE + " = ? ",
                new String[]{String.valueOf(year),
                        String.valueOf(month),
                        String.valueOf(day),
                        String.valueOf(hour),
                        String.valueOf(minute)},
                year,
                month,
                day,
                hour,
                minute);
    }

    /**
     * Get step summaries of 7 days.
     */
    @WorkerThread
    public List<StepData> getDailySummaries(int year, int month, int day) {
        // month goes straight to Calendar.set, while the later days use
        // calendar.get(Calendar.MONTH), so it must be Calendar's zero-based month for all seven
        // queries to agree. Starting on 30 January (month 0), the days are 30 and 31 of month 0,
        // then 1 to 5 of month 1.
        List<StepData> dailySummaries = new ArrayList<>(7);
        Calendar calendar = Calendar.getInstance();
        // Only the date fields are read back, so the time of day left over from getInstance does
        // not matter.
        calendar.set(year, month, day);
        dailySummaries.add(getDaySummary(year, month, day));
        for (int i = 0; i < 6; i++) {
            // Adds one calendar day each step; Calendar carries the change into the month and year.
            calendar.add(Calendar.DATE, 1);
            dailySummaries.add(getDaySummary(calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DATE)));
        }
        return dailySummaries;
    }

    /**
     * Get step summaries of 24 hours.
     */
    @WorkerThread
    public List<StepData> getHourlySummaries(int year, int month, int day) {
        // Returns 24 entries, hour 0 first. Each later hour comes from adding 3600000 ms, one
        // hour, to the running Calendar.
        List<StepData> hourStats = new ArrayList<>(24);
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day, 0, 0, 0);
        hourStats.add(getHourSummary(year,
                month,
                day,
                0));

        for (int i = 0; i < 23; i++) {
            calendar.setTimeInMillis(calendar.getTimeInMillis() + 3600000L);
            hourStats.add(getHourSummary(calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DATE),
                    calendar.get(Calendar.HOUR_OF_DAY)));
        }
        return hourStats;
    }


    /**
     * Get week data for the current week and up to two weeks before it.
     */
    public List<WeekData> getCurrentWeekStats() {
        // Anchors on DateUtil.now() and otherwise works as getWeekStats does.
        Calendar current = DateUtil.now();
        return getWeekStats(current);
    }

    /**
     * Get week data for the given week and up to two weeks before it, oldest first.
     */
    @NonNull
    public List<WeekData> getWeekStats(Calendar calendar) {
        // The first block covers the seven days of the week holding the given day.
        Calendar weekStart = DateUtil.startOfWeek(calendar);
        // Year, month and date all come from the same Calendar, so getDailySummaries receives
        // Calendar's own month numbering.
        List<StepData> dailySummaries = this.getDailySummaries(weekStart.get(Calendar.YEAR), weekStart.get(Calendar.MONTH), weekStart.get(Calendar.DATE));
        List<WeekData> weekData = new ArrayList<>();
        // The block for the week holding the given day is always added, so the result is never
        // empty.
        weekData.add(new WeekData(dailySummaries));
        // At most two more blocks. Each one is the week before the previous block, and
        // only while DateUtil.isWithinWeek accepts weekStart. The first refusal ends the loop, so
        // the result holds 1 to 3 entries.
        for (int i = 0; i < 2; i++) {
            if (DateUtil.isWithinWeek(weekStart)) {
                // Moves weekStart itself to the last day of the previous week, whose start
                // startOfWeek then finds.
                weekStart.setTimeInMillis(weekStart.getTimeInMillis() - 86400000L);
                Calendar previousWeekStart = DateUtil.startOfWeek(weekStart);
                List<StepData> previousWeekStats = this.
                        getDailySummaries(previousWeekStart.get(Calendar.YEAR), previousWeekStart.get(Calendar.MONTH), previousWeekStart.get(Calendar.DATE));
                weekData.add(new WeekData(previousWeekStats));
            } else {
                break;
            }
        }
        // Blocks were appended newest first, e.g. [this week, one before, two before]. Reversing
        // gives [two before, one before, this week].
        Collections.reverse(weekData);
        return weekData;
    }

    /**
     * A row with the same year, month, day, hour and minute is replaced, not added to: saving
     * minute 10:05 twice keeps only the second values.
     */
    public void saveSummary(StepData stepData) {
        dbHelper.insertRecord(toContentValues(stepData));
    }

    /**
     * The keys come from the helper's column constants, which must match the column names written
     * literally in SUM_QUERY and in onCreate.
     */
    private ContentValues toContentValues(StepData stepData) {
        ContentValues recordFields = new ContentValues();
        recordFields.put(StepDbHelper.COL_STEP_COUNT, stepData.stepCount);
        recordFields.put(StepDbHelper.COL_DURATION, stepData.duration);
        recordFields.put(StepDbHelper.COL_CALORIE, stepData.calorie);
        recordFields.put(StepDbHelper.COL_DISTANCE, stepData.distance);
        recordFields.put(StepDbHelper.COL_YEAR, stepData.year);
        recordFields.put(StepDbHelper.COL_MONTH, stepData.month);
        recordFields.put(StepDbHelper.COL_DAY, stepData.day);
        recordFields.put(StepDbHelper.COL_HOUR, stepData.hour);
        recordFields.put(StepDbHelper.COL_MINUTE, stepData.minute);
        return recordFields;
    }

    /**
     * Opens step.db at schema version 1 and creates the table on first open.
     */
    class StepDbHelper extends SQLiteOpenHelper {
        static final String TABLE_STEP_DATA = "step_data";

        static final String COL_STEP_COUNT = "step_count";
        static final String COL_DURATION = "duration";
        static final String COL_CALORIE = "calorie";
        static final String COL_DISTANCE = "distance";
        static final String COL_YEAR = "year";
        static final String COL_MONTH = "month";
        static final String COL_DAY = "day";
        static final String COL_HOUR = "hour";
        static final String COL_MINUTE = "minute";
        static final String DB_FILE_NAME = "step.db";

        StepDbHelper(Context context) {
            super(context, DB_FILE_NAME, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The composite primary key allows one row per minute, which is why the
            // replace-on-conflict insert overwrites that minute.
            String sql = "CREATE TABLE IF NOT EXISTS step_data (step_count INTEGER ," +
                    "duration INTEGER ," +
                    "calorie REAL ," +
                    "distance REAL ," +
                    "year INTEGER ," +
                    "month INTEGER ," +
                    "day INTEGER ," +
                    "hour INTEGER ," +
                    "minute INTEGER ," +
                    "PRIMARY KEY (year, month, day, hour, minute) );";
            db.execSQL(sql);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }

        public void insertRecord(ContentValues values) {
            // SQLiteOpenHelper caches the opened database, so calling this for each insert reuses
            // one connection.
            SQLiteDatabase db = getWritableDatabase();
            db.insertWithOnConflict(TABLE_STEP_DATA, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }
}
