/*
 * Central list of web page addresses. Most are fixed paths appended to the server host DnsManager
 * reports when the class initializes. A privacy policy address is chosen by package name and
 * locale, and tests classify a URL as a marked activity link, an APK download or an external app
 * scheme.
 */
package com.arcsoft.privarex.utils;

import android.text.TextUtils;

import com.arcsoft.privarex.IPCamApplication;
import com.v2.clsdk.core.util.LocaleUtils;
import com.v2.clsdk.dns.DnsManager;

public class UrlConfig {
    /**
     * Read once during class initialization, so every constant below keeps the host returned at
     * that moment; if it is null, string concatenation makes each constant begin with "null".
     */
    private static final String baseUrl = DnsManager.getIotH5Server();
    //视频云配置页
    public static final String videoBootUrl = baseUrl + "/rn/videoBoot/index";

    //意见反馈列表
    public static final String feedbackQuestionsUrl = baseUrl + "/rn/feedback/questions";
    //图目及路径反馈案例
    public static final String feedbackTmjlUrl = baseUrl + "/rn/feedback/tmjl";

    //连接alexa页面
    public static final String connectAlexaUrl = baseUrl + "/rn/feedback/connectAlexa";

    //门铃版使用问题
    public static final String doorbellQuestionsUrl = baseUrl + "/doorbell/questions";

    //用户协议
    public static final String userAgreementUrl = baseUrl + "/rn/disclaimer/userAgreement";

    //更多帮助页面
    public static final String moreServiceUrl = baseUrl + "/rn/feedback/moreServe";

    //删除摄像机页面
    public static final String pleaseWaitUrl = baseUrl + "/rn/deviceSetting/pleaseWait";

    //用户协议页面
    public static final String disclaimerUrl = baseUrl + "/rn/disclaimer/disclaimer";

    //门铃版门铃添加
    public static final String doorbellAddUrl = baseUrl + "/doorbell/doorbellAdd";

    //获取基站类型列表
    public static final String deviceTypeListUrl = baseUrl + "/rn/deviceAddV3/deviceTypeList";
    //门铃版添加模式列表
    public static final String addModeListUrl = baseUrl + "/rn/deviceAddV3/addModeList";
    public static final String addModeListAltUrl = baseUrl + "/rn/deviceAddV3/addModeList";

    //门铃版解绑门铃管理员
    public static final String unBundlingUrl = baseUrl+"/rn/deviceAddV3/unBundling";

    //云服务页面
    public static final String cloudServiceUrl = baseUrl+"/rn/cloudService/cloudService";
    //门铃版带ssdi的云服务列表页
    public static final String myDeviceUrl = baseUrl+"/rn/cloudService/myDevice";


    // 服务页面广告试用页面（服务列表页）
    public static final String serviceTrialAdvUrl = baseUrl+"/open/serviceTrialAdv";
    //购买首页
    public static final String purchaseHomeUrl = baseUrl+"/rn/purchasePay/purchaseHome";

    //门铃版摄像机vs门铃，可用试用套餐
    public static final String purchaseAppUrl = baseUrl+"/purchase/app_purchaseApp";

    //普通摄像机试用时间延长兑换界面
    public static final String cloudStorageUrl = baseUrl+"/rn/cloudStorage/cloudStorage";

    //门铃版套餐列表
    public static final String purchasePrivilegeUrl = baseUrl +"/purchase/app_purchasePrivilege";

    //基站参数页面
    public static final String parametersUrl = baseUrl +"/rn/deviceSetting/parameters";
    public static final String baseStationParametersUrl = baseUrl +"/rn/deviceSetting/baseStation/parameters";

    //普通摄像机分享页面
    public static final String familyInviteUrl = baseUrl +"/rn/deviceSetting/familyInvite";

    /**
     * The part after # is a URL fragment; it is not sent to the server and is handled by the
     * loaded page.
     */
    public static final String purchaseFreeUrl = baseUrl+"/purchase/app_purchaseFree#/purchase/app_purchaseFree";


    public static final String pointCenterUrl = baseUrl+"/rn/pointSystem/pointCenter";

    /**
     * Two specific package names always get their own page regardless of locale. Otherwise the
     * locale string is checked for "zh", then "en", then "ja" by substring, the first hit wins,
     * and anything else gets the "en" page.
     */
    public static final String getPrivacyPolicyUrl() {
        String pkg = IPCamApplication.getAppContext().getPackageName();
        if(pkg.equals("com.sclite.aws") || pkg.equals("com.secusccloud.aws")) {
            return "https://download.vendor.example/camapp/app/privacyPolicy_jp.html";
        }

        String locale = LocaleUtils.getLocale();
        if (locale.contains("zh")) {
            return "https://download.vendor.example/camapp/app/privacyPolicy_zh.html";
        } else if (locale.contains("en")) {
            return "https://download.vendor.example/camapp/app/privacyPolicy_en.html";
        } else if (locale.contains("ja")) {
            return "https://download.vendor.example/camapp/app/privacyPolicy_jp_2.html";
        }
        return "https://download.vendor.example/camapp/app/privacyPolicy_en.html";
    }
    /**
     * Plain substring test, so the host text matches anywhere in the URL, including its query.
     */
    public static boolean isDuibaUrl(String url) {
        return !TextUtils.isEmpty(url) && url.contains("activity.m.duiba.com.cn");
    }
    public static boolean isApkUrl(String url) {
        return !TextUtils.isEmpty(url) && (url.contains("appdownload=1") || url.contains(".apk"));
    }

    public static boolean isExternalSchemeUrl(String url) {
        if (TextUtils.isEmpty(url) || url.toLowerCase().contains("yy:") || url.toLowerCase().contains("closeliweb:"))
            return false;

        if (!TextUtils.isEmpty(url)) {
            String[] split = url.split("://");
            if (split.length > 1) {
                String scheme = split[0];
                if (!TextUtils.isEmpty(scheme) && !scheme.equalsIgnoreCase("http") && !scheme.equalsIgnoreCase("https")) {
                    return true;
                }
            }
        }

        return false;
    }
    
	public static String overrideUrl;
}
