/*
 * Declares asynchronous account, follow and device-list calls whose results arrive through a typed
 * ResultCallback. Apart from getSmbDeviceList, which takes an Android Context and a version, the
 * methods take bare string arguments named s, s1, s2, s3 whose meaning the signatures do not
 * state. smbRequestWithThree, smbRequest and removeFollow share SMBRequestResult as their bound.
 */
package com.v2.clhttpclient.api.smb2;

import android.content.Context;

import com.v2.clhttpclient.api.model.ChangePasswordResult;
import com.v2.clhttpclient.api.model.ForgetPasswordResult;
import com.v2.clhttpclient.api.model.GetDeviceListResult;
import com.v2.clhttpclient.api.model.SMBAddFollowResult;
import com.v2.clhttpclient.api.model.SMBGetDeviceListResult;
import com.v2.clhttpclient.api.model.SMBLoginResult;
import com.v2.clhttpclient.api.model.SMBRequestResult;
import com.v2.clhttpclient.api.request.PairChecker;
import com.v2.clhttpclient.api.request.ResultCallback;

/**
 * Adjacent same-typed String arguments mean a swapped pair compiles silently, so callers must
 * follow each signature's order exactly.
 */
public interface SmbApi extends PairChecker {

    <T extends SMBGetDeviceListResult> void getSmbDeviceList(Context context, String version, ResultCallback<T> callback);

    <T extends SMBRequestResult> void smbRequestWithThree(String s1, String s2, String s3, ResultCallback<T> callback);

    <T extends SMBRequestResult> void smbRequest(String s, ResultCallback<T> callback);

    <T extends SMBLoginResult> void smbLogin(String s1, String s2, ResultCallback<T> callback);

    <T extends ForgetPasswordResult> void forgetPassword(String s1, ResultCallback<T> callback);

    <T extends ChangePasswordResult> void changePassword(String s1, String s2, ResultCallback<T> callback);

    <T extends SMBRequestResult> void removeFollow(String s1, ResultCallback<T> callback);

    <T extends SMBAddFollowResult> void addFollow(String s1, String s2, ResultCallback<T> callback);

    <T extends GetDeviceListResult> void getSubDeviceList(String s1, String s2, ResultCallback<T> callback);
}
