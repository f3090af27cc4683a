/*
 * Holds hot-update settings in static fields that the other classes in this package read. init is
 * the entry point that fills them.
 */
package dalrenor.reactnative.a;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * js模块热更新配置
 *
 */
public class UpdateConfig {
    static Context context;
    static int releaseVersion;
    static String moduleCode;
    static int oldReleaseVersion;
    static ArrayList modulesInfo;
    static boolean isRemoteVersion;
    static boolean isDebug;

    public static void init(Context context, int releaseVersion,
                            String moduleCode, int oldReleaseVersion,
                            List modulesInfo, boolean isRemoteVersion,
                            boolean isDebug) {
        // context must be set before the ModuleInfoStore calls below, which read it.
        UpdateConfig.context = context;
        UpdateConfig.releaseVersion = releaseVersion;
        UpdateConfig.moduleCode = moduleCode;
        UpdateConfig.oldReleaseVersion = oldReleaseVersion;
        UpdateConfig.isRemoteVersion = isRemoteVersion;
        UpdateConfig.isDebug = isDebug;

        //应用升级后第一次启动init时使用传入的modulesInfo更新存储的ModulesInfo
        if (ModuleInfoStore.isFirstLaunchAfterUpdate()) {
            ModuleInfoStore.saveModulesInfo(modulesInfo);
            UpdateConfig.modulesInfo = new ArrayList(modulesInfo);
            //不是第一次启动读取存本地存储的modulesInfo
        } else {
            UpdateConfig.modulesInfo = ModuleInfoStore
                    .loadModulesInfo();
        }
    }

}
