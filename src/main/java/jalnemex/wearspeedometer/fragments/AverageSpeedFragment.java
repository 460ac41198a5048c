/*
 * Shows the running average speed as a whole number in the current unit, reading both from
 * MainActivity, which calls the two update methods after new samples, resets and unit changes.
 */
package jalnemex.wearspeedometer.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import jalnemex.wearspeedometer.MainActivity;
import jalnemex.wearspeedometer.R;

public class AverageSpeedFragment extends Fragment {

    private MainActivity activity;
    private TextView averageSpeedTextView;
    private TextView unitsTextView;
    private int averageSpeed;
    private String units;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host is cached once here and used for every later read, so this page only works
        // inside MainActivity.
        activity = (MainActivity) getActivity();
        units = activity.getUnit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_average_speed, container, false);
        averageSpeedTextView = view.findViewById(R.id.average_speed_text_view);
        unitsTextView = view.findViewById(R.id.average_speed_units_text_view);
        unitsTextView.setText(units);
        // Truncating float to int
        averageSpeed = (int) (activity.getAverageSpeed() * activity.getUnitConversion());
        averageSpeedTextView.setText(Integer.toString(averageSpeed));
        return view;
    }

    public void updateAverageSpeed() {
        if (averageSpeedTextView != null) {
            // A null text view means the view is not built yet, so the update is skipped and
            // onCreateView computes a fresh value later. For example, 5 m/s in KM/H is 18.0, shown
            // as 18, and 5.5 m/s in MPH is 12.3, shown as 12.
            averageSpeed = (int) (activity.getAverageSpeed() * activity.getUnitConversion());
            averageSpeedTextView.setText(Integer.toString(averageSpeed));
        }
    }

    public void updateAverageSpeedUnits() {
        if (unitsTextView != null) {
            units = activity.getUnit();
            unitsTextView.setText(units);
        }
    }
}
