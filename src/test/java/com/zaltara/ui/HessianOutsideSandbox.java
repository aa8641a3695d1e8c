/*
 * Sets up Robolectric's class instrumentation as AndroidConfigurer does, then excludes the
 * com.caucho. and wordserver. packages, so their classes are loaded outside the sandbox's own
 * loader.
 */
package com.zaltara.ui;

import javax.inject.Inject;

import org.robolectric.config.AndroidConfigurer;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Interceptors;
import org.robolectric.internal.bytecode.ShadowProviders;

/**
 * Keeps Hessian and the stand-in word server out of Robolectric's sandbox, so that the app's
 * Hessian client and the server share one copy of com.caucho, and one server runs for all tests.
 */
public class HessianOutsideSandbox extends AndroidConfigurer {
	/**
	 * Robolectric creates this configurer by injection and hands it the ShadowProviders its base
	 * class needs.
	 */
	@Inject
	public HessianOutsideSandbox(ShadowProviders shadowProviders) {
		super(shadowProviders);
	}

	@Override
	public void configure(InstrumentationConfiguration.Builder builder, Interceptors interceptors) {
		super.configure(builder, interceptors);
		builder.doNotAcquirePackage("com.caucho.");
		builder.doNotAcquirePackage("wordserver.");
	}
}
