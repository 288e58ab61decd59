/*
 * Shows a summary report for one vehicle: distance, total, drive, stop and idle times, trips and
 * alarms. The vehicle is chosen through a group spinner and a vehicle spinner, and a third spinner
 * switches between daily, weekly and monthly summaries. onViewCreated restores the last group and
 * vehicle indices from Session, finds views, builds spinner adapters and listeners from DataBank's
 * groups and vehicles, and then applies the restored selections. Spinner callbacks drive
 * fetchReportOfvehicle, which requests the summary for the selected vehicle and fills the text
 * views, or zeroes them on error. activeGroup, activeVrn, currentVehList and currentSummeryType
 * are the state that the listeners share.
 */
package com.alvenix.gpsmonitormobileapp.fragments;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.alvenix.gpsmonitormobileapp.AppController;
import com.alvenix.gpsmonitormobileapp.adapter.CustomSpinnerAdapter;
import com.alvenix.gpsmonitormobileapp.bean.Vehicle;
import com.alvenix.gpsmonitormobileapp.util.DataBank;
import com.alvenix.gpsmonitormobileapp.util.NetworkProvider;
import com.alvenix.gpsmonitormobileapp.util.Session;
import com.timeline.teletix.R;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DailyReportFragment extends Fragment {
    TextView  tv_stopTime,tv_total_distance,tv_total_time, tv_totalAlarms,tv_totalIdleTime,tv_totalTrips ,tv_total_drive_time ,tv_message;
    Spinner spinner_group,spinner_veh;
    /**
     * Vehicles per group name, taken from DataBank; groupArray holds the names in DataBank order,
     * and currentVehList is the entry for activeGroup.
     */
    Map<String,List<Vehicle>> mapVehList;
    ArrayAdapter<String> adapter_group,adapter_vrn;
    String[] groupArray , vrnArray;
    List<Vehicle> currentVehList;
    /**
     * Report spinner labels; index i matches urlpattern[i], so both arrays must keep the same
     * length and order.
     */
    String[] headings = {"Daily ","Weekly ","Monthly "};
    Spinner spinner_Reports_heding;
    /**
     * Skips the fetch on the report spinner's first callback; justCreated separately keeps the
     * first vehicle callback from overwriting the restored activeVrn.
     */
    boolean firstTime =true;
    /**
     * Index into urlpattern chosen by the report spinner; 0 selects the daily endpoint.
     */
    private int currentSummeryType = 0 ;
    ProgressDialog progressDialog;
    /**
     * activeGroup indexes groupArray and activeVrn indexes currentVehList; both are saved through
     * Session.
     */
    int activeGroup = 0 ;
    int activeVrn= 0;
    boolean justCreated = true;
    private String[] urlpattern = {"dailysumrpt","weeklysumrpt","monthlysumrpt"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_daily_report,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: checkSession sets the indices that initComponents needs to pick the
        // vehicle list, findViews must run before listeners are attached, and applySession selects
        // items only after adapters are set.
        checkSession();
        findViews(view);
        initComponents();
        applySession();
    }

    /**
     * Session keeps the active group as a string and, under each group index as key, that group's
     * vehicle index; both are parsed back to ints. For example, active group "2" with "5" stored
     * under key "2" restores group 2, vehicle 5. With no session, the default 0 and 0 are written
     * instead.
     */
    private void checkSession() {
        if (Session.isSessionMaintained()){
            String activeString = Session.getActiveGroup();
            int activeG = Integer.parseInt(activeString);
            String valString = Session.getSession(""+activeG);
            int  vrnIndex = Integer.parseInt(valString);
            activeGroup=activeG;
            activeVrn=vrnIndex;
        }else {
            updateSession();
        }
    }

    private void updateSession() {
        // Stores activeVrn under the key of activeGroup, so each group keeps its own vehicle
        // index.
        Session.putData(""+activeGroup,""+activeVrn);
    }

    private void applySession() {
        spinner_group.setSelection(activeGroup);
        // Applied after the adapters exist, so the listeners receive these positions in their
        // first callbacks.
        spinner_veh.setSelection(activeVrn);
    }

    private void initComponents() {
        mapVehList= DataBank.getVehicles();
        // Requires at least one group with an entry in mapVehList, because activeGroup indexes
        // groupArray and the list found for it is dereferenced below.
        groupArray = new String[DataBank.getGroups().size()];
        for (int i = 0; i <DataBank.getGroups().size() ; i++) {
            groupArray[i] =   DataBank.getGroups().get(i);
        }
        currentVehList = mapVehList.get(groupArray[activeGroup]);
        vrnArray= new String[currentVehList.size()];
        for (int i = 0; i <currentVehList.size() ; i++) {
                vrnArray[i] =   currentVehList.get(i).getVehName();
        }

       spinner_veh.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
           @Override
           public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
               // The first callback keeps the restored activeVrn and only clears justCreated;
               // every callback, the first included, fetches a report, and that fetch gives the
               // initial load.
               if (!justCreated){
                   activeVrn = position;
                   updateSession();
               }else {
                   justCreated=false;
               }
               fetchReportOfvehicle(activeVrn);
           }
           @Override
           public void onNothingSelected(AdapterView<?> parent) {}
           });
       spinner_group.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
           @Override
           public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
               // Ignored until the vehicle spinner clears justCreated; the position check also
               // stops the first callback, which carries the restored group, from resetting
               // activeVrn. A real change resets the vehicle to index 0, saves it, and rebuilds
               // the vehicle spinner from the new group's list.
               if (!justCreated && position != activeGroup){
                   activeGroup = position;
                   activeVrn=0;
                   updateSession();
                   updateVrnSpinner(activeGroup);
               }
           }
           @Override
           public void onNothingSelected(AdapterView<?> parent) {}
       });

        CustomSpinnerAdapter customReportList = new CustomSpinnerAdapter(getContext(),headings);
        spinner_Reports_heding.setAdapter(customReportList);
        spinner_Reports_heding.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                currentSummeryType = position;
                // The first callback only records the type, because the vehicle spinner's first
                // callback already fetches; later changes refetch for the current vehicle.
                if (!firstTime){
                    fetchReportOfvehicle(activeVrn);
                }else {
                    firstTime=false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        adapter_group = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, groupArray);
        spinner_group.setAdapter(adapter_group);
        adapter_vrn = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, vrnArray);
        spinner_veh.setAdapter(adapter_vrn);
        progressDialog=new ProgressDialog(getContext());
        progressDialog.setTitle("Loading ...");
        progressDialog.setMessage("Fetching Report Please wait ...");


    }

    /**
     * Replaces currentVehList as well as the vehicle adapter, so later fetches index into the new
     * group's vehicles.
     */
    private void updateVrnSpinner(int pos) {
        currentVehList = mapVehList.get(groupArray[pos]);
        vrnArray= new String[currentVehList.size()];
        for (int i = 0; i <currentVehList.size() ; i++) {
                vrnArray[i] =   currentVehList.get(i).getVehName();
        }
        adapter_vrn = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, vrnArray);
        spinner_veh.setAdapter(adapter_vrn);

    }

    /**
     * pos indexes currentVehList. For example, report type 1 gives a path starting weeklysumrpt/,
     * followed by the user name, the encoded password, the vehicle id and the company id,
     * separated by commas. Each call shows the same dialog and queues its own request, so several
     * can be in flight when selections change quickly.
     */
    private void fetchReportOfvehicle(int pos) {
        Vehicle vehicle = currentVehList.get(pos);
        String url=DataBank.getServerUrl() +urlpattern[currentSummeryType]+"/"+DataBank.getUser().getUserName()+","+Uri.encode(DataBank.getUser().getPassword())+","+vehicle.getVehID()+","+vehicle.getVehCompanyID();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                parseResponse(response);
                hideDialog();
                // Set after parseResponse returns, including when parseResponse caught a
                // JSONException.
                tv_message.setText("Report is Updated");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Fields are zeroed before the activity check, so the text views update even when
                // no Snackbar can be shown.
                populateEmpty();
                hideDialog();
                if (getActivity() == null) return;
                if (!NetworkProvider.isOnline(getActivity())){
                    Snackbar.make(getActivity().findViewById(android.R.id.content),  " No Internet Connection", Snackbar.LENGTH_LONG).show();
                }else {
                    Snackbar.make(getActivity().findViewById(android.R.id.content), "Connection to server failed", Snackbar.LENGTH_LONG).show();
                }
            }});
        showDialog();

        // 20-second initial timeout with Volley's default retry count and backoff.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    private void populateEmpty() {
            // Placeholders use the same unit suffix and time layout that the report fields show;
            // tv_message is left unchanged.
            tv_total_distance.setText("0.0 KM");
            tv_total_time.setText("00:00:00");
            tv_stopTime.setText("00:00:00");
            tv_totalIdleTime.setText("00:00:00");
            tv_total_drive_time.setText("00:00:00");
            tv_totalTrips.setText("0");
            tv_totalAlarms.setText("0");


    }

    /**
     * Each value is read with get and concatenated, so it appears as the JSON value prints, number
     * or string. A missing key throws, leaving that field and the ones after it unchanged while
     * earlier fields already show new values.
     */
    private void parseResponse(JSONObject jsonObject) {
        try {
            String totalDriveDistance =(jsonObject.get("total_drive_distance")) +" KM" ;
            tv_total_distance.setText(totalDriveDistance);
            String total_time = ""+jsonObject.get("total_time");

            tv_total_time.setText(total_time);
            String totalDriveTime= ""+ (jsonObject.get("total_drive_time"));
            tv_total_drive_time.setText(totalDriveTime);
            String totlaStopTime=  "" + jsonObject.get("total_stop_time");
            tv_stopTime.setText(totlaStopTime);
            String totalIdleTime =""+  jsonObject.get("total_idle_time");
            tv_totalIdleTime.setText(totalIdleTime);
            String totalTrips = ""+jsonObject.get("total_trips");
            tv_totalTrips.setText(totalTrips);
            String totalAlarms = ""+ jsonObject.get("total_alarm");
            tv_totalAlarms.setText(totalAlarms);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void findViews(View view) {
        spinner_group= (Spinner)view.findViewById(R.id.spinner_group_report);
        spinner_veh= (Spinner)view.findViewById(R.id.spinner_vrn_report);
        tv_total_distance= (TextView)view.findViewById(R.id.tv_total_distance);
        tv_total_time= (TextView)view.findViewById(R.id.tv_total_time);
        tv_total_drive_time= (TextView)view.findViewById(R.id.tv_total_drive_time);
        tv_totalIdleTime= (TextView)view.findViewById(R.id.tv_total_idletime_report);
        tv_stopTime= (TextView)view.findViewById(R.id.tv_total_stop_time_report);
        tv_totalTrips= (TextView)view.findViewById(R.id.tv_total_trips_report);
        tv_totalAlarms= (TextView)view.findViewById(R.id.tv_total_alarms_report);
        tv_message= (TextView)view.findViewById(R.id.tv_message);
        spinner_Reports_heding = (Spinner)view.findViewById(R.id.spinner_Reports_heding);
    }

    private void updateSpinnerAdapters(){
            adapter_group = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, groupArray);
            spinner_group.setAdapter(adapter_group);
            adapter_vrn = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, vrnArray);
            spinner_veh.setAdapter(adapter_vrn);

    }
    private void showDialog() {
        progressDialog.show();
    }
    /**
     * Dismisses only while showing; with several requests in flight, the first to finish closes
     * the single shared dialog.
     */
    private void hideDialog() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }
    private void updateDataBankSelected(int pos){
            DataBank.setSelectedVehiclePosition(pos);
    }
}
