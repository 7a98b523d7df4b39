/*
 * Holds one exercise catalog entry as String fields, each with a getter and setter and no further
 * logic. Its layout matches ExamLawCatalogAll apart from the exercise_ prefix, a single titles
 * field in place of title and preface, an emphasis field without the is_ prefix, and the lack of a
 * count.
 */
package com.minovex.app.entity;

public class FenleiResolveCatalogAll {

	private String id;
	private String exercise_catalog_id;
	private String exercise_catalog_pid;
	/**
	 * titles is the only field with a default. It starts as an empty string, so callers can read
	 * it or append to it without a null check, unless setExercise_catalog_titles is later given
	 * null.
	 */
	private String exercise_catalog_titles = "";
	private String exercise_catalog_name;
	/**
	 * Depth and order are text, so comparing them as strings puts "10" before "2". Parse them
	 * before any numeric sort.
	 */
	private String exercise_catalog_depth;
	private String exercise_catalog_order;
	private String exercise_catalog_emphasis;
	private String is_valid;
	/**
	 * The class never interprets is_valid or is_end. Whatever their values mean is decided by the
	 * code that fills them.
	 */
	private String is_end;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getExercise_catalog_id() {
		return exercise_catalog_id;
	}

	public void setExercise_catalog_id(String exercise_catalog_id) {
		this.exercise_catalog_id = exercise_catalog_id;
	}

	public String getExercise_catalog_pid() {
		return exercise_catalog_pid;
	}

	public void setExercise_catalog_pid(String exercise_catalog_pid) {
		this.exercise_catalog_pid = exercise_catalog_pid;
	}

	public String getExercise_catalog_titles() {
		return exercise_catalog_titles;
	}

	public void setExercise_catalog_titles(String exercise_catalog_titles) {
		this.exercise_catalog_titles = exercise_catalog_titles;
	}

	public String getExercise_catalog_name() {
		return exercise_catalog_name;
	}

	public void setExercise_catalog_name(String exercise_catalog_name) {
		this.exercise_catalog_name = exercise_catalog_name;
	}

	public String getExercise_catalog_depth() {
		return exercise_catalog_depth;
	}

	public void setExercise_catalog_depth(String exercise_catalog_depth) {
		this.exercise_catalog_depth = exercise_catalog_depth;
	}

	public String getExercise_catalog_order() {
		return exercise_catalog_order;
	}

	public void setExercise_catalog_order(String exercise_catalog_order) {
		this.exercise_catalog_order = exercise_catalog_order;
	}

	public String getExercise_catalog_emphasis() {
		return exercise_catalog_emphasis;
	}

	public void setExercise_catalog_emphasis(String exercise_catalog_emphasis) {
		this.exercise_catalog_emphasis = exercise_catalog_emphasis;
	}

	public String getIs_valid() {
		return is_valid;
	}

	public void setIs_valid(String is_valid) {
		this.is_valid = is_valid;
	}

	public String getIs_end() {
		return is_end;
	}

	public void setIs_end(String is_end) {
		this.is_end = is_end;
	}

}
