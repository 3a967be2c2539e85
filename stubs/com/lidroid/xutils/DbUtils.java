package com.lidroid.xutils;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

/**
 * Stands in for xUtils' DbUtils: stores plain objects in an SQLite file. A class is stored in
 * the table of its simple name, with a column for each of its String, int, long and boolean
 * fields (static and transient ones left out, booleans as 1/0) and "id" as the integer primary
 * key, given on insert when the object's id is 0 or unset. A table is created the first time a
 * call touches its class. Every failure comes out as a DbException.
 */
public class DbUtils {

	private static Map<String, DbUtils> opened = new HashMap<String, DbUtils>();

	private SQLiteDatabase db;
	private Set<Class<?>> tables = new HashSet<Class<?>>();

	private DbUtils(SQLiteDatabase db) {
		this.db = db;
	}

	/** Opens (creating if needed) folder/name. The same open file is shared by every call. */
	public static synchronized DbUtils create(Context context, String folder, String name) {
		String path = new File(folder, name).getPath();
		DbUtils utils = opened.get(path);
		if (utils == null || !utils.db.isOpen()) {
			new File(folder).mkdirs();
			utils = new DbUtils(SQLiteDatabase.openOrCreateDatabase(path, null));
			opened.put(path, utils);
		}
		return utils;
	}

	public void createTableIfNotExist(Class<?> entityType) throws DbException {
		table(entityType);
	}

	/** Inserts the object and, if its id was 0 or unset, writes the new row's id into it. */
	public void save(Object entity) throws DbException {
		try {
			setId(entity, db.insertOrThrow(table(entity.getClass()), "id", values(entity)));
		} catch (RuntimeException e) {
			throw new DbException(e);
		}
	}

	/** Replaces the row with the object's id, or inserts it as save does when there is none. */
	public void saveOrUpdate(Object entity) throws DbException {
		try {
			setId(entity, db.insertWithOnConflict(table(entity.getClass()), "id", values(entity),
					SQLiteDatabase.CONFLICT_REPLACE));
		} catch (RuntimeException e) {
			throw new DbException(e);
		}
	}

	public <T> List<T> findAll(Class<T> entityType) throws DbException {
		return query(entityType, "SELECT * FROM " + table(entityType), null);
	}

	/**
	 * A class with no table yet gets a new empty table and an empty list here, where xUtils
	 * returns null. Only the selector's WHERE part is applied, not its order, limit or offset.
	 */
	public <T> List<T> findAll(Selector<T> selector) throws DbException {
		String sql = "SELECT * FROM " + table(selector.getEntityType());
		WhereBuilder where = selector.getWhere();
		if (where == null) {
			return query(selector.getEntityType(), sql, null);
		}
		return query(selector.getEntityType(), sql + " WHERE " + where.getSql(), where.getArgs());
	}

	public void delete(Class<?> entityType, WhereBuilder where) throws DbException {
		try {
			db.delete(table(entityType), where.getSql(), where.getArgs());
		} catch (RuntimeException e) {
			throw new DbException(e);
		}
	}

	public void deleteAll(Class<?> entityType) throws DbException {
		try {
			db.delete(table(entityType), null, null);
		} catch (RuntimeException e) {
			throw new DbException(e);
		}
	}

	public void execNonQuery(SqlInfo sqlInfo) throws DbException {
		try {
			db.execSQL(sqlInfo.getSql(), sqlInfo.getBindArgs());
		} catch (RuntimeException e) {
			throw new DbException(e);
		}
	}

	/** The class's table name, creating the table on the first call for that class. */
	private String table(Class<?> entityType) throws DbException {
		// Tables are named by the class's simple name, with "id" always the key; xUtils uses the
		// full class name with dots as underscores unless @Table names it, and finds the id by @Id
		// or an id or _id field.
		String name = entityType.getSimpleName();
		if (!tables.contains(entityType)) {
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"" + name
					+ "\" (\"id\" INTEGER PRIMARY KEY AUTOINCREMENT");
			for (Field f : columns(entityType)) {
				if (!f.getName().equals("id")) {
					sql.append(", \"").append(f.getName()).append("\" ")
							.append(f.getType() == String.class ? "TEXT" : "INTEGER");
				}
			}
			try {
				db.execSQL(sql.append(')').toString());
			} catch (RuntimeException e) {
				throw new DbException(e);
			}
			tables.add(entityType);
		}
		return name;
	}

	/** The fields stored as columns: String, int, long and boolean ones, own and inherited. */
	private static List<Field> columns(Class<?> entityType) {
		List<Field> fields = new ArrayList<Field>();
		for (Class<?> c = entityType; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				Class<?> t = f.getType();
				int mod = f.getModifiers();
				if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()) {
					continue;
				}
				if (t == String.class || t == int.class || t == Integer.class || t == long.class
						|| t == Long.class || t == boolean.class || t == Boolean.class) {
					f.setAccessible(true);
					fields.add(f);
				}
			}
		}
		return fields;
	}

	/** The object's column values; an id of 0 or null is left out so SQLite gives one. */
	private static ContentValues values(Object entity) throws DbException {
		ContentValues values = new ContentValues();
		try {
			for (Field f : columns(entity.getClass())) {
				Object value = f.get(entity);
				String name = f.getName();
				if (value == null) {
					if (!name.equals("id")) {
						values.putNull(name);
					}
				} else if (value instanceof Boolean) {
					values.put(name, (Boolean) value ? 1 : 0);
				} else if (value instanceof Number) {
					if (!name.equals("id") || ((Number) value).longValue() != 0) {
						values.put(name, ((Number) value).longValue());
					}
				} else {
					values.put(name, (String) value);
				}
			}
		} catch (IllegalAccessException e) {
			throw new DbException(e);
		}
		return values;
	}

	/** Writes the row id into the object's numeric id field, if it has one. */
	private static void setId(Object entity, long rowId) throws DbException {
		try {
			for (Field f : columns(entity.getClass())) {
				if (f.getName().equals("id")) {
					Class<?> t = f.getType();
					if (t == int.class || t == Integer.class) {
						f.set(entity, (int) rowId);
					} else if (t == long.class || t == Long.class) {
						f.set(entity, rowId);
					}
				}
			}
		} catch (IllegalAccessException e) {
			throw new DbException(e);
		}
	}

	private <T> List<T> query(Class<T> entityType, String sql, String[] args) throws DbException {
		List<T> list = new ArrayList<T>();
		List<Field> fields = columns(entityType);
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, args);
			while (cursor.moveToNext()) {
				T entity = entityType.newInstance();
				for (Field f : fields) {
					int i = cursor.getColumnIndex(f.getName());
					if (i < 0 || cursor.isNull(i)) {
						continue;
					}
					Class<?> t = f.getType();
					if (t == String.class) {
						f.set(entity, cursor.getString(i));
					} else if (t == int.class || t == Integer.class) {
						f.set(entity, cursor.getInt(i));
					} else if (t == long.class || t == Long.class) {
						f.set(entity, cursor.getLong(i));
					} else {
						f.set(entity, cursor.getInt(i) != 0);
					}
				}
				list.add(entity);
			}
		} catch (Exception e) {
			throw new DbException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}
}
