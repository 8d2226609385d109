/*
 * Loads the interface text bundle a.bundle for the default locale.
 */
package a;

import java.util.ResourceBundle;

public final class BundleLoader {

	// 界面文字
	public static ResourceBundle getBundle() {
		return ResourceBundle.getBundle("a.bundle");
	}
}
