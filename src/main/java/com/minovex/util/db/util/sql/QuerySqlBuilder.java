/*
 * Builds a SELECT * statement for tableName, with DISTINCT when set, followed by the condition
 * clauses.
 */
package com.minovex.util.db.util.sql;

/**
 * 查询语句构造器
 */
public class QuerySqlBuilder extends SqlBuilder {

	@Override
	protected String buildSql() {
		return "SELECT " + (distinct ? "DISTINCT " : "") + "* FROM " + tableName + buildCondition();
	}
}
