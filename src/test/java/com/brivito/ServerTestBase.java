package com.brivito;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brivito.preference.UConfig;
import com.brivito.server.ReplacementServer;
import com.facebook.Session;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the replacement server in-process with its data as shipped, and waits on the main looper.
 * Each test is a new start of the app: the process-wide caches (settings, Facebook session) are
 * dropped as a new process would have them.
 */
public abstract class ServerTestBase {

	@Before
	public void startServer() {
		ReplacementServer.start();
		ReplacementServer.reset();
		ReplacementServer.setSunsetUrl(null);
		UConfig.get(RuntimeEnvironment.getApplication()).setInit(false);
		Session.setActiveSession(null);
		ReflectionHelpers.<List<?>>getStaticField(Session.class, "callbacks").clear();
	}

	/** Runs the main looper until the condition holds: loopj callbacks and AsyncTasks finish there. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
