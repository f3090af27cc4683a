package com.v2.clsdk;

import android.content.Context;

import com.v2.clsdk.core.ClSdkLog;
import com.v2.clsdk.core.util.DeviceInfo;
import com.v2.clsdk.core.util.RequestInfo;
import com.v2.clsdk.core.util.PathUtils;
import com.v2.clsdk.dns.DnsManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Base of CLSDKClient: holds the app credentials (key, then secret) in static fields and copies
 * configuration assets into the directory given by PathUtils.getFilesDirPath().
 */
public class BaseSdk
{
    /**
     * The fields are static, so the most recently constructed instance sets what getAppKey() and
     * getAppSecret() return for the whole process.
     */
    public BaseSdk(String appid, String appKey)
    {
        BaseSdk.appId = appid;
        BaseSdk.appKey = appKey;
    }

    public static void setDebugEnabled(boolean debug)
    {
        setLogLevel(debug ? 0xff : 0);
    }

    public static void setLogLevel(int debugLevel)
    {
        ClSdkLog.setLevel(debugLevel);
    }

    public static String getSdkVersion()
    {
        return appSdkVersion;
    }

    /**
     * Only stored; nothing in the SDK reads it.
     */
    public static void setTestMode(boolean testMode)
    {
        BaseSdk.testMode = testMode;
    }

    /**
     * Copies cloud.ini (for the current environment), ca.crt, ArcPlugin.ini and MV3Plugin.ini into
     * the files directory, which the DNS and session set-up read next.
     */
    protected void initEnvironment(Context ctx, boolean overwrite, boolean testserver)
    {
        copyConfigFiles(ctx, overwrite, testserver);
        copyArcPluginIni(ctx, overwrite);
        copyMv3PluginIni(ctx, overwrite);
    }

    /**
     * Writes the SDK and app versions to the SDK log; runs off the main thread.
     */
    protected void reportStartup(Context ctx, boolean enabled)
    {
        if (enabled)
        {
            ClSdkLog.logInfo(TAG, String.format("startup: sdk=[%s], app=[%s %s]", appSdkVersion,
                    RequestInfo.getAppPackageName(ctx), RequestInfo.getAppVersion(ctx)));
        }
    }

    /**
     * Writes the phone's id and build details to the SDK log; runs off the main thread.
     */
    protected void reportDevice(Context ctx, boolean enabled)
    {
        if (enabled)
        {
            ClSdkLog.logInfo(TAG, String.format("device: id=[%s], build=[%s]",
                    DeviceInfo.getPrefixedDeviceId(ctx), DeviceInfo.getBuildInfoJson()));
        }
    }

    protected void copyArcPluginIni(Context ctx, boolean overwrite)
    {
        copyAssetFileReplacingLibDir(ctx, "arcplugin.ini", "ArcPlugin.ini", overwrite);
    }
    protected void copyMv3PluginIni(Context ctx, boolean overwrite)
    {
        copyAssetFileReplacingLibDir(ctx, "mv3plugin.ini", "MV3Plugin.ini", overwrite);
    }
    protected void copyConfigFiles(Context ctx, boolean overwrite, boolean testserver)
    {
        copyAssetFile(ctx, "ca.crt", "ca.crt", overwrite);
        // Whichever environment is current decides which ini becomes cloud.ini; any environment
        // not listed falls back to the production file.
        switch (DnsManager.getCurrentEnv()) {
            case Pro:
                copyAssetFile(ctx, "cloud_pro.ini", "cloud.ini", overwrite);
                break;
            case Stg:
                copyAssetFile(ctx, "cloud_stg.ini", "cloud.ini", overwrite);
                break;
            case ProInt:
                copyAssetFile(ctx, "cloud_pro_int.ini", "cloud.ini", overwrite);
                break;
            case StgInt:
                copyAssetFile(ctx, "cloud_stg_int.ini", "cloud.ini", overwrite);
                break;
            default:
                copyAssetFile(ctx, "cloud_pro.ini", "cloud.ini", overwrite);
                break;
        }
    }

    protected void copyAssetFile(Context ctx, String assetFilesName, String outputFileName, boolean overwrite)
    {
        InputStream is = null;
        FileOutputStream os = null;
        try
        {
            is = ctx.getAssets().open(assetFilesName);
            File files = new File(PathUtils.getFilesDirPath());
            if (!files.exists())
            {
                files.mkdirs();
            }

            File targetFile = new File(PathUtils.getFilesDirPath(), outputFileName);
            // Without overwrite, an existing target is kept as it is, though the asset has already
            // been opened.
            if (!overwrite && targetFile.exists())
            {
                return;
            }

            byte[] buffer = new byte[1024];
            int length;
            os = new FileOutputStream(targetFile);
            while ((length = is.read(buffer)) > 0)
            {
                os.write(buffer, 0, length);
            }
            is.close();
            os.flush();
        }
        catch (IOException ex)
        {
            // Failures are only logged, so callers cannot tell whether the copy happened, and a
            // target already opened may be left partly written.
            ClSdkLog.logException(TAG, ex, "Copy asset file failed : " + assetFilesName);
        }
        finally
        {
            try
            {
                if (os != null)
                {
                    os.close();
                }
            }
            catch (IOException e)
            {
                ClSdkLog.logException(TAG, e, "close os failed");
            }
        }
    }

    protected void copyAssetFileReplacingLibDir(Context ctx, String src, String dest, boolean overwrite)
    {
        try
        {
            InputStream is = ctx.getAssets().open(src);
            File files = new File(PathUtils.getFilesDirPath());
            if (!files.exists())
            {
                files.mkdirs();
            }

            File targetFile = new File(files, dest);
            if (!overwrite && targetFile.exists())
            {
                return;
            }
            String nativeLibDir = ctx.getApplicationInfo().nativeLibraryDir;
            // Lines are decoded as GB2312 but re-encoded by getBytes() with the platform default
            // charset.
            BufferedReader br = new BufferedReader(new InputStreamReader(is, "gb2312"));
            String line;
            FileOutputStream os = new FileOutputStream(targetFile);
            StringBuilder sb = new StringBuilder();
            while((line = br.readLine()) != null)
            {
                sb.delete(0, sb.length());
                // point the first "LibDir" placeholder of each line at the app's native library directory
                sb.append(line.replaceFirst("LibDir", nativeLibDir));
                sb.trimToSize();
                // Every line, including the last, is written with CRLF whatever the asset used.
                sb.append("\r\n");
                byte[] data = sb.toString().getBytes();
                os.write(data, 0, data.length);
            }
            is.close();
            os.flush();
            os.close();
        }
        catch (IOException ex)
        {
            ClSdkLog.logException(TAG, ex, "copyFileFromAssetWithReplace");
        }
    }
    public static String getAppKey()
    {
        return appId;
    }
    public static String getAppSecret()
    {
        return appKey;
    }
    /**
     * The product key is the app key passed to init; the cloud calls send it as client_id.
     */
    public static String getProductKey()
    {
        return appId;
    }
    public static String getProductSecret()
    {
        return appKey;
    }
    public static String getClientId()
    {
        return appId;
    }
    /**
     * The secret that prefixes signed strings (as the app secret does for the timeline URLs).
     */
    public static String getSessionId()
    {
        return appKey;
    }
    static String appSdkVersion = "3.0.8.97-c9d9784";
    private static boolean testMode;
    private static String appId;
    private static String appKey;

    private static final String TAG = "BASESDK";
}
