/*
 * Holds answer statistics for one title as floats and derives a correct rate from them.
 */
package com.minovex.app.entity;

public class MyResultChapterDetail {
 /**
  * maxCount reads 100 until setMaxCount replaces it.
  */
 private float maxCount=100;
 private String title;
 private float recordCount;
 private float trueCount;
 private String reviewSuggest;

public String getReviewSuggest() {
	return reviewSuggest;
}
public void setReviewSuggest(String reviewSuggest) {
	this.reviewSuggest = reviewSuggest;
}
private float recordCountAll;
 public float getRecordCountAll() {
	return recordCountAll;
}
/**
 * The count setters take an int and widen it to float, while setTrueCount takes a float directly.
 */
public void setRecordCountAll(int recordCountAll) {
	this.recordCountAll = recordCountAll;
}
public String getTitle() {
	return title;
}
public void setTitle(String title) {
	this.title = title;
}
public float getMaxCount() {
	return maxCount;
}
public void setMaxCount(int maxCount) {
	this.maxCount = maxCount;
}
public float getRecordCount() {
	return recordCount;
}
public void setRecordCount(int recordCount) {
	this.recordCount = recordCount;
}
public float getTrueCount() {
	return trueCount;
}
public void setTrueCount(float trueCount) {
	this.trueCount = trueCount;
}

/**
 * Divides trueCount by recordCount in float arithmetic and prints the same value before returning
 * it. For example, 45 true out of 60 recorded gives 0.75.
 */
public float getCorrectRate(){
	System.out.println("正确率："+trueCount/recordCount);
	return trueCount/recordCount;
}
 
}
