// Stand-in for the Vitamio player's LibsChecker (native player libraries, no registry serves them): the stand-in player needs no libraries, so the check passes.
package io.vov.vitamio;

import android.app.Activity;

public class LibsChecker {

	public static boolean checkVitamioLibs(Activity context) {
		return true;
	}
}
