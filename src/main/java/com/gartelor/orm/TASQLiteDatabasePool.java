/*
 * Process-wide singleton around one SQLiteOpenHelper. Callers must use getInstance, then
 * createPool, then getSQLiteDatabase in that order. The static helpers define the schema
 * convention that BaseDao shares: getTableName and getColumns decide the table and column names,
 * isPrimaryKey picks the key, createTableSql emits the DDL, and toContentValues produces the
 * values written. Changing a model's fields therefore changes both its table and its mapping.
 */
package com.gartelor.orm;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alibaba.fastjson.JSON;
import com.gartelor.model.CatidInfo;
import com.gartelor.model.CollectInfo;
import com.gartelor.model.LocationTraceInfo;
import com.gartelor.model.UserSearchHistoryInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's one database. On creation it makes a table for each model (named after the class,
 * columns after its fields) and fills the city and category table from assets/catid.json.
 */
public class TASQLiteDatabasePool {

	private static final String DB_NAME = "gartelor.db";
	private static final int DB_VERSION = 1;
	/**
	 * Only these classes get tables; BaseDao works on a model only if the model is listed here.
	 */
	private static final Class<?>[] MODELS = { CatidInfo.class,
			LocationTraceInfo.class, CollectInfo.class,
			UserSearchHistoryInfo.class };
	private static final String CATID_ASSET = "catid.json";

	private static TASQLiteDatabasePool instance;
	private final Context context;
	private SQLiteOpenHelper helper;

	private TASQLiteDatabasePool(Context context) {
		// Storing the application context keeps the singleton from holding on to the Activity
		// passed in.
		this.context = context.getApplicationContext();
	}

	/**
	 * Only the first caller's context is used; later calls ignore their argument.
	 */
	public static synchronized TASQLiteDatabasePool getInstance(Context context) {
		if (instance == null) {
			instance = new TASQLiteDatabasePool(context);
		}
		return instance;
	}

	public synchronized void createPool() {
		// Calling createPool again has no effect, so the helper and its open database are shared.
		if (helper != null) {
			return;
		}
		// Creating the helper opens nothing. onCreate runs on the first getWritableDatabase call,
		// and only when the database file does not exist yet.
		helper = new SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				for (Class<?> model : MODELS) {
					db.execSQL(createTableSql(model));
				}
				// SQLiteOpenHelper runs onCreate inside a transaction, so if the catid load
				// throws, the table creation is rolled back and will be tried again on the next
				// open.
				loadCatids(db);
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion,
					int newVersion) {
			}
		};
	}

	public synchronized SQLiteDatabase getSQLiteDatabase() {
		// This throws NullPointerException if createPool has not run, because helper is still
		// null.
		return helper.getWritableDatabase();
	}

	/**
	 * Lower-cased full class name with dots as underscores.
	 */
	static String getTableName(Class<?> clazz) {
		// For example, com.gartelor.model.CatidInfo becomes com_gartelor_model_catidinfo.
		return clazz.getName().toLowerCase().replace('.', '_');
	}

	/**
	 * The instance fields that are columns.
	 */
	static List<Field> getColumns(Class<?> clazz) {
		List<Field> fields = new ArrayList<Field>();
		// getDeclaredFields leaves out superclass fields, so inherited fields are neither columns
		// nor mapped.
		for (Field field : clazz.getDeclaredFields()) {
			int mod = field.getModifiers();
			// Skips static fields such as serialVersionUID, transient fields, and synthetic ones
			// such as an inner class's outer reference.
			if (Modifier.isStatic(mod) || Modifier.isTransient(mod)
					|| field.isSynthetic()) {
				continue;
			}
			// Made accessible here so that toContentValues and BaseDao.query can read and write
			// private fields.
			field.setAccessible(true);
			fields.add(field);
		}
		return fields;
	}

	/**
	 * An int or long field named id is the primary key.
	 */
	static boolean isPrimaryKey(Field field) {
		Class<?> type = field.getType();
		// An id of any other type, for example a String, is treated as an ordinary column.
		return "id".equals(field.getName())
				&& (type == int.class || type == long.class);
	}

	/**
	 * For UserSearchHistoryInfo, with fields in declared order, this yields "CREATE TABLE IF NOT
	 * EXISTS com_gartelor_model_usersearchhistoryinfo (id INTEGER PRIMARY KEY AUTOINCREMENT,
	 * userId INTEGER, keywords TEXT, time INTEGER)".
	 */
	static String createTableSql(Class<?> clazz) {
		StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
				.append(getTableName(clazz)).append(" (");
		boolean first = true;
		for (Field field : getColumns(clazz)) {
			if (!first) {
				sb.append(", ");
			}
			first = false;
			sb.append(field.getName()).append(' ');
			Class<?> type = field.getType();
			if (isPrimaryKey(field)) {
				sb.append("INTEGER PRIMARY KEY AUTOINCREMENT");
			} else if (type == double.class) {
				sb.append("REAL");
			} else if (type == String.class) {
				sb.append("TEXT");
			} else {
				sb.append("INTEGER");
			}
		}
		return sb.append(')').toString();
	}

	/**
	 * Column values of entity; the primary key only when set (not 0).
	 */
	static ContentValues toContentValues(Object entity) {
		ContentValues values = new ContentValues();
		try {
			for (Field field : getColumns(entity.getClass())) {
				Object value = field.get(entity);
				// The cast holds because isPrimaryKey accepts only int or long. Leaving out an id
				// of 0 lets an insert use autoincrement, and an update of such an entity also sets
				// no id.
				if (isPrimaryKey(field) && ((Number) value).longValue() == 0) {
					continue;
				}
				if (value == null) {
					values.putNull(field.getName());
				} else if (value instanceof Number) {
					// Only Double is stored as a real number; every other Number is stored through
					// longValue.
					if (value instanceof Double) {
						values.put(field.getName(), ((Number) value).doubleValue());
					} else {
						values.put(field.getName(), ((Number) value).longValue());
					}
				} else {
					// Any other non-null value, a Boolean for example, is stored as its toString
					// text.
					values.put(field.getName(), value.toString());
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		return values;
	}

	private void loadCatids(SQLiteDatabase db) {
		String json;
		try {
			// The whole asset is read into memory and decoded as UTF-8 before it is parsed.
			InputStream in = context.getAssets().open(CATID_ASSET);
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
				json = out.toString("UTF-8");
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		String table = getTableName(CatidInfo.class);
		for (CatidInfo info : JSON.parseArray(json, CatidInfo.class)) {
			// insertOrThrow lets any bad row abort onCreate, and with it the database creation.
			db.insertOrThrow(table, null, toContentValues(info));
		}
	}
}
