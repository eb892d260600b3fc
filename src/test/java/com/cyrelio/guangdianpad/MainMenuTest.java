/*
 * Under Robolectric, checks that the package's launcher intent names MainMenu. It then checks that
 * clicking the time-set button starts TimeSet, reading the started intent from the shadow instead
 * of launching it.
 */
package com.cyrelio.guangdianpad;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

	@Test
	public void launcherScreenOpensTimeSet() {
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(MainMenu.class.getName(), launch.getComponent().getClassName());

		MainMenu menu = Robolectric.buildActivity(MainMenu.class, launch).setup().get();
		menu.findViewById(R.id.btn_timeset).performClick();
		assertEquals(TimeSet.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
	}
}
