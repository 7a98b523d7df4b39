package com.minovex.util.db.util.sql;

import com.minovex.exception.TDBFieldException;
import com.minovex.util.db.entity.DBArrayList;

import org.apache.http.NameValuePair;

import java.lang.reflect.Field;

/**
 * 插入语句构造器：自增主键与空值不插入
 */
public class InsertSqlBuilder extends SqlBuilder {

	@Override
	protected String buildSql() throws TDBFieldException, IllegalArgumentException, IllegalAccessException {
		DBArrayList values = new DBArrayList();
		for (Field field : getColumnFields(clazz)) {
			Object value = field.get(entity);
			if (!isAutoIncrement(field) && value != null) {
				values.add(field.getName(), String.valueOf(value));
			}
		}
		if (values.isEmpty()) {
			throw new TDBFieldException("没有可插入的字段");
		}
		StringBuilder columns = new StringBuilder();
		StringBuilder marks = new StringBuilder();
		for (NameValuePair pair : values) {
			columns.append(columns.length() > 0 ? "," : "").append(pair.getName());
			marks.append(marks.length() > 0 ? ",?" : "?");
			bindArgs.add(pair.getValue());
		}
		return "INSERT INTO " + tableName + " (" + columns + ") VALUES (" + marks + ")";
	}
}
