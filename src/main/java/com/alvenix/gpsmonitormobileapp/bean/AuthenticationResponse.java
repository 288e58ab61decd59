package com.alvenix.gpsmonitormobileapp.bean;

import io.realm.RealmObject;

/**
 * Realm-stored answer of the last successful login, the groups and vehicles as JSON text.
 */
public class AuthenticationResponse extends RealmObject {
    private String response;

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }
}
