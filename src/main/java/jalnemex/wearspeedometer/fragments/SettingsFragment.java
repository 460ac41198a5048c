/*
 * Lets the user choose km/h, mph or knots with three radio buttons. Each click calls
 * MainActivity.setUnit, which saves the unit and refreshes the speed pages. updateGui checks the
 * button that matches the stored unit when the view is built and again on every resume.
 */
package jalnemex.wearspeedometer.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;

import jalnemex.wearspeedometer.MainActivity;
import jalnemex.wearspeedometer.R;

public class SettingsFragment extends Fragment {

    /**
     * Stored by onCreateView so that updateGui can find the buttons; updateGui must not run before
     * it is set.
     */
    private View view;
    private MainActivity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_settings, container, false);
        view.findViewById(R.id.pref_unit_kmh).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                activity.setUnit(MainActivity.KMH);
            }
        });
        view.findViewById(R.id.pref_unit_mph).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                activity.setUnit(MainActivity.MPH);
            }
        });
        view.findViewById(R.id.pref_unit_knots).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.setUnit(MainActivity.KNOTS);
            }
        });
        updateGui();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateGui();
    }

    private void updateGui() {
        // The case labels are the MainActivity constants, so they match setUnit's values exactly.
        // A stored string matching none of them leaves every button unchecked.
        switch (activity.getUnit()) {
            case MainActivity.MPH:
                ((RadioButton) view.findViewById(R.id.pref_unit_mph)).setChecked(true);
                break;
            case MainActivity.KMH:
                ((RadioButton) view.findViewById(R.id.pref_unit_kmh)).setChecked(true);
                break;
            case MainActivity.KNOTS:
                ((RadioButton) view.findViewById(R.id.pref_unit_knots)).setChecked(true);
                break;
        }
    }
}
