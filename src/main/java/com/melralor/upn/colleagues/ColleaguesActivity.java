/*
 * Shows colleagues from ColleaguesModel as markers on a Google map. onCreate connects a
 * GoogleApiClient and requests the map. onConnected checks permissions, asks the settings API
 * whether location is on, and either takes the last known location or subscribes for an update.
 * setLocation and onMapReady each record their half and call setMapReady when the other half is
 * already there. setMapReady then draws markers or, when no location provider is on, offers the
 * system location settings. Returning from those settings restarts the activity through
 * onActivityResult.
 */
package com.melralor.upn.colleagues;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.appcore.utils.ObjectSerializer;
import com.melralor.upn.R;
import com.melralor.upn.colleagues.model.ColleaguesModel;
import com.melralor.upn.directory.model.DirectoryVO;

import im.delight.android.location.SimpleLocation;

import java.io.IOException;
import java.util.List;

/**
 * Map of colleagues taken from ColleaguesModel under "com.melralor.alumni". Markers are drawn when a
 * location arrives and the map is ready.
 */
public class ColleaguesActivity extends ActivityMelralor
  implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener, LocationListener, ResultCallback<LocationSettingsResult>{

  private static final String SCREEN_NAME = "COLLEAGUES MAP";
  public static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;

  private SimpleLocation location;
  private List<DirectoryVO> colleagueList;

  GoogleMap map;
  String provider;
  LocationManager locationManager;

  private GoogleApiClient mGoogleApiClient;
  private LocationRequest mLocationRequest;

  protected static final int REQUEST_CHECK_SETTINGS = 1;

  /**
   * Holds the last fix. The fields are static, so they outlive this instance, and setMapReady
   * centers on them when location sharing is off.
   */
  public static double lat;
  public static double longt;

  /**
   * Set by setLocation. Together with map being non-null, it decides whether setLocation or
   * onMapReady calls setMapReady.
   */
  private boolean hasFix;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    screenName = SCREEN_NAME;
    super.onCreate(savedInstanceState);
    setContentView(R.layout.colleagues_map);
    locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    provider = locationManager.getBestProvider(new Criteria(), false);

    mGoogleApiClient = new GoogleApiClient.Builder(this)
      .addConnectionCallbacks(this)
      .addOnConnectionFailedListener(this)
      .addApi(LocationServices.API)
      .build();

    mGoogleApiClient.connect();
    getSupportActionBar().setTitle(getString(R.string.colleagues_title));
    location = new SimpleLocation(this);
    // Uses the same key that ColleaguesInfoWindowClickListener passes to ColleaguesTask.
    colleagueList = ColleaguesModel.getInstance().getColleagueList("com.melralor.alumni");

    SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
      .findFragmentById(R.id.colleagues_map);

    // The map arrives later in onMapReady. A fix that comes before it only stores lat and longt,
    // and onMapReady then draws.
    mapFragment.getMapAsync(this);
  }

  @Override
  public void onLocationChanged(Location location) {
    // One fix places the markers and the camera; later fixes would add every marker again and
    // pull the camera back, so the updates stop here.
    LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
    handleNewLocation(location);
  }

  @Override
  public void onResult(@NonNull LocationSettingsResult result) {
    final Status status = result.getStatus();

    // SUCCESS needs nothing more, because onConnected already has a location or has asked for
    // updates. RESOLUTION_REQUIRED opens the system dialog, whose answer arrives in
    // onActivityResult under REQUEST_CHECK_SETTINGS. SETTINGS_CHANGE_UNAVAILABLE has no dialog to
    // offer, so only a toast shows. Other codes are ignored.
    switch (status.getStatusCode()) {
      case LocationSettingsStatusCodes.SUCCESS:
        return;
      case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
        try {
          status.startResolutionForResult(this, REQUEST_CHECK_SETTINGS);
        } catch (IntentSender.SendIntentException e) {
          showLocationError();
        }
        break;
      case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
        showLocationError();
        break;
    }
  }

  private void showLocationError() {
    Toast.makeText(this, "ERROR", Toast.LENGTH_SHORT).show();
  }

  private void handleNewLocation(Location location) {
    // Only the coordinates are kept; the accuracy and time of the fix are dropped.
    setLocation(location.getLatitude(), location.getLongitude());
  }

  /**
   * Runs setMapReady once the map is there, which adds the full set of colleague markers to it.
   */
  public void setLocation(double latVal, double longVal) {
    lat = latVal;
    longt = longVal;
    hasFix = true;
    if (map != null) {
      setMapReady(map);
    }
  }

  @Override
  public void onConnected(Bundle bundle) {
    // Without fine or coarse permission it returns before any location or settings call, so hasFix
    // stays false and this path never draws the map.
    if(ActivityCompat.checkSelfPermission(this,android.Manifest.permission.ACCESS_FINE_LOCATION) !=
      PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this,
        android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
      return;
    }

    Location mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

    // The same request is checked against the device settings below and, when there is no cached
    // fix, used for updates.
    mLocationRequest = LocationRequest.create()
      .setPriority(LocationRequest.PRIORITY_LOW_POWER)
      .setInterval(500)
      .setFastestInterval(1000);

    LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
      .addLocationRequest(mLocationRequest);

    builder.setAlwaysShow(true);

    PendingResult<LocationSettingsResult> result =
      LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());

    // The settings result arrives later in onResult, separately from the location branch below.
    result.setResultCallback(this);

    // A cached fix is used at once. Only without one does the activity subscribe, and
    // onLocationChanged unsubscribes after the first update.
    if (mLastLocation != null) {
      handleNewLocation(mLastLocation);
    } else {
      LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
    }
  }

  @Override
  public void onConnectionSuspended(int i) {
    showLocationError();
  }

  @Override
  public void onConnectionFailed(ConnectionResult connectionResult) {
    showLocationError();
  }

  @Override
  public void onPause() {
    super.onPause();
    int ContextCompat_check = ContextCompat.checkSelfPermission(this, android.Manifest.permission
      .ACCESS_FINE_LOCATION);
  }

  @Override
  public void onResume() {
    super.onResume();
    int ContextCompat_check = ContextCompat.checkSelfPermission(this, android.Manifest.permission
      .ACCESS_FINE_LOCATION);
  }

  @Override
  protected void onDestroy() {
    // removeLocationUpdates needs a connected client, so it is called only while connected;
    // disconnect runs either way.
    if (mGoogleApiClient.isConnected()) {
      LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
    }
    mGoogleApiClient.disconnect();
    super.onDestroy();
  }

  @Override
  public void onMapReady(GoogleMap googleMap) {
    // Stores the map for setLocation, and draws now if a fix came first.
    map = googleMap;
    if (hasFix) {
      setMapReady(map);
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Reached after the settings dialog or the Settings screen. The activity restarts itself so
    // the connection and map setup run again, only once location is on: a declined dialog would
    // otherwise come back in a loop.
    switch (requestCode) {
      case REQUEST_CHECK_SETTINGS:
        // RESULT_OK covers the resolution dialog. The provider checks cover a return from the
        // Settings screen opened by the dialog in setMapReady.
        if (resultCode == RESULT_OK || locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
          || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
          Intent intent = new Intent(this, ColleaguesActivity.class);
          startActivity(intent);
          finish();
        }
    }
  }

  @Override
  public void setKeyModule() {
    //nothing
  }

  @Override
  public void removeModel() {
    ColleaguesModel.getInstance().removeModel();
  }

  /**
   * Runs once both the map and a fix are present. When a provider is on, the LocationShare
   * preference picks the camera target: with sharing on it is the first colleague, otherwise the
   * device fix at lat and longt.
   */
  private void setMapReady(GoogleMap map) {

    // The preferences file is named after the package, and LocationShare reads false when it was
    // never written.
    SharedPreferences prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
    boolean enable = prefs.getBoolean("LocationShare", false);

    LocationManager lm = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
    boolean gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);

    if (gps_enabled || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
      if (enable) {
        // In the sharing branch, missing permissions stop the method before any marker is added.
        if (ActivityCompat.checkSelfPermission(this,android.Manifest.permission.ACCESS_FINE_LOCATION) !=
          PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this,
            android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
          return;
        }

        map.setMyLocationEnabled(true);
        map.getUiSettings().setMyLocationButtonEnabled(true);
        LatLng latlng = null;
        // Each marker title carries the DirectoryVO, serialized to a string by ObjectSerializer.
        // ColleaguesInfoWindowAdapter and ColleaguesInfoWindowClickListener decode it from
        // marker.getTitle(). Latitude and longitude must be numeric strings, or parseDouble
        // throws.
        for (DirectoryVO guild : colleagueList) {
          LatLng point = new LatLng(Double.parseDouble(guild.getLatitude()), Double
            .parseDouble(guild.getLongitude()));
          MarkerOptions childMarkerOptionObj = new MarkerOptions();
          childMarkerOptionObj.position(point);
          childMarkerOptionObj.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_icon));
          try {
            childMarkerOptionObj.title(ObjectSerializer.serialize(guild));
          } catch (IOException e) {
            e.printStackTrace();
          }
          map.addMarker(childMarkerOptionObj);
          // Only the first colleague's position becomes the camera target. With an empty list the
          // camera is not moved.
          if (latlng == null) {
            latlng = new LatLng(Double.parseDouble(guild.getLatitude()), Double
              .parseDouble(guild.getLongitude()));
          }
        }
        if (latlng != null) {
          map.moveCamera(CameraUpdateFactory.newLatLng(latlng));
          map.animateCamera(CameraUpdateFactory.zoomTo(3));
        }
        map.setInfoWindowAdapter(new ColleaguesInfoWindowAdapter(this));
        map.setOnInfoWindowClickListener(new ColleaguesInfoWindowClickListener(this));
      } else {
        for (DirectoryVO guild : colleagueList) {
          LatLng point = new LatLng(Double.parseDouble(guild.getLatitude()), Double
            .parseDouble(guild.getLongitude()));
          MarkerOptions childMarkerOptionObj = new MarkerOptions();
          childMarkerOptionObj.position(point);
          childMarkerOptionObj.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_icon));
          try {
            childMarkerOptionObj.title(ObjectSerializer.serialize(guild));
          } catch (IOException e) {
            e.printStackTrace();
          }
          map.addMarker(childMarkerOptionObj);
        }
        map.setMyLocationEnabled(true);
        map.getUiSettings().setMyLocationButtonEnabled(true);
        // Centers on the device fix at close zoom 15, then animates out to zoom 3 around that
        // point.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, longt), 15.0f));
        map.animateCamera(CameraUpdateFactory.zoomTo(3));
        map.setInfoWindowAdapter(new ColleaguesInfoWindowAdapter(this));
        map.setOnInfoWindowClickListener(new ColleaguesInfoWindowClickListener(this));
      }
    } else {
      // No provider is on. The Configuraciones button opens the system location settings with
      // REQUEST_CHECK_SETTINGS, so returning lands in onActivityResult. Cancelar only closes the
      // dialog, and the map stays without markers.
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setTitle(null);
      builder.setMessage("Activar los servicios de localización para permitir " + "\"Campus\"" + " para " +
        "determinar su posición");
      builder.setPositiveButton("Configuraciones", new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
          startActivityForResult(myIntent, REQUEST_CHECK_SETTINGS);
        }
      });
      builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface paramDialogInterface, int paramInt) {
        }
      });
      final AlertDialog userActionDialog = builder.create();
      // Outside touches do not close the dialog. The back key still can, because setCancelable is
      // left at its default.
      userActionDialog.setCanceledOnTouchOutside(false);

      userActionDialog.show();
    }
  }
}
