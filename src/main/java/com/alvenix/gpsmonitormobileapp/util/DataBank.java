package com.alvenix.gpsmonitormobileapp.util;

import com.alvenix.gpsmonitormobileapp.bean.User;
import com.alvenix.gpsmonitormobileapp.bean.Vehicle;
import com.alvenix.gpsmonitormobileapp.bean.VehicleComplete;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataBank {

    public static float zoomLevel = 14;
    public static String SERVER_IP = "";
    public static String SERVER_PORT = "";
    public static boolean trafficEnabled;

    private static String serverUrl;
    private static User user;
    private static String authenticationResponse;

    private static List<String> groups;
    private static Map<String, List<Vehicle>> vehicles = new HashMap<String, List<Vehicle>>();

    public static VehicleComplete TrakingVehicle;
    private static int selectedGroup = -1;
    private static int selectedVehiclePosition = -1;

    /**
     * @return the selectedGroup
     */
    public static int getSelectedGroup() {
        return selectedGroup;
    }

    /**
     * @param selectedGroup the selectedGroup to set
     */
    public static void setSelectedGroup(int selectedGroup) {
        DataBank.selectedGroup = selectedGroup;
    }

    /**
     * @return the selectedVehiclePosition
     */
    public static int getSelectedVehiclePosition() {
        return selectedVehiclePosition;
    }

    /**
     * @param selectedVehiclePosition the selectedVehiclePosition to set
     */
    public static void setSelectedVehiclePosition(int selectedVehiclePosition) {
        DataBank.selectedVehiclePosition = selectedVehiclePosition;
    }


    /**
     * @return the serverUrl
     */
    public static String getServerUrl() {
        return serverUrl;
    }

    /**
     * @param serverUrl the serverUrl to set
     */
    public static void setServerUrl(String serverUrl) {
        DataBank.serverUrl = serverUrl;
    }


    /**
     * @return the user
     */
    public static User getUser() {
        return user;
    }

    /**
     * @param user the user to set
     */
    public static void setUser(User user) {
        DataBank.user = user;
    }

    /**
     * @return the authenticationResponse
     */
    public static String getAuthenticationResponse() {
        return authenticationResponse;
    }

    /**
     * @param authenticationResponse the authenticationResponse to set
     */
    public static void setAuthenticationResponse(String authenticationResponse) {
        DataBank.authenticationResponse = authenticationResponse;
    }

    /**
     * @return the groups
     */
    public static List<String> getGroups() {
        return groups;
    }

    /**
     * @param groups the groups to set
     */
    public static void setGroups(List<String> groups) {
        DataBank.groups = groups;
    }

    /**
     * @return the vehicles
     */
    public static Map<String, List<Vehicle>> getVehicles() {
        return vehicles;
    }

    /**
     * @param vehicles the vehicles to set
     */
    public static void setVehicles(Map<String, List<Vehicle>> vehicles) {
        DataBank.vehicles = vehicles;
    }


}
