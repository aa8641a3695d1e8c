/*
 * Invocation handler for a dynamic proxy that forwards each call to the wrapped object. When the
 * call throws, it logs the exception, asks SingletonService to rebuild the shared client, and
 * returns a fallback value instead of propagating the error.
 */
package com.zaltara.service;

import android.util.Log;

import com.zaltara.base.Common;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class MatchWordServiceProxy implements InvocationHandler{
	private Object object = null;
	
	public MatchWordServiceProxy(Object o){
		this.object = o;
	}
	
	public Object invoke(Object proxy, Method method, Object[] args)
			throws Throwable {
		Object obj = null;
		try {
			obj = method.invoke(object, args);
		} catch (Exception e) {
			Log.i("HessianRuntimeException", "call method " + method.getName() + ", exception name: " + e.getClass().getName());
			SingletonService.resetProxyService(Common.CURRENT_ACTIVITY.getApplicationContext().getClassLoader());
			// Fallbacks are false for boolean, -1 for int, 0 for float, and null for every other
			// return type.
			if(method.getReturnType() == boolean.class)
				obj = Boolean.valueOf(false);
			else if(method.getReturnType() == int.class)
				obj = Integer.valueOf(-1);
			else if(method.getReturnType() == float.class)
				obj = Float.valueOf(0f);
		}
		return obj;
	}

}
