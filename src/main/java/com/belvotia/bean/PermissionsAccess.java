package com.belvotia.bean;

/**
 * 权限及是否已授予
 */
public class PermissionsAccess {
    private final String permissions;
    private final boolean granted;

    public PermissionsAccess(String permissions, boolean granted) {
        this.permissions = permissions;
        this.granted = granted;
    }

    public String getPermissions() {
        return permissions;
    }
}
