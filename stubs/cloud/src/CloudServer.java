import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stands in for the cloud service the app calls (the hosts of cloud.ini). It keeps its state
 * seeded from one data file (stubs/cloud/seed.json), answers each call from that state, and logs
 * each request's path and fields and the answer to stdout.
 *
 * The SDK always POSTs, in one of two body styles: form fields (the request JSON turned into
 * key=value pairs), or "jsonObject=" followed by the JSON text (the native body encryption is
 * identity here, so the text comes as is or url-encoded). Answers are JSON; an unknown path answers 404 with a JSON error.
 *
 * Web pages: the service's own pages the app opens in its web views (PAGES), and the seeded
 * configs' links that are paths here (Life tab, Mine's services), are served as plain HTML pages
 * with their titles, by GET or by POST of the page's data.
 *
 * The cloud timeline: each seeded region names this stand-in as its CDS server; the recorded
 * sections and events are seeded as minutes back from the stand-in's start, so they always fall
 * on the day shown. Clips made of them and deleted ranges are kept. A base station's events are
 * kept per channel; a seeded rule (eventSeries) makes a day of many events; deleted events are
 * kept gone; an event's thumbnail is a plain JPEG (the one answer that is not JSON). An event
 * seeded with no length is still going on: its end_time is 0, as the service sends it.
 *
 * The cloud album: the seeded clips ("albumClips") and the clips made, listed, renamed, deleted
 * and shared (a link whose page it serves); GET /core/v1/file/thumbnail and /download answer a
 * plain JPEG and the clip's file (an MP4, or the raw form for the mux stand-in to convert).
 *
 * Settings profile: each seeded camera's settings document ("profiles"), answered by
 * getCurrentSetting; saveSettingByPaths merges every path it gets into it.
 *
 * Adding devices: devices on the network but bound to no account (seed "onlineDevices") are bound
 * by a wired bind, by the new camera's own registration (what it sends once it read the app's QR
 * code or heard its SmartLink broadcast, /camera/v1/register) or, for IoT, by a gateway or door lock
 * bind; a gateway taking in a sensor type lets the next such sensor that asks (/iot/sensor/join)
 * join it. Bound devices are listed with the account's own, deleted IoT devices are back on the
 * network.
 *
 * Splash ad: an account's seeded "splashAd" comes with the bootstrap advert reply as its
 * bootstrapPage (its window seeded in minutes from the stand-in's start) and useThirdAdsJson; the
 * ad's image (GET /ms/v1/ads/image/...) is the plain JPEG.
 *
 * Push: a phone's push token registered by a signed-in account (/service/device/register) is kept
 * under the phone's id with the account's unified id; subscribeAll subscribes a registered phone.
 *
 * Usage: java -cp target/cloud CloudServer PORT [SEED_FILE]   (listens on 127.0.0.1)
 */
public class CloudServer {

    private final List<Object> globalDomains;
    private final Map<String, Object> xmppAddress;
    private final Map<String, Object> productKeyInfo;
    private final Map<String, Object> bootstrapAdvert;
    private final Map<String, Object> clusters;
    private final Map<String, Object> privileges;
    private final List<Object> accounts;
    private final List<Object> devices;
    private final List<Object> iotDevices;
    private final Map<String, Object> firmware;
    private final Map<String, Object> appRelease;
    private final Map<String, Object> missedEvents;
    private final Map<String, Object> liveAdverts;
    private final Map<String, Object> relayServer;
    /** Cloud timeline: each device's region, its recorded sections and events, the clips made from them. */
    private final Map<String, Object> regions;
    private final Map<String, List<Map<String, Object>>> sections;
    private final Map<String, List<Map<String, Object>>> events;
    private final Map<String, List<Map<String, Object>>> clips = new HashMap<>();
    /** Tokens issued for a shared camera (/oauth/sharIdToToken), each to the device it views. */
    private final Map<String, String> shareTokens = new HashMap<>();
    /** This stand-in's own address, each region's CDS server. */
    private String cdsUrl;

    /** Codes the sign-in screen (LoginResultFragment) turns into its messages. */
    private static final int WRONG_PASSWORD = 10005;
    private static final int NOT_ACTIVATED = 10011;
    private static final int UNKNOWN_ACCOUNT = 11205;
    /** The app maps no code for a token it may no longer use; it shows its default failure. */
    private static final int INVALID_TOKEN = 10003;
    /** Codes of the verification-code requests (LoginResultFragment.onLoginError). */
    private static final int WRONG_CODE = 11600;
    private static final int MOBILE_EXISTS = 11603;
    private static final int NO_SUCH_MOBILE = 11604;
    /** The wrong-password code of the lecam service (ESD) and the SMB backend (ErrorMessages). */
    private static final int ESD_WRONG_PASSWORD = 11222;
    /** Codes of the registration and activation-mail requests (LoginResultFragment.onAccountResult, onRequestFailed). */
    private static final int EMAIL_EXISTS = 11013;
    private static final int ALREADY_ACTIVATED = 11226;
    /** Code types of AccountCodeApi.requestCaptcha: register, reset password, bind a phone. */
    private static final int CODE_REGISTER = 1;
    private static final int CODE_RESET = 2;
    private static final int CODE_BIND = 3;
    /** Code of a device the signed-in account has not got. */
    private static final int NO_SUCH_DEVICE = 12001;
    /** Code of a clip asked for a time with no record. */
    private static final int NO_RECORD = 12002;
    /** deviceStatus values of setting 1815 (profile/general/status): on, and off by hand. */
    private static final String STATUS_ON = "1";
    private static final String STATUS_OFF_BY_MANUAL = "4";
    /** The key of the SDK's Encryptor (its first 8 bytes), which encrypts homelink requests. */
    private static final String HOMELINK_KEY = "DES_KEY_PLACEHOLDER";

    /** Cloud tokens and short tokens issued by the sign-ins, each to the account it signs in. */
    private final Map<String, Map<String, Object>> tokens = new HashMap<>();
    /** SMB session ids and SMB tokens issued by the SMB login, each to its account. */
    private final Map<String, Map<String, Object>> smbSessions = new HashMap<>();
    private final Map<String, Map<String, Object>> smbTokens = new HashMap<>();
    /** The last verification code sent to each mobile number for each code type ("mobile/type"). */
    private final Map<String, String> codes = new HashMap<>();
    /** The activation token of the last activation mail sent to each not-yet-activated account. */
    private final Map<String, Map<String, Object>> activations = new HashMap<>();

    @SuppressWarnings("unchecked")
    /** Adding devices and IoT: devices on the network bound to no account yet, or to another one ({owner, device} or {owner, iot}). */
    private List<Object> onlineDevices;
    /** Each gateway taking in a sensor (/iot/device/add): the sensor type it takes. */
    private final Map<String, String> pairing = new HashMap<>();

    private CloudServer(Map<String, Object> seed) {
        globalDomains = (List<Object>) seed.get("globalDomains");
        xmppAddress = (Map<String, Object>) seed.get("xmppAddress");
        productKeyInfo = (Map<String, Object>) seed.get("productKeyInfo");
        bootstrapAdvert = (Map<String, Object>) seed.get("bootstrapAdvert");
        clusters = (Map<String, Object>) seed.get("clusters");
        // A configured link that is a path is a page of this stand-in, titled as its entry.
        for (Object cluster : clusters.values()) {
            for (Object entry : (List<Object>) cluster) {
                String link = String.valueOf(((Map<String, Object>) entry).get("linkUrl"));
                if (link.startsWith("/")) {
                    PAGES.put(link, String.valueOf(((Map<String, Object>) entry).get("message")));
                }
            }
        }
        privileges = (Map<String, Object>) seed.get("privileges");
        accounts = (List<Object>) seed.get("accounts");
        devices = (List<Object>) seed.get("devices");
        iotDevices = (List<Object>) seed.get("iotDevices");
        firmware = (Map<String, Object>) seed.get("firmware");
        appRelease = (Map<String, Object>) seed.get("appRelease");
        missedEvents = (Map<String, Object>) seed.get("missedEvents");
        liveAdverts = (Map<String, Object>) seed.get("liveAdverts");
        relayServer = (Map<String, Object>) seed.get("relayServer");
        regions = (Map<String, Object>) seed.get("regions");
        sections = timed((Map<String, Object>) seed.get("sections"), "section_id", 60000L, "minutes");
        events = timed((Map<String, Object>) seed.get("events"), "event_id", 1000L, "seconds");
        onlineDevices = (List<Object>) seed.get("onlineDevices");
        profiles = (Map<String, Object>) seed.get("profiles");
        seedAlbum((Map<String, Object>) seed.get("albumClips"), (Map<String, Object>) seed.get("clipStorage"));
        seedEvents(seed);
    }

    @SuppressWarnings("unchecked")
    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: CloudServer PORT [SEED_FILE]");
            System.exit(2);
        }
        int port = Integer.parseInt(args[0]);
        String seedFile = args.length > 1 ? args[1] : "stubs/cloud/seed.json";
        String seedText = new String(Files.readAllBytes(Paths.get(seedFile)), StandardCharsets.UTF_8);
        final CloudServer cloud = new CloudServer((Map<String, Object>) Json.parse(seedText));
        cloud.cdsUrl = "http://127.0.0.1:" + port;

        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", cloud::handle);
        server.createContext("/core/v1/file/", cloud::file);
        server.start();
        System.out.println("cloud stand-in on http://127.0.0.1:" + port + ", seeded from " + seedFile);
    }

    // Web pages: the service's own pages the app opens in its web views (UrlConfig, IOTDomainManager), each path with its title.
    private static final Map<String, String> PAGES = new HashMap<>();
    static {
        String[] pages = {
            "/rn/videoBoot/index", "Video Guide", "/rn/feedback/questions", "Feedback",
            "/rn/feedback/tmjl", "Feedback Examples", "/rn/feedback/connectAlexa", "Connect Alexa",
            "/doorbell/questions", "Feedback", "/rn/disclaimer/userAgreement", "User Agreement",
            "/rn/feedback/moreServe", "More Help", "/rn/deviceSetting/pleaseWait", "Please Wait",
            "/rn/disclaimer/disclaimer", "Legal Notices", "/doorbell/doorbellAdd", "Add Doorbell",
            "/rn/deviceAddV3/deviceTypeList", "Device Types", "/rn/deviceAddV3/addModeList", "Add Device",
            "/rn/deviceAddV3/unBundling", "Unbind Doorbell", "/rn/cloudService/cloudService", "Cloud Service",
            "/rn/cloudService/myDevice", "My Devices", "/open/serviceTrialAdv", "Service Trial",
            "/rn/purchasePay/purchaseHome", "Cloud Storage Plans", "/purchase/app_purchaseApp", "Trial Plans",
            "/rn/cloudStorage/cloudStorage", "Cloud Storage", "/purchase/app_purchasePrivilege", "Plans",
            "/rn/deviceSetting/parameters", "Device Settings", "/rn/deviceSetting/baseStation/parameters", "Base Station Settings",
            "/rn/deviceSetting/familyInvite", "Family Sharing", "/purchase/app_purchaseFree", "Free Plan",
            "/rn/pointSystem/pointCenter", "Points", "/iot/deviceDetail", "Device Details", "/iot/allDevice", "All Devices"};
        for (int i = 0; i < pages.length; i += 2) {
            PAGES.put(pages[i], pages[i + 1]);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/lecam/v1/event/thumbnail")) {
            eventThumbnail(exchange);
            return;
        }
        if (path.startsWith("/ms/v1/ads/image/")) {
            adImage(exchange);
            return;
        }
        String body = readBody(exchange.getRequestBody());
        // Web pages: a plain HTML page with its title, for a GET or the POST of the page's data.
        if (PAGES.containsKey(path)) {
            byte[] page = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + PAGES.get(path)
                    + "</title></head><body></body></html>").getBytes(StandardCharsets.UTF_8);
            System.out.println(exchange.getRequestMethod() + " " + path + " " + body + "\n  -> 200 page " + PAGES.get(path));
            System.out.flush();
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(200, page.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(page);
            }
            return;
        }
        int status = 200;
        Map<String, Object> answer;
        Map<String, Object> fields = null;
        try {
            fields = parseFields(body);
            if (exchange.getRequestURI().getRawQuery() != null) {
                fields.putAll(parseFields(exchange.getRequestURI().getRawQuery()));
            }
            answer = answer(path, fields);
            if (answer == null) {
                status = 404;
                answer = error(404, "unknown path " + path);
            }
        } catch (IllegalArgumentException e) {
            status = 400;
            answer = error(400, "bad request body: " + e.getMessage());
        }
        String text = Json.write(answer);
        System.out.println(exchange.getRequestMethod() + " " + path + " "
                + (fields != null ? Json.write(fields) : body));
        System.out.println("  -> " + status + " " + text);
        System.out.flush();

        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * The answer for a known path, or null for an unknown one.
     */
    private Map<String, Object> answer(String path, Map<String, Object> fields) {
        switch (path) {
            case "/service/global/address":
                return globalAddress();
            case "/lookup/v1/address/get":
                return lookupAddress();
            case "/lecam/service/support/getProductkeyInfo":
                return productKeyInfo(fields);
            case "/ms/v1/ads/page/start":
                return bootstrapAdvert(fields);
            case "/operate/poster/listByLocale":
                return listByLocale(fields);
            case "/operate/score/task/listByUser":
                return scoreList(fields);
            case "/iot/device/listAll":
                return iotDeviceList(fields);
            case "/auto-update/checkCompatibility":
                return checkCompatibility(fields);
            case "/tomcat-v1/homelink":
                return homelink(fields);
            case "/core/v1/auth/login":
                return cloudLogin(fields);
            case "/core/v1/checkcode/send":
                return sendCode(fields);
            case "/core/v1/auth/register":
                return register(fields);
            case "/core/v1/user/activate_mail":
                return activateMail(fields);
            case "/core/v1/user/activate":
                return activate(fields);
            case "/oauth/accessToken":
                return accessToken(fields);
            case "/app/v1/user/login":
                return smbLogin(fields);
            case "/app/v1/store/deviceList":
                return smbDeviceList(fields);
            case "/core/v1/password/resetByMobile":
                return resetByMobile(fields);
            case "/lecam/service/user/forgotPwd":
                return forgotPassword(fields);
            case "/app/v1/user/updatePWD":
                return smbChangePassword(fields);
            case "/core/v1/auth/bind":
                return bindMobile(fields);
            case "/core/v1/user/close":
                return closeAccount(fields);
            case "/lookup/v1/event/count":
                return missedEventCount(fields);
            case "/app/v1/ads/adv/common":
                return liveAdverts(fields);
            case "/lookup/sigV2/bellWakeUp":
                return bellWakeUp(fields);
            case "/lookup/getRelayIPList":
                return relayIpList(fields);
            case "/lecam/openapiSig/device/device2rdList":
                return subDeviceList(fields);
            case "/lecam/service/device/deviceListApp":
                return deviceList(fields);
            case "/auto-update/app/checkDeviceUpdate":
                return checkDeviceUpdate(fields);
            case "/lecam/service/profile/saveSettingByPaths":
                return saveSettingByPaths(fields);
            case "/app/v1/star/addStarCamera":
                return star(fields, "1");
            case "/app/v1/star/deleteStarCamera":
                return star(fields, "0");
            case "/lecam/service/device/deviceShareCancel":
                return cancelShare(fields);
            case "/app/v2/region/list":
                return regionList(fields);
            case "/lecam/v1/event/deleteEventBatch":
                return deleteEventBatch(fields);
            case "/lecam/v3/section/list":
                return sectionList(fields);
            case "/lecam/v4/event/list":
            case "/lecam/v5/event/list":
                return eventList(fields);
            case "/lecam/v6/section/download":
                return sectionDownload(fields);
            case "/lecam/v2/clip/make":
                return clipMake(fields);
            case "/lecam/v1/section/delete":
                return sectionDelete(fields);
            case "/camera/v1/register":
                return cameraRegister(fields);
            case "/lecam/oem/andmu/bindWiredCameraInfo":
                return bindWiredCamera(fields);
            case "/iot/gateway/list":
                return iotGatewayList(fields);
            case "/iot/device/list":
                return iotGatewayDevices(fields);
            case "/iot/gateway/bind":
            case "/iot/doorlock/add":
                return iotBind(fields, path.equals("/iot/gateway/bind") ? "gwMac" : "mac");
            case "/iot/device/add":
                return iotDeviceAdd(fields);
            case "/iot/device/delete":
                return iotDeviceDelete(fields);
            case "/iot/sensor/join":
                return iotJoin(fields);
            case "/lecam/service/profile/app/getCurrentSetting":
                return currentSetting(fields);
            case "/oauth/sharIdToToken":
                return shareIdToToken(fields);
            case "/app/v1/clip/idx/list":
                return clipIndexList(fields);
            case "/app/v1/clip/usedtime":
                return clipUsedTime(fields);
            case "/core/v2/file/delete":
                return fileDelete(fields);
            case "/core/v2/file/rename":
                return fileRename(fields);
            case "/lecam/v1/share/file":
                return shareFile(fields);
            case "/lecam/v1/share/view":
                return shareView(fields);
            case "/auto-update/app/firmware":
                return firmwareImage(fields);
            case "/service/device/register":
                return pushRegister(fields);
            case "/service/device/subscribeAll":
                return pushSubscribeAll(fields);
            default:
                return null;
        }
    }

    /**
     * GlobalAddressApi.queryGlobalDomains: the same domain list for China and abroad.
     */
    private Map<String, Object> globalAddress() {
        Map<String, Object> addresses = new LinkedHashMap<>();
        addresses.put("china", globalDomains);
        addresses.put("abroad", globalDomains);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("addresses", addresses);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", 200);
        answer.put("data", data);
        return answer;
    }

    /**
     * P2pAddressApi.getP2pAddress: data.xmpp is the address object written as a JSON string.
     */
    private Map<String, Object> lookupAddress() {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("xmpp", Json.write(xmppAddress));
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("failflag", 0);
        answer.put("data", data);
        return answer;
    }

    /**
     * ProductKeyApi.getProductKeyInfo: the attributes seeded for the posted modelid.
     */
    private Map<String, Object> productKeyInfo(Map<String, Object> fields) {
        Object modelId = fields.get("modelid");
        Object attributes = modelId == null ? null : productKeyInfo.get(String.valueOf(modelId));
        Map<String, Object> answer = new LinkedHashMap<>();
        if (attributes == null) {
            answer.put("failflag", 1);
            answer.put("failmsg", "unknown modelid " + modelId);
            return answer;
        }
        answer.put("failflag", 0);
        answer.put("failmsg", "");
        answer.put("attributes", attributes);
        return answer;
    }

    /**
     * OperateApiImpl.getBootStrapAdvert: code 200 and the seeded reply (ad positions), with the
     * asking account's splash ad when it has one (splashAd).
     */
    private Map<String, Object> bootstrapAdvert(Map<String, Object> fields) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", 200);
        answer.putAll(bootstrapAdvert);
        answer.putAll(splashAd(fields));
        return answer;
    }

    /**
     * OperateApiImpl.listByLocale: the seeded clusters named in clusterName (comma separated), or
     * all of them when no name is posted.
     */
    private Map<String, Object> listByLocale(Map<String, Object> fields) {
        Map<String, Object> data = new LinkedHashMap<>();
        Object names = fields.get("clusterName");
        for (String name : names == null ? clusters.keySet().toArray(new String[0]) : String.valueOf(names).split(",")) {
            if (clusters.containsKey(name)) {
                data.put(name, linked((List<Object>) clusters.get(name)));
            }
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", "200");
        answer.put("data", data);
        return answer;
    }

    /** The cluster's entries, a link that is a path made this stand-in's address. */
    @SuppressWarnings("unchecked")
    private List<Object> linked(List<Object> cluster) {
        List<Object> entries = new ArrayList<>();
        for (Object o : cluster) {
            Map<String, Object> entry = new LinkedHashMap<>((Map<String, Object>) o);
            if (String.valueOf(entry.get("linkUrl")).startsWith("/")) {
                entry.put("linkUrl", cdsUrl + entry.get("linkUrl"));
            }
            entries.add(entry);
        }
        return entries;
    }

    /**
     * OperateApiImpl.getScoreList: the score tasks seeded for the account the token was issued to
     * (GetScoreListResultInfo: code "200", data.taskDtos; the "SIGN" task is the daily check-in).
     */
    private Map<String, Object> scoreList(Map<String, Object> fields) {
        Map<String, Object> account = signedIn(fields);
        Map<String, Object> answer = new LinkedHashMap<>();
        if (account == null) {
            answer.put("code", String.valueOf(INVALID_TOKEN));
            answer.put("msg", message(INVALID_TOKEN));
            return answer;
        }
        Map<String, Object> data = new LinkedHashMap<>();
        Object tasks = account.get("scoreTasks");
        data.put("taskDtos", tasks == null ? new ArrayList<>() : tasks);
        answer.put("code", "200");
        answer.put("msg", "");
        answer.put("data", data);
        return answer;
    }

    /**
     * UpdateApi.checkEsdCompatibility: an app whose "clientAppVersion" is older than the seeded
     * release gets that release (updatetype 1 optional, 2 forced; urltype, url, clientDesc) and
     * clientnewest 0; an app as new or newer gets updatetype 0 (EsdCheckCompatibilityRet).
     */
    private Map<String, Object> checkCompatibility(Map<String, Object> fields) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("failflag", 0);
        answer.put("failmsg", "");
        boolean older = compareVersions(String.valueOf(fields.get("clientAppVersion")),
                String.valueOf(appRelease.get("version"))) < 0;
        answer.put("clientnewest", older ? 0 : 1);
        answer.put("updatetype", older ? appRelease.get("updatetype") : 0);
        if (older) {
            answer.put("version", appRelease.get("version"));
            answer.put("urltype", appRelease.get("urltype"));
            answer.put("url", appRelease.get("url"));
            answer.put("checksum", "");
            answer.put("clientDesc", appRelease.get("clientDesc"));
        }
        return answer;
    }

    /**
     * Compares dotted version numbers part by part ("3.9" is older than "3.10"); a missing or
     * non-numeric part counts as 0.
     */
    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(versionPart(x, i), versionPart(y, i));
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int versionPart(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i]) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * IOTDeviceManager.getAllDeviceList: the smart devices (gateways, deviceTypeCode "1000", and
     * their sensors) seeded for the account the token was issued to (IOTGetDeviceListResult:
     * code "0", deviceInfoList).
     */
    private Map<String, Object> iotDeviceList(Map<String, Object> fields) {
        Map<String, Object> account = signedIn(fields);
        Map<String, Object> answer = new LinkedHashMap<>();
        if (account == null) {
            answer.put("code", String.valueOf(INVALID_TOKEN));
            answer.put("msg", message(INVALID_TOKEN));
            return answer;
        }
        answer.put("code", "0");
        answer.put("msg", "");
        answer.put("deviceInfoList", devicesOf(iotDevices, account));
        return answer;
    }

    /**
     * P2pAddressApi.getLogonPrivInfo: "homelinkreq" is an XML request, DES-encrypted (the SDK's
     * Encryptor key), hex, gzipped and base64. The getPrivs action answers {"r": [...]} with the
     * entries seeded for its productKey, none for another key.
     */
    private Map<String, Object> homelink(Map<String, Object> fields) {
        String xml = homelinkRequest(String.valueOf(fields.get("homelinkreq")));
        Object entries = null;
        if ("getPrivs".equals(xmlValue(xml, "action"))) {
            entries = privileges.get(xmlValue(xml, "productKey"));
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("r", entries == null ? new ArrayList<>() : entries);
        return answer;
    }

    private static String homelinkRequest(String body) {
        try {
            GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(Base64.getMimeDecoder().decode(body)));
            String hex = readBody(in).trim();
            byte[] encrypted = new byte[hex.length() / 2];
            for (int i = 0; i < encrypted.length; i++) {
                encrypted[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            }
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(HOMELINK_KEY.getBytes(StandardCharsets.UTF_8), 8), "DES"));
            return new String(cipher.doFinal(encrypted), StandardCharsets.UTF_8);
        } catch (IOException | GeneralSecurityException | IllegalArgumentException e) {
            throw new IllegalArgumentException("homelinkreq: " + e.getMessage());
        }
    }

    private static String xmlValue(String xml, String tag) {
        int start = xml.indexOf("<" + tag + ">");
        int end = xml.indexOf("</" + tag + ">");
        return start < 0 || end < start ? null : xml.substring(start + tag.length() + 2, end);
    }

    /**
     * AccountCodeApi.requestCaptcha: "mobile", "type" and, when the app knows it, "countryCode".
     * A new 6-digit code is kept for the number and type and written to the log, in place of the
     * SMS or voice call. Registering or binding a number that an account has fails, and so does
     * resetting the password of a number that none has.
     */
    private Map<String, Object> sendCode(Map<String, Object> fields) {
        String mobile = String.valueOf(fields.get("mobile"));
        int type = Integer.parseInt(String.valueOf(fields.get("type")));
        boolean known = findAccount(mobile, fields.get("countryCode")) != null;
        int code = type == CODE_RESET ? (known ? 0 : NO_SUCH_MOBILE) : (known ? MOBILE_EXISTS : 0);
        if (code == 0) {
            String sent = String.format("%06d", new Random().nextInt(1000000));
            codes.put(mobile + "/" + type, sent);
            System.out.println("code for " + mobile + " (type " + type + "): " + sent);
        }
        return cloudError(code);
    }

    /**
     * 0 when check_code is the last code sent to the mobile number for this type (used up then),
     * else WRONG_CODE.
     */
    private int checkCode(Object mobile, int type, Object given) {
        String key = mobile + "/" + type;
        if (given == null || !String.valueOf(given).equals(codes.get(key))) {
            return WRONG_CODE;
        }
        codes.remove(key);
        return 0;
    }

    /**
     * LoginRegisterApi.registerAccount: either "mobile" with the "check_code" sent to it for
     * registering (type 1) and "countryCode", which is activated at once, or "email", which waits
     * for its activation mail (one is sent when is_send_email is "1"). "password" as typed. A
     * number or e-mail that an account has fails. The answer is the new account (CloudRegisterResult).
     */
    private Map<String, Object> register(Map<String, Object> fields) {
        Object mobile = fields.get("mobile");
        Object email = fields.get("email");
        int code = mobile != null ? checkCode(mobile, CODE_REGISTER, fields.get("check_code")) : 0;
        if (code == 0 && findAccount(mobile != null ? mobile : email, fields.get("countryCode")) != null) {
            code = mobile != null ? MOBILE_EXISTS : EMAIL_EXISTS;
        }
        if (code != 0) {
            return cloudError(code);
        }
        Map<String, Object> account = new LinkedHashMap<>();
        account.put("uid", 1001 + accounts.size());
        account.put("unifiedId", "U" + (1001 + accounts.size()));
        account.put("username", fields.get("username"));
        account.put("email", email != null ? email : "");
        account.put("mobile", mobile != null ? mobile : "");
        account.put("countryCode", fields.get("countryCode"));
        account.put("password", fields.get("password"));
        account.put("activated", mobile != null);
        accounts.add(account);
        if ("1".equals(String.valueOf(fields.get("is_send_email")))) {
            sendActivation(account);
        }
        Map<String, Object> answer = cloudError(0);
        for (String key : new String[]{"uid", "unifiedId", "username", "email", "mobile"}) {
            answer.put(key, account.get(key));
        }
        answer.put("status", mobile != null ? 1 : 0);
        answer.put("space", 0);
        return answer;
    }

    /**
     * AccountCodeApi.sendActivateMail: "email" of an account not yet activated gets a new
     * activation mail; an activated one answers ALREADY_ACTIVATED.
     */
    private Map<String, Object> activateMail(Map<String, Object> fields) {
        Map<String, Object> account = findAccount(fields.get("email"), null);
        if (account == null) {
            return cloudError(UNKNOWN_ACCOUNT);
        }
        if (Boolean.TRUE.equals(account.get("activated"))) {
            return cloudError(ALREADY_ACTIVATED);
        }
        sendActivation(account);
        return cloudError(0);
    }

    /**
     * The link of an activation mail (GET or POST, "token" in the query): activates the account
     * the token was sent to, once.
     */
    private Map<String, Object> activate(Map<String, Object> fields) {
        Map<String, Object> account = activations.remove(String.valueOf(fields.get("token")));
        if (account == null) {
            return cloudError(INVALID_TOKEN);
        }
        account.put("activated", true);
        return cloudError(0);
    }

    /**
     * A new activation token for the account, written to the log as its mail's link, in place of
     * the mail.
     */
    private void sendActivation(Map<String, Object> account) {
        String token = newToken();
        activations.values().remove(account);
        activations.put(token, account);
        System.out.println("activation link for " + account.get("email") + ": /core/v1/user/activate?token=" + token);
    }

    /**
     * LoginRegisterApi.loginWithPassword: "email" is the account as typed (an e-mail or a phone
     * number), "countryCode" comes only with a phone number. On success the answer carries new
     * tokens and the account's ids (CloudLoginResult); otherwise code and error.
     */
    private Map<String, Object> cloudLogin(Map<String, Object> fields) {
        Map<String, Object> account = findAccount(fields.get("email"), fields.get("countryCode"));
        int code = signInCode(account, account != null
                && passwordMd5(account).equals(md5(String.valueOf(fields.get("password")))));
        if (code != 0) {
            return cloudError(code);
        }
        String token = issueToken(account);
        return cloudLoginAnswer(account, token, fields.get("client_id"));
    }

    /**
     * LoginRegisterApi.loginWithToken: signs in again the account a cloud sign-in issued
     * access_token to. The app keeps its own token, so the answer repeats it.
     */
    private Map<String, Object> accessToken(Map<String, Object> fields) {
        Object token = fields.get("access_token");
        Map<String, Object> account = token == null ? null : tokens.get(String.valueOf(token));
        if (account == null) {
            return cloudError(INVALID_TOKEN);
        }
        return cloudLoginAnswer(account, String.valueOf(token), fields.get("client_id"));
    }

    /**
     * SmbApiImpl.smbLogin: "username" is the account as typed, without a country code, and
     * "password" the lower-case hex MD5 of the password. On success data holds the user id, a new
     * session id and a new SMB token (SMBLoginResult); otherwise code and msg.
     */
    private Map<String, Object> smbLogin(Map<String, Object> fields) {
        Map<String, Object> account = findAccount(fields.get("username"), null);
        int code = signInCode(account, account != null
                && passwordMd5(account).equals(String.valueOf(fields.get("password"))));
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", code);
        if (code != 0) {
            answer.put("msg", message(code));
            return answer;
        }
        String sessionId = newToken();
        String token = newToken();
        smbSessions.put(sessionId, account);
        smbTokens.put(token, account);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("id", String.valueOf(account.get("uid")));
        data.put("sessionid", sessionId);
        data.put("token", token);
        answer.put("msg", "");
        answer.put("data", data);
        return answer;
    }

    /**
     * LookupApi.getMissedEventCount: "deviceId" (the request carries no token); "data" is the
     * count seeded under missedEvents for the device, as text, "0" for a device with none.
     */
    private Map<String, Object> missedEventCount(Map<String, Object> fields) {
        Object count = missedEvents == null ? null : missedEvents.get(String.valueOf(fields.get("deviceId")));
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("failflag", 0);
        answer.put("data", count == null ? "0" : String.valueOf(count));
        return answer;
    }

    /**
     * AdListLoader (live screen banner): "token" and "device_id"; "data" holds the ad list of each
     * camera model seeded under liveAdverts, which has none, so no ad shows.
     */
    private Map<String, Object> liveAdverts(Map<String, Object> fields) {
        if (signedIn(fields) == null) {
            return cloudError(INVALID_TOKEN);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", "200");
        answer.put("data", liveAdverts == null ? new LinkedHashMap<>() : liveAdverts);
        return answer;
    }

    /**
     * BellWakeUpApi.bellWakeUp: "accessKey" and "jsonObject" ({deviceid, productkey, wakeup}). The
     * doorbell, which must be a seeded one, is marked awake ("awake" kept on the device) and the
     * answer names the seeded relay server (relayServer) it reaches the app through.
     */
    @SuppressWarnings("unchecked")
    private Map<String, Object> bellWakeUp(Map<String, Object> fields) {
        Object request = fields.get("jsonObject");
        Object deviceId = request == null ? null : ((Map<String, Object>) Json.parse(String.valueOf(request))).get("deviceid");
        Map<String, Object> device = null;
        for (Object o : devices) {
            Map<String, Object> seeded = (Map<String, Object>) ((Map<String, Object>) o).get("device");
            if (String.valueOf(deviceId).equals(seeded.get("deviceid"))) {
                device = seeded;
            }
        }
        if (device == null) {
            return error(NO_SUCH_DEVICE, "no such device");
        }
        device.put("awake", "1");
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("failflag", 0);
        answer.put("failmsg", "");
        answer.put("relayhost", relayServer.get("relayhost"));
        answer.put("relayport", relayServer.get("relayport"));
        return answer;
    }

    /**
     * RelayApi.getRelayIpList / LookupApi.getRelayIpInfoList: "token" and the "deviceid" of one of
     * the account's devices, or none for all of them; the relay server (the seeded relayServer) of
     * each such device that is online or was woken by bellWakeUp. "failmsg" "0" marks the list
     * valid (DeviceManager.refreshRelayServers).
     */
    @SuppressWarnings("unchecked")
    private Map<String, Object> relayIpList(Map<String, Object> fields) {
        Map<String, Object> account = signedIn(fields);
        if (account == null) {
            return cloudError(INVALID_TOKEN);
        }
        List<Object> ipList = new ArrayList<>();
        for (Map<String, Object> entry : entriesOf(devices, account)) {
            Map<String, Object> device = (Map<String, Object>) entry.get("device");
            if ((fields.get("deviceid") == null || String.valueOf(fields.get("deviceid")).equals(device.get("deviceid")))
                    && ("1".equals(device.get("onlineStatus")) || "1".equals(device.get("awake")))) {
                Map<String, Object> relay = new LinkedHashMap<>();
                relay.put("deviceid", device.get("deviceid"));
                relay.put("relayhost", relayServer.get("relayhost"));
                relay.put("relayport", String.valueOf(relayServer.get("relayport")));
                ipList.add(relay);
            }
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("failflag", 0);
        answer.put("failmsg", "0");
        answer.put("iplist", ipList);
        return answer;
    }

    /**
     * SmbApiImpl.getSmbDeviceList: "sessionid" is the session id of the SMB login; the answer's
     * data holds the seeded entries (SMBEsdDeviceInfo) of that session's account, but for the
     * sub-devices of a base station (seeded with a "parent"), which its own list serves. The posted
     * storeId (the app sends the account's user id), deviceMac and paths are only logged. The app
     * checks no code here and shows a failed list as empty, so an unknown session gets a plain
     * failure: a non-zero code and no data.
     */
    @SuppressWarnings("unchecked")
    private Map<String, Object> smbDeviceList(Map<String, Object> fields) {
        Object sessionId = fields.get("sessionid");
        Map<String, Object> account = sessionId == null ? null : smbSessions.get(String.valueOf(sessionId));
        Map<String, Object> answer = new LinkedHashMap<>();
        if (account == null) {
            answer.put("code", INVALID_TOKEN);
            answer.put("msg", "invalid session id");
            return answer;
        }
        answer.put("code", 0);
        answer.put("msg", "");
        answer.put("data", devicesOf(devices, account));
        return answer;
    }

    /**
     * The seeded entries ({owner, device, parent}) whose "owner" is the account's e-mail.
     */
    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> entriesOf(List<Object> seeded, Map<String, Object> account) {
        List<Map<String, Object>> owned = new ArrayList<>();
        if (seeded != null) {
            for (Object o : seeded) {
                Map<String, Object> entry = (Map<String, Object>) o;
                if (String.valueOf(entry.get("owner")).equals(String.valueOf(account.get("email")))) {
                    owned.add(entry);
                }
            }
        }
        return owned;
    }

    /**
     * The "device" of each seeded entry the account owns, but a base station's sub-devices
     * (seeded with a "parent").
     */
    private static List<Object> devicesOf(List<Object> seeded, Map<String, Object> account) {
        List<Object> owned = new ArrayList<>();
        for (Map<String, Object> entry : entriesOf(seeded, account)) {
            if (entry.get("parent") == null) {
                owned.add(entry.get("device"));
            }
        }
        return owned;
    }

    /**
     * AccountManageApi.resetPassword: "mobile", "countryCode" (when the app knows it), the new
     * "password" and the "check_code" sent for a reset (type 2). On success the account's password
     * is the new one, for the cloud and the SMB login alike; the answer is a plain code.
     */
    private Map<String, Object> resetByMobile(Map<String, Object> fields) {
        Map<String, Object> account = findAccount(fields.get("mobile"), fields.get("countryCode"));
        if (account == null) {
            return cloudError(NO_SUCH_MOBILE);
        }
        int code = checkCode(fields.get("mobile"), CODE_RESET, fields.get("check_code"));
        if (code == 0) {
            account.put("passwordMd5", md5(String.valueOf(fields.get("password"))));
        }
        return cloudError(code);
    }

    /**
     * AccountManageApi.postEsdRequest: "email" and "langcode". The reset mail is only logged (as
     * "reset mail for <email>"); an e-mail that no account has fails with UNKNOWN_ACCOUNT.
     */
    private Map<String, Object> forgotPassword(Map<String, Object> fields) {
        Object email = fields.get("email");
        Map<String, Object> answer = new LinkedHashMap<>();
        if (email == null || !String.valueOf(email).contains("@") || findAccount(email, null) == null) {
            answer.put("failflag", UNKNOWN_ACCOUNT);
            answer.put("failmsg", message(UNKNOWN_ACCOUNT));
            return answer;
        }
        System.out.println("reset mail for " + email);
        answer.put("failflag", 0);
        answer.put("failmsg", "");
        return answer;
    }

    /**
     * SmbApiImpl.changePassword: "sessionid" of the SMB login, "password" and "newPassword" as
     * lower-case hex MD5. The old password must be the account's; then the new one is the
     * account's password for every sign-in. Answers a code (ChangePasswordResult).
     */
    private Map<String, Object> smbChangePassword(Map<String, Object> fields) {
        Object sessionId = fields.get("sessionid");
        Map<String, Object> account = sessionId == null ? null : smbSessions.get(String.valueOf(sessionId));
        int code = 0;
        if (account == null) {
            code = INVALID_TOKEN;
        } else if (!passwordMd5(account).equals(String.valueOf(fields.get("password")))) {
            code = ESD_WRONG_PASSWORD;
        } else {
            account.put("passwordMd5", String.valueOf(fields.get("newPassword")));
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", code);
        answer.put("msg", message(code));
        return answer;
    }

    /**
     * AccountManageApi.bindPhone: the cloud "token" of the signed-in account, the "mobile" to bind
     * and the "check_code" sent for binding (type 3). A number that another account has fails.
     * On success the account has that mobile number.
     */
    private Map<String, Object> bindMobile(Map<String, Object> fields) {
        Map<String, Object> account = signedIn(fields);
        if (account == null) {
            return cloudError(INVALID_TOKEN);
        }
        Object mobile = fields.get("mobile");
        Map<String, Object> holder = findAccount(mobile, null);
        if (holder != null && holder != account) {
            return cloudError(MOBILE_EXISTS);
        }
        int code = checkCode(mobile, CODE_BIND, fields.get("check_code"));
        if (code == 0) {
            account.put("mobile", String.valueOf(mobile));
        }
        return cloudError(code);
    }

    /**
     * AccountManageApi.deleteAccount: "email" is the account name as signed in and "password" its
     * password. On success the account is gone, with its tokens and sessions, so it can no longer
     * sign in.
     */
    private Map<String, Object> closeAccount(Map<String, Object> fields) {
        Map<String, Object> account = findAccount(fields.get("email"), null);
        int code = signInCode(account, account != null
                && passwordMd5(account).equals(md5(String.valueOf(fields.get("password")))));
        if (code == 0) {
            accounts.remove(account);
            tokens.values().removeIf(a -> a == account);
            smbSessions.values().removeIf(a -> a == account);
            smbTokens.values().removeIf(a -> a == account);
        }
        return cloudError(code);
    }

    /**
     * DeviceShareApi.getDeviceList: "token" is a cloud token; devicelist holds the account's
     * seeded devices but the sub-devices, or only the one named in "deviceid" (GetDeviceListResult).
     */
    @SuppressWarnings("unchecked")
    private Map<String, Object> deviceList(Map<String, Object> fields) {
        Map<String, Object> account = signedIn(fields);
        if (account == null) {
            return cloudError(INVALID_TOKEN);
        }
        List<Object> list = new ArrayList<>();
        for (Object device : devicesOf(devices, account)) {
            if (fields.get("deviceid") == null || fields.get("deviceid").equals(((Map<String, Object>) device).get("deviceid"))) {
                list.add(device);
            }
        }
        Map<String, Object> answer = cloudError(0);
        answer.put("failflag", 0);
        answer.put("devicelist", list);
        return answer;
    }

    /**
     * SmbApiImpl.getSubDeviceList: "token" is a cloud token, "deviceId" a base station; devicelist
     * holds the entries seeded with that parent for the token's account (GetDeviceListResult).
     */
    private Map<String, Object> subDeviceList(Map<String, Object> fields) {
        Map<String, Object> account = signedIn(fields);
        if (account == null) {
            return cloudError(INVALID_TOKEN);
        }
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> entry : entriesOf(devices, account)) {
            if (String.valueOf(fields.get("deviceId")).equals(entry.get("parent"))) {
                list.add(entry.get("device"));
            }
        }
        Map<String, Object> answer = cloudError(0);
        answer.put("failflag", 0);
        answer.put("devicelist", list);
        return answer;
    }

    /**
     * DeviceUpdateApi.checkDeviceUpdate: "devices" is a JSON array of {"deviceId"}; updateInfo
     * holds the seeded firmware update (serviceType, newServiceVersion, updateType 1 available,
     * 2 forced) of each posted device that has one and has not installed it, with the url of its
     * image (firmwareImage); a device that has installed it gets updateType 0 (none) and its
     * currentServiceVersion.
     */
    @SuppressWarnings("unchecked")
    private Map<String, Object> checkDeviceUpdate(Map<String, Object> fields) {
        Map<String, Object> updateInfo = new LinkedHashMap<>();
        for (Object o : (List<Object>) Json.parse(String.valueOf(fields.get("devices")))) {
            Object id = ((Map<String, Object>) o).get("deviceId");
            Map<String, Object> offer = firmware == null ? null : (Map<String, Object>) firmware.get(String.valueOf(id));
            if (offer != null && !offer.get("newServiceVersion").equals(installed.get(String.valueOf(id)))) {
                Map<String, Object> info = new LinkedHashMap<>(offer);
                info.put("url", cdsUrl + "/auto-update/app/firmware?deviceId=" + id + "&version=" + offer.get("newServiceVersion"));
                updateInfo.put(String.valueOf(id), info);
            } else if (offer != null) {
                Map<String, Object> info = new LinkedHashMap<>();
                info.put("serviceType", offer.get("serviceType"));
                info.put("updateType", 0);
                info.put("currentServiceVersion", Collections.singletonMap(String.valueOf(offer.get("serviceType")), installed.get(String.valueOf(id))));
                updateInfo.put(String.valueOf(id), info);
            }
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("failflag", 0);
        answer.put("failmsg", "");
        answer.put("updateInfo", updateInfo);
        return answer;
    }

    /**
     * SettingsClient's saveSettingByPaths: "token", "deviceid" (with "channelNo", a base station
     * and the channel of its sub-device) and "paths" ({path, element}). Kept are the power switch
     * (setting 1815, profile/general/status, "<status>On</status>" or
     * "<status>OffByManual</status>"), which sets the device's deviceStatus, and HD video (setting
     * 30, profile/general/HDVideo, "On" or "Off"), which sets the device's HDVideo that the device
     * lists answer, and the title (profile/general/title), the device's name in the lists, each
     * also from the whole general element (profile/general, the settings page's save); every
     * path is merged into the device's settings profile (getCurrentSetting).
     */
    @SuppressWarnings("unchecked")
    private Map<String, Object> saveSettingByPaths(Map<String, Object> fields) {
        Map<String, Object> account = signedIn(fields);
        if (account == null) {
            return cloudError(INVALID_TOKEN);
        }
        Map<String, Object> device = fields.get("channelNo") == null ? findDevice(account, fields.get("deviceid"))
                : findChannel(account, fields.get("deviceid"), fields.get("channelNo"));
        if (device == null) {
            return cloudError(NO_SUCH_DEVICE);
        }
        for (Object o : (List<Object>) fields.get("paths")) {
            Map<String, Object> path = (Map<String, Object>) o;
            String status = generalValue(path, "status");
            String hdVideo = generalValue(path, "HDVideo");
            String title = generalValue(path, "title");
            if (status != null) {
                device.put("deviceStatus", "On".equals(status) ? STATUS_ON : STATUS_OFF_BY_MANUAL);
            }
            if (hdVideo != null) {
                device.put("HDVideo", hdVideo);
            }
            if (title != null) {
                device.put("devicename", title);
            }
            mergeIntoProfile(device, String.valueOf(path.get("path")), String.valueOf(path.get("element")));
        }
        Map<String, Object> answer = cloudError(0);
        answer.put("failflag", 0);
        return answer;
    }

    /** The general setting's value that the path saves, by its own path or in the whole general element; null when it saves none. */
    private static String generalValue(Map<String, Object> path, String name) {
        return ("profile/general/" + name).equals(path.get("path")) || "profile/general".equals(path.get("path"))
                ? xmlValue(String.valueOf(path.get("element")), name) : null;
    }

    /**
     * SmbApiImpl.addFollow / removeFollow: "sessionid" and "cameraId"; sets the camera's star
     * ("1" followed, "0" not) and answers code 0 (SMBRequestResult).
     */
    private Map<String, Object> star(Map<String, Object> fields, String star) {
        Map<String, Object> account = smbSessions.get(String.valueOf(fields.get("sessionid")));
        Map<String, Object> device = account == null ? null : findDevice(account, fields.get("cameraId"));
        Map<String, Object> answer = new LinkedHashMap<>();
        if (device == null) {
            answer.put("code", account == null ? INVALID_TOKEN : NO_SUCH_DEVICE);
            answer.put("msg", account == null ? "invalid session id" : "no such device");
            return answer;
        }
        device.put("star", star);
        answer.put("code", 0);
        answer.put("msg", "");
        return answer;
    }

    /**
     * DeviceShareApi.cancelShare: "token", "deviceid" and "shareid" of a camera shared with the
     * account; the share is dropped, so the camera leaves the account's list.
     */
    private Map<String, Object> cancelShare(Map<String, Object> fields) {
        Map<String, Object> account = signedIn(fields);
        if (account == null) {
            return cloudError(INVALID_TOKEN);
        }
        Map<String, Object> device = findDevice(account, fields.get("deviceid"));
        if (device == null || !String.valueOf(fields.get("shareid")).equals(device.get("shareid"))) {
            return cloudError(NO_SUCH_DEVICE);
        }
        devices.removeIf(seeded -> ((Map<?, ?>) seeded).get("device") == device);
        Map<String, Object> answer = cloudError(0);
        answer.put("failflag", 0);
        return answer;
    }

    /**
     * The seeded sub-device entry of the account's base station on the channel, or null.
     */
    @SuppressWarnings("unchecked")
    private Map<String, Object> findChannel(Map<String, Object> account, Object parent, Object channelNo) {
        for (Map<String, Object> entry : entriesOf(devices, account)) {
            Map<String, Object> device = (Map<String, Object>) entry.get("device");
            if (String.valueOf(parent).equals(entry.get("parent"))
                    && String.valueOf(channelNo).equals(device.get("channelNo"))) {
                return device;
            }
        }
        return null;
    }

    /**
     * The seeded device entry with the id among the account's devices, or null.
     */
    @SuppressWarnings("unchecked")
    private Map<String, Object> findDevice(Map<String, Object> account, Object deviceId) {
        for (Map<String, Object> entry : entriesOf(devices, account)) {
            Map<String, Object> device = (Map<String, Object>) entry.get("device");
            if (String.valueOf(deviceId).equals(device.get("deviceid"))) {
                return device;
            }
        }
        return null;
    }

    /**
     * The seeded account whose e-mail is name, or whose mobile is name and whose country code is
     * countryCode (any, when none is posted); null when there is none.
     */
    @SuppressWarnings("unchecked")
    private Map<String, Object> findAccount(Object name, Object countryCode) {
        String n = name == null ? "" : String.valueOf(name);
        if (n.isEmpty() || accounts == null) {
            return null;
        }
        for (Object o : accounts) {
            Map<String, Object> account = (Map<String, Object>) o;
            if (n.equals(account.get("email"))) {
                return account;
            }
            if (n.equals(account.get("mobile")) && (countryCode == null
                    || String.valueOf(countryCode).equals(String.valueOf(account.get("countryCode"))))) {
                return account;
            }
        }
        return null;
    }

    /**
     * 0 when the account exists, the password matches and the account is activated; else the
     * code of the first check that fails.
     */
    private static int signInCode(Map<String, Object> account, boolean passwordMatches) {
        if (account == null) {
            return UNKNOWN_ACCOUNT;
        }
        if (!passwordMatches) {
            return WRONG_PASSWORD;
        }
        if (!Boolean.TRUE.equals(account.get("activated"))) {
            return NOT_ACTIVATED;
        }
        return 0;
    }

    /**
     * Lower-case hex MD5 of the account's password: the seeded one, or the last one set by a reset
     * or change (the SMB change sends only the MD5).
     */
    private static String passwordMd5(Map<String, Object> account) {
        Object changed = account.get("passwordMd5");
        return changed != null ? String.valueOf(changed) : md5(String.valueOf(account.get("password")));
    }

    /**
     * The account the posted cloud "token" was issued to, or null.
     */
    private Map<String, Object> signedIn(Map<String, Object> fields) {
        return tokens.get(String.valueOf(fields.get("token")));
    }

    /**
     * A new cloud token for the account, remembered for the token sign-in.
     */
    private String issueToken(Map<String, Object> account) {
        String token = newToken();
        tokens.put(token, account);
        return token;
    }

    private Map<String, Object> cloudLoginAnswer(Map<String, Object> account, String token, Object clientId) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", 0);
        answer.put("error", "");
        answer.put("description", "");
        answer.put("token", token);
        answer.put("shortToken", issueToken(account));
        answer.put("hemuToken", "");
        answer.put("unifiedId", account.get("unifiedId"));
        answer.put("uid", account.get("uid"));
        answer.put("username", account.get("username"));
        answer.put("email", account.get("email"));
        answer.put("mobile", account.get("mobile"));
        answer.put("clientId", clientId == null ? "" : clientId);
        return answer;
    }

    private static Map<String, Object> cloudError(int code) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", code);
        answer.put("error", message(code));
        answer.put("description", message(code));
        return answer;
    }

    private static String message(int code) {
        switch (code) {
            case WRONG_PASSWORD:
                return "wrong password";
            case NOT_ACTIVATED:
                return "account not activated";
            case UNKNOWN_ACCOUNT:
                return "account does not exist";
            case INVALID_TOKEN:
                return "invalid access token";
            case WRONG_CODE:
                return "wrong verification code";
            case MOBILE_EXISTS:
                return "mobile number already registered";
            case NO_SUCH_MOBILE:
                return "no account with this mobile number";
            case ESD_WRONG_PASSWORD:
                return "wrong password";
            case EMAIL_EXISTS:
                return "e-mail already registered";
            case ALREADY_ACTIVATED:
                return "account already activated";
            case NO_SUCH_DEVICE:
                return "no such device";
            case NO_RECORD:
                return "no record in this time";
            default:
                return "";
        }
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * Lower-case hex MD5 of the UTF-8 text, as the app's Md5Utils.getMd5 makes it.
     */
    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xFF));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, Object> error(int code, String message) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", code);
        answer.put("failflag", 1);
        answer.put("failmsg", message);
        return answer;
    }

    /**
     * The request's fields: the JSON object of a "jsonObject=" body, or else the form fields.
     */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> parseFields(String body) {
        if (body.startsWith("jsonObject=")) {
            // The native stand-in's body encryption is identity, so the JSON usually comes as is;
            // a url-encoded one ("%7B...") is decoded first.
            String value = body.substring("jsonObject=".length());
            Object json = Json.parse(value.startsWith("{") ? value : decode(value));
            if (!(json instanceof Map)) {
                throw new IllegalArgumentException("jsonObject is not a JSON object");
            }
            return (Map<String, Object>) json;
        }
        Map<String, Object> fields = new LinkedHashMap<>();
        if (body.isEmpty()) {
            return fields;
        }
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) {
                fields.put(decode(pair), "");
            } else {
                fields.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
            }
        }
        return fields;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * The seeded sections or events of each device, dated back from now: "minutesAgo" is the start,
     * "minutes" or "seconds" the length (none: still going on, end_time 0), "type" an event's
     * type; each gets an id under idKey.
     */
    @SuppressWarnings("unchecked")
    private static Map<String, List<Map<String, Object>>> timed(Map<String, Object> seeded, String idKey, long unit, String lengthKey) {
        Map<String, List<Map<String, Object>>> timed = new HashMap<>();
        long now = System.currentTimeMillis();
        long id = 1;
        for (Map.Entry<String, Object> device : (seeded == null ? new HashMap<String, Object>() : seeded).entrySet()) {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Object o : (List<Object>) device.getValue()) {
                Map<String, Object> entry = (Map<String, Object>) o;
                long start = now - ((Number) entry.get("minutesAgo")).longValue() * 60000L;
                Map<String, Object> item = new LinkedHashMap<>();
                item.put(idKey, idKey.equals("event_id") ? "E" + id++ : (Object) id++);
                if (entry.get("type") != null) {
                    item.put("event_type", entry.get("type"));
                }
                item.put("start_time", start);
                Number length = (Number) entry.get(lengthKey);
                item.put("end_time", length == null ? 0L : start + length.longValue() * unit);
                list.add(item);
            }
            list.sort((a, b) -> Long.compare((Long) b.get("start_time"), (Long) a.get("start_time")));
            timed.put(device.getKey(), list);
        }
        return timed;
    }

    /**
     * The device id the posted "token" may view: one of the signed-in account's devices, or the
     * shared camera a share token was issued for; null otherwise.
     */
    private String viewable(Map<String, Object> fields) {
        Object deviceId = fields.get("device_id");
        String shared = shareTokens.get(String.valueOf(fields.get("token")));
        if (shared != null) {
            return shared.equals(deviceId) ? shared : null;
        }
        Map<String, Object> account = signedIn(fields);
        return account == null || findDevice(account, deviceId) == null ? null : String.valueOf(deviceId);
    }

    private static Map<String, Object> timelineAnswer(int code, Map<String, Object> data) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", code);
        answer.put("msg", message(code));
        answer.put("memo", "");
        if (data != null) {
            answer.put("data", data);
        }
        return answer;
    }

    private static long timeField(Map<String, Object> fields, String key, long otherwise) {
        Object value = fields.get(key);
        return value == null || String.valueOf(value).isEmpty() ? otherwise : Long.parseLong(String.valueOf(value));
    }

    /**
     * TimelineApi.getTimelineRegion: "device_id"'s seeded region (TimelineRegionResult:
     * data.regionList of region, cds_url = this stand-in, start_time "days" back from today, end_time
     * 0 as it still records). A device with no region gets an empty list.
     */
    @SuppressWarnings("unchecked")
    private Map<String, Object> regionList(Map<String, Object> fields) {
        String deviceId = viewable(fields);
        if (deviceId == null) {
            return timelineAnswer(INVALID_TOKEN, null);
        }
        List<Object> list = new ArrayList<>();
        Map<String, Object> seeded = regions == null ? null : (Map<String, Object>) regions.get(deviceId);
        if (seeded != null) {
            Map<String, Object> region = new LinkedHashMap<>();
            region.put("region", seeded.get("region"));
            region.put("cds_url", cdsUrl);
            region.put("traffic_package", "");
            region.put("start_time", System.currentTimeMillis() - ((Number) seeded.get("days")).longValue() * 86400000L);
            region.put("end_time", 0);
            list.add(region);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("regionList", list);
        return timelineAnswer(0, data);
    }

    /**
     * The items (newest first) that overlap start-end (end -1 or missing: up to now), one page of
     * at most pageSize; items starting at or after end are left out, so paging with the oldest
     * start as the next end goes on where the page stopped. An item with end_time 0 goes on still.
     */
    private static Map<String, Object> page(List<Map<String, Object>> items, Map<String, Object> fields, String listKey, Object type) {
        long start = timeField(fields, "start_time", 0);
        long end = timeField(fields, "end_time", -1);
        int pageSize = (int) timeField(fields, "page_size", 100);
        List<Map<String, Object>> found = new ArrayList<>();
        boolean more = false;
        for (Map<String, Object> item : items == null ? new ArrayList<Map<String, Object>>() : items) {
            long s = (Long) item.get("start_time");
            long e = (Long) item.get("end_time");
            if ((e != 0 && e <= start) || (end > 0 && s >= end)
                    || (type != null && !("," + type + ",").contains("," + item.get("event_type") + ","))) {
                continue;
            }
            if (found.size() == pageSize) {
                more = true;
                break;
            }
            found.add(item);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("device_id", fields.get("device_id"));
        data.put("start_time", more ? found.get(found.size() - 1).get("start_time") : start);
        data.put("end_time", end);
        data.put("page_size", pageSize);
        data.put("has_more", more);
        data.put(listKey, found);
        return data;
    }

    /**
     * TimelineApi.listTimelineSectionsByKey: the device's recorded sections in start_time-end_time
     * (GetTimelineSectionListV3Result: data.section_list, has_more).
     */
    private Map<String, Object> sectionList(Map<String, Object> fields) {
        String deviceId = viewable(fields);
        return deviceId == null ? timelineAnswer(INVALID_TOKEN, null)
                : timelineAnswer(0, page(sections.get(deviceId), fields, "section_list", null));
    }

    /**
     * TimelineApi.listTimelineEventsV5 (and the v4 form): the device's events in
     * start_time-end_time, newest first, of the "event_type"s asked for (comma separated, all when
     * none), "page_size" a page (GetTimelineEventListV5Result: data.event_list, has_more).
     */
    private Map<String, Object> eventList(Map<String, Object> fields) {
        String deviceId = viewable(fields);
        Object type = fields.get("event_type");
        return deviceId == null ? timelineAnswer(INVALID_TOKEN, null)
                : timelineAnswer(0, page(events.get(eventKey(deviceId, fields)), fields, "event_list",
                        type == null || String.valueOf(type).isEmpty() ? null : type));
    }

    /**
     * The cloud playback address (ipcamera://{cds}/lecam/v6/section/download?...): a small file, the
     * device's recorded sections, for the token and device_id of its query.
     */
    private Map<String, Object> sectionDownload(Map<String, Object> fields) {
        String deviceId = viewable(fields);
        if (deviceId == null) {
            return timelineAnswer(INVALID_TOKEN, null);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("device_id", deviceId);
        data.put("section_list", sections.get(deviceId));
        return timelineAnswer(0, data);
    }

    /**
     * TimelineApi.syncTimelineClip: a clip "title" of the device's record from start_time to
     * end_time joins the device's clips (the cloud album); a range with no record fails
     * (TimelineClipResult: code, fileId).
     */
    private Map<String, Object> clipMake(Map<String, Object> fields) {
        String deviceId = viewable(fields);
        if (deviceId == null) {
            return timelineAnswer(INVALID_TOKEN, null);
        }
        long start = timeField(fields, "start_time", 0);
        long end = timeField(fields, "end_time", 0);
        if (((List<?>) page(sections.get(deviceId), fields, "section_list", null).get("section_list")).isEmpty() || start >= end) {
            return timelineAnswer(NO_RECORD, null);
        }
        List<Map<String, Object>> album = clips.computeIfAbsent(deviceId, k -> new ArrayList<>());
        Map<String, Object> clip = new LinkedHashMap<>();
        long fileId = 1000 + clips.values().stream().mapToInt(List::size).sum();
        clip.put("file_id", fileId);
        clip.put("device_id", deviceId);
        clip.put("title", fields.get("title"));
        clip.put("start_time", start);
        clip.put("end_time", end);
        clip.put("create_time", System.currentTimeMillis());
        album.add(0, clip);
        System.out.println("clip " + fileId + " of " + deviceId + " from " + start + " to " + end);
        Map<String, Object> answer = timelineAnswer(0, null);
        answer.put("fileId", new ArrayList<Object>(Arrays.asList(fileId)));
        return answer;
    }

    /**
     * TimelineApi.updateTimelineState: the device's record from start_time to end_time is deleted:
     * sections are cut back to outside the range and events starting in it go (CloudRequestResult).
     */
    private Map<String, Object> sectionDelete(Map<String, Object> fields) {
        String deviceId = viewable(fields);
        if (deviceId == null) {
            return cloudError(INVALID_TOKEN);
        }
        long start = timeField(fields, "start_time", 0);
        long end = timeField(fields, "end_time", 0);
        List<Map<String, Object>> kept = new ArrayList<>();
        for (Map<String, Object> section : sections.getOrDefault(deviceId, new ArrayList<>())) {
            long s = (Long) section.get("start_time");
            long e = (Long) section.get("end_time");
            if (e <= start || s >= end) {
                kept.add(section);
                continue;
            }
            if (e > end) {
                Map<String, Object> after = new LinkedHashMap<>(section);
                after.put("start_time", end);
                kept.add(after);
            }
            if (s < start) {
                Map<String, Object> before = new LinkedHashMap<>(section);
                before.put("end_time", start);
                kept.add(before);
            }
        }
        sections.put(deviceId, kept);
        List<Map<String, Object>> deviceEvents = events.get(deviceId);
        if (deviceEvents != null) {
            deviceEvents.removeIf(ev -> (Long) ev.get("start_time") >= start && (Long) ev.get("start_time") < end);
        }
        System.out.println("deleted the record of " + deviceId + " from " + start + " to " + end);
        return cloudError(0);
    }

    /**
     * DeviceShareApi.convertShareIdToToken: "access_token" of the account a camera is shared with and
     * its "share_id" give a token that views that camera's timeline (ShareIdToTokenResult).
     */
    @SuppressWarnings("unchecked")
    private Map<String, Object> shareIdToToken(Map<String, Object> fields) {
        Map<String, Object> account = tokens.get(String.valueOf(fields.get("access_token")));
        if (account == null) {
            return cloudError(INVALID_TOKEN);
        }
        for (Map<String, Object> entry : entriesOf(devices, account)) {
            Map<String, Object> device = (Map<String, Object>) entry.get("device");
            if (String.valueOf(fields.get("share_id")).equals(device.get("shareid")) && !"".equals(device.get("shareid"))) {
                String token = newToken();
                shareTokens.put(token, String.valueOf(device.get("deviceid")));
                Map<String, Object> answer = cloudError(0);
                answer.put("token", token);
                return answer;
            }
        }
        return cloudError(NO_SUCH_DEVICE);
    }

    // Album

    /** Code of a file id the account has no clip under. */
    private static final int FILE_NOT_FOUND = 30001;
    /** Code of a share password that is not 4 digits. */
    private static final int BAD_PASSCODE = 30002;
    /** Each device's allowed clip storage in seconds (seeded under clipStorage). */
    private Map<String, Object> clipStorage;
    /** Shared clips by the token of their link: file_id, passcode, expires. */
    private final Map<String, Map<String, Object>> shares = new HashMap<>();

    /**
     * The seeded clips of the cloud album ("albumClips": title, minutesAgo, seconds, file_type, 100
     * already MP4, others raw) join the clips made later, with their own file ids.
     */
    @SuppressWarnings("unchecked")
    private void seedAlbum(Map<String, Object> seeded, Map<String, Object> storage) {
        clipStorage = storage == null ? new HashMap<>() : storage;
        long now = System.currentTimeMillis();
        long id = 1;
        for (Map.Entry<String, Object> device : (seeded == null ? new HashMap<String, Object>() : seeded).entrySet()) {
            List<Map<String, Object>> album = clips.computeIfAbsent(device.getKey(), k -> new ArrayList<>());
            for (Object o : (List<Object>) device.getValue()) {
                Map<String, Object> entry = (Map<String, Object>) o;
                long start = now - ((Number) entry.get("minutesAgo")).longValue() * 60000L;
                Map<String, Object> clip = new LinkedHashMap<>();
                clip.put("file_id", id++);
                clip.put("device_id", device.getKey());
                clip.put("title", entry.get("title"));
                clip.put("start_time", start);
                clip.put("end_time", start + ((Number) entry.get("seconds")).longValue() * 1000L);
                clip.put("create_time", start);
                clip.put("file_type", entry.get("file_type"));
                album.add(clip);
            }
        }
    }

    /** The clip with the file id among the devices of the token's account, or null. */
    private Map<String, Object> clipOf(Map<String, Object> fields, Object fileId) {
        Map<String, Object> account = signedIn(fields);
        for (Map.Entry<String, List<Map<String, Object>>> device : clips.entrySet()) {
            if (account == null || findDevice(account, device.getKey()) == null) {
                continue;
            }
            for (Map<String, Object> clip : device.getValue()) {
                if (String.valueOf(clip.get("file_id")).equals(String.valueOf(fileId))) {
                    return clip;
                }
            }
        }
        return null;
    }

    private static long durationMs(Map<String, Object> clip) {
        return (Long) clip.get("end_time") - (Long) clip.get("start_time");
    }

    private static boolean isMp4(Map<String, Object> clip) {
        return clip.get("file_type") != null && ((Number) clip.get("file_type")).intValue() == 100;
    }

    /**
     * The clip's file: an MP4 without samples whose mvhd gives its duration (file_type 100), or
     * else the camera's raw form, "RAW " and the duration in ms (4 bytes) padded to 4 KB.
     */
    private static byte[] clipFile(Map<String, Object> clip) {
        int ms = (int) durationMs(clip);
        if (!isMp4(clip)) {
            byte[] raw = new byte[4096];
            System.arraycopy("RAW ".getBytes(StandardCharsets.US_ASCII), 0, raw, 0, 4);
            put32(raw, 4, ms);
            return raw;
        }
        byte[] mp4 = new byte[24 + 8 + 116];
        byte[] ftyp = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'};
        System.arraycopy(ftyp, 0, mp4, 0, 24);
        put32(mp4, 24, 8);
        System.arraycopy("mdat".getBytes(StandardCharsets.US_ASCII), 0, mp4, 28, 4);
        put32(mp4, 32, 116);
        System.arraycopy("moov".getBytes(StandardCharsets.US_ASCII), 0, mp4, 36, 4);
        put32(mp4, 40, 108);
        System.arraycopy("mvhd".getBytes(StandardCharsets.US_ASCII), 0, mp4, 44, 4);
        put32(mp4, 60, 1000);
        put32(mp4, 64, ms);
        put32(mp4, 68, 0x00010000);
        mp4[72] = 1;
        put32(mp4, 84, 0x00010000);
        put32(mp4, 100, 0x00010000);
        put32(mp4, 116, 0x40000000);
        put32(mp4, 144, 1);
        return mp4;
    }

    private static void put32(byte[] b, int at, int v) {
        b[at] = (byte) (v >> 24);
        b[at + 1] = (byte) (v >> 16);
        b[at + 2] = (byte) (v >> 8);
        b[at + 3] = (byte) v;
    }

    /** The clip as GetClipFileList.ClipFileInfo: served by this stand-in (downUrl), in its device's region. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> clipFileInfo(Map<String, Object> clip) {
        Map<String, Object> region = regions == null ? null : (Map<String, Object>) regions.get(clip.get("device_id"));
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("downUrl", cdsUrl);
        info.put("file_id", String.valueOf(clip.get("file_id")));
        info.put("file_name", clip.get("title") == null ? "clip" + clip.get("file_id") : clip.get("title"));
        info.put("file_time", clip.get("start_time"));
        info.put("file_type", isMp4(clip) ? 100 : 0);
        info.put("file_size", clipFile(clip).length);
        info.put("duration", durationMs(clip) / 1000);
        info.put("region", region == null ? "" : region.get("region"));
        return info;
    }

    /**
     * TimelineApi.listClipFiles: the device's clips older than last_clip_time, newest first,
     * page_size a page (GetClipFileListResult: data.data_list, has_more, last_clip_time).
     */
    private Map<String, Object> clipIndexList(Map<String, Object> fields) {
        String deviceId = viewable(fields);
        if (deviceId == null) {
            return timelineAnswer(INVALID_TOKEN, null);
        }
        long last = timeField(fields, "last_clip_time", Long.MAX_VALUE);
        int pageSize = (int) timeField(fields, "page_size", 100);
        List<Map<String, Object>> album = new ArrayList<>(clips.getOrDefault(deviceId, new ArrayList<>()));
        album.sort((a, b) -> Long.compare((Long) b.get("start_time"), (Long) a.get("start_time")));
        List<Object> page = new ArrayList<>();
        boolean more = false;
        for (Map<String, Object> clip : album) {
            if ((Long) clip.get("start_time") >= last) {
                continue;
            }
            if (page.size() == pageSize) {
                more = true;
                break;
            }
            page.add(clipFileInfo(clip));
            last = (Long) clip.get("start_time");
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("device_id", deviceId);
        data.put("page_size", pageSize);
        data.put("has_more", more);
        data.put("last_clip_time", last);
        data.put("data_list", page);
        return timelineAnswer(0, data);
    }

    /**
     * TimelineApi.getClipStorageUsedTime: the seconds the device's clips take and the seconds
     * seeded as its allowance (ClipStorageUsedTime).
     */
    private Map<String, Object> clipUsedTime(Map<String, Object> fields) {
        String deviceId = viewable(fields);
        if (deviceId == null) {
            return cloudError(INVALID_TOKEN);
        }
        long used = 0;
        for (Map<String, Object> clip : clips.getOrDefault(deviceId, new ArrayList<>())) {
            used += durationMs(clip) / 1000;
        }
        Map<String, Object> answer = cloudError(0);
        answer.put("deviceId", deviceId);
        answer.put("usedStorageTime", used);
        answer.put("maxStorageTime", clipStorage.getOrDefault(deviceId, 0L));
        return answer;
    }

    /** TimelineApi.syncTimelineItem: the clips of "fileId" (comma separated) are deleted. */
    private Map<String, Object> fileDelete(Map<String, Object> fields) {
        if (signedIn(fields) == null) {
            return cloudError(INVALID_TOKEN);
        }
        List<Map<String, Object>> found = new ArrayList<>();
        for (String id : String.valueOf(fields.get("fileId")).split(",")) {
            Map<String, Object> clip = clipOf(fields, id);
            if (clip == null) {
                return cloudError(FILE_NOT_FOUND);
            }
            found.add(clip);
        }
        for (Map<String, Object> clip : found) {
            clips.get(clip.get("device_id")).remove(clip);
            System.out.println("deleted clip " + clip.get("file_id") + " of " + clip.get("device_id"));
        }
        return cloudError(0);
    }

    /** TimelineApi.syncTimelineEntry: the clip "fileId" is named "name". */
    private Map<String, Object> fileRename(Map<String, Object> fields) {
        if (signedIn(fields) == null) {
            return cloudError(INVALID_TOKEN);
        }
        Map<String, Object> clip = clipOf(fields, fields.get("fileId"));
        if (clip == null) {
            return cloudError(FILE_NOT_FOUND);
        }
        clip.put("title", fields.get("name"));
        System.out.println("renamed clip " + clip.get("file_id") + " to " + fields.get("name"));
        return cloudError(0);
    }

    /**
     * ShareFileApi.shareTimelineFile: a link to the clip "file_id", valid "validation" days and,
     * with a "passcode" (4 digits), only with it (TimelineShareFileResult: shareUrl).
     */
    private Map<String, Object> shareFile(Map<String, Object> fields) {
        if (signedIn(fields) == null) {
            return cloudError(INVALID_TOKEN);
        }
        Map<String, Object> clip = clipOf(fields, fields.get("file_id"));
        if (clip == null) {
            return cloudError(FILE_NOT_FOUND);
        }
        Object passcode = fields.get("passcode");
        if (passcode != null && !String.valueOf(passcode).matches("[0-9]{4}")) {
            return cloudError(BAD_PASSCODE);
        }
        String token = newToken();
        Map<String, Object> share = new LinkedHashMap<>();
        share.put("file_id", clip.get("file_id"));
        share.put("passcode", passcode);
        share.put("expires", System.currentTimeMillis() + timeField(fields, "validation", 3) * 86400000L);
        shares.put(token, share);
        Map<String, Object> answer = cloudError(0);
        answer.put("shareUrl", new ArrayList<Object>(Arrays.asList(cdsUrl + "/lecam/v1/share/view?share=" + token)));
        return answer;
    }

    /** The page of a share link: the clip's name, time and length, while valid and with its passcode. */
    private Map<String, Object> shareView(Map<String, Object> fields) {
        Map<String, Object> share = shares.get(String.valueOf(fields.get("share")));
        if (share == null || (Long) share.get("expires") < System.currentTimeMillis()) {
            return cloudError(FILE_NOT_FOUND);
        }
        if (share.get("passcode") != null && !share.get("passcode").equals(fields.get("passcode"))) {
            return cloudError(BAD_PASSCODE);
        }
        for (List<Map<String, Object>> album : clips.values()) {
            for (Map<String, Object> clip : album) {
                if (clip.get("file_id").equals(share.get("file_id"))) {
                    Map<String, Object> answer = cloudError(0);
                    answer.put("file_name", clip.get("title"));
                    answer.put("file_time", clip.get("start_time"));
                    answer.put("duration", durationMs(clip) / 1000);
                    return answer;
                }
            }
        }
        return cloudError(FILE_NOT_FOUND);
    }

    /**
     * GET /core/v1/file/thumbnail and /core/v1/file/download (?token=&fileId=): a plain grey JPEG,
     * or the clip's file (see clipFile); 404 for a clip the token's account has not got.
     */
    private void file(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, Object> fields = parseFields(exchange.getRequestURI().getRawQuery() == null ? "" : exchange.getRequestURI().getRawQuery());
        Map<String, Object> clip = clipOf(fields, fields.get("fileId"));
        byte[] bytes = null;
        if (clip != null && path.endsWith("/thumbnail")) {
            java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(320, 180, java.awt.image.BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics g = image.getGraphics();
            g.setColor(java.awt.Color.GRAY);
            g.fillRect(0, 0, 320, 180);
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            javax.imageio.ImageIO.write(image, "jpg", jpeg);
            bytes = jpeg.toByteArray();
        } else if (clip != null && path.endsWith("/download")) {
            bytes = clipFile(clip);
        }
        System.out.println(exchange.getRequestMethod() + " " + path + " " + Json.write(fields));
        System.out.println("  -> " + (bytes == null ? 404 : 200) + " " + (bytes == null ? 0 : bytes.length) + " bytes");
        System.out.flush();
        exchange.getResponseHeaders().set("Content-Type", path.endsWith("/thumbnail") ? "image/jpeg" : "application/octet-stream");
        exchange.sendResponseHeaders(bytes == null ? 404 : 200, bytes == null ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (bytes != null) {
                out.write(bytes);
            }
        }
    }
    // Settings

    /** The firmware version each device has fetched and so installed, by device id. */
    private final Map<String, Object> installed = new HashMap<>();

    /**
     * The firmware image a camera fetches from the url of its update offer ("deviceId",
     * "version"): the seeded offer's "size" bytes (none, 404, for another version); the device has
     * that version installed from then on, so the update is no longer offered.
     */
    @SuppressWarnings("unchecked")
    private Map<String, Object> firmwareImage(Map<String, Object> fields) {
        String id = String.valueOf(fields.get("deviceId"));
        Map<String, Object> offer = firmware == null ? null : (Map<String, Object>) firmware.get(id);
        if (offer == null || !offer.get("newServiceVersion").equals(fields.get("version"))) {
            return null;
        }
        StringBuilder image = new StringBuilder();
        while (image.length() < ((Number) offer.get("size")).intValue()) {
            image.append(id).append(' ').append(offer.get("newServiceVersion")).append('\n');
        }
        installed.put(id, offer.get("newServiceVersion"));
        Map<String, Object> answer = cloudError(0);
        answer.put("image", image.substring(0, ((Number) offer.get("size")).intValue()));
        return answer;
    }

    // Settings profile

    static {
        // The doorbell's settings page (IOTDomainManager.URL_DOOR_BELL_SETTING), a web page as above.
        PAGES.put("/rn/doorbellSetting/setting", "Doorbell Settings");
    }

    /** Each camera's settings document ("<profile><general>...</general></profile>"), by device id. */
    private final Map<String, Object> profiles;

    /**
     * SettingsApi.getCurrentSetting: "token", "deviceid" (with "channelNo", a base station and the
     * channel of its sub-device); content is the camera's settings document (GetCurrentSettingResult).
     */
    private Map<String, Object> currentSetting(Map<String, Object> fields) {
        Map<String, Object> account = signedIn(fields);
        if (account == null) {
            return cloudError(INVALID_TOKEN);
        }
        Map<String, Object> device = fields.get("channelNo") == null ? findDevice(account, fields.get("deviceid"))
                : findChannel(account, fields.get("deviceid"), fields.get("channelNo"));
        if (device == null) {
            return cloudError(NO_SUCH_DEVICE);
        }
        Map<String, Object> answer = cloudError(0);
        answer.put("failflag", 0);
        answer.put("content", profileOf(device));
        return answer;
    }

    /** The device's settings document: as merged so far, else as seeded, else an empty one. */
    private String profileOf(Map<String, Object> device) {
        Object profile = profiles == null ? null : profiles.get(String.valueOf(device.get("deviceid")));
        return profile == null ? "<profile><general></general></profile>" : String.valueOf(profile);
    }

    /**
     * Merges the element at the path ("profile/general/title", "<title>New</title>") into the
     * device's settings document: an element of that name there is replaced by it, or, when both
     * hold elements, gets each of its elements merged in the same way; an element that is no XML is
     * left out.
     */
    private void mergeIntoProfile(Map<String, Object> device, String path, String element) {
        try {
            javax.xml.parsers.DocumentBuilder builder = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder();
            org.w3c.dom.Document profile = builder.parse(new ByteArrayInputStream(profileOf(device).getBytes(StandardCharsets.UTF_8)));
            org.w3c.dom.Node value = profile.importNode(builder.parse(new ByteArrayInputStream(element.getBytes(StandardCharsets.UTF_8))).getDocumentElement(), true);
            String[] names = path.split("/");
            org.w3c.dom.Node parent = profile.getDocumentElement();
            for (int i = 1; i < names.length - 1; i++) {
                org.w3c.dom.Node child = childNamed(parent, names[i]);
                parent = child != null ? child : parent.appendChild(profile.createElement(names[i]));
            }
            mergeElement(parent, value);
            java.io.StringWriter text = new java.io.StringWriter();
            javax.xml.transform.Transformer writer = javax.xml.transform.TransformerFactory.newInstance().newTransformer();
            writer.setOutputProperty(javax.xml.transform.OutputKeys.OMIT_XML_DECLARATION, "yes");
            writer.transform(new javax.xml.transform.dom.DOMSource(profile), new javax.xml.transform.stream.StreamResult(text));
            profiles.put(String.valueOf(device.get("deviceid")), text.toString());
        } catch (Exception e) {
            System.out.println("  not merged into the profile: " + path + " " + element + " (" + e.getMessage() + ")");
        }
    }

    /** Merges the element into the parent's element of its name (see mergeIntoProfile). */
    private static void mergeElement(org.w3c.dom.Node parent, org.w3c.dom.Node value) {
        org.w3c.dom.Node kept = childNamed(parent, value.getNodeName());
        if (kept == null) {
            parent.appendChild(value);
        } else if (!holdsElements(value) || !holdsElements(kept)) {
            parent.replaceChild(value, kept);
        } else {
            for (org.w3c.dom.Node child = value.getFirstChild(); child != null; ) {
                org.w3c.dom.Node next = child.getNextSibling();
                if (child.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE) {
                    mergeElement(kept, child);
                }
                child = next;
            }
        }
    }

    private static org.w3c.dom.Node childNamed(org.w3c.dom.Node parent, String name) {
        for (org.w3c.dom.Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (name.equals(child.getNodeName())) {
                return child;
            }
        }
        return null;
    }

    private static boolean holdsElements(org.w3c.dom.Node node) {
        for (org.w3c.dom.Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE) {
                return true;
            }
        }
        return false;
    }

    // Adding devices and IoT

    /**
     * What a new camera sends once it has read the app's Wi-Fi QR code or heard its SmartLink
     * broadcast (WifiAddRequest): its "deviceid", the "username" and "credential" (the account's
     * short token) it was given. The camera is bound to that account (bindDevice).
     */
    private Map<String, Object> cameraRegister(Map<String, Object> fields) {
        Map<String, Object> account = tokens.get(String.valueOf(fields.get("credential")));
        String username = String.valueOf(fields.get("username"));
        if (account == null || !(username.endsWith(String.valueOf(account.get("email")))
                && !"".equals(account.get("email")) || username.endsWith(String.valueOf(account.get("mobile"))) && !"".equals(account.get("mobile")))) {
            return cloudError(INVALID_TOKEN);
        }
        return bindDevice(account, "device", String.valueOf(fields.get("deviceid")), "deviceid");
    }

    /**
     * RelayApi.bindWiredCamera: "token" (a short token), "deviceid" (a wired camera's MAC) and the
     * "username"; the camera on the network whose id ends with the MAC is bound to the account
     * (bindDevice; EsdRequestResult, a camera bound to another account gives 5019 with that
     * account in "extra").
     */
    private Map<String, Object> bindWiredCamera(Map<String, Object> fields) {
        Map<String, Object> account = signedIn(fields);
        if (account == null) {
            return cloudError(INVALID_TOKEN);
        }
        return bindDevice(account, "device", String.valueOf(fields.get("deviceid")), "deviceid");
    }

    /**
     * Moves the device on the network ("device" a camera, "iot" an IoT device) whose idKey ends
     * with id into the account's list (devices or iotDevices). The answer has both the ESD
     * (failflag, extra) and the IoT (code, msg) form: 0, 5019 when another account has it (that
     * account's e-mail or mobile), NO_SUCH_DEVICE when no such device is on the network.
     */
    @SuppressWarnings("unchecked")
    private Map<String, Object> bindDevice(Map<String, Object> account, String kind, String id, String idKey) {
        Map<String, Object> found = null;
        for (Object o : onlineDevices) {
            Map<String, Object> entry = (Map<String, Object>) o;
            Map<String, Object> device = (Map<String, Object>) entry.get(kind);
            if (device != null && !id.isEmpty() && String.valueOf(device.get(idKey)).toUpperCase().endsWith(id.toUpperCase())) {
                found = entry;
            }
        }
        int code = found == null ? NO_SUCH_DEVICE : found.get("owner") != null && !found.get("owner").equals(account.get("email")) ? 5019 : 0;
        Map<String, Object> answer = cloudError(code);
        answer.put("failflag", code);
        answer.put("msg", code == 5019 ? found.get("owner") : message(code));
        answer.put("extra", code == 5019 ? found.get("owner") : "");
        answer.put("code", String.valueOf(code));
        if (code == 0) {
            onlineDevices.remove(found);
            Map<String, Object> bound = new LinkedHashMap<>();
            bound.put("owner", account.get("email"));
            bound.put("device", found.get(kind));
            ("device".equals(kind) ? devices : iotDevices).add(bound);
            System.out.println("bound " + ((Map<String, Object>) found.get(kind)).get(idKey) + " to " + account.get("email"));
        }
        return answer;
    }

    /**
     * IOTDeviceManager.getGateWayList: the account's gateways (its IoT devices of type "1000") as
     * IOTGateWayInfo (gwMac, gwName, online, defense).
     */
    @SuppressWarnings("unchecked")
    private Map<String, Object> iotGatewayList(Map<String, Object> fields) {
        Map<String, Object> account = signedIn(fields);
        if (account == null) {
            return iotAnswer(String.valueOf(INVALID_TOKEN));
        }
        List<Object> gateways = new ArrayList<>();
        for (Object o : devicesOf(iotDevices, account)) {
            Map<String, Object> device = (Map<String, Object>) o;
            if ("1000".equals(device.get("deviceTypeCode"))) {
                Map<String, Object> gateway = new LinkedHashMap<>();
                gateway.put("gwMac", device.get("sdMac"));
                gateway.put("gwName", device.get("sdName"));
                gateway.put("online", device.get("onlineStatus"));
                gateway.put("defense", device.get("defence"));
                gateway.put("modelId", device.get("modelId"));
                gateways.add(gateway);
            }
        }
        Map<String, Object> answer = iotAnswer("0");
        answer.put("gateWayList", gateways);
        return answer;
    }

    /**
     * IOTDeviceManager.getDeviceList: the sensors of the account's gateway "gwMac".
     */
    @SuppressWarnings("unchecked")
    private Map<String, Object> iotGatewayDevices(Map<String, Object> fields) {
        Map<String, Object> account = signedIn(fields);
        if (account == null) {
            return iotAnswer(String.valueOf(INVALID_TOKEN));
        }
        List<Object> list = new ArrayList<>();
        for (Object o : devicesOf(iotDevices, account)) {
            Map<String, Object> device = (Map<String, Object>) o;
            if (!"1000".equals(device.get("deviceTypeCode")) && String.valueOf(fields.get("gwMac")).equalsIgnoreCase(String.valueOf(device.get("gwMac")))) {
                list.add(device);
            }
        }
        Map<String, Object> answer = iotAnswer("0");
        answer.put("deviceInfoList", list);
        return answer;
    }

    /**
     * IOTDeviceManager.bindGateway ("gwMac") and addDoorLock ("mac"): the gateway or door lock on
     * the network with that MAC joins the account's IoT devices (bindDevice).
     */
    private Map<String, Object> iotBind(Map<String, Object> fields, String macKey) {
        Map<String, Object> account = signedIn(fields);
        if (account == null) {
            return iotAnswer(String.valueOf(INVALID_TOKEN));
        }
        return bindDevice(account, "iot", String.valueOf(fields.get(macKey)), "sdMac");
    }

    /**
     * IOTDeviceManager.addIOTDevice: the account's gateway "gwMac" takes in a sensor of type
     * "deviceTypeCode": the next one on the network of that type that asks to join (iotJoin)
     * joins it.
     */
    @SuppressWarnings("unchecked")
    private Map<String, Object> iotDeviceAdd(Map<String, Object> fields) {
        Map<String, Object> account = signedIn(fields);
        if (account == null) {
            return iotAnswer(String.valueOf(INVALID_TOKEN));
        }
        for (Object o : devicesOf(iotDevices, account)) {
            Map<String, Object> device = (Map<String, Object>) o;
            if ("1000".equals(device.get("deviceTypeCode")) && String.valueOf(fields.get("gwMac")).equalsIgnoreCase(String.valueOf(device.get("sdMac")))) {
                pairing.put(String.valueOf(device.get("sdMac")), String.valueOf(fields.get("deviceTypeCode")));
                return iotAnswer("0");
            }
        }
        return iotAnswer(String.valueOf(NO_SUCH_DEVICE));
    }

    /**
     * IOTDeviceManager.deleteDevice: "type" 1 a gateway (with its sensors), 0 a sensor, by "mac";
     * it leaves the account and is on the network again.
     */
    @SuppressWarnings("unchecked")
    private Map<String, Object> iotDeviceDelete(Map<String, Object> fields) {
        Map<String, Object> account = signedIn(fields);
        if (account == null) {
            return iotAnswer(String.valueOf(INVALID_TOKEN));
        }
        String mac = String.valueOf(fields.get("mac"));
        boolean gateway = "1".equals(String.valueOf(fields.get("type")));
        List<Map<String, Object>> removed = new ArrayList<>();
        for (Map<String, Object> entry : entriesOf(iotDevices, account)) {
            Map<String, Object> device = (Map<String, Object>) entry.get("device");
            if (mac.equalsIgnoreCase(String.valueOf(device.get("sdMac"))) || gateway && mac.equalsIgnoreCase(String.valueOf(device.get("gwMac")))) {
                removed.add(entry);
            }
        }
        if (removed.isEmpty()) {
            return iotAnswer(String.valueOf(NO_SUCH_DEVICE));
        }
        iotDevices.removeAll(removed);
        for (Map<String, Object> entry : removed) {
            Map<String, Object> online = new LinkedHashMap<>();
            online.put("iot", entry.get("device"));
            onlineDevices.add(online);
        }
        return iotAnswer("0");
    }

    /**
     * What a sensor sends when its pairing button is pressed: its "sdMac". It joins the gateway
     * taking in its type (iotDeviceAdd) and that gateway's account; none taking it gives
     * NO_SUCH_DEVICE.
     */
    @SuppressWarnings("unchecked")
    private Map<String, Object> iotJoin(Map<String, Object> fields) {
        for (Object o : onlineDevices) {
            Map<String, Object> sensor = (Map<String, Object>) ((Map<String, Object>) o).get("iot");
            if (sensor == null || !String.valueOf(fields.get("sdMac")).equalsIgnoreCase(String.valueOf(sensor.get("sdMac")))) {
                continue;
            }
            for (Object g : iotDevices) {
                Map<String, Object> gateway = (Map<String, Object>) ((Map<String, Object>) g).get("device");
                if (String.valueOf(sensor.get("deviceTypeCode")).equals(pairing.get(String.valueOf(gateway.get("sdMac"))))) {
                    pairing.remove(String.valueOf(gateway.get("sdMac")));
                    sensor.put("gwMac", gateway.get("sdMac"));
                    onlineDevices.remove(o);
                    Map<String, Object> joined = new LinkedHashMap<>();
                    joined.put("owner", ((Map<String, Object>) g).get("owner"));
                    joined.put("device", sensor);
                    iotDevices.add(joined);
                    System.out.println("sensor " + sensor.get("sdMac") + " joined gateway " + gateway.get("sdMac"));
                    return iotAnswer("0");
                }
            }
        }
        return iotAnswer(String.valueOf(NO_SUCH_DEVICE));
    }

    private static Map<String, Object> iotAnswer(String code) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", code);
        answer.put("msg", "0".equals(code) ? "" : message(Integer.parseInt(code)));
        return answer;
    }

    // Events

    /** Code of a batch of event ids none of which the device has (any more). */
    private static final int NO_SUCH_EVENT = 12003;

    /**
     * Adds the seeded "eventSeries" to the events: for each device a run of "count" events, one
     * "every" seconds back from "secondsAgo" seconds ago, each "seconds" long, their types taken in
     * turn from "types" (so a day can hold more than a page of them). "eventRegions" are regions
     * of devices that have events but no recorded sections (a base station).
     */
    @SuppressWarnings("unchecked")
    private void seedEvents(Map<String, Object> seed) {
        Map<String, Object> seededRegions = (Map<String, Object>) seed.get("eventRegions");
        if (seededRegions != null && regions != null) {
            regions.putAll(seededRegions);
        }
        Map<String, Object> series = (Map<String, Object>) seed.get("eventSeries");
        long now = System.currentTimeMillis();
        for (Map.Entry<String, Object> device : (series == null ? new HashMap<String, Object>() : series).entrySet()) {
            Map<String, Object> rule = (Map<String, Object>) device.getValue();
            List<Object> types = (List<Object>) rule.get("types");
            long every = ((Number) rule.get("every")).longValue() * 1000L;
            long first = now - ((Number) rule.get("secondsAgo")).longValue() * 1000L;
            List<Map<String, Object>> list = events.computeIfAbsent(device.getKey(), k -> new ArrayList<>());
            int count = ((Number) rule.get("count")).intValue();
            for (int i = 0; i < count; i++) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("event_id", device.getKey().substring(device.getKey().length() - 2) + "S" + (i + 1));
                item.put("event_type", types.get(i % types.size()));
                item.put("start_time", first - i * every);
                item.put("end_time", first - i * every + ((Number) rule.get("seconds")).longValue() * 1000L);
                list.add(item);
            }
            list.sort((a, b) -> Long.compare((Long) b.get("start_time"), (Long) a.get("start_time")));
        }
    }

    /**
     * The key of the events asked for: a base station's channel n is asked for with channel_id
     * "n2" (the app's channel number followed by 2) and its events are kept under "device/n";
     * a camera of its own is asked for with "2".
     */
    private static String eventKey(String deviceId, Map<String, Object> fields) {
        String channel = String.valueOf(fields.get("channel_id"));
        return channel.length() > 1 && channel.endsWith("2")
                ? deviceId + "/" + channel.substring(0, channel.length() - 1) : deviceId;
    }

    /**
     * TimelineApi.uploadTimelineIds: the events "event_ids" (comma separated) of "device_id" (and
     * of its channels) are deleted; none of them found fails (CloudRequestResult).
     */
    private Map<String, Object> deleteEventBatch(Map<String, Object> fields) {
        String deviceId = viewable(fields);
        if (deviceId == null) {
            return cloudError(INVALID_TOKEN);
        }
        List<String> ids = Arrays.asList(String.valueOf(fields.get("event_ids")).split(","));
        int deleted = 0;
        for (Map.Entry<String, List<Map<String, Object>>> list : events.entrySet()) {
            if (list.getKey().equals(deviceId) || list.getKey().startsWith(deviceId + "/")) {
                int before = list.getValue().size();
                list.getValue().removeIf(ev -> ids.contains(String.valueOf(ev.get("event_id"))));
                deleted += before - list.getValue().size();
            }
        }
        System.out.println("deleted " + deleted + " events of " + deviceId + ": " + ids);
        return cloudError(deleted == 0 ? NO_SUCH_EVENT : 0);
    }

    /** A plain grey 16x9 JPEG, every event's thumbnail. */
    private static final String EVENT_JPEG = "/9j/4AAQSkZJRgABAgAAAQABAAD/2wBDAAgGBgcGBQgHBwcJCQgKDBQNDAsLDBkSEw8UHRofHh0aHBwgJC4nICIsIxwcKDcpLDAxNDQ0Hyc5PTgyPC4zNDL/wAALCAAJABABAREA/8QAHwAAAQUBAQEBAQEAAAAAAAAAAAECAwQFBgcICQoL/8QAtRAAAgEDAwIEAwUFBAQAAAF9AQIDAAQRBRIhMUEGE1FhByJxFDKBkaEII0KxwRVS0fAkM2JyggkKFhcYGRolJicoKSo0NTY3ODk6Q0RFRkdISUpTVFVWV1hZWmNkZWZnaGlqc3R1dnd4eXqDhIWGh4iJipKTlJWWl5iZmqKjpKWmp6ipqrKztLW2t7i5usLDxMXGx8jJytLT1NXW19jZ2uHi4+Tl5ufo6erx8vP09fb3+Pn6/9oACAEBAAA/ACiiiv/Z";

    /**
     * GET /lecam/v1/event/thumbnail?token&device_id&event_id: the plain JPEG for an event of a
     * device the token may view, 404 for any other.
     */
    private void eventThumbnail(HttpExchange exchange) throws IOException {
        Map<String, Object> fields = parseFields(exchange.getRequestURI().getRawQuery() == null ? "" : exchange.getRequestURI().getRawQuery());
        String deviceId = viewable(fields);
        boolean known = false;
        for (Map.Entry<String, List<Map<String, Object>>> list : events.entrySet()) {
            if (deviceId != null && (list.getKey().equals(deviceId) || list.getKey().startsWith(deviceId + "/"))) {
                known |= list.getValue().stream().anyMatch(ev -> String.valueOf(ev.get("event_id")).equals(fields.get("event_id")));
            }
        }
        byte[] bytes = known ? Base64.getDecoder().decode(EVENT_JPEG) : new byte[0];
        System.out.println("GET " + exchange.getRequestURI().getPath() + " " + Json.write(fields));
        System.out.println("  -> " + (known ? 200 : 404) + " " + bytes.length + " bytes of JPEG");
        System.out.flush();
        exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
        exchange.sendResponseHeaders(known ? 200 : 404, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    // Purchase and splash ad

    /** The stand-in's start: a splash ad's window is seeded as minutes from it. */
    private final long startedAt = System.currentTimeMillis();

    /**
     * The splash ad of the account asking (useremail, its e-mail or user name): the account's
     * seeded "splashAd" (bootstrapPage, useThirdAdsJson), its window (startMinutes, endMinutes)
     * made times from the stand-in's start and its image on this stand-in; nothing for the others.
     */
    @SuppressWarnings("unchecked")
    private Map<String, Object> splashAd(Map<String, Object> fields) {
        Map<String, Object> answer = new LinkedHashMap<>();
        for (Object a : accounts) {
            Map<String, Object> account = (Map<String, Object>) a;
            Object user = fields.get("useremail");
            if (account.get("splashAd") == null || user == null || !(user.equals(account.get("email")) || user.equals(account.get("username")))) {
                continue;
            }
            Map<String, Object> seeded = (Map<String, Object>) account.get("splashAd");
            Map<String, Object> page = new LinkedHashMap<>((Map<String, Object>) seeded.get("bootstrapPage"));
            page.put("startTime", startedAt + ((Number) page.remove("startMinutes")).longValue() * 60000L);
            page.put("endTime", startedAt + ((Number) page.remove("endMinutes")).longValue() * 60000L);
            page.put("imageUrl", cdsUrl + page.get("imageUrl"));
            page.put("value", cdsUrl + page.get("value"));
            answer.put("bootstrapPage", page);
            answer.put("useThirdAdsJson", seeded.get("useThirdAdsJson"));
        }
        return answer;
    }

    /** GET /ms/v1/ads/image/...: a splash ad's image, the plain grey JPEG. */
    private void adImage(HttpExchange exchange) throws IOException {
        byte[] bytes = Base64.getDecoder().decode(EVENT_JPEG);
        System.out.println("GET " + exchange.getRequestURI().getPath() + "\n  -> 200 " + bytes.length + " bytes of JPEG");
        System.out.flush();
        exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    // Push

    /** The phones registered for push, by their "device_unique": token, OS type, account, subscription. */
    private final Map<String, Map<String, Object>> pushPhones = new HashMap<>();

    /**
     * UpnsApi.registerUpns: the signed-in account's phone and its push token (UpnsRegisterResult,
     * code 0); a token no account holds fails.
     */
    private synchronized Map<String, Object> pushRegister(Map<String, Object> fields) {
        Map<String, Object> account = signedIn(fields);
        if (account == null || String.valueOf(fields.getOrDefault("device_token", "")).isEmpty()) {
            return cloudError(INVALID_TOKEN);
        }
        Map<String, Object> phone = new LinkedHashMap<>();
        phone.put("device_token", fields.get("device_token"));
        phone.put("os_type", fields.get("os_type"));
        phone.put("bundle_id", fields.get("bundle_id"));
        phone.put("unifiedId", account.get("unifiedId"));
        phone.put("subscribe_type", fields.get("subscribe_type"));
        pushPhones.put(String.valueOf(fields.get("device_unique")), phone);
        return cloudError(0);
    }

    /**
     * UpnsApi.requestUpns: subscribes a phone the signed-in account registered to all its messages
     * with "subscribe_type" (UpnsRequestResult, code 0); an unregistered phone fails.
     */
    private synchronized Map<String, Object> pushSubscribeAll(Map<String, Object> fields) {
        Map<String, Object> account = signedIn(fields);
        if (account == null) {
            return cloudError(INVALID_TOKEN);
        }
        Map<String, Object> phone = pushPhones.get(String.valueOf(fields.get("device_unique")));
        if (phone == null || !account.get("unifiedId").equals(phone.get("unifiedId"))) {
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("code", 404);
            answer.put("error", "phone not registered");
            return answer;
        }
        phone.put("subscribe_type", fields.get("subscribe_type"));
        phone.put("subscribed", "all");
        return cloudError(0);
    }
}
