/*
 * Fills five text views with the name, serial number, status, location and command fields of the
 * record that devicedata.jilu returns. When that record is null, nothing is shown.
 */
package com.example.administrator.jarol;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;

public class DTU_DataFragment extends Fragment {
    TextView dd_name, dd_sn, dd_status, dd_location, dd_command;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dtu_datafragment, null);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The views are looked up through the activity, not through rootView, so these ids must be
        // unique within the activity's whole layout.
        dd_name = (TextView) getActivity().findViewById(R.id.dd_name);
        dd_sn = (TextView) getActivity().findViewById(R.id.dd_sn);
        dd_status = (TextView) getActivity().findViewById(R.id.dd_status);
        dd_location = (TextView) getActivity().findViewById(R.id.dd_location);
        dd_command = (TextView) getActivity().findViewById(R.id.dd_command);
        JSONObject json = devicedata.jilu(getActivity());
        if (json != null) {
            // optString gives an empty string for a missing key, so an absent field clears its
            // view instead of throwing.
            dd_name.setText(json.optString("name"));
            dd_sn.setText(json.optString("sn"));
            dd_status.setText(json.optString("status"));
            dd_location.setText(json.optString("location"));
            dd_command.setText(json.optString("command"));
        }
    }
}
