/*
 * Lists a device's commands (name, address and value) taken from the "commands" field of the
 * record that devicedata.jilu returns. A parse failure leaves the list empty or partly filled, but
 * the adapter is set in every case.
 */
package com.example.administrator.jarol;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DTU_ModuleFragment extends Fragment {
    ListView module_list;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dtu_modulefragment, null);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        module_list = (ListView) getActivity().findViewById(R.id.module_list);
        List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
        JSONObject json = devicedata.jilu(getActivity());
        if (json != null) {
            try {
                // The field is wrapped in brackets before parsing, so it must hold comma-separated
                // JSON objects; e.g. {"name":"a","addr":"1","value":"0"},{...} gives two rows. A
                // missing field becomes "[]" and yields no rows.
                JSONArray jsonArray = new JSONArray("[" + json.optString("commands") + "]");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    Map<String, Object> map = new HashMap<String, Object>();
                    // getString throws when a key is missing, which ends the loop and keeps only
                    // the rows added before it.
                    map.put("name", object.getString("name"));
                    map.put("addr", object.getString("addr"));
                    map.put("value", object.getString("value"));
                    dataList.add(map);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The keys map in order onto the three text views of module_item.
        String[] from = new String[]{"name", "addr", "value"};
        module_list.setAdapter(new SimpleAdapter(getActivity(), dataList, R.layout.module_item, from,
                new int[]{R.id.module_name, R.id.module_addr, R.id.module_value}));
    }
}
