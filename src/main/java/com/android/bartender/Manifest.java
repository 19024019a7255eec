/*
 * Holds the C2D_MESSAGE permission name as a constant in a nested permission class.
 */
package com.android.bartender;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "com.android.bartender.permission.C2D_MESSAGE"; 
	}
}
