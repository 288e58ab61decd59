package com.alvenix.gpsmonitormobileapp.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.alvenix.gpsmonitormobileapp.bean.VehicleComplete;
import com.alvenix.gpsmonitormobileapp.util.DataBank;

/**
 * Hands the device's navigation the position of the vehicle shown last on the Real Time map.
 */
public class TrackAssetActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VehicleComplete vehicle = DataBank.TrakingVehicle;
        Uri destination = Uri.parse("google.navigation:q=" + vehicle.getVehLat() + "," + vehicle.getVehLong());
        startActivity(new Intent(Intent.ACTION_VIEW, destination));
        finish();
    }
}
