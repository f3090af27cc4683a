/*
 * Builds a signed image-download URL. It picks the host, switching https to http on staging
 * environments, and reads the current token from CloudManager. It hashes fileIds plus a client,
 * device and token query string with Md5Utils.getMd5 and puts the result in the sig parameter.
 */
package com.v2.clhttpclient.api.model.util;

import com.v2.clhttpclient.CloudManager;
import com.v2.clsdk.core.util.Md5Utils;
import com.v2.clsdk.dns.DnsManager;

public class FormatUtil {

    public static String getDownloadPhotoUrl(String clientId, String fileIds, String deviceId, String serverAddress, String fileId) {
        String host = serverAddress;

        // staging environments are served over plain http
        if (DnsManager.getCurrentEnv() == DnsManager.ServerEnv.Stg ||
                DnsManager.getCurrentEnv() == DnsManager.ServerEnv.StgInt) {
            host = serverAddress.replaceFirst("https", "http");
        }

        String token = CloudManager.getInstance().getToken();
        String token2 = "&" + String.format("client_id=%s&device_id=%s&token=%s", clientId, deviceId, token);

        // The hash input is fileIds immediately followed by &client_id=C&device_id=D&token=T. A
        // null fileIds becomes the text null.
        String sig = Md5Utils.getMd5(fileIds + token2);

        String format = "%s/core/v1/image/download?client_id=%s&device_id=%s&token=%s&sig=%s&file_id=%s";

        return String.format(format, host, clientId, deviceId, token, sig, fileId);
    }
}
