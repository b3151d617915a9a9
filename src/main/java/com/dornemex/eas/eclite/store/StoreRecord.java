/*
 * Maps a row object to a table by reflection: every public non-static field is a column, and the
 * table is named after the class's simple name. getCreateSQL builds the schema StoreManager
 * compares during upgrades, getValues feeds inserts and updates, and setValues fills fields back
 * from a cursor. store, update and remove delegate to StoreManager, using rid as the row key.
 */
package com.dornemex.eas.eclite.store;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public abstract class StoreRecord implements Serializable {

	/**
	 * Type codes for getColFromCursor; any other code falls through to reading a string.
	 */
	public static final int INT 		= 0;
	public static final int DOUBLE 		= 1;
	public static final int FLOAT 		= 2;
	public static final int STRING 		= 3;
	public static final int SHORT 		= 4;

	/**
	 * -1 marks a record that has no row yet; insert replaces it with the id SQLite assigns.
	 */
	public Long rid = -1L;

	public static Object getColFromCursor(Cursor cursor, int i, int colType) {
		Object retval;
		switch (colType) {
		case INT:
			retval = cursor.getInt(i);
			break;
		case DOUBLE:
			retval = cursor.getDouble(i);
			break;
		case FLOAT:
			retval = cursor.getFloat(i);
			break;
		case SHORT:
			retval = cursor.getShort(i);
			break;
		case STRING:
		default:
			retval = cursor.getString(i);
			break;
		}
		return retval;
	}

	private static final String[] EMPTY_STRING_ARRAY = new String[0];
	/**
	 * 扫描类的公有非静态属性，生成列名数组
	 */
	public String[] genCOLS() {
		List<String> cols = new ArrayList<String>();

		Field[] fields = getClass().getFields();
		for (Field f:fields) {
			String name = f.getName();
			int modifiers = f.getModifiers();
			if (!Modifier.isStatic(modifiers)) {
				cols.add(name);
			}
		}

		return cols.toArray(EMPTY_STRING_ARRAY);
	}

	public String[] getCOLS() {
		return StoreManager.getColumnsOf(getStoreName());
	}

	public String getCreateSQL() {
		// For a class Foo with public String name and public Integer count, this yields "CREATE
		// TABLE Foo( rid INTEGER PRIMARY KEY AUTOINCREMENT ,name TEXT,count INTEGER)".
		StringBuffer sql = new StringBuffer("CREATE TABLE " + getStoreName()
				+ "( rid INTEGER PRIMARY KEY AUTOINCREMENT ");
		Field[] fields = getClass().getFields();
		for (Field f:fields) {
			String name = f.getName();
			if ("rid".equals(name)) continue;

			int modifiers = f.getModifiers();
			if (Modifier.isStatic(modifiers)) continue;

			Class<?> type = f.getType();
			// Only the boxed types Integer, Long, Float, Double and String become columns;
			// primitive or other field types are skipped.
			if (type.equals(Integer.class)) {
				sql.append(","+name+" INTEGER");
			} else if (type.equals(Long.class)) {
				sql.append(","+name+" LONG");
			} else if (type.equals(Float.class)) {
				sql.append(","+name+" FLOAT");
			} else if (type.equals(Double.class)) {
				sql.append(","+name+" DOUBLE");
			} else if (type.equals(String.class)) {
				sql.append(","+name+" TEXT");
			}
		}
		sql.append(")");

		return sql.toString();
	}

	/**
	 * 建表完毕后执行额外的SQL
	 */
	public String getPostCreatSQL() {
		// Subclasses return extra SQL such as index creation; null means nothing runs after the
		// table is created or rebuilt.
		return null;
	}

	public Long getRid() {
		return rid;
	}

	public String getStoreName() {
		// The simple class name is the table name, so two record classes with the same simple name
		// would map to the same table.
		return getClass().getSimpleName();
	}

	public ContentValues getValues() throws Exception {
		ContentValues values = new ContentValues();
		Field[] fields = getClass().getFields();
		for (Field f:fields) {
			String name = f.getName();
			// rid is left out so that SQLite assigns it on insert and an update never rewrites it.
			if ("rid".equals(name)) continue;

			int modifiers = f.getModifiers();
			if (Modifier.isStatic(modifiers)) continue;

			Class<?> type = f.getType();
			Object value = f.get(this);
			if (type.equals(Integer.class)) {
				values.put(name, value == null ? null : (Integer)value);
			} else if (type.equals(Long.class)) {
				values.put(name, value == null ? null : (Long)value);
			} else if (type.equals(Float.class)) {
				values.put(name, value == null ? null : (Float)value);
			} else if (type.equals(Double.class)) {
				values.put(name, value == null ? null : (Double)value);
			} else if (type.equals(String.class)) {
				values.put(name, value == null ? null : (String)value);
			}
		}
		return values;
	}

	public boolean isPersisted() {
		return rid != -1;
	}

	public void remove() throws Exception {
		StoreManager.delete(this);
	}
	public void removeByCondition(String where) throws Exception {
		StoreManager.deleteWhere(this,where);
	}

	public void setRid(Long rid) {
		this.rid = rid;
	}

	public void setValues(Cursor cursor) throws Exception {
		Field[] fields = getClass().getFields();
		for (Field f:fields) {
			// Fields with no matching cursor column are left unchanged; rid is not skipped here,
			// so a cursor that includes rid restores it.
			int idx = cursor.getColumnIndex(f.getName());
			if (idx == -1) continue;

			int modifiers = f.getModifiers();
			if (Modifier.isStatic(modifiers)) continue;

			Class<?> type = f.getType();
			if (type.equals(Integer.class)) {
				f.set(this, cursor.getInt(idx));
			} else if (type.equals(Long.class)) {
				f.set(this, cursor.getLong(idx));
			} else if (type.equals(Float.class)) {
				f.set(this, cursor.getFloat(idx));
			} else if (type.equals(Double.class)) {
				f.set(this, cursor.getDouble(idx));
			} else if (type.equals(String.class)) {
				f.set(this, cursor.getString(idx));
			}
		}
	}

	public void store() throws Exception {
		StoreManager.insert(this);
	}

	public void update() throws Exception {
		StoreManager.update(this);
	}
}
