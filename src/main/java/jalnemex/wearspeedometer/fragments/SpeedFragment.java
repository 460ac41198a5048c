/*
 * Shows the live GPS speed, passes every fix to MainActivity, and owns the location subscription.
 * Updates start only once the activity reports the permission as granted, either from its grant
 * callback or on resume, and they stop on pause. The callback field also marks an active
 * subscription, so repeated starts never register twice. Each fix hides the GPS hint, records the
 * speed through addSpeed, and displays the converted, truncated value. MainActivity also drives
 * this page's unit label, permission error text and ambient styling.
 */
package jalnemex.wearspeedometer.fragments;

import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.mapbox.android.core.location.LocationEngine;
import com.mapbox.android.core.location.LocationEngineCallback;
import com.mapbox.android.core.location.LocationEngineProvider;
import com.mapbox.android.core.location.LocationEngineRequest;
import com.mapbox.android.core.location.LocationEngineResult;

import jalnemex.wearspeedometer.MainActivity;
import jalnemex.wearspeedometer.R;

public class SpeedFragment extends Fragment {

    private static final String TAG = SpeedFragment.class.getSimpleName();

    /**
     * Root view from onCreateView, which toggleAmbientMode uses to restyle the child views; it is
     * null until the view is created.
     */
    private View view;
    private MainActivity activity;
    private TextView mSpeedTextView;
    private TextView mUnitsTextView;
    private TextView mGPSHint;

    private LocationEngine locationEngine;
    /**
     * Non-null only while updates are requested: startLocationUpdates sets it and
     * stopLocationUpdates clears it.
     */
    private LocationListeningCallback locationEngineCallback;

    /**
     * A long press on the speed number flips this flag. While it is true, every fix also shows a
     * toast with longitude, latitude and altitude.
     */
    private boolean showDebugToast = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (MainActivity) getActivity();
        // Asks the location library for the engine it rates best on this device.
        locationEngine = LocationEngineProvider.getBestLocationEngine(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_speed, container, false);
        mSpeedTextView = view.findViewById(R.id.speed_text_view);
        mUnitsTextView = view.findViewById(R.id.speed_units_text_view);
        mGPSHint = view.findViewById(R.id.gps_connection_hint);
        // The hint stays visible until the first fix arrives.
        mGPSHint.setVisibility(View.VISIBLE);
        mUnitsTextView.setText(activity.getUnit());
        mSpeedTextView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showDebugToast = !showDebugToast;
                return true;
            }
        });
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping here and starting again in onResume limits fixes to the time the page is
        // resumed.
        stopLocationUpdates();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A SecurityException from the engine is logged instead of propagated, so resume continues
        // without updates.
        try {
            Log.i(TAG, "Starting location updates");
            startLocationUpdates();
        } catch (SecurityException e) {
            Log.e(TAG, "Error starting location updates.", e);
        }
    }

    /**
     * Start location updates of {@link LocationEngine}
     */
    public void startLocationUpdates() {
        // Both onResume and the activity's grant callback call this method. Whichever call comes
        // first with permission granted registers the listener, and the later one finds the
        // callback already set and does nothing.
        if (activity == null || !activity.permissionsAvailable) {
            Log.w(TAG, "Could not start location updates due to missing permissions or permission check.");
            return;
        }
        if (locationEngineCallback == null) {
            locationEngineCallback = new LocationListeningCallback();
            // Asks for a fix every 500 ms, accepts fixes as often as every 250 ms, and lets the
            // engine batch them for up to 2000 ms.
            LocationEngineRequest request = new LocationEngineRequest.Builder(500)
                    .setPriority(LocationEngineRequest.PRIORITY_HIGH_ACCURACY)
                    .setFastestInterval(250)
                    .setMaxWaitTime(2000)
                    .build();
            // Delivery on the main looper lets onSuccess update views directly.
            locationEngine.requestLocationUpdates(request, locationEngineCallback, activity.getMainLooper());
            Log.d(TAG, "Location updates requested.");
        }
    }

    /**
     * Stop location updates of {@link LocationEngine}.
     */
    private void stopLocationUpdates() {
        if (locationEngine != null && locationEngineCallback != null) {
            locationEngine.removeLocationUpdates(locationEngineCallback);
            // Clearing the field lets the next startLocationUpdates register again.
            locationEngineCallback = null;
        }
        Log.d(TAG, "Location updates stopped.");

    }

    /**
     * Show a text for users who didn't give the app the permission to get their speed.
     */
    public void showPermissionError() {
        // mGPSHint is assigned only in onCreateView, so the view must exist before this is called.
        mGPSHint.setText(R.string.no_gps_permission);
        mGPSHint.setVisibility(View.VISIBLE);
    }

    public void updateUnitsText() {
        mUnitsTextView.setText(activity.getUnit());
    }

    /**
     * Toggle ambient mode between on and off.
     * @param ambient If true, ambient mode is activated.
     */
    public void toggleAmbientMode(boolean ambient) {
        // Ambient mode uses a black background, white text without anti-aliasing and a hidden
        // speed circle. Normal mode uses a white background, blue anti-aliased text and a visible
        // circle.
        if (ambient) {
            view.setBackgroundColor(ContextCompat.getColor(activity, R.color.black));
            ((TextView) view.findViewById(R.id.headline)).getPaint().setAntiAlias(false);
            ((TextView) view.findViewById(R.id.headline)).setTextColor(ContextCompat.getColor(activity, R.color.white));
            ((TextView) view.findViewById(R.id.speed_text_view)).getPaint().setAntiAlias(false);
            ((TextView) view.findViewById(R.id.speed_text_view)).setTextColor(ContextCompat.getColor(activity, R.color.white));
            ((TextView) view.findViewById(R.id.speed_units_text_view)).getPaint().setAntiAlias(false);
            ((TextView) view.findViewById(R.id.speed_units_text_view)).setTextColor(ContextCompat.getColor(activity, R.color.white));
            ((TextView) view.findViewById(R.id.gps_connection_hint)).getPaint().setAntiAlias(false);
            ((TextView) view.findViewById(R.id.gps_connection_hint)).setTextColor(ContextCompat.getColor(activity, R.color.white));
            view.findViewById(R.id.speed_circle).setVisibility(View.INVISIBLE);
        } else {
            view.setBackgroundColor(ContextCompat.getColor(activity, R.color.white));
            ((TextView) view.findViewById(R.id.headline)).getPaint().setAntiAlias(true);
            ((TextView) view.findViewById(R.id.headline)).setTextColor(ContextCompat.getColor(activity, R.color.blue));
            ((TextView) view.findViewById(R.id.speed_text_view)).getPaint().setAntiAlias(true);
            ((TextView) view.findViewById(R.id.speed_text_view)).setTextColor(ContextCompat.getColor(activity, R.color.blue));
            ((TextView) view.findViewById(R.id.speed_units_text_view)).getPaint().setAntiAlias(true);
            ((TextView) view.findViewById(R.id.speed_units_text_view)).setTextColor(ContextCompat.getColor(activity, R.color.blue));
            ((TextView) view.findViewById(R.id.gps_connection_hint)).getPaint().setAntiAlias(true);
            ((TextView) view.findViewById(R.id.gps_connection_hint)).setTextColor(ContextCompat.getColor(activity, R.color.blue));
            view.findViewById(R.id.speed_circle).setVisibility(View.VISIBLE);
        }
    }

    private class LocationListeningCallback implements LocationEngineCallback<LocationEngineResult> {

        @Override
        public void onSuccess(LocationEngineResult result) {
            Location location = result.getLastLocation();
            // Any successful fix replaces the waiting hint, including a permission message shown
            // earlier.
            mGPSHint.setVisibility(View.INVISIBLE);
            Log.d(TAG, "LocationEngine get location " + location);

            // Update top speed in the activity variables and save speed value.
            activity.addSpeed(location.getSpeed());
            // Truncating float to int
            int speed = (int) (activity.getUnitConversion() * location.getSpeed());
            // Location.getSpeed is in m/s, the same unit addSpeed expects. The display converts
            // and truncates it: 8.9 m/s in KM/H is 32.04, shown as 32.
            mSpeedTextView.setText(Integer.toString(speed));
            if (showDebugToast) {
                Toast.makeText(activity, "Long: " + location.getLongitude() + "\nLat: " + location.getLatitude() + "\nAlt: " + location.getAltitude(), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onFailure(@NonNull Exception exception) {
            // Failures are only logged, so the last shown speed and the hint stay as they were.
            Log.d(TAG, "LocationEngine getting error.", exception);
        }
    }
}
