/*
 * Holds one permission-name string constant, C2D_MESSAGE, in a nested class.
 */
package com.selvevik.acralib;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE="com.selvevik.sudokucafe1.permission.C2D_MESSAGE";
	}
}
