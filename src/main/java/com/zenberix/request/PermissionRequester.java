package com.zenberix.request;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import d.a.b_2;
import d.a.c.e_2;
import d.a.c_2;
import d.a.d_2;
import d.a.g.a_2;

import java.util.ArrayList;
import java.util.List;

public class PermissionRequester {

    /**
     * Fixed tag used to find the headless fragment again, so requesters on one activity share it
     * rather than adding duplicates.
     */
    static final String fragmentTag = "b";

    @FunctionalInterface
    public interface ValueSupplier<V> {
        V get();
    }

    static final Object lock = new Object();

    ValueSupplier<PermissionFragment> fragmentSupplier;

    public PermissionRequester(FragmentActivity activity) {
        fragmentSupplier = createFragmentSupplier(activity.getSupportFragmentManager());
    }

    private ValueSupplier<PermissionFragment> createFragmentSupplier(FragmentManager fragmentManager) {
        return new ValueSupplier<PermissionFragment>() {
            private PermissionFragment fragment;

            @Override
            public PermissionFragment get() {
                return getFragment();
            }

            // Synchronized so concurrent first calls look up or add the fragment only once; later
            // calls return the cached instance.
            public synchronized PermissionFragment getFragment() {
                if (fragment == null) {
                    fragment = findOrAddFragment(fragmentManager);
                }
                return fragment;
            }
        };
    }


    private PermissionFragment findOrAddFragment(FragmentManager fragmentManager) {
        PermissionFragment permissionFragment = findFragment(fragmentManager);
        boolean isNewInstance = permissionFragment == null;
        if (isNewInstance) {
            permissionFragment = new PermissionFragment();
            fragmentManager.beginTransaction()
                    .add(permissionFragment, fragmentTag)
                    .e();
        }
        return permissionFragment;
    }

    private PermissionFragment findFragment(FragmentManager fragmentManager) {
        return (PermissionFragment)fragmentManager.findFragmentByTag(fragmentTag);
    }

    public <T> d_2<T, Permission> ensure(final String... permissions) {
        return new d_2<T, Permission>() {
            @Override
            public c_2<Permission> a(b_2<T> o2) {
                return requestImplementation(o2, permissions);
            }
        };
    }

    public b_2<Permission> request(final String... permissions) {
        return b_2.a(lock).a(ensure(permissions));
    }


    private b_2<Permission> requestImplementation(b_2<?>in, final String[] permissions) {
        // A null or empty permission list is rejected before anything is combined.
        if (permissions==null||permissions.length==0) {
            throw new IllegalArgumentException("RxPermissions.request/requestEach requires at least one input permission");
        }
        return combine(in,checkGranted(permissions)).a(new e_2() {
            @Override
            public Object b(Object o) throws Exception {
                return requestMissingFor(o);
            }

            public b_2<Permission> requestMissingFor(Object trigger) {
                return requestMissing(permissions);
            }
        });
    }

    /**
     * Asks the fragment about each permission; the first one not granted yields b_2.b(), and only
     * when all are granted is b_2.a(lock) returned.
     */
    private b_2<?> checkGranted(String... permisstions) {
        for (String permission : permisstions) {
            if (!fragmentSupplier.get().isGranted(permission)) {
                return b_2.b();
            }
        }
        return b_2.a(lock);
    }

    private b_2<?> combine(b_2<?> first, b_2<?>second) {
        // A null upstream is replaced by b_2.a(lock), and the granted check is then dropped.
        if (first==null) {
            return b_2.a(lock);
        }
        return b_2.a(first,second);
    }

    @TargetApi(23)
    private b_2<Permission> requestMissing(String... permissions) {
        List<b_2<Permission>> list = new ArrayList(permissions.length);
        List<String> unrequestedPermissions = new ArrayList<>();

        // Results go into list in input order. Granted and revoked permissions get an immediate
        // Permission, and the rest wait on a subject kept by the fragment.
        for (String permission : permissions) {
            fragmentSupplier.get().log("Requesting permission " + permission);
            if (isGranted(permission)) {
                list.add(b_2.a(new Permission(permission, true, false)));
            } else if (isRevoked(permission)) {
                list.add(b_2.a(new Permission(permission, false, false)));
            } else {
                a_2<Permission> subject = fragmentSupplier.get().getSubject(permission);
                // An existing subject means this permission is already pending, so it is shared
                // and not requested again. Only new ones go into unrequestedPermissions.
                if (subject == null) {
                    unrequestedPermissions.add(permission);
                    subject = a_2.c();

                    // Stored before requestFromFragment runs, so the fragment holds the subject
                    // before the request is sent.
                    fragmentSupplier.get().putSubject(permission, subject);
                }
                list.add(subject);
            }
        }

        // When every permission is granted, revoked or already pending, the fragment is not asked
        // at all.
        if (!unrequestedPermissions.isEmpty()) {
            String[] unrequestedPermissionArray = unrequestedPermissions.toArray(new String[unrequestedPermissions.size()]);
            requestFromFragment(unrequestedPermissionArray);
        }

        return b_2.a(b_2.a(list));
    }

    @TargetApi(23)
    void requestFromFragment(String[] permissions) {
        this.fragmentSupplier.get().log("requestPermissionsFromFragment " + TextUtils.join(", ", permissions));
        this.fragmentSupplier.get().requestPermissions(permissions);
    }

    /**
     * Returns true if the permission has already been granted.
     * <p>
     * Always true if SDK &lt; 23.
     *
     * @param permission the permission to check.
     */
    public boolean isGranted(String permission) {
        return !isAtLeastMarshmallow() || fragmentSupplier.get().hasGranted(permission);
    }

    /**
     * Returns true if the permission has been revoked.
     * <p>
     * Always false if SDK &lt; 23.
     *
     * @param permission the permission to check.
     */
    public boolean isRevoked(String permission) {
        return isAtLeastMarshmallow() && fragmentSupplier.get().isRevoked(permission);
    }

    /**
     * Runtime permission checks apply from API 23; below it isGranted is always true and isRevoked
     * always false.
     */
    boolean isAtLeastMarshmallow() {
        return Build.VERSION.SDK_INT >= 23;
    }
}
