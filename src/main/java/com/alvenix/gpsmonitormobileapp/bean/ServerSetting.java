/*
 * Stores a server URL string in Realm; the URL is the primary key, so each stored URL is unique.
 */
package com.alvenix.gpsmonitormobileapp.bean;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class ServerSetting extends RealmObject {
    @PrimaryKey
    private String serverURL;

    public String getServerURL() {
        return serverURL;
    }

    public void setServerURL(String serverURL) {
        this.serverURL = serverURL;
    }
}
