/*
 * Returns a new SQL builder chosen by one of four operation codes, through one lazily created
 * shared factory.
 */
package com.minovex.util.db.util;

import com.minovex.util.db.util.sql.DeleteSqlBuilder;
import com.minovex.util.db.util.sql.InsertSqlBuilder;
import com.minovex.util.db.util.sql.QuerySqlBuilder;
import com.minovex.util.db.util.sql.SqlBuilder;
import com.minovex.util.db.util.sql.UpdateSqlBuilder;

public class SqlBuilderFactory {
	/**
	 * Operation codes accepted by getSqlBuilder; each call builds a fresh builder and nothing is
	 * cached.
	 */
	public static final int INSERT = 0;
	public static final int SELECT = 1;
	public static final int DELETE = 2;
	public static final int UPDATE = 3;
	private static SqlBuilderFactory instance;

	public static SqlBuilderFactory getInstance(){
		if(instance == null){
			instance = new SqlBuilderFactory();
		}
		return instance;
	}

	/** 
	 * @Title: getSqlBuilder 
	 * @Description: 根据数据库操作方式  创建不同的sql属性构造器
	 * @param operate 表示数据库操作方式 INSERT SELECT DELETE UPDATE
	 * @return SqlBuilder 继承自sql属性构造器的具体实例
	 */
	public synchronized SqlBuilder getSqlBuilder(final int operate){
		// Any code other than the four constants matches no case, so the caller gets null back.
		SqlBuilder sqlBuilder = null;
		switch (operate) {
		case INSERT:
			sqlBuilder = new InsertSqlBuilder();
			break;
		case UPDATE:
			sqlBuilder = new UpdateSqlBuilder();
			break;
		case DELETE:
			sqlBuilder = new DeleteSqlBuilder();
			break;
		case SELECT:
			sqlBuilder = new QuerySqlBuilder();
			break;
		}
		return sqlBuilder;
	}
}
