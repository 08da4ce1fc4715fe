/*
 * Handles the auto button by switching system brightness to automatic mode and closing the
 * activity; when settings cannot be written, it shows the permission error dialog and stays open.
 */
package app.listeners;

import android.view.View;
import android.view.View.OnClickListener;

import com.ellano.brightness.MainActivity;

import app.error.WriteSettingsException;

public class AutoModeClickListener implements OnClickListener {
	private MainActivity activity;
	
	public AutoModeClickListener(MainActivity activity) {
		this.activity = activity;
	}

	public void onClick(View button) {		
		try {
			activity.setAutoMode();
			activity.finish();
		} catch (WriteSettingsException e) {
			activity.showErrorDialog();
		} 		
	}
}
