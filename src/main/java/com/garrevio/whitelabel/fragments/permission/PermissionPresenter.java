package com.garrevio.whitelabel.fragments.permission;

import android.content.pm.PackageManager;

import com.garrevio.whitelabel.activities.startactivity.StartActivity;
import com.garrevio.whitelabel.utils.location.LocationRequester;

import rx.functions.Action1;

/**
 * Takes the answer to the location permission request: the waiting location request goes on or
 * fails, and a grant is passed on as a successful start.
 */
public final class PermissionPresenter {

    /**
     * Must match the code used when asking for location; answers with any other code are ignored.
     */
    public static final int REQUEST_LOCATION = 1201;

    private final Action1<Boolean> onGranted;

    public PermissionPresenter(StartActivity activity, Action1<Boolean> onGranted) {
        this.onGranted = onGranted;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_LOCATION) {
            return;
        }
        // An empty result array, as for an interrupted request, counts as refused.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        // LocationRequester hears every answer, refusals included; only a grant reaches onGranted.
        LocationRequester.onPermissionResult(granted);
        if (granted) {
            onGranted.call(true);
        }
    }
}
