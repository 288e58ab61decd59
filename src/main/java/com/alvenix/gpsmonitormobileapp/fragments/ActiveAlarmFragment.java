/*
 * Downloads the user's active alarms from the server and shows them in an expandable list grouped
 * by vehicle name. onViewCreated creates an empty header list and child map, starts the request
 * through fetchAlarms with a progress dialog, and then binds the adapter. When the Volley response
 * arrives, parseResponseAndPopulate goes through every array in the JSON object. For each array,
 * parseAndPopulateAlarmsArray appends one header and one alarm list per run of consecutive alarms
 * for the same vehicle, and then the adapter is told to refresh. A failed request closes the
 * dialog and shows a Snackbar whose text depends on network connectivity.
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
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.alvenix.gpsmonitormobileapp.AppController;
import com.alvenix.gpsmonitormobileapp.adapter.ExpandableListAdapter;
import com.alvenix.gpsmonitormobileapp.bean.Alarm;
import com.alvenix.gpsmonitormobileapp.util.DataBank;
import com.alvenix.gpsmonitormobileapp.util.NetworkProvider;
import com.timeline.teletix.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActiveAlarmFragment extends Fragment{

    private ExpandableListView exlv_alarms;

    private ExpandableListAdapter listAdapter;
    /**
     * Vehicle names in display order; each name is also a key in _listDataChild, and the parser
     * adds to both in the same step.
     */
    private List<String> _listDataHeader; // header titles
    // child data: alarms keyed by header title
    private HashMap<String, List<Alarm>> _listDataChild;

    /**
     * Empty-state label; it is hidden only after a parse yields at least one header, and nothing
     * here shows it again.
     */
    private TextView tv_empty_alarmsfragment;
    /**
     * Initial socket timeout in milliseconds for the alarm request; the retry count and backoff
     * multiplier are Volley's defaults.
     */
    private static final int MY_SOCKET_TIMEOUT_MS = 25000;
    ProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_active_alarms,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        _listDataHeader = new ArrayList<>();
        _listDataChild  = new HashMap<>() ;
        exlv_alarms = (ExpandableListView)view.findViewById(R.id.exlv_alarms);
        tv_empty_alarmsfragment = (TextView)view.findViewById(R.id.tv_empty_alarmsfragment);
        progressDialog=new ProgressDialog(getContext());
        progressDialog.setTitle("Loading");
        progressDialog.setMessage("Fetching Alarms, Please wait...");
        // The request is queued before the adapter exists, but Volley delivers responses on the
        // main thread, so the callback cannot run until this method returns and listAdapter is
        // assigned.
        fetchAlarms();
        listAdapter = new ExpandableListAdapter(getContext(),_listDataHeader,_listDataChild);
        exlv_alarms.setAdapter(listAdapter);
    }

    private void fetchAlarms(){
       // The path ends with the user name and the URI-encoded password, joined by a comma.
       String url = DataBank.getServerUrl()+ "alarms/"+ DataBank.getUser().getUserName()+","+Uri.encode(DataBank.getUser().getPassword());
        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                parseResponseAndPopulate(response);
                // Parse errors are caught inside parseResponseAndPopulate, so this dismissal is
                // still reached on malformed data.
                progressDialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                // The dialog is closed before anything else so it cannot stay up; if the fragment
                // has no activity, there is nothing to host the Snackbar and the method stops.
                if (getActivity() == null) return;
                // Offline gives the network message; any other failure is reported as an account
                // problem.
                if (!NetworkProvider.isOnline(getActivity())) {
                    Snackbar.make(getActivity().findViewById(android.R.id.content),"No Internet Connection", Snackbar.LENGTH_LONG).show();
                }else {
                    Snackbar.make(getActivity().findViewById(android.R.id.content),"User Doesn't Exist or Your Services are Expired. Please Contact Your Eervice Provider2",Snackbar.LENGTH_LONG).show();
                }
            }
        });
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                MY_SOCKET_TIMEOUT_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        progressDialog.show();
        AppController.getInstance().getRequestQueue().add(stringRequest);
    }

    private void parseResponseAndPopulate(String response) {
         try {
             // Every value of the response object must be an array of alarms; any other value
             // makes getJSONArray throw.
             JSONObject responseObs= new JSONObject(response);
             List<String> names=new ArrayList<>() ;
             Iterator<String> it =  responseObs.keys();
             while (it.hasNext()){
                 names.add(it.next());
             }
             // Arrays are parsed in key-iterator order, and each one opens its own vehicle runs.
             for(String s:names){
                 parseAndPopulateAlarmsArray(responseObs.getJSONArray(s));
             }
             // Reached only if every array parsed; any exception skips the refresh and the label
             // update, though headers appended before the failure stay in the lists.
             listAdapter.notifyDataSetChanged();
             if (_listDataHeader.size()>0){
                 tv_empty_alarmsfragment.setVisibility(View.GONE);
             }
        } catch (Exception e) {
             e.printStackTrace();
        }
    }

    /**
     * Groups consecutive alarms by vehName. For example, names A, A, B give headers [A, B], and
     * A's list holds the second A before the first because each run is reversed. A name that
     * returns after another vehicle, as in A, B, A, is added as a header twice, and its map entry
     * is replaced by the later run. A missing key or a non-integer angle throws JSONException to
     * the caller.
     */
    private void parseAndPopulateAlarmsArray(JSONArray alarmsArray) throws JSONException {
        // Without this return, the closing lines would store a header with no alarms.
        if (alarmsArray.length() == 0) return;
        List<Alarm> tempAlarmList= new ArrayList<>();
        String currentVrn="";
        for (int i = 0;i<alarmsArray.length();i++){
            JSONObject alarmOb= alarmsArray.getJSONObject(i);
            Alarm alarm = new Alarm();
            alarm.setVehName(alarmOb.getString("vehName"));
            alarm.setAlarmDateTime(alarmOb.getString("alarmDateTime"));
            alarm.setVehStatus(alarmOb.getString("vehStatus"));
            alarm.setAlarmName(alarmOb.getString("alarmName"));
            alarm.setAlarmID(alarmOb.getString("alarmID"));
            alarm.setLatitude(alarmOb.getString("latitude"));
            alarm.setLongitude(alarmOb.getString("longitude"));
            alarm.setAngle(alarmOb.getInt("angle"));

            // An empty currentVrn means no run is open yet, so the first alarm starts one.
            if (currentVrn.equals("")){
                currentVrn=alarm.getVehName();
                tempAlarmList.add(alarm);
            }else {
                if (currentVrn.equals(alarm.getVehName())){
                    tempAlarmList.add(alarm);
                }else {
                    // A different vehicle closes the open run: its name and reversed list are
                    // stored, then a fresh list starts with this alarm.
                    _listDataHeader.add(currentVrn);
                    Collections.reverse(tempAlarmList);
                    _listDataChild.put(currentVrn,tempAlarmList);
                    currentVrn=alarm.getVehName();
                    tempAlarmList= new ArrayList<>();
                    tempAlarmList.add(alarm);
                }
            }
        }
        // The loop never stores the last run, so it is stored here.
        Collections.reverse(tempAlarmList);
        _listDataHeader.add(currentVrn);
        _listDataChild.put(currentVrn,tempAlarmList);
    }

}
