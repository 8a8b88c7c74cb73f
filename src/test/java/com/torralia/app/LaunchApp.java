/*
 * Drives Robolectric activity controllers by hand instead of relying on real activity starts. Each
 * intent the splash started is popped from its shadow, and the named class is built and made
 * visible. Native graphics mode and the 360x640 dp xhdpi qualifier give a 720x1280 pixel window,
 * and the drawn bitmap has real pixels.
 */
package com.torralia.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app as its launcher does (README): the launcher activity, the splash's 2 s, then the
 * activity it started; prints that screen's texts and dialogs and writes target/start-screen.png.
 * Not a test of its own: run it with -Dtest=LaunchApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {

	@Test
	public void launch() throws Exception {
		Intent aLauncher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity aSplash = start(aLauncher);
		// Advances the paused main looper by two seconds, so the splash's delayed work can run.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		Intent aNext = shadowOf(aSplash).getNextStartedActivity();
		// When the splash started nothing, the splash itself is reported.
		Activity aScreen = aNext == null ? aSplash : start(aNext);
		ShadowLooper.idleMainLooper();

		System.out.println("Activity: " + aScreen.getClass().getName() + " \"" + aScreen.getTitle() + "\"");
		printTexts(aScreen.getWindow().getDecorView(), "  ");
		// ShadowDialog keeps every dialog ever shown, so only those still showing are printed.
		for (Dialog aDialog : ShadowDialog.getShownDialogs()) {
			if (aDialog.isShowing()) {
				System.out.println("Dialog: " + aDialog.getClass().getSimpleName());
				printTexts(aDialog.getWindow().getDecorView(), "  ");
			}
		}
		View aRoot = aScreen.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size; a zero width or height would make
		// createBitmap throw.
		Bitmap aBitmap = Bitmap.createBitmap(aRoot.getWidth(), aRoot.getHeight(), Bitmap.Config.ARGB_8888);
		aRoot.draw(new Canvas(aBitmap));
		// The path is relative to the working directory, and the target folder must already exist,
		// or FileOutputStream throws.
		File aPng = new File("target/start-screen.png");
		FileOutputStream aOut = new FileOutputStream(aPng);
		aBitmap.compress(Bitmap.CompressFormat.PNG, 100, aOut);
		aOut.close();
		System.out.println("Screen: " + aPng.getAbsolutePath());
	}

	private static Activity start(Intent pIntent) throws ClassNotFoundException {
		// asSubclass throws ClassCastException when the component is not an Activity.
		Class<? extends Activity> aClass = Class.forName(pIntent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity aActivity = Robolectric.buildActivity(aClass, pIntent).setup().visible().windowFocusChanged(true).get();
		System.out.println("Started " + aClass.getName());
		return aActivity;
	}

	private static void printTexts(View pView, String pIndent) {
		// An invisible view hides its whole subtree, so nothing inside a GONE or INVISIBLE group
		// is printed.
		if (pView.getVisibility() != View.VISIBLE)
			return;
		if (pView instanceof TextView && ((TextView) pView).getText().length() > 0)
			System.out.println(pIndent + ((TextView) pView).getText());
		if (pView instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) pView).getChildCount(); i++)
				printTexts(((ViewGroup) pView).getChildAt(i), pIndent);
	}
}
