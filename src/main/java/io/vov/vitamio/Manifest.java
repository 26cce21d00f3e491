/*
 * Holds a single permission-name string constant in a nested permission class.
 */
package io.vov.vitamio;

public final class Manifest {
	public static final class permission {
		public static final String norvatix = "getui.permission.GetuiService.com.norvatix";
	}
}
