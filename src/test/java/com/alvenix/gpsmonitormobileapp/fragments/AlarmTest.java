/*
 * Checks the alarm tabs after login: active and cleared alarms grouped by vehicle registration,
 * with the texts and icons of group and child rows, and the empty text for a user without alarms.
 * It also checks that both alarm screens close their progress dialogs when their calls fail after
 * the screen is left, and that the demo map has one marker and its camera position. Rows are built
 * straight from each list's ExpandableListAdapter, and icons are identified by the resource their
 * drawable was created from.
 */
package com.alvenix.gpsmonitormobileapp.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.alvenix.gpsmonitormobileapp.AppTest;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.timeline.telematics.PicChart2;
import com.timeline.teletix.R;

import java.net.ServerSocket;

import org.junit.Test;

public class AlarmTest extends AppTest {

    /**
     * Robolectric records the resource a drawable was created from, so this id can be compared
     * with R.drawable values instead of comparing bitmaps.
     */
    private static int icon(View row, int id) {
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * The list is filled only once the server answers, so this waits until the adapter has at
     * least one group. For a user with no alarms the wait would never end, which is why the
     * empty-user test waits on the progress dialog instead.
     */
    private static ExpandableListAdapter alarmsOf(final View screen, int list) throws Exception {
        final ExpandableListView alarms = (ExpandableListView) screen.findViewById(list);
        waitFor("alarms", () -> alarms.getExpandableListAdapter().getGroupCount() > 0);
        return alarms.getExpandableListAdapter();
    }

    @Test
    public void activeAlarmsAreGroupedByVehicleWithTheirIcons() throws Exception {
        View screen = openTab(loginToHome(), 4, ActiveAlarmFragment.class).getView();
        ExpandableListAdapter alarms = alarmsOf(screen, R.id.exlv_alarms);
        assertEquals(View.GONE, screen.findViewById(R.id.tv_empty_alarmsfragment).getVisibility());
        // There is one group per vehicle registration, in the order LEA-101, LEB-102, TRK-201, and
        // LEA-101 holds two alarms as children.
        assertEquals(3, alarms.getGroupCount());
        assertEquals("LEA-101", alarms.getGroup(0));
        assertEquals(2, alarms.getChildrenCount(0));
        assertEquals("LEB-102", alarms.getGroup(1));
        assertEquals("TRK-201", alarms.getGroup(2));

        // LEA-101's group row shows a Geofence Out alarm, while its child at index 1 is an Over
        // Speed alarm, so group and child rows carry different alarms of the same vehicle.
        View lea = alarms.getGroupView(0, true, null, null);
        assertEquals("2026-12-16 17:45:00", text(lea, R.id.tv_date_lv_head));
        assertEquals("Geofence Out", text(lea, R.id.tv_alarm_lv_head_group));
        assertEquals(R.drawable.alarmgeofenceinout, icon(lea, R.id.iv_status_lvHead));
        assertEquals(R.drawable.greencar, icon(lea, R.id.iv_car_status_head_group));
        View overSpeed = alarms.getChildView(0, 1, true, null, null);
        assertEquals("2026-12-16 17:10:00", text(overSpeed, R.id.tv_title_lv_child));
        assertEquals("Over Speed", text(overSpeed, R.id.tv_alarm_lv_item));
        assertEquals("Moving", text(overSpeed, R.id.tv_status_lv_item));
        assertEquals(R.drawable.alarmoverspeed, icon(overSpeed, R.id.iv_status_lvItem));

        View leb = alarms.getGroupView(1, false, null, null);
        assertEquals("Door Open", text(leb, R.id.tv_alarm_lv_head_group));
        assertEquals(R.drawable.alarmdooropen, icon(leb, R.id.iv_status_lvHead));
        assertEquals(R.drawable.greycar, icon(leb, R.id.iv_car_status_head_group));
        // Car icons differ by vehicle: green for LEA-101, grey for LEB-102, and blue in TRK-201's
        // first child row.
        assertEquals(R.drawable.bluecar, icon(alarms.getChildView(2, 0, true, null, null), R.id.iv_car_status_lv_item));
    }

    @Test
    public void clearedAlarmsListTheirOwnAlarms() throws Exception {
        View screen = openTab(loginToHome(), 5, ClearedAlarmsFragment.class).getView();
        ExpandableListAdapter alarms = alarmsOf(screen, R.id.exlv_clr_alarms);
        assertEquals(View.GONE, screen.findViewById(R.id.tv_empty_clr_alarmsfragment).getVisibility());
        assertEquals(2, alarms.getGroupCount());
        assertEquals("Harsh Break", text(alarms.getGroupView(0, false, null, null), R.id.tv_alarm_lv_head_group));
        View trk = alarms.getChildView(1, 0, true, null, null);
        assertEquals("Geofence In Yard", text(trk, R.id.tv_alarm_lv_item));
        assertEquals(R.drawable.alarmgeofenceinout, icon(trk, R.id.iv_status_lvItem));
        assertEquals(R.drawable.greycar, icon(trk, R.id.iv_car_status_lv_item));
    }

    @Test
    public void aUserWithoutAlarmsKeepsTheEmptyText() throws Exception {
        PicChart2 home = loginToHome("solo", "solo99");
        View screen = openTab(home, 4, ActiveAlarmFragment.class).getView();
        waitFor("answer", () -> !fragment(home, ActiveAlarmFragment.class).progressDialog.isShowing());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_empty_alarmsfragment).getVisibility());
        assertEquals(0, ((ExpandableListView) screen.findViewById(R.id.exlv_alarms)).getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void alarmScreensLeftBeforeTheirCallsFailShowNothing() throws Exception {
        PicChart2 home = loginToHome();
        // The held socket is closed only after leave(home), so the screens' calls fail after the
        // screens were left. The test passes once both progress dialogs have still closed.
        ServerSocket held = holdCalls();
        final ActiveAlarmFragment active = openTab(home, 4, ActiveAlarmFragment.class);
        final ClearedAlarmsFragment cleared = fragment(home, ClearedAlarmsFragment.class);
        leave(home);
        held.close();
        waitFor("the failures", () -> !active.progressDialog.isShowing() && !cleared.progressDialog.isShowing());
    }

    @Test
    public void demoMapShowsItsMarker() throws Exception {
        DemoMapFragment demo = openTab(loginToHome(), 6, DemoMapFragment.class);
        GoogleMap map = mapOf(demo, R.id.map_demofragment);
        assertEquals(1, map.getMarkers().size());
        assertEquals("Marker in Sydney", map.getMarkers().get(0).getTitle());
        assertEquals(new LatLng(-34, 151), map.getCameraPosition().target);
    }
}
