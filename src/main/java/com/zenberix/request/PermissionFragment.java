/*
 * Keeps one PublishSubject per permission name, which a caller stores with putSubject before
 * calling requestPermissions. When the system answers, onRequestPermissionsResult takes each
 * answered permission's subject, emits a Permission with its grant and rationale flags, and
 * completes it. isGranted, hasGranted and isRevoked ask the hosting activity directly, so the
 * fragment must be attached.
 */
package com.zenberix.request;

import android.annotation.TargetApi;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.subjects.PublishSubject;

/**
 * Headless fragment that asks for runtime permissions on behalf of {@link PermissionRequester}
 * and hands each answer to the subject waiting for that permission.
 */
public class PermissionFragment extends Fragment {
    private static final int PERMISSIONS_REQUEST_CODE = 42;

    private final Map<String, PublishSubject<Permission>> subjects = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the subjects map across configuration changes, so an answer
        // that arrives after a rotation still finds its subject.
        setRetainInstance(true);
    }

    @TargetApi(23)
    void requestPermissions(String[] permissions) {
        requestPermissions(permissions, PERMISSIONS_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Answers to other request codes, such as the host's own requests, are ignored.
        if (requestCode != PERMISSIONS_REQUEST_CODE) {
            return;
        }
        for (int i = 0; i < permissions.length; i++) {
            log("onRequestPermissionsResult  " + permissions[i]);
            // Removing the subject rather than reading it gives each subject one answer; a
            // permission with no subject is skipped.
            PublishSubject<Permission> subject = subjects.remove(permissions[i]);
            if (subject == null) {
                continue;
            }
            // grantResults lines up with permissions by index.
            boolean granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
            subject.onNext(new Permission(permissions[i], granted, shouldShowRequestPermissionRationale(permissions[i])));
            // Completing right after onNext ends that permission's stream, so a later request
            // needs a new subject.
            subject.onComplete();
        }
    }

    boolean isGranted(String permission) {
        return hasGranted(permission);
    }

    @TargetApi(23)
    boolean hasGranted(String permission) {
        return getActivity().checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    @TargetApi(23)
    boolean isRevoked(String permission) {
        return getActivity().getPackageManager().isPermissionRevokedByPolicy(permission, getActivity().getPackageName());
    }

    PublishSubject<Permission> getSubject(String permission) {
        return subjects.get(permission);
    }

    void putSubject(String permission, PublishSubject<Permission> subject) {
        subjects.put(permission, subject);
    }

    void log(String message) {
        Log.d("PermissionRequester", message);
    }
}
