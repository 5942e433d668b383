/*
 * Calls android.os.SystemProperties through reflection, finding its methods once at class load. If
 * loading fails, the stack trace is printed and the unfound fields stay null. getProperty then
 * returns null, because the failed invoke is caught.
 */
package com.tallatix.util;

import java.lang.reflect.Method;

public class SystemPropertyReader {
	private static Method getMethod;
	private static Method getWithDefaultMethod;
	private static Method getIntMethod;
	private static Method getLongMethod;
	private static Method getBooleanMethod;
	private static Method setMethod;
	static {
		try {
			initMethods();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Lookups run in order, so if a later method is not found, the fields found before it stay
	 * set. For example, getProperty still works when only the "set" lookup fails.
	 */
	private static void initMethods() throws ClassNotFoundException,
			NoSuchMethodException {
		Class<?> cl = Class.forName("android.os.SystemProperties");
		getMethod = cl.getDeclaredMethod("get", new 
				Class[]{String.class});
		getMethod.setAccessible(true);
		getWithDefaultMethod = cl.getDeclaredMethod("get", new Class[] {
				String.class, String.class });
		getWithDefaultMethod.setAccessible(true);
		getIntMethod = cl.getDeclaredMethod("getInt", new Class[] {
				String.class, int.class });
		getIntMethod.setAccessible(true);
		getLongMethod = cl.getDeclaredMethod("getLong", new 
                Class[]{String.class,long.class});
		getLongMethod.setAccessible(true);
		getBooleanMethod = cl.getDeclaredMethod("getBoolean", new 
                Class[]{String.class,boolean.class});
		getBooleanMethod.setAccessible(true);
		setMethod = cl.getDeclaredMethod("set", new 
                Class[]{String.class,String.class});
		setMethod.setAccessible(true);
		
	}

	/**
	 * Invokes a static method, so the receiver is null. Any failure, including a null getMethod,
	 * yields null instead of an exception.
	 */
	public static String getProperty(String key) {
		try {
			return (String) getMethod.invoke(null, key);
		} catch (Exception e) {
			return null;
		}
	}
}
