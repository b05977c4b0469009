/*
 * Stores recent searches in a SQLite table, one row per unique value, with a timestamp, an
 * optional complex id, an integer type and the model serialized as a Parcel BLOB. initContext must
 * be called once before getInstance. insertRecentSearchModel either refreshes the time of an
 * existing row or inserts a new one. getRecentSearchModels reads rows newest first, filters them
 * by complex id and strips repeated content, while deleteRecentSearchModel removes one row or all
 * of them. Only deletions notify the weakly held observers, and each public method opens the
 * database and closes it in finally.
 */
package com.naver.sally.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Parcel;
import android.provider.BaseColumns;

import com.naver.sally.model.RecentSearchModels;
import com.naver.sally.model.RecentSearchModels.RecentSearchModel;
import com.naver.sally.util.LineMapPropertyHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

public class RecentSearchDBManager extends SQLiteOpenHelper {

	public static final String TAG = RecentSearchDBManager.class.getSimpleName();

	public static final String TABLE_NAME = "RecentSearch";
	public static final String COLUMN_ID = BaseColumns._ID;
	public static final String COLUMN_TIME = "time";
	private static final String COLUMN_UNIQUE_VALUE = "uniqueValue";
	public static final String COLUMN_COMPLEX_ID = "complexId";
	public static final String COLUMN_RECENT_TYPE = "recentType";
	public static final String COLUMN_CONTENT = "content";

	private static final String FILE_NAME = "RecentSearch.db";
	
	private static RecentSearchDBManager sInstance;
	
	/**
	 * Observers are held weakly, so registering does not keep them alive, and cleared references
	 * are pruned whenever the list is walked. The Vector together with the synchronized methods
	 * guards concurrent add, remove and notify.
	 */
	private List<WeakReference<RecentSearchDBObserver>> observers
	= new Vector<WeakReference<RecentSearchDBObserver>>();
	
	/**	
	 * 필수 ! - 항상 가장 먼저 호출되야 한다.
	 */
	public static void initContext(Context context) {
		// Unlike OnceADayDBManager, a second initialization throws instead of being ignored.
		if (sInstance != null) {
			throw new RuntimeException();
		}
		sInstance = new RecentSearchDBManager(context);
	}

	private RecentSearchDBManager(Context context) {
		super(context, FILE_NAME, null, LineMapPropertyHelper.getDBVersion());
	}

	/**
	 * 생성 후 사용한다. null이면 exception.
	 */
	public static RecentSearchDBManager getInstance() {
		if (sInstance == null) {
			throw new RuntimeException();
		}
		return sInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		StringBuffer sql = new StringBuffer("CREATE ");
		sql.append(" TABLE " + TABLE_NAME);
		sql.append(" ( " + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, ");
		sql.append(COLUMN_UNIQUE_VALUE + " TEXT NOT NULL, ");
		sql.append(COLUMN_TIME + " LONG NOT NULL, ");
		sql.append(COLUMN_COMPLEX_ID + " TEXT, ");
		sql.append(COLUMN_RECENT_TYPE + " INTEGER NOT NULL, ");
		sql.append(COLUMN_CONTENT + " BLOB NOT NULL);");
		
		db.execSQL(sql.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}
	
	public synchronized void addObserver(RecentSearchDBObserver addedObserver) {
		for (Iterator<WeakReference<RecentSearchDBObserver>> iterator = observers.iterator(); iterator.hasNext();) {
			RecentSearchDBObserver observer = iterator.next().get();
				
			if (observer == null) {
				iterator.remove();
			} else if (observer.equals(addedObserver)) {
				return;
			}
		}
		
		observers.add(new WeakReference<RecentSearchDBObserver>(addedObserver));
	}

	public synchronized void removeObserver(RecentSearchDBObserver removedObserver) {
		for (Iterator<WeakReference<RecentSearchDBObserver>> iterator = observers.iterator(); iterator.hasNext();) {
			RecentSearchDBObserver observer = iterator.next().get();
			
			if (observer == null) {
				iterator.remove();
			} else if (observer.equals(removedObserver)) {
				iterator.remove();
				break;
			}
		}
	}
	
	/**
	 * Called only from deleteRecentSearchModel; inserts and time updates do not notify.
	 */
	private synchronized void notifyUpdateDB() {
		for (Iterator<WeakReference<RecentSearchDBObserver>> iterator = observers.iterator(); iterator.hasNext();) {
			RecentSearchDBObserver observer = iterator.next().get();
			
			if (observer == null) {
				iterator.remove();
			} else {
				observer.onUpdateDB(this);
			}
		}
	}
	
	public int getRecentSearchModelCount(String complexId) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		
		try {
			String where = null;
			String[] whereArgs = null;
			// Counts only rows whose complexId matches, so unlike getRecentSearchModels it does
			// not add type 0 rows from other complexes. A null id counts every row.
			if (complexId != null) {
				where = COLUMN_COMPLEX_ID + " = ?";
				whereArgs = new String[] { complexId };
			}

			db = getReadableDatabase();
			cursor = db.query(TABLE_NAME, null, where, whereArgs, null, null, null);
			return cursor.getCount();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}			
		}
	}
	
	/**
	 * 데이터를 가져옴.<br>
	 * 최신 순.
	 * @param complexId, null이면 전체, 있으면 complexId와 일치하는 것들과 기본 검색만.
	 */
	public RecentSearchModels getRecentSearchModels(String complexId) {
		return getRecentSearchModels(0, complexId);
	}
	
	/**
	 * 데이터를 가져옴.<br>
	 * 최신 순.
	 * @param limit, 0이면 모두 
	 * @param complexId, null이면 전체, 있으면 complexId와 일치하는 것들과 기본 검색만.
	 */
	public RecentSearchModels getRecentSearchModels(int limit, String complexId) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		
		try {
			db = getReadableDatabase();
			String orderBy;
			if (limit > 0) {
				// The limit rides on the ORDER BY string, so a limit of 5 gives "time DESC LIMIT
				// 5".
				orderBy = COLUMN_TIME + " DESC LIMIT " + limit;
			} else {
				orderBy = COLUMN_TIME + " DESC";
			}
			
			String where = null;
			String[] whereArgs = null;
			
			// Builds (complexId = ? AND recentType = 1) OR recentType = 0, which selects type 0
			// rows of any complex plus type 1 rows of this complex. The id is bound as an argument
			// rather than concatenated.
			if (complexId != null) {
				StringBuilder sb = new StringBuilder();
				sb.append("(");
				sb.append(COLUMN_COMPLEX_ID);
				sb.append(" = ");
				sb.append("?");
				
				sb.append(" AND ");
				
				sb.append(COLUMN_RECENT_TYPE);
				sb.append(" = ");
				sb.append(1);
				sb.append(")");
				
				sb.append(" OR ");
				
				sb.append(COLUMN_RECENT_TYPE);
				sb.append(" = ");
				sb.append(0);
				
				where = sb.toString();
				whereArgs = new String[] { complexId };
			}
			
			cursor = db.query(TABLE_NAME, null, where, whereArgs, null, null, orderBy);
			final RecentSearchModels models = new RecentSearchModels(cursor);
			
			// content가 같은 중복 항목은 가장 최근 것만 남기고, 뒤쪽 인덱스부터 제거한다.
			if(models != null && models.size() > 1) {
				HashMap<Integer, Integer> duplicateModelOrderHashMap = new HashMap<Integer, Integer>();
				// Because rows come newest first, for each pair i < k with equal content the later
				// index k is marked. The map serves only as a set of indices, and its values stay
				// null.
				for(int i=0; i+1<models.size(); i++) {
					RecentSearchModel model = models.getModel(i);
					for(int k=i+1; k<models.size(); k++) {
						RecentSearchModel model_temp = models.getModel(k);
						if(model_temp.content.equals(model.content)) {
							duplicateModelOrderHashMap.put(k, null);
						}
					}
				}
				
				Set<Integer> keys = duplicateModelOrderHashMap.keySet();
				Iterator<Integer> it = keys.iterator();
				
				// Each key is placed so that the list stays descending. With keys 2, 5 and 3 it
				// goes [2], then 5 swaps ahead to give [5, 2], then 3 displaces 2 to give [5, 3,
				// 2].
				ArrayList<Integer> stepByStepToBeSwappedBigNumbers = new ArrayList<Integer>();
				while(it.hasNext()) {
					
					int temp = it.next();
					if(stepByStepToBeSwappedBigNumbers.size() == 0) {
						stepByStepToBeSwappedBigNumbers.add(temp);
					} else {
						for(int i=0; i<stepByStepToBeSwappedBigNumbers.size(); i++) {
							if(stepByStepToBeSwappedBigNumbers.get(i) < temp) {
								int temp2 = stepByStepToBeSwappedBigNumbers.get(i);
								
								stepByStepToBeSwappedBigNumbers.set(i, temp);
								temp = temp2;
							}
						}
						
						stepByStepToBeSwappedBigNumbers.add(temp);
					}
				}
				
				// Removing the largest index first keeps each smaller index pointing at the same
				// model.
				for(int i=0; i<stepByStepToBeSwappedBigNumbers.size(); i++) {
					models.removeModel(stepByStepToBeSwappedBigNumbers.get(i));
				}
			}
			
			return models;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}			
		}
	}

	/**
	 * update 또는 insert. uniqueValue값을 통해 추가.
	 * @param model
	 * @return insert 이면 true, 아니면 false
	 */
	public boolean insertRecentSearchModel(RecentSearchModel model) {
		SQLiteDatabase db = null;
		Cursor cursor = null;

		boolean isInsert = false;

		try {
			db = getWritableDatabase();

			int uniqueValue = model.getUniqueValue(); 

			String[] columns = new String[] { COLUMN_ID };
			String selection = COLUMN_UNIQUE_VALUE + "=" + uniqueValue;

			// The unique value alone decides whether a search is already stored, and the first
			// matching row's id receives the update.
			cursor = db.query(TABLE_NAME, columns, selection, null, null, null, null, null);

			// An existing entry only has its time refreshed, which moves it to the top of the
			// newest-first list; otherwise a full row is written.
			if (cursor != null && cursor.getCount() > 0) {
				isInsert = false;
				cursor.moveToFirst();
				long id = cursor.getLong(cursor.getColumnIndex(COLUMN_ID));
				update(db, model, id);
			} else {
				isInsert = true;
				insert(db, model);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}			
		}

		return isInsert;
	}

	private void insert(SQLiteDatabase db, RecentSearchModel model) {
		try {
			ContentValues values = new ContentValues();
			values.put(COLUMN_RECENT_TYPE, model.recentType);
			values.put(COLUMN_TIME, model.time.getTime());
			values.put(COLUMN_COMPLEX_ID, model.complexId);
			values.put(COLUMN_UNIQUE_VALUE, model.getUniqueValue());
			
			// Parcelable object -> byte[] -> Blob(by db)
			Parcel parcel = Parcel.obtain();
			model.writeToParcel(parcel, 0);
            byte[] rawContent = parcel.marshall();
			values.put(COLUMN_CONTENT, rawContent);
			
			db.insert(TABLE_NAME, null, values);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	private void update(SQLiteDatabase db, RecentSearchModel model, long id) {
		String selection = COLUMN_ID + "=" + id;

		ContentValues values = new ContentValues();
		// Only the time changes; the stored content, type and complexId keep their first values.
		values.put(COLUMN_TIME, model.time.getTime());
			
		db.update(TABLE_NAME, values, selection, null);
		
	}
	
	/**
	 * 삭제. if model is null -> delete all
	 * @param model
	 * @return deleted count, int
	 */
	public int deleteRecentSearchModel(RecentSearchModel model) {
		SQLiteDatabase db = null;
		
		int count = 0;
			
		try {
			db = getWritableDatabase();

			String selection = null;
			// A null model leaves the selection null, which deletes every row.
			if (model != null) {
				selection = COLUMN_ID + "=" + model._id;
			}
			
			count = db.delete(TABLE_NAME, selection, null);
		} finally {
			if (db != null) {
				db.close();
			}
		}
		
		// Observers run after the database is closed, and only when at least one row was removed.
		if (count > 0) {
			notifyUpdateDB();
		}

		return count;
	}

	/**
	 * Receives the manager that changed, on the thread that performed the deletion.
	 */
	public interface RecentSearchDBObserver {
		public void onUpdateDB(RecentSearchDBManager manager);
	}
}
