package com.velsanix.ecup;

/**
 * The app under Robolectric, which picks this class by its name. Robolectric ends every test by
 * calling onTerminate(), which a phone never calls; the app's own onTerminate() then ends the
 * whole JVM, so here the host's termination stops short of that.
 */
public class TestXCupApplication extends XCupApplication {

	/**
	 * Keep super.onTerminate() out, or the first test to finish stops the whole test run.
	 */
	@Override
	public void onTerminate() {
	}
}
