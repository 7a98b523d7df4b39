/*
 * Gives entity-based SQLite access through an SQLiteOpenHelper whose onCreate does nothing, so
 * each table is made on demand with creatTable from an entity's column fields. insert, delete and
 * update take a builder from SqlBuilderFactory, and the shared execSQL runs its statement and bind
 * arguments on the writable database, returning success as a boolean. query runs the SELECT on the
 * readable database and copies each row into a new entity by field name. Failures are logged
 * through TLogger and returned as false, or as the list built so far.
 */
package com.minovex.util.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.minovex.util.TLogger;
import com.minovex.util.db.annotation.PrimaryKey;
import com.minovex.util.db.util.SqlBuilderFactory;
import com.minovex.util.db.util.sql.SqlBuilder;
import com.minovex.util.db.util.sql.UpdateSqlBuilder;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 数据库操作：按实体类建表、增删改查
 * 表名取自@TableName，列名即字段名，@Transient与静态字段不入库
 */
public class TSQLiteDatabase {
	private static final String TAG = "TSQLiteDatabase";
	private final SQLiteOpenHelper dbHelper;
	/**
	 * Set by openReadable and read in onUpgrade, which the helper runs when an older database is
	 * first opened; a listener passed after that first open never sees the upgrade.
	 */
	private TDBUpdateListener updateListener;

	/**
	 * 数据库升级时的回调
	 */
	public interface TDBUpdateListener {
		void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
	}

	public TSQLiteDatabase(Context context, String dbName, int dbVersion) {
		dbHelper = new SQLiteOpenHelper(context, dbName, null, dbVersion) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// 表由实体类创建，见creatTable
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				if (updateListener != null) {
					updateListener.onUpgrade(db, oldVersion, newVersion);
				}
			}
		};
	}

	/**
	 * 获取可读数据库（共用一个连接，调用者不要关闭）
	 */
	public SQLiteDatabase openReadable(TDBUpdateListener listener) {
		if (listener != null) {
			// A null listener keeps the one already set, so hasTable and query do not clear it.
			updateListener = listener;
		}
		return dbHelper.getReadableDatabase();
	}

	public boolean hasTable(Class<?> clazz) {
		Cursor cursor = openReadable(null).rawQuery("SELECT count(*) FROM sqlite_master WHERE type='table' AND name=?",
				new String[] { SqlBuilder.getTableName(clazz) });
		try {
			// count(*) always returns one row, and the table exists when that count is above zero.
			return cursor.moveToFirst() && cursor.getInt(0) > 0;
		} finally {
			cursor.close();
		}
	}

	/**
	 * 按实体类建表：int、long为INTEGER，其余为TEXT
	 */
	public boolean creatTable(Class<?> clazz) {
		StringBuilder columns = new StringBuilder();
		for (Field field : SqlBuilder.getColumnFields(clazz)) {
			Class<?> type = field.getType();
			// An int id with @PrimaryKey that isAutoIncrement accepts, plus a String name, gives
			// "(id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT)"; SQLite accepts AUTOINCREMENT
			// only on an INTEGER PRIMARY KEY.
			boolean integer = type == int.class || type == long.class || type == Integer.class || type == Long.class;
			columns.append(columns.length() > 0 ? "," : "").append(field.getName())
					.append(integer ? " INTEGER" : " TEXT");
			if (field.isAnnotationPresent(PrimaryKey.class)) {
				columns.append(SqlBuilder.isAutoIncrement(field) ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
			}
		}
		// IF NOT EXISTS leaves an existing table unchanged, so a field added to the entity later
		// gets no column here.
		return execSQL("CREATE TABLE IF NOT EXISTS " + SqlBuilder.getTableName(clazz) + " (" + columns + ")",
				new Object[0]);
	}

	public boolean insert(Object entity) {
		SqlBuilder builder = SqlBuilderFactory.getInstance().getSqlBuilder(SqlBuilderFactory.INSERT);
		builder.setEntity(entity);
		return execSQL(builder);
	}

	/**
	 * 语句执行成功即返回true（没有匹配的行也算成功）
	 */
	public boolean delete(Class<?> clazz, String where) {
		SqlBuilder builder = SqlBuilderFactory.getInstance().getSqlBuilder(SqlBuilderFactory.DELETE);
		builder.setClazz(clazz);
		// The where text goes into the statement as given, with no separate bind arguments.
		builder.setCondition(false, where, null, null, null, null);
		return execSQL(builder);
	}

	public boolean update(String table, ContentValues values, String where, String[] whereArgs) {
		UpdateSqlBuilder builder = (UpdateSqlBuilder) SqlBuilderFactory.getInstance().getSqlBuilder(
				SqlBuilderFactory.UPDATE);
		builder.setTableName(table);
		builder.setValues(values, whereArgs);
		builder.setCondition(false, where, null, null, null, null);
		return execSQL(builder);
	}

	/**
	 * 查询并转为实体列表，出错时返回空列表；值为NULL的列保留字段的默认值
	 */
	public <T> List<T> query(Class<T> clazz, boolean distinct, String where, String groupBy, String having,
			String orderBy, String limit) {
		List<T> list = new ArrayList<T>();
		SqlBuilder builder = SqlBuilderFactory.getInstance().getSqlBuilder(SqlBuilderFactory.SELECT);
		builder.setClazz(clazz);
		builder.setCondition(distinct, where, groupBy, having, orderBy, limit);
		Cursor cursor = null;
		try {
			// No bind arguments are passed, so the where text must be complete.
			cursor = openReadable(null).rawQuery(builder.getSqlStatement(), null);
			List<Field> fields = SqlBuilder.getColumnFields(clazz);
			while (cursor.moveToNext()) {
				T entity = clazz.getDeclaredConstructor().newInstance();
				for (Field field : fields) {
					int index = cursor.getColumnIndex(field.getName());
					// Missing or NULL columns leave the field at its constructor value.
					if (index < 0 || cursor.isNull(index)) {
						continue;
					}
					Class<?> type = field.getType();
					if (type == int.class || type == Integer.class) {
						// Field.set unboxes the value for primitive fields, so one call covers
						// both int and Integer, and likewise long and Long below.
						field.set(entity, cursor.getInt(index));
					} else if (type == long.class || type == Long.class) {
						field.set(entity, cursor.getLong(index));
					} else {
						// Every other type is given a String; a field that cannot take one throws,
						// which ends the loop.
						field.set(entity, cursor.getString(index));
					}
				}
				list.add(entity);
			}
		} catch (Exception e) {
			// Entities already added before the failure stay in the returned list.
			TLogger.e(TAG, "查询" + clazz.getSimpleName() + "出错：" + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	private boolean execSQL(SqlBuilder builder) {
		try {
			// Java evaluates getSqlStatement before getBindArgs, left to right; an error while
			// building the statement returns false.
			return execSQL(builder.getSqlStatement(), builder.getBindArgs());
		} catch (Exception e) {
			TLogger.e(TAG, "生成sql语句出错：" + e.getMessage());
			return false;
		}
	}

	private boolean execSQL(String sql, Object[] bindArgs) {
		try {
			// execSQL(String, Object[]) is for statements that return no rows; SQLite errors land
			// in the catch and give false.
			dbHelper.getWritableDatabase().execSQL(sql, bindArgs);
			return true;
		} catch (Exception e) {
			TLogger.e(TAG, "执行sql出错：" + sql + "，" + e.getMessage());
			return false;
		}
	}
}
