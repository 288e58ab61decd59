/*
 * A Realm-persisted vehicle record holding an integer ID, a name, a group name and an integer
 * company ID. These are set through the four-argument constructor or the setters.
 */
package com.alvenix.gpsmonitormobileapp.bean;

import io.realm.RealmObject;

public class Vehicle extends RealmObject {

    private int vehID;
	private String vehName;
	private String groupName;
	private int vehCompanyID;


    /**
     * Arguments run in the order ID, name, group name, company ID.
     */
    public Vehicle(int vehId, String VehName, String groupName, int companyid)
    {
        this.vehID = vehId;
        this.groupName = groupName;
        this.vehName = VehName;
        this.vehCompanyID = companyid;
    }
    /**
     * Realm needs a public no-argument constructor to build instances when it reads stored
     * objects.
     */
    public Vehicle()
    {
        super();

    }

    public int getVehID() {
        return vehID;
    }

    public void setVehID(int vehID) {
        this.vehID = vehID;
    }

    public String getVehName() {
        return vehName;
    }

    public void setVehName(String vehName) {
        this.vehName = vehName;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }
    public int getVehCompanyID() {
        return vehCompanyID;
    }

    public void setVehCompanyID(int vehCompanyID) {
        this.vehCompanyID = vehCompanyID;
    }
}
