/*
 * Shows the highest recorded speed as a whole number in the current unit. MainActivity calls
 * updateTopSpeed after each sample or reset, and updateTopSpeedUnits after a unit change.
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

public class TopSpeedFragment extends Fragment {

    private MainActivity activity;
    private TextView topSpeedTextView;
    private int topSpeed;
    private String units;
    private TextView unitsTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (MainActivity) getActivity();
        // The unit is read once here, and afterwards only updateTopSpeedUnits refreshes it.
        units = activity.getUnit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_top_speed, container, false);
        topSpeedTextView = view.findViewById(R.id.top_speed_text_view);
        unitsTextView = view.findViewById(R.id.top_speed_units_text_view);
        unitsTextView.setText(units);
        // Truncating float to int
        topSpeed = (int) (activity.getTopSpeed() * activity.getUnitConversion());
        topSpeedTextView.setText(Integer.toString(topSpeed));
        return view;
    }

    public void updateTopSpeed() {
        if (topSpeedTextView != null) {
            // This is skipped while the view does not exist, and onCreateView then reads the
            // current top speed itself. For example, 12 m/s in knots is 23.33, shown as 23.
            topSpeed = (int) (activity.getTopSpeed() * activity.getUnitConversion());
            topSpeedTextView.setText(Integer.toString(topSpeed));
        }
    }

    public void updateTopSpeedUnits() {
        if (unitsTextView != null) {
            units = activity.getUnit();
            unitsTextView.setText(units);
        }
    }
}
