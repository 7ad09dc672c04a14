/*
 * Nests one string constant, the C2D_MESSAGE permission name, under Manifest.permission.
 */
package com.melralor.upn;

public final class Manifest { // NOSONAR
	public static final class permission {
		public static final String C2D_MESSAGE = ".C2D_MESSAGE"; // NOSONAR
	}
}
