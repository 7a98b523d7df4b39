/*
 * Builds a parameterized INSERT from the entity's non-null, non-autoincrement column fields,
 * binding each value as a string in column order.
 */
package com.minovex.util.db.util.sql;

import com.minovex.exception.TDBFieldException;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 插入语句构造器：自增主键与null不插入，空串照常插入（未登录时user_id为空串，查询按空串匹配）
 */
public class InsertSqlBuilder extends SqlBuilder {

	@Override
	protected String buildSql() throws TDBFieldException, IllegalArgumentException, IllegalAccessException {
		List<NameValuePair> values = new ArrayList<NameValuePair>();
		for (Field field : getColumnFields(clazz)) {
			Object value = field.get(entity);
			// Empty strings pass and only null is skipped: name "a" and user_id "" give "INSERT
			// INTO t (name,user_id) VALUES (?,?)" with bind args "a" and "".
			if (!isAutoIncrement(field) && value != null) {
				values.add(new BasicNameValuePair(field.getName(), String.valueOf(value)));
			}
		}
		if (values.isEmpty()) {
			// An entity whose columns are all null or auto-increment has nothing to insert, so
			// building fails here and no empty column list is produced.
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
