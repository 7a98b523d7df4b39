/*
 * Builds an UPDATE with one "key=?" per ContentValues key, adding each value to bindArgs in that
 * same pass and then the whereArgs. The SET values therefore line up before the WHERE ones:
 * a=1,b=2 with where "id=?" and whereArgs ["7"] give "UPDATE t SET a=?,b=? WHERE id=?" with args
 * 1, 2, "7".
 */
package com.minovex.util.db.util.sql;

import android.content.ContentValues;

import com.minovex.exception.TDBFieldException;

/**
 * 更新语句构造器：按ContentValues更新，条件参数排在更新值之后
 */
public class UpdateSqlBuilder extends SqlBuilder {
	private ContentValues values;
	private String[] whereArgs;

	public void setValues(ContentValues values, String[] whereArgs) {
		this.values = values;
		this.whereArgs = whereArgs;
	}

	@Override
	protected String buildSql() throws TDBFieldException {
		if (values == null || values.size() == 0) {
			throw new TDBFieldException("没有要更新的字段");
		}
		StringBuilder sets = new StringBuilder();
		for (String key : values.keySet()) {
			sets.append(sets.length() > 0 ? "," : "").append(key).append("=?");
			bindArgs.add(values.get(key));
		}
		if (whereArgs != null) {
			for (String arg : whereArgs) {
				bindArgs.add(arg);
			}
		}
		return "UPDATE " + tableName + " SET " + sets + buildCondition();
	}
}
