/*
 * Checks ExamRecordModel and ExamAnswerModel together. A record and its answer are linked by
 * result id r1. The tests cover existence per user, reading, replacing the answer and the answer's
 * removal when its record is deleted. A second test counts records per tag, by attempt, by correct
 * answer and by user.
 */
package com.minovex.app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.minovex.app.entity.db.ExamAnswerEntity;
import com.minovex.app.entity.db.ExamRecordEntity;

import org.junit.Test;

import java.util.List;

public class ExamRecordModelTest extends ModelTestBase {

	@Test
	public void answerAndRecordAreStoredReadUpdatedAndDeleted() {
		ExamRecordModel records = new ExamRecordModel(db);
		ExamAnswerModel answers = new ExamAnswerModel(db);
		// This record is stored as not correct (is_true 0).
		assertTrue(records.insertData(record("u1", "r1", "201502001", "民法", 0)));
		assertTrue(answers.insertData(answer("r1", "201502001", "A;C")));

		assertTrue(records.isRecordExist("u1", "r1", "201502001"));
		assertFalse(records.isRecordExist("u2", "r1", "201502001"));
		// The answer row has no user set, yet it is found for u1 and not for u2, through the
		// record that shares result r1.
		assertTrue(answers.isExist("u1", "201502001"));
		assertFalse(answers.isExist("u2", "201502001"));
		List<ExamRecordEntity> all = records.getAllRecords("u1");
		assertEquals(1, all.size());
		// Time and exam type 1 are the defaults from the record helper.
		assertEquals("1430000000000", all.get(0).getTime());
		assertEquals(1, all.get(0).getExam_type());

		ExamAnswerEntity changed = answer("r1", "201502001", "B");
		// A new entity with the same result and question replaces the stored answer: one row is
		// read back, now B instead of A;C.
		answers.updateAnswer(changed);
		List<ExamAnswerEntity> read = answers.getAnswersResult("r1");
		assertEquals(1, read.size());
		assertEquals("B", read.get(0).getAnswer());

		records.deleteRecord("r1", "201502001");
		assertFalse(records.isRecordExist("u1", "r1", "201502001"));
		// Deleting the record also removes its answer.
		assertEquals(0, answers.getAnswersResult("r1").size());
	}

	@Test
	public void countsByTagSeparateAttemptsCorrectAndUsers() {
		ExamRecordModel records = new ExamRecordModel(db);
		records.insertData(record("u1", "r1", "201502001", "民法", 0));
		records.insertData(record("u1", "r2", "201502001", "民法", 1));
		records.insertData(record("u1", "r2", "201502002", "刑法", 1));
		records.insertData(record("u2", "r3", "201502003", "民法", 1));

		// For u1's two 民法 rows of 201502001 (one wrong, one right), the flag changes the count
		// from 2 to 1.
		assertEquals(2, records.getAllRecordCountByTag("u1", "民法", false, 1));
		assertEquals(1, records.getAllRecordCountByTag("u1", "民法", true, 1));
		// Only the r2 row is both 民法 and correct.
		assertEquals(1, records.getAllCorrectCountByTag("u1", "民法", 1));
		// u1 has the tags 民法 and 刑法, and u2's record adds none.
		assertEquals(2, records.getAllTag("u1", 1).size());
	}
}
