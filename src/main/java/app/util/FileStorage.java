/*
 * Returns the app-specific external files directory of the given context, with no subdirectory
 * type.
 */
package app.util;

import android.content.Context;

import java.io.File;

public class FileStorage {
    public final Context
            context;

    public FileStorage(Context context) {
        this.context = context;
    }

    public File getExternalDir() {
        return context.getExternalFilesDir(null);
    }

}
