/*
 * React activity whose JavaScript module is chosen by the MODULE_CODE intent extra, which also
 * serves as the component and module name. It uses the stored module records to choose between the
 * packaged bundle and a downloaded one. It also registers the bridge package with the activity's
 * HybridContext.
 */
package dalrenor.reactnative.activity;

import dalrenor.reactnative.ReactNativePackage;
import dalrenor.reactnative.a.BundleStorage;
import dalrenor.reactnative.a.ModuleInfoStore;

import com.facebook.react.ReactPackage;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public abstract class VariableBundleActivity extends BaseReactActivity {

    @Override
    protected List<ReactPackage> getReactPackages() {
        return Arrays.asList(
                new ReactNativePackage(getHybridContext())
        );
    }

    @Override
    protected String getJSBundleFile() {
        String moduleCode = getIntent().getStringExtra("MODULE_CODE");
        ArrayList modulesInfo = ModuleInfoStore.loadModulesInfo();
        if (modulesInfo == null || modulesInfo.size() == 0) {
            return null;
        } else {
            // A record matches when any of its values equals the code, and the last match wins.
            // With no match or no flag, the result is null.
            Boolean isRemoteVersion = false;
            for (int i = 0; i < modulesInfo.size(); i++) {
                HashMap map = (HashMap) modulesInfo.get(i);
                if (map.containsValue(moduleCode)) {
                    if (map.containsKey("isRemoteVersion")) {
                        isRemoteVersion = (Boolean) map.get("isRemoteVersion");
                        map.get("isRemoteVersion");
                    }
                }
            }
            //是本地安装包版
            if (!isRemoteVersion) {
                return null;
            }
            // For code home the path is <files
            // dir>/reactnativecnhotupdate/home/home_current/home.android.bundle; the file's
            // existence is not checked.
            File fileDir = BundleStorage.getBundleDirectory();
            File moduleFile = new File(fileDir, moduleCode);
            File crrentBundleDir = new File(moduleFile, moduleCode + "_current");
            File generatedBundleFile = new File(crrentBundleDir,  moduleCode + ".android.bundle");
            return generatedBundleFile.getAbsolutePath();
        }
    }

    @Override
    protected String getMainComponentName() {
        return getIntent().getStringExtra("MODULE_CODE");
    }

    @Override
    protected String getModuleName() {
        return getIntent().getStringExtra("MODULE_CODE");
    }

    @Override
    protected String getBundleAssetName() {
        return null;
    }
}
