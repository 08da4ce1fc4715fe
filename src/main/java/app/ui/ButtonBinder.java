/*
 * Sets up one level button per call: it finds the button in the activity, attaches the shared
 * short-click and long-click listeners, and labels it with its stored or default percent.
 */
package app.ui;

import android.widget.Button;

import com.ellano.brightness.MainActivity;

import app.listeners.BrightnessListener;
import app.listeners.LevelClickListener;
import app.resources.Strings;

public class ButtonBinder {
	private MainActivity activity;
	private LevelClickListener clickListener;
	private BrightnessListener longClickListener;
	
	public ButtonBinder(MainActivity activity, 
			LevelClickListener clickListener, 
			BrightnessListener longClickListener) 
	{
		this.activity = activity;
		this.clickListener = clickListener;
		this.longClickListener = longClickListener;
	}
	
	public void bindButton(int id) {
		Button button = (Button) activity.findViewById(id);
		button.setOnClickListener(clickListener);
		button.setOnLongClickListener(longClickListener);
		// The label is later parsed back as the level by dropping its last character, so the
		// format must give the number plus one trailing character.
		button.setText(activity.getString(Strings.brightnessFormat, activity.getLevelValue(id)));
	}
}
