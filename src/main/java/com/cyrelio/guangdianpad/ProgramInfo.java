/*
 * Holds one scheduled setting, a time of day kept in a TimeInfo plus a brightness value, and
 * passes it through a Parcel. The parcel holds the TimeInfo's hour and minute ints followed by
 * brightness, and createFromParcel reads them back in that same order.
 */
package com.cyrelio.guangdianpad;

import android.os.Parcel;
import android.os.Parcelable;

class ProgramInfo implements Parcelable {

	TimeInfo time;
	int _brightness;
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		time.writeToParcel(dest, flags);
		dest.writeInt(_brightness);
	}	
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	public static final Parcelable.Creator<ProgramInfo> CREATOR = new Parcelable.Creator<ProgramInfo>() {
		@Override
		public ProgramInfo createFromParcel(Parcel source) {
			TimeInfo time = TimeInfo.CREATOR.createFromParcel(source);
			return new ProgramInfo(time.getHour(), time.getMinute(), source.readInt());
		}

		@Override
		public ProgramInfo[] newArray(int size) {
			return new ProgramInfo[size];
		}
	};
	
	/**
	 * The default takes the current hour and minute from TimeInfo, with brightness 50.
	 */
	ProgramInfo(){
		time = new TimeInfo();
		_brightness = 50;
	}
	
	ProgramInfo(int hour, int minute, int brightness){
		time = new TimeInfo(hour, minute);
		_brightness = brightness;
	}

	
	void setBrightness(int brightness){
		_brightness = brightness;		
	}
	
	int getBrightness(){
		return _brightness;
	}

	void setHour(int hour){
		time.setHour(hour);
	}
	
	int getHour(){
		return time.getHour();
	}
	
	void setMinute(int minute){
		time.setMinute(minute);
	}
	
	int getMinute(){
		return time.getMinute();
	}
}
