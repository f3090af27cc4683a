package com.v2.clsdk;

import android.content.Context;

import com.v2.clsdk.core.ClSdkLog;
import com.v2.clsdk.core.util.PathUtils;
import com.v2.clsdk.dns.DnsManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Holds the app credentials in static fields and copies configuration assets into the directory
 * given by PathUtils.getFilesDirPath().
 */
public class BaseSdk
{
    /**
     * The fields are static, so the most recently constructed instance sets what getAppId() and
     * getAppKey() return for the whole process.
     */
    public BaseSdk(String appid, String appKey)
    {
        BaseSdk.appId = appid;
        BaseSdk.appKey = appKey;
    }

    public static void setDebugEnabled(boolean debug)
    {
        setDebugLevel(debug ? 0xff : 0);
    }

    public static void setDebugLevel(int debugLevel)
    {
        ClSdkLog.setLevel(debugLevel);
    }

    public static String getVersion()
    {
        return version;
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
    public static String getAppId()
    {
        return appId;
    }
    public static String getAppKey()
    {
        return appKey;
    }
    static String version = "3.0.8.97-c9d9784";
    private static String appId;
    private static String appKey;

    private static final String TAG = "BASESDK";
}
