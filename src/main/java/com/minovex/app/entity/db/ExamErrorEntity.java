/*
 * Database row that marks one wrongly answered question, with its paper type, result id, user id
 * and category tag. Unlike the answer table, it does not extend the base entity.
 */
package com.minovex.app.entity.db;

import com.minovex.util.db.annotation.PrimaryKey;
import com.minovex.util.db.annotation.TableName;

/**
 * 错题表实体
 */
@TableName(name = "tb_exam_error")
public class ExamErrorEntity {
	/**
	 * Auto-increment primary key, generated on insert and never set here.
	 */
	@PrimaryKey(autoIncrement = true)
	private int ID;// 主键
	private String exam_id;// 试题id
	/**
	 * Plain int, so an unset value reads 0, which is neither of the listed paper types.
	 */
	private int exam_type;// 试卷类型 1 真题 2 分类
	private String result_id;// 考试结果id
	private String user_id;// 用户id
	private String tag_name;// 分类标签

	public String getExam_id() {
		return exam_id;
	}

	public void setExam_id(String exam_id) {
		this.exam_id = exam_id;
	}

	public int getExam_type() {
		return exam_type;
	}

	public void setExam_type(int exam_type) {
		this.exam_type = exam_type;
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
}
