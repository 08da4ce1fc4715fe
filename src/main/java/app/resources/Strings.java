/*
 * Holds the string resource ids used for dialog texts and button labels; brightnessFormat takes
 * one integer argument.
 */
package app.resources;

import com.ellano.brightness.R;

public abstract class Strings {
	public static int okLabel = R.string.ok;
	public static int errorMessage = R.string.error_message;
	public static int infoMessage = R.string.info_message;
	public static int errorTitle = R.string.error_title;
	public static int infoTitle = R.string.info_title;
	public static int brightnessFormat = R.string.brightness_format;
}
