/*
 * Immutable holder of one permission name, read through getPermissions.
 */
package com.belvotia.bean;

/**
 * 一项权限
 */
public class PermissionsAccess {
    private final String permissions;

    public PermissionsAccess(String permissions, boolean granted) {
        this.permissions = permissions;
    }

    public String getPermissions() {
        return permissions;
    }
}
