package com.quabetro;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Runs every test of the app in one sandbox, with the served Apache HttpClient (not android-all's
 * old org.apache.http classes) and the backend stand-in running.
 */
public class QuabetroTestRunner extends RobolectricTestRunner {

	public QuabetroTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
		Backend.ensureRunning();
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http.")
				.doNotAcquireClass("org.apache.http.conn.ssl.SSLSocketFactory")
				.build();
	}
}
