/*
 * Stand-in for LitePal's DataSupport: a small working replacement on Android's SQLite, written
 * from this app's calls (findFirst, deleteAll, save, delete).
 *
 * Each subclass gets one table named after its simple class name, in the database file
 * "zhongchou28.db" of LitePalApplication.getContext(). The columns are the subclass's own declared
 * non-static, non-transient fields of type String, boolean, int, long, float or double, read and
 * written by reflection; the table is created on first use and missing columns are added.
 * Every row has the key column "_id". Values always go to SQLite as parameters.
 */
package org.litepal.crud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.litepal.LitePalApplication;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DataSupport {

	private static final String DB_NAME = "zhongchou28.db";
	private static final String ID = "_id";

	private static DbHelper helper;
	private static final Set<Class<?>> readyTables = new HashSet<Class<?>>();

	/**
	 * Row id of this object, 0 while it has no row. Private, transient and without accessors, so
	 * FastJson and Java serialization leave it alone (a copy that came through an Intent has no row).
	 */
	private transient long baseObjId;

	public DataSupport() {
	}

	/** The first row (lowest id) of the class's table, or null when the table is empty. */
	public static synchronized <T> T findFirst(Class<T> modelClass) {
		SQLiteDatabase db = tableFor(modelClass);
		List<Field> fields = columns(modelClass);
		Cursor cursor = db.query(quote(modelClass.getSimpleName()), null, null, null, null, null,
				ID + " ASC", "1");
		try {
			if (!cursor.moveToFirst()) {
				return null;
			}
			Constructor<T> constructor = modelClass.getDeclaredConstructor();
			constructor.setAccessible(true);
			T model = constructor.newInstance();
			for (Field field : fields) {
				int index = cursor.getColumnIndex(field.getName());
				// A NULL column keeps the value the constructor gave the field.
				if (index < 0 || cursor.isNull(index)) {
					continue;
				}
				Class<?> type = field.getType();
				if (type == String.class) {
					field.set(model, cursor.getString(index));
				} else if (type == boolean.class) {
					field.setBoolean(model, cursor.getInt(index) != 0);
				} else if (type == int.class) {
					field.setInt(model, cursor.getInt(index));
				} else if (type == long.class) {
					field.setLong(model, cursor.getLong(index));
				} else if (type == float.class) {
					field.setFloat(model, cursor.getFloat(index));
				} else {
					field.setDouble(model, cursor.getDouble(index));
				}
			}
			((DataSupport) model).baseObjId = cursor.getLong(cursor.getColumnIndex(ID));
			return model;
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException("Cannot load " + modelClass.getName(), e);
		} finally {
			cursor.close();
		}
	}

	/**
	 * Deletes the rows of the class's table: all of them, or, when conditions are given, those
	 * matching the where clause conditions[0] with the parameter values conditions[1..].
	 */
	public static synchronized int deleteAll(Class<?> modelClass, String... conditions) {
		SQLiteDatabase db = tableFor(modelClass);
		String where = null;
		String[] args = null;
		if (conditions != null && conditions.length > 0) {
			where = conditions[0];
			args = new String[conditions.length - 1];
			System.arraycopy(conditions, 1, args, 0, args.length);
		}
		return db.delete(quote(modelClass.getSimpleName()), where, args);
	}

	/**
	 * Inserts this object as a new row, or updates its row when it was loaded or saved before
	 * (and the row still exists).
	 */
	public boolean save() {
		synchronized (DataSupport.class) {
			SQLiteDatabase db = tableFor(getClass());
			String table = quote(getClass().getSimpleName());
			ContentValues values = new ContentValues();
			try {
				for (Field field : columns(getClass())) {
					Object value = field.get(this);
					if (value == null) {
						values.putNull(field.getName());
					} else if (value instanceof String) {
						values.put(field.getName(), (String) value);
					} else if (value instanceof Boolean) {
						values.put(field.getName(), ((Boolean) value) ? 1 : 0);
					} else if (value instanceof Integer) {
						values.put(field.getName(), (Integer) value);
					} else if (value instanceof Long) {
						values.put(field.getName(), (Long) value);
					} else if (value instanceof Float) {
						values.put(field.getName(), (Float) value);
					} else {
						values.put(field.getName(), (Double) value);
					}
				}
			} catch (IllegalAccessException e) {
				throw new RuntimeException("Cannot save " + getClass().getName(), e);
			}
			if (baseObjId > 0 && db.update(table, values, ID + " = ?",
					new String[] { String.valueOf(baseObjId) }) > 0) {
				return true;
			}
			long id = db.insert(table, null, values);
			if (id == -1) {
				return false;
			}
			baseObjId = id;
			return true;
		}
	}

	/** Deletes this object's row; afterwards the object counts as never saved. */
	public int delete() {
		synchronized (DataSupport.class) {
			if (baseObjId <= 0) {
				return 0;
			}
			SQLiteDatabase db = tableFor(getClass());
			int rows = db.delete(quote(getClass().getSimpleName()), ID + " = ?",
					new String[] { String.valueOf(baseObjId) });
			baseObjId = 0;
			return rows;
		}
	}

	/** The persisted fields: the class's own non-static, non-transient fields of a supported type. */
	private static List<Field> columns(Class<?> modelClass) {
		List<Field> fields = new ArrayList<Field>();
		for (Field field : modelClass.getDeclaredFields()) {
			int modifiers = field.getModifiers();
			if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()
					|| sqlType(field.getType()) == null || ID.equals(field.getName())) {
				continue;
			}
			field.setAccessible(true);
			fields.add(field);
		}
		return fields;
	}

	private static String sqlType(Class<?> type) {
		if (type == String.class) {
			return "TEXT";
		}
		if (type == boolean.class || type == int.class || type == long.class) {
			return "INTEGER";
		}
		if (type == float.class || type == double.class) {
			return "REAL";
		}
		return null;
	}

	private static String quote(String name) {
		return "\"" + name + "\"";
	}

	/** The open database, with the class's table created (or completed) on first use. */
	private static SQLiteDatabase tableFor(Class<?> modelClass) {
		Context context = LitePalApplication.getContext();
		// A new application (an app restart, or a new test) opens the database anew.
		if (helper == null || helper.context != context) {
			if (helper != null) {
				helper.close();
			}
			helper = new DbHelper(context);
			readyTables.clear();
		}
		SQLiteDatabase db = helper.getWritableDatabase();
		if (readyTables.contains(modelClass)) {
			return db;
		}
		String table = quote(modelClass.getSimpleName());
		List<Field> fields = columns(modelClass);
		db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (" + ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT)");
		Set<String> existing = new HashSet<String>();
		Cursor cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null);
		try {
			int nameIndex = cursor.getColumnIndex("name");
			while (cursor.moveToNext()) {
				existing.add(cursor.getString(nameIndex));
			}
		} finally {
			cursor.close();
		}
		for (Field field : fields) {
			if (!existing.contains(field.getName())) {
				db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + quote(field.getName()) + " "
						+ sqlType(field.getType()));
			}
		}
		readyTables.add(modelClass);
		return db;
	}

	private static class DbHelper extends SQLiteOpenHelper {

		final Context context;

		DbHelper(Context context) {
			super(context, DB_NAME, null, 1);
			this.context = context;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Tables are made per class on first use.
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
