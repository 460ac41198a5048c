/*
 * Shows the reset page and passes each tap on its button to the hosting MainActivity, which clears
 * the values.
 */
package jalnemex.wearspeedometer.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import jalnemex.wearspeedometer.MainActivity;
import jalnemex.wearspeedometer.R;

/**
 * Reset page. Its button sets top and average speed back to 0 through MainActivity.resetValues.
 */
public class ResetValuesFragment extends Fragment {

    private MainActivity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException if the host is not a MainActivity; onCreate runs
        // before onCreateView, so this field is set before the button's listener can fire.
        activity = (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reset_values, container, false);
        view.findViewById(R.id.reset_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the activity caught in onCreate, not a fresh lookup at click time.
                activity.resetValues();
            }
        });
        return view;
    }
}
