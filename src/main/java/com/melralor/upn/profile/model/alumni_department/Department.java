package com.melralor.upn.profile.model.alumni_department;

/**
 * Plain department model filled through setters, like City and District; the title is what the
 * department spinner shows and what is sent as the chosen department.
 */
public class Department {
	private int id_departamento;
	private String name_departamento;
	private String title;

	public void setId_departamento(int id_departamento) {
		this.id_departamento = id_departamento;
	}
	public int getId_departamento() {
		return id_departamento;
	}

	public void setName_departamento(String name_departamento) {
		this.name_departamento = name_departamento;
	}
	public String getName_departamento() {
		return name_departamento;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	public String getTitle() {
		return title;
	}

	/**
	 * Returns the title, so the spinner and getSelectedItem().toString() give it.
	 */
	@Override
	public String toString() {
		return this.title;
	}
}
