/*
 * Shows one vehicle's recorded track on a Google Map and can replay it. Group, vehicle and period
 * spinners choose what getVehicleHistoryInfo fetches through Volley. A worker thread parses the
 * response into vehHistory, and initDrawing and drawPolinoms then draw a thinned green track with
 * status markers, or fetch the latest position when the history is empty. Play, pause and stop
 * drive startAnimation on animationThread, which walks vehHistory from runningIndex and posts each
 * step to the UI thread. Map work needs mMap from onMapReady, and the selected group and vehicle
 * indexes persist in Session.
 */
package com.alvenix.gpsmonitormobileapp.fragments;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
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
import com.google.android.gms.maps.model.PolylineOptions;
import com.alvenix.gpsmonitormobileapp.AppController;
import com.alvenix.gpsmonitormobileapp.bean.Vehicle;
import com.alvenix.gpsmonitormobileapp.bean.VehicleComplete;
import com.alvenix.gpsmonitormobileapp.bean.VehicleUpdate;
import com.alvenix.gpsmonitormobileapp.util.AssetHelper;
import com.alvenix.gpsmonitormobileapp.util.BitmapMemoryCache;
import com.alvenix.gpsmonitormobileapp.util.DataBank;
import com.alvenix.gpsmonitormobileapp.util.NetworkProvider;
import com.alvenix.gpsmonitormobileapp.util.Session;
import com.alvenix.gpsmonitormobileapp.util.ToastHelper;
import com.timeline.teletix.R;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class HistoryFragment extends Fragment implements OnMapReadyCallback {
    private static final String TAG = HistoryFragment.class.getName();
    /**
     * History requests are queued under this tag, and the spinner listeners and onPause cancel by
     * it before a new fetch or when the fragment pauses.
     */
    public static String TAG_HISTORY_REQUEST = "history_request";
    /**
     * Spinner entries: group names from DataBank, and the names of the active group's vehicles in
     * the same order as vehicleList, so a vehicle spinner position indexes vehicleList directly.
     */
    String[] groupArray;
    String[] vrnArray;

    Spinner spinner_group;
    Spinner spinner_vrn;
    ImageView ivSatellite, ivTerrain;
    List<Vehicle> vehicleList;
    Spinner spinner_duration_history;
    GoogleMap mMap;
    /**
     * Markers collected by addmarkers, whose positions set the camera bounds there.
     */
    List<Marker> veh_markers;
    /**
     * Parsed history in the key order of the server response; each parse replaces the whole list,
     * and the drawing and replay threads read it.
     */
    List<VehicleUpdate> vehHistory;
    /**
     * Last camera zoom, kept current by the camera-move listener so replay steps follow the
     * vehicle at the zoom the user chose; starts at 16.
     */
    float zoomLevel = 16;

    /**
     * Group name to that group's vehicles, loaded from DataBank in initViews.
     */
    Map<String, List<Vehicle>> mapVehList;
    RelativeLayout rl_loading;
    Vehicle currentVehicle = null;
    /**
     * Period values offered by the duration spinner, indexed by its position: position 2 selects
     * 12, which becomes the last segment of the history URL.
     */
    int[] durations = new int[]{3, 6, 12, 24, 48, 96, 192};
    boolean loadingInProgress = false;
    /**
     * Index into vehicleList of the vehicle whose history is shown; the duration listener
     * refetches with it.
     */
    int selectedPosition = 0;
    /**
     * Starts equal to durations[0], so a fetch made before the duration listener runs uses the
     * first period.
     */
    int selectedTimePeriod = 3;
    private ImageView iv_play;
    private ImageView iv_stop;
    private ImageView iv_pause;
    /**
     * Timestamps of the points drawVehicleHistory marked, each at most once; cleared at the start
     * of each such drawing.
     */
    private List<String> listVehicleHistory = new LinkedList<>();
    /**
     * True after pause, so the next play keeps the map as drawn and resumes from runningIndex
     * instead of clearing it.
     */
    private boolean isPause = false;
    ArrayAdapter<String> adapter_group;
    ArrayAdapter<String> adapter_vrn;
    boolean isPlaying = false;
    /**
     * Worker running startAnimation; stop, pause and a new fetch interrupt it, which ends the
     * replay at its next sleep.
     */
    Thread animationThread;
    ProgressDialog progressDialog;
    /**
     * Index of the record being replayed, written by the animation thread; stop, a new fetch or a
     * finished replay reset it to 0, while pause leaves it so play resumes there.
     */
    int runningIndex = 0;
    /**
     * Indexes of the selected group and vehicle, saved to and restored from Session.
     */
    int activeGroup = 0;
    int activeVrn = 0;
    /**
     * True until the vehicle spinner reports its first selection; while it is true, none of the
     * spinner listeners fetches history.
     */
    boolean justCreated = true;
    /**
     * Asset path of a marker icon, written by drawLineAndMoveCamera and parseLocationResponse.
     */
    String dir_img_name;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_history, container, false);
    }

    /**
     * Order matters: views must be found before initViews attaches listeners, initViews loads
     * mapVehList that parseAndPopulate reads, checkSession must set activeGroup before
     * parseAndPopulate picks that group's vehicles, and the adapters must exist before
     * applySession selects positions in them.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        findViewsById(view);

        setHasOptionsMenu(false);
        initViews();

        // Starts empty so pressing play before any fetch shows the no-history message rather than
        // reading a null list.
        vehHistory = new ArrayList<>();
        ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map_history)).getMapAsync(this);
        checkSession();
        parseAndPopulate();
        updateSpinnerAdapters();
        applySession();
    }

    /**
     * Copies the group names into groupArray and fills vrnArray with the names of the vehicles in
     * group activeGroup. Needs activeGroup to be a valid index into the groups and mapVehList to
     * hold an entry for that group name; otherwise this throws while the view is being created.
     */
    private void parseAndPopulate() {
        int size = DataBank.getGroups().size();
        groupArray = new String[size];
        for (int i = 0; i < DataBank.getGroups().size(); i++) {
            groupArray[i] = DataBank.getGroups().get(i);
        }
        vehicleList = mapVehList.get(groupArray[activeGroup]);
        vrnArray = new String[vehicleList.size()];
        for (int i = 0; i < vehicleList.size(); i++) {
            vrnArray[i] = vehicleList.get(i).getVehName();
        }
    }

    /**
     * Restores the group index and then, keyed by that index as a string, the vehicle index: a
     * stored group "2" with entry "2" mapped to "5" gives activeGroup 2 and activeVrn 5. Without a
     * session the current indexes, initially 0 and 0, are stored instead. Non-numeric stored
     * values throw NumberFormatException.
     */
    private void checkSession() {
        if (Session.isSessionMaintained()) {
            int ag = Integer.parseInt(Session.getActiveGroup());
            int av = Integer.parseInt(Session.getSession(ag + ""));
            this.activeGroup = ag;
            this.activeVrn = av;
        } else {
            updateSession();
        }
    }

    /**
     * Saves the selection as strings, with the group index as the key and the vehicle index as its
     * value.
     */
    private void updateSession() {
        Session.putData(activeGroup + "", activeVrn + "");
    }

    /**
     * Must run after updateSpinnerAdapters, since the positions refer to the adapters' entries.
     */
    private void applySession() {
        spinner_group.setSelection(activeGroup);
        spinner_vrn.setSelection(activeVrn);
    }

    /**
     * Builds fresh adapters over the current arrays; replacing the adapter is how a spinner picks
     * up new contents.
     */
    private void updateSpinnerAdapters() {
        adapter_group = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, groupArray);
        spinner_group.setAdapter(adapter_group);
        adapter_vrn = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, vrnArray);
        spinner_vrn.setAdapter(adapter_vrn);
    }

    /**
     * Wires every control: the three spinners drive history fetches, the two map-type icons toggle
     * each other, and play, pause and stop manage the replay thread. Needs findViewsById to have
     * run; the map-type and replay handlers also need mMap from onMapReady.
     */
    private void initViews() {
        mapVehList = DataBank.getVehicles();
        spinner_vrn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                loadingInProgress = true;
                Log.e("spinner_vrn", "onItemSelected  position : " + position);
                // Records the previous vehicle index first; both branches below overwrite it with
                // the new position.
                selectedPosition = activeVrn;
                Log.e("spinner_vrn", "onItemSelected  selectedPosition : " + selectedPosition);
                // Drops any history request still queued for the previous choice before a new one
                // may be sent.
                AppController.getInstance().cancelPendingRequests(TAG_HISTORY_REQUEST);
                // On the first callback only the position is recorded and justCreated cleared, so
                // no request is sent; later callbacks fetch the chosen vehicle's history and save
                // the selection.
                if (!justCreated) {
                    activeVrn = position;
                    selectedPosition = activeVrn;
                    Log.e("spinner_vrn", "onItemSelected  inside if true : " + selectedPosition);
                    getVehicleHistoryInfo(selectedPosition);
                    updateSession();
                } else {
                    Log.e("spinner_vrn", "onItemSelected  in else  : " + selectedPosition);
                    activeVrn = position;
                    selectedPosition = activeVrn;
                    justCreated = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spinner_group.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Ignores callbacks before the first vehicle selection and reselection of the same
                // group. A real change resets the vehicle to index 0, saves that, and swaps in the
                // new group's vehicle names.
                if (!justCreated && position != activeGroup) {
                    activeGroup = position;
                    activeVrn = 0;
                    updateSession();
                    updateVrnSpinner(activeGroup);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spinner_duration_history.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The period is always stored and pending fetches always cancelled, but a refetch
                // for selectedPosition happens only once justCreated has been cleared.
                AppController.getInstance().cancelPendingRequests(TAG_HISTORY_REQUEST);
                selectedTimePeriod = durations[position];
                if (!justCreated) {
                    getVehicleHistoryInfo(selectedPosition);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // The two icons act as one toggle: only the icon for the other map type stays visible.
        ivSatellite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                ivSatellite.setVisibility(View.GONE);
                ivTerrain.setVisibility(View.VISIBLE);

            }
        });
        ivTerrain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                ivTerrain.setVisibility(View.GONE);
                ivSatellite.setVisibility(View.VISIBLE);
            }
        });

        // Stop starts hidden; it only appears while a replay is running or paused.
        iv_stop.setVisibility(View.GONE);
        iv_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty history only gets a message; the size check below then skips starting a
                // replay.
                if (vehHistory.size() == 0) {
                    Snackbar.make(getActivity().findViewById(android.R.id.content), "No History Available", Snackbar.LENGTH_LONG).show();
                }

                if (!isPlaying) {
                    if (vehHistory.size() > 0) {
                        // A resumed replay keeps the track drawn so far; a fresh one starts from a
                        // blank map.
                        if (!isPause) {
                            mMap.clear();
                        }
                        isPlaying = true;
                        // startAnimation blocks with sleeps, so it runs off the UI thread; when it
                        // returns, whether finished or interrupted, the buttons are reset to show
                        // only play.
                        animationThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    startAnimation();
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            iv_play.setVisibility(View.VISIBLE);
                                            iv_stop.setVisibility(View.GONE);
                                            iv_pause.setVisibility(View.GONE);
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    iv_play.setVisibility(View.VISIBLE);
                                    iv_pause.setVisibility(View.GONE);
                                    iv_stop.setVisibility(View.GONE);
                                }
                            }
                        });
                        animationThread.start();
                        // Switches to the playing controls as soon as the thread starts: pause and
                        // stop visible, play hidden.
                        iv_play.setVisibility(View.GONE);
                        iv_pause.setVisibility(View.VISIBLE);
                        iv_stop.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        iv_stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stop interrupts the replay and rewinds runningIndex, so the next play starts
                // from the first record on a cleared map.
                if (isPlaying) {
                    animationThread.interrupt();
                    isPlaying = false;
                    isPause = false;
                    runningIndex = 0;
                    iv_play.setVisibility(View.VISIBLE);
                    iv_stop.setVisibility(View.GONE);
                    iv_pause.setVisibility(View.GONE);
                }
            }
        });
        iv_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pause also interrupts the thread but keeps runningIndex and sets isPause, so
                // play continues from the interrupted record without clearing the map.
                if (isPlaying) {
                    animationThread.interrupt();
                    isPause = true;
                    isPlaying = false;
                    iv_play.setVisibility(View.VISIBLE);
                    iv_stop.setVisibility(View.VISIBLE);
                    iv_pause.setVisibility(View.GONE);
                }
            }
        });
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setTitle("loading..");
        progressDialog.setCancelable(false);
    }

    /**
     * Rebuilds vehicleList and vrnArray for the given group index in the same order, then gives
     * the vehicle spinner a new adapter over those names, keeping spinner positions valid as
     * indexes into vehicleList.
     */
    private void updateVrnSpinner(int group) {
        vehicleList = mapVehList.get(groupArray[group]);
        vrnArray = new String[vehicleList.size()];
        for (int i = 0; i < vehicleList.size(); i++) {
            vrnArray[i] = vehicleList.get(i).getVehName();
        }
        adapter_vrn = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, vrnArray);
        spinner_vrn.setAdapter(adapter_vrn);

    }

    /**
     * Replays vehHistory from runningIndex on the calling worker thread. The record at
     * runningIndex gets a plain status marker; each later record that is more than 0.01 km from
     * the last drawn point, is the last record, or differs in status from the record before it
     * gets a segment via addMarkerOnReplay and a 500 ms sleep. Finishing resets the index and both
     * flags; any exception other than the interrupt is printed and ends the replay.
     */
    private void startAnimation() {
        try {
            VehicleUpdate vehicleUpdate = vehHistory.get(runningIndex);
            LatLng latLngFirst = new LatLng(vehicleUpdate.getLatitude(), vehicleUpdate.getLongitide());

            addMarkerSimple(latLngFirst, vehicleUpdate);
            int size = vehHistory.size();
            String lastStatus = vehicleUpdate.getVehStatus();
            List<Double> haltPoints = new ArrayList<>();
            // runningIndex advances before drawing, so an interrupt leaves it on the record being
            // replayed and a resumed replay puts its plain marker there.
            for (int i = runningIndex + 1; i < size; i++) {
                runningIndex = i;
                VehicleUpdate updates = vehHistory.get(i);
                double lat = Double.parseDouble(updates.getVehLat());
                double lon = Double.parseDouble(updates.getVehLong());
                LatLng latlng = new LatLng(lat, lon);

                // Distance in km from the last drawn point; 0.01 km is 10 m, so a step of 0.0001
                // degrees of latitude (about 0.011 km) is drawn while smaller jitter with an
                // unchanged status is skipped.
                double startMarkerDistance = CalculationByDistance(latLngFirst, latlng);
                // replay only points that moved, changed status or end the track
                if (startMarkerDistance > .01 || i == size - 1 || !lastStatus.equals(updates.getVehStatus())) {
                    addMarkerOnReplay(updates, latLngFirst, latlng);
                    try {
                        // The sleep sets the replay pace and is where an interrupt is noticed: it
                        // returns at once, and latLngFirst advances only after a completed sleep.
                        Thread.sleep(500);
                        latLngFirst = latlng;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return;
                    }
                }
                // Unlike drawPolinoms, the status compared on the next pass is this record's, even
                // when this record was not drawn.
                if (updates.getVehStatus().equals("Halt")) {
                    lastStatus = "Halt";
                } else {
                    lastStatus = updates.getVehStatus();
                }
                haltPoints.add(updates.getLatitude());
            }
            // Reached only after the last record was handled, so the next play starts again from
            // the first record.
            isPause = false;
            runningIndex = 0;
            isPlaying = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a marker titled with the record's timestamp from a new thread, loading the icon from
     * assets at 1.6 times its size and posting the marker to the UI thread. The folder is "alarm"
     * when vehAlarm is non-empty, otherwise the lowercased status: status "Moving", angle "90" and
     * no alarm give moving/moving90.png. A missing asset or other exception is printed and no
     * marker is added.
     */
    private void addMarkerSimple(final LatLng finalLatLngFirst, final VehicleUpdate updates) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    MarkerOptions markerOptions = new MarkerOptions();
                    markerOptions.position(finalLatLngFirst);
                    markerOptions.title(updates.getTimeStamp());
                    String dir_status = "";
                    // A non-empty alarm overrides the status when choosing the icon folder.
                    if (updates.getVehAlarm().equals("")) {
                        if (!updates.getVehStatus().toLowerCase().equals("")) {
                            dir_status = updates.getVehStatus().toLowerCase();
                        }
                    } else {
                        dir_status = "alarm";
                    }
                    String img_name = dir_status + "/" + dir_status + updates.getVehAngle() + ".png";
                    Bitmap marker_bitmap;
                    // On a cache miss the asset is decoded, scaled and stored in BitmapMemoryCache
                    // under the folder name.
                    if (BitmapMemoryCache.contains(img_name)) {
                        marker_bitmap = BitmapMemoryCache.getBitmap(dir_status);
                    } else {
                        InputStream in = getContext().getAssets().open(img_name);
                        Bitmap temp_bitmap = BitmapFactory.decodeStream(in);
                        in.close();
                        // Scales by 1.6 with truncation: a 40x50 asset becomes 64x80.
                        marker_bitmap = Bitmap.createScaledBitmap(temp_bitmap, (int) (temp_bitmap.getWidth() * 1.6), (int) (temp_bitmap.getHeight() * 1.6), false);
                        BitmapMemoryCache.putItem(dir_status, marker_bitmap);
                    }
                    BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(marker_bitmap);
                    if (icon != null) {
                        markerOptions.icon(icon);
                    }
                    markerOptions.draggable(false);
                    // GoogleMap calls must run on the UI thread, so only the finished options are
                    // posted there.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mMap.addMarker(markerOptions);
                        }
                    });
                } catch (final Exception e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }

    /**
     * On the UI thread, draws one green segment between the two points, centres the camera on the
     * second at the tracked zoom with a maximum of 18, and marks it with the moving/replay.png
     * icon. Exceptions are printed and that step is dropped.
     */
    private void drawLineAndMoveCamera(final LatLng firstLtLng, final LatLng upLt) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    MarkerOptions markerOptions = new MarkerOptions();
                    dir_img_name = "moving/" + "replay.png";
                    markerOptions.icon(BitmapDescriptorFactory.fromBitmap(AssetHelper.getSmallBitmap(dir_img_name)));
                    markerOptions.position(upLt);
                    // Line width is 5 dp converted by dpToPx, e.g. 10 px at 320 xdpi.
                    PolylineOptions rectOptions = new PolylineOptions().width(dpToPx(5)).color(Color.GREEN);
                    rectOptions.add(firstLtLng);
                    rectOptions.add(upLt);
                    mMap.addPolyline(rectOptions);
                    mMap.setMaxZoomPreference(18);
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(upLt, zoomLevel));
                    mMap.addMarker(markerOptions);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fetches history for vehicleList[position] over selectedTimePeriod. A running replay is
     * interrupted and the replay position and pause flag reset first, so playback state starts
     * fresh for the new data. The response is parsed and drawn on a worker thread; the loading
     * overlay shown here is hidden by initDrawing or by the error listener.
     */
    private void getVehicleHistoryInfo(int position) {
        if (isPlaying) {
            animationThread.interrupt();
            isPlaying = false;
        }
        runningIndex = 0;
        isPause = false;
        currentVehicle = vehicleList.get(position);
        Log.e("currentVehicle", currentVehicle.getVehID() + "  : " + currentVehicle.getVehName());
        // After "history/", the user name, URL-encoded password, vehicle ID, company ID and period
        // are joined by commas; period 12 ends the URL with ",12".
        String url = DataBank.getServerUrl() + "history/" + DataBank.getUser().getUserName() + "," + Uri.encode(DataBank.getUser().getPassword()) + "," + currentVehicle.getVehID() + "," + currentVehicle.getVehCompanyID() + "," + selectedTimePeriod;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
                loadingInProgress = false;
                try {
                    // Parsing and drawing run off the UI thread; a parse failure is printed and
                    // skips drawing.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                parseVehHistoryResponse(response);
                                initDrawing();
                            } catch (Exception e) {
                                e.printStackTrace();

                            }
                        }
                    }).start();
                } catch (Exception e) {
                    e.printStackTrace();
                    rl_loading.setVisibility(View.GONE);
                }

            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingInProgress = false;
                rl_loading.setVisibility(View.GONE);
                // No connectivity gets its own message; every other failure is reported as an
                // account or service problem.
                if (!NetworkProvider.isOnline(getActivity())) {
                    Snackbar.make(getActivity().findViewById(android.R.id.content), "No Internet Connection", Snackbar.LENGTH_LONG).show();
                } else {
                    Snackbar.make(getActivity().findViewById(android.R.id.content), "User Doesn't exist or Your Services are Expired. Please Contact Your Service Provider", Snackbar.LENGTH_LONG).show();
                }
            }
        });
        // 20 s timeout per attempt with Volley's default retry count and backoff; caching is off
        // so each call reaches the server.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        rl_loading.setVisibility(View.VISIBLE);
        jsonObjectRequest.setShouldCache(false);
        // Queued under TAG_HISTORY_REQUEST so the spinner listeners and onPause can cancel it.
        AppController.getInstance().addToRequestQueue(jsonObjectRequest, TAG_HISTORY_REQUEST);

    }

    /**
     * On a worker thread: posts a map clear, builds the track with drawPolinoms, then posts hiding
     * the loading overlay and a toast. The clear is posted before drawPolinoms queues any drawing,
     * so the previous track goes first; drawPolinoms catches its own failures, so the overlay is
     * hidden either way.
     */
    private void initDrawing() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mMap.clear();
                    }
                });
                try {
                    drawPolinoms();
                } catch (Exception e) {
                    e.printStackTrace();

                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        rl_loading.setVisibility(View.GONE);
                        ToastHelper.show(getContext(), "History is Updated");
                    }
                });
            }
        }).start();
    }

    /**
     * Rebuilds vehHistory from a JSON object whose keys are timestamps and whose values hold one
     * record each. The TreeMap orders entries by key string, so zero-padded stamps that begin
     * year-month-day come out oldest first. Every key must parse with the date pattern; an
     * unparsable key, a missing field or a non-numeric coordinate throws, leaving vehHistory with
     * only the records added so far.
     */
    private void parseVehHistoryResponse(JSONObject response) throws Exception {
        vehHistory = new ArrayList<>();
        Iterator<String> iter = response.keys();
        List<String> all_keys = new ArrayList<>();
        while (iter.hasNext()) {
            all_keys.add(iter.next());
        }
        SimpleDateFormat Date24format = new SimpleDateFormat("yyyy-MM-dd hh:mm:sss");
        Map<String, Date> dateTree = new TreeMap<>();
        for (String ts : all_keys) {
            Date dt = Date24format.parse(ts);
            dateTree.put(ts, dt);
        }
        for (Map.Entry<String, Date> tsKey : dateTree.entrySet()) {
            JSONObject obj = response.getJSONObject(tsKey.getKey());
            VehicleUpdate updates = new VehicleUpdate();
            // The timestamp key is kept on the record and later becomes the marker title.
            updates.setTimeStamp(tsKey.getKey());
            updates.setVehID(obj.getString("vehID"));
            updates.setVehCompanyID(obj.getString("vehCompanyID"));
            updates.setVehLat(obj.getString("vehLat"));
            updates.setVehLong(obj.getString("vehLong"));
            updates.setVehLocation(obj.getString("vehLocation"));
            updates.setVehAlarm(obj.getString("vehAlarm"));
            updates.setVehAngle(obj.getString("vehAngle"));
            updates.setVehStatus(obj.getString("vehStatus"));
            vehHistory.add(updates);
            // Coordinates are kept both as the server's strings and as doubles; the drawing code
            // reads whichever form it needs.
            updates.setLatitude(Double.parseDouble(obj.getString("vehLat")));
            updates.setLongitide(Double.parseDouble(obj.getString("vehLong")));
            System.out.println("Lat: " + updates.getVehLat() + " ----Long: " + updates.getVehLong());
        }
    }

    /**
     * Looks up the controls in the fragment_history layout; later steps assume each of these IDs
     * exists there.
     */
    private void findViewsById(View view) {
        spinner_group = (Spinner) view.findViewById(R.id.spinner_group_history);
        spinner_vrn = (Spinner) view.findViewById(R.id.spinner_vrn_history);
        ivSatellite = (ImageView) view.findViewById(R.id.iv_sat_his);
        ivTerrain = (ImageView) view.findViewById(R.id.iv_terrain_his);
        spinner_duration_history = (Spinner) view.findViewById(R.id.spinner_duration_history);
        rl_loading = (RelativeLayout) view.findViewById(R.id.rl_loading_history);
        iv_play = (ImageView) view.findViewById(R.id.iv_play_history);
        iv_stop = (ImageView) view.findViewById(R.id.iv_stop_history);
        iv_pause = (ImageView) view.findViewById(R.id.iv_pause_history);
    }

    /**
     * Stores the map once it is ready; the camera listener keeps zoomLevel equal to the current
     * zoom, so replay steps and other re-centering keep the user's zoom.
     */
    @Override
    public void onMapReady(GoogleMap mMap) {
        this.mMap = mMap;
        this.mMap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
            @Override
            public void onCameraMove() {
                zoomLevel = mMap.getCameraPosition().zoom;
            }
        });
    }

    /**
     * Marks the first record and then each record at least 0.7 km from the last marked one, then
     * fits the camera around every marker in veh_markers with 100 px padding and a maximum zoom of
     * 18. Nearer records skip the update of updateFisrst, so distance is measured from the last
     * marker, not the previous record. veh_markers must already hold a list, and any failure is
     * printed.
     */
    private void addmarkers() {
        VehicleUpdate updateFisrst = null;
        VehicleUpdate updateSecond;
        Marker marker = null;
        try {
            int size = vehHistory.size();
            for (int i = 0; i < size; i++) {
                updateSecond = vehHistory.get(i);
                if (updateFisrst == null) {
                    // An empty status uses idle/idle.png; otherwise status "Moving" with angle
                    // "90" gives moving/moving90.png.
                    BitmapDescriptor descriptor = BitmapDescriptorFactory.fromBitmap(AssetHelper.getSmallBitmap(updateSecond.getVehStatus().equals("") ? "idle/idle.png" : updateSecond.getVehStatus().toLowerCase() + "/" + updateSecond.getVehStatus().toLowerCase() + updateSecond.getVehAngle() + ".png"));
                    MarkerOptions markerOptions = new MarkerOptions();
                    markerOptions.position(new LatLng(Double.parseDouble(updateSecond.getVehLat()), Double.parseDouble(updateSecond.getVehLong())));
                    markerOptions.title(currentVehicle.getVehName());
                    markerOptions.snippet(updateSecond.getVehStatus());
                    markerOptions.icon(descriptor);
                    markerOptions.draggable(false);
                    marker = mMap.addMarker(markerOptions);
                    veh_markers.add(marker);

                } else {
                    double startMarkerDistance = CalculationByDistance(new LatLng(Double.parseDouble(updateFisrst.getVehLat()), Double.parseDouble(updateFisrst.getVehLong())), new LatLng(Double.parseDouble(updateSecond.getVehLat()), Double.parseDouble(updateSecond.getVehLong())));
                    // For example, records 0.5 km and then 0.9 km from the first give one more
                    // marker, at the second of them.
                    if (startMarkerDistance < 0.7) {
                        continue;
                    }
                    BitmapDescriptor descriptor = BitmapDescriptorFactory.fromBitmap(AssetHelper.getSmallBitmap(updateSecond.getVehStatus().equals("") ? "idle/idle.png" : updateSecond.getVehStatus().toLowerCase() + "/" + updateSecond.getVehStatus().toLowerCase() + updateSecond.getVehAngle() + ".png"));
                    MarkerOptions markerOptions = new MarkerOptions();
                    markerOptions.position(new LatLng(Double.parseDouble(updateSecond.getVehLat()), Double.parseDouble(updateSecond.getVehLong())));
                    markerOptions.title(currentVehicle.getVehName());
                    markerOptions.snippet(updateSecond.getVehStatus());
                    markerOptions.icon(descriptor);
                    markerOptions.draggable(false);
                    marker = mMap.addMarker(markerOptions);
                    veh_markers.add(marker);
                }
                updateFisrst = updateSecond;

            }
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (Marker m : veh_markers) {
                builder.include(m.getPosition());
            }
            mMap.setMaxZoomPreference(18);
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), 100);
            mMap.animateCamera(cu);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the track for the current history on a worker thread; with no records it asks for the
     * vehicle's last known position instead. Otherwise it keeps the first record and each record
     * more than 0.01 km from the last kept one, the last record, or one whose status differs from
     * the last kept record. Each kept point extends a geodesic green polyline and gets its own
     * status marker.
     */
    private void drawPolinoms() {
        try {
            if (vehHistory.size() == 0) {
                fetchLastLocationInfo();
                return;
            }
            final PolylineOptions rectOptions = new PolylineOptions().width(dpToPx(5)).color(Color.GREEN).geodesic(true);
            int size = vehHistory.size();
            VehicleUpdate updateFisrst = vehHistory.get(0);
            LatLng latLngFirst = new LatLng(updateFisrst.getLatitude(), updateFisrst.getLongitide());
            rectOptions.add(latLngFirst);
            try {
                addMarker(latLngFirst, updateFisrst);
            } catch (Exception e) {
                e.printStackTrace();
            }
            int drawing = 1;
            int skip = 0;
            for (int i = 1; i < size; i++) {
                String lastStatus = updateFisrst.getVehStatus();
                VehicleUpdate updateSecond = vehHistory.get(i);
                LatLng latLngSecond = new LatLng(updateSecond.getLatitude(), updateSecond.getLongitide());
                double distance = CalculationByDistance(latLngFirst, latLngSecond);
                // Records A, B 3 m from A with A's status, then C: B is skipped and C kept as the
                // last record, so the log reads Total 3, Skipped 1, Drawing 2.
                if ((distance > 0.01) || (i == size - 1) || (!lastStatus.equals(updateSecond.getVehStatus()))) {
                    rectOptions.add(latLngSecond);
                    try {
                        addMarker(latLngSecond, updateSecond);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    drawing++;
                    latLngFirst = latLngSecond;
                    updateFisrst = updateSecond;
                } else {
                    skip++;
                }
            }
            Log.e("Distance", " Total : " + size + " Skipped :  " + skip + "  Drawing : " + drawing);
            // The camera bounds cover every record, including the skipped ones, with 150 px
            // padding.
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (VehicleUpdate updates : vehHistory) {
                builder.include(new LatLng(Double.parseDouble(updates.getVehLat()), Double.parseDouble(updates.getVehLong())));
            }
            final CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), 150);
            // Only the polyline and camera move are posted here; markers come separately from the
            // threads started by addMarker, each posting on its own.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mMap.addPolyline(rectOptions);
                    mMap.setMaxZoomPreference(18);
                    mMap.animateCamera(cu);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works like addMarkerSimple, but scales the icon to twice its size, e.g. 40x50 to 80x100,
     * uses the lowercased status as the folder even when it is empty, and catches only IOException
     * inside its thread.
     */
    private void addMarker(final LatLng finalLatLngFirst, final VehicleUpdate updates) throws IOException {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    MarkerOptions markerOptions = new MarkerOptions();
                    markerOptions.position(finalLatLngFirst);
                    markerOptions.title(updates.getTimeStamp());
                    String dir_status = "";
                    if (updates.getVehAlarm().equals("")) {
                        dir_status = updates.getVehStatus().toLowerCase();
                    } else {
                        dir_status = "alarm";
                    }
                    String img_name = dir_status + "/" + dir_status + updates.getVehAngle() + ".png";
                    Bitmap bitmap;
                    if (BitmapMemoryCache.contains(img_name)) {
                        bitmap = BitmapMemoryCache.getBitmap(dir_status);
                    } else {
                        InputStream in = getContext().getAssets().open(img_name);
                        Bitmap temp_bitmap = BitmapFactory.decodeStream(in);
                        in.close();
                        bitmap = Bitmap.createScaledBitmap(temp_bitmap, temp_bitmap.getWidth() * 2, temp_bitmap.getHeight() * 2, false);
                        BitmapMemoryCache.putItem(dir_status, bitmap);
                    }
                    BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(bitmap);
                    markerOptions.icon(icon);
                    markerOptions.draggable(false);
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mMap.addMarker(markerOptions);
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();

                }
            }
        }).start();
    }

    /**
     * On the UI thread, draws the green segment from the previously drawn point to this one,
     * recentres the camera there at the tracked zoom with a maximum of 18, and places a marker
     * with the small moving icon for this record's angle, e.g. moving/moving90.png, whatever its
     * status. Any failure, such as a missing asset, is printed and drops just this step.
     */
    private void addMarkerOnReplay(final VehicleUpdate updates, final LatLng firstLtlng, final LatLng upLt) throws IOException {
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    String dir_status = "";
                    if (updates.getVehAlarm().equals("")) {
                        dir_status = updates.getVehStatus().toLowerCase();
                    } else {
                        dir_status = "alarm";
                    }
                    String img_name = "moving/" + "moving" + updates.getVehAngle() + ".png";
                    Bitmap bitmap;
                    if (BitmapMemoryCache.contains(img_name)) {
                        bitmap = BitmapMemoryCache.getBitmap(dir_status);
                    } else {
                        InputStream in = getContext().getAssets().open(img_name);
                        Bitmap temp_bitmap = BitmapFactory.decodeStream(in);
                        in.close();
                        bitmap = Bitmap.createScaledBitmap(temp_bitmap, temp_bitmap.getWidth() * 2, temp_bitmap.getHeight() * 2, false);
                        BitmapMemoryCache.putItem(dir_status, bitmap);
                    }
                    MarkerOptions markerOptions = new MarkerOptions();
                    markerOptions.icon(BitmapDescriptorFactory.fromBitmap(AssetHelper.getSmallBitmap(img_name)));
                    markerOptions.position(upLt);
                    PolylineOptions rectOptions = new PolylineOptions().width(dpToPx(5)).color(Color.GREEN);
                    rectOptions.add(firstLtlng);
                    rectOptions.add(upLt);
                    mMap.addPolyline(rectOptions);
                    mMap.setMaxZoomPreference(18);
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(upLt, zoomLevel));
                    mMap.addMarker(markerOptions);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Clears the map, then marks only the earliest entry of a timestamp-keyed history, the first
     * key of the sorted map, with its status and angle icon, and centres the camera on it at the
     * tracked zoom. Any failure, including a missing field or asset, is swallowed without output.
     */
    private synchronized void takeFocusAtFirstPoint(SortedMap<String, Map<String, String>> sortedHistory) {
        mMap.clear();
        try {
            if (sortedHistory.size() > 0 && sortedHistory != null && sortedHistory.size() > 0) {
                String ts = sortedHistory.keySet().iterator().next();
                Map<String, String> dataMapRes = sortedHistory.get(ts);

                double lat = Double.parseDouble(dataMapRes.get("vehLat"));
                double lon = Double.parseDouble(dataMapRes.get("vehLong"));
                final LatLng firstLatLng = new LatLng(lat, lon);
                if (firstLatLng != null) {
                    String iconName = dataMapRes.get("vehStatus").toLowerCase();
                    String assetFileName = iconName + "/" + iconName + dataMapRes.get("vehAngle") + ".png";
                    BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeStream(getContext().getAssets().open(assetFileName)));
                    MarkerOptions markerOpt = new MarkerOptions();
                    markerOpt.position(firstLatLng);
                    markerOpt.title(ts);
                    markerOpt.icon(icon);
                    markerOpt.draggable(false);
                    mMap.addMarker(markerOpt);
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(firstLatLng, zoomLevel));
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Draws a polyline through every record without thinning, plus a marker at the first record
     * and at each record at least 0.1 km from the last marked one; marked timestamps go into
     * listVehicleHistory once each. The polyline is added only when some record moved that far.
     * The camera is then fitted to all records with 100 px padding and a maximum zoom of 20; all
     * map calls here are direct, so it must run on the UI thread.
     */
    private synchronized void drawVehicleHistory() {
        final PolylineOptions po;
        try {
            if (vehHistory.size() > 0) {
                po = new PolylineOptions().width(dpToPx(5)).color(Color.GREEN);
                listVehicleHistory.clear();
                boolean flag = false;
                // set once any point is far enough from the previous marked one
                boolean hasMoved = false;
                if (vehHistory != null && vehHistory.size() > 0) {
                    LatLng prevLatLng = null;
                    int pointCount = 0;
                    for (final VehicleUpdate updates : vehHistory) {
                        final double lat = Double.parseDouble(updates.getVehLat());
                        final double lon = Double.parseDouble(updates.getVehLong());
                        final LatLng latlon = new LatLng(lat, lon);
                        po.add(latlon);
                        final String ts = updates.getTimeStamp();

                        // prevLatLng moves only when a marker is placed, so slow drift adds up:
                        // points 60 m and then 120 m from the first give one marker, at the
                        // second.
                        if (pointCount != 0 && CalculationByDistance(prevLatLng, latlon) >= 0.1) {
                            prevLatLng = new LatLng(lat, lon);
                            if (!listVehicleHistory.contains(ts)) {
                                listVehicleHistory.add(ts);
                            }
                            flag = true;
                            hasMoved = true;
                        }
                        if (pointCount == 0) {
                            prevLatLng = new LatLng(lat, lon);
                            if (!listVehicleHistory.contains(ts)) {
                                listVehicleHistory.add(ts);
                            }
                            MarkerOptions marker = new MarkerOptions();
                            marker.position(latlon);
                            marker.title(ts);
                            String iconName = updates.getVehStatus().toLowerCase();
                            String assetFileName = iconName + "/" + iconName + updates.getVehAngle() + ".png";
                            BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeStream(getContext().getAssets().open(assetFileName)));
                            if (icon != null) {
                                marker.icon(icon);
                            }
                            marker.draggable(false);
                            mMap.addMarker(marker);
                            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latlon, zoomLevel));
                        }
                        if (flag) {
                            MarkerOptions marker = new MarkerOptions();
                            marker.position(latlon);
                            marker.title(ts);
                            String iconName = updates.getVehStatus().toLowerCase();
                            String assetFileName = iconName + "/" + iconName + updates.getVehAngle() + ".png";
                            BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeStream(getContext().getAssets().open(assetFileName)));
                            if (icon != null) {
                                marker.icon(icon);
                            }
                            marker.draggable(false);
                            mMap.addMarker(marker);
                            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latlon, zoomLevel));
                            flag = false;
                        }
                        pointCount++;
                    }
                }
                // A vehicle that never moved 0.1 km shows only its first marker, with no line.
                if (hasMoved) {
                    mMap.addPolyline(po);
                    isPause = false;
                }
            } else {
                mMap.clear();
            }
        } catch (Exception e) {

        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (VehicleUpdate updates : vehHistory) {
            builder.include(new LatLng(Double.parseDouble(updates.getVehLat()), Double.parseDouble(updates.getVehLong())));
        }
        mMap.setMaxZoomPreference(20);
        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), 100);
        mMap.animateCamera(cu);
    }

    /**
     * Converts dp using the screen's horizontal physical dpi over 160: at 320 xdpi, 5 dp gives
     * round(5 * 2.0) = 10 px.
     */
    private int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
        return px;
    }

    /**
     * Haversine great-circle distance in kilometres on a sphere of radius 6371 km. Two points
     * 0.0001 degrees of latitude apart give c of about 1.75e-6 rad, so about 0.011 km. A null
     * point throws inside the try and yields 0.
     */
    private double CalculationByDistance(LatLng StartP, LatLng EndP) {
        int Radius = 6371;// radius of earth in Km
        double c = 0.0;
        try {
            double lat1 = StartP.latitude;
            double lat2 = EndP.latitude;
            double lon1 = StartP.longitude;
            double lon2 = EndP.longitude;
            double dLat = Math.toRadians(lat2 - lat1);
            double dLon = Math.toRadians(lon2 - lon1);
            double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
            c = 2 * Math.asin(Math.sqrt(a));
        } catch (Exception e) {
        }
        return Radius * c;
    }

    /**
     * Leaving the screen asks AppController to cancel queued requests tagged TAG_HISTORY_REQUEST.
     */
    @Override
    public void onPause() {
        super.onPause();
        AppController.getInstance().cancelPendingRequests(TAG_HISTORY_REQUEST);
    }

    /**
     * Called from drawPolinoms' worker thread when the history is empty; the fallback request is
     * started from the UI thread.
     */
    private void fetchLastLocationInfo() {
        Log.e("Empty Response", "History Response is Empty");
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                fetchAndShowVehicleinfo(currentVehicle.getVehID());
            }
        });
    }

    /**
     * Requests the vehicle's current record from "vehicle/" followed by the user name, URL-encoded
     * password and vehicle ID joined by commas. It is queued without TAG_HISTORY_REQUEST, at
     * IMMEDIATE priority, with Volley's default retry policy.
     */
    private void fetchAndShowVehicleinfo(int id) {
        String url = DataBank.getServerUrl() + "vehicle/" + DataBank.getUser().getUserName() + "," + Uri.encode(DataBank.getUser().getPassword()) + "," + id;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
                rl_loading.setVisibility(View.GONE);
                parseLocationResponse(response);
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                rl_loading.setVisibility(View.GONE);
                // The fragment may be detached by the time the error arrives; without an activity
                // there is no context for the toast.
                if (getActivity() == null) return;
                ToastHelper.show(getContext(), "Your Services are Expired, Please contact your service provider");
            }
        }) {
            @Override
            public Request.Priority getPriority() {
                return Request.Priority.IMMEDIATE;
            }
        };
        rl_loading.setVisibility(View.VISIBLE);
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Builds a VehicleComplete from the response and marks its position with its status icon,
     * centring the camera at DataBank.zoomLevel rather than the fragment's tracked zoom. A missing
     * field throws JSONException before any marker is added; an asset or map failure is printed
     * separately.
     */
    private void parseLocationResponse(JSONObject jsonObject) {
        try {
            VehicleComplete vehicle = new VehicleComplete();
            vehicle.setVehId(jsonObject.getString("vehID"));
            vehicle.setVehname(jsonObject.getString("vehName"));
            vehicle.setVehCompanyID(jsonObject.getString("vehCompanyID"));
            vehicle.setVehDeviceID(jsonObject.getString("vehDeviceID"));
            vehicle.setVehRecDT(jsonObject.getString("vehRecDT"));
            vehicle.setVehGPSDT(jsonObject.getString("vehGPSDT"));
            vehicle.setVehStatus(jsonObject.getString("vehStatus"));
            vehicle.setVehDetailStatus(jsonObject.getString("vehDetailStatus"));
            vehicle.setVehSpeed(jsonObject.getString("vehSpeed"));
            vehicle.setVehAngle(jsonObject.getString("vehAngle"));
            vehicle.setVehMileage(jsonObject.getString("vehMileage"));
            vehicle.setVehAlarm(jsonObject.getString("vehAlarm"));
            vehicle.setVehLat(jsonObject.getString("vehLat"));
            vehicle.setVehLong(jsonObject.getString("vehLong"));
            vehicle.setVehLocation(jsonObject.getString("vehLocation"));
            if (jsonObject.has("vehDetailStatus")) {
                vehicle.setDev_status(jsonObject.getString("vehDetailStatus").toLowerCase());
            }
            LatLng ltlgm = new LatLng(Double.parseDouble(jsonObject.getString("vehLat")), Double.parseDouble(jsonObject.getString("vehLong")));
            // An empty status falls back to the idle icon; otherwise status "Moving" with angle
            // "90" gives moving/moving90.png.
            if (vehicle.getVehStatus().equals("")) {
                dir_img_name = "idle/idle.png";
            } else {
                dir_img_name = vehicle.getVehStatus().toLowerCase() + "/" + vehicle.getVehStatus().toLowerCase() + vehicle.getVehAngle() + ".png";
            }

            try {
                Bitmap bitmap;
                bitmap = AssetHelper.getBitmap(dir_img_name);
                BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(bitmap);
                MarkerOptions markerOpt = new MarkerOptions();
                markerOpt.position(ltlgm);
                markerOpt.title(vehicle.getVehname());
                markerOpt.snippet(vehicle.getVehStatus());
                markerOpt.icon(icon);
                markerOpt.draggable(false);
                mMap.addMarker(markerOpt);
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(ltlgm, DataBank.zoomLevel));
            } catch (Exception e) {
                e.printStackTrace();

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
