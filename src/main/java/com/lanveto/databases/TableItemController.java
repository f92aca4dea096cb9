/*
 * Base for the per-table controllers: subclasses name a table and a model class, and this class
 * derives the table schema from that model by reflection and offers shared clear, drop and count
 * operations. createTable walks the model's fields, keeps those annotated with DBColumn and maps
 * each Java type to a column type through getFieldType. All database work goes through
 * SQLiteDatabasesHelper.getSQLiteHelper(mContext). Instances built without a context can still
 * generate SQL, but for anything else they depend on the helper already existing.
 */
package com.lanveto.databases;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.daldevik.helper.Logger;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

public abstract class TableItemController<T> {
	/**
	 * These strings are compared against Class.toString(), which prints boxed types as "class
	 * java.lang.X" and primitives as their bare keyword.
	 */
	protected static final String TYPE_INTEGER = "class java.lang.Integer";
	protected static final String TYPE_INTEGER_BASE = "int"; 
	
	protected static final String TYPE_LONG = "class java.lang.Long";
	protected static final String TYPE_LONG_BASE = "long"; 
	
	protected static final String TYPE_SHORT = "class java.lang.Short";
	protected static final String TYPE_SHORT_BASE = "short"; 
	
	protected static final String TYPE_BYTE = "class java.lang.Byte";
	protected static final String TYPE_BYTE_BASE = "byte"; 
	
	protected static final String TYPE_FLOAT = "class java.lang.Float";
	protected static final String TYPE_FLOAT_BASE = "float"; 
	
	protected static final String TYPE_DOUBLE = "class java.lang.Double";
	protected static final String TYPE_DOUBLE_BASE = "double"; 
	
	protected static final String TYPE_STRING = "class java.lang.String";
	protected static final String TYPE_CHAR_SEQUENCE = "interface java.lang.CharSequence"; 
	
	protected Context mContext;
	
	protected TableItemController(){
		
	}
	
	public TableItemController (Context context){
		mContext = context;
	}
	
	/**
	 * Collects the declared fields from the model class up through its superclasses, stopping
	 * before Object, with subclass fields first; returns null if no class in the chain declares
	 * any field.
	 */
	private Field[] getFields (){
		Class clazz = getDBModel();
		Field [] fields = null;
		do {
			Field [] declared = clazz.getDeclaredFields();
			if (declared != null && declared.length > 0){
				if (fields == null){
					fields = declared;
				} else {
					// 合并两个数组
					Field [] newFields = Arrays.copyOf(fields, fields.length+declared.length);
					System.arraycopy(declared, 0, newFields, fields.length, declared.length);
					fields = newFields;
				}
			}
			clazz = clazz.getSuperclass();
		} while (clazz != null && clazz != Object.class);
		return fields;
	}
	
	private String getFieldType (Field field){
		String typeName = field.getType().toString();
		String ret;
		if (Logger.enabled) Logger.log("database", "typeStr = " + typeName);
		
		// Example: an int field prints "int" and a Long field prints "class java.lang.Long",
		// giving INTEGER and LONG.
		if (TYPE_INTEGER.equals(typeName) || TYPE_INTEGER_BASE.equals(typeName)){
			ret = "INTEGER";
		} else if (TYPE_LONG.equals(typeName) || TYPE_LONG_BASE.equals(typeName)) {
			ret = "LONG";
		} else if (TYPE_SHORT.equals(typeName) || TYPE_SHORT_BASE.equals(typeName)) {
			ret = "SHORT";
		} else if (TYPE_BYTE.equals(typeName) || TYPE_BYTE_BASE.equals(typeName)) {
			ret = "BYTE";
		} else if (TYPE_FLOAT.equals(typeName) || TYPE_FLOAT_BASE.equals(typeName)) {
			ret = "FLOAT";
		} else if (TYPE_DOUBLE.equals(typeName) || TYPE_DOUBLE_BASE.equals(typeName)) {
			ret = "DOUBLE";
		} else if (TYPE_CHAR_SEQUENCE.equals(typeName)) {
			ret = "TEXT";
		} else if (TYPE_STRING.equals(typeName)) {
			ret = "TEXT";
		} else {
			// Any other type becomes TEXT, unless its direct superclass is Enum, in which case it
			// is typed INTEGER.
			Class superClass = field.getType().getSuperclass();
			if (superClass == Enum.class){
				ret = "INTEGER";  // Enum类型，需要转化为int型存入
			} else {
				ret = "TEXT";
			}
		}
		return ret;
	}

	/**
	 * 获取数据库表的模型类
	 * @return
	 */
	abstract Class getDBModel();
	
	/**
	 * 获取表的名称
	 * @return
	 */
	abstract String getTableName();
	
	/**
	 * 清空表
	 */
	public final void clearTable(){
		SQLiteDatabasesHelper helper = SQLiteDatabasesHelper.getSQLiteHelper(mContext);
		if (helper != null){
			SQLiteDatabase db = helper.getWritableDatabase();
			if (db != null){
				db.delete(getTableName(), null, null);
				// 恢复列 _id 主键从 0 开始
				String sql = "update sqlite_sequence set seq = 0 where name = '" + getTableName() + "'";
				if (Logger.enabled) Logger.log("database", "clean table = " + sql);
				db.execSQL(sql);
			}
		}
	}
	
	/**
	 * 删除表
	 */
	final void dropTable (){
		SQLiteDatabasesHelper helper = SQLiteDatabasesHelper.getSQLiteHelper(mContext);
		if (helper != null){
			SQLiteDatabase db = helper.getWritableDatabase();
			if (db != null){
				String sql = "DROP TABLE IF EXISTS " + getTableName();
				if (Logger.enabled) Logger.log("database", "drop table = " + sql);
				db.execSQL(sql);
			}
		}
	}
	
	/**
	 * 创建表
	 * @return
	 */
	final String createTable(){
		String ret = null;
		StringBuilder sb = new StringBuilder ("CREATE TABLE IF NOT EXISTS " + getTableName() + "(");
		Field [] fields = getFields();
		if (fields != null){
			for (Field field : fields){
				// Only DBColumn fields become columns, each named exactly as its field, and any
				// describe text is appended after the type; for example, a String field folderPath
				// with an empty describe contributes "folderPath TEXT,".
				if (field.isAnnotationPresent(DBColumn.class)){
					DBColumn annotation = field.getAnnotation(DBColumn.class);
					if (TextUtils.isEmpty(annotation.describe())){
						sb.append(field.getName()).append(" ").append(getFieldType(field)).append(",");
					} else {
						sb.append(field.getName()).append(" ").append(getFieldType(field)).append(" ").append(annotation.describe()).append(",");
					}
				}
			}
			// Removes the trailing comma after the last column before the parenthesis is closed.
			sb.deleteCharAt(sb.length() - 1);
			sb.append(")");
			if (Logger.enabled) Logger.log("database", "sqlStr = " + sb);
			ret = sb.toString();
		}
		// The result is null when getFields found no fields.
		return ret;
	}
	
	/**
	 * 插入单条数据
	 * @param t
	 * @return
	 */
	public abstract boolean insertItem (T t);
	
	/**
	 * 批量数据插入
	 * @param tList
	 */
	public abstract boolean insertItem (List<T> tList);
	
	/**
	 * 删除单条数据
	 * @param t
	 * @return
	 */
	public abstract boolean deleteItem (T t);
	
	/**
	 * 批量数据删除
	 * @param tList
	 * @return
	 */
	public abstract boolean deleteItem (List<T> tList);
	
	/**
	 * 查询所有数据
	 * @return
	 */
	public abstract List<T> queryAll();
	
	public final int getDataCount(){
		int ret = 0;
		SQLiteDatabasesHelper helper = SQLiteDatabasesHelper.getSQLiteHelper(mContext);
		if (helper != null){
			SQLiteDatabase db = helper.getReadableDatabase();
			if (db != null){
				// Returns 0 when the helper, database or cursor is unavailable, as well as for an
				// empty table.
				Cursor c = db.rawQuery("select COUNT(*) from " + getTableName(), null);
				if (c != null){
					if (c.moveToFirst()){
						ret = c.getInt(0);
					}
					c.close();
				}
			}
		}
		return ret;
	}
}
