/*
 * Checks ExamFavModel: inserting favourites for two users, looking them up, grouping u1's type-1
 * favourites by year and roll and the type-2 ones by tag, and deleting by question or clearing by
 * user, which reports success even when nothing is left.
 */
package com.minovex.app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.minovex.app.entity.db.ExamFavouriteEntity;

import org.junit.Test;

public class ExamFavModelTest extends ModelTestBase {

	/**
	 * The builder sets only user, question, type and tag, the fields the model queries by.
	 */
	private static ExamFavouriteEntity fav(String user, String examId, int type, String tag) {
		ExamFavouriteEntity entity = new ExamFavouriteEntity();
		entity.setUser_id(user);
		entity.setExam_id(examId);
		entity.setExam_type(type);
		entity.setTag_name(tag);
		return entity;
	}

	@Test
	public void favouritesAreAddedCountedRemovedAndCleared() {
		ExamFavModel favs = new ExamFavModel(db);
		assertTrue(favs.insert(fav("u1", "201502001", 1, "民法")));
		assertTrue(favs.insert(fav("u1", "201502007", 1, "民法")));
		assertTrue(favs.insert(fav("u1", "10001", 2, "商法")));
		// The same question is favourited by u2, so u1's deletes can be shown to spare it.
		assertTrue(favs.insert(fav("u2", "201502001", 1, "民法")));

		assertTrue(favs.isExist("u1", "201502001"));
		// Only u1's two type-1 favourites are returned; 10001 is type 2.
		assertEquals(2, favs.getFavList(1, "u1").size());
		// 201502001 and 201502007 both read as 2015/02, giving a count of 2.
		assertEquals(2, favs.getFavCountZhenti("u1").get(0).getCount());
		assertEquals("02", favs.getFavCountZhenti("u1").get(0).getRoll());
		// The only type-2 favourite forms the single tag group 商法.
		assertEquals("商法", favs.getFavCountFenlei("u1").get(0).getTitle());

		favs.delete("201502001", 1, "u1");
		assertFalse(favs.isExist("u1", "201502001"));
		assertTrue(favs.isExist("u2", "201502001"));
		assertEquals(1, favs.getFavCountZhenti("u1").get(0).getCount());

		assertTrue(favs.delete("u1"));
		assertEquals(0, favs.getExamFavCurrentUser("u1").size());
		assertEquals(1, favs.getExamFavCurrentUser("u2").size());
		// 清空已空的收藏也算成功（界面据此提示）
		assertTrue(favs.delete("u1"));
	}
}
