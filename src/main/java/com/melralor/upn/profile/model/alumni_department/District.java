/*
 * Plain holder for a department-and-province record: an id and a name for each, plus a display
 * title, all stored without validation. Unlike City it holds no district id and no code.
 */
package com.melralor.upn.profile.model.alumni_department;

public class District {
	private int id_dept;
	private String name_dept;
	private int id_province;
	private String name_province;
	private String title;
	
	public void setId_dept(int id_dept) {
		this.id_dept = id_dept;
	}
	public int getId_dept() {
		return id_dept;
	}
	
	public void setName_dept(String name_dept) {
		this.name_dept = name_dept;
	}
	public String getName_dept() {
		return name_dept;
	}
	
	public void setId_province(int id_province) {
		this.id_province = id_province;
	}
	public int getId_province() {
		return id_province;
	}
	
	public void setName_province(String name_province) {
		this.name_province = name_province;
	}
	public String getName_province() {
		return name_province;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	public String getTitle() {
		return title;
	}

    /**
     * Shows only the title, which stays null until setTitle runs.
     */
    @Override
    public String toString() {
        return this.title;
    }
}
