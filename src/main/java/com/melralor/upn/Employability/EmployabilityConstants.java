/*
 * Service names passed to the task's backend call, plus the action tags whose value picks the
 * model and response branch the task uses.
 */
package com.melralor.upn.Employability;

public class EmployabilityConstants {
	
	public static final String EMPL_GET_CLIENT = "employabilityGetListClientV2";
	public static final String HOME_GET_CLIENT = "teamEmployGetListClient";
	public static final String ACTION_GET_EMP = "ACTION_GET_EMP";
	public static final String ACTION_GET_HOME = "ACTION_GET_HOME";
	
}
