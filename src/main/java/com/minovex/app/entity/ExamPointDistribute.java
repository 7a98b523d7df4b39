/*
 * Carries one record of catalog id, times, point, law and validity. All fields are nullable
 * strings with plain accessors and no checks.
 */
package com.minovex.app.entity;

public class ExamPointDistribute {
	
	private String id;
	private String catalog_id;
	/**
	 * examed_times is a String, so the caller must parse it before any count arithmetic. A null or
	 * non-numeric value passes through unchanged.
	 */
	private String examed_times;
	private String examed_point;
	private String examed_law;
	private String is_valid;
	
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getCatalog_id() {
		return catalog_id;
	}
	public void setCatalog_id(String catalog_id) {
		this.catalog_id = catalog_id;
	}
	public String getExamed_times() {
		return examed_times;
	}
	public void setExamed_times(String examed_times) {
		this.examed_times = examed_times;
	}
	public String getExamed_point() {
		return examed_point;
	}
	public void setExamed_point(String examed_point) {
		this.examed_point = examed_point;
	}
	public String getExamed_law() {
		return examed_law;
	}
	public void setExamed_law(String examed_law) {
		this.examed_law = examed_law;
	}
	public String getIs_valid() {
		return is_valid;
	}
	public void setIs_valid(String is_valid) {
		this.is_valid = is_valid;
	}

	 
}
