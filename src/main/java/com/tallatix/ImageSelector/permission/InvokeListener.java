/*
 * Callback that inspects one proxied call and returns the permission type it needs.
 */
package com.tallatix.ImageSelector.permission;

public interface InvokeListener {
    PermissionManager.TPermissionType invoke(InvokeParam invokeParam);
}
