/*
 * Shows an information dialog with a title, a message and an OK button each time the info button
 * is clicked, building a new dialog on every click.
 */
package app.listeners;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.View.OnClickListener;

import com.ellano.brightness.MainActivity;

import app.resources.Strings;

public class InfoClickListener implements OnClickListener {
	private MainActivity activity;
	
	public InfoClickListener(MainActivity activity) {
		this.activity = activity;
	}
	
	private void showInfoDialog() {
	    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	    builder.setMessage(Strings.infoMessage)
	           .setTitle(Strings.infoTitle)
	    	   .setPositiveButton(Strings.okLabel, new AlertDialog.OnClickListener() {
	    		   // The handler is empty because a positive button already dismisses the dialog
	    		   // by default.
	    		   public void onClick(DialogInterface dialog, int id) {}
	            });
	    AlertDialog dialog = builder.create();
	    dialog.show();
	}
	
	public void onClick(View button) {
		showInfoDialog();
	}
}
