/*
 * Holds the main layout resource id that MainActivity sets as its content view.
 */
package app.resources;

import com.ellano.brightness.R;

public abstract class Layouts {
	public static int mainLayout = R.layout.main;
}
