/*
 * Holds one alarm: each field is stored and returned exactly as given, with no parsing or checks,
 * and only four fields have getters.
 */
package com.alvenix.gpsmonitormobileapp.bean;

/**
 * One alarm row of the alarm screens, as the server sends it.
 */
public class Alarm {
    /**
     * The date-time, id and coordinates stay the text received, so callers must parse them
     * themselves.
     */
    private String vehName, alarmDateTime, vehStatus, alarmName, alarmID, latitude, longitude;
    /**
     * The only numeric field; it stays 0 until setAngle is called.
     */
    private int angle;

    public String getVehName() {
        return vehName;
    }

    public void setVehName(String vehName) {
        this.vehName = vehName;
    }

    public String getAlarmDateTime() {
        return alarmDateTime;
    }

    public void setAlarmDateTime(String alarmDateTime) {
        this.alarmDateTime = alarmDateTime;
    }

    public String getVehStatus() {
        return vehStatus;
    }

    public void setVehStatus(String vehStatus) {
        this.vehStatus = vehStatus;
    }

    public String getAlarmName() {
        return alarmName;
    }

    public void setAlarmName(String alarmName) {
        this.alarmName = alarmName;
    }

    public void setAlarmID(String alarmID) {
        this.alarmID = alarmID;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setAngle(int angle) {
        this.angle = angle;
    }
}
