/*
 * Base for builders that produce one SQL string plus the ordered values for its "?" placeholders.
 * A caller first sets the class or an entity, and either one derives the table name. It may then
 * override the name and set the clauses before calling getSqlStatement, which rejects a missing
 * name, empties bindArgs and runs the subclass's buildSql. getBindArgs is read after that call.
 * The static helpers map a class to its table name and its column fields by reflection.
 */
package com.minovex.util.db.util.sql;

import com.minovex.exception.TDBFieldException;
import com.minovex.util.db.annotation.PrimaryKey;
import com.minovex.util.db.annotation.TableName;
import com.minovex.util.db.annotation.Transient;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * sql语句构造器的父类，值以参数（?）传入，由getBindArgs取得
 * 表名取自@TableName，列名即字段名
 */
public abstract class SqlBuilder {
	protected Class<?> clazz;
	protected String tableName;
	protected Object entity;
	protected boolean distinct;
	protected String where;
	protected String groupBy;
	protected String having;
	protected String orderBy;
	protected String limit;
	/**
	 * Filled by buildSql in placeholder order and emptied at the start of each getSqlStatement
	 * call, so values from an earlier build never carry over.
	 */
	protected List<Object> bindArgs = new ArrayList<Object>();

	public void setClazz(Class<?> clazz) {
		this.clazz = clazz;
		// A later setTableName replaces this derived name, while a later setClazz or setEntity
		// overwrites a custom one.
		this.tableName = getTableName(clazz);
	}

	public void setEntity(Object entity) {
		this.entity = entity;
		setClazz(entity.getClass());
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	/**
	 * 设置查询、删除、更新的条件
	 */
	public void setCondition(boolean distinct, String where, String groupBy, String having, String orderBy,
			String limit) {
		this.distinct = distinct;
		this.where = where;
		this.groupBy = groupBy;
		this.having = having;
		this.orderBy = orderBy;
		this.limit = limit;
	}

	/**
	 * 获取sql语句
	 */
	public String getSqlStatement() throws TDBFieldException, IllegalArgumentException, IllegalAccessException {
		if (tableName == null || tableName.length() == 0) {
			throw new TDBFieldException("没有表名");
		}
		bindArgs.clear();
		return buildSql();
	}

	/**
	 * 与sql语句中的“?”依次对应的参数
	 */
	public Object[] getBindArgs() {
		return bindArgs.toArray();
	}

	protected abstract String buildSql() throws TDBFieldException, IllegalArgumentException, IllegalAccessException;

	/**
	 * 拼接条件子句
	 */
	protected String buildCondition() {
		StringBuilder sb = new StringBuilder();
		// Clauses follow the fixed SQL order and null or empty ones are dropped: a where of "id=?"
		// and a limit of "10" with nothing else give " WHERE id=? LIMIT 10".
		appendClause(sb, " WHERE ", where);
		appendClause(sb, " GROUP BY ", groupBy);
		appendClause(sb, " HAVING ", having);
		appendClause(sb, " ORDER BY ", orderBy);
		appendClause(sb, " LIMIT ", limit);
		return sb.toString();
	}

	private static void appendClause(StringBuilder sb, String name, String clause) {
		if (clause != null && clause.length() > 0) {
			sb.append(name).append(clause);
		}
	}

	/**
	 * 表名：@TableName的name，未设置时为类名
	 */
	public static String getTableName(Class<?> clazz) {
		TableName tableName = clazz.getAnnotation(TableName.class);
		// A @TableName whose name is empty also falls back to the simple class name.
		return tableName != null && tableName.name().length() > 0 ? tableName.name() : clazz.getSimpleName();
	}

	/**
	 * 对应数据库列的字段：去掉静态字段和@Transient字段
	 */
	public static List<Field> getColumnFields(Class<?> clazz) {
		List<Field> fields = new ArrayList<Field>();
		// Only fields declared on clazz itself are seen, not inherited ones; setAccessible lets
		// private fields be read through the returned Field objects.
		for (Field field : clazz.getDeclaredFields()) {
			if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()
					&& !field.isAnnotationPresent(Transient.class)) {
				field.setAccessible(true);
				fields.add(field);
			}
		}
		return fields;
	}

	/**
	 * 是否为自增主键（插入时由数据库生成）
	 */
	public static boolean isAutoIncrement(Field field) {
		PrimaryKey primaryKey = field.getAnnotation(PrimaryKey.class);
		return primaryKey != null && primaryKey.autoIncrement();
	}
}
