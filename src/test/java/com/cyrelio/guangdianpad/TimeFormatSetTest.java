/*
 * Drives TimeSet into TimeFormatSet, picks the slash separator and the day-month-year order, and
 * checks that TimeSet then shows today's date in that form. A second test fixes the output of
 * getDateStr for each of the three orders.
 */
package com.cyrelio.guangdianpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimeFormatSetTest {

	@Test
	public void chosenFormatIsWhatTimeSetShows() {
		TimeSet timeSet = Robolectric.buildActivity(TimeSet.class).setup().get();
		timeSet.btnDateTime.performClick();
		TimeFormatSet formatSet = Robolectric.buildActivity(TimeFormatSet.class, shadowOf(timeSet).getNextStartedActivity()).setup().get();

		formatSet.findViewById(R.id.btn_sep_slash).performClick();
		formatSet.formatButtons[2].performClick();
		assertTrue(formatSet.isFinishing());
		Intent back = shadowOf(formatSet).getNextStartedActivity();

		// "dd/MM/yyyy" matches index 2 with "/", the two choices clicked above.
		String today = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
		assertEquals(today, Robolectric.buildActivity(TimeSet.class, back).setup().get().btnDateTime.getText().toString());
		// This launch has no extras, so the check shows the choice is still shown without the
		// returned intent.
		assertEquals(today, Robolectric.buildActivity(TimeSet.class).setup().get().btnDateTime.getText().toString());
	}

	@Test
	public void getDateStrOrdersYearMonthDay() {
		assertEquals("2026-12-06", TimeFormatSet.getDateStr(2026, 12, 6, 0, "-"));
		assertEquals("12.06.2026", TimeFormatSet.getDateStr(2026, 12, 6, 1, "."));
		assertEquals("06/12/2026", TimeFormatSet.getDateStr(2026, 12, 6, 2, "/"));
	}
}
