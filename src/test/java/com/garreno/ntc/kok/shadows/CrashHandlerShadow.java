package com.garreno.ntc.kok.shadows;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import unnamed.CrashHandler;

/**
 * The app's crash handler ends the process (System.exit) after writing its report; under
 * Robolectric that would end the whole test JVM. Here an uncaught exception is printed and only
 * its thread ends, so the test that caused it fails on its own.
 */
@Implements(CrashHandler.class)
public class CrashHandlerShadow {
	@Implementation
	protected void uncaughtException(Thread thread, Throwable ex) {
		System.err.println("uncaught in " + thread.getName());
		ex.printStackTrace();
	}
}
