/*
 * Robolectric tests that launch MainActivity, feed it simulated GPS fixes, move its pager and call
 * its ambient callback, then check the shown text, the listeners registered with the location
 * manager and the stored preferences. start must run first in each test because it sets controller
 * and activity, which every other helper reads. Each helper that changes state idles the main
 * looper, so work the activity posts, such as the permission answer or a delivered location, has
 * run before the next assertion. Speeds go in as metres per second and come back as converted
 * whole numbers.
 */
package jalnemex.wearspeedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;
import androidx.wear.ambient.AmbientModeSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import jalnemex.wearspeedometer.fragments.AverageSpeedFragment;
import jalnemex.wearspeedometer.fragments.ResetValuesFragment;
import jalnemex.wearspeedometer.fragments.SettingsFragment;
import jalnemex.wearspeedometer.fragments.SpeedFragment;
import jalnemex.wearspeedometer.fragments.TopSpeedFragment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the application's location manager, so simulated fixes reach whatever listener the
     * activity registered.
     */
    private final ShadowLocationManager locationManager =
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * Seconds of the last fix in this test; fix raises it by one per call, so the first fix is at
     * one second and each later fix is one second newer.
     */
    private long fixTime;

    /** Launches MainActivity as the launcher does, with the location permission granted or not. */
    private void start(boolean granted) {
        if (granted) {
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        // Built from the launcher intent, so the activity starts as it would from the app list;
        // setup takes it through create, start and resume.
        controller = Robolectric.buildActivity(MainActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        activity = controller.get();
        // Runs work posted during setup, such as the permission answer that PermissionManager
        // posts to the decor view, so its effects can be asserted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void restart() {
        // Tears the activity down in lifecycle order before launching a new one, so what the next
        // instance shows can only come from stored state.
        controller.pause().stop().destroy();
        start(true);
    }

    private void fix(float speed) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setSpeed(speed);
        location.setLongitude(13.4);
        location.setLatitude(52.5);
        location.setAltitude(34);
        // Wall time in milliseconds and elapsed time in nanoseconds both equal fixTime seconds,
        // keeping the two clocks in step.
        location.setTime(++fixTime * 1000);
        location.setElapsedRealtimeNanos(fixTime * 1_000_000_000L);
        locationManager.simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ViewPager pager() {
        return activity.findViewById(R.id.grid_view_pager);
    }

    private void page(int item) {
        // Jumps without animation; tests also read views on the pages beside the current one, e.g.
        // page(1) then the average on page 2.
        pager().setCurrentItem(item, false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void startShowsFivePagesInOrderWithDots() {
        start(true);
        ViewPagerAdapter adapter = (ViewPagerAdapter) pager().getAdapter();
        Class<?>[] pages = {SpeedFragment.class, TopSpeedFragment.class, AverageSpeedFragment.class,
                SettingsFragment.class, ResetValuesFragment.class};
        assertEquals(pages.length, adapter.getCount());
        for (int i = 0; i < pages.length; i++) {
            assertEquals(pages[i], adapter.getItem(i).getClass());
        }
        // One dot per page.
        assertEquals(5, ((ViewGroup) activity.findViewById(R.id.dots_page_indicator)).getChildCount());
        assertEquals("0", text(R.id.speed_text_view));
    }

    @Test
    public void grantedPermissionStartsLocationUpdatesOnce() {
        start(true);
        assertTrue(activity.permissionsAvailable);
        assertEquals(1, locationManager.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
    }

    @Test
    public void deniedPermissionShowsTextOnSpeedPage() {
        start(false);
        // With permission denied, the hint text comes from the no_gps_permission string.
        assertEquals(app.getString(R.string.no_gps_permission), text(R.id.gps_connection_hint));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.gps_connection_hint).getVisibility());
        // No listener on any provider, not only GPS.
        assertTrue(locationManager.getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void eachFixShowsItsSpeedAndHidesTheHint() {
        start(true);
        fix(10);
        // 10 m/s × 3.6 = 36 km/h.
        assertEquals("36", text(R.id.speed_text_view));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.gps_connection_hint).getVisibility());
        fix(5.5f);
        // 5.5 m/s × 3.6 = 19.8, and the expected "19" shows the fraction is dropped, not rounded.
        assertEquals("19", text(R.id.speed_text_view));
    }

    @Test
    public void longPressTogglesTheDebugToast() {
        start(true);
        View speed = activity.findViewById(R.id.speed_text_view);
        // The first long press turns the debug toast on, so the next fix shows longitude, latitude
        // and altitude, with the altitude printed as a double.
        speed.performLongClick();
        fix(1);
        assertEquals("Long: 13.4\nLat: 52.5\nAlt: 34.0", ShadowToast.getTextOfLatestToast());
        speed.performLongClick();
        fix(2);
        // The second long press turned it off, so fix(2) adds no toast and the count stays at one.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void pauseStopsUpdatesAndResumeStartsThemOnce() {
        start(true);
        controller.pause();
        assertTrue(locationManager.getLocationUpdateListeners().isEmpty());
        fix(10);
        // The fix sent while paused has no listener, so the speed stays at 0.
        assertEquals("0", text(R.id.speed_text_view));
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one listener after resume, so resuming does not stack a second registration.
        assertEquals(1, locationManager.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
        fix(10);
        assertEquals("36", text(R.id.speed_text_view));
    }

    @Test
    public void topAndAverageFollowTheNonZeroFixes() {
        start(true);
        page(1);
        assertEquals("0", text(R.id.average_speed_text_view));
        fix(10);
        fix(20);
        fix(0);
        assertEquals("72", text(R.id.top_speed_text_view));
        // Top is 20 m/s = 72 km/h; the average 54 is (36 + 72) / 2, so the zero fix is left out of
        // the average.
        assertEquals("54", text(R.id.average_speed_text_view));
    }

    @Test
    public void topSpeedSurvivesARestart() {
        start(true);
        fix(20);
        restart();
        // 72 is 20 m/s read from the new instance, so the top speed was stored before the
        // teardown.
        assertEquals("72", text(R.id.top_speed_text_view));
    }

    @Test
    public void resetButtonBringsTopAndAverageToZero() {
        start(true);
        fix(20);
        page(4);
        activity.findViewById(R.id.reset_button).performClick();
        page(1);
        assertEquals("0", text(R.id.top_speed_text_view));
        assertEquals("0", text(R.id.average_speed_text_view));
        restart();
        // The reset is stored as well, so the relaunched activity still shows 0.
        assertEquals("0", text(R.id.top_speed_text_view));
    }

    @Test
    public void chosenUnitIsStoredShownAndCheckedAfterARestart() {
        start(true);
        page(2);
        // Settings is page 3, built as the neighbour of page 2.
        activity.findViewById(R.id.pref_unit_mph).performClick();
        assertEquals(MainActivity.MPH, PreferenceManager.getDefaultSharedPreferences(app).getString("units", null));
        assertEquals(MainActivity.MPH, text(R.id.top_speed_units_text_view));
        assertEquals(MainActivity.MPH, text(R.id.average_speed_units_text_view));
        page(0);
        assertEquals(MainActivity.MPH, text(R.id.speed_units_text_view));
        fix(10);
        // 10 m/s × 2.23694 ≈ 22.37 mph, shown as 22.
        assertEquals("22", text(R.id.speed_text_view));
        restart();
        page(3);
        assertTrue(((RadioButton) activity.findViewById(R.id.pref_unit_mph)).isChecked());
        assertFalse(((RadioButton) activity.findViewById(R.id.pref_unit_kmh)).isChecked());
    }

    @Test
    public void unknownStoredUnitShowsZeroAndChecksNoButton() {
        // commit writes synchronously, so the unknown unit is in place when the activity reads it
        // at launch.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("units", "FURLONGS").commit();
        start(true);
        fix(10);
        // With no known unit the converted speed is 0 even after a 10 m/s fix.
        assertEquals("0", text(R.id.speed_text_view));
        page(3);
        for (int id : new int[] {R.id.pref_unit_kmh, R.id.pref_unit_mph, R.id.pref_unit_knots}) {
            assertFalse(((RadioButton) activity.findViewById(id)).isChecked());
        }
    }

    @Test
    public void ambientModeShowsTheSpeedPageWhiteOnBlackAndShiftsIt() {
        start(true);
        page(2);
        AmbientModeSupport.AmbientCallback ambient = activity.getAmbientCallback();
        Bundle details = new Bundle();
        details.putBoolean(AmbientModeSupport.EXTRA_BURN_IN_PROTECTION, true);
        // Burn-in protection is on, so onUpdateAmbient is expected to shift the content.
        ambient.onEnterAmbient(details);
        // Entering ambient jumps the pager back to the speed page from page 2.
        assertEquals(0, pager().getCurrentItem());
        // The speed page's root is the parent of the speed circle.
        View page = (View) activity.findViewById(R.id.speed_circle).getParent();
        assertEquals(ContextCompat.getColor(app, R.color.black), ((ColorDrawable) page.getBackground()).getColor());
        assertEquals(ContextCompat.getColor(app, R.color.white), ((TextView) activity.findViewById(R.id.speed_text_view)).getCurrentTextColor());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.speed_circle).getVisibility());

        View content = activity.findViewById(R.id.content_view);
        ambient.onUpdateAmbient();
        // The shift stays within 10 pixels in each direction.
        assertTrue(Math.abs(content.getPaddingLeft()) <= 10 && Math.abs(content.getPaddingTop()) <= 10);
        ambient.onExitAmbient();
        // The OR is zero only when both paddings are zero, so exiting removes the shift.
        assertEquals(0, content.getPaddingLeft() | content.getPaddingTop());
        assertEquals(ContextCompat.getColor(app, R.color.blue), ((TextView) activity.findViewById(R.id.speed_text_view)).getCurrentTextColor());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.speed_circle).getVisibility());
    }
}
