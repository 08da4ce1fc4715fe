/*
 * Runs a small brightness picker with six preset level buttons, an optional auto-mode button and
 * hidden slider rows for editing a preset's percent. onCreate creates the level store, the shared
 * listeners, the views and the highlighting in that order, and the listeners call back into the
 * public methods here. Every write to system settings first passes checkWriteSettingsPermission,
 * which throws WriteSettingsException; callers answer with showErrorDialog, whose OK button opens
 * the system permission screen. The activity finishes when the user leaves it unless that screen
 * is pending.
 */
package com.ellano.brightness;

import app.error.WriteSettingsException;
import app.resources.Layouts;
import app.resources.Strings;
import app.resources.ViewIds;
import app.ui.ButtonBinder;
import app.listeners.AutoModeClickListener;
import app.listeners.BrightnessListener;
import app.listeners.CloseClickListener;
import app.listeners.InfoClickListener;
import app.listeners.LevelClickListener;
import app.brightness.BrightnessLevels;
import app.brightness.ButtonBrightnessPrefs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TableRow;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends Activity {
	/**
	 * A return of -1 from getButtonBrightness is treated as no stored value for that button.
	 */
	private ButtonBrightnessPrefs levelStore;
	private LevelClickListener levelClickListener;
	private BrightnessListener brightnessListener;
	
	private Button doneButton;
	private SeekBar brightnessBar;
	
	private TableRow firstRow, secondRow;
	/**
	 * Set in onCreate before refreshHighlight; when false, the auto button is removed from the
	 * layout and must not be looked up.
	 */
	private boolean hasLightSensor;
	/**
	 * Stays true while the write-settings screen started by requestWriteSettingsPermission is
	 * pending, so onUserLeaveHint does not finish the activity.
	 */
	private boolean permissionRequested;
	
	/**
	 * This order fixes levelIndex numbering (level0Button is 1, level100Button is 6) and the order
	 * of binding, highlighting and saving.
	 */
	private static final List<Integer> levelButtonIds = Arrays.asList(
			ViewIds.level0Button, 
			ViewIds.level10Button, 
			ViewIds.level25Button, 
			ViewIds.level50Button, 
			ViewIds.level75Button, 
			ViewIds.level100Button);
	
	private void applyWindowFlags(){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, 
            		WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);            
        }
	}
	
	private void refreshHighlight() {
		// Auto mode takes precedence over any level; when no level button matches, -1 makes
		// highlightButton do nothing.
		highlightButton(isAutoMode() ? ViewIds.autoButton : findCurrentLevelButton());
	}
	
	private int findCurrentLevelButton() {
		// A missing brightness setting yields -1, so no button is highlighted.
		int current = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1);
		if (current == -1) return -1;
		int idx = BrightnessLevels.nearestIndex(current);
		for (int buttonId : levelButtonIds) {
			if (readButtonPercent(buttonId) == idx) return buttonId;
		}
		return -1;
	}
		
	private int levelPercent(int id) {
		// Gives each preset's default percent when the store has none; an id outside the six gives
		// 50.
		if (id == ViewIds.level0Button) return 0; 
		if (id == ViewIds.level10Button) return 10;
		if (id == ViewIds.level25Button) return 25;
		if (id == ViewIds.level50Button) return 50;
		if (id == ViewIds.level75Button) return 75;
		if (id == ViewIds.level100Button) return 100;
		return 50;
	}

	private int readButtonPercent(int id) {
		String text = ((Button) findViewById(id)).getText().toString();
		// Drops the last character and parses the rest, so a label made of 75 plus one suffix
		// character reads as 75; any other shape makes parseInt throw NumberFormatException.
		return Integer.parseInt(text.substring(0, text.length()-1));
	}
	
	private boolean canWriteSettings() {
		// Below API 23 this returns true without a runtime check; Settings.System.canWrite exists
		// only from API 23 on.
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(this); 
	}
	
	/*
	 * Highlight the given button and reset the others; does nothing if id is -1 
	 */		
	private void highlightButton(int id) {
		if (id == -1) return;
	    for (int i : levelButtonIds) {
	    	((Button) findViewById(i)).setTextColor(Color.WHITE);
	    }	  
	    // Without a sensor, the auto button was removed from its parent in onCreate, so
	    // findViewById would not find it here.
	    if (hasLightSensor) {
	    	((Button) findViewById(ViewIds.autoButton)).setTextColor(Color.WHITE);
	    }
	    ((Button) findViewById(id)).setTextColor(Color.YELLOW);
	}
	
	private void bindViews() {
		// Needs levelStore and both listeners to exist already, because bindButton reads stored
		// levels and attaches these listeners.
		ButtonBinder buttonBinder = new ButtonBinder(this, levelClickListener, brightnessListener);
		for (int i : levelButtonIds) {
			buttonBinder.bindButton(i);
		}
		doneButton = (Button) findViewById(ViewIds.doneButton);
		brightnessBar = (SeekBar) findViewById(ViewIds.brightnessBar);		
		firstRow = (TableRow) findViewById(ViewIds.firstRow);
		secondRow = (TableRow) findViewById(ViewIds.secondRow);
	}
	
	private boolean detectLightSensor() {
		SensorManager sm = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		// A missing SensorManager counts as having no light sensor.
		return sm != null && sm.getDefaultSensor(Sensor.TYPE_LIGHT) != null;		
	}
		
	/*
	 *  Check if current mode is auto based on SCREEN_BRIGHTNESS_MODE.
	 *  Without a light sensor auto mode is never reported.
	 */
	private boolean isAutoMode() {
		// A missing setting defaults to manual.
		return hasLightSensor && Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
				Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
	}
	
	private void setBrightnessMode (int mode) throws WriteSettingsException {
		// Throws before writing, so the mode stays unchanged when permission is missing.
		checkWriteSettingsPermission();
		Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, mode);
	}
	
	private void setManualMode() throws WriteSettingsException {
		setBrightnessMode(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
	}
	
	private void setListeners() {		
		findViewById(ViewIds.closeButton).setOnClickListener(new CloseClickListener(this));
		findViewById(ViewIds.infoButton).setOnClickListener(new InfoClickListener(this));
		
		// done button and brightness bar share the brightness listener
		doneButton.setOnClickListener(brightnessListener);
        brightnessBar.setOnSeekBarChangeListener(brightnessListener);
    }
	
	private void showLevelRows(final Button button) {
		button.setTextColor(Color.YELLOW);
	    firstRow.setVisibility(View.VISIBLE);
	    secondRow.setVisibility(View.VISIBLE);		    
	}
	
	private void requestWriteSettingsPermission() {
		Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
        // The package URI opens the write-settings screen for this app; request code 100 is
        // matched in onActivityResult.
        intent.setData(Uri.parse("package:" + getPackageName()));		
        startActivityForResult(intent, 100);
        permissionRequested = true;
	}
	
	public void checkWriteSettingsPermission() throws WriteSettingsException {
		if (!canWriteSettings()) {
			throw new WriteSettingsException();
		}
	}
	
	public void selectButton(Button button) {
	    showLevelRows(button);
	    // setProgress may fire onProgressChanged, which relabels the selected button and applies
	    // this value, so BrightnessListener must already hold the selection.
	    int current = getLevelValue(button.getId());
	    brightnessBar.setProgress(current);
	}
	
	public int levelIndex(int id) {
		// Returns the 1-based position in levelButtonIds; for example, level25Button gives 3 and
		// an unknown id gives 0.
		int step = 1;
		for (int lid : levelButtonIds) {
			if (lid == id) return step;
			step++;
		}
		return 0;
	}
	
	public int getLevelValue(int buttonId) {
		int value = levelStore.getButtonBrightness(buttonId);
		// For example, with nothing stored, level10Button falls back to 10.
		return value == -1 ? levelPercent(buttonId) : value;
	}
	
	public void showErrorDialog() {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setMessage(Strings.errorMessage)
    		   .setTitle(Strings.errorTitle)
    		   .setPositiveButton("OK", new DialogInterface.OnClickListener() {
    			   public void onClick(DialogInterface dialog, int id) {
                      requestWriteSettingsPermission();
               }
    	});
    	AlertDialog dialog = builder.create();
    	dialog.show();
    }
	
	public void saveLevels() {
		Map<Integer,Integer> levels = new HashMap<Integer,Integer>();
	    for (int i : levelButtonIds) {
	    	// Labels hold the edited values, because onProgressChanged writes each new percent
	    	// into the selected button's text.
	    	levels.put(i, readButtonPercent(i));
	    }
	    levelStore.saveButtonBrightness(levels);
	}
	
	public void applyBrightness(Button button, int value) throws WriteSettingsException {
		// Runs first so that a missing permission throws before any setting, highlight or window
		// change.
		setManualMode();			 
	    // A negative value, such as the -1 from LevelClickListener, means use the button's stored
	    // or default percent.
	    if (value < 0) {
	    	value = getLevelValue(button.getId());
	    }
	     // convert percentage value to absolute (0-255)
	    int newBrightness = BrightnessLevels.levelAt(value);
	    highlightButton(button.getId());			    
	    Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, newBrightness);			    
	    // Also sets this window's own brightness override; for example, a level of 128 gives
	    // 128/255, about 0.50.
	    WindowManager.LayoutParams lp = getWindow().getAttributes();
	    lp.screenBrightness = newBrightness/255.0f; // convert to valid value (1 is maximum)
	    getWindow().setAttributes(lp);
	}
	
	/**
	 * Called by the auto button's listener, which finishes the activity only when this does not
	 * throw.
	 */
	@SuppressLint("InlinedApi")
	public void setAutoMode() throws WriteSettingsException { 
		setBrightnessMode(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
	}

	public void hideLevelRows() {
		firstRow.setVisibility(View.GONE);
		secondRow.setVisibility(View.GONE);
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      // Any result from the permission screen clears the flag; whether writing is allowed is
      // checked again at the next write.
      if (requestCode == 100) {
    	  permissionRequested = false;
      }
	}
    		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		permissionRequested = false;
		overridePendingTransition(0, 0); //disable activity animation
		setContentView(Layouts.mainLayout);
		
		// make dialog occupy full width of the screen
		this.getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT, 
				ViewGroup.LayoutParams.WRAP_CONTENT);
		
		// init state
		levelStore = new ButtonBrightnessPrefs(this);
		applyWindowFlags();		
		// The listeners are created before bindViews, which hands them to ButtonBinder.
		levelClickListener = new LevelClickListener(this);
		brightnessListener = new BrightnessListener(this);
		
		// bindViews must run before setListeners, because setListeners uses the doneButton and
		// brightnessBar fields that bindViews fills in.
		bindViews();
		setListeners();
		
		// detect sensor and hide autobutton if there are none
		hasLightSensor = detectLightSensor();
		Button autoButton = (Button) findViewById(ViewIds.autoButton);
		TableRow.LayoutParams spanParams;
		// With a sensor, the auto button spans 2 columns; without one it is removed and the info
		// button spans 3 instead.
		if (hasLightSensor) {
			autoButton.setVisibility(View.VISIBLE);
			autoButton.setOnClickListener(new AutoModeClickListener(this));
			spanParams = (TableRow.LayoutParams) autoButton.getLayoutParams();
			spanParams.span = 2;
		} else {			
			((ViewGroup) autoButton.getParent()).removeView(autoButton);			
			Button infoButton = (Button) findViewById(ViewIds.infoButton);
			spanParams = (TableRow.LayoutParams) infoButton.getLayoutParams();
			spanParams.span = 3;
		}
		// Runs after hasLightSensor is set, because isAutoMode and highlightButton depend on it.
		refreshHighlight();		
	}
	
	/*
	 *  Exit activity when the user leaves it, unless the write settings permission was requested
	 */
	@Override
	protected void onUserLeaveHint() {
       super.onUserLeaveHint(); 
       // While the permission screen is open, leaving is expected, and the activity is kept so
       // onActivityResult can clear the flag.
       if (!permissionRequested) {
    	   finish();
       }
    }

}
