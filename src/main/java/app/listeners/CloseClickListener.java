/*
 * Closes the activity on click; MainActivity attaches it to the close button.
 */
package app.listeners;

import android.view.View;
import android.view.View.OnClickListener;

import com.ellano.brightness.MainActivity;

public class CloseClickListener implements OnClickListener {	
	private MainActivity activity; 
	
	public CloseClickListener(MainActivity activity) {
		this.activity = activity; 
	}
	
	public void onClick(View button) {
		activity.finish();			
	}
}
