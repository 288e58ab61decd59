/*
 * Login record stored in Realm, with a password and two flags, loggedIn and rememberMe, that other
 * screens query and update.
 */
package com.alvenix.gpsmonitormobileapp.bean;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Realm-stored login. userName is the primary key, so a user logging in again replaces the row.
 */
public class User extends RealmObject {
    @PrimaryKey
    private String userName;
    private String password;
    private boolean loggedIn;
    private boolean rememberMe;

    /**
     * Realm needs this no-argument constructor to build stored objects.
     */
    public User() {
    }

    /**
     * Leaves both flags false; the home screen's logout uses it to rewrite a row without its
     * password.
     */
    public User(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public boolean isRememberMe() {
        return rememberMe;
    }

    public void setRememberMe(boolean rememberMe) {
        this.rememberMe = rememberMe;
    }
}
