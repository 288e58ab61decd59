/*
 * Holds one vehicle's daily totals: distance as a double, stop, trip and alarm counts as longs,
 * and stop, idle, drive and total times as strings. It also carries an integer vehicle ID and a
 * string company ID. Values are stored and read through one setter and one getter per field.
 */
package com.alvenix.gpsmonitormobileapp.bean;

public class VehicleDailySummaryReport {


    /**
     * Leaves every field at its Java default: zero for numbers and null for strings.
     */
    public VehicleDailySummaryReport()
    {

    }

    public VehicleDailySummaryReport(int id, double total_drive_distance)
    {

    }
    private int vehicleID;
    /**
     * Distance is a double, and this class does not fix its unit.
     */
    private double total_drive_distance;
    /**
     * Durations are stored as text that is already formatted, so this class does no time
     * arithmetic.
     */
    private String total_stop_time;
    private String total_idle_time;
    private String total_drive_time;
    /**
     * The stop, trip and alarm counts stay at zero until they are set.
     */
    private long total_stops;
    private long total_trips;
    private long total_alarm;
    private String total_time;
    /**
     * The company ID is a string here, while the vehicle ID is an int.
     */
    private String companyID;


    public int getVehicleID() {
        return vehicleID;
    }

    public void setVehicleID(int vehicleID) {
        this.vehicleID = vehicleID;
    }

    public double getTotal_drive_distance() {
        return total_drive_distance;
    }

    public void setTotal_drive_distance(double total_drive_distance) {
        this.total_drive_distance = total_drive_distance;
    }

    public String getTotal_stop_time() {
        return total_stop_time;
    }

    public void setTotal_stop_time(String total_stop_time) {
        this.total_stop_time = total_stop_time;
    }

    public String getTotal_idle_time() {
        return total_idle_time;
    }

    public void setTotal_idle_time(String total_idle_time) {
        this.total_idle_time = total_idle_time;
    }

    public String getTotal_drive_time() {
        return total_drive_time;
    }

    public void setTotal_drive_time(String total_drive_time) {
        this.total_drive_time = total_drive_time;
    }

    public long getTotal_stops() {
        return total_stops;
    }

    public void setTotal_stops(long total_stops) {
        this.total_stops = total_stops;
    }

    public long getTotal_trips() {
        return total_trips;
    }

    public void setTotal_trips(long total_trips) {
        this.total_trips = total_trips;
    }

    public long getTotal_alarm() {
        return total_alarm;
    }

    public void setTotal_alarm(long total_alarm) {
        this.total_alarm = total_alarm;
    }

    public String getTotal_time() {
        return total_time;
    }

    public void setTotal_time(String total_time) {
        this.total_time = total_time;
    }

    public String getCompanyID() {
        return companyID;
    }

    public void setCompanyID(String companyID) {
        this.companyID = companyID;
    }
}
