/*
 * Returns the hot-update bundle folder under the app's files directory and creates it when absent;
 * UpdateConfig.init must run first.
 */
package dalrenor.reactnative.a;

import java.io.File;

public class BundleStorage {
    public static File getBundleDirectory() {
        File dataDir = UpdateConfig.context.getFilesDir();
        File hotUpdateDir = new File(dataDir, "reactnativecnhotupdate");

        if (!hotUpdateDir.exists()) {
            hotUpdateDir.mkdirs();
        }

        return hotUpdateDir;
    }
}
