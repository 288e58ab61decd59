/*
 * Holds one point of a vehicle's history replay as strings: vehicle and company IDs, latitude,
 * longitude, location text, alarm, angle and status. The constructor takes all eight values at
 * once. The getters and setters then read or replace each value.
 */
package com.alvenix.gpsmonitormobileapp.bean;

public class VehicleHistoryReplayInfo {
    /**
     * There is no no-argument constructor, so every instance starts from the eight-argument one.
     */
    private String vehID, vehCompanyID,vehLat,vehLong,vehLocation,vehAlarm,vehAngle,vehStatus;

    /**
     * Arguments come in the order vehicle ID, company ID, latitude, longitude, location, alarm,
     * angle, status. The company ID is stored through its setter and the rest are assigned
     * directly.
     */
    public VehicleHistoryReplayInfo(String vehId, String vehCompId,String vehLat, String vehLong, String vehLocation, String vehAlarm,String vehAngle,String vehStatus){
        this.vehID = vehId;
        setVehCompanyID(vehCompId);
        this.vehLat = vehLat;
        this.vehLong = vehLong;
        this.vehLocation = vehLocation;
        this.vehAlarm = vehAlarm;
        this.vehAngle = vehAngle;
        this.vehStatus = vehStatus;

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
}
