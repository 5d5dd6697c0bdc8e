/*
 * Each requested name becomes one Observable: a ready answer when the name is already granted or
 * cannot be asked for, or else a PublishSubject kept in the fragment's map under that name.
 * RxPermissions fills this map and passes only newly added names to fragment.request. The result
 * callback removes each answered subject from the map, emits one Permission through it and
 * completes it. Concatenating the per-name streams keeps the caller's order whatever order the
 * answers arrive in.
 */
package com.mimevel.permissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.subjects.PublishSubject;

/**
 * Runtime permissions as RxJava 2 streams. Permissions that are already granted answer at once;
 * the others are requested (API 23+) through a headless support fragment added to the activity,
 * which receives onRequestPermissionsResult. Subscribe on the main thread.
 */
public class RxPermissions {

    private static final String TAG = "RxPermissions";

    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    /**
     * Emits one {@link Permission} per name, in the given order, then completes.
     */
    public Observable<Permission> requestEach(final String... permissions) {
        // Deferring moves the grant check and the request to subscription time, so each
        // subscription checks the current state again.
        return Observable.defer(new Callable<ObservableSource<Permission>>() {
            @Override
            public ObservableSource<Permission> call() {
                return requestImplementation(permissions);
            }
        });
    }

    private Observable<Permission> requestImplementation(String... permissions) {
        // No names gives a stream that completes without emitting anything.
        if (permissions == null || permissions.length == 0) {
            return Observable.empty();
        }
        List<Observable<Permission>> list = new ArrayList<>(permissions.length);
        List<String> unrequested = new ArrayList<>();
        PermissionsFragment fragment = null;
        for (String permission : permissions) {
            // Checked before the API level, so a granted name is answered at once on every
            // version.
            if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
                list.add(Observable.just(new Permission(permission, true, false)));
                continue;
            }
            if (Build.VERSION.SDK_INT < 23 || !(activity instanceof FragmentActivity)) {
                // Nothing can be asked here: below API 23 permissions come from the manifest.
                list.add(Observable.just(new Permission(permission, false, false)));
                continue;
            }
            // The fragment is looked up at most once per call, and only if some name actually
            // needs asking.
            if (fragment == null) {
                fragment = getFragment((FragmentActivity) activity);
            }
            PublishSubject<Permission> subject = fragment.subjects.get(permission);
            if (subject == null) {
                // A request already running for this name is shared instead of asked twice.
                unrequested.add(permission);
                subject = PublishSubject.create();
                fragment.subjects.put(permission, subject);
            }
            list.add(subject);
        }
        // A non-empty list means the loop reached the fragment lookup, so fragment is not null
        // here.
        if (!unrequested.isEmpty()) {
            fragment.request(unrequested.toArray(new String[0]));
        }
        return Observable.concat(Observable.fromIterable(list));
    }

    private PermissionsFragment getFragment(FragmentActivity fragmentActivity) {
        FragmentManager manager = fragmentActivity.getSupportFragmentManager();
        // Looking the fragment up by tag lets every RxPermissions on the same activity share one
        // fragment and its pending subjects.
        PermissionsFragment fragment = (PermissionsFragment) manager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new PermissionsFragment();
            // commitNow attaches the fragment before request calls requestPermissions on it;
            // allowing state loss lets this run even after the activity's state was saved.
            manager.beginTransaction().add(fragment, TAG).commitNowAllowingStateLoss();
        }
        return fragment;
    }

    /**
     * Headless fragment that asks for permissions and routes the answers to the waiting subjects.
     */
    public static class PermissionsFragment extends Fragment {

        /**
         * Results carrying any other request code are ignored by onRequestPermissionsResult.
         */
        private static final int REQUEST_CODE = 42;

        final Map<String, PublishSubject<Permission>> subjects = new HashMap<>();

        public PermissionsFragment() {
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A retained fragment keeps the same instance, and with it the subjects map, across
            // configuration changes, so pending subscribers still get their answer.
            setRetainInstance(true);
        }

        void request(String[] permissions) {
            requestPermissions(permissions, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                               @NonNull int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            if (requestCode != REQUEST_CODE) {
                return;
            }
            for (int i = 0; i < permissions.length; i++) {
                // Removing the subject lets a later request for the same name ask again; names
                // that nobody is waiting for are skipped.
                PublishSubject<Permission> subject = subjects.remove(permissions[i]);
                if (subject == null) {
                    continue;
                }
                // A missing grant result for a name counts as a denial.
                boolean granted = i < grantResults.length
                        && grantResults[i] == PackageManager.PERMISSION_GRANTED;
                subject.onNext(new Permission(permissions[i], granted,
                        !granted && shouldShowRequestPermissionRationale(permissions[i])));
                subject.onComplete();
            }
            if (permissions.length == 0) {
                // The request was cancelled: everything still waiting counts as denied.
                for (Map.Entry<String, PublishSubject<Permission>> entry : new HashMap<>(subjects).entrySet()) {
                    subjects.remove(entry.getKey());
                    entry.getValue().onNext(new Permission(entry.getKey(), false,
                            shouldShowRequestPermissionRationale(entry.getKey())));
                    entry.getValue().onComplete();
                }
            }
        }
    }
}
