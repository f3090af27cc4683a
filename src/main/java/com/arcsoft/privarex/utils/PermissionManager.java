/*
 * One shared instance holds the listener list. requestPermissions checks which permissions are
 * missing and either reports at once or adds a RequestFragment to the activity. The fragment asks
 * the system, collects the answer in onRequestPermissionsResult and reports back through the
 * shared instance's notifyListeners, then removes itself. Every report goes to all listeners
 * present at that moment, on the calling thread.
 */
package com.arcsoft.privarex.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for runtime permissions from any screen and reports the answer to the listeners added
 * before. Listeners stay until they remove themselves. The system dialog is shown through a
 * fragment without a view added to the FragmentActivity passed in; with another kind of context
 * missing permissions are reported as denied without asking.
 */
public class PermissionManager {
    private static final String FRAGMENT_TAG = "PermissionManager";
    /**
     * Lets the fragment ignore results of requests it did not make.
     */
    private static final int REQUEST_CODE = 101;

    private static PermissionManager instance;

    private final List<PermissionListener> listeners = new ArrayList<PermissionListener>();

    /**
     * Synchronized so two first calls cannot create two instances, which would split the listener
     * list.
     */
    public static synchronized PermissionManager getInstance() {
        if (instance == null) {
            instance = new PermissionManager();
        }
        return instance;
    }

    public PermissionManager addListener(PermissionListener listener) {
        synchronized (listeners) {
            // Null is ignored, and a listener already present is not added twice, so it gets one
            // call per report.
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
        return this;
    }

    public void removeListener(PermissionListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public PermissionManager register(PermissionListener listener) {
        return addListener(listener);
    }

    public void unregister(PermissionListener listener) {
        removeListener(listener);
    }

    public void check(Context context, String... permissions) {
        requestPermissions(context, permissions);
    }

    public void request(Activity activity, String... permissions) {
        requestPermissions(activity, permissions);
    }

    public void requestPermission(Activity activity, String permission) {
        requestPermissions(activity, permission);
    }

    /**
     * Reports at once when every permission is granted or nothing can be asked; otherwise shows
     * the system dialog for the missing ones and reports its answer.
     */
    public void requestPermissions(Context context, String... permissions) {
        List<String> missing = new ArrayList<String>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // With nothing missing, an empty permissions array included, success is reported with the
        // first permission asked or null.
        if (missing.isEmpty()) {
            notifyListeners(permissions.length > 0 ? permissions[0] : null, true, false);
            return;
        }
        // A plain context or a finishing activity cannot host the fragment, so the first missing
        // permission is reported as denied; goToSettings stays false because the system was never
        // asked.
        if (!(context instanceof FragmentActivity) || ((FragmentActivity) context).isFinishing()) {
            notifyListeners(missing.get(0), false, false);
            return;
        }

        RequestFragment fragment = new RequestFragment();
        Bundle args = new Bundle();
        // Only the missing permissions go to the system dialog.
        args.putStringArray("permissions", missing.toArray(new String[missing.size()]));
        fragment.setArguments(args);
        ((FragmentActivity) context).getSupportFragmentManager().beginTransaction()
                .add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
    }

    private void notifyListeners(String permission, boolean granted, boolean goToSettings) {
        List<PermissionListener> copy;
        synchronized (listeners) {
            // A copy, because listeners remove themselves while they are called.
            copy = new ArrayList<PermissionListener>(listeners);
        }
        for (PermissionListener listener : copy) {
            listener.onPermissionResult(permission, granted, goToSettings);
        }
    }

    /**
     * Shows the system dialog for the permissions in its arguments, passes the answer on and
     * removes itself.
     */
    public static class RequestFragment extends Fragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A fragment restored after the activity was recreated is still waiting for its answer.
            if (savedInstanceState == null) {
                requestPermissions(getArguments().getStringArray("permissions"), REQUEST_CODE);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            if (requestCode != REQUEST_CODE) {
                return;
            }
            String denied = null;
            boolean goToSettings = false;
            // Bounded by both arrays, so a shorter answer cannot overrun either one.
            for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    if (denied == null) {
                        denied = permissions[i];
                    }
                    // After a denial, no rationale to show means the system will not ask again;
                    // one such permission is enough to set goToSettings.
                    goToSettings |= !shouldShowRequestPermissionRationale(permissions[i]);
                }
            }
            // An empty answer (the request was interrupted) counts as denied.
            boolean granted = denied == null && grantResults.length > 0;
            // For example, asking for CAMERA and RECORD_AUDIO with the answers granted and denied
            // gives denied = RECORD_AUDIO and granted false; an empty answer falls back to the
            // first permission asked.
            if (!granted && denied == null && permissions.length > 0) {
                denied = permissions[0];
            }
            PermissionManager.getInstance().notifyListeners(granted ? permissions[0] : denied, granted, goToSettings);

            // getFragmentManager is null once the fragment is detached, and then nothing is
            // removed.
            FragmentManager fragmentManager = getFragmentManager();
            if (fragmentManager != null) {
                // State loss is allowed because the answer can arrive after the activity has saved
                // its state.
                fragmentManager.beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }
}
