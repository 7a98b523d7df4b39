/*
 * Keeps local records for three entity types through the xUtils DbUtils ORM: video play records,
 * cached list JSON keyed by id, and collected media entries. Each public method calls
 * DbUtils.create(context) itself instead of holding a handle, so the context is the only input
 * every call needs. DbException is caught and printed in every method, so callers never see a
 * failure; they get null or nothing changes. Each entity type has its own save, find and delete
 * methods.
 */
package com.minovex.app.dmm.utils;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.minovex.app.dmm.info.MediaCollectEntity;
import com.minovex.app.dmm.info.MediaListJsonCachingEntity;
import com.minovex.app.dmm.info.VideoPlayRecordEntity;

import java.util.ArrayList;
import java.util.List;

public class Dmm_DbUtils {

	private static Dmm_DbUtils instance;

	/**
	 * Lazily creates the single shared instance on first call; it keeps no state, so the instance
	 * only groups these methods.
	 */
	public static Dmm_DbUtils getInstance() {
		if (instance == null) {
			instance = new Dmm_DbUtils();
		}
		return instance;
	}

	/**
	 * 插入播放记录
	 * 
	 * @param entity
	 */
	public void savePlayRecord(Context context, VideoPlayRecordEntity entity) {
		DbUtils dbutils = DbUtils.create(context);
		try {
			dbutils.save(entity);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取播放记录信息
	 */
	public List<VideoPlayRecordEntity> getPlayRecord(Context context) {
		DbUtils dbutils = DbUtils.create(context);
		// Stays null if findAll throws, so callers can still get null here despite the empty-list
		// substitution below.
		List<VideoPlayRecordEntity> entityList = null;
		try {
			entityList = dbutils.findAll(VideoPlayRecordEntity.class);
			// A null result from findAll becomes an empty list, so a successful read yields a list
			// that can be iterated.
			if (entityList == null) {
				entityList = new ArrayList<VideoPlayRecordEntity>();
			}
		} catch (DbException e) {
			e.printStackTrace();
		}

		return entityList;

	}

	/**
	 * 删除表
	 * 
	 * @param context
	 */
	public void deleteTable(Context context) {
		DbUtils dbutils = DbUtils.create(context);
		try {
			// Rows are deleted before the table is dropped; if deleteAll throws, dropTable is
			// skipped and the table remains.
			dbutils.deleteAll(VideoPlayRecordEntity.class);
			dbutils.dropTable(VideoPlayRecordEntity.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据实体id删除一条播放记录
	 * 
	 * @param context
	 */
	public void deleteById(Context context, VideoPlayRecordEntity entity) {
		DbUtils dbuitls = DbUtils.create(context);
		try {
			// Only entity.id is used as the key, so entity must be non-null; a null entity throws
			// NullPointerException, which the DbException handler does not catch.
			dbuitls.deleteById(VideoPlayRecordEntity.class, entity.id);
		} catch (DbException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 通过id查找播放记录实体
	 * 
	 * @param context
	 * @param videoIndex
	 * @return
	 */
	public VideoPlayRecordEntity selectById(Context context, String videoIndex) {
		VideoPlayRecordEntity entity = null;
		DbUtils dbuitls = DbUtils.create(context);
		try {

			// videoIndex is used as the primary-key value, so it must match the id stored in the
			// record; the method returns null when no row matches or the lookup fails.
			entity = dbuitls.findById(VideoPlayRecordEntity.class, videoIndex);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return entity;
	}

	/**
	 * 保存列表的json数据
	 * 
	 * @param entity
	 */
	public void saveMediaList(Context context, MediaListJsonCachingEntity entity) {

		DbUtils dbutils = DbUtils.create(context);
		try {
			dbutils.save(entity);
		} catch (DbException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 获取列表的json数据返回一个Entity
	 * 
	 * @return
	 */
	public MediaListJsonCachingEntity selectMediaList(Context context, String id) {

		DbUtils dbutils = DbUtils.create(context);
		MediaListJsonCachingEntity data = null;
		try {
			// Returns null when no cached JSON exists for this id, which callers can read as a
			// cache miss.
			data = dbutils.findById(MediaListJsonCachingEntity.class, id);
		} catch (DbException e) {
			e.printStackTrace();
		}

		return data;
	}

	/**
	 * 保存展示列表收藏信息实体
	 * 
	 * @param entity
	 */
	public void saveMediaCollect(Context context, MediaCollectEntity entity) {
		DbUtils dbutils = DbUtils.create(context);
		try {
			dbutils.save(entity);
		} catch (DbException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 获取展示列表收藏信息
	 * 
	 * @param context
	 * @return
	 */
	public List<MediaCollectEntity> getMediaCollect(Context context) {

		DbUtils dbutils = DbUtils.create(context);
		List<MediaCollectEntity> data = null;
		try {
			// Unlike getPlayRecord, the result is not replaced with an empty list, so callers must
			// handle null both on an empty table and on an error.
			data = dbutils.findAll(MediaCollectEntity.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * 删除所有收藏数据和表
	 * 
	 * @param context
	 */
	public void deleteAllMediaCollect(Context context) {
		DbUtils dbutils = DbUtils.create(context);
		try {
			// Same delete-then-drop order as deleteTable, applied to the collect table.
			dbutils.deleteAll(MediaCollectEntity.class);
			dbutils.dropTable(MediaCollectEntity.class);
		} catch (DbException e) {
			e.printStackTrace();
		}		
	}

	/**
	 * 根据id查找收藏列表实体
	 * 
	 * @param context
	 * @param id
	 * @return
	 */
	public MediaCollectEntity findMediaCollectById(Context context,
			String id) {
		
		DbUtils dbutils = DbUtils.create(context);
		MediaCollectEntity entity = null;
		try {
			entity = dbutils.findById(MediaCollectEntity.class, id);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return entity;
	}
	
	/**
	 * 根据id删除一条收藏信息
	 * @param context
	 * @param id
	 */
	public void deleteMediaCollectById(Context context,String id){
		DbUtils dbutils = DbUtils.create(context);
		try {
			// Deleting an id that has no row leaves the table unchanged.
			dbutils.deleteById(MediaCollectEntity.class, id);
		} catch (DbException e) {
			e.printStackTrace();
		}
		
	}

}
