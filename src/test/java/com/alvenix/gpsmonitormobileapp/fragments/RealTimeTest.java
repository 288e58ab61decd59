/*
 * Tests the home screen's tab paging and the real-time tab: the picked vehicle's status, speed,
 * engine colour and marker, refreshes by menu and by timer, and the traffic and map-type controls.
 * It also covers the immobilize, arm/disarm and location commands sent through PIN dialogs.
 * Commands are checked both by the toasts and labels the app shows and by the calls the test
 * server recorded in server.commands. Further tests cover directions from a marker tap, calls that
 * fail after the screen is left, and vehicle picks kept across tabs and a new launch.
 */
package com.alvenix.gpsmonitormobileapp.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.alvenix.gpsmonitormobileapp.AppTest;
import com.alvenix.gpsmonitormobileapp.activities.LoginActivity;
import com.alvenix.gpsmonitormobileapp.activities.TrackAssetActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.timeline.telematics.PicChart2;
import com.timeline.teletix.R;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class RealTimeTest extends AppTest {

    /**
     * These fields are set by openRealTime and reassigned after a relaunch, so the helpers below
     * act on the latest home and real-time fragment.
     */
    private PicChart2 home;
    private RealTimeFragment realTime;

    /**
     * Waits until LEA-101 shows Moving and has its marker, so every test starts with that vehicle
     * picked.
     */
    private void openRealTime() throws Exception {
        home = loginToHome();
        realTime = fragment(home, RealTimeFragment.class);
        waitFor("LEA-101", () -> shows(realTime.getView(), "Moving") && realTime.locationMarker != null);
    }

    /**
     * The group is set and settled before the vehicle, so the vehicle index counts within the
     * picked group's list. For example, (1, 0) is TRK-201 in Long Haul.
     */
    private void pickVehicle(int group, int vehicle, final String name) throws Exception {
        ((Spinner) realTime.getView().findViewById(R.id.spinner_group_realtime)).setSelection(group);
        settle();
        ((Spinner) realTime.getView().findViewById(R.id.spinner_vrn_realtime)).setSelection(vehicle);
        waitForLast(name, () -> realTime.locationMarker != null && name.equals(realTime.locationMarker.getTitle()));
    }

    private String shown(int id) {
        return text(realTime.getView(), id);
    }

    /** Another client of the tracking service sends the call, as an operator on its web site would. */
    private void elsewhere(String call) throws Exception {
        // The whole answer is read, so the server has finished the call before the test goes on.
        // Try-with-resources closes the stream even if reading fails.
        try (InputStream answer = new URL("http://127.0.0.1:" + server.getPort() + "/TeletixMobApp-webservice/users/" + call).openStream()) {
            answer.readAllBytes();
        }
    }

    private void sendWithPin(int command, String pin) {
        click(realTime.getView().findViewById(command));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The immobilizer command's dialog uses et_pin_dialog and btn_send_immob_dialog. Every
        // other command passed here is taken to use et_pin_arm_dialog and btn_send_command_dialog.
        boolean immobilizer = command == R.id.btn_ll_imMob_off_realTime;
        ((EditText) dialog.findViewById(immobilizer ? R.id.et_pin_dialog : R.id.et_pin_arm_dialog)).setText(pin);
        click(dialog.findViewById(immobilizer ? R.id.btn_send_immob_dialog : R.id.btn_send_command_dialog));
    }

    @Test
    public void homePagesThroughEveryScreenRealTimeFirst() throws Exception {
        home = loginToHome();
        TabLayout tabs = (TabLayout) home.findViewById(R.id.tabs_home);
        ViewPager pager = (ViewPager) home.findViewById(R.id.viewpager_home);
        // There are seven tabs, with Real Time first and shown on entry, so the loop starts at 1.
        assertEquals(7, tabs.getTabCount());
        assertEquals("Real Time", tabs.getTabAt(0).getText());
        assertEquals(0, pager.getCurrentItem());
        assertTrue(fragment(home, RealTimeFragment.class).getView().isShown());
        Class<?>[] screens = {RealTimeFragment.class, VehGroupFragment.class, HistoryFragment.class, DailyReportFragment.class,
                ActiveAlarmFragment.class, ClearedAlarmsFragment.class, DemoMapFragment.class};
        for (int i = 1; i < screens.length; i++) {
            tabs.getTabAt(i).select();
            settle();
            assertEquals(i, pager.getCurrentItem());
            // asSubclass turns the Class<?> into a Fragment type for the fragment helper, and the
            // simple name labels a failure.
            assertNotNull(screens[i].getSimpleName(), fragment(home, screens[i].asSubclass(android.support.v4.app.Fragment.class)).getView());
        }
    }

    @Test
    public void realTimeShowsThePickedVehicleAndRefreshesIt() throws Exception {
        openRealTime();
        assertEquals(2, ((Spinner) realTime.getView().findViewById(R.id.spinner_group_realtime)).getCount());
        assertEquals(2, ((Spinner) realTime.getView().findViewById(R.id.spinner_vrn_realtime)).getCount());
        assertTrue(shown(R.id.tv_veh_status_realtime).startsWith("Reg No:  LEA-101\nStatus:   Moving\n"));
        assertEquals("42  KM/H", shown(R.id.tv_speedoMeter_realTime));
        assertEquals(new PorterDuffColorFilter(ContextCompat.getColor(home, R.color.grn), PorterDuff.Mode.SRC_ATOP),
                ((ImageView) realTime.getView().findViewById(R.id.iv_engine_status)).getColorFilter());
        GoogleMap map = realTime.mMap;
        assertEquals(new LatLng(31.5204, 74.3587), realTime.locationMarker.getPosition());
        assertNotNull(realTime.locationMarker.getIcon().getBitmap());
        assertEquals(1, map.getMarkers().size());

        // The vehicle is armed as another client would arm it. The refresh menu item then fetches
        // the new state, and the label shows DisArm, the action now offered.
        elsewhere("services/fleet-ACME,secret%231,101,358000101,wh1,arm,4321");
        shadowOf(home).clickMenuItem(R.id.action_refresh_tabed);
        waitFor("armed", () -> "DisArm".equals(shown(R.id.tv_arm_status_realTime)));
        // Disarmed elsewhere with no menu click, Arm can only come back through the periodic
        // refresh.
        elsewhere("services/fleet-ACME,secret%231,101,358000101,wh1,disarm,4321");
        waitFor("the 10 s refresh", () -> "Arm".equals(shown(R.id.tv_arm_status_realTime)));

        // The switch turns traffic on and the menu item turns it off, so both controls act on one
        // setting.
        click(realTime.getView().findViewById(R.id.switch_showTrafic_realtime));
        assertTrue(map.isTrafficEnabled());
        shadowOf(home).clickMenuItem(R.id.action_traffic_realTime);
        assertFalse(map.isTrafficEnabled());
        click(realTime.getView().findViewById(R.id.iv_sat));
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
        click(realTime.getView().findViewById(R.id.iv_terrain));
        assertEquals(GoogleMap.MAP_TYPE_TERRAIN, map.getMapType());

        View commands = realTime.getView().findViewById(R.id.ll_menu_commands_realTime);
        click(realTime.getView().findViewById(R.id.ll_toggleBtn_realTime));
        assertTrue(commands.isShown());
        click(realTime.getView().findViewById(R.id.ll_toggleBtn_realTime));
        assertFalse(commands.isShown());
    }

    @Test
    public void immobilizeChecksThePinAndCountsDownToTheReportedState() throws Exception {
        openRealTime();
        click(realTime.getView().findViewById(R.id.ll_toggleBtn_realTime));
        assertEquals("ImMobilize", shown(R.id.tv_immoblizer));
        // A two-digit PIN is refused in the dialog with a field error. 9999 passes that check but
        // is refused with a toast.
        sendWithPin(R.id.btn_ll_imMob_off_realTime, "12");
        assertEquals("Invalid Pin", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_pin_dialog)).getError());
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_pin_dialog)).setText("9999");
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_send_immob_dialog));
        waitFor("wrong pin", () -> "Please Enter Correct E-Pin".equals(ShadowToast.getTextOfLatestToast()));

        sendWithPin(R.id.btn_ll_imMob_off_realTime, "4321");
        waitFor("sent", () -> "Immobilization Command Sent".equals(ShadowToast.getTextOfLatestToast()));
        // The server recorded the immobilize command for device 101 and a location request.
        assertTrue(server.commands.contains("command/101,immobilizeron,4321"));
        assertTrue(server.commands.contains("command/101,location"));
        // Right after sending, the label shows a countdown in digits. Idling the main looper for
        // 31 s runs it out, and a refresh then shows Activate, the action for an immobilized
        // vehicle.
        assertTrue(shown(R.id.tv_immoblizer).matches("\\d+"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        shadowOf(home).clickMenuItem(R.id.action_refresh_tabed);
        waitFor("immobilized", () -> "Activate".equals(shown(R.id.tv_immoblizer)));

        // LEB-102 has no immobilizer service, so the same PIN gets the apply-for-service toast.
        pickVehicle(0, 1, "LEB-102");
        sendWithPin(R.id.btn_ll_imMob_off_realTime, "4321");
        waitFor("no service", () -> "Sorry! Your request can not be processed please apply the service first"
                .equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void leavingDuringTheCountdownOrBeforeARefreshFailsShowsNothing() throws Exception {
        openRealTime();
        // TRK-201 is immobilized, so the command sent is an activation. A refresh is left pending
        // while home is left, and the failure must still hide the loading view. Idling 31 s then
        // lets the countdown finish after leaving.
        pickVehicle(1, 0, "TRK-201");
        sendWithPin(R.id.btn_ll_imMob_off_realTime, "4321");
        waitFor("sent", () -> "Activation Command Sent".equals(ShadowToast.getTextOfLatestToast()));
        final View loading = realTime.getView().findViewById(R.id.rl_loading_realtime);
        ServerSocket held = holdCalls();
        shadowOf(home).clickMenuItem(R.id.action_refresh_tabed);
        leave(home);
        held.close();
        waitFor("the failure", () -> loading.getVisibility() == View.GONE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
    }

    @Test
    public void armDisarmAndLocationCommandsReachTheVehicle() throws Exception {
        openRealTime();
        click(realTime.getView().findViewById(R.id.ll_toggleBtn_realTime));
        assertEquals("Arm", shown(R.id.tv_arm_status_realTime));
        // PIN 1111 is refused with Error Occured. PIN 4321 arms the vehicle, the label then offers
        // DisArm, and the server gets the arm call for device 101 with that PIN. A second send
        // disarms.
        sendWithPin(R.id.btn_ll_armDisarmCommand_realTime, "1111");
        waitFor("refused", () -> "Error Occured".equals(ShadowToast.getTextOfLatestToast()));
        sendWithPin(R.id.btn_ll_armDisarmCommand_realTime, "4321");
        waitFor("armed", () -> "DisArm".equals(shown(R.id.tv_arm_status_realTime)));
        assertEquals("Command Sent Successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(server.commands.contains("services/101,358000101,wh1,arm,4321"));
        sendWithPin(R.id.btn_ll_armDisarmCommand_realTime, "4321");
        waitFor("disarmed", () -> "Arm".equals(shown(R.id.tv_arm_status_realTime)));
        assertTrue(server.commands.contains("services/101,358000101,wh1,disarm,4321"));

        click(realTime.getView().findViewById(R.id.btn_ll_location_realTime));
        // The location command asks for confirmation, and only the positive button sends it.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        click(ask.getButton(DialogInterface.BUTTON_POSITIVE));
        waitFor("location", () -> "Location Command Sent Successfully".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void armAndImmobilizerStatesFollowTheVehicleReport() throws Exception {
        openRealTime();
        // States follow each vehicle's report. LEB-102 is armed and not immobilized. TRK-201
        // stands at 0 km/h, is disarmed and immobilized, and gets a brown engine icon.
        pickVehicle(0, 1, "LEB-102");
        assertEquals("DisArm", shown(R.id.tv_arm_status_realTime));
        assertEquals("ImMobilize", shown(R.id.tv_immoblizer));
        pickVehicle(1, 0, "TRK-201");
        assertEquals("0  KM/H", shown(R.id.tv_speedoMeter_realTime));
        assertEquals("Arm", shown(R.id.tv_arm_status_realTime));
        assertEquals("Activate", shown(R.id.tv_immoblizer));
        assertEquals(new PorterDuffColorFilter(ContextCompat.getColor(home, R.color.brown), PorterDuff.Mode.SRC_ATOP),
                ((ImageView) realTime.getView().findViewById(R.id.iv_engine_status)).getColorFilter());
    }

    @Test
    public void tappingTheVehicleGivesDirectionsToIt() throws Exception {
        openRealTime();
        // The stub GoogleMap passes the tap to the app's marker click listener, which asks whether
        // to get directions.
        realTime.mMap.tapMarker(realTime.locationMarker);
        settle();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shows(ask.getWindow().getDecorView(), "Do you want to get directions to LEA-101 ?"));
        click(ask.getButton(DialogInterface.BUTTON_POSITIVE));
        // Confirming starts TrackAssetActivity, which launches a navigation VIEW intent to the
        // vehicle's coordinates and finishes itself.
        TrackAssetActivity track = startNext(home, TrackAssetActivity.class);
        Intent directions = shadowOf(track).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        assertEquals("google.navigation:q=31.5204,74.3587", directions.getDataString());
        assertTrue(track.isFinishing());
    }

    @Test
    public void pickedGroupAndVehicleHoldOnEveryScreenAndTheNextLaunch() throws Exception {
        openRealTime();
        pickVehicle(0, 1, "LEB-102");
        // LEB-102 picked on Real Time carries over to History, with group 0 and vehicle 1 selected
        // there.
        View history = openTab(home, 2, HistoryFragment.class).getView();
        assertEquals(0, ((Spinner) history.findViewById(R.id.spinner_group_history)).getSelectedItemPosition());
        assertEquals(1, ((Spinner) history.findViewById(R.id.spinner_vrn_history)).getSelectedItemPosition());

        pickVehicle(1, 0, "TRK-201");
        // After a new launch, the last pick, TRK-201 in group 1, is shown again, so the pick
        // outlives the activity.
        LoginActivity again = launch();
        home = startNext(again, PicChart2.class);
        realTime = fragment(home, RealTimeFragment.class);
        waitFor("TRK-201", () -> realTime.locationMarker != null && "TRK-201".equals(realTime.locationMarker.getTitle()));
        assertEquals(1, ((Spinner) realTime.getView().findViewById(R.id.spinner_group_realtime)).getSelectedItemPosition());
    }
}
