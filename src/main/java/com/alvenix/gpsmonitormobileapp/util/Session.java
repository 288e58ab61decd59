package com.alvenix.gpsmonitormobileapp.util;

import com.alvenix.gpsmonitormobileapp.bean.ActiveSessionObject;

import io.realm.Realm;

/**
 * The group and vehicle picked last, shared by every screen and kept across launches as the one
 * stored ActiveSessionObject. Picking another group starts it at its first vehicle.
 */
public class Session {

    public static void putData(String group, String vrn) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.clear(ActiveSessionObject.class);
        realm.copyToRealm(new ActiveSessionObject(group, vrn));
        realm.commitTransaction();
    }

    private static ActiveSessionObject stored() {
        return Realm.getDefaultInstance().where(ActiveSessionObject.class).findFirst();
    }

    public static boolean isSessionMaintained() {
        return stored() != null;
    }

    public static String getActiveGroup() {
        return stored().getGroup();
    }

    public static String getSession(String group) {
        ActiveSessionObject session = stored();
        return group.equals(session.getGroup()) ? session.getVrn() : "0";
    }
}
