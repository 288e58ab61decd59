package com.alvenix.gpsmonitormobileapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.alvenix.gpsmonitormobileapp.activities.LoginActivity;
import com.alvenix.gpsmonitormobileapp.bean.ActiveSessionObject;
import com.alvenix.gpsmonitormobileapp.bean.AuthenticationResponse;
import com.alvenix.gpsmonitormobileapp.bean.ServerSetting;
import com.alvenix.gpsmonitormobileapp.bean.User;
import com.alvenix.gpsmonitormobileapp.bean.Vehicle;
import com.alvenix.gpsmonitormobileapp.util.DataBank;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.timeline.telematics.PicChart2;
import com.timeline.teletix.R;

import io.realm.Realm;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import trackingserver.TrackingServer;

/**
 * Runs the app from its launcher in Robolectric against the tracking server stand-in on
 * 127.0.0.1, each test as a new process would: nothing stored, nothing in memory.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected TrackingServer server;

    /** The started screens, to leave them as the system does. */
    private static final Map<Activity, ActivityController<? extends Activity>> screens = new HashMap<>();

    @Before
    public void freshProcessAndServer() throws Exception {
        Realm realm = Realm.getDefaultInstance();
        for (Class<? extends io.realm.RealmObject> stored : List.of(User.class, AuthenticationResponse.class,
                ServerSetting.class, ActiveSessionObject.class)) {
            realm.clear(stored);
        }
        DataBank.setServerUrl(null);
        DataBank.setUser(null);
        DataBank.setGroups(null);
        DataBank.setVehicles(new HashMap<String, List<Vehicle>>());
        DataBank.TrakingVehicle = null;
        DataBank.trafficEnabled = false;
        screens.clear();
        server = new TrackingServer(0, new File("stubs/trackingserver/fleet.json"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs what the main thread has due, a frame's time at once. */
    protected static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Settles the main thread until the condition holds, while the server answers. */
    protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            settle();
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /** Waits for the condition, lets the answers still on their way land, and waits for it again. */
    protected static void waitForLast(String what, Callable<Boolean> condition) throws Exception {
        waitFor(what, condition);
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            settle();
        }
        waitFor(what, condition);
    }

    protected static LoginActivity launch() {
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
        screens.put(screen.get(), screen);
        settle();
        return screen.get();
    }

    /** Leaves the screen for good, as the system does once it is finished: paused, stopped and destroyed. */
    protected static void leave(Activity activity) {
        screens.get(activity).pause().stop().destroy();
    }

    /** Stops the stand-in and takes the calls to its port unanswered; closing the socket cuts them. */
    protected ServerSocket holdCalls() throws IOException {
        int port = server.getPort();
        server.stop();
        ServerSocket held = new ServerSocket();
        held.setReuseAddress(true);
        held.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        return held;
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(View view) {
        view.performClick();
        settle();
    }

    /** The server dialog, opened with the server button, filled and saved. */
    protected void saveServer(LoginActivity login, String ip, String port) {
        type(login, R.id.et_username_login, "fleet");
        click(login.findViewById(R.id.btn_server_login));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_ip_ipdialog)).setText(ip);
        ((EditText) dialog.findViewById(R.id.et_port_ipdialog)).setText(port);
        click(dialog.findViewById(R.id.btn_save_ipdialog));
    }

    protected void typeLogin(LoginActivity login, String user, String password, String company) {
        type(login, R.id.et_username_login, user);
        type(login, R.id.et_password_login, password);
        type(login, R.id.et_cmp_code, company);
    }

    protected PicChart2 loginToHome() throws Exception {
        return loginToHome("fleet", "secret#1");
    }

    /** Logs in to company ACME through a new login form and opens the home screen it starts. */
    protected PicChart2 loginToHome(String user, String password) throws Exception {
        LoginActivity login = launch();
        saveServer(login, "127.0.0.1", "" + server.getPort());
        return submitLogin(login, user, password, false);
    }

    /** Sends the login form for company ACME and opens the home screen it starts. */
    protected PicChart2 submitLogin(final LoginActivity login, String user, String password, boolean rememberMe) throws Exception {
        typeLogin(login, user, password, "ACME");
        ((CheckBox) login.findViewById(R.id.cb_rememberMe_login)).setChecked(rememberMe);
        click(login.findViewById(R.id.btn_login));
        waitFor("login", () -> login.isFinishing());
        return startNext(login, PicChart2.class);
    }

    @SuppressWarnings("unchecked")
    protected static <A extends Activity> A startNext(Activity from, Class<A> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertTrue("started " + next, next != null && expected.getName().equals(next.getComponent().getClassName()));
        ActivityController<A> screen = Robolectric.buildActivity(expected, next).setup();
        screens.put(screen.get(), screen);
        settle();
        return screen.get();
    }

    @SuppressWarnings("unchecked")
    protected static <F extends Fragment> F fragment(FragmentActivity activity, Class<F> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return (F) fragment;
            }
        }
        return null;
    }

    /** The map stand-in of the map fragment with this id inside the fragment. */
    protected static GoogleMap mapOf(Fragment fragment, int mapId) {
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) fragment.getChildFragmentManager().findFragmentById(mapId)).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map[0] = googleMap;
            }
        });
        settle();
        return map[0];
    }

    /** Opens the home screen's tab and the screen it shows. */
    protected static <F extends Fragment> F openTab(PicChart2 home, int tab, Class<F> screen) {
        ((TabLayout) home.findViewById(R.id.tabs_home)).getTabAt(tab).select();
        settle();
        return fragment(home, screen);
    }

    /** Whether a TextView under the view shows the text. */
    protected static boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
