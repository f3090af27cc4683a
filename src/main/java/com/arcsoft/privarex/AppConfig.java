/*
 * Holds process-wide build settings as mutable static fields, chosen by the build variant that
 * RegionHolder.DEFAULT_REGION supplies. Fields start with general defaults, and the static block
 * at the end overrides some of them for the IPC and IPCInternational variants. Because Java runs
 * static initializers in source order, that block runs after every field above it has its default.
 */
package com.arcsoft.privarex;

import android.content.Context;
import android.text.TextUtils;

import com.arcsoft.privarex.utils.RegionHolder;
import com.arcsoft.privarex.utils.SystemUtils;
import com.v2.clsdk.dns.DnsManager;

import tosee.tocoding.com.en.R;

public class AppConfig
{
	/**
	 * Read by the static block below, so it must stay declared before that block.
	 */
	public static final BuildVariant buildVariant = RegionHolder.DEFAULT_REGION;
	/**
	 * Each constant carries a code and a version. Enum constants are single shared instances, so
	 * the appName cached in one constant is seen by every caller.
	 */
	public static enum BuildVariant
	{
		ChangXing(36,3), IPC(37,3), IPCInternational(39,3);
		private int code;
		private String appName;
		private int version;
		private BuildVariant(int code,int version)
		{
			this.code = code;
			this.version = version;
		}
		public int getVersion() {
			return version;
		}
		/**
		 * Loads the name from resources on the first call that passes a non-null context, then
		 * returns the cached value. Called with a null context before any caching, it returns
		 * null.
		 */
		public String getAppName(Context context)
		{
			if (TextUtils.isEmpty(appName) && context != null)
			{
				appName = context.getString(R.string.app_name);
			}
			return appName;
		}
		
		/**
		 * Ignores the variant and is true on API level 21 and above.
		 */
		public boolean supportsMaterial()
		{
			return SystemUtils.getSdkInt() >= 21;
		}
		
	    public int[] getAspectRatio()
	    {
	    	return new int[]{16,9};
	    }

	    public boolean useYuvSurfaceFormat()
	    {
	    	return false;
	    }
	}
	/**
	 * The second comparison checks a literal against the same literal, so this is always true.
	 */
	public static boolean isTargetPackage= "tosee.tocoding.com".equalsIgnoreCase("tosee.tocoding.com.en") || "tosee.tocoding.com.en".equalsIgnoreCase("tosee.tocoding.com.en");
	public static boolean isAliBuild = "com.pixplus.ali".equalsIgnoreCase("tosee.tocoding.com.en") || "com.pixplus.aws".equalsIgnoreCase("tosee.tocoding.com.en");
	public static boolean isIseeCamBuild = "com.iSeeCam.lib".equalsIgnoreCase("tosee.tocoding.com.en");
	public static boolean isSecusBuild = "com.secusccloud.aws".equalsIgnoreCase("tosee.tocoding.com.en") ||
			"com.sclite.aws".equalsIgnoreCase("tosee.tocoding.com.en");
	public static boolean isCloudEnabled = true;
	public static boolean useFisheyeLayout = false;
	public static boolean showTutorial = false;
	public static boolean useShortInterval = false;

	public static int region;
	public static String appSecret = "YOUR_PRODUCT_SECRET";
	public static String appKey = "YOUR_PRODUCT_KEY";
	/** The cloud the app talks to: the test environment, whose cloud.ini asset names the hosts. */
	public static DnsManager.ServerEnv serverEnv = DnsManager.ServerEnv.Stg;
	public static String defaultId = "-1";
	public static int connectTimeoutMs = 15000;
	public static boolean isTrial;
	public static boolean useSecureChannel = true;
	public static boolean useHttps = true;

	public static boolean isInternationalBuild = false;
	/**
	 * Equals 5 × 60 × 1000 = 300000 ms. IPCInternational sets it to -1.
	 */
	public static int pollIntervalMs = 5 * 60 * 1000;
	public static boolean autoLogin = true;
	public static boolean hideAds = false;
	public static boolean useGlobalServer = false;
	public static boolean enableBackground = false;
	/**
	 * Gives 5 × 60 = 300 when useShortInterval is set, as the IPC variant does, or else 15 × 60 =
	 * 900.
	 */
	public static int getRefreshInterval() {
		return useShortInterval? 5 * 60 : 15 * 60;
	}
    public static boolean enableRelogin;

	public static String currentSrcId;
	public static String currentParentMac;
	public static boolean isMainVisible;
	public static boolean inBackground;
	public static long eventSeekOffset = 5 * 1000;
	public static int idleTimeoutMode = 0;
	public static boolean hideHomeExtras = false;
	public static boolean useSingleTermsLink = false;
	public static boolean usePrefixedDbName = false;
	public static boolean showUpdateSuccess = true;
	public static boolean showHomepageTop = false;
	public static boolean reportForeverRealTimeDataFlow = false;
	public static boolean isModuleModelType = false;

	// Variant-specific overrides of the defaults above
	static
	{
		// Overrides the defaults set above for the two IPC variants. ChangXing keeps every
		// default.
		if (buildVariant == BuildVariant.IPC)
		{
			isCloudEnabled = false;
			useFisheyeLayout = true;
			enableBackground = true;
			useShortInterval = true;
		}
		else if (buildVariant == BuildVariant.IPCInternational)
		{
			isInternationalBuild = true;
			pollIntervalMs = -1;
			hideAds = true;
			useGlobalServer = true;
			autoLogin = false;
		}
	}
}
