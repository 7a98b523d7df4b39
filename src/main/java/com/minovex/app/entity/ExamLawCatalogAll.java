/*
 * Holds one law catalog entry as plain fields with a getter and setter each and no other logic.
 * Every field except count is a String, so depth, order and the is_ flags reach callers as text,
 * and any comparison or sorting on them has to parse or compare strings.
 */
package com.minovex.app.entity;

public class ExamLawCatalogAll {
	/**
	 * count is an int, so it reads 0 when never set, while the String fields read null.
	 */
	private int count;
	private String id;
	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	private String law_catalog_id;
	private String law_catalog_pid;
	private String law_catalog_title;
	private String law_catalog_name;
	private String law_catalog_preface;
	/**
	 * Depth and order are stored as text. Sorting them as strings puts "10" before "9", so callers
	 * that need numeric order must parse them first.
	 */
	private String law_catalog_depth;
	private String law_catalog_order;
	/**
	 * is_emphasis, is_valid and is_end are strings rather than booleans. The class checks none of
	 * their values and gives them no meaning.
	 */
	private String is_emphasis;
	private String is_valid;
	// 是否是该章中的最后一节。
	private String is_end;

	public String getLaw_catalog_id() {
		return law_catalog_id;
	}

	public void setLaw_catalog_id(String law_catalog_id) {
		this.law_catalog_id = law_catalog_id;
	}

	public String getLaw_catalog_pid() {
		return law_catalog_pid;
	}

	public void setLaw_catalog_pid(String law_catalog_pid) {
		this.law_catalog_pid = law_catalog_pid;
	}

	public String getLaw_catalog_title() {
		return law_catalog_title;
	}

	public void setLaw_catalog_title(String law_catalog_title) {
		this.law_catalog_title = law_catalog_title;
	}

	public String getLaw_catalog_name() {
		return law_catalog_name;
	}

	public void setLaw_catalog_name(String law_catalog_name) {
		this.law_catalog_name = law_catalog_name;
	}

	public String getLaw_catalog_preface() {
		return law_catalog_preface;
	}

	public void setLaw_catalog_preface(String law_catalog_preface) {
		this.law_catalog_preface = law_catalog_preface;
	}

	public String getLaw_catalog_depth() {
		return law_catalog_depth;
	}

	public void setLaw_catalog_depth(String law_catalog_depth) {
		this.law_catalog_depth = law_catalog_depth;
	}

	public String getLaw_catalog_order() {
		return law_catalog_order;
	}

	public void setLaw_catalog_order(String law_catalog_order) {
		this.law_catalog_order = law_catalog_order;
	}

	public String getIs_emphasis() {
		return is_emphasis;
	}

	public void setIs_emphasis(String is_emphasis) {
		this.is_emphasis = is_emphasis;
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
