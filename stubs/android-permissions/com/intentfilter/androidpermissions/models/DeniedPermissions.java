/*
 * Stand-in for com.intentfilter:android-permissions' model of the permissions a check found
 * missing; see PermissionManager beside it.
 */
package com.intentfilter.androidpermissions.models;

import java.util.Collection;

public class DeniedPermissions {

    private final String[] permissions;

    public DeniedPermissions(Collection<String> permissions) {
        this.permissions = permissions.toArray(new String[0]);
    }

    public String[] toArray() {
        return permissions.clone();
    }
}
