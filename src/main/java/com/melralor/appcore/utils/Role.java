package com.melralor.appcore.utils;

/**
 * Roles (pref roleId) and profiles (pref profile) of the users.
 */
public enum Role {

	STUDENT("3"),
	PROFESSOR("2"),
	ALUMNI("4"),
	PROFILE_STUDENT("student"),
	PROFILE_PROFESSOR("professor"),
	PROFILE_ALUMNI("alumni"),
	PROFILE_MULTIPROFILE("multiprofile");

	private final String role;

	Role(String role) {
		this.role = role;
	}

	public String getRole() {
		return role;
	}
}
