/*
 * Holds one vehicle's full live state as a plain object in which every field is a String:
 * identity, timing, motion, position, alarm and status values. Nothing is parsed or checked, so
 * numbers such as speed, angle or coordinates stay as text. Each getter returns exactly what its
 * setter stored.
 */
package com.alvenix.gpsmonitormobileapp.bean;

public class VehicleComplete {

    /**
     * These fields start as null, so a caller that reads one before its setter runs gets null.
     */
    private String vehId, vehname, vehCompanyID, vehDeviceID, vehRecDT, vehGPSDT, vehStatus,
            vehDetailStatus, vehSpeed, vehAlarm, vehLat, vehLong, vehLocation, vehSrvAlarm;
    /**
     * vehAngle starts as "0", and dev_status and wh_id start as empty strings, so these three
     * getters return a non-null value even on a fresh object.
     */
    private String vehAngle = "0";
    private String dev_status = "";
    private String wh_id = "";
    /**
     * vehMileage has no default and starts as null.
     */
    private String vehMileage;

    public String getVehSrvAlarm() {
        return vehSrvAlarm;
    }

    public void setVehSrvAlarm(String vehSrvAlarm) {
        this.vehSrvAlarm = vehSrvAlarm;
    }
    public String getVehId() {
        return vehId;
    }

    public void setVehId(String vehId) {
        this.vehId = vehId;
    }

    public String getVehname() {
        return vehname;
    }

    public void setVehname(String vehname) {
        this.vehname = vehname;
    }

    public String getVehCompanyID() {
        return vehCompanyID;
    }

    public void setVehCompanyID(String vehCompanyID) {
        this.vehCompanyID = vehCompanyID;
    }

    public String getVehDeviceID() {
        return vehDeviceID;
    }

    public void setVehDeviceID(String vehDeviceID) {
        this.vehDeviceID = vehDeviceID;
    }

    public String getVehRecDT() {
        return vehRecDT;
    }

    public void setVehRecDT(String vehRecDT) {
        this.vehRecDT = vehRecDT;
    }

    public String getVehGPSDT() {
        return vehGPSDT;
    }

    public void setVehGPSDT(String vehGPSDT) {
        this.vehGPSDT = vehGPSDT;
    }


    public String getVehStatus() {
        return vehStatus;
    }

    public void setVehStatus(String vehStatus) {
        this.vehStatus = vehStatus;
    }

    public String getVehDetailStatus() {
        return vehDetailStatus;
    }

    public void setVehDetailStatus(String vehDetailStatus) {
        this.vehDetailStatus = vehDetailStatus;
    }

    public String getVehSpeed() {
        return vehSpeed;
    }

    public void setVehSpeed(String vehSpeed) {
        this.vehSpeed = vehSpeed;
    }

    /**
     * The angle is kept as text, so any numeric use needs parsing by the caller.
     */
    public String getVehAngle() {
        return vehAngle;
    }

    public void setVehAngle(String vehAngle) {
        this.vehAngle = vehAngle;
    }

    public String getVehMileage() {
        return vehMileage;
    }

    public void setVehMileage(String vehMileage) {
        this.vehMileage = vehMileage;
    }

    public String getVehAlarm() {
        return vehAlarm;
    }

    public void setVehAlarm(String vehAlarm) {
        this.vehAlarm = vehAlarm;
    }

    /**
     * Latitude and longitude are separate strings; nothing here checks that they form a valid
     * coordinate pair.
     */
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

    /**
     * Defaults to an empty string rather than null.
     */
    public String getDev_status() {
        return dev_status;
    }

    public void setDev_status(String dev_status) {
        this.dev_status = dev_status;
    }

    /**
     * Also defaults to an empty string.
     */
    public String getWh_id() {
        return wh_id;
    }

    public void setWh_id(String wh_id) {
        this.wh_id = wh_id;
    }
}
