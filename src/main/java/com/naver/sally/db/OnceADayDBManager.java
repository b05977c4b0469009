/*
 * Keeps one row per search type in a small SQLite table holding the last day, as yyyyMMdd text, on
 * which that type was checked, so callers can tell whether a call is the first of the day.
 * initContext must run before getInstance, which throws otherwise. isOnceADay reads the table and
 * then either updates the stored day or inserts a new row through the private helpers.
 */
package com.naver.sally.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.naver.sally.util.LineMapPropertyHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class OnceADayDBManager extends SQLiteOpenHelper {

	public static final String TAG = OnceADayDBManager.class.getSimpleName();

	public static final String TABLE_NAME = "OnceADay";
	public static final String COLUMN_DATE = "date";
	private static final String COLUMN_TYPE = "search_type";
	
	public static final String ONCE_A_DAY_MAP = "onceADayMap";
	public static final String ONCE_A_DAY_SEARCH = "onceADaySearch";

	private static final String FILE_NAME = "OnceADay.db";

	private static OnceADayDBManager sInstance;

	/**
	 * 필수 ! - 항상 가장 먼저 호출되야 한다.
	 */
	public static void initContext(Context context) {
		// A second call is ignored, so the helper built from the first context stays in use.
		if (sInstance == null)
			sInstance = new OnceADayDBManager(context);
	}

	private OnceADayDBManager(Context context) {
		super(context, FILE_NAME, null, LineMapPropertyHelper.getDBVersion());
	}

	/**
	 * 생성 후 사용한다. null이면 exception.
	 */
	public static OnceADayDBManager getInstance() {
		if (sInstance == null) {
			throw new RuntimeException();
		}
		return sInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		StringBuffer sql = new StringBuffer("CREATE ");
		sql.append(" TABLE " + TABLE_NAME);
		sql.append(" ( " + COLUMN_DATE + " TEXT NOT NULL, ");
		sql.append(COLUMN_TYPE + " TEXT NOT NULL);");

		db.execSQL(sql.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrading discards every stored day, so after a version change each type reports a new
		// day once.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}

	/**
	 * 새로운 날이 되면 true, 아니면 false 이전날이면 업데이트 까지
	 * 
	 * @param type
	 */
	public boolean isOnceADay(String type) {
		SQLiteDatabase db = null;
		Cursor cursor = null;

		Calendar cal = Calendar.getInstance();
		Date currentDate = cal.getTime();
		// Days compare as eight-digit year-month-day strings, so any change of calendar day in the
		// default time zone makes them differ.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		String strDate = sdf.format(currentDate);

		boolean isNewDay = true;

		try {
			db = getReadableDatabase();
			// The null projection returns columns in table order, so index 0 is the date and index
			// 1 the type.
			cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToNext();
				String date = cursor.getString(0);
				String dbType = cursor.getString(1);
				// Only the first row for the type decides. Returning from inside the try still
				// closes the cursor and the database in finally.
				if (type.equals(dbType)) {
					if (strDate.equals(date)) {
						isNewDay = false; // 같으면 새로운날이 아니다
					} else {
						update(strDate, dbType); // 다르면 업데이트 하고 새로운날
					}
					return isNewDay;
				}
			}

			// With no row for this type yet, the type counts as a new day and today's row is
			// stored.
			insert(strDate, type);

		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}

		return isNewDay;

	}

	private void insert(String strdate, String type) {
		try {
			SQLiteDatabase db = getReadableDatabase();
			ContentValues values = new ContentValues();
			values.put(COLUMN_DATE, strdate);
			values.put(COLUMN_TYPE, type);
			db.insert(TABLE_NAME, null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void update(String strDate, String type) {
		SQLiteDatabase db = getReadableDatabase();
		ContentValues values = new ContentValues();
		values.put(COLUMN_DATE, strDate);
		// Matches by type alone, so every row of that type gets the new date.
		String selectionCondition = COLUMN_TYPE + "=?";
		db.update(TABLE_NAME, values, selectionCondition, new String[] { type });
	}
}
