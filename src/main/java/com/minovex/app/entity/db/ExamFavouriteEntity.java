/*
 * Holds one favourite row of tb_exam_favourite: the favourited question's id, its paper type, the
 * owning user and a tag name. The annotations map the class to that table and mark ID as the
 * auto-increment key.
 */
package com.minovex.app.entity.db;

import com.minovex.util.db.annotation.PrimaryKey;
import com.minovex.util.db.annotation.TableName;

/**
 * 收藏表实体
 */
@TableName(name = "tb_exam_favourite")
public class ExamFavouriteEntity {

    /**
     * Marked autoIncrement, so DataSyncManager's import builds favourites without setting it.
     */
    @PrimaryKey(autoIncrement = true)
    private int ID;// 主键
    private int exam_type;// 试卷类型
    private String exam_id;// 试题id
    private String user_id;// 用户id
    private String tag_name;//收藏的标签

    public String getTag_name() {
        return tag_name;
    }

    public void setTag_name(String tag_name) {
        this.tag_name = tag_name;
    }

    public int getID() {
        return ID;
    }

    public void setID(int iD) {
        ID = iD;
    }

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

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

}
