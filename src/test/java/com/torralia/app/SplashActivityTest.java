/*
 * Checks how SplashActivity hands over to StartActivityGrid in three cases. The timer starts the
 * grid after exactly two seconds. A tap starts it at once and cancels the timer. A trip to the
 * background must not fire the timer while the splash is away. The tests also check the
 * content-code property and the splash image chosen for the 720x1280 pixel screen.
 * getNextStartedActivity removes the intent it returns, so a later null means there was no second
 * start.
 */
package com.torralia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;

import com.wellatix.android.guide.gttg.TTG_App;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SplashActivityTest {

	private SplashActivity launch() {
		Intent aLauncher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// This also proves that the manifest makes SplashActivity the launcher activity.
		assertEquals(SplashActivity.class.getName(), aLauncher.getComponent().getClassName());
		return Robolectric.buildActivity(SplashActivity.class, aLauncher).setup().visible().windowFocusChanged(true).get();
	}

	@Test
	public void splashHandsOverToTheStartGridAfterTwoSeconds() {
		SplashActivity aSplash = launch();
		assertEquals("tor_1001", TTG_App.loadProp(aSplash, TTG_App.PROP_CONTENTCODE));
		// Waiting 1900 ms and then 100 ms pins the delay: nothing starts before 2000 ms, and the
		// grid starts exactly at 2000 ms.
		ShadowLooper.idleMainLooper(1900, TimeUnit.MILLISECONDS);
		assertNull(shadowOf(aSplash).getNextStartedActivity());
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		Intent aStarted = shadowOf(aSplash).getNextStartedActivity();
		assertEquals(StartActivityGrid.class.getName(), aStarted.getComponent().getClassName());
		assertTrue(aSplash.isFinishing());
	}

	@Test
	public void aTapStartsTheGridOnceAndTheTimerNoMore() {
		SplashActivity aSplash = launch();
		aSplash.findViewById(android.R.id.content).performClick();
		assertEquals(StartActivityGrid.class.getName(), shadowOf(aSplash).getNextStartedActivity().getComponent().getClassName());
		// Three seconds is past the two-second delay, so a null here shows that the tap cancelled
		// the timer.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertNull(shadowOf(aSplash).getNextStartedActivity());
	}

	@Test
	public void leavingBeforeTheTimerAndComingBackStillStartsTheGrid() {
		ActivityController<SplashActivity> aController = Robolectric.buildActivity(SplashActivity.class).setup().windowFocusChanged(true);
		aController.pause().stop();
		// Three seconds in the stopped state covers the whole delay, and no start may happen
		// during it.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertNull(shadowOf(aController.get()).getNextStartedActivity());
		aController.restart().resume().windowFocusChanged(true);
		// Within two seconds of resuming, the grid must have started.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(StartActivityGrid.class.getName(), shadowOf(aController.get()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void splashImageIsChosenByTheScreenRatio() {
		ImageView aImage = (ImageView) launch().findViewById(R.id.splash_main_image);
		// 720 x 1280 pixels: ratio 1.78 and width 720
		assertEquals(R.drawable.img_splash_720_918, shadowOf(aImage.getDrawable()).getCreatedFromResId());
	}
}
