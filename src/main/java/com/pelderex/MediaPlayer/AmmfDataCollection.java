/*
 * Builds one nested JSON document of device and app details from numeric item IDs, then writes it
 * to a temp file and hands it to PostUtils.Post. The constructor creates the root with an
 * "appinfo" and a "deviceinfo" object. SetItems routes each ID by its numeric range to
 * SetDeviceInfo or SetAppInfo. Those store the value as a string, creating nested "OS",
 * "processor", "resolution" and "sdkinfo" objects and the "modules" array on first use through
 * GetObjItem and GetArrayItem. Values pile up in the shared root across calls, and Post does not
 * clear them.
 */
package com.pelderex.MediaPlayer;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Media player data collection.
 */
class AmmfDataCollection {

    /**
     * JSON keys for the "deviceinfo" branch; "model" is also used inside the processor object,
     * which is a separate object, so the two keys do not collide.
     */
    private final static String DC_ITEM_DEVICEINFO = "deviceinfo";
    private final static String DC_ITEM_DEVICEINFO_UDID = "udid";
    private final static String DC_ITEM_DEVICEINFO_MODEL = "model";

    /**
     * Keys written inside the nested "OS" object, which GetObjItem creates the first time any OS
     * item is set.
     */
    private final static String DC_ITEM_DEVICEINFO_OS = "OS";
    private final static String DC_ITEM_DEVICEINFO_OS_TYPE = "type";
    private final static String DC_ITEM_DEVICEINFO_OS_VERSION = "version";
    private final static String DC_ITEM_DEVICEINFO_OS_EXTRAFEATURE = "extraFeature";

    /**
     * Keys inside the nested "processor" object; DC_ID_DEVICEINFO_PROCESSOR_CHIPMODEL is stored
     * under this "model" key, not the top-level one.
     */
    private final static String DC_ITEM_DEVICEINFO_PROCESSOR = "processor";
    private final static String DC_ITEM_DEVICEINFO_PROCESSOR_MODEL = "model";
    private final static String DC_ITEM_DEVICEINFO_PROCESSOR_ARCHITECTURE = "architecture";
    private final static String DC_ITEM_DEVICEINFO_PROCESSOR_FEATURES = "features";
    private final static String DC_ITEM_DEVICEINFO_PROCESSOR_CORES = "cores";
    private final static String DC_ITEM_DEVICEINFO_PROCESSOR_EXTRAINFO = "extrainfo";
    private final static String DC_ITEM_DEVICEINFO_PROCESSOR_VENDOR = "vendor";

    /**
     * Keys inside the nested "resolution" object; width and height are stored as strings, so 1920
     * becomes "1920".
     */
    private final static String DC_ITEM_DEVICEINFO_RESOLUTION = "resolution";
    private final static String DC_ITEM_DEVICEINFO_RESOLUTION_WIDTH = "width";
    private final static String DC_ITEM_DEVICEINFO_RESOLUTION_HEIGHT = "height";

    /**
     * Keys for the "appinfo" branch; the licensee ID and the module list live one level down in
     * the "sdkinfo" object.
     */
    private final static String DC_ITEM_APPINFO = "appinfo";
    private final static String DC_ITEM_APPINFO_APPNAME = "appname";
    private final static String DC_ITEM_APPINFO_APPVERSION = "appver";
    private final static String DC_ITEM_APPINFO_SDKINFO = "sdkinfo";
    private final static String DC_ITEM_APPINFO_SDKINFO_LICENSE = "licenseeId";

    /**
     * Values of the "name" field in each entry appended to the "modules" array; they are written
     * as values, never as keys.
     */
    private final static String DC_ITEM_APPINFO_SDKINFO_MODULES = "modules";
    private final static String DC_ITEM_APPINFO_SDKINFO_MODULES_PLATFORM = "platform";
    private final static String DC_ITEM_APPINFO_SDKINFO_MODULES_PLAYER = "player";
    private final static String DC_ITEM_APPINFO_SDKINFO_MODULES_COMMON = "common";
    private final static String DC_ITEM_APPINFO_SDKINFO_MODULES_PARSER = "sourceparser";
    private final static String DC_ITEM_APPINFO_SDKINFO_MODULES_MPPLAT = "mpplat";

    /**
     * The two child objects are the same instances placed into m_jsonRoot, so a put on either
     * shows up in the serialized root without being re-attached.
     */
    private JSONObject m_jsonRoot = null;
    private JSONObject mDeviceInfoJsonObject = null;
    private JSONObject mAppInfoJsonObject = null;

    /**
     * Type codes read only by AddItemToObject to choose how a value is parsed before it is stored.
     */
    public final static int DC_NULL = 0;
    public final static int DC_INT = 1;
    public final static int DC_LONG = 2;
    public final static int DC_FLOAT = 3;
    public final static int DC_DOUBLE = 4;
    public final static int DC_STRING = 5;
    public final static int DC_BOOL = 6;

    //device info
    public final static int DC_ID_DEVICEINFO_BASE = 0x1000;
    /**
     * Device IDs must lie strictly between DC_ID_DEVICEINFO_BASE and DC_ID_APPINFO_BASE for
     * SetItems to route them, so the base value 0x1000 itself is ignored.
     */
    public final static int DC_ID_DEVICEINFO_UDID = 0x1001;
    public final static int DC_ID_DEVICEINFO_MODEL = 0x1002;

    public final static int DC_ID_DEVICEINFO_PROCESSOR_ARCHITECTIRE = 0x1003;
    public final static int DC_ID_DEVICEINFO_PROCESSOR_FEATURES = 0x1004;
    public final static int DC_ID_DEVICEINFO_PROCESSOR_CORES = 0x1005;
    public final static int DC_ID_DEVICEINFO_PROCESSOR_EXTRAINFO = 0x1006;
    public final static int DC_ID_DEVICEINFO_PROCESSOR_VENDOR = 0x1007;
    public final static int DC_ID_DEVICEINFO_PROCESSOR_CHIPMODEL = 0x1008;

    public final static int DC_ID_DEVICEINFO_OS_TYPE = 0x1009;
    public final static int DC_ID_DEVICEINFO_OS_VERSION = 0x100a;
    public final static int DC_ID_DEVICEINFO_OS_EXTRAFEATURE = 0x100b;

    public final static int DC_ID_DEVICEINFO_RESOLUTION_WIDTH = 0x100c;
    public final static int DC_ID_DEVICEINFO_RESOLUTION_HEIGHT = 0x100d;

    /**
     * App IDs must lie strictly between 0x2000 and 0x3000; an ID in range without a case in
     * SetAppInfo, such as 0x2007, reaches the default branch and returns 0 with nothing stored.
     */
    public final static int DC_ID_APPINFO_BASE = 0x2000;
    public final static int DC_ID_APPINFO_APPNAME = 0x2001;
    public final static int DC_ID_APPINFO_APPVERSION = 0x2002;
    public final static int DC_ID_APPINFO_SDK_LICENSEID = 0x2003;
    public final static int DC_ID_APPINFO_SDK_LIBS_PLATFORM = 0x2004;
    public final static int DC_ID_APPINFO_SDK_LIBS_PLAYER = 0x2005;
    public final static int DC_ID_APPINFO_SDK_LIBS_COMMON = 0x2006;
    public final static int DC_ID_APPINFO_SDK_LIBS_ASME = 0x2007;
    public final static int DC_ID_APPINFO_SDK_LIBS_MPPLAT = 0x2008;
    public final static int DC_ID_APPINFO_SDK_LIBS_PARSER = 0x2009;

    // playrecords
    public final static int DC_ID_PLAYRECORDS_BASE = 0x3000;
    /**
     * 0x3005 lies outside both ranges SetItems handles, so passing it returns 0 and stores
     * nothing.
     */
    public final static int DC_ID_PLAYRECORD_NETINFOR_TYPE = 0x3005;

    /**
     * Attaches the empty app and device objects up front, so a Post with no items still sends
     * {"appinfo":{},"deviceinfo":{}}.
     */
    public AmmfDataCollection() throws JSONException {
        m_jsonRoot = new JSONObject();

        mAppInfoJsonObject = new JSONObject();
        if (null != mAppInfoJsonObject) {
            m_jsonRoot.put(DC_ITEM_APPINFO, mAppInfoJsonObject);
        }

        mDeviceInfoJsonObject = new JSONObject();
        if (null != mDeviceInfoJsonObject) {
            m_jsonRoot.put(DC_ITEM_DEVICEINFO, mDeviceInfoJsonObject);
        }
    }

    /**
     * Returns 0 for a stored item and also for any ID it does not recognise, and -1 only when a
     * nested lookup gives null; JSONException from the puts propagates to the caller. Example:
     * 0x100a passes 0x1000 < id < 0x2000 and ends up as deviceinfo.OS.version.
     */
    public int SetItems(int iItemID, Object itemVal) throws JSONException {
        if (m_jsonRoot == null) {
            m_jsonRoot = new JSONObject();
        }

        int iRet = 0;
        if (iItemID > DC_ID_DEVICEINFO_BASE && iItemID < DC_ID_APPINFO_BASE) {
            iRet = SetDeviceInfo(iItemID, itemVal);
        } else if (iItemID > DC_ID_APPINFO_BASE && iItemID < DC_ID_PLAYRECORDS_BASE) {
            iRet = SetAppInfo(iItemID, itemVal);
        }

        return iRet;
    }

    /**
     * Returns -1 when there is no root or when PostUtils.Post throws, and 0 otherwise. The temp
     * file copy is written before the send, whatever the send's outcome.
     */
    public int Post() {
        if (null == m_jsonRoot) {
            return -1;
        }
        // Serializes the current state once, so the file and the posted text are identical.
        String jsonData = m_jsonRoot.toString();
        WriteToFile(jsonData);
        try {
            PostUtils.Post(jsonData);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        return 0;
    }

    /**
     * Each value is stored as itemVal.toString(), so a null itemVal throws NullPointerException,
     * and setting the same ID again overwrites the earlier value.
     */
    private int SetDeviceInfo(int iItemID, Object itemVal) throws JSONException {
        if (mDeviceInfoJsonObject == null) {
            mDeviceInfoJsonObject = new JSONObject();
            if (null != mDeviceInfoJsonObject) {
                m_jsonRoot.put(DC_ITEM_DEVICEINFO, mDeviceInfoJsonObject);
            }
        }

        JSONObject tmpObject = null;
        switch (iItemID) {
            case DC_ID_DEVICEINFO_UDID:
                mDeviceInfoJsonObject.put(DC_ITEM_DEVICEINFO_UDID, itemVal.toString());
                break;

            case DC_ID_DEVICEINFO_MODEL:
                mDeviceInfoJsonObject.put(DC_ITEM_DEVICEINFO_MODEL, itemVal.toString());
                break;

            case DC_ID_DEVICEINFO_OS_TYPE:
                // GetObjItem returns the existing "OS" object or adds an empty one, so type,
                // version and extraFeature end up in one shared object.
                tmpObject = GetObjItem(mDeviceInfoJsonObject, DC_ITEM_DEVICEINFO_OS);
                if (null == tmpObject) {
                    return -1;
                }
                tmpObject.put(DC_ITEM_DEVICEINFO_OS_TYPE, itemVal.toString());
                break;

            case DC_ID_DEVICEINFO_OS_VERSION:
                tmpObject = GetObjItem(mDeviceInfoJsonObject, DC_ITEM_DEVICEINFO_OS);
                if (null == tmpObject) {
                    return -1;
                }
                tmpObject.put(DC_ITEM_DEVICEINFO_OS_VERSION, itemVal.toString());
                break;

            case DC_ID_DEVICEINFO_OS_EXTRAFEATURE:
                tmpObject = GetObjItem(mDeviceInfoJsonObject, DC_ITEM_DEVICEINFO_OS);
                if (null == tmpObject) {
                    return -1;
                }
                tmpObject.put(DC_ITEM_DEVICEINFO_OS_EXTRAFEATURE, itemVal.toString());
                break;

            case DC_ID_DEVICEINFO_PROCESSOR_ARCHITECTIRE:
                // All processor IDs share one "processor" object created on the first such call; a
                // core count of 8 is stored as the string "8".
                tmpObject = GetObjItem(mDeviceInfoJsonObject, DC_ITEM_DEVICEINFO_PROCESSOR);
                if (null == tmpObject) {
                    return -1;
                }
                tmpObject.put(DC_ITEM_DEVICEINFO_PROCESSOR_ARCHITECTURE, itemVal.toString());
                break;

            case DC_ID_DEVICEINFO_PROCESSOR_FEATURES:
                tmpObject = GetObjItem(mDeviceInfoJsonObject, DC_ITEM_DEVICEINFO_PROCESSOR);
                if (null == tmpObject) {
                    return -1;
                }
                tmpObject.put(DC_ITEM_DEVICEINFO_PROCESSOR_FEATURES, itemVal.toString());
                break;

            case DC_ID_DEVICEINFO_PROCESSOR_CORES:
                tmpObject = GetObjItem(mDeviceInfoJsonObject, DC_ITEM_DEVICEINFO_PROCESSOR);
                if (null == tmpObject) {
                    return -1;
                }
                tmpObject.put(DC_ITEM_DEVICEINFO_PROCESSOR_CORES, itemVal.toString());
                break;

            case DC_ID_DEVICEINFO_PROCESSOR_EXTRAINFO:
                tmpObject = GetObjItem(mDeviceInfoJsonObject, DC_ITEM_DEVICEINFO_PROCESSOR);
                if (null == tmpObject) {
                    return -1;
                }
                tmpObject.put(DC_ITEM_DEVICEINFO_PROCESSOR_EXTRAINFO, itemVal.toString());
                break;

            case DC_ID_DEVICEINFO_PROCESSOR_VENDOR:
                tmpObject = GetObjItem(mDeviceInfoJsonObject, DC_ITEM_DEVICEINFO_PROCESSOR);
                if (null == tmpObject) {
                    return -1;
                }
                tmpObject.put(DC_ITEM_DEVICEINFO_PROCESSOR_VENDOR, itemVal.toString());
                break;

            // The chip model goes under processor.model, so it does not overwrite deviceinfo.model
            // set by DC_ID_DEVICEINFO_MODEL.
            case DC_ID_DEVICEINFO_PROCESSOR_CHIPMODEL:
                tmpObject = GetObjItem(mDeviceInfoJsonObject, DC_ITEM_DEVICEINFO_PROCESSOR);
                if (null == tmpObject) {
                    return -1;
                }
                tmpObject.put(DC_ITEM_DEVICEINFO_PROCESSOR_MODEL, itemVal.toString());
                break;

            case DC_ID_DEVICEINFO_RESOLUTION_HEIGHT:
                // Height and width may be set in either order, because both fetch or create the
                // same "resolution" object.
                tmpObject = GetObjItem(mDeviceInfoJsonObject, DC_ITEM_DEVICEINFO_RESOLUTION);
                if (null == tmpObject) {
                    return -1;
                }
                tmpObject.put(DC_ITEM_DEVICEINFO_RESOLUTION_HEIGHT, itemVal.toString());
                break;

            case DC_ID_DEVICEINFO_RESOLUTION_WIDTH:
                tmpObject = GetObjItem(mDeviceInfoJsonObject, DC_ITEM_DEVICEINFO_RESOLUTION);
                if (null == tmpObject) {
                    return -1;
                }
                tmpObject.put(DC_ITEM_DEVICEINFO_RESOLUTION_WIDTH, itemVal.toString());
                break;

            default:
                break;

        }

        return 0;
    }

    /**
     * Top-level app fields overwrite on repeat. Each module ID appends a new entry instead, so the
     * same module ID set twice leaves two entries in "modules".
     */
    private int SetAppInfo(int iItemID, Object itemVal) throws JSONException {
        if (mAppInfoJsonObject == null) {
            mAppInfoJsonObject = new JSONObject();
            if (null != mAppInfoJsonObject) {
                m_jsonRoot.put(DC_ITEM_APPINFO, mAppInfoJsonObject);
            }
        }
        JSONObject tmpObject = null;
        JSONArray tmpArray = null;
        switch (iItemID) {
            case DC_ID_APPINFO_APPNAME:
                mAppInfoJsonObject.put(DC_ITEM_APPINFO_APPNAME, itemVal.toString());
                break;
            case DC_ID_APPINFO_APPVERSION:
                mAppInfoJsonObject.put(DC_ITEM_APPINFO_APPVERSION, itemVal.toString());
                break;
            case DC_ID_APPINFO_SDK_LICENSEID:
                // The licensee ID shares the "sdkinfo" object with the "modules" array that the
                // library cases below create.
                tmpObject = GetObjItem(mAppInfoJsonObject, DC_ITEM_APPINFO_SDKINFO);
                if (null == tmpObject) {
                    return -1;
                }
                tmpObject.put(DC_ITEM_APPINFO_SDKINFO_LICENSE, itemVal.toString());
                break;
            case DC_ID_APPINFO_SDK_LIBS_PLATFORM:
                tmpObject = GetObjItem(mAppInfoJsonObject, DC_ITEM_APPINFO_SDKINFO);
                if (null == tmpObject) {
                    return -1;
                }
                // GetArrayItem creates "modules" on first use. Example: platform "1.2" yields
                // sdkinfo.modules = [{"version":"1.2","name":"platform"}], and a later player call
                // appends a second element.
                tmpArray = GetArrayItem(tmpObject, DC_ITEM_APPINFO_SDKINFO_MODULES);
                if (null == tmpArray) {
                    return -1;
                }

                // tmpObj is declared in this case but is in scope for the whole switch, so the
                // later cases assign to it without declaring it again.
                JSONObject tmpObj = new JSONObject();
                tmpObj.put("version", itemVal.toString());
                tmpObj.put("name", DC_ITEM_APPINFO_SDKINFO_MODULES_PLATFORM);
                tmpArray.put(tmpObj);

                break;

            case DC_ID_APPINFO_SDK_LIBS_PLAYER:
                //modules/array(version:xxx,name:player )
                tmpObject = GetObjItem(mAppInfoJsonObject, DC_ITEM_APPINFO_SDKINFO);
                if (null == tmpObject) {
                    return -1;
                }
                tmpArray = GetArrayItem(tmpObject, DC_ITEM_APPINFO_SDKINFO_MODULES);
                if (null == tmpArray) {
                    return -1;
                }

                tmpObj = new JSONObject();
                tmpObj.put("version", itemVal.toString());
                tmpObj.put("name", DC_ITEM_APPINFO_SDKINFO_MODULES_PLAYER);
                tmpArray.put(tmpObj);

                break;

            case DC_ID_APPINFO_SDK_LIBS_COMMON:
                //modules/array(version:xxx,name:common )
                tmpObject = GetObjItem(mAppInfoJsonObject, DC_ITEM_APPINFO_SDKINFO);
                if (null == tmpObject) {
                    return -1;
                }
                tmpArray = GetArrayItem(tmpObject, DC_ITEM_APPINFO_SDKINFO_MODULES);
                if (null == tmpArray) {
                    return -1;
                }

                tmpObj = new JSONObject();
                tmpObj.put("version", itemVal.toString());
                tmpObj.put("name", DC_ITEM_APPINFO_SDKINFO_MODULES_COMMON);
                tmpArray.put(tmpObj);
                break;

            case DC_ID_APPINFO_SDK_LIBS_MPPLAT:
                //modules/array(version:xxx,name:mpplat )
                tmpObject = GetObjItem(mAppInfoJsonObject, DC_ITEM_APPINFO_SDKINFO);
                if (null == tmpObject) {
                    return -1;
                }
                tmpArray = GetArrayItem(tmpObject, DC_ITEM_APPINFO_SDKINFO_MODULES);
                if (null == tmpArray) {
                    return -1;
                }

                tmpObj = new JSONObject();
                tmpObj.put("version", itemVal.toString());
                tmpObj.put("name", DC_ITEM_APPINFO_SDKINFO_MODULES_MPPLAT);
                tmpArray.put(tmpObj);
                break;

            case DC_ID_APPINFO_SDK_LIBS_PARSER:
                //modules/array(version:xxx,name:sourceparser )
                tmpObject = GetObjItem(mAppInfoJsonObject, DC_ITEM_APPINFO_SDKINFO);
                if (null == tmpObject) {
                    return -1;
                }
                tmpArray = GetArrayItem(tmpObject, DC_ITEM_APPINFO_SDKINFO_MODULES);
                if (null == tmpArray) {
                    return -1;
                }

                tmpObj = new JSONObject();
                tmpObj.put("version", itemVal.toString());
                tmpObj.put("name", DC_ITEM_APPINFO_SDKINFO_MODULES_PARSER);
                tmpArray.put(tmpObj);
                break;

            default:
                break;
        }
        return 0;
    }

    /**
     * Parses strVal.toString() according to iType. Bad numeric text throws NumberFormatException.
     * DC_FLOAT is stored as a double. Boolean.parseBoolean gives false for anything other than
     * "true" in any case. An unknown type stores the string "null", not JSON null. Example: ("3",
     * DC_INT) stores the number 3.
     */
    private int AddItemToObject(JSONObject jsonObj, String strName, int iType, Object strVal) throws JSONException {
        if (jsonObj == null) {
            return -1;
        }

        switch (iType) {
            case DC_INT:
                jsonObj.put(strName, Integer.parseInt(strVal.toString()));
                break;

            case DC_LONG:
                jsonObj.put(strName, Long.parseLong(strVal.toString()));
                break;

            case DC_FLOAT:
            case DC_DOUBLE:
                jsonObj.put(strName, Double.parseDouble(strVal.toString()));
                break;

            case DC_STRING:
                jsonObj.put(strName, strVal.toString());
                break;
            case DC_BOOL:
                jsonObj.put(strName, Boolean.parseBoolean(strVal.toString()));
                break;
            default:
                jsonObj.put(strName, "null");
                break;
        }
        return 0;
    }

    /**
     * Get-or-create. Returns null only for a null root, which is what the callers' -1 checks test
     * for; if the key exists but holds a non-object, getJSONObject throws JSONException.
     */
    private JSONObject GetObjItem(JSONObject objRoot, String strName) throws JSONException {
        JSONObject objItem = null;
        if (objRoot == null) {
            return objItem;
        }

        if (objRoot.has(strName)) {
            objItem = objRoot.getJSONObject(strName);
        } else {
            objItem = new JSONObject();
            objRoot.put(strName, objItem);
        }
        return objItem;
    }

    /**
     * Same get-or-create contract as GetObjItem, but for arrays; a key holding a non-array makes
     * getJSONArray throw JSONException.
     */
    private JSONArray GetArrayItem(JSONObject objRoot, String strName) throws JSONException {
        JSONArray objArray = null;
        if (objRoot == null) {
            return objArray;
        }

        if (objRoot.has(strName)) {
            objArray = objRoot.getJSONArray(strName);
        } else {
            objArray = new JSONArray();
            objRoot.put(strName, objArray);
        }
        return objArray;
    }

    /**
     * Replaces the file in the app's temporary directory on every call; empty input writes nothing. Failures
     * are only logged, and the stream is not closed if write throws.
     */
    private void WriteToFile(String strInfor) {
        if (0 == strInfor.length()) {
            return;
        }

        // The path is the java.io.tmpdir property plus a fixed file name, so every Post overwrites
        // the same file.
        String strFile = System.getProperty("java.io.tmpdir") + "/jsontext.txt";
        File file = new File(strFile);
        // The result of delete is ignored; a failed createNewFile is only logged, and
        // FileOutputStream still attempts to open the file afterwards.
        if (file.exists()) {
            file.delete();
        }

        try {
            file.createNewFile();
        } catch (IOException e) {
            Log.d("ammfDatacollection", e.getMessage());
            e.printStackTrace();
        }

        try {
            FileOutputStream fos = new FileOutputStream(file);
            // getBytes uses the platform default charset for the encoding.
            fos.write(strInfor.getBytes());
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            Log.d("ammfDatacollection", e.getMessage());
            e.printStackTrace();
        } catch (IOException e) {
            Log.d("ammfDatacollection", e.getMessage());
            e.printStackTrace();
        }
    }
}
