package com.garreno.ntc.kok;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The README's start command: runs the app under Robolectric from the manifest's launcher
 * intent (AppScreen) against the server stand-in that runs on its own, reached through the
 * JVM's http.proxyHost / http.proxyPort (127.0.0.1:8080 unless given with -D). The PNG goes to
 * -Dkok.screen (target/screen.png).
 */
public class ShowApp {

	public static void main(String[] args) {
		// exec:java doesn't get Surefire's argLine
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		if (System.getProperty("http.proxyHost") == null) {
			System.setProperty("http.proxyHost", "127.0.0.1");
		}
		if (System.getProperty("http.proxyPort") == null) {
			System.setProperty("http.proxyPort", "8080");
		}
		Result result = JUnitCore.runClasses(AppScreen.class);
		for (Failure f : result.getFailures()) {
			System.out.println(f.getTrace());
		}
		// Robolectric leaves a non-daemon thread behind
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
