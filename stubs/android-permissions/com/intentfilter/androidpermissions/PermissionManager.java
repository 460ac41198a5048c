/*
 * Stand-in for com.intentfilter:android-permissions, which no registry here serves: only what
 * MainActivity calls. It answers from the app's real permission state and shows no prompt.
 */
package com.intentfilter.androidpermissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.intentfilter.androidpermissions.models.DeniedPermissions;

import java.util.ArrayList;
import java.util.Collection;

public class PermissionManager {

    private final Context context;

    private PermissionManager(Context context) {
        this.context = context;
    }

    public static PermissionManager getInstance(Context context) {
        return new PermissionManager(context);
    }

    /**
     * Answers once the activity has drawn its first frame, as the library's answer comes after its
     * prompt, so the listener can reach views the activity creates at its first layout.
     */
    public void checkPermissions(Collection<String> permissions, final PermissionRequestListener listener) {
        final ArrayList<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        ((Activity) context).getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                if (denied.isEmpty()) {
                    listener.onPermissionGranted();
                } else {
                    listener.onPermissionDenied(new DeniedPermissions(denied));
                }
            }
        });
    }

    public interface PermissionRequestListener {
        void onPermissionGranted();

        void onPermissionDenied(DeniedPermissions deniedPermissions);
    }
}
