// Stand-in for the Rabit TA annotation ORM (com.rabit.util.db.TASQLiteDatabase): one table per entity
// class (its simple name), one column per non-static, non-@TATransient field (@TAColumn name or the
// field name), over android.database.sqlite.SQLiteDatabase.
package com.rabit.util.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.rabit.util.db.annotation.TAColumn;
import com.rabit.util.db.annotation.TAPrimaryKey;
import com.rabit.util.db.annotation.TATransient;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Maps plain objects onto SQLite tables by reflection, and openDatabase must run first because the
 * other public methods all use the database it opens. fields() picks the stored fields and
 * column() names them. creatTable types each column through sqlType(). insert writes every value
 * as text, with booleans as 1/0 and auto-increment keys skipped. query rebuilds each row through
 * the no-argument constructor and reads each non-null column back with value(). Every table is
 * named by the class's simple name.
 */
public class TASQLiteDatabase {
	private final Context context;
	private final TADBParams params;
	private SQLiteDatabase db;

	public static class TADBParams {
		final String dbName;
		final int dbVersion;

		public TADBParams(String dbName, int dbVersion) {
			this.dbName = dbName;
			this.dbVersion = dbVersion;
		}
	}

	public interface TADBUpdateListener {
		void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
	}

	public TASQLiteDatabase(Context context, TADBParams params) {
		this.context = context;
		this.params = params;
	}

	public void openDatabase(final TADBUpdateListener listener, Boolean isWrite) {
		SQLiteOpenHelper helper = new SQLiteOpenHelper(context, params.dbName, null, params.dbVersion) {
			@Override
			public void onCreate(SQLiteDatabase d) {
			}

			@Override
			public void onUpgrade(SQLiteDatabase d, int oldVersion, int newVersion) {
				if (listener != null) {
					listener.onUpgrade(d, oldVersion, newVersion);
				}
			}
		};
		db = isWrite ? helper.getWritableDatabase() : helper.getReadableDatabase();
	}

	public boolean hasTable(Class<?> clazz) {
		Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?",
				new String[] { clazz.getSimpleName() });
		try {
			return c.moveToFirst();
		} finally {
			c.close();
		}
	}

	public void creatTable(Class<?> clazz) {
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"" + clazz.getSimpleName() + "\" (");
		List<Field> fields = fields(clazz);
		for (int i = 0; i < fields.size(); i++) {
			Field f = fields.get(i);
			sql.append(i > 0 ? ", \"" : "\"").append(column(f)).append("\" ").append(sqlType(f.getType()));
			TAPrimaryKey pk = f.getAnnotation(TAPrimaryKey.class);
			if (pk != null) {
				sql.append(pk.autoIncrement() ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
			}
		}
		db.execSQL(sql.append(")").toString());
	}

	public long insert(Object entity) {
		ContentValues cv = new ContentValues();
		try {
			for (Field f : fields(entity.getClass())) {
				TAPrimaryKey pk = f.getAnnotation(TAPrimaryKey.class);
				if (pk != null && pk.autoIncrement()) {
					continue; // 自增主键由数据库给出
				}
				Object v = f.get(entity);
				if (v == null) {
					cv.putNull(column(f));
				} else {
					if (v instanceof Boolean) {
						v = ((Boolean) v) ? 1 : 0;
					}
					cv.put(column(f), String.valueOf(v)); // 列的类型亲和性把文本转回数字
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		return db.insert(entity.getClass().getSimpleName(), null, cv);
	}

	@SuppressWarnings("unchecked")
	public <T> List<T> query(Class<?> clazz, boolean distinct, String where, String groupBy, String having,
			String orderBy, String limit) {
		List<T> list = new ArrayList<T>();
		Cursor c = db.query(distinct, clazz.getSimpleName(), null, where, null, groupBy, having, orderBy, limit);
		try {
			Constructor<?> ctor = clazz.getDeclaredConstructor();
			ctor.setAccessible(true);
			while (c.moveToNext()) {
				Object obj = ctor.newInstance();
				for (Field f : fields(clazz)) {
					int idx = c.getColumnIndex(column(f));
					if (idx >= 0 && !c.isNull(idx)) {
						f.set(obj, value(c, idx, f.getType()));
					}
				}
				list.add((T) obj);
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		} finally {
			c.close();
		}
		return list;
	}

	public boolean delete(Class<?> clazz, String where) {
		try {
			db.delete(clazz.getSimpleName(), where, null);
			return true;
		} catch (SQLException e) {
			return false;
		}
	}

	private static List<Field> fields(Class<?> clazz) {
		List<Field> list = new ArrayList<Field>();
		for (Field f : clazz.getDeclaredFields()) {
			if (!Modifier.isStatic(f.getModifiers()) && !f.isSynthetic() && !f.isAnnotationPresent(TATransient.class)) {
				f.setAccessible(true);
				list.add(f);
			}
		}
		return list;
	}

	private static String column(Field f) {
		TAColumn col = f.getAnnotation(TAColumn.class);
		return col != null ? col.name() : f.getName();
	}

	private static String sqlType(Class<?> t) {
		if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == boolean.class
				|| t == Boolean.class) {
			return "INTEGER";
		}
		if (t == double.class || t == Double.class || t == float.class || t == Float.class) {
			return "REAL";
		}
		return "TEXT";
	}

	private static Object value(Cursor c, int idx, Class<?> t) {
		if (t == int.class || t == Integer.class) {
			return c.getInt(idx);
		} else if (t == long.class || t == Long.class) {
			return c.getLong(idx);
		} else if (t == boolean.class || t == Boolean.class) {
			return c.getInt(idx) != 0;
		} else if (t == double.class || t == Double.class) {
			return c.getDouble(idx);
		} else if (t == float.class || t == Float.class) {
			return c.getFloat(idx);
		}
		return c.getString(idx);
	}
}
