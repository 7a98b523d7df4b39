/*
 * Checks ExamErrorModel when errors are stored the way submission stores them, inserting only when
 * absent. A question answered wrong twice counts once. Type-1 errors are grouped by year and roll
 * and type-2 errors by tag, and deletes by question or by user touch only that user's rows.
 */
package com.minovex.app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.minovex.app.entity.MyExamFaultFenlei;
import com.minovex.app.entity.MyExamFaultZhenti;
import com.minovex.app.entity.db.ExamErrorEntity;

import org.junit.Test;

import java.util.List;

public class ExamErrorModelTest extends ModelTestBase {

	/** 交卷时的做法：错题不存在时才加入 */
	private void answeredWrong(ExamErrorModel errors, String user, String examId, int type, String tag) {
		// Skipping the insert when the user already has this question keeps repeated wrong answers
		// from being counted twice.
		if (!errors.isExist(examId, user)) {
			ExamErrorEntity entity = new ExamErrorEntity();
			entity.setExam_id(examId);
			entity.setExam_type(type);
			entity.setResult_id("r1");
			entity.setUser_id(user);
			entity.setTag_name(tag);
			assertTrue(errors.insertData(entity));
		}
	}

	@Test
	public void wrongAnswersAreCountedOnceAndRemovedWhenRight() {
		ExamErrorModel errors = new ExamErrorModel(db);
		answeredWrong(errors, "u1", "201502001", 1, "民法");
		answeredWrong(errors, "u1", "201502001", 1, "民法");
		answeredWrong(errors, "u1", "201502002", 1, "民法");
		answeredWrong(errors, "u1", "201401005", 1, "刑法");
		answeredWrong(errors, "u1", "10001", 2, "民法");
		answeredWrong(errors, "u1", "10002", 2, "商法");
		// This is the same question for a different user, used to prove the deletes below stay per
		// user.
		answeredWrong(errors, "u2", "201502001", 1, "民法");

		// Type-1 ids group by the year and roll read from the id: 201502001 and 201502002 give
		// 2015/02 with count 2, and 201401005 gives roll 01, listed second.
		List<MyExamFaultZhenti> zhenti = errors.getFaultCountZhenti("u1");
		assertEquals(2, zhenti.size());
		assertEquals("2015", zhenti.get(0).getYear());
		assertEquals("02", zhenti.get(0).getRoll());
		assertEquals(2, zhenti.get(0).getCount());
		assertEquals("01", zhenti.get(1).getRoll());
		// The type-2 rows fall into 民法 and 商法, each with count 1.
		List<MyExamFaultFenlei> fenlei = errors.getFaultCountFenlei("u1");
		assertEquals(2, fenlei.size());
		assertEquals(1, fenlei.get(0).getCount());

		// Removing u1's 201502001 leaves u2's row with the same id and drops the 2015/02 count
		// from 2 to 1.
		errors.delete("201502001", 1, "u1");
		assertFalse(errors.isExist("201502001", "u1"));
		assertTrue(errors.isExist("201502001", "u2"));
		assertEquals(1, errors.getFaultCountZhenti("u1").get(0).getCount());

		// Clearing by user reports success and empties u1's rows only.
		assertTrue(errors.delete("u1"));
		assertEquals(0, errors.getExamErrorCurrentUser("u1").size());
		assertEquals(1, errors.getExamErrorCurrentUser("u2").size());
	}
}
