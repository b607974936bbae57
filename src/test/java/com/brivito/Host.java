package com.brivito;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivito.activity.StartActivity;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The host's part that a device would play: launches the manifest's launcher activity, runs the
 * main looper while background work lands, and starts the app's activities as they ask for them
 * (and brings the one below back when the top one finishes).
 */
public class Host {

	final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();

	public Activity start() {
		return start(new Intent(RuntimeEnvironment.getApplication(), StartActivity.class));
	}

	public Activity start(Intent intent) {
		stack.add(Robolectric.buildActivity(StartActivity.class, intent).setup());
		return settle();
	}

	/** The activity on top. */
	public Activity current() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** Runs the looper until nothing new happens for a while: tasks, server answers, activity starts. */
	public Activity settle() {
		Application app = RuntimeEnvironment.getApplication();
		long end = System.currentTimeMillis() + 15000;
		long quietUntil = System.currentTimeMillis() + 1200;
		while (System.currentTimeMillis() < quietUntil && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null && next.getComponent() != null && app.getPackageName().equals(next.getComponent().getPackageName())) {
				if (!stack.isEmpty()) stack.get(stack.size() - 1).pause().stop();
				stack.add(Robolectric.buildActivity(activityClass(next), next).setup());
				quietUntil = System.currentTimeMillis() + 1200;
			}
			while (!stack.isEmpty() && current().isFinishing()) {
				stack.remove(stack.size() - 1).destroy();
				if (!stack.isEmpty()) stack.get(stack.size() - 1).restart().resume();
				quietUntil = System.currentTimeMillis() + 1200;
			}
			sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
		return current();
	}

	@SuppressWarnings("unchecked")
	static Class<? extends Activity> activityClass(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The dialog on screen, if any. */
	public static Dialog dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	/** The texts a user sees: the top activity's, then those of a dialog over it. */
	public List<String> texts() {
		List<String> texts = new ArrayList<String>();
		if (current() != null) collect(current().getWindow().getDecorView(), texts);
		if (dialog() != null) collect(dialog().getWindow().getDecorView(), texts);
		return texts;
	}

	static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
		}
	}

	/** Clicks a view of the top activity (or of the dialog over it) and lets the app go on. */
	public Activity click(int id) {
		View view = dialog() != null ? dialog().findViewById(id) : null;
		if (view == null) view = current().findViewById(id);
		if (view == null) throw new AssertionError("no view " + RuntimeEnvironment.getApplication().getResources().getResourceName(id));
		view.performClick();
		return settle();
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}
}
