/*
 * Carries a vehicle position update in two forms. One form is a pair of numeric latitude and
 * longitude doubles with a timestamp string; the other is a set of string fields for IDs,
 * coordinates, location, alarm, angle and status. Nothing here keeps the two coordinate forms in
 * sync. toString joins most of the string fields into one comma-separated line.
 */
package com.alvenix.gpsmonitormobileapp.bean;

public class VehicleUpdate {

	/**
	 * The numeric coordinates default to 0.0 until they are set.
	 */
	private double latitude,longitide;
	private String timeStamp;

		private String vehID;
		private String vehCompanyID;
		/**
		 * These string coordinates are separate from the double pair above.
		 */
		private String vehLat;
		private String vehLong;
		private String vehLocation;
		private String vehAlarm;
		private String vehAngle;
		private String vehStatus;




	public double getLongitide() {
		return longitide;
	}

	public void setLongitide(double longitide) {
		this.longitide = longitide;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

	public String getVehID() {
		return vehID;
	}

	public void setVehID(String vehID) {
		this.vehID = vehID;
	}

	public String getVehCompanyID() {
		return vehCompanyID;
	}

	public void setVehCompanyID(String vehCompanyID) {
		this.vehCompanyID = vehCompanyID;
	}

	public String getVehLat() {
		return vehLat;
	}

	public void setVehLat(String vehLat) {
		this.vehLat = vehLat;
	}

	public String getVehLong() {
		return vehLong;
	}

	public void setVehLong(String vehLong) {
		this.vehLong = vehLong;
	}

	public String getVehLocation() {
		return vehLocation;
	}

	public void setVehLocation(String vehLocation) {
		this.vehLocation = vehLocation;
	}

	public String getVehAlarm() {
		return vehAlarm;
	}

	public void setVehAlarm(String vehAlarm) {
		this.vehAlarm = vehAlarm;
	}

	public String getVehAngle() {
		return vehAngle;
	}

	public void setVehAngle(String vehAngle) {
		this.vehAngle = vehAngle;
	}

	public String getVehStatus() {
		return vehStatus;
	}

	public void setVehStatus(String vehStatus) {
		this.vehStatus = vehStatus;
	}

	/**
	 * The output order is vehID, vehID again, location, latitude, longitude, angle. vehCompanyID,
	 * alarm and status are left out, and unset fields print as "null".
	 */
	@Override
	public String toString() {

		return vehID + "," + vehID + "," + vehLocation + "," + vehLat + "," + vehLong + "," + vehAngle;
	}
}
