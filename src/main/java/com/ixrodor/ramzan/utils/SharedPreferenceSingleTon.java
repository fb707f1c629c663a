/*
 * Keeps the app's settings in the default SharedPreferences of a Context, behind one shared
 * instance. Callers get the instance from getmInstance, call initialize once with a Context, then
 * use the get/set pairs, each bound to one fixed key. A getter returns a fixed default when its
 * key has never been written. A setter writes one key and commits it at once, so a value set by
 * one screen is seen by the next read anywhere in the process.
 */
package com.ixrodor.ramzan.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SharedPreferenceSingleTon {

	/**
	 * Private, so callers can only reach the object through getmInstance.
	 */
	private SharedPreferenceSingleTon() {
		super();
	}

	/**
	 * Kept only to look up the preferences file in initialize; the object holds this Context for
	 * as long as the instance lives.
	 */
	private Context mContext;
	private static SharedPreferenceSingleTon mInstance;
	/**
	 * Stays null until initialize runs, so calling any getter or setter before that throws
	 * NullPointerException.
	 */
	private SharedPreferences mSharedPreferences;
	/**
	 * Every setter reuses this field for a fresh editor instead of keeping a pending batch, so no
	 * edits carry over between calls.
	 */
	private SharedPreferences.Editor editor;

	/**
	 * Builds the instance on the first call and hands back that same object on every later call.
	 */
	public static SharedPreferenceSingleTon getmInstance() {
		if (mInstance == null)
			mInstance = new SharedPreferenceSingleTon();
		return mInstance;
	}

	/**
	 * Must run before any accessor; calling it again with another Context swaps in that Context's
	 * default preferences for every later call.
	 */
	public void initialize(Context context) {
		mContext = context;
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
	}

	/**
	 * A string flag, so callers compare against strings such as "0" rather than numbers.
	 */
	public String getIntroTip() {
		return mSharedPreferences.getString("IntroTip", "0");
	}

	public void setIntroTip(String value) {
		// A new editor per call, so each setter is a complete write of exactly one key.
		editor = mSharedPreferences.edit();
		editor.putString("IntroTip", value);
		// commit writes to storage synchronously before returning; its success result is dropped,
		// so a failed write goes unnoticed here.
		editor.commit();
	}

	public String getSensorAvailability() {
		return mSharedPreferences.getString("SensorAvailability", "0");
	}

	public void setSensorAvailability(String value) {
		editor = mSharedPreferences.edit();
		editor.putString("SensorAvailability", value);
		editor.commit();
	}
	
	/**
	 * The stored key is "HighIntensity", not a name taken from the method, so any other code
	 * reading the file directly must use that key.
	 */
	public int getIntensity() {

		return mSharedPreferences.getInt("HighIntensity", 0); 
	}

	public void setIntensity(int value) {
		editor = mSharedPreferences.edit();
		editor.putInt("HighIntensity", value);
		editor.commit();
	}
	/**
	 * Read and write with getInt and putInt only; reading an int key that holds another type
	 * throws ClassCastException.
	 */
	public int getWindowinDialogue() {

		return mSharedPreferences.getInt("UIinWindow", 0); 
	}

	public void setWindowinDialogue(int value) {
		editor = mSharedPreferences.edit();
		editor.putInt("UIinWindow", value);
		editor.commit();
	}
	public int getWindowinDialogueSensor() {

		return mSharedPreferences.getInt("UIinWindowSensor", 0); 
	}

	public void setWindowinDialogueSensor(int value) {
		editor = mSharedPreferences.edit();
		editor.putInt("UIinWindowSensor", value);
		editor.commit();
	}

	/**
	 * With nothing stored, this returns 2, not 0 like most int keys here.
	 */
	public int getcalculationMethod() {
		return mSharedPreferences.getInt("calculationMethod", 2);
	}

	public void setcalculationMethod(int value) {
		editor = mSharedPreferences.edit();
		editor.putInt("calculationMethod", value);
		editor.commit();
	}

	public int getJuristic() {
		return mSharedPreferences.getInt("Juristic", 0);
	}

	public void setJuristic(int value) {
		editor = mSharedPreferences.edit();
		editor.putInt("Juristic", value);
		editor.commit();
	}

	/**
	 * With nothing stored, this returns 3.
	 */
	public int getHighLats() {
		return mSharedPreferences.getInt("HighLats", 3);
	}

	public void setHighLats(int value) {
		editor = mSharedPreferences.edit();
		editor.putInt("HighLats", value);
		editor.commit();
	}

	/**
	 * With nothing stored, this returns 1.
	 */
	public int getTimeFormat() {
		return mSharedPreferences.getInt("TimeFormat", 1);
	}

	public void setTimeFormat(int value) {
		editor = mSharedPreferences.edit();
		editor.putInt("TimeFormat", value);
		editor.commit();
	}

	public int getIsPrayerAdjusted() {
		return mSharedPreferences.getInt("isPrayerAdjusted", 0); // default
																	// prayer
																	// time is
																	// not
																	// adjusted
	}

	public void setIsPrayerAdjusted(int value) {
		editor = mSharedPreferences.edit();
		editor.putInt("isPrayerAdjusted", value);
		editor.commit();
	}

	/**
	 * Prayer offsets are stored as strings with "0" as the default, so callers must parse them
	 * before doing arithmetic.
	 */
	public String getAdjustFajr() {
		return mSharedPreferences.getString("AdjustFajr", "0"); // default
	}

	public void setAdjustFajr(String value) {
		editor = mSharedPreferences.edit();
		editor.putString("AdjustFajr", value);
		editor.commit();
	}

	public String getAdjustDuhr() {
		return mSharedPreferences.getString("AdjustDuhr", "0"); // default
	}

	public void setAdjustDuhr(String value) {
		editor = mSharedPreferences.edit();
		editor.putString("AdjustDuhr", value);
		editor.commit();
	}

	public String getAdjustAsr() {
		return mSharedPreferences.getString("AdjustAsr", "0"); // default
	}

	public void setAdjustAsr(String value) {
		editor = mSharedPreferences.edit();
		editor.putString("AdjustAsr", value);
		editor.commit();
	}

	public String getTutShown() {
		return mSharedPreferences.getString("TutShown", "0"); // default
	}

	public void setTutShown(String value) {
		editor = mSharedPreferences.edit();
		editor.putString("TutShown", value);
		editor.commit();
	}

	public String getAdjustMagrib() {
		return mSharedPreferences.getString("AdjustMagrib", "0"); // default
	}

	public void setAdjustMagrib(String value) {
		editor = mSharedPreferences.edit();
		editor.putString("AdjustMagrib", value);
		editor.commit();
	}

	public String getAdjustIshah() {
		return mSharedPreferences.getString("AdjustIshah", "0"); // default
	}

	public void setAdjustIshah(String value) {
		editor = mSharedPreferences.edit();
		editor.putString("AdjustIshah", value);
		editor.commit();
	}

	/**
	 * The general prayer flag and the per-prayer flags below are separate keys, and each defaults
	 * to 0 on its own.
	 */
	public int getNotifyPrayers() {
		return mSharedPreferences.getInt("NotifyPrayers", 0);
	}

	public void setNotifyPrayers(int value) {
		editor = mSharedPreferences.edit();
		editor.putInt("NotifyPrayers", value);
		editor.commit();
	}

	public int getNotifyPrayerAsar() {
		return mSharedPreferences.getInt("NotifyPrayerAsar", 0);
	}

	public void setNotifyPrayerAsar(int value) {
		editor = mSharedPreferences.edit();
		editor.putInt("NotifyPrayerAsar", value);
		editor.commit();
	}

	public int getNotifyPrayerMagrib() {
		return mSharedPreferences.getInt("NotifyPrayerMagrib", 0);
	}

	public void setNotifyPrayerMagrib(int value) {
		editor = mSharedPreferences.edit();
		editor.putInt("NotifyPrayerMagrib", value);
		editor.commit();
	}

	public int getNotifyPrayerIsha() {
		return mSharedPreferences.getInt("NotifyPrayerIsha", 0);
	}

	public void setNotifyPrayerIsha(int value) {
		editor = mSharedPreferences.edit();
		editor.putInt("NotifyPrayerIsha", value);
		editor.commit();
	}

	public int getNotifyPrayerDuhar() {
		return mSharedPreferences.getInt("NotifyPrayerDuhar", 0);
	}

	public void setNotifyPrayerDuhar(int value) {
		editor = mSharedPreferences.edit();
		editor.putInt("NotifyPrayerDuhar", value);
		editor.commit();
	}

	public int getNotifyPrayerFajr() {
		return mSharedPreferences.getInt("NotifyPrayerFajr", 0);
	}

	public void setNotifyPrayerFajr(int value) {
		editor = mSharedPreferences.edit();
		editor.putInt("NotifyPrayerFajr", value);
		editor.commit();
	}

	/**
	 * Stored as text, so a fresh install reads "0" for latitude and longitude until a location is
	 * saved.
	 */
	public String getLatitude() {
		return mSharedPreferences.getString("Latitude", "0"); // default
	}

	public void setLatitude(String value) {
		editor = mSharedPreferences.edit();
		editor.putString("Latitude", value);
		editor.commit();
	}

	public String getLongitude() {
		return mSharedPreferences.getString("Longitude", "0"); // default
	}

	public void setLongitude(String value) {
		editor = mSharedPreferences.edit();
		editor.putString("Longitude", value);
		editor.commit();
	}

	public int getNotificationSheduled() {
		return mSharedPreferences.getInt("NotificationSheduled", 0); // default
																		// notification
																		// is
																		// not
		// scheduled
	}

	public void setNotificationSheduled(int value) {
		editor = mSharedPreferences.edit();
		editor.putInt("NotificationSheduled", value);
		editor.commit();
	}

	/**
	 * With nothing stored, this returns 6.
	 */
	public int getPrayerID() {
		return mSharedPreferences.getInt("PrayerID", 6);
	}

	public void setPrayerID(int value) {
		editor = mSharedPreferences.edit();
		editor.putInt("PrayerID", value);
		editor.commit();
	}

	public int getisTutorialShowing() {
		return mSharedPreferences.getInt("TutorialShowing", 0);
	}

	public void setisTutorialShowing(int value) {
		editor = mSharedPreferences.edit();
		editor.putInt("TutorialShowing", value);
		editor.commit();
	}

	/**
	 * Unlike the other strings here, the default is readable text meant for display, not "0".
	 */
	public String getcurrentPlace() {
		return mSharedPreferences.getString("currentPlace", "Select a location"); // default
	}

	public void setcurrentPlace(String value) {
		editor = mSharedPreferences.edit();
		editor.putString("currentPlace", value);
		editor.commit();
	}

	/**
	 * The only boolean key; it defaults to true, so the device location is used until a caller
	 * sets false.
	 */
	public boolean getUseCurrentLocation() {
		return mSharedPreferences.getBoolean("UseCurrentLocation", true); // default
	}

	/**
	 * Same single-key commit pattern as the other setters; the key must keep its boolean type to
	 * stay readable by the getter above.
	 */
	public void setUseCurrentLocation(boolean value) {
		editor = mSharedPreferences.edit();
		editor.putBoolean("UseCurrentLocation", value);
		editor.commit();
	}
}
