/*
 * Holds the view ids that the activity and its listeners look up, each copied from the generated
 * R.id constants.
 */
package app.resources;

import com.ellano.brightness.R;

public abstract class ViewIds {
	public static int closeButton = R.id.closeButton;
	/**
	 * These six level buttons are listed in this order in MainActivity, which gives them
	 * levelIndex values 1 to 6.
	 */
	public static int level0Button = R.id.level0Button;
    public static int level10Button = R.id.level10Button;
    public static int level25Button = R.id.level25Button;
    public static int level50Button = R.id.level50Button;
    public static int level75Button = R.id.level75Button;
    public static int level100Button = R.id.level100Button;
    public static int autoButton = R.id.auto_button;
    public static int infoButton = R.id.info_button;
    public static int doneButton = R.id.done_button;
    public static int secondRow = R.id.second_row;
    public static int firstRow = R.id.first_row;
    public static int brightnessBar = R.id.brightness_bar;
    
}
