/*
 * Reflection-based data access for one model type. A subclass such as "class XDao extends
 * BaseDao<X>" fixes T; the constructor reads T from that generic superclass and takes its table
 * name from TASQLiteDatabasePool. Reads create T through its no-argument constructor and copy
 * columns into fields of the same name, while writes go through toContentValues, so both
 * directions share one field-to-column mapping. Each call fetches the writable database from the
 * pool that QApplication returns, so that pool's createPool must already have run.
 */
package com.gartelor.orm;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gartelor.core.QApplication;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the table of model T (see TASQLiteDatabasePool). Where clauses are used as given.
 */
public class BaseDao<T> {

	private final Class<T> clazz;
	private final String table;

	@SuppressWarnings("unchecked")
	public BaseDao() {
		// This works only through a subclass that binds T. Calling new BaseDao<X>() directly has
		// Object as its generic superclass, and the cast throws ClassCastException.
		clazz = (Class<T>) ((ParameterizedType) getClass()
				.getGenericSuperclass()).getActualTypeArguments()[0];
		table = TASQLiteDatabasePool.getTableName(clazz);
	}

	private SQLiteDatabase getDatabase() {
		return QApplication.getSQLiteDatabasePool().getSQLiteDatabase();
	}

	public List<T> query(boolean distinct, String where, String groupBy,
			String having, String orderBy, String limit) {
		List<T> rets = new ArrayList<T>();
		// Passing null for the columns selects all of them; the where text goes in verbatim, with
		// no bound arguments.
		Cursor cursor = getDatabase().query(distinct, table, null, where, null,
				groupBy, having, orderBy, limit);
		try {
			List<Field> fields = TASQLiteDatabasePool.getColumns(clazz);
			while (cursor.moveToNext()) {
				T entity = clazz.newInstance();
				for (Field field : fields) {
					int index = cursor.getColumnIndex(field.getName());
					// A column that is missing or NULL leaves the field at its default value, 0 or
					// null.
					if (index < 0 || cursor.isNull(index)) {
						continue;
					}
					Class<?> type = field.getType();
					if (type == int.class) {
						field.set(entity, cursor.getInt(index));
					} else if (type == long.class) {
						field.set(entity, cursor.getLong(index));
					} else if (type == double.class) {
						field.set(entity, cursor.getDouble(index));
					} else {
						field.set(entity, cursor.getString(index));
					}
				}
				rets.add(entity);
			}
		} catch (InstantiationException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} finally {
			cursor.close();
		}
		return rets;
	}

	/**
	 * Untyped variant for any table: it supports bound whereArgs and returns each row as a map
	 * from column name to the column's string value.
	 */
	public List<TAHashMap<String>> query(String table, boolean distinct,
			String[] columns, String where, String[] whereArgs, String groupBy,
			String having, String orderBy, String limit) {
		List<TAHashMap<String>> rets = new ArrayList<TAHashMap<String>>();
		Cursor cursor = getDatabase().query(distinct, table, columns, where,
				whereArgs, groupBy, having, orderBy, limit);
		try {
			while (cursor.moveToNext()) {
				TAHashMap<String> map = new TAHashMap<String>();
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					map.put(cursor.getColumnName(i), cursor.getString(i));
				}
				rets.add(map);
			}
		} finally {
			cursor.close();
		}
		return rets;
	}

	/**
	 * The first row matching where, or null.
	 */
	public T firstOrDefault(String where) {
		// The limit "1" makes SQLite stop after one row, so only that row is ever mapped.
		List<T> rets = query(false, where, null, null, null, "1");
		return rets.isEmpty() ? null : rets.get(0);
	}

	/**
	 * False when the row could not be inserted.
	 */
	public boolean insert(T entity) {
		// SQLiteDatabase.insert returns -1 on error. An id of 0 is left out of the values, so
		// SQLite assigns a new key.
		return getDatabase().insert(table, null,
				TASQLiteDatabasePool.toContentValues(entity)) != -1;
	}

	/**
	 * Same as insert, but a failure throws SQLException instead of returning false.
	 */
	public void insertOrThrows(T entity) {
		getDatabase().insertOrThrow(table, null,
				TASQLiteDatabasePool.toContentValues(entity));
	}

	/**
	 * Writes every column of entity to the row with its id.
	 */
	public boolean update(T entity) {
		Object id;
		try {
			// T must declare a field named id itself, because getDeclaredField ignores inherited
			// fields. The id is matched as a string bound argument, and the method returns true
			// when at least one row changed.
			Field field = clazz.getDeclaredField("id");
			field.setAccessible(true);
			id = field.get(entity);
		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		return getDatabase().update(table,
				TASQLiteDatabasePool.toContentValues(entity), "id=?",
				new String[] { String.valueOf(id) }) > 0;
	}

	public boolean delete(String where) {
		// A null where deletes every row of the table; the method returns true if any row was
		// removed.
		return getDatabase().delete(table, where, null) > 0;
	}
}
