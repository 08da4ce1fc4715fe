/*
 * Applies a preset on a short click and then closes the activity, staying open to show the error
 * dialog when settings cannot be written.
 */
package app.listeners;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.ellano.brightness.MainActivity;

import app.error.WriteSettingsException;

public class LevelClickListener implements OnClickListener {
	private MainActivity activity;
	
	public LevelClickListener(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view) {		
		try {
			Button button = (Button) view;
			Bundle bundle = new Bundle();
			bundle.putInt("btn_id", activity.levelIndex(button.getId()));
			bundle.putInt("btn_value", activity.getLevelValue(button.getId()));
			// Passing -1 makes applyBrightness use the button's stored or default percent; when it
			// throws, finish is skipped.
			activity.applyBrightness(button, -1);
			activity.finish();
		} catch (WriteSettingsException e) {
			activity.showErrorDialog();
		} 		
	}

}
