package com.brivito;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import com.brivito.server.ReplacementServer;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: the replacement server up, the manifest's launcher activity launched under
 * Robolectric, the screen settled, then the activity on screen and its texts printed and drawn to
 * target/start.png. Run by exec:java (see README); not a test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		ReplacementServer.start();
		Host host = new Host();
		Activity activity = host.start();
		System.out.println("On screen: " + activity.getClass().getName());
		for (String text : host.texts()) System.out.println("  " + text);
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("target/start.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: target/start.png");
	}

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(AppStart.class);
		for (org.junit.runner.notification.Failure failure : result.getFailures()) System.out.println(failure.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
