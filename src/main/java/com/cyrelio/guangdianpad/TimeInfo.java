/*
 * Holds an hour and minute pair and writes it to a Parcel as two ints, hour first.
 * createFromParcel relies on Java evaluating constructor arguments left to right, so the first
 * readInt becomes the hour. The no-argument constructor fills in the current time, and the setters
 * store any int with no range check.
 */
package com.cyrelio.guangdianpad;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;

class TimeInfo implements Parcelable {

	int _hour;
	int _minute;
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(_hour);
		dest.writeInt(_minute);		
	}
	
	public static final Parcelable.Creator<TimeInfo> CREATOR = new Parcelable.Creator<TimeInfo>() {
		@Override
		public TimeInfo createFromParcel(Parcel source) {
			return new TimeInfo(source.readInt(), source.readInt());
		}

		@Override
		public TimeInfo[] newArray(int size) {
			return new TimeInfo[size];
		}
	};
	
	TimeInfo(){
		// Calendar.HOUR_OF_DAY is the 24-hour field, 0 to 23.
		Calendar now = Calendar.getInstance();
		_hour = now.get(Calendar.HOUR_OF_DAY);
		// The same Calendar instance, so hour and minute come from one moment.
		_minute = now.get(Calendar.MINUTE);
	}
	
	TimeInfo(int hour, int minute){
		_hour = hour;
		_minute = minute;
	}

	
	void setHour(int hour){
		_hour = hour;
	}
	
	int getHour(){
		return _hour;
	}
	
	void setMinute(int minute){
		_minute = minute;
	}
	
	int getMinute(){
		return _minute;
	}
}
