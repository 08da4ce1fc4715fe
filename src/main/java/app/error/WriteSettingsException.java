/*
 * Checked exception thrown when the app may not write system settings; callers respond by showing
 * the error dialog.
 */
package app.error;

public class WriteSettingsException extends Exception {
}
