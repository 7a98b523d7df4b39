/*
 * Database row for one practiced question, recording the paper type, question id, time, result id,
 * user id and category tag. It also stores whether the answer was right, so it carries the error
 * table's fields plus time and correctness.
 */
package com.minovex.app.entity.db;

import com.minovex.util.db.annotation.PrimaryKey;
import com.minovex.util.db.annotation.TableName;

/**
 * 做题记录表实体
 */
@TableName(name = "tb_exam_record")
public class ExamRecordEntity {
	@PrimaryKey(autoIncrement = true)
	private int ID;// 主键
	private int exam_type;// 试卷类型 1 真题 2 分类
	private String exam_id;// 试题id
	/**
	 * The timestamp is kept as text, so parse it as a long before comparing, because string order
	 * differs once the digit counts differ.
	 */
	private String time;// 做题时间（毫秒时间戳）
	private String result_id;// 考试结果id
	private String user_id;// 用户id
	private String tag_name;// 分类标签
	/**
	 * Starts at 0, so a record counts as wrong until setIs_true(1) is called.
	 */
	private int is_true = 0;// 是否做对 1 对 0 错

	public int getExam_type() {
		return exam_type;
	}

	public void setExam_type(int exam_type) {
		this.exam_type = exam_type;
	}

	public String getExam_id() {
		return exam_id;
	}

	public void setExam_id(String exam_id) {
		this.exam_id = exam_id;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getResult_id() {
		return result_id;
	}

	public void setResult_id(String result_id) {
		this.result_id = result_id;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getTag_name() {
		return tag_name;
	}

	public void setTag_name(String tag_name) {
		this.tag_name = tag_name;
	}

	public int getIs_true() {
		return is_true;
	}

	public void setIs_true(int is_true) {
		this.is_true = is_true;
	}
}
