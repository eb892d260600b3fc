/*
 * Checks that ProgramInfo writes hour, minute and brightness to a Parcel as three ints in that
 * order, and that CREATOR reads them back. Also checks that the no-argument constructor takes the
 * current hour of day and a brightness of 50.
 */
package com.cyrelio.guangdianpad;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProgramInfoTest {

	@Test
	public void parcelsHourMinuteBrightnessReadsThemBackAndDefaultsToTheClock() {
		Parcel parcel = Parcel.obtain();
		new ProgramInfo(21, 30, 80).writeToParcel(parcel, 0);
		// The parcel is rewound before each read pass, because writing leaves the position at the
		// end.
		parcel.setDataPosition(0);
		assertEquals(21, parcel.readInt());
		assertEquals(30, parcel.readInt());
		assertEquals(80, parcel.readInt());
		parcel.setDataPosition(0);
		ProgramInfo read = ProgramInfo.CREATOR.createFromParcel(parcel);
		assertEquals(21, read.getHour());
		assertEquals(30, read.getMinute());
		assertEquals(80, read.getBrightness());
		parcel.recycle();

		ProgramInfo program = new ProgramInfo();
		assertEquals(Calendar.getInstance().get(Calendar.HOUR_OF_DAY), program.getHour());
		assertEquals(50, program.getBrightness());
	}
}
