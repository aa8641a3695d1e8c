/*
 * Lazily builds one process-wide Hessian client for the remote word service, probes it with
 * countUser, and publishes it wrapped in MatchWordServiceProxy. A failed probe leaves the shared
 * reference null, so the next getService call retries. resetProxyService rebuilds the client
 * unconditionally and is the path the proxy uses after a failed call.
 */
package com.zaltara.service;

import android.util.Log;

import com.caucho.hessian.client.HessianProxyFactory;
import com.zaltara.base.Common;
import com.cysavik.wordserver.service.MatchWordService;

import java.lang.reflect.Proxy;
import java.net.MalformedURLException;

public class SingletonService {
	private static MatchWordService proxyService = null;
	private static String url = "http://" + Common.SERVER_IP + ":9003/hessian/matchWordService";
	
	private static void init(ClassLoader loader) {		
		HessianProxyFactory factory = new HessianProxyFactory();
		// The read timeout is ten seconds, expressed in milliseconds.
		factory.setReadTimeout(10000);
		factory.setUser("YOUR_HESSIAN_USER");
		factory.setPassword("YOUR_HESSIAN_PASSWORD");
		try {
			MatchWordService service = (MatchWordService) factory.create(MatchWordService.class, url, loader);
			if (service != null) {
				try {
					// Probe call: the proxy is published only if the server answers this.
					service.countUser();
					proxyService = (MatchWordService) Proxy.newProxyInstance(service.getClass().getClassLoader(), service.getClass()
							.getInterfaces(), new MatchWordServiceProxy(service));
				} catch (Exception e) {
					Log.i("HessianRuntimeException", "server connection exception: " + e.getMessage());
					proxyService = null;
				}
			}
		} catch (MalformedURLException e) {
			Log.e("MalformedURLException", e.getMessage().toString());
		}
	}
	
	public static MatchWordService getService(ClassLoader loader){
		// Builds the client only on first use or after a failed probe; otherwise every caller
		// shares the same proxy.
		if(proxyService == null){
			init(loader);
		}
		return proxyService;
	}
	
	public static void resetProxyService(ClassLoader loader){
		init(loader);
	}
}
