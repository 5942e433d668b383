/*
 * Wraps an ImageSelector in a dynamic proxy so that each call made through the proxy first asks an
 * InvokeListener which permission type the call needs. When that type is anything other than
 * NOT_NEED, the handler passes it to permissionNotify on the proxy. It then runs the same method,
 * with the same arguments, on the wrapped object. Create the handler with of, then call bind,
 * which stores the target and returns the proxy.
 */
package com.tallatix.ImageSelector.permission;

import com.tallatix.ImageSelector.ImageSelector;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Implements the {@link java.lang.reflect.InvocationHandler} to handle the proxy method
 */
public class ImageSelectorInvocationHandler implements InvocationHandler {
    private InvokeListener listener;
    //need to be call method delegate
    private ImageSelector delegate;

    public static ImageSelectorInvocationHandler of(InvokeListener listener) {
        return new ImageSelectorInvocationHandler(listener);
    }

    private ImageSelectorInvocationHandler(InvokeListener listener) {
        this.listener = listener;
    }

    /**
     * The proxy implements every interface of the target's runtime class, so callers must cast it
     * to one of those interfaces, never to the concrete class.
     */
    public Object bind(ImageSelector delegate) {
        this.delegate = delegate;
        return Proxy.newProxyInstance(delegate.getClass().getClassLoader()
                , delegate.getClass().getInterfaces(), this);
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws IllegalAccessException, InvocationTargetException {
        PermissionManager.TPermissionType type = listener.invoke(new InvokeParam(proxy, method, args));
        if (proxy instanceof ImageSelector) {
            if (!PermissionManager.TPermissionType.NOT_NEED.equals(type))
                ((ImageSelector) proxy).permissionNotify(type);
        }
        // invoke on the delegate, not on the proxy itself
        return method.invoke(delegate, args);
    }
}
