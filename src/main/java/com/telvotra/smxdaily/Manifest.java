/*
 * Holds the full name string of the app's custom push-message permission.
 */
package com.telvotra.smxdaily;

public final class Manifest {

	public static final class permission {
		public static final String JPUSH_MESSAGE = "com.telvotra.smxdaily.permission.JPUSH_MESSAGE";
	}
}
