package com.brivito;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brivito.server.ReplacementServer;

import java.util.function.BooleanSupplier;

import org.junit.Before;

/** Starts the replacement server in-process with its data as shipped, and waits on the main looper. */
public abstract class ServerTestBase {

	@Before
	public void startServer() {
		ReplacementServer.start();
		ReplacementServer.reset();
		ReplacementServer.setSunsetUrl(null);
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
