/*
 * Decides on the handler's looper whether the Main activity is recreated or finished, based on a
 * result code and a key carried in the message bundle.
 */
package app.workshop;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.renlenia.mobileworkshop.Main;
import com.renlenia.mobileworkshop.R;

public class ResultHandler extends Handler {
  public final Main activity;

  public ResultHandler(Main context, Looper looper) {
    super(looper);
    activity = context;
  }

  @Override
  public void handleMessage(Message message) {
    Bundle bundle = message.getData();
    int result = bundle.getInt("YaW9u", 0);
    String key = bundle.getString("btleQ", null);

    // Every check must pass for the activity to be recreated. A missing result defaults to 0,
    // which never equals a resource id, so the activity finishes.
    if (result == R.string.app_name && activity.splashHelper != null && activity.userStore.isPackageValid() && activity
      .licenseManager.matchesStoredId(key) && activity.licenseManager.isAppVersionCurrent()) {
      activity.recreate();
    } else {
      activity.finish();
    }
  }
}
