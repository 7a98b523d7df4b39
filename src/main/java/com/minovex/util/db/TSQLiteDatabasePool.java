/*
 * Hands out one lazily created TSQLiteDatabase for a fixed name and version; because creation is
 * synchronized, concurrent first callers share the same instance.
 */
package com.minovex.util.db;

import android.content.Context;

/**
 * 数据库池：各界面共用一个TSQLiteDatabase，取用时不阻塞
 */
public class TSQLiteDatabasePool {
	private static final String DB_NAME = "minovex.db";
	private static final int DB_VERSION = 1;
	private final Context context;
	private TSQLiteDatabase sqliteDatabase;

	public TSQLiteDatabasePool(Context context) {
		this.context = context;
	}

	public synchronized TSQLiteDatabase getSQLiteDatabase() {
		if (sqliteDatabase == null) {
			sqliteDatabase = new TSQLiteDatabase(context, DB_NAME, DB_VERSION);
		}
		return sqliteDatabase;
	}

	/**
	 * 归还数据库；连接不关闭，后台同步任务可能仍在使用
	 */
	public void releaseSQLiteDatabase(TSQLiteDatabase sqliteDatabase) {
	}
}
