/*
 * Keeps one exam attempt's identifiers and collects the user's answers in a buffer, with each
 * appended answer followed by a semicolon. getAnswer passes the buffer and its length less one to
 * TStringUtils.subString.
 */
package com.minovex.app.entity.db;

import com.minovex.common.TStringUtils;

/**
 * 当前考试记录
 */
public class VExamRecordAnswerEntity {
    private String result_id; // 考试唯一标识
    private String exam_id; // 试卷ID
    private String time; // 记录时间
    private String user_id;
    private int examType;
    /**
     * Starts empty and is replaced, not cleared, by setAnswer.
     */
    private StringBuilder sbAnswer = new StringBuilder();

    public int getExamType() {
        return examType;
    }

    public void setExamType(int examType) {
        this.examType = examType;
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

    /**
     * Each call adds the answer plus ';', so appending "A" then "B" leaves "A;B;" in the buffer.
     */
    public void appendAnswer(String answer){
        sbAnswer.append(answer + ";");
    }
    /**
     * Discards earlier appends and stores the text as given, with no separator added.
     */
    public void setAnswer(String answer){
        sbAnswer = new StringBuilder();
        sbAnswer.append(answer);
    }

    public String getAnswer(){
        String answer = null;
        try {
            // With an empty buffer the length passed is -1; if subString throws, the stack trace
            // is printed and null is returned.
            answer = TStringUtils.subString(sbAnswer.toString(),sbAnswer.length()-1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return answer;
    }

}
