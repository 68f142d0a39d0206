/*
 * Loads or saves a profile of strings and then finishes the edit dialog on owner.looper. When
 * fromStore is set, run() reads the profile from owner.database, and the handler copies each entry
 * by index into owner.extraViews and owner.settings. Otherwise run() saves texts, and the handler
 * only dismisses the dialog. The array passes between the two as a Message bundle.
 */
package app.workshop;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.renlenia.mobileworkshop.R;

public class StringArrayTask implements Runnable {
	
	public final EditDialog owner;
	public final boolean fromStore;
	public final String[] texts;
	
	public StringArrayTask (EditDialog owner, boolean fromStore, String[] texts) {
		
		this.owner = owner;
		this.fromStore = fromStore;
		this.texts = texts;
	}
	
	@Override
	public void run () {
		
		// Bound to owner.looper, so handleMessage runs on that looper's thread whichever thread
		// calls run().
		final Handler handler = new Handler (owner.looper) {
			@Override
			public void handleMessage (Message message) {
				
				if (fromStore) {
					
					final String[] texts = message.getData().getStringArray("cmWx0");
					
					boolean validData = true;
					int index = 0;
					
					if (texts != null) {
						
						// the first invalid entry stops the update
						for (String text : texts) {
							
							// extraViews must match texts in length. index picks both the view
							// and the setting. Entries before an invalid one are already applied
							// when the loop stops.
							if (owner.hasText (text) && (owner.extraViews != null && owner.extraViews.length == texts.length)) {
								
								owner.extraViews[index].setText (text);
								owner.settings.setWorkshopProfile (index, text);
								
								index++;
								
							} else {
								
								validData = false;
								break;
							}
						}
						
						if (!validData) owner.alertPanel.showAlert (R.drawable.ic_action_error, R.string.action_error, owner.getString (R.string.no_data), false);
					}
				}
				
				// Reached in both modes and after a rejected or null load, so the dialog always
				// closes.
				owner.dismissDialog();
			}
		};
		
		// The local shadows the field. A null stored profile reaches the handler as null, which
		// applies nothing and shows no alert.
		String[] texts = this.texts;
		
		if (fromStore) {
			
			texts = owner.database.getProfile();
			
		} else {
			
			owner.database.saveProfile (texts, true);
		}
		
		final Message message = handler.obtainMessage();		
		final Bundle bundle = new Bundle();
		
		bundle.putStringArray ("cmWx0", texts);
			
		message.setData (bundle);
		handler.sendMessage (message);		
	}
}
