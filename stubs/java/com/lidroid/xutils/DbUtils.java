// Replacement for xUtils' DbUtils: stores entities in SQLite, one table a class, its fields as columns.
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * 表名为类的全名（“.”换成“_”），字段 id 为主键；String 存 TEXT，long、int、boolean 存 INTEGER。
 * save 是插入：id 已有时抛 DbException。表不存在时 findAll、findById 返回 null。
 */
public class DbUtils {
	private static DbUtils instance;

	private final Context context;
	private final SQLiteDatabase db;

	public static synchronized DbUtils create(Context c) {
		Context app = c.getApplicationContext() != null ? c.getApplicationContext() : c;
		if (instance == null || instance.context != app || !instance.db.isOpen()) {
			instance = new DbUtils(app);
		}
		return instance;
	}

	private DbUtils(Context context) {
		this.context = context;
		// The entity class's own annotations are never consulted anywhere in this stub.
		db = context.openOrCreateDatabase("xutils.db", Context.MODE_PRIVATE, null);
	}

	public synchronized void save(Object entity) throws DbException {
		List<Field> fields = fields(entity.getClass());
		StringBuilder cols = new StringBuilder(), names = new StringBuilder(), marks = new StringBuilder();
		Object[] args = new Object[fields.size()];
		try {
			for (int i = 0; i < args.length; i++) {
				Field f = fields.get(i);
				String sep = i == 0 ? "" : ",";
				cols.append(sep).append(f.getName()).append(f.getType() == String.class ? " TEXT" : " INTEGER")
						.append(f.getName().equals("id") ? " PRIMARY KEY" : "");
				names.append(sep).append(f.getName());
				marks.append(sep).append('?');
				Object v = f.get(entity);
				args[i] = v instanceof Boolean ? ((Boolean) v ? 1L : 0L) : v;
			}
			String table = table(entity.getClass());
			db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (" + cols + ")");
			db.execSQL("INSERT INTO " + table + " (" + names + ") VALUES (" + marks + ")", args);
		} catch (IllegalAccessException | SQLException e) {
			throw new DbException(e);
		}
	}

	public synchronized <T> List<T> findAll(Class<T> cls) throws DbException {
		return exists(cls) ? query(cls, null, null) : null;
	}

	public synchronized <T> T findById(Class<T> cls, Object id) throws DbException {
		if (!exists(cls)) {
			return null;
		}
		List<T> list = query(cls, "id = ?", new String[] { String.valueOf(id) });
		return list.isEmpty() ? null : list.get(0);
	}

	public synchronized void deleteById(Class<?> cls, Object id) throws DbException {
		if (exists(cls)) {
			db.delete(table(cls), "id = ?", new String[] { String.valueOf(id) });
		}
	}

	public synchronized void deleteAll(Class<?> cls) throws DbException {
		if (exists(cls)) {
			db.delete(table(cls), null, null);
		}
	}

	public synchronized void dropTable(Class<?> cls) throws DbException {
		db.execSQL("DROP TABLE IF EXISTS " + table(cls));
	}

	private <T> List<T> query(Class<T> cls, String where, String[] args) throws DbException {
		List<T> list = new ArrayList<T>();
		try (Cursor c = db.query(table(cls), null, where, args, null, null, "rowid")) {
			Constructor<T> make = cls.getDeclaredConstructor();
			make.setAccessible(true);
			while (c.moveToNext()) {
				T entity = make.newInstance();
				for (Field f : fields(cls)) {
					int i = c.getColumnIndex(f.getName());
					if (i < 0 || c.isNull(i)) {
						continue;
					}
					Class<?> t = f.getType();
					Object v;
					if (t == String.class) {
						v = c.getString(i);
					} else if (t == long.class || t == Long.class) {
						v = c.getLong(i);
					} else if (t == int.class || t == Integer.class) {
						v = c.getInt(i);
					} else {
						v = c.getLong(i) != 0;
					}
					f.set(entity, v);
				}
				list.add(entity);
			}
		} catch (ReflectiveOperationException | SQLException e) {
			throw new DbException(e);
		}
		return list;
	}

	private boolean exists(Class<?> cls) {
		try (Cursor c = db.rawQuery("SELECT 1 FROM sqlite_master WHERE type = 'table' AND name = ?",
				new String[] { table(cls) })) {
			return c.moveToFirst();
		}
	}

	private static String table(Class<?> cls) {
		return cls.getName().replace('.', '_');
	}

	/** 非静态、非 transient 的 String、long、int、boolean 字段 */
	private static List<Field> fields(Class<?> cls) {
		List<Field> list = new ArrayList<Field>();
		for (Field f : cls.getDeclaredFields()) {
			Class<?> t = f.getType();
			int m = f.getModifiers();
			// Only these kinds of field are mapped; xUtils also stores types such as double, float
			// and Date, which this stub skips without error.
			if (!Modifier.isStatic(m) && !Modifier.isTransient(m) && !f.isSynthetic() && (t == String.class
					|| t == long.class || t == Long.class || t == int.class || t == Integer.class
					|| t == boolean.class || t == Boolean.class)) {
				f.setAccessible(true);
				list.add(f);
			}
		}
		return list;
	}
}
