/*
 * Produces DELETE FROM tableName followed by the clause from buildCondition.
 */
package com.minovex.util.db.util.sql;

/**
 * 删除语句构造器
 */
public class DeleteSqlBuilder extends SqlBuilder {

	@Override
	protected String buildSql() {
		return "DELETE FROM " + tableName + buildCondition();
	}
}
