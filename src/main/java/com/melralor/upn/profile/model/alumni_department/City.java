/*
 * Plain holder for a location record: three integer ids and four strings, each set and read
 * through its own setter and getter with no checks on any value. toString returns only title, so
 * any display that calls toString shows the title text.
 */
package com.melralor.upn.profile.model.alumni_department;

public class City {
	private int deptId;
	private int proId;
	private int id_dist;
	private String name_dest;
	private String name_prov;
	private String name_dist;
	private String code;
	private String title;
	
	public void setDeptId(int deptId) {
		this.deptId = deptId;
	}
	public int getDeptId() {
		return deptId;
	}
	
	public void setProId(int proId) {
		this.proId = proId;
	}
	public int getProId() {
		return proId;
	}
	
	public void setId_dist(int id_dist) {
		this.id_dist = id_dist;
	}
	public int getId_dist() {
		return id_dist;
	}
	
	public void setName_dest(String name_dest) {
		this.name_dest = name_dest;
	}
	public String getName_dest() {
		return name_dest;
	}
	
	public void setName_prov(String name_prov) {
		this.name_prov = name_prov;
	}
	public String getName_prov() {
		return name_prov;
	}
	
	public void setName_dist(String name_dist) {
		this.name_dist = name_dist;
	}
	public String getName_dist() {
		return name_dist;
	}
	
	public void setCode(String code) {
		this.code = code;
	}
	public String getCode() {
		return code;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	public String getTitle() {
		return title;
	}
	
	/**
	 * Returns null when setTitle was never called, so the shown text is then null.
	 */
	@Override
	public String toString() {
		return this.title;
	}
}
