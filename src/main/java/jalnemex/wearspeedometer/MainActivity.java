/*
 * Hosts a five-page swipeable watch UI and holds the speed state that every page reads. The speed
 * page's location callback sends samples in m/s to addSpeed. The activity keeps the top speed,
 * saved in shared preferences, and an in-memory list for the average, then refreshes the top and
 * average pages by their fixed list positions. The chosen unit is saved the same way, and
 * getUnitConversion turns m/s into that unit for every display. Each start checks location
 * permission before the speed page may request fixes, and the ambient callbacks restyle the speed
 * page and shift content for burn-in protection.
 */
package jalnemex.wearspeedometer;

import android.Manifest;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;
import androidx.wear.ambient.AmbientModeSupport;

import com.afollestad.viewpagerdots.DotsIndicator;
import com.intentfilter.androidpermissions.PermissionManager;
import com.intentfilter.androidpermissions.models.DeniedPermissions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import jalnemex.wearspeedometer.fragments.AverageSpeedFragment;
import jalnemex.wearspeedometer.fragments.ResetValuesFragment;
import jalnemex.wearspeedometer.fragments.SettingsFragment;
import jalnemex.wearspeedometer.fragments.SpeedFragment;
import jalnemex.wearspeedometer.fragments.TopSpeedFragment;

public class MainActivity extends FragmentActivity
        implements AmbientModeSupport.AmbientCallbackProvider {

    public static final String TAG = MainActivity.class.getCanonicalName();
    public static final String MPH = "MPH";
    public static final String KMH = "KM/H";
    public static final String KNOTS = "KNOTS";

    /**
     * Largest padding shift in pixels in each direction; onUpdateAmbient shows the range this
     * produces.
     */
    private static final int BURN_IN_OFFSET_PX = 10;

    // Activity variables used for ambient mode
    private View mContentView;
    /**
     * Set when ambient mode is entered and read by the update and exit callbacks, so padding is
     * only moved and restored when the device asked for protection.
     */
    private boolean mDoBurnInProtection;

    // View Pager for fragments and fragment array
    private ViewPager mFragmentPager;
    /**
     * Positions in this list are fixed: addSpeed, resetValues, setUnit and
     * onRequestPermissionsResult reach pages 0 to 2 by index and cast them, so reordering the
     * pages means changing those casts too.
     */
    private ArrayList<Fragment> fragmentArrayList;

    // List of speeds and unit conversions
    private ArrayList<Float> speedList;
    /**
     * Multipliers from m/s: 10 m/s × 3.6 = 36 km/h, 10 × 1.94384 ≈ 19.4 knots, and 10 × 2.23694 ≈
     * 22.4 mph.
     */
    public final double KMH_CONVERSION = 3.6;
    public final double KNOTS_CONVERSION = 1.94384;
    public final double MPH_CONVERSION = 2.23694;

    // Speed metrics
    private float topSpeed;
    private float averageSpeed;

    // Unit shown on the watch
    private String unit;

    // Permission
    public boolean permissionsAvailable = false;

    // Speed fragment reference
    private SpeedFragment speedFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mContentView = findViewById(R.id.content_view);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The top speed survives restarts through the "topSpeed" key, and the unit falls back to
        // KMH when none has been chosen yet.
        topSpeed = preferences.getFloat("topSpeed", 0.0f);
        averageSpeed = preferences.getFloat("averageSpeed", 0.0f);
        unit = preferences.getString("units", KMH);
        // Samples for the average live only in memory, so each creation starts the average from an
        // empty list.
        speedList = new ArrayList<>();
        fragmentArrayList = new ArrayList<>();
        // speedFragment keeps a typed reference to page 0 for the permission and ambient
        // callbacks.
        fragmentArrayList.add(0, speedFragment = new SpeedFragment());
        fragmentArrayList.add(1, new TopSpeedFragment());
        fragmentArrayList.add(2, new AverageSpeedFragment());
        fragmentArrayList.add(3, new SettingsFragment());
        fragmentArrayList.add(4, new ResetValuesFragment());
        mFragmentPager = findViewById(R.id.grid_view_pager);
        mFragmentPager.setAdapter(new ViewPagerAdapter(fragmentArrayList, getSupportFragmentManager()));
        mFragmentPager.canScrollVertically(0);
        DotsIndicator dots = findViewById(R.id.dots_page_indicator);
        // The dots follow the pager's current page, one dot for each of the five fragments.
        dots.attachViewPager(mFragmentPager);

// Enables Ambient mode
        AmbientModeSupport.attach(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        PermissionManager permissionManager = PermissionManager.getInstance(this);
        // This runs on every start, so a permission granted later is still picked up. On grant,
        // the flag must be set before startLocationUpdates, because that method returns early
        // while permissionsAvailable is false.
        permissionManager.checkPermissions(Collections.singletonList(Manifest.permission.ACCESS_FINE_LOCATION),
                new PermissionManager.PermissionRequestListener() {
                    @Override
                    public void onPermissionGranted() {
                        permissionsAvailable = true;
                        speedFragment.startLocationUpdates();
                    }

                    @Override public void onPermissionDenied(DeniedPermissions deniedPermissions) {
                        Log.e(TAG, "Missing permissions. Denied: " + Arrays.toString(deniedPermissions.toArray()));
                        // Shows the hint text on page 0, which relies on that page's view already
                        // being created.
                        speedFragment.showPermissionError();
                    }
                });
    }

    @Override
    public AmbientModeSupport.AmbientCallback getAmbientCallback() {
        return new MyAmbientCallback();
    }

    /**
     * Add new speed value to speed list and update top speed if needed.
     * @param newSpeed New speed value in m/s
     */
    public void addSpeed(float newSpeed) {
        // Only a strictly larger sample raises the top speed. Zero samples are kept out of the
        // list, so stops do not lower the average. For example, samples 0, 4 and 6 give a top
        // speed of 6 and an average of 5.
        if (newSpeed > topSpeed) {
            topSpeed = newSpeed;
            // apply() writes the preference in the background, so the UI thread does not wait for
            // storage.
            PreferenceManager.getDefaultSharedPreferences(this).edit().putFloat("topSpeed", topSpeed).apply();
        }
        if (newSpeed != 0.0f) {
            speedList.add(newSpeed);
        }
        ((TopSpeedFragment) fragmentArrayList.get(1)).updateTopSpeed();
        ((AverageSpeedFragment) fragmentArrayList.get(2)).updateAverageSpeed();
    }

    /**
     * Top speed in m/s
     * @return Top speed
     */
    public float getTopSpeed() {
        return topSpeed;
    }

    /**
     * Average speed in m/s
     * @return Average speed
     */
    public float getAverageSpeed() {
        float sum = 0.0f;
        for (Float speed : speedList) {
            sum += speed;
        }
        // Samples 4 and 6 give 10 / 2 = 5 m/s. An empty list gives 0/0, which is float NaN. The
        // pages cast the result to int, which turns NaN into 0, so 0 is shown until a non-zero
        // sample arrives.
        averageSpeed = sum / speedList.size();
        return averageSpeed;
    }

    /**
     * Reset top and average to zero.
     */
    public void resetValues() {
        topSpeed = 0.0f;
        averageSpeed = 0.0f;
        speedList.clear();
        // Both keys are zeroed so that the next onCreate also starts from zero.
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putFloat("topSpeed", 0.0f)
                .putFloat("averageSpeed", 0.0f)
                .apply();
        ((TopSpeedFragment) fragmentArrayList.get(1)).updateTopSpeed();
        ((AverageSpeedFragment) fragmentArrayList.get(2)).updateAverageSpeed();
    }

    /**
     * Get unit of measurement speedometer.
     * @return unit as string
     */
    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
        // The unit is saved first, then pages 0 to 2 re-read it through getUnit.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("units", unit).apply();
        ((SpeedFragment) fragmentArrayList.get(0)).updateUnitsText();
        ((TopSpeedFragment) fragmentArrayList.get(1)).updateTopSpeedUnits();
        ((AverageSpeedFragment) fragmentArrayList.get(2)).updateAverageSpeedUnits();
    }

    public double getUnitConversion() {
        // The string must exactly equal one of the three constants. Any other value returns 0.0,
        // which makes every displayed speed 0.
        switch (unit) {
            case KNOTS:
                return KNOTS_CONVERSION;
            case KMH:
                return KMH_CONVERSION;
            case MPH:
                return MPH_CONVERSION;
            default:
                Log.e(TAG, "Unit conversion not found");
                return 0.0;
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results go to page 0, the only page that uses location.
        fragmentArrayList.get(0).onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private class MyAmbientCallback extends AmbientModeSupport.AmbientCallback {

        @Override
        public void onEnterAmbient(Bundle ambientDetails) {
            super.onEnterAmbient(ambientDetails);
            Log.d(TAG, "onEnterAmbient()");
            // The flag defaults to false when the extra is missing, which leaves padding untouched
            // for the whole ambient session.
            mDoBurnInProtection = ambientDetails.getBoolean(AmbientModeSupport.EXTRA_BURN_IN_PROTECTION, false);
            // set view pager to first fragment
            mFragmentPager.setCurrentItem(0);
            // Only page 0 has an ambient style: black background and white text without
            // anti-aliasing. The other pages keep their normal look.
            speedFragment.toggleAmbientMode(true);
        }

        @Override
        public void onUpdateAmbient() {
            super.onUpdateAmbient();
            Log.d(TAG, "onUpdateAmbient()");

            if (mDoBurnInProtection) {
                // Prevent burn-in by offsetting the display's contents
                int offsetX = (int) (Math.random() * 2 * BURN_IN_OFFSET_PX - BURN_IN_OFFSET_PX);
                // Math.random() lies in [0, 1), so the expression lies in [-10, 10), and the int
                // cast truncates toward zero to give -9 to 9. For example, 0.02 gives -9.6, which
                // becomes -9. Only the left and top padding move.
                int offsetY = (int) (Math.random() * 2 * BURN_IN_OFFSET_PX - BURN_IN_OFFSET_PX);
                mContentView.setPadding(offsetX, offsetY, 0, 0);
            }
        }

        @Override
        public void onExitAmbient() {
            super.onExitAmbient();
            Log.d(TAG, "onExitAmbient()");

            if (mDoBurnInProtection) {
                // Undo any positioning changes made for ambient mode
                mContentView.setPadding(0, 0, 0, 0);
            }
            // Normal colours and the speed circle come back after any padding reset.
            speedFragment.toggleAmbientMode(false);
        }
    }


}
