// A small replacement for RxPermissions (com.tbruyelle.rxpermissions, the RxJava 1 line), only the members this app uses:
// on subscription, permissions already granted are answered at once; the others are asked for through the system's
// permission request (from a headless fragment added to the activity) and answered when the user has decided.
package com.tbruyelle.rxpermissions;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.subjects.PublishSubject;

public class RxPermissions {

    static final String TAG = "RxPermissions";

    private final Activity activity;
    private RxPermissionsFragment fragment;

    public RxPermissions(Activity activity) {
        this.activity = activity;
        getFragment();
    }

    private RxPermissionsFragment getFragment() {
        if (fragment == null) {
            FragmentManager manager = activity.getFragmentManager();
            fragment = (RxPermissionsFragment) manager.findFragmentByTag(TAG);
            if (fragment == null) {
                fragment = new RxPermissionsFragment();
                manager.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
                manager.executePendingTransactions();
            }
        }
        return fragment;
    }

    /**
     * One true when all the permissions are granted, else one false.
     */
    public Observable<Boolean> request(final String... permissions) {
        // No permissions gives a single true in this stub, unlike RxPermissions, which throws
        // IllegalArgumentException when given no permission.
        if (permissions == null || permissions.length == 0) {
            return Observable.just(true);
        }
        return requestEach(permissions)
                .buffer(permissions.length)
                .map(new Func1<List<Permission>, Boolean>() {
                    @Override
                    public Boolean call(List<Permission> answers) {
                        for (Permission p : answers) {
                            if (!p.granted) {
                                return false;
                            }
                        }
                        return true;
                    }
                });
    }

    /**
     * One Permission per permission, in the order given.
     */
    public Observable<Permission> requestEach(final String... permissions) {
        // No permissions gives an Observable that completes at once with nothing in this stub,
        // unlike RxPermissions, which throws IllegalArgumentException when given no permission.
        if (permissions == null || permissions.length == 0) {
            return Observable.empty();
        }
        return Observable.defer(new Func0<Observable<Permission>>() {
            @Override
            public Observable<Permission> call() {
                return requestImplementation(permissions);
            }
        });
    }

    private Observable<Permission> requestImplementation(String... permissions) {
        List<Observable<Permission>> list = new ArrayList<>(permissions.length);
        List<String> unrequested = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
                list.add(Observable.just(new Permission(permission, true, false)));
                continue;
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                    || activity.getPackageManager().isPermissionRevokedByPolicy(permission, activity.getPackageName())) {
                list.add(Observable.just(new Permission(permission, false, false)));
                continue;
            }
            PublishSubject<Permission> subject = getFragment().getSubjectByPermission(permission);
            if (subject == null) {
                unrequested.add(permission);
                subject = PublishSubject.create();
                getFragment().setSubjectForPermission(permission, subject);
            }
            list.add(subject);
        }
        if (!unrequested.isEmpty()) {
            getFragment().requestPermissions(unrequested.toArray(new String[0]));
        }
        return Observable.concat(Observable.from(list));
    }
}
