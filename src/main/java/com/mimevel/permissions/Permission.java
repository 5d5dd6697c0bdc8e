package com.mimevel.permissions;

/**
 * Result of one runtime permission request.
 */
public class Permission {

    /**
     * Permission name, e.g. android.permission.ACCESS_COARSE_LOCATION.
     */
    public final String name;

    /**
     * Whether the permission is granted.
     */
    public final boolean granted;

    /**
     * Whether the app should explain the request: true after a plain denial, false when it was
     * granted or the user chose "don't ask again".
     */
    public final boolean shouldShowRequestPermissionRationale;

    /**
     * Nothing here ties the flags together; RxPermissions passes false for the rationale flag
     * whenever granted is true.
     */
    public Permission(String name, boolean granted, boolean shouldShowRequestPermissionRationale) {
        this.name = name;
        this.granted = granted;
        this.shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale;
    }
}
