/*
 * Database row for one answered question, linking a question id and a result id to the chosen
 * answer string. It is mapped to its table by annotations and inherits from the shared base
 * entity.
 */
package com.minovex.app.entity.db;

import com.minovex.common.TBaseEntity;
import com.minovex.util.db.annotation.PrimaryKey;
import com.minovex.util.db.annotation.TableName;

/**
 * 答题表实体，每道题一行，记录用户的答案
 */
@TableName(name = "tb_exam_answer")
public class ExamAnswerEntity extends TBaseEntity {
	/**
	 * Fixed version id for Java serialization, which the base type brings in.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The auto-increment primary key is generated on insert and is not set or read by this class.
	 */
	@PrimaryKey(autoIncrement = true)
	private int ID;// 主键
	private String answer;// 答案，多个选项以“;”分隔，如 A;C
	private String exam_id;// 试题id
	private String result_id;// 考试结果id

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public String getExam_id() {
		return exam_id;
	}

	public void setExam_id(String exam_id) {
		this.exam_id = exam_id;
	}

	public String getResult_id() {
		return result_id;
	}

	public void setResult_id(String result_id) {
		this.result_id = result_id;
	}
}
