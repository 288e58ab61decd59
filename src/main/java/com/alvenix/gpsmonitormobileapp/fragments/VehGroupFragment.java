/*
 * Shows one group's vehicles as markers on a Google Map, with a spinner to pick the group and
 * icons to switch between satellite and terrain. onViewCreated wires the views, requests the map,
 * fills the spinner from DataBank's group names and restores the saved group index from Session. A
 * spinner selection triggers a Volley fetch, whose response is parsed into currentVehicleList and
 * drawn by addmarkers. The map and the response can arrive in either order, so onMapReady also
 * draws markers when a list is already loaded.
 */
package com.alvenix.gpsmonitormobileapp.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.alvenix.gpsmonitormobileapp.AppController;
import com.alvenix.gpsmonitormobileapp.bean.VehicleComplete;
import com.alvenix.gpsmonitormobileapp.util.AssetHelper;
import com.alvenix.gpsmonitormobileapp.util.DataBank;
import com.alvenix.gpsmonitormobileapp.util.NetworkProvider;
import com.alvenix.gpsmonitormobileapp.util.Session;
import com.timeline.teletix.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VehGroupFragment extends Fragment implements OnMapReadyCallback {


    Spinner spinner_group;
    ArrayAdapter<String> adapter_group;
    String[] groupArray;

    /**
     * Vehicles from the last response. Each parse replaces the whole list, and addmarkers reads
     * it, including the delayed call from onMapReady.
     */
    List<VehicleComplete> currentVehicleList;

    RelativeLayout rl_loading;


    //My views
    ImageView ivSatellite, ivTerrain;
    //Google Map Objects
    GoogleMap mMap;
    float zoomLevel = 12;

    FloatingActionButton btnMapType;

    List<Marker> veh_markers = new ArrayList<Marker>();

    /**
     * Index into groupArray of the selected group. checkSession restores it from Session, and
     * every spinner selection updates it.
     */
    int activeGroup = 0;

    TextView tv_veh_count_vehGroup;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_veh_group, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        findViewsbyId(view);
        initViews();

        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map_vehGroup);
        mapFragment.getMapAsync(this);


        // The names are copied before the adapter is built and before any fetch, because
        // fetchVehicleGroupInfo indexes groupArray with the spinner position.
        groupArray = new String[DataBank.getGroups().size()];
        for (int i = 0; i < DataBank.getGroups().size(); i++) {
            groupArray[i] = DataBank.getGroups().get(i);
        }

        updateSpinnerAdapters();

        // setSelection below needs the adapter already in place. Once the spinner reports the
        // selection, its listener loads that group.
        checkSession();
        spinner_group.setSelection(activeGroup);


    }

    private void checkSession() {
        Log.e("RealTime", "checkSession start");
        if (Session.isSessionMaintained()) {
            Log.e("RealTime", "checkSession Session.isSessionMaintained() is true");
            // The session stores the group as a string and it is parsed into a spinner index, so a
            // non-numeric value throws NumberFormatException here.
            int key = Integer.parseInt(Session.getActiveGroup());
            Log.e("RealTime", "checkSession Session.isSessionMaintained() is true key= " + key);
            activeGroup = key;
        } else {
            Log.e("RealTime", "checkSession Session.isSessionMaintained() is FALSE");
        }
    }

    private void findViewsbyId(View view) {
        spinner_group = (Spinner) view.findViewById(R.id.spinner_group_vehgroup);
        rl_loading = (RelativeLayout) view.findViewById(R.id.rl_loading_vehGroup);

        ivSatellite = (ImageView) view.findViewById(R.id.iv_sat_VG);
        ivTerrain = (ImageView) view.findViewById(R.id.iv_terrain_VG);
        tv_veh_count_vehGroup = (TextView) view.findViewById(R.id.tv_veh_count_vehGroup);
    }

    private void initViews() {

        ivSatellite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks that come before onMapReady has delivered the map are ignored.
                if (mMap == null) return;
                //Changing map type
                mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                // Swapping visibility leaves only the icon for the other map type showing.
                ivSatellite.setVisibility(View.GONE);
                ivTerrain.setVisibility(View.VISIBLE);
            }
        });

        ivTerrain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mMap == null) return;
                //Changing map type
                mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                ivTerrain.setVisibility(View.GONE);
                ivSatellite.setVisibility(View.VISIBLE);
            }
        });

        spinner_group.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Every selection records the index and starts a new fetch, including the first
                // selection the spinner reports after setup.
                activeGroup = i;
                fetchVehicleGroupInfo(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
            @Override
            public void onCameraMove() {
                // Zoom is read from the camera position on every move, so this field follows both
                // gesture and animated zoom changes.
                zoomLevel = mMap.getCameraPosition().zoom;
            }
        });
        // Handles a location response that arrived before the map. The addmarkers call in
        // parseLocationResponse had no map then and failed inside its try block, so the markers
        // are drawn now.
        if (currentVehicleList != null) addmarkers();

    }


    private void fetchVehicleGroupInfo(int i) {

        rl_loading.setVisibility(View.VISIBLE);


        // The credentials and group name go in the path, separated by commas. Only the password is
        // Uri-encoded, and only spaces in the group name are escaped. For example, group "North
        // Fleet" is sent as North%20Fleet.
        String url = DataBank.getServerUrl() + "locations/" + DataBank.getUser().getUserName() + "," + Uri.encode(DataBank.getUser().getPassword()) + "," + groupArray[i].replace(" ", "%20");

        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray jsonArray) {
                        parseLocationResponse(jsonArray);
                        rl_loading.setVisibility(View.GONE);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                rl_loading.setVisibility(View.GONE);
                // The response can arrive after the fragment has been detached; without an
                // activity there is no view to anchor a Snackbar.
                if (getActivity() == null) return;
                // Checks the device's connectivity at the moment of the error to tell a lost
                // connection apart from a slow or failing server.
                if (!NetworkProvider.isOnline(getActivity())) {
                    Snackbar.make(getActivity().findViewById(android.R.id.content), "No Internet Connection", Snackbar.LENGTH_LONG).show();
                } else {
                    Snackbar.make(getActivity().findViewById(android.R.id.content), "Server Taking Too Much To Respond: Code 5003", Snackbar.LENGTH_LONG).show();
                }
            }
        });
        // The first attempt gets 10 * 2000 = 20000 ms. One retry follows with the timeout
        // stretched by the default backoff multiplier, so the error listener runs only after two
        // tries.
        jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(
                10 * 2000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().getRequestQueue().add(jsonArrayRequest);
    }


    private void updateSpinnerAdapters() {
        adapter_group = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, groupArray);
        spinner_group.setAdapter(adapter_group);
    }


    private void parseLocationResponse(JSONArray jsonArray) {

        currentVehicleList = new ArrayList<VehicleComplete>();

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject loc_obj = null;
            // An entry missing any required key throws JSONException and is skipped on its own;
            // the rest of the array is still parsed, and the count shown afterwards covers only
            // parsed entries.
            try {
                loc_obj = jsonArray.getJSONObject(i);
                VehicleComplete vehComplete = new VehicleComplete();
                vehComplete.setVehId(loc_obj.getString("vehID"));
                vehComplete.setVehname(loc_obj.getString("vehName"));
                vehComplete.setVehCompanyID(loc_obj.getString("vehCompanyID"));
                vehComplete.setVehStatus(loc_obj.getString("vehStatus"));
                vehComplete.setVehSpeed(loc_obj.getString("vehSpeed"));
                vehComplete.setVehAlarm(loc_obj.getString("vehAlarm"));
                vehComplete.setVehLat(loc_obj.getString("vehLat"));
                vehComplete.setVehLong(loc_obj.getString("vehLong"));
                vehComplete.setVehLocation(loc_obj.getString("vehLocation"));

                Log.w("vehAngle","getting angle....");
                // vehAngle is optional. When it is absent, the angle stays unset, and the icon
                // path in addmarkers uses whatever getVehAngle returns.
                if (loc_obj.has("vehAngle")) {
                    vehComplete.setVehAngle(loc_obj.getString("vehAngle"));
                    Log.w("vehAngle","getting angle...."+loc_obj.getString("vehAngle"));
                }

                currentVehicleList.add(vehComplete);

            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }

        tv_veh_count_vehGroup.setText("" + currentVehicleList.size());
        addmarkers();
    }


    private void addmarkers() {

        try {

            // The map and the marker list are cleared together so that veh_markers matches what is
            // drawn and the bounds cover only this group.
            mMap.clear();
            veh_markers.clear();

            for (int i = 0; i < currentVehicleList.size(); i++) {
                VehicleComplete vehicle = currentVehicleList.get(i);

                // The icon path is built from a status folder plus the status and angle. For
                // example, status "Moving" with angle "90" gives moving/moving90.png. An empty
                // status falls back to idle/idle.png.
                BitmapDescriptor markerBitmap = BitmapDescriptorFactory.fromBitmap
                        (
                                AssetHelper.getBitmap(vehicle.getVehStatus().equals("") ? "idle/idle.png" : vehicle.getVehStatus().toLowerCase() + "/" + vehicle.getVehStatus().toLowerCase() + vehicle.getVehAngle() + ".png")
                        );

                MarkerOptions marker = new MarkerOptions();
                // Coordinates arrive as strings. A value that Double.parseDouble rejects ends the
                // whole pass in the catch, and the markers already added stay on the map.
                marker.position(new LatLng(Double.parseDouble(vehicle.getVehLat()), Double.parseDouble(vehicle.getVehLong())));
                marker.title(vehicle.getVehname());
                marker.snippet(vehicle.getVehStatus());
                marker.icon(markerBitmap);
                marker.draggable(false);

                Marker m = mMap.addMarker(marker);
                veh_markers.add(m);
            }

            LatLngBounds.Builder builder = new LatLngBounds.Builder();

            for (Marker m : veh_markers) {
                builder.include(m.getPosition());
            }
            // Caps the zoom so a group with a single vehicle, whose bounds are one point, is not
            // zoomed in to the maximum.
            mMap.setMaxZoomPreference(18.0f);
            // The 100-pixel padding keeps edge markers away from the map border. With no markers,
            // build() throws IllegalStateException, and the catch skips the camera move.
            CameraUpdate update = CameraUpdateFactory.newLatLngBounds(builder.build(), 100);
            mMap.animateCamera(update);
        }
        catch (Exception e){
            // A null map, before onMapReady, or unparseable vehicle data ends up here; the failed
            // draw only prints a stack trace.
            e.printStackTrace();
        }
    }


}
