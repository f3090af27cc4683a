/*
 * Requests Android runtime permissions through a headless PermissionFragment added to the activity
 * under tag "b", and exposes results as RxJava Observables of Permission. The fragment is found or
 * added on first use and cached by the supplier, and every check and request goes to it. request
 * and ensure both end in requestMissing, which emits one Permission per name in the given order.
 * Granted or revoked permissions emit at once; pending ones emit through a per-permission
 * PublishSubject kept on the fragment.
 */
package com.zenberix.request;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.functions.Function;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;

public class PermissionRequester {

    /**
     * Finding the fragment by this tag first lets an existing fragment be reused instead of adding
     * a second one.
     */
    static final String fragmentTag = "b";

    @FunctionalInterface
    public interface ValueSupplier<V> {
        V get();
    }

    /**
     * Used only as the trigger item emitted by checkGranted and combine; its value is never read.
     */
    static final Object lock = new Object();

    ValueSupplier<PermissionFragment> fragmentSupplier;

    public PermissionRequester(FragmentActivity activity) {
        fragmentSupplier = createFragmentSupplier(activity.getSupportFragmentManager());
    }

    /**
     * The synchronized getter ensures concurrent first calls find or add the fragment once.
     * Nothing touches the FragmentManager until the first get.
     */
    private ValueSupplier<PermissionFragment> createFragmentSupplier(FragmentManager fragmentManager) {
        return new ValueSupplier<PermissionFragment>() {
            private PermissionFragment fragment;

            @Override
            public PermissionFragment get() {
                return getFragment();
            }

            public synchronized PermissionFragment getFragment() {
                if (fragment == null) {
                    fragment = findOrAddFragment(fragmentManager);
                }
                return fragment;
            }
        };
    }


    /**
     * commitNow attaches the new fragment synchronously, so it is in the manager and findable
     * before this returns.
     */
    private PermissionFragment findOrAddFragment(FragmentManager fragmentManager) {
        PermissionFragment permissionFragment = findFragment(fragmentManager);
        boolean isNewInstance = permissionFragment == null;
        if (isNewInstance) {
            permissionFragment = new PermissionFragment();
            fragmentManager.beginTransaction()
                    .add(permissionFragment, fragmentTag)
                    .commitNow();
        }
        return permissionFragment;
    }

    private PermissionFragment findFragment(FragmentManager fragmentManager) {
        return (PermissionFragment)fragmentManager.findFragmentByTag(fragmentTag);
    }

    /**
     * For use with compose. Each upstream item, merged with the granted check, triggers a full
     * request of all the permissions.
     */
    public <T> ObservableTransformer<T, Permission> ensure(final String... permissions) {
        return new ObservableTransformer<T, Permission>() {
            @Override
            public ObservableSource<Permission> apply(Observable<T> o2) {
                return requestImplementation(o2, permissions);
            }
        };
    }

    public Observable<Permission> request(final String... permissions) {
        return requestImplementation(null, permissions);
    }


    /**
     * The permissions array is required; null or empty throws at once, before any Observable is
     * built.
     */
    private Observable<Permission> requestImplementation(Observable<?>in, final String[] permissions) {
        if (permissions==null||permissions.length==0) {
            throw new IllegalArgumentException("RxPermissions.request/requestEach requires at least one input permission");
        }
        // Each item of the combined stream runs requestMissing once. With request() that is
        // exactly one run. With ensure, when every permission is already granted, the merged lock
        // adds one extra run on top of one per upstream item.
        return combine(in,checkGranted(permissions)).flatMap(new Function() {
            @Override
            public Object apply(Object o) throws Exception {
                return requestMissingFor(o);
            }

            public Observable<Permission> requestMissingFor(Object trigger) {
                return requestMissing(permissions);
            }
        });
    }

    /**
     * Asks the fragment about each permission; the first one not granted yields an empty
     * Observable, and only when all are granted is Observable.just(lock) returned.
     */
    private Observable<?> checkGranted(String... permisstions) {
        // Runs eagerly when requestImplementation is called, so the fragment is created even for
        // request(), whose result ignores this check.
        for (String permission : permisstions) {
            if (!fragmentSupplier.get().isGranted(permission)) {
                return Observable.empty();
            }
        }
        return Observable.just(lock);
    }

    private Observable<?> combine(Observable<?> first, Observable<?>second) {
        // A null upstream is replaced by Observable.just(lock), and the granted check is then dropped.
        if (first==null) {
            return Observable.just(lock);
        }
        return Observable.merge(first,second);
    }

    @TargetApi(23)
    private Observable<Permission> requestMissing(String... permissions) {
        // Entries are added in permission order, and concat below keeps that order in the output.
        List<Observable<Permission>> list = new ArrayList(permissions.length);
        List<String> unrequestedPermissions = new ArrayList<>();

        for (String permission : permissions) {
            fragmentSupplier.get().log("Requesting permission " + permission);
            if (isGranted(permission)) {
                list.add(Observable.just(new Permission(permission, true, false)));
            } else if (isRevoked(permission)) {
                list.add(Observable.just(new Permission(permission, false, false)));
            } else {
                // An existing subject means a request for this permission is already in flight, so
                // it is shared and not sent again.
                PublishSubject<Permission> subject = fragmentSupplier.get().getSubject(permission);
                if (subject == null) {
                    unrequestedPermissions.add(permission);
                    subject = PublishSubject.create();

                    // The subject is stored before requestPermissions so the fragment can find it
                    // when results arrive.
                    fragmentSupplier.get().putSubject(permission, subject);
                }
                list.add(subject);
            }
        }

        // Only permissions not yet in flight go to the system, and they go together in one batch.
        if (!unrequestedPermissions.isEmpty()) {
            String[] unrequestedPermissionArray = unrequestedPermissions.toArray(new String[unrequestedPermissions.size()]);
            requestFromFragment(unrequestedPermissionArray);
        }

        // concat subscribes to each source only after the previous one completes, so results
        // follow the input order.
        return Observable.concat(Observable.fromIterable(list));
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
        // Below API 23 this returns true without asking the fragment.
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

    boolean isAtLeastMarshmallow() {
        // 23 is the Marshmallow API level, the first with runtime permission requests.
        return Build.VERSION.SDK_INT >= 23;
    }
}
