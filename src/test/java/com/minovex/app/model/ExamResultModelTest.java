/*
 * Checks how exam attempts move through ExamResultModel. An unsubmitted attempt is found by year,
 * roll and user. Its progress is saved, and after updateSubmit it is no longer found but appears
 * in the user's list of finished attempts with its score, progress and error list kept.
 */
package com.minovex.app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.minovex.app.entity.db.ExamResultEntity;

import org.junit.Test;

import java.util.List;

public class ExamResultModelTest extends ModelTestBase {

	@Test
	public void unsubmittedAttemptIsResumedByRollThenSubmittedForItsUser() {
		ExamResultModel results = new ExamResultModel(db);
		assertTrue(results.insertData(result("u1", "r1", "2015", "01")));
		assertTrue(results.insertData(result("u1", "r2", "2015", "02")));
		assertTrue(results.insertData(result("u2", "r3", "2015", "02")));

		// The year is passed as an int although the helper stores it as the string "2015".
		assertEquals("r1", results.getSingle(2015, "01", "u1").getResult_id());
		ExamResultEntity attempt = results.getSingle(2015, "02", "u1");
		assertEquals("r2", attempt.getResult_id());
		// No attempt exists for roll 03, so the lookup returns null.
		assertNull(results.getSingle(2015, "03", "u1"));

		attempt.setLastIndex(12);
		attempt.setLastTime(3000);
		// update stores the progress fields, read back here as index 12.
		assertTrue(results.update(attempt));
		assertEquals(12, results.getSingle(2015, "02", "u1").getLastIndex());

		attempt.setScore(85);
		attempt.setIsSubmit(1);
		attempt.setErrorArray("201502003");
		assertTrue(results.updateSubmit(attempt));
		// A submitted attempt is no longer returned for resuming.
		assertNull(results.getSingle(2015, "02", "u1"));

		// Only submitted attempts are listed: r1 is still unsubmitted and is left out.
		List<ExamResultEntity> done = results.getExamResultCurrentUser("u1");
		assertEquals(1, done.size());
		assertEquals(85, done.get(0).getScore());
		// The lastTime saved by update survives updateSubmit.
		assertEquals(3000, done.get(0).getLastTime());
		assertEquals("02", done.get(0).getRoll());
		assertEquals("201502003", done.get(0).getErrorArray());
		// u2's only attempt, r3, was never submitted, so the list is empty.
		assertEquals(0, results.getExamResultCurrentUser("u2").size());
	}
}
