/*
 * Reads and writes camera rows through a ContentResolver at CameraContract.cameraUri, and scopes
 * most of them to the account returned by CloudManager. syncCameras reconciles a server list
 * against the stored rows. It reads the current rows through getCameras, builds an update for each
 * source id already present, an insert for each new one and a delete for each stored id missing
 * from the list, then applies them as one batch under CameraContract.authority. fromCursor maps a
 * row back to a CameraDevice, partly by column position. All methods are static synchronized, so
 * calls from different threads run one at a time.
 */
package com.privarex.devicecomponents.database;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.privarex.devicecomponents.CameraDevice;
import com.v2.clhttpclient.CloudManager;
import com.v2.clsdk.core.ClSdkLog;

import java.util.ArrayList;
import java.util.List;

public class CameraInfoHelper {

    /**
     * Returns the current account's rows sorted by sortindex, with the full default projection. A
     * null account becomes an empty string so the bind argument is never null. The caller owns the
     * cursor and must close it.
     */
    private synchronized static Cursor queryCameras(ContentResolver resolver) {
        String email = CloudManager.getInstance().getAccount();
        String[] selectionArgs = { email == null ? "" : email };
        return resolver.query(
                CameraContract.cameraUri,
                null,
                "email=?",
                selectionArgs,
                "sortindex ASC");
    }

    /**
     * Returns true only when at least one row matched both the current account and the given
     * resourceid.
     */
    public synchronized static boolean deleteCamera(ContentResolver resolver, String mac) {
        String email = CloudManager.getInstance().getAccount();
        String[] selectionArgs = {
                email == null ? "" : email, mac
        };
        boolean res = resolver.delete(CameraContract.cameraUri, "email=? AND resourceid=?",
                selectionArgs) > 0;
        return res;
    }

    /**
     * Compares the given value against the timestamp column. DeviceDBManager writes one shared
     * stamp into every saved camera before syncing, so this removes the current account's rows
     * that the last save did not write.
     */
    static synchronized boolean deleteOutdatedCameras(ContentResolver resolver, String account) {
        String email = CloudManager.getInstance().getAccount();
        String[] selectionArgs = {
                email == null ? "" : email, account
        };
        return resolver.delete(CameraContract.cameraUri, "email=? AND timestamp<>?",
                selectionArgs) > 0;
    }

    /**
     * get cameralist from db
     */
    public synchronized static ArrayList<CameraDevice> getCameras(ContentResolver resolver,
            String func) {
        // Never returns null: a null cursor or an empty result gives an empty list. func only
        // appears in the log line.
        ArrayList<CameraDevice> ret = new ArrayList<CameraDevice>();
        Cursor cameras = null;
        try {
            cameras = queryCameras(resolver);
            if (cameras != null) {
                ClSdkLog.logInfo("CameraInfoHelper", String.format("email = %s, size = %s, func = %s", CloudManager.getInstance().getAccount(), cameras.getCount(),func));
            }
            // moveToFirst is false for an empty cursor, so the do-while never reads a row that is
            // not there.
            if (cameras != null && cameras.moveToFirst()) {
                do {
                    ret.add(fromCursor(cameras));
                } while (cameras.moveToNext());
            }
        } finally {
            // Closing in finally releases the cursor even if fromCursor throws partway through.
            if (cameras != null) {
                cameras.close();
            }
        }
        return ret;
    }

    /**
     * sync the cameralist with a new cameralist , delete if necessary.
     */
    static synchronized boolean syncCameras(ContentResolver resolver, List<CameraDevice> infoList) {
        // A null or empty list returns false without touching the database, so this method alone
        // never clears stored rows for an empty server list.
        if (infoList != null && infoList.size() > 0) {
            try {
                // The stored rows are read before any operation is built. The re-entrant call to
                // the synchronized getCameras is allowed because this thread already holds the
                // class lock.
                ArrayList<CameraDevice> existList = getCameras(resolver, "updateCameras");
                List<String> existSrcIdList = new ArrayList<String>();
                List<String> infoListSrc = new ArrayList<String>();
                for (CameraDevice info : existList) {
                    existSrcIdList.add(info.getSrcId());
                }

                ClSdkLog.logInfo("CameraInfoHelper", "existList size = " + existSrcIdList.size());
                for (String str : existSrcIdList) {
                    ClSdkLog.logInfo("CameraInfoHelper", "str = " + str);
                }

                for (CameraDevice infoServer : infoList) {
                    infoListSrc.add(infoServer.getSrcId());
                }

                ArrayList<ContentProviderOperation> operations = new ArrayList<>();
                boolean hasnew = false;
                for (CameraDevice info : infoList) {
                    // Example: stored ids [A, B] and server ids [B, C] give an update for B, an
                    // insert for C and a delete for A, and the method returns true.
                    if (existSrcIdList.contains(info.getSrcId())) {
                        operations.add(buildUpdateOperation(info));
                    } else {
                        operations.add(buildInsertOperation(info, "updateCameras"));
                        hasnew = true;
                    }
                }

                for (String existInfoSrcId : existSrcIdList) {
                    if (!infoListSrc.contains(existInfoSrcId)) {
                        ClSdkLog.logInfo("CameraInfoHelper", "serverList don't have mac : " + existInfoSrcId);
                        operations.add(buildDeleteOperation(existInfoSrcId));
                    }
                }

                // DeviceDBProvider runs a batch inside one transaction, so if any operation
                // throws, the whole batch is rolled back.
                resolver.applyBatch(CameraContract.authority, operations);
                return hasnew;
            } catch (Exception e) {
                // Any failure gives false, the same value as a successful sync that added no new
                // cameras.
                return false;
            }
        }
        return false;
    }

    /**
     * The email column is filled from the CloudManager account; info.getEmail() only reaches the
     * log. latestdvrcheckedtime takes getPassword() and timestamp takes getAccount(). The store,
     * city, province, country, company and hemu_smb_store_token columns are not set, so they stay
     * null.
     */
    static synchronized ContentProviderOperation buildInsertOperation(CameraDevice info, String func) {
        ClSdkLog.logInfo("CameraInfoHelper", String.format("info.srcId = %s, info.email = %s, func = %s", info.getSrcId(), info.getEmail(), func));
        return ContentProviderOperation
                .newInsert(CameraContract.cameraUri)
                .withValue("email", CloudManager.getInstance().getAccount())
                .withValue("name", info.getName())
                .withValue("resourceid", info.getSrcId())
                .withValue("deviceid", info.getDid())
                .withValue("online", info.isOnline() ? 1 : 0)
                .withValue("livepreviewurl", info.getLiveUrl())
                .withValue("thumbnailurl", info.getThumbnailURL())
                .withValue("latestdvrcheckedtime", info.getPassword())
                .withValue("feature", info.getPtzFeature())
                .withValue("serviceid", info.getServiceId())
                .withValue("timezone", info.getTimeZone())
                .withValue("dvrdays", info.getServiceDays())
                .withValue("dvrstatus", info.getDvrStatus())
                .withValue("dvrservicename", info.getServiceName())
                .withValue("sortindex", info.getIndex())
                .withValue("timestamp", info.getAccount())
                .withValue("hdvideo", info.getHDVideo())
                .withValue("sharestatus", info.getShareState())
                .withValue("shareid", info.getShareId())
                .withValue("supportLiveCtrl", info.isSupportLiveCtrl() ? 1 : 0)
                .withValue("supportViewTimeline", info.isSupportViewTimeline() ? 1 : 0)
                .withValue("parent_mac", info.getRelaySrcId())
                .withValue("model", info.getModel())
                .withValue("device_tag", info.getDeviceTag())
                .withValue("sort_id", info.getSortId())
                .withValue("g4_support", info.isSupportG4NetWork() ? 1 : 0)
                .withValue("device_model_type", info.getCameraModelType())
                .withValue("device_model", info.getModel())
                .withValue("is_dirmant", info.isDormant() ? 1 : 0)
                .withValue("device_type", info.getCameraModelAlias())
                .build();
    }

    /**
     * Writes the same columns as the insert except email, resourceid, deviceid, livepreviewurl and
     * latestdvrcheckedtime, which keep their stored values. The row is matched by the current
     * account plus the source id.
     */
    private synchronized static ContentProviderOperation buildUpdateOperation(CameraDevice info) {
        String email = CloudManager.getInstance().getAccount();
        return ContentProviderOperation
                .newUpdate(CameraContract.cameraUri)
                .withSelection("email =? AND resourceid =?", new String[] {
                        email == null ? "" : email, info.getSrcId()
                })
                .withValue("name", info.getName())
                .withValue("thumbnailurl", info.getThumbnailURL())
                .withValue("feature", info.getPtzFeature())
                .withValue("serviceid", info.getServiceId())
                .withValue("timezone", info.getTimeZone())
                .withValue("dvrdays", info.getServiceDays())
                .withValue("dvrstatus", info.getDvrStatus())
                .withValue("dvrservicename", info.getServiceName())
                .withValue("sortindex", info.getIndex())
                .withValue("timestamp", info.getAccount())
                .withValue("hdvideo", info.getHDVideo())
                .withValue("sharestatus", info.getShareState())
                .withValue("shareid", info.getShareId())
                .withValue("online", info.isOnline() ? 1 : 0)
                .withValue("supportLiveCtrl", info.isSupportLiveCtrl() ? 1 : 0)
                .withValue("supportViewTimeline", info.isSupportViewTimeline() ? 1 : 0)
                .withValue("parent_mac", info.getRelaySrcId())
                .withValue("model", info.getModel())
                .withValue("device_tag", info.getDeviceTag())
                .withValue("sort_id", info.getSortId())
                .withValue("g4_support", info.isSupportG4NetWork() ? 1 : 0)
                .withValue("device_model_type", info.getCameraModelType())
                .withValue("device_model", info.getModel())
                .withValue("is_dirmant", info.isDormant() ? 1 : 0)
                .withValue("device_type", info.getCameraModelAlias())
                .build();
    }

    /**
     * Selects the current account's row whose resourceid equals the stored id that the server list
     * no longer contains.
     */
    private synchronized static ContentProviderOperation buildDeleteOperation(
            String existInfoSrcId) {
        return ContentProviderOperation
                .newDelete(CameraContract.cameraUri)
                .withSelection("email =? AND resourceid =?", new String[] {
                        CloudManager.getInstance().getAccount(),
                        existInfoSrcId
                })
                .build();
    }

    /**
     * update sortId from db
     *
     * @return success number of database row
     */
    public synchronized static int updateSortId(ContentResolver resolver, String mac,
            String sortId) {
        // Matches on resourceid only, with no email filter, so a row with this id under any
        // account is changed. Returns the number of rows updated, which is 0 when the id is
        // unknown.
        String[] selectionArgs = new String[] {
                mac
        };
        ContentValues values = new ContentValues();
        values.put("sort_id", sortId);
        return resolver.update(CameraContract.cameraUri, values, "resourceid=?", selectionArgs);
    }

    /**
     * update camera info from db
     *
     * @return success number of database row
     */
    public synchronized static int updateCamera(ContentResolver resolver, CameraDevice info) {
        // Writes the same column set as buildUpdateOperation, but directly and matched only by
        // resourceid. It never inserts, so a camera not yet stored yields 0.
        String[] selectionArgs = new String[] {
                info.getSrcId()
        };
        ContentValues values = new ContentValues();
        values.put("name", info.getName());
        values.put("thumbnailurl", info.getThumbnailURL());
        values.put("feature", info.getPtzFeature());
        values.put("serviceid", info.getServiceId());
        values.put("timezone", info.getTimeZone());
        values.put("dvrdays", info.getServiceDays());
        values.put("dvrstatus", info.getDvrStatus());
        values.put("dvrservicename", info.getServiceName());
        values.put("sortindex", info.getIndex());
        values.put("timestamp", info.getAccount());
        values.put("hdvideo", info.getHDVideo());
        values.put("sharestatus", info.getShareState());
        values.put("shareid", info.getShareId());
        values.put("online", info.isOnline() ? 1 : 0);
        values.put("supportLiveCtrl", info.isSupportLiveCtrl() ? 1 : 0);
        values.put("supportViewTimeline", info.isSupportViewTimeline() ? 1 : 0);
        values.put("parent_mac", info.getRelaySrcId());
        values.put("model", info.getModel());
        values.put("device_tag", info.getDeviceTag());
        values.put("sort_id", info.getSortId());
        values.put("g4_support", info.isSupportG4NetWork() ? 1 : 0);
        values.put("device_model_type", info.getCameraModelType());
        values.put("device_model", info.getModel());
        values.put("is_dirmant", info.isDormant() ? 1 : 0);
        values.put("device_type", info.getCameraModelAlias());
        return resolver.update(CameraContract.cameraUri, values, "resourceid=?", selectionArgs);
    }

    /**
     * parse cursor to CameraDevice
     */
    public synchronized static CameraDevice fromCursor(Cursor cameras) {
        // Positions 0–17, 28, 29, 31 and 32 are correct only for a cursor in the full
        // cameraColumns order, as queryCameras produces. The later fields are looked up by name.
        String email = cameras.getString(1);
        // Position 14 is dvrservicename in cameraColumns; its integer value is what the
        // constructor receives as the second argument.
        int sortListType = cameras.getInt(14);
        CameraDevice info = new CameraDevice(email, sortListType);
        info.setRowId(cameras.getInt(0));
        info.setEmail(cameras.getString(1));
        info.setName(cameras.getString(2));
        info.setSrcId(cameras.getString(3));
        info.setDid(cameras.getString(4));
        // online is stored as 1 or 0. Any other value, including NULL, reads as false.
        info.setOnline(cameras.getInt(5) == 1 ? true : false);
        info.setLiveUrl(cameras.getString(6));
        info.setThumbnailURL(cameras.getString(7));
        info.setPassword(cameras.getString(8));
        info.setPtzFeature(cameras.getInt(9));
        info.setServiceId(cameras.getInt(10));
        info.setTimeZone(cameras.getString(11));
        info.setServiceDays(cameras.getInt(12));
        info.setDvrStatus(cameras.getInt(13));
        info.setServiceName(cameras.getString(14));
        info.setIndex(cameras.getInt(15));
        info.setAccount(cameras.getString(16));
        info.setHDVideo(cameras.getString(17));
        info.setShareState(cameras.getInt(28));
        info.setShareId(cameras.getString(29));
        info.setSupportLiveCtrl(cameras.getInt(31) == 1 ? true : false);
        info.setSupportViewTimeline(cameras.getInt(32) == 1 ? true : false);
        info.bindRelaySrcId(cameras.getString(cameras.getColumnIndex("parent_mac")));
        info.setModel(cameras.getString(cameras.getColumnIndex("model")));
        info.setDeviceTag(cameras.getString(cameras.getColumnIndex("device_tag")));
        info.setSortId(cameras.getString(cameras.getColumnIndex("sort_id")));
        // A NULL g4_support reads as 0 from a SQLite cursor, so cameras from rows created before
        // the column existed come back as not supporting it.
        if (1 == cameras.getInt(cameras.getColumnIndex("g4_support"))) {
            info.setSupportG4NetWork(true);
        } else {
            info.setSupportG4NetWork(false);
        }
        info.setCameraModelType(cameras.getString(cameras.getColumnIndex("device_model_type")));
        // This replaces the model set from the model column above. Both columns are written from
        // getModel(), so they normally hold the same value.
        info.setModel(cameras.getString(cameras.getColumnIndex("device_model")));
        if (1 == cameras.getInt(cameras.getColumnIndex("is_dirmant"))) {
            info.setDormant(true);
        } else {
            info.setDormant(false);
        }
        info.setCameraModelAlias(cameras.getString(cameras.getColumnIndex("device_type")));
        return info;
    }
}
