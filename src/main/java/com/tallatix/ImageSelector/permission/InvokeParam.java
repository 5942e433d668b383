/*
 * Stores one intercepted proxy call. PermissionManager.handlePermissionsResult later invokes the
 * method on the stored proxy with the same arguments.
 */
package com.tallatix.ImageSelector.permission;

import java.lang.reflect.Method;

/**
 * One call made through the permission proxy, kept so it can be made again once the permission
 * is granted.
 */
public class InvokeParam {
    private final Object proxy;
    private final Method method;
    private final Object[] args;

    public InvokeParam(Object proxy, Method method, Object[] args) {
        this.proxy = proxy;
        this.method = method;
        // Keeps the array reference it is given.
        this.args = args;
    }

    public Object getProxy() {
        return proxy;
    }

    public Method getMethod() {
        return method;
    }

    public Object[] getArgs() {
        return args;
    }
}
