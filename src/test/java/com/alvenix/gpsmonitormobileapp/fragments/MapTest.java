package com.alvenix.gpsmonitormobileapp.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Spinner;

import com.alvenix.gpsmonitormobileapp.AppTest;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.timeline.telematics.PicChart2;
import com.timeline.teletix.R;

import java.net.ServerSocket;
import java.util.Arrays;

import org.junit.Test;

public class MapTest extends AppTest {

    /**
     * These are the test vehicle's route points, oldest first. The 192-hour period holds all six,
     * 6 hours the last four from DEPOT, and 3 hours the last three. Duration spinner positions 0,
     * 1 and 6 are 3, 6 and 192 hours.
     */
    private static final LatLng YARD = new LatLng(31.4000, 74.2500), FEROZEPUR = new LatLng(31.4700, 74.3000),
            DEPOT = new LatLng(31.4980, 74.3300), JAIL_ROAD = new LatLng(31.5102, 74.3441),
            BOULEVARD = new LatLng(31.5170, 74.3530), CANAL = new LatLng(31.5204, 74.3587);

    private static void select(View screen, int spinner, int position) {
        ((Spinner) screen.findViewById(spinner)).setSelection(position);
        settle();
    }

    /** The History tab's map once it shows the route and markers, and the requests still answering have come. */
    private static void waitForRoute(String what, final GoogleMap map, final int markers) throws Exception {
        waitForLast(what, () -> map.getPolylines().size() == 1 && map.getMarkers().size() == markers);
    }

    @Test
    public void vehicleGroupShowsEachVehicleOfThePickedGroup() throws Exception {
        PicChart2 home = loginToHome();
        final VehGroupFragment group = openTab(home, 1, VehGroupFragment.class);
        waitForLast("City Fleet", () -> "2".equals(text(group.getView(), R.id.tv_veh_count_vehGroup)) && group.mMap.getMarkers().size() == 2);
        GoogleMap map = group.mMap;
        assertEquals("LEA-101", map.getMarkers().get(0).getTitle());
        assertEquals(new LatLng(31.5204, 74.3587), map.getMarkers().get(0).getPosition());
        assertEquals(new LatLng(31.5497, 74.3436), map.getMarkers().get(1).getPosition());
        // The camera target is the centre of the two vehicles: (31.5204 + 31.5497) / 2 = 31.53505
        // and (74.3587 + 74.3436) / 2 = 74.35115.
        assertEquals(new LatLng((31.5204 + 31.5497) / 2, (74.3587 + 74.3436) / 2), map.getCameraPosition().target);

        // Group position 1, Long Haul, holds TRK-201 alone. Because the same map object is read,
        // LEA-101's markers must be gone.
        select(group.getView(), R.id.spinner_group_vehgroup, 1);
        waitFor("Long Haul", () -> "1".equals(text(group.getView(), R.id.tv_veh_count_vehGroup)) && map.getMarkers().size() == 1);
        assertEquals("TRK-201", map.getMarkers().get(0).getTitle());
        group.getView().findViewById(R.id.iv_sat_VG).performClick();
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
        group.getView().findViewById(R.id.iv_terrain_VG).performClick();
        assertEquals(GoogleMap.MAP_TYPE_TERRAIN, map.getMapType());
    }

    @Test
    public void historyDrawsThePeriodInTimeOrderAndReplaysIt() throws Exception {
        final HistoryFragment history = openTab(loginToHome(), 2, HistoryFragment.class);
        final GoogleMap map = history.mMap;
        waitForRoute("the default 3 hours", map, 3);
        select(history.getView(), R.id.spinner_duration_history, 6);
        waitForRoute("192 hours", map, 6);
        assertEquals(Arrays.asList(YARD, FEROZEPUR, DEPOT, JAIL_ROAD, BOULEVARD, CANAL), map.getPolylines().get(0).getPoints());

        final View play = history.getView().findViewById(R.id.iv_play_history);
        final View pause = history.getView().findViewById(R.id.iv_pause_history);
        View stop = history.getView().findViewById(R.id.iv_stop_history);
        // While a replay runs, segments build up in time order, with YARD to FEROZEPUR at index 0.
        // At the end, six points have given five segments, the last one ending at CANAL.
        click(play);
        assertEquals(View.VISIBLE, pause.getVisibility());
        assertEquals(View.VISIBLE, stop.getVisibility());
        waitFor("replay", () -> map.getPolylines().size() == 2);
        assertEquals(Arrays.asList(YARD, FEROZEPUR), map.getPolylines().get(0).getPoints());
        click(pause);
        assertEquals(View.VISIBLE, play.getVisibility());
        assertEquals(View.GONE, pause.getVisibility());
        // A real 700 ms sleep and a settle give a running replay the chance to add a segment. The
        // count staying at drawn shows that pause stopped it.
        int drawn = map.getPolylines().size();
        Thread.sleep(700);
        settle();
        assertEquals(drawn, map.getPolylines().size());
        click(play);
        waitFor("the replay's end", () -> play.getVisibility() == View.VISIBLE && pause.getVisibility() == View.GONE);
        assertEquals(5, map.getPolylines().size());
        assertEquals(CANAL, map.getPolylines().get(4).getPoints().get(1));

        // A replay is started and the period changed to 3 hours at once. The route is redrawn with
        // three markers and play is visible again, so changing the period ends the replay.
        click(play);
        select(history.getView(), R.id.spinner_duration_history, 0);
        waitForRoute("3 hours, the replay ended", map, 3);
        assertEquals(View.VISIBLE, play.getVisibility());
        click(play);
        waitFor("the 3 hours' replay", () -> play.getVisibility() == View.VISIBLE && pause.getVisibility() == View.GONE);
        // Three points give two segments, and the second one, at index 1, is BOULEVARD to CANAL.
        assertEquals(2, map.getPolylines().size());
        assertEquals(Arrays.asList(BOULEVARD, CANAL), map.getPolylines().get(1).getPoints());
    }

    @Test
    public void historyKeepsToTheAskedHoursOrShowsTheLastPosition() throws Exception {
        final HistoryFragment history = openTab(loginToHome(), 2, HistoryFragment.class);
        final GoogleMap map = history.mMap;
        waitForRoute("the default 3 hours", map, 3);
        select(history.getView(), R.id.spinner_duration_history, 1);
        waitForRoute("6 hours", map, 4);
        assertEquals(Arrays.asList(DEPOT, JAIL_ROAD, BOULEVARD, CANAL), map.getPolylines().get(0).getPoints());

        // LEB-102 has no route in the period, so the map keeps no line and only one marker, at its
        // last reported position.
        select(history.getView(), R.id.spinner_vrn_history, 1);
        waitFor("last position", () -> map.getPolylines().isEmpty() && map.getMarkers().size() == 1);
        Marker last = map.getMarkers().get(0);
        assertEquals("LEB-102", last.getTitle());
        assertEquals(new LatLng(31.5497, 74.3436), last.getPosition());
    }

    @Test
    public void vehicleGroupAndReportsLeftBeforeTheirCallsFailShowNothing() throws Exception {
        PicChart2 home = loginToHome();
        // Only History is opened, yet the group and report views come from the same home. The
        // daily total is awaited first, so the later 0.0 KM can only come from the failing call.
        openTab(home, 2, HistoryFragment.class);
        final View group = fragment(home, VehGroupFragment.class).getView();
        final View reports = fragment(home, DailyReportFragment.class).getView();
        waitForLast("daily", () -> "84.2 KM".equals(text(reports, R.id.tv_total_distance)));
        // Both spinner picks start calls while the socket is held, and it is closed only after
        // leave(home). The calls therefore fail on left screens, which must still zero the
        // distance and hide the group's loading view.
        ServerSocket held = holdCalls();
        select(group, R.id.spinner_group_vehgroup, 1);
        select(reports, R.id.spinner_Reports_heding, 1);
        leave(home);
        held.close();
        waitFor("the failures", () -> "0.0 KM".equals(text(reports, R.id.tv_total_distance))
                && group.findViewById(R.id.rl_loading_vehGroup).getVisibility() == View.GONE);
    }

    @Test
    public void reportsShowThePickedKindAndZerosWhenTheyFail() throws Exception {
        PicChart2 home = loginToHome();
        final View reports = openTab(home, 3, DailyReportFragment.class).getView();
        waitForLast("daily", () -> "84.2 KM".equals(text(reports, R.id.tv_total_distance)));
        assertEquals("24:00:00", text(reports, R.id.tv_total_time));
        assertEquals("03:10:00", text(reports, R.id.tv_total_drive_time));
        assertEquals("18:20:00", text(reports, R.id.tv_total_stop_time_report));
        assertEquals("02:30:00", text(reports, R.id.tv_total_idletime_report));
        assertEquals("6", text(reports, R.id.tv_total_trips_report));
        assertEquals("2", text(reports, R.id.tv_total_alarms_report));
        assertEquals("Report is Updated", text(reports, R.id.tv_message));

        select(reports, R.id.spinner_Reports_heding, 1);
        waitForLast("weekly", () -> "512.7 KM".equals(text(reports, R.id.tv_total_distance)));
        select(reports, R.id.spinner_Reports_heding, 2);
        waitForLast("monthly", () -> "2210.4 KM".equals(text(reports, R.id.tv_total_distance)));
        assertEquals("170", text(reports, R.id.tv_total_trips_report));

        // The report call for the second vehicle fails. Distances and counts fall to zero, times
        // to 00:00:00, and a connection failure message appears in the window.
        select(reports, R.id.spinner_vrn_report, 1);
        waitFor("failure", () -> "0.0 KM".equals(text(reports, R.id.tv_total_distance)));
        assertEquals("00:00:00", text(reports, R.id.tv_total_drive_time));
        assertEquals("0", text(reports, R.id.tv_total_alarms_report));
        assertTrue(shows(home.getWindow().getDecorView(), "Connection to server failed"));
    }
}
