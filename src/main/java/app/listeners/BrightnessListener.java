/*
 * Drives editing of a preset's value. A long click selects a button and opens the slider rows,
 * slider moves relabel that button and apply the value at once, and the done button saves every
 * label and closes the rows. selectedButton is the state shared by these callbacks, and null means
 * nothing is being edited.
 */
package app.listeners;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import com.ellano.brightness.MainActivity;

import app.error.WriteSettingsException;
import app.resources.Strings;

public class BrightnessListener implements OnSeekBarChangeListener, OnClickListener, OnLongClickListener {
	private MainActivity activity;
	private Button selectedButton;
	
	public BrightnessListener(MainActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(View button) {
		activity.saveLevels();
		activity.hideLevelRows();
		selectedButton = null;
	}
	public boolean onLongClick(View button) {			
		Button currentButton = (Button) button; 
		Bundle bundle = new Bundle();
		bundle.putInt("btn_id", activity.levelIndex(currentButton.getId()));
		// another button was selected before
		if (selectedButton != null && selectedButton != currentButton) {
	    	bundle.putBoolean("again", true);
	    	activity.hideLevelRows(); // hiding rows for previous selected button
	    }
		// When permission is missing, the selection is left as it was and the rows stay hidden, so
		// only the error dialog appears.
		try {
			activity.checkWriteSettingsPermission();
			// The field is set before selectButton because setting the slider's progress can fire
			// onProgressChanged, which would otherwise see no selection and finish the activity.
			selectedButton = currentButton;			
		    activity.selectButton(currentButton);
		} catch (WriteSettingsException e) {
			activity.showErrorDialog();
		} 
		// Returning true consumes the long click, so no short click and no preset apply follows
		// it.
		return true;
	}	
		
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	    if (selectedButton == null) {
	    	// no button selected
	    	activity.finish();	    	
    	} else {
	    	// The label holds the edited value until the done button saves the labels through
	    	// saveLevels.
	    	selectedButton.setText(activity.getString(Strings.brightnessFormat, progress));
	    	try {
		    	activity.applyBrightness(selectedButton, progress);
		    } catch (WriteSettingsException e) {
				activity.showErrorDialog();
			}
    	}
	}
	
	public void onStartTrackingTouch(SeekBar seekBar) {}
	public void onStopTrackingTouch(SeekBar seekBar) {}
}
