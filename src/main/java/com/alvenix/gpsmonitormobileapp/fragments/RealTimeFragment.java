/*
 * Shows one tracked vehicle on a Google Map, chosen through two spinners (group, then vehicle),
 * and sends device commands (location, arm/disarm, immobilizer on/off) over HTTP with Volley.
 * onViewCreated binds the views, requests the map, loads the group-to-vehicles map from the
 * DataBank cache or by parsing the stored authentication response, restores the selection from
 * Session and fills the spinners. Picking a vehicle calls fetchAndShowVehicleinfo, whose JSON goes
 * to parseLocationResponse; that fills currentVehicle, the status panel, the command buttons and
 * the map marker. While the fragment is resumed a Timer repeats the same fetch every 10 seconds.
 * Commands read vehicleActive, and arm/disarm also read currentVehicle, so they need a vehicle to
 * have been selected and loaded first.
 */
package com.alvenix.gpsmonitormobileapp.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.alvenix.gpsmonitormobileapp.AppController;
import com.alvenix.gpsmonitormobileapp.activities.TrackAssetActivity;
import com.alvenix.gpsmonitormobileapp.bean.User;
import com.alvenix.gpsmonitormobileapp.bean.Vehicle;
import com.alvenix.gpsmonitormobileapp.bean.VehicleComplete;
import com.alvenix.gpsmonitormobileapp.util.AssetHelper;
import com.alvenix.gpsmonitormobileapp.util.DataBank;
import com.alvenix.gpsmonitormobileapp.util.NetworkProvider;
import com.alvenix.gpsmonitormobileapp.util.Session;
import com.alvenix.gpsmonitormobileapp.util.ToastHelper;
import com.alvenix.gpsmonitormobileapp.views.DigitalTextView;
import com.timeline.teletix.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as its own map-ready callback and marker-click listener, so the map and marker taps
 * are handled by methods of this class.
 */
public class RealTimeFragment extends Fragment implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener {
    /**
     * TAG_LOCATIOn tags each request made by fetchAndShowVehicleinfo, so getVehicleLocationInfo
     * can ask for any pending one to be cancelled before starting the next.
     */
    public static String TAG_LOCATIOn = "location_request", TAG = "RealTimeFragment";
    ImageView ivSatellite, ivTerrain, iv_additionalMenu_realTime, iv_engine_status, iv_arm_status, iv_immoblizer;
    /**
     * Group names in the order parseAndPopulate read them; an index here equals the same position
     * in groupArray and in spinner_group.
     */
    List<String> veh_groups;
    ArrayAdapter<String> adapter_group, adapter_vrn;
    Spinner spinner_group, spinner_vrn;
    LinearLayout btn_ll_location_realTime, btn_ll_armDisarmCommand_realTime, ll_toggleBtn_realTime, btn_ll_imMob_on_realTime, ll_commandsMenue;
    GoogleMap mMap;
    /**
     * Maps each group name to its vehicles. initViews sets it to an empty HashMap;
     * parseAndPopulate then fills it, or loadMemoryData replaces it with whatever DataBank
     * returns.
     */
    Map<String, List<Vehicle>> mapVehList;
    String[] groupArray;
    String[] vrnArray;
    /**
     * updateZoomLevel stays false until the first marker is drawn, so camera-idle events before
     * then do not overwrite DataBank.zoomLevel. imMoblizerStatus true means the device reported
     * the immobilizer on, and the button then offers activation. armDisarmStatus picks which
     * command the arm button sends next.
     */
    boolean isCommandMenuVisible = false, updateZoomLevel = false, imMoblizerStatus = false, armDisarmStatus = false;
    /**
     * firstRun false means the next vehicle response sets the immobilizer baseline in
     * imMobPreStatus; both spinner listeners reset it, so each new selection starts a new
     * baseline.
     */
    boolean imMobPreStatus, firstRun = false;
    List<Vehicle> vehicleList;
    Vehicle vehicleActive;
    RelativeLayout rl_loading;
    Marker locationMarker;
    TextView tv_veh_status, tv_eng_status_realTime, tv_immoblizer, tv_arm_status_realTime;
    /**
     * Positions in spinner_group and spinner_vrn; checkSession restores them and updateSession
     * stores them.
     */
    int activeGroup = 0, activeVrn = 0;
    /**
     * The 30-second countdown started after an immobilizer command is accepted. It is null until
     * first started, which is why the callers that cancel it wrap the call in a try.
     */
    CountDownTimer myCountDownTimer;
    /**
     * While true, the vehicle listener does not store the reported index and the group listener
     * does not reload. The first vehicle-spinner callback clears it, so only later selections are
     * saved to Session.
     */
    boolean justCreated = true;
    Switch aSwitch;
    Timer refreshTimer;
    /**
     * Latest parsed vehicle detail; stays null until the first vehicle response, and the
     * arm/disarm URLs read its device id and wh_id.
     */
    VehicleComplete currentVehicle;
    DigitalTextView speedoMeter;
    /**
     * dir_img_name is the asset path of the marker icon built in parseLocationResponse;
     * currentStatusText is the multi-line text shown in tv_veh_status.
     */
    String dir_img_name, currentStatusText;
    LatLng curent_location;
    private Menu menu;

    /**
     * Only inflates the layout; all view lookups and wiring wait for onViewCreated, when the view
     * tree exists.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(
                R.layout.fragment_real_time, container, false);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before initViews, which attaches listeners to the fields this fills.
        findViewsbyId(view);
        setHasOptionsMenu(true);
        // initViews also resets mapVehList to an empty map, so it has to run before
        // parseAndPopulate puts groups into it below.
        initViews();

        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.map_realtime);
        // The map comes later through onMapReady; until then mMap is null, so addMarker and
        // toggleTraffic fail inside their try blocks and draw nothing.
        mapFragment.getMapAsync(this);

        // Reuses vehicles already cached in DataBank. Otherwise it parses the stored
        // authentication response once and clears it afterwards.
        if (DataBank.getVehicles() != null && DataBank.getVehicles().size() != 0) {
            try {
                loadMemoryData();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            parseAndPopulate(DataBank.getAuthenticationResponse());
            DataBank.setAuthenticationResponse("");
        }


        // Order matters: checkSession sets activeGroup and activeVrn, populateGroupAndVrnArray
        // uses activeGroup to pick the vehicle list, the adapters are built from those arrays, and
        // applySession then selects the restored positions.
        checkSession();
        populateGroupAndVrnArray();
        updateSpinnerAdapters();
        applySession();
    }

    /**
     * Setting the selections makes the spinners report them to the listeners from initViews, which
     * then load the selected vehicle.
     */
    private void applySession() {

        spinner_group.setSelection(activeGroup);
        spinner_vrn.setSelection(activeVrn);


    }

    /**
     * Copies the group names into groupArray and the active group's vehicle names into vrnArray.
     * An empty group list makes veh_groups.get(activeGroup) throw IndexOutOfBoundsException, which
     * nothing in onViewCreated catches.
     */
    private void populateGroupAndVrnArray() {

        groupArray = new String[veh_groups.size()];

        for (int i = 0; i < veh_groups.size(); i++) {
            groupArray[i] = veh_groups.get(i);
        }

        // Also sets vehicleList, which the vehicle-spinner listener indexes when a vehicle is
        // picked.
        vehicleList = mapVehList.get(veh_groups.get(activeGroup));

        vrnArray = new String[vehicleList.size()];

        for (int i = 0; i < vehicleList.size(); i++) {
            vrnArray[i] = vehicleList.get(i).getVehName();
        }

    }

    /**
     * When Session holds data, reads the active group number and then the vehicle index stored
     * under that number as a key. For example, active group "2" with key "2" holding "5" gives
     * activeGroup 2 and activeVrn 5. A non-numeric value makes parseInt throw
     * NumberFormatException. Without a session it stores the defaults 0 and 0.
     */
    private void checkSession() {
        if (Session.isSessionMaintained()) {
            int groupNo = Integer.parseInt(Session.getActiveGroup());
            int vrnNo = Integer.parseInt(Session.getSession("" + groupNo));

            activeGroup = groupNo;
            activeVrn = vrnNo;
        } else {
            updateSession();
        }

    }

    /**
     * Stores the vehicle index under the group index as key; for example, group 1 and vehicle 3
     * gives putData("1", "3"), which checkSession later reads back.
     */
    private void updateSession() {
        Session.putData("" + activeGroup, "" + activeVrn);
    }


    /**
     * Takes the groups and the group-to-vehicles map from DataBank, replacing the empty map
     * initViews created.
     */
    private void loadMemoryData() {
        veh_groups = DataBank.getGroups();
        mapVehList = DataBank.getVehicles();

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        getActivity().getMenuInflater().inflate(R.menu.real_time_menu, menu);
        this.menu = menu;
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Re-fetches the vehicle chosen last; vehicleActive is set only once a vehicle-spinner
        // selection has been handled.
        if (item.getItemId() == R.id.action_refresh_tabed) {
            fetchAndShowVehicleinfo(vehicleActive.getVehID());
            return true;
        }

        // Flips the shared DataBank.trafficEnabled flag and applies it to the map and the menu
        // icon.
        if (item.getItemId() == R.id.action_traffic_realTime) {
            if (DataBank.trafficEnabled) {
                DataBank.trafficEnabled = false;

                toggleTraffic(DataBank.trafficEnabled);

            } else {
                DataBank.trafficEnabled = true;
                toggleTraffic(DataBank.trafficEnabled);
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void initViews() {
        mapVehList = new HashMap<String, List<Vehicle>>();

        spinner_vrn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                firstRun = false;
                try {
                    myCountDownTimer.cancel();
                    myCountDownTimer.onFinish();
                } catch (Exception ex) {

                }

                // On the first callback the index is the one restored from Session, so it is not
                // written back; later callbacks save the user's pick.
                if (justCreated == false) {
                    activeVrn = i;
                    updateSession();
                } else {
                    justCreated = false;
                }
                // Indexes vehicleList, which belongs to the currently selected group.
                getVehicleLocationInfo(i);

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spinner_group.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Same early end of the countdown as in the vehicle listener.
                firstRun = false;
                try {
                    myCountDownTimer.cancel();
                    myCountDownTimer.onFinish();
                } catch (Exception ex) {

                }
                // Acts only after the first layout and only on a real change: it resets the
                // vehicle index to 0, saves it, and rebuilds the vehicle spinner, whose listener
                // then loads a vehicle of the new group.
                if (justCreated == false && i != activeGroup) {
                    activeGroup = i;
                    activeVrn = 0;
                    updateSession();
                    updateVrnSpinner(i);

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        ll_toggleBtn_realTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleCommandsMenu();
            }
        });
        // The visible icon always offers the other map type: tapping satellite shows terrain's
        // icon, and the reverse.
        ivSatellite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                ivSatellite.setVisibility(View.GONE);
                ivTerrain.setVisibility(View.VISIBLE);
            }
        });
        ivTerrain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                ivTerrain.setVisibility(View.GONE);
                ivSatellite.setVisibility(View.VISIBLE);
            }
        });


        // With imMoblizerStatus false the tap opens the immobilize dialog, otherwise the
        // activation dialog. In both cases it also sends a silent location command at once, before
        // any PIN is entered; status false suppresses its result toasts.
        btn_ll_imMob_on_realTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!imMoblizerStatus) {
                    sendImMoblizerOnCommand();
                    initiateLocationCommand(false);
                } else {
                    sendImMoblizerOffCommand();
                    initiateLocationCommand(false);
                }
            }
        });
        btn_ll_location_realTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendLocationCommand();
            }
        });
        // armDisarmStatus false opens the disarm dialog and true opens the arm dialog, which
        // matches the label set by setChangeToDisArm and setChangeToArm.
        btn_ll_armDisarmCommand_realTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!armDisarmStatus) {
                    sendDisArmCommand();
                    initiateLocationCommand(false);
                } else if (armDisarmStatus) {
                    sendArmCommand();
                    initiateLocationCommand(false);
                }

            }
        });
        // Writes the shared traffic flag directly, then applies it to the map and the menu icon.
        aSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                DataBank.trafficEnabled = b;
                toggleTraffic(b);
            }
        });
    }

    /**
     * Asks for a PIN of at least 3 characters; "12" shows an error on the field, while "123" is
     * sent. The arm button is disabled until the request's response or error re-enables it, which
     * blocks repeat sends.
     */
    private void sendArmCommand() {

        final Dialog dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.dialog_arm_disarm);
        dialog.setTitle("Send Arm Command ");
        try {
            // getWindow can return null, so a failure here is only printed and the dialog still
            // shows at its default size.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        final EditText et_pin = (EditText) dialog.findViewById(R.id.et_pin_arm_dialog);
        LinearLayout btn_send_command_dialog = (LinearLayout) dialog.findViewById(R.id.btn_send_command_dialog);
        LinearLayout btn_cancel = (LinearLayout) dialog.findViewById(R.id.btn_Cancel_dialog);
        btn_send_command_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (et_pin.getText().toString().length() < 3) {
                    et_pin.setError("Invalid Pin");
                } else {

                    btn_ll_armDisarmCommand_realTime.setClickable(false);
                    initiateArmCommand(et_pin.getText().toString());

                    dialog.dismiss();
                }

            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    /**
     * Same flow as sendArmCommand with the same layout; only the title and the command sent
     * differ.
     */
    private void sendDisArmCommand() {
        final Dialog dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.dialog_arm_disarm);
        dialog.setTitle("Send DisArm Command ");
        try {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        final EditText et_pin = (EditText) dialog.findViewById(R.id.et_pin_arm_dialog);
        LinearLayout btn_send_command_dialog = (LinearLayout) dialog.findViewById(R.id.btn_send_command_dialog);
        LinearLayout btn_cancel = (LinearLayout) dialog.findViewById(R.id.btn_Cancel_dialog);
        btn_send_command_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (et_pin.getText().toString().length() < 3) {
                    et_pin.setError("Invalid Pin");
                } else {

                    // The button stays disabled until a listener in initiateDisArmCommand
                    // re-enables it.
                    btn_ll_armDisarmCommand_realTime.setClickable(false);
                    initiateDisArmCommand(et_pin.getText().toString());
                    dialog.dismiss();
                }

            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    /**
     * Builds a GET to "services/" followed by comma-separated user name, encoded password, vehicle
     * id, device id, wh_id, "disarm" and the PIN. It needs both vehicleActive and currentVehicle
     * to be set.
     */
    private void initiateDisArmCommand(String pin) {

        User userSaved = DataBank.getUser();

        String url = DataBank.getServerUrl() + "services/" + userSaved.getUserName() + "," + Uri.encode(userSaved.getPassword()) + ","
                + vehicleActive.getVehID() + "," + currentVehicle.getVehDeviceID() + "," + currentVehicle.getWh_id() + ",disarm," + pin;
        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Responses are compared case-insensitively: "false" is an error, "Command
                // Successfully saved" is success, and any other text is shown to the user as it
                // is.
                if (response.equalsIgnoreCase("false")) {
                    ToastHelper.show(getContext(), "Error Occured");
                } else if (response.equalsIgnoreCase("Command Successfully saved")) {
                    ToastHelper.show(getContext(), "Command Sent Successfully");
                    armDisarmStatus = false;
                    // setChangeToArm sets armDisarmStatus true, so the button now offers arm,
                    // overriding the false just assigned.
                    setChangeToArm();
                } else {
                    ToastHelper.show(getContext(), response);
                }
                // Re-enabled on every response branch; the error listener does the same unless the
                // fragment is no longer attached.
                btn_ll_armDisarmCommand_realTime.setClickable(true);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A detached fragment has no context for a toast, so the error is dropped without
                // re-enabling the button.
                if (getActivity() == null) return;
                ToastHelper.show(getContext(), "Network Error");
                btn_ll_armDisarmCommand_realTime.setClickable(true);
            }
        }) {

            @Override
            public Request.Priority getPriority() {
                return Request.Priority.HIGH;
            }

        };
        AppController.getInstance().getRequestQueue().add(stringRequest);

    }

    /**
     * Mirror of initiateDisArmCommand with "arm" in the URL; on success it switches the button to
     * offer disarm.
     */
    private void initiateArmCommand(String pin) {

        User userSaved = DataBank.getUser();

        String url = DataBank.getServerUrl() + "services/" + userSaved.getUserName() + "," + Uri.encode(userSaved.getPassword()) + ","
                + vehicleActive.getVehID() + "," + currentVehicle.getVehDeviceID() + "," + currentVehicle.getWh_id() + ",arm," + pin;
        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response.equalsIgnoreCase("false")) {
                    ToastHelper.show(getContext(), "Error Occured");
                } else if (response.equalsIgnoreCase("Command Successfully saved")) {
                    ToastHelper.show(getContext(), "Command Sent Successfully");
                    armDisarmStatus = true;
                    setChangeToDisArm();
                } else {
                    ToastHelper.show(getContext(), response);
                }
                btn_ll_armDisarmCommand_realTime.setClickable(true);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null) return;
                ToastHelper.show(getContext(), "Network Error");
                btn_ll_armDisarmCommand_realTime.setClickable(true);
            }
        }) {

            @Override
            public Request.Priority getPriority() {
                return Request.Priority.HIGH;
            }

        };
        AppController.getInstance().getRequestQueue().add(stringRequest);


    }

    /**
     * enable true shows the traffic_disable_light icon and turns the map's traffic layer on; false
     * shows traffic_enablelight and turns it off. A null menu or mMap throws; onMapReady and
     * onResume catch that, the options-item and switch paths do not.
     */
    private void toggleTraffic(boolean enable) {

        if (enable) {
            menu.getItem(0).setIcon(ContextCompat.getDrawable(getContext(), R.drawable.traffic_disable_light));
            mMap.setTrafficEnabled(true);
        } else {
            menu.getItem(0).setIcon(ContextCompat.getDrawable(getContext(), R.drawable.traffic_enablelight));
            mMap.setTrafficEnabled(false);
        }
    }

    /**
     * Shows the engine_kill icon and the "ImMobilize" label, and sets imMoblizerStatus false so
     * the next tap sends the immobilize command. Any exception, for example from a callback
     * arriving after the view is gone, is logged instead of thrown.
     */
    private void setChangeToImOn() {

        try {

            // setBackground exists only from API 16; older releases use the deprecated
            // setBackgroundDrawable with the same drawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                iv_immoblizer.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.engine_kill));
            } else {
                iv_immoblizer.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.engine_kill));
            }
            tv_immoblizer.setText("ImMobilize");
            imMoblizerStatus = false;
            btn_ll_imMob_on_realTime.setClickable(true);
        } catch (Exception ex) {
            Log.e("Exception", ex.toString());
        }


    }

    /**
     * Shows the engine icon and the "Activate" label, and sets imMoblizerStatus true so the next
     * tap sends the activation command. Unlike setChangeToImOn it has no try, so failures reach
     * the caller.
     */
    private void setChangeToImOff() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            iv_immoblizer.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.engine));
        } else {

            iv_immoblizer.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.engine));
        }
        tv_immoblizer.setText("Activate");
        imMoblizerStatus = true;
        btn_ll_imMob_on_realTime.setClickable(true);


    }

    /**
     * Shows the arm icon and label and sets armDisarmStatus true, so the next tap opens the arm
     * dialog; failures are logged.
     */
    private void setChangeToArm() {

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                iv_arm_status.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.arm));
            } else {

                iv_arm_status.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.arm));
            }
            tv_arm_status_realTime.setText("Arm");
            armDisarmStatus = true;
            btn_ll_armDisarmCommand_realTime.setClickable(true);
        } catch (Exception ex) {
            Log.e("Exception", ex.toString());
        }

    }

    /**
     * Shows the disarm icon and label and sets armDisarmStatus false, so the next tap opens the
     * disarm dialog.
     */
    private void setChangeToDisArm() {


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            iv_arm_status.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.disarm));
        } else {

            iv_arm_status.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.disarm));
        }
        tv_arm_status_realTime.setText("DisArm");
        armDisarmStatus = false;
        btn_ll_armDisarmCommand_realTime.setClickable(true);
    }

    /**
     * Replaces vehicleList with group i's vehicles, so the vehicle listener's index refers to the
     * new group, and sets a new adapter built from their names.
     */
    private void updateVrnSpinner(int i) {
        vehicleList = mapVehList.get(veh_groups.get(i));

        vrnArray = new String[vehicleList.size()];

        for (int j = 0; j < vehicleList.size(); j++) {
            vrnArray[j] = vehicleList.get(j).getVehName();
        }

        adapter_vrn = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, vrnArray);
        spinner_vrn.setAdapter(adapter_vrn);
    }

    /**
     * PIN dialog for immobilizing; the same 3-character minimum applies, and the button stays
     * disabled while the request runs.
     */
    private void sendImMoblizerOnCommand() {
        final Dialog dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.dialog_immoblizer);
        dialog.setTitle("Send Immobilize Command ");
        try {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        final EditText et_pin = (EditText) dialog.findViewById(R.id.et_pin_dialog);
        Button btn_cancel_dialog = (Button) dialog.findViewById(R.id.btn_cancel_immob_dialog);
        Button btn_send_command_dialog = (Button) dialog.findViewById(R.id.btn_send_immob_dialog);
        btn_cancel_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                dialog.dismiss();
            }
        });
        btn_send_command_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (et_pin.getText().toString().length() < 3) {
                    et_pin.setError("Invalid Pin");
                } else {
                    btn_ll_imMob_on_realTime.setClickable(false);
                    initiateImMoblizerOnCommand(et_pin.getText().toString());
                    dialog.dismiss();
                }

            }
        });
        dialog.show();


    }

    /**
     * GET to "command/" with user name, encoded password, vehicle id, "immobilizeron" and the PIN.
     * "True" starts the 30-second countdown with the button kept disabled, "svrErr" means the
     * service is not enabled, and any other reply is treated as a wrong PIN. imMoblizerStatus is
     * not changed here; a later vehicle response or the countdown's end updates it.
     */
    private void initiateImMoblizerOnCommand(String pin) {

        User userSaved = DataBank.getUser();

        String url = DataBank.getServerUrl() + "command/" + userSaved.getUserName() + "," + Uri.encode(userSaved.getPassword()) + "," + vehicleActive.getVehID() + ",immobilizeron" + "," + pin;

        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                if (response.equalsIgnoreCase("True")) {
                    ToastHelper.show(getContext(), "Immobilization Command Sent");

                    btn_ll_imMob_on_realTime.setClickable(false);
                    startCounter();

                } else if (response.equalsIgnoreCase("svrErr")) {
                    btn_ll_imMob_on_realTime.setClickable(true);
                    ToastHelper.show(getContext(), "Sorry! Your request can not be processed please apply the service first");
                } else {
                    ToastHelper.show(getContext(), "Please Enter Correct E-Pin");
                    btn_ll_imMob_on_realTime.setClickable(true);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null) return;
                ToastHelper.show(getContext(), "Network Error");
                btn_ll_imMob_on_realTime.setClickable(true);
            }
        }) {
            @Override
            public Request.Priority getPriority() {
                return Request.Priority.HIGH;
            }
        };
        AppController.getInstance().getRequestQueue().add(stringRequest);


    }

    /**
     * Counts 30,000 ms in 1,000 ms steps and shows whole seconds left in the label; 12,400 ms
     * remaining shows "12". Each call assigns a new timer to myCountDownTimer.
     */
    private void startCounter() {

        myCountDownTimer = new CountDownTimer(30 * 1000, 1000) {
            public void onTick(long millisUntilFinished) {
                tv_immoblizer.setText(millisUntilFinished / 1000 + "");

            }

            // Runs at the end of the countdown, or earlier when a listener or
            // parseLocationResponse calls it directly. It re-enables the button and relabels it
            // from imMoblizerStatus: true shows "Activate", false shows "ImMobilize".
            public void onFinish() {
                btn_ll_imMob_on_realTime.setClickable(true);
                if (imMoblizerStatus) {
                    setChangeToImOff();
                } else if (!imMoblizerStatus) {
                    btn_ll_imMob_on_realTime.setClickable(true);
                    setChangeToImOn();
                } else {
                    setChangeToImOn();
                }


            }
        }.start();
    }

    /**
     * Cancels without calling onFinish, so no views are touched; used from onDestroy.
     */
    private void stopCounter() {
        myCountDownTimer.cancel();
    }

    /**
     * Activation dialog; same layout and PIN rule as sendImMoblizerOnCommand.
     */
    private void sendImMoblizerOffCommand() {
        final Dialog dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.dialog_immoblizer);
        dialog.setTitle("Send Activation Command ");
        try {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        final EditText et_pin = (EditText) dialog.findViewById(R.id.et_pin_dialog);
        Button btn_cancel_dialog = (Button) dialog.findViewById(R.id.btn_cancel_immob_dialog);
        Button btn_send_command_dialog = (Button) dialog.findViewById(R.id.btn_send_immob_dialog);
        btn_cancel_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                dialog.dismiss();
            }
        });
        btn_send_command_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (et_pin.getText().toString().length() < 3) {
                    et_pin.setError("Invalid Pin");
                } else {
                    btn_ll_imMob_on_realTime.setClickable(false);
                    initiateImMoblizerOffCommand(et_pin.getText().toString());
                    dialog.dismiss();
                }

            }
        });
        dialog.show();

    }

    /**
     * Same as initiateImMoblizerOnCommand but sends "immobilizeroff" and shows activation wording
     * on success.
     */
    private void initiateImMoblizerOffCommand(String pin) {

        User userSaved = DataBank.getUser();

        String url = DataBank.getServerUrl() + "command/" + userSaved.getUserName() + "," + Uri.encode(userSaved.getPassword()) + "," + vehicleActive.getVehID() + ",immobilizeroff" + "," + pin;

        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                if (response.equalsIgnoreCase("True")) {
                    ToastHelper.show(getContext(), "Activation Command Sent");

                    btn_ll_imMob_on_realTime.setClickable(false);
                    startCounter();
                } else if (response.equalsIgnoreCase("svrErr")) {
                    btn_ll_imMob_on_realTime.setClickable(true);
                    ToastHelper.show(getContext(), "Sorry! Your request can not be processed please apply the service first");
                } else {
                    btn_ll_imMob_on_realTime.setClickable(true);
                    ToastHelper.show(getContext(), "Please Enter Correct E-Pin");
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null) return;
                ToastHelper.show(getContext(), "Network Error");
                btn_ll_imMob_on_realTime.setClickable(true);
            }
        }) {
            @Override
            public Request.Priority getPriority() {
                return Request.Priority.HIGH;
            }
        };

        AppController.getInstance().getRequestQueue().add(stringRequest);


    }

    /**
     * The confirmation cannot be dismissed by back or an outside tap; Yes sends the command with
     * status true so its result is reported.
     */
    private void sendLocationCommand() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Send Location Command");
        builder.setMessage("Send Location Command?").setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                initiateLocationCommand(true);
            }
        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * status decides whether success and failure toasts appear; a network error is always shown
     * while the fragment is attached. Only the exact reply "true", in any letter case, counts as
     * success.
     */
    private void initiateLocationCommand(final boolean status) {

        User userSaved = DataBank.getUser();

        String url = DataBank.getServerUrl() + "command/" + userSaved.getUserName() + "," + Uri.encode(userSaved.getPassword()) + "," + vehicleActive.getVehID() + ",location";
        // The logged form of the URL leaves out the user name and password.
        Log.e("Command URL", DataBank.getServerUrl() + "command/.../" + vehicleActive.getVehID() + ",location");

        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response.equalsIgnoreCase("true")) {
                    if (status) {
                        ToastHelper.show(getContext(), "Location Command Sent Successfully");
                    }
                } else {
                    if (status) {
                        ToastHelper.show(getContext(), "Server Not Responding");
                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null) return;
                ToastHelper.show(getContext(), "Network Error");
            }
        }) {
            @Override
            public Request.Priority getPriority() {
                return Request.Priority.HIGH;
            }
        };

        AppController.getInstance().getRequestQueue().add(stringRequest);


    }

    /**
     * The arrow points up while the commands panel is hidden and down while it is shown.
     */
    private void toggleCommandsMenu() {
        if (isCommandMenuVisible) {

            isCommandMenuVisible = false;
            ll_commandsMenue.setVisibility(View.GONE);
            iv_additionalMenu_realTime.setBackgroundResource(R.drawable.ic_keyboard_arrow_up_black_36dp);

        } else {
            iv_additionalMenu_realTime.setBackgroundResource(R.drawable.ic_keyboard_arrow_down_black_36dp);
            isCommandMenuVisible = true;
            ll_commandsMenue.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Sets vehicleActive before anything else, since later commands and refreshes read it. Pending
     * requests tagged TAG_LOCATIOn are cancelled before the new fetch starts.
     */
    private void getVehicleLocationInfo(int i) {

        vehicleActive = vehicleList.get(i);

        AppController.getInstance().cancelPendingRequests(TAG_LOCATIOn);
        fetchAndShowVehicleinfo(vehicleActive.getVehID());


    }

    /**
     * GET to "vehicle/" with user name, encoded password and vehicle id. The loading overlay is
     * shown just before queueing and hidden on either outcome. On error it shows a no-connection
     * message when offline, and an account or service message otherwise.
     */
    private void fetchAndShowVehicleinfo(int vehid) {

        String url = DataBank.getServerUrl() + "vehicle/" + DataBank.getUser().getUserName()
                + "," + Uri.encode(DataBank.getUser().getPassword()) + "," + vehid;

        JsonObjectRequest objreq = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        rl_loading.setVisibility(View.GONE);
                        parseLocationResponse(response);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                rl_loading.setVisibility(View.GONE);
                // The overlay is hidden before this check, but the snackbars need an attached
                // activity.
                if (getActivity() == null) return;
                if (!NetworkProvider.isOnline(getActivity())) {
                    Snackbar.make(getActivity().findViewById(android.R.id.content), "No Internet Connection", Snackbar.LENGTH_LONG).show();

                } else {
                    try {
                        Snackbar.make(getActivity().findViewById(android.R.id.content), "User Doesn't Exist or Your Services are Expired. Please Contact Your Eervice Provider3", Snackbar.LENGTH_LONG).show();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

            }
        }) {

            @Override
            public Priority getPriority() {
                // Runs at IMMEDIATE priority, above the HIGH used by commands and refreshes.
                return Priority.IMMEDIATE;
            }

        };

        rl_loading.setVisibility(View.VISIBLE);

        AppController.getInstance().addToRequestQueue(objreq, TAG_LOCATIOn);

    }

    /**
     * Fills a new currentVehicle from the vehicle JSON and updates every status view. A missing
     * key makes getString throw JSONException, which stops the rest of the update; anything
     * already applied stays.
     */
    private void parseLocationResponse(JSONObject json) {
        try {
            currentVehicle = new VehicleComplete();

            currentVehicle.setVehId(json.getString("vehID"));
            currentVehicle.setVehname(json.getString("vehName"));
            currentVehicle.setVehCompanyID(json.getString("vehCompanyID"));
            currentVehicle.setVehDeviceID(json.getString("vehDeviceID"));
            currentVehicle.setVehRecDT(json.getString("vehRecDT"));
            currentVehicle.setVehGPSDT(json.getString("vehGPSDT"));
            currentVehicle.setVehStatus(json.getString("vehStatus"));
            currentVehicle.setVehDetailStatus(json.getString("vehDetailStatus"));
            currentVehicle.setVehSpeed(json.getString("vehSpeed"));
            currentVehicle.setVehAngle(json.getString("vehAngle"));
            currentVehicle.setVehMileage(json.getString("vehMileage"));
            currentVehicle.setVehAlarm(json.getString("vehAlarm"));
            currentVehicle.setVehLat(json.getString("vehLat"));
            currentVehicle.setVehLong(json.getString("vehLong"));
            currentVehicle.setVehLocation(json.getString("vehLocation"));
            currentVehicle.setVehSrvAlarm(json.getString("srvAlarm"));
            // srvAlarm "N" or "M" shows the arm option, "Y" shows the disarm option, and any other
            // value leaves the arm button as it was.
            if (currentVehicle.getVehSrvAlarm().equals("N")) {
                setChangeToArm();
            } else if (currentVehicle.getVehSrvAlarm().equals("Y")) {
                setChangeToDisArm();
            } else if (currentVehicle.getVehSrvAlarm().equals("M")) {
                setChangeToArm();
            }
            // dev_status and wh_id are stored in lower case and only when their keys are present.
            if (json.has("vehDetailStatus")) {
                currentVehicle.setDev_status(json.getString("vehDetailStatus").toLowerCase());
            }
            if (json.has("wh_Id")) {
                currentVehicle.setWh_id(json.getString("wh_Id").toLowerCase());
            }

            // Non-numeric coordinates make parseDouble throw NumberFormatException; that is not a
            // JSONException, so it leaves this method.
            curent_location = new LatLng(Double.parseDouble(json.getString("vehLat")), Double.parseDouble(json.getString("vehLong")));
            currentStatusText = "Reg No:  " + currentVehicle.getVehname() + "\n" +
                    "Status:   " + currentVehicle.getVehStatus() + "\n" +
                    "Mileage:   " + currentVehicle.getVehMileage() + "\n" +
                    "Last Date Time:    " + currentVehicle.getVehGPSDT() + "\n" +
                    "Speed:    " + currentVehicle.getVehSpeed() + "\n" +
                    "Location:    " + currentVehicle.getVehLocation();

            // Builds the icon path from status and angle: status "Moving" with angle "90" gives
            // "moving/moving90.png", and an empty status gives "idle/idle.png".
            if (currentVehicle.getVehStatus().equals("")) {
                dir_img_name = "idle/idle.png";
            } else {
                dir_img_name = currentVehicle.getVehStatus().toLowerCase() + "/" + currentVehicle.getVehStatus().toLowerCase() + currentVehicle.getVehAngle() + ".png";
            }
            //immobilizer on / immobilizer off
            Log.e("Dev_Status", currentVehicle.getDev_status());
            // The first response after a selection sets the baseline and the matching label. After
            // that, only a change from imMobPreStatus acts. For example, with a baseline of off
            // and an immobilize command sent, a reply containing "immobilizer on" ends the
            // countdown, stores true and shows "Activate". A reply that repeats the baseline
            // changes nothing.
            if (currentVehicle.getDev_status().toLowerCase().contains("immobilizer off")) {
                imMoblizerStatus = false;
                if (!firstRun) {
                    imMobPreStatus = imMoblizerStatus;
                    firstRun = true;
                    setChangeToImOn();
                } else {
                    if (firstRun && imMobPreStatus) {
                        try {
                            myCountDownTimer.cancel();
                            myCountDownTimer.onFinish();
                        } catch (Exception ex) {

                        }
                        imMoblizerStatus = false;
                        imMobPreStatus = false;
                        btn_ll_imMob_on_realTime.setClickable(true);
                        setChangeToImOn();
                    }
                }

            } else if (currentVehicle.getDev_status().toLowerCase().contains("immobilizer on")) {

                imMoblizerStatus = true;

                if (!firstRun) {
                    imMobPreStatus = imMoblizerStatus;
                    firstRun = true;
                    setChangeToImOff();
                } else {
                    if (firstRun && !imMobPreStatus) {
                        try {
                            myCountDownTimer.cancel();
                            myCountDownTimer.onFinish();
                        } catch (Exception ex) {

                        }
                        imMobPreStatus = true;
                        imMoblizerStatus = true;
                        btn_ll_imMob_on_realTime.setClickable(true);
                        setChangeToImOff();
                    }
                }


            } else {
                // When neither phrase appears, the immobilize option is shown, and the baseline is
                // left as it was.
                setChangeToImOn();
            }

            tv_veh_status.setText(currentStatusText);
            tv_eng_status_realTime.setText(currentVehicle.getVehStatus());
            // Keeps the text before the first dot, so "45.8" shows as "45  KM/H".
            String speed = (currentVehicle.getVehSpeed().split("\\.")[0] + "  KM/H");
            speedoMeter.setText(speed);
            // The status text is lowercased here because changeEngineStatus matches lowercase
            // substrings.
            changeEngineStatus(currentVehicle.getVehStatus().toLowerCase());
            addMarker();
        } catch (JSONException ex) {
            ex.printStackTrace();
        }


    }

    /**
     * Tints the engine icon by the first substring found, in the order parked, idle, moving,
     * alarm; "moving alarm" would therefore be green. Any other status gets dim white.
     */
    private void changeEngineStatus(String status) {

        if (status.contains("parked")) {
            iv_engine_status.setColorFilter(ContextCompat.getColor(getContext(), R.color.brown));
        } else if (status.contains("idle")) {
            iv_engine_status.setColorFilter(ContextCompat.getColor(getContext(), R.color.bluecolor));
        } else if (status.contains("moving")) {
            iv_engine_status.setColorFilter(ContextCompat.getColor(getContext(), R.color.grn));
        } else if (status.contains("alarm")) {
            iv_engine_status.setColorFilter(ContextCompat.getColor(getContext(), R.color.red));
        } else {
            iv_engine_status.setColorFilter(ContextCompat.getColor(getContext(), R.color.dim_white));
        }

    }


    /**
     * Every field set here is used by initViews or later updates, so this must run first.
     */
    private void findViewsbyId(View view) {

        spinner_group = (Spinner) view.findViewById(R.id.spinner_group_realtime);
        spinner_vrn = (Spinner) view.findViewById(R.id.spinner_vrn_realtime);
        ivSatellite = (ImageView) view.findViewById(R.id.iv_sat);
        ivTerrain = (ImageView) view.findViewById(R.id.iv_terrain);
        iv_arm_status = (ImageView) view.findViewById(R.id.iv_arm_status);
        tv_arm_status_realTime = (TextView) view.findViewById(R.id.tv_arm_status_realTime);
        rl_loading = (RelativeLayout) view.findViewById(R.id.rl_loading_realtime);
        tv_veh_status = (TextView) view.findViewById(R.id.tv_veh_status_realtime);
        tv_eng_status_realTime = (TextView) view.findViewById(R.id.tv_eng_status_realTime);
        iv_additionalMenu_realTime = (ImageView) view.findViewById(R.id.iv_additionalMenu_realTime);
        iv_engine_status = (ImageView) view.findViewById(R.id.iv_engine_status);
        iv_immoblizer = (ImageView) view.findViewById(R.id.iv_immoblizer);
        tv_immoblizer = (TextView) view.findViewById(R.id.tv_immoblizer);
        ll_toggleBtn_realTime = (LinearLayout) view.findViewById(R.id.ll_toggleBtn_realTime);
        ll_commandsMenue = (LinearLayout) view.findViewById(R.id.ll_menu_commands_realTime);
        btn_ll_imMob_on_realTime = (LinearLayout) view.findViewById(R.id.btn_ll_imMob_off_realTime);
        btn_ll_location_realTime = (LinearLayout) view.findViewById(R.id.btn_ll_location_realTime);
        btn_ll_armDisarmCommand_realTime = (LinearLayout) view.findViewById(R.id.btn_ll_armDisarmCommand_realTime);
        aSwitch = (Switch) view.findViewById(R.id.switch_showTrafic_realtime);
        speedoMeter = (DigitalTextView) view.findViewById(R.id.tv_speedoMeter_realTime);
    }

    /**
     * From now on mMap is usable. The camera-idle listener saves the user's zoom into
     * DataBank.zoomLevel once a marker exists, and addMarker reuses that zoom on every update.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                if (updateZoomLevel)
                    DataBank.zoomLevel = mMap.getCameraPosition().zoom;
            }
        });

        try {
            toggleTraffic(DataBank.trafficEnabled);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The 150 px bottom padding shrinks the map's usable area, which also moves where
        // animateCamera centres the marker.
        mMap.setPadding(0, 0, 0, 150);
        mMap.setOnMarkerClickListener(this);


    }

    /**
     * Expects a JSON object whose keys are group names, each holding an array of vehicles with
     * vehID, vehName and vehCompanyID as numeric strings. Any exception, including a null or
     * malformed response, is printed and leaves the lists as far as they got. Groups are saved to
     * DataBank before vehicles, so a failure partway can leave groups without vehicles there.
     * mapVehList must already exist, which initViews ensures.
     */
    public void parseAndPopulate(String response) {

        try {
            Log.e("parseAndPopulate", response);
            JSONObject jsonObj = new JSONObject(response);
            veh_groups = new ArrayList<>();

            // Groups are added in the order keys() returns them, and that order sets the group
            // spinner's positions.
            for (Iterator<String> iterator = jsonObj.keys(); iterator.hasNext(); ) {

                String key = iterator.next();

                veh_groups.add(key);

            }

            DataBank.setGroups(veh_groups);

            for (String groupName : veh_groups) {

                JSONArray jsonVehicleArr = jsonObj.getJSONArray(groupName);
                vehicleList = new ArrayList<>();

                for (int i = 0; i < jsonVehicleArr.length(); i++) {

                    JSONObject jsonObject = jsonVehicleArr.getJSONObject(i);

                    Vehicle veh = new Vehicle(Integer.parseInt(jsonObject.getString("vehID")), jsonObject.getString("vehName"), groupName, Integer.parseInt(jsonObject.getString("vehCompanyID")));
                    vehicleList.add(veh);
                }
                mapVehList.put(groupName, vehicleList);
            }

            DataBank.setVehicles(mapVehList);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * groupArray and vrnArray must already be built by populateGroupAndVrnArray.
     */
    private void updateSpinnerAdapters() {
        adapter_group = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, groupArray);
        spinner_group.setAdapter(adapter_group);

        adapter_vrn = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, vrnArray);
        spinner_vrn.setAdapter(adapter_vrn);

    }

    /**
     * Removes the old marker first, so only one vehicle marker is on the map. It then publishes
     * currentVehicle to DataBank.TrakingVehicle. Any failure, such as a missing icon asset or a
     * null mMap, is printed and no new marker is drawn.
     */
    private void addMarker() {

        if (locationMarker != null)
            locationMarker.remove();

        try {
            DataBank.TrakingVehicle = currentVehicle;


            BitmapDescriptor descriptor = BitmapDescriptorFactory.fromBitmap(AssetHelper.getBitmap(dir_img_name));

            MarkerOptions options = new MarkerOptions();
            options.position(curent_location);
            options.title(currentVehicle.getVehname());
            options.snippet(currentVehicle.getVehStatus());
            options.icon(descriptor);
            options.draggable(false);
            locationMarker = mMap.addMarker(options);
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(curent_location, DataBank.zoomLevel));
            // Set only after the first marker, so the map's first camera settle does not replace
            // the stored zoom.
            updateZoomLevel = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }

    private void updateDataBankSelected(int i) {
        DataBank.setSelectedVehiclePosition(i);
    }

    private void startRefreshThread() {

        // refresh the active vehicle every 10 seconds on the UI thread
        refreshTimer = new Timer();
        // The delay of 0 makes a refresh run right after resume. TimerTask runs on the Timer's own
        // thread, so each tick moves the work to the UI thread.
        refreshTimer.scheduleAtFixedRate(new TimerTask() {
            public void run() {

                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        refreshVehData();


                    }
                });
            }
        }, 0, 10000);

    }

    /**
     * A cancelled Timer cannot be scheduled again, which is why startRefreshThread creates a new
     * one. This is called from both onPause and onStop; the second cancel has no effect.
     */
    private void stopRefreshThread() {
        refreshTimer.cancel();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the refresh that onPause stops, and reapplies the shared traffic flag, which the
        // menu or switch may have changed. The try covers a null menu or map.
        startRefreshThread();
        try {
            toggleTraffic(DataBank.trafficEnabled);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the countdown so its callbacks no longer touch this fragment's views.
        if (myCountDownTimer != null) stopCounter();
    }

    @Override
    public void onStop() {
        super.onStop();
        stopRefreshThread();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopRefreshThread();
    }

    /**
     * Same request as fetchAndShowVehicleinfo, but untagged, without the loading overlay, and with
     * errors and parse exceptions ignored. Before any vehicle is selected, vehicleActive is null,
     * the outer catch prints the exception, and the tick does nothing.
     */
    private void refreshVehData() {

        try {
            String url = DataBank.getServerUrl() + "vehicle/" + DataBank.getUser().getUserName()
                    + "," + Uri.encode(DataBank.getUser().getPassword()) + "," + vehicleActive.getVehID();

            JsonObjectRequest objreq = new JsonObjectRequest(url, null,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {

                            try {
                                parseLocationResponse(response);
                            } catch (Exception ex) {

                            }

                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                }
            }) {

                @Override
                public Priority getPriority() {
                    return Priority.HIGH;
                }

            };
            AppController.getInstance().getRequestQueue().add(objreq);

        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }


    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returns false either way, so the map's default marker behaviour, info window and camera
        // move, still happens; only this fragment's marker opens the dialog.
        if (marker.equals(locationMarker)) {
            showTrackDialog();
            return false;
        } else {
            return false;
        }
    }

    /**
     * Yes opens TrackAssetActivity with no extras; No only closes the dialog.
     */
    private void showTrackDialog() {
        AlertDialog.Builder alerDialog = new AlertDialog.Builder(getContext());
        alerDialog.setTitle("Trace Asset");
        alerDialog.setMessage("Do you want to get directions to " + currentVehicle.getVehname() + " ?");
        alerDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                startActivity(new Intent(getContext(), TrackAssetActivity.class));
            }
        });
        alerDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });

        alerDialog.show();
    }

}
