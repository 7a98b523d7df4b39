/*
 * Tracks one question's state while it is answered: the correct answer string, the answers chosen
 * so far in order, a score, and mark and favourite flags. Answers are added with apppendAnswer and
 * removed singly or all at once. isDone and isCorrect both read the same myAnswer list, so each
 * reflects whatever edits came before it.
 */
package com.minovex.app.entity;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class ExamRecord implements Serializable{
	private static final long serialVersionUID = -1774561999987748144L;
	// exercise_record_id，记录表的主键。
	private String result_id;
	private String id;
	private String type;// 大题类型，选择，判断，填空
	private int score;
	private String correctAnswer;
	private boolean isMarked = false;
	private boolean isFav=false;

	/**
	 * Starts empty, not null, so isDone and isCorrect can read its size right away.
	 */
	private List<String> myAnswer = new LinkedList<String>();

	public List<String> getMyAnswer() {
		return myAnswer;
	}

	public void removeAllAnswer() {
		myAnswer.clear();
	}

	public void apppendAnswer(String myAnswer) {
		this.myAnswer.add(myAnswer);
	}

	public void removeAnswer(String answer) {
		for (int i = 0; i < myAnswer.size(); i++) {
			if (myAnswer.get(i).equals(answer)) {
				myAnswer.remove(i);
			}
		}
	}

	
	/**
	 * The sizes must match first. Then each chosen answer counts once if it equals any single
	 * character of correctAnswer. Example: correctAnswer "AB" with answers [B, A] gives 2 matches
	 * and returns true, while [A] fails the size test and returns false.
	 */
	public boolean isCorrect() {
		char[] answers = this.correctAnswer.toCharArray();
		int correctLength = 0;
		if (answers.length == myAnswer.size()) {
			for (int i = 0; i < myAnswer.size(); i++) {
				for (int j = 0; j < answers.length; j++) {
					if (myAnswer.get(i).equals(String.valueOf(answers[j]))) {
						correctLength++;
						break;
					}
				}
			}
		} else {
			return false;
		}
		if(myAnswer.size()==correctLength) return true;
		else return false;
	}

	public String getCorrectAnswer() {
		return correctAnswer;
	}

	public void setCorrectAnswer(String correctAnswer) {
		this.correctAnswer = correctAnswer;
	}

	public boolean isMarked() {
		return isMarked;
	}

	public void setMark(boolean isMarked) {
		this.isMarked = isMarked;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * New records start with type "1" until setType replaces it.
	 */
	public ExamRecord() {
		this.type = "1";
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	/**
	 * Done means at least one answer has been chosen, not that the answer is correct.
	 */
	public boolean isDone() {
		if (myAnswer.size() > 0)
			return true;
		return false;
	}

	
	public boolean isFav() {
		return isFav;
	}

	public void setFav(boolean isFav) {
		this.isFav = isFav;
	}

	
	public String getResult_id() {
		return result_id;
	}

	public void setResult_id(String result_id) {
		this.result_id = result_id;
	}
}
