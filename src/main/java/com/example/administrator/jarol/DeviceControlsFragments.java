/*
 * Lets a user run, add and remove a device's shortcut entries. onActivityCreated reads sn and
 * token from the "data" preferences, fetches the device's saved entry list, splits each entry's
 * name, addr and value into parallel arrays and shows them in a grid. In run mode (flag 0) tapping
 * a cell fills a picker with that entry's value options, and the picker's confirm button posts a
 * built command; in delete mode (flag 1) a tap opens a confirmation that deletes the entry by
 * addr. Adding and deleting both end by calling onActivityCreated again to reload the grid. The
 * tap must set postion, val_key and the picker state before the picker buttons or the delete
 * dialog read them.
 */
package com.example.administrator.jarol;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.CharSetUtils;

public class DeviceControlsFragments extends Fragment {
    /**
     * Raw JSON array text of the saved entries, set by setGetCommand and parsed in
     * onActivityCreated; it stays null until a fetch succeeds.
     */
    String command;
    private GridView gridView;
    private SimpleAdapter adapter;
    private List<Map<String, Object>> dataList;
    private List<Pickers> list_pinlv;
    private RelativeLayout Picker_rel_pinlv;
    private PickerScrollView pickerScrollView_pinlv;
    private String[] name_pinlv;
    private String[] id_pinlv;
    /**
     * Numeric copy of the picked option's id; reset to 0 on each grid tap.
     */
    private int selectedId = 0;
    List lists;
    /**
     * Mode switched by the shanchu button: 0 runs the tapped entry's command, 1 deletes the tapped
     * entry. Confirming in shan also sets it back to 0.
     */
    int flag = 0;
    /**
     * Set to 1 by initDatas when the tapped entry's value text is malformed, which makes the
     * confirm button show an error instead of sending.
     */
    int yunxing = 0;
    AlertDialog myDialog;
    ArrayList spinner;
    /**
     * Id of the picked option as text; initDatas gives each option its index as id, so this value
     * indexes val_key.
     */
    String selectedPickerId = "0";
    TextView zu;
    String getCommand;
    TextView shebei;
    String sn, token;
    Button add, shanchu, gaoji;
    JSONArray data;
    ArrayList<String> listname, listaddr, listvalue;
    /**
     * Parallel arrays from the fetched list: index i of each belongs to grid cell i.
     */
    String[] names, addrs, values;
    /**
     * Option labels and their codes for the tapped entry, built by initDatas from a value such as
     * "A:01,B:02".
     */
    String[] val_name, val_key;
    Button bt_yess, bt_nos; // 完成，取消
    /**
     * Records the option the picker reports so the confirm button can use it.
     */
    PickerScrollView.onSelectListener pickerListener = new PickerScrollView.onSelectListener() {

        @Override
        public void onSelect(Pickers pickers) {
            System.out.println("选择：" + pickers.getShowId() + "--指令：" + pickers.getShowConetnt());
            selectedId = Integer.valueOf(pickers.getShowId());
            selectedPickerId = pickers.getShowId();
            selectedCommand = pickers.getShowConetnt();
        }

    };
    String addrcomd, shanchuzu;
    /**
     * Index of the last tapped grid cell, read by initDatas, the confirm button and shan.
     */
    int postion;
    String selectedCommand;
    /**
     * Shared by the picker's confirm and cancel buttons; in run mode both hide the picker, but
     * only confirm sends.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (v == bt_yess) {
                // In delete mode the confirm button does nothing.
                if (flag == 0) {
                    if (yunxing == 0) {

                        Picker_rel_pinlv.setVisibility(View.GONE);

                        if (selectedId == 0) {
                            String mingling = val_key[0];
                        }
                        // The command is "0106" followed by the entry's addr and the picked code;
                        // e.g. addr "0001", value "A:0001,B:0002" and the second option picked
                        // give "010600010002".
                        addrcomd = addrs[postion];
                        // selectedPickerId is reset to "0" on each tap, so confirming without
                        // scrolling sends the first option's code.
                        int shijianaa = Integer.parseInt(selectedPickerId);
                        String mingling = val_key[shijianaa];
                        String com1 = "0106" + addrcomd + mingling;
                        // Posts token, sn and the command; the reply body must be JSON with a
                        // success field, and errmsg is shown when it is false.
                        String url = "https://203.0.113.10:3000/v1/cmd";
                        APIClient client = new APIClient(url);
                        client.addParam("token", token);
                        client.addParam("sn", sn);
                        client.addParam("command", com1);
                        client.addHeader("content-type", "application/json");
                        try {
                            Map<String, String> response = client.executePost();
                            System.out.println(response);
                            String body = response.get("body");
                            JSONObject json_test = JSONObject.fromObject(body);
                            String success = json_test.getString("success");
                            if (String.valueOf(success).equals("true")) {
                                Toast.makeText(getActivity(), "成功提交", Toast.LENGTH_SHORT).show();
                            } else if (String.valueOf(success).equals("false")) {
                                String errmsg = json_test.getString("errmsg");
                                Toast.makeText(getActivity(), errmsg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(getActivity(), "请修改命令格式", Toast.LENGTH_SHORT).show();
                    }
                } else if (flag == 1) {


                }
            } else if (v == bt_nos) {
                Picker_rel_pinlv.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // 找寻布局
        View rootView = inflater.inflate(R.layout.deviceconts, null);
        return rootView;
    }

    // Activity创建完成，可以找寻资源
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up through the activity, so they are found anywhere in the activity's
        // window, not only in this fragment's layout.
        gridView = (GridView) getActivity().findViewById(R.id.gview);
        shebei = (TextView) getActivity().findViewById(R.id.shebei);
        add = (Button) getActivity().findViewById(R.id.add);
        shanchu = (Button) getActivity().findViewById(R.id.shanchu);
        gaoji = (Button) getActivity().findViewById(R.id.gaoji);

        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alt();
            }
        });
        // Each load starts in run mode, with the button label reset to match.
        flag = 0;
        shanchu.setText("删除快捷组");
        // sn and token must be read before setGetCommand, which puts them in the request; missing
        // keys give empty strings.
        SharedPreferences editor = getActivity().getSharedPreferences("data",
                Context.MODE_PRIVATE);

        sn = editor.getString("sn", "");
        token = editor.getString("token", "");
        // Fills command synchronously, and the parsing below depends on it.
        setGetCommand();
        shebei.setText(sn);
        gaoji.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), gaojimingling.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                startActivity(i);
            }
        });

        // Toggles flag between run and delete mode and changes the label to match.
        shanchu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flag == 0) {
                    flag = 1;

                    shanchu.setText("选择删除项");

                } else if (flag == 1) {

                    shanchu.setText("删除快捷组");
                    flag = 0;
                }
            }
        });
        // The lists are recreated on each load so that a reload does not append to earlier
        // entries. A parse failure is swallowed, and names, addrs and values are only reassigned
        // after the whole array has parsed.
        try {
        listname = new ArrayList<String>();
        listvalue = new ArrayList<String>();
        listaddr = new ArrayList<String>();

            // Each element needs name, addr and value; getString throws on a missing key, which
            // ends the loop.
            JSONArray jsonArray = JSONArray.fromObject(command);
            for (int i = 0; i < jsonArray.size(); i++) {

                JSONObject object = jsonArray.getJSONObject(i);
                String name = object.getString("name");
                String addr = object.getString("addr");
                String value = object.getString("value");
                listname.add(name);
                listaddr.add(addr);
                listvalue.add(value);
            }
            names = listname.toArray(new String[0]);
            addrs = listaddr.toArray(new String[0]);
            values = listvalue.toArray(new String[0]);

        } catch (Exception e) {
        }
        // Builds dataList from the arrays; it must run before the adapter is created.
        initData();

        // Each key in from fills the view at the same position in the id array.
        String[] from = new String[]{"text", "addr", "value"};
        adapter = new SimpleAdapter(getActivity(), dataList, R.layout.deviceitem, from, new int[]{
                R.id.text, R.id.addr, R.id.value});
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // On every tap the picker state is reset and its views and listeners are bound,
                // then initDatas fills it from the tapped entry.
                if (flag == 0) {
                    selectedId = 0;
                    selectedPickerId = "0";
                    initView();
                    initLinstener();
                    // postion must be set before initDatas, which reads values[postion].
                    postion = position;
                    initDatas();
                    Picker_rel_pinlv.setVisibility(View.VISIBLE);

                } else if (flag == 1) {

                    // Delete mode: the tapped entry's name goes into the confirmation text.
                    postion = position;
                    shanchuzu = names[postion];
                    shan();

                }
            }
        });

    }

    /**
     * Builds one map per entry with the keys text, addr and value. If names is null, the exception
     * is swallowed and dataList stays empty, which leaves the grid empty.
     */
    void initData() {
        try {
            dataList = new ArrayList<Map<String, Object>>();//dataList是对应的gridview的值
            for (int i = 0; i < names.length; i++) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("addr", addrs[i]);
                map.put("value", values[i]);
                map.put("text", names[i]);
                dataList.add(map);
            }
        } catch (Exception e) {

        }

    }

    /**
     * Finds the picker panel and its buttons through the activity; this is repeated on each tap.
     */
    private void initView() {
        Picker_rel_pinlv = (RelativeLayout) getActivity().findViewById(R.id.picker_rel1);
        pickerScrollView_pinlv = (PickerScrollView) getActivity().findViewById(R.id.pickerscrlllview1);
        bt_yess = (Button) getActivity().findViewById(R.id.picker_yes1);
        bt_nos = (Button) getActivity().findViewById(R.id.picker_no1);
    }

    private void initLinstener() {
        bt_nos.setOnClickListener(onClickListener);
        bt_yess.setOnClickListener(onClickListener);
        pickerScrollView_pinlv.setOnSelectListener(pickerListener);

    }

    /**
     * Parses values[postion] as comma-separated name:code pairs. If every pair has exactly one
     * colon, the names become picker labels with their index as id and the codes go to val_key;
     * e.g. "A:01,B:02" gives labels A and B, ids "0" and "1", and codes "01" and "02". Otherwise
     * yunxing is set and the picker shows a single error entry.
     */
    private void initDatas() {
        list_pinlv = new ArrayList<Pickers>();

        String va = values[postion];
        int tun = 0;
        String[] val = va.split(",");
        ArrayList val_n = new ArrayList();
        ArrayList val_k = new ArrayList();
        // tun counts the pairs whose colon count is not exactly one.
        for (int i = 0; i < val.length; i++) {
            int s = CharSetUtils.count(val[i], ":");
            if (s == 1) {
                tun = tun + 0;
            } else {
                tun = tun + 1;
                yunxing = 1;
            }
        }
        if (tun == 0) {
            yunxing = 0;
            for (int j = 0; j < val.length; j++) {
                // The text after the colon becomes the code; with exactly one colon, removing
                // "name:" leaves just that part.
                String name = val[j].substring(0, val[j].indexOf(":"));
                String key = val[j].replace(name + ":", "");//value   >val_key
                val_n.add(name);
                val_k.add(key);
            }
            val_name = (String[]) val_n.toArray(new String[0]);
            val_key = (String[]) val_k.toArray(new String[0]);

            for (int i = 0; i < val_name.length; i++) {
                list_pinlv.add(new Pickers(val_name[i], String.valueOf(i)));

            }
            pickerScrollView_pinlv.setData(list_pinlv);
            pickerScrollView_pinlv.setSelected(0);
        } else {
            // A placeholder keeps the picker from being empty; the confirm button refuses to send
            // while yunxing is 1.
            val_name = new String[]{"格式错误"};
            val_key = new String[]{"1"};
            for (int i = 0; i < val_name.length; i++) {
                list_pinlv.add(new Pickers(val_name[i], val_key[i]));

            }
            pickerScrollView_pinlv.setData(list_pinlv);
            pickerScrollView_pinlv.setSelected(0);
        }
    }

    /**
     * Shows a dialog for a new entry. Its three fields become name, addr and value, and the value
     * must be comma-separated pairs with one colon each, as initDatas expects.
     */
    public void alt() {
        myDialog = new AlertDialog.Builder(getActivity()).create();
        myDialog.show();

        myDialog.getWindow().setContentView(R.layout.kuaijiegongneng);
        myDialog.getWindow().clearFlags
                (WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        myDialog.getWindow().findViewById(R.id.creatclose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
            }
        });
        myDialog.getWindow().findViewById(R.id.creatsuc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText qidong = (EditText) myDialog.getWindow().findViewById(R.id.qidong);
                EditText tingzhi = (EditText) myDialog.getWindow().findViewById(R.id.tingzhi);
                EditText fuwei = (EditText) myDialog.getWindow().findViewById(R.id.fuwei);
                int true_a = 0;
                String qidong_txt = qidong.getText().toString();
                String tingzhi_txt = tingzhi.getText().toString();
                String fuwei_txt = fuwei.getText().toString();
                // Full-width commas and colons are turned into ASCII ones so the split and the
                // colon count below see them.
                fuwei_txt = fuwei_txt.replace("，", ",");
                fuwei_txt = fuwei_txt.replace("：", ":");
                try {
                    String[] val = fuwei_txt.split(",");

                    for (int i = 0; i < val.length; i++) {

                        // true_a stays 0 only if every pair has exactly one colon; once a bad pair
                        // makes it positive, doubling or adding keeps it above 0. A toast is shown
                        // for each bad pair.
                        int s = CharSetUtils.count(val[i], ":");
                        if (s == 1) {
                            true_a = true_a + true_a;
                        } else {
                            true_a = true_a + 1;
                            Toast.makeText(getActivity(), "格式错误", Toast.LENGTH_SHORT).show();
                        }

                    }
                } catch (Exception e) {
                    Toast.makeText(getActivity(), "格式错误", Toast.LENGTH_SHORT).show();
                }
                if (true_a == 0) {
                    // quote escapes the user's text, so quotes or backslashes in it keep the JSON
                    // valid.
                    String commandText = "{\"name\":" + org.json.JSONObject.quote(qidong_txt) + ",\"addr\":" + org.json.JSONObject.quote(tingzhi_txt) + ",\"value\":" + org.json.JSONObject.quote(fuwei_txt) + ",\"type\":\"option\"}";
                    Toast.makeText(getActivity(),commandText,Toast.LENGTH_SHORT).show();
                    // Posts the new entry to the device's command path, with the token as the
                    // Authorization header.
                    String url = "https://203.0.113.10:3000/v1/dtu/set/command/" + sn;
                    APIClient client = new APIClient(url);
                    client.addHeader("Authorization", token);
                    client.addParam("command", commandText);
                    try {
                        Map<String, String> response = client.executePost();
                        System.out.println(response);
                        String body = response.get("body");
                        org.json.JSONObject json_test = new org.json.JSONObject(body);
                        String success = json_test.getString("success");
                        if (String.valueOf(success).equals("true")) {
                            Toast.makeText(getActivity(), "设置成功", Toast.LENGTH_SHORT).show();
                            // Reloads the list from the server so the new entry appears in the
                            // grid, then closes the dialog.
                            onActivityCreated(null);
                            myDialog.dismiss();
                        } else if (String.valueOf(success).equals("false")) {
                            String errmsg = json_test.getString("errmsg");
                            Toast.makeText(getActivity(), errmsg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Asks before deleting the entry at postion. On confirm it sends a DELETE with that entry's
     * addr, and on success it leaves delete mode and reloads the grid.
     */
    public void shan() {

        myDialog = new AlertDialog.Builder(getContext()).create();
        myDialog.show();
        WindowManager manager = getActivity().getWindowManager();


        myDialog.getWindow().setContentView(R.layout.shanchuzu);
        myDialog.getWindow().clearFlags
                (WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        zu = (TextView) myDialog.getWindow().findViewById(R.id.zu);
        zu.setText("是否删除：" + shanchuzu);
        myDialog.getWindow().findViewById(R.id.creatclose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();

            }
        });
        myDialog.getWindow().findViewById(R.id.creatsuc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes and flag returns to run mode before the request is sent,
                // whatever its result.
                myDialog.dismiss();
                flag = 0;
                SharedPreferences editor = getActivity().getSharedPreferences("data",
                        Context.MODE_PRIVATE);
                token = editor.getString("token", "");
                String addr_txt = addrs[postion];

                String url = "https://203.0.113.10:3000/v1/dtu/set/command/" + sn;
                APIClient client = new APIClient(url);
                client.addHeader("Authorization", token);
                client.addParam("addr", addr_txt);
                try {
                    Map<String, String> response = client.executeDelete();
                    System.out.println(response);
                    String body = response.get("body");
                    org.json.JSONObject json_test = new org.json.JSONObject(body);
                    String success = json_test.getString("success");
                    if (String.valueOf(success).equals("true")) {
                        Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
                        flag = 0;
                        shanchu.setText("删除快捷组");
                        onActivityCreated(null);
                    } else if (String.valueOf(success).equals("false")) {
                        String errmsg = json_test.getString("errmsg");
                        Toast.makeText(getActivity(), errmsg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        });

    }

    /**
     * Fetches the device's record by sn and stores its commands as array text in command. A
     * failure leaves command unchanged; a false success shows errmsg.
     */
    public void setGetCommand() {
        String url = "https://203.0.113.10:3000/v1/dtu/list?sn=" + sn;
        APIClient client = new APIClient(url);
        client.addHeader("Authorization", token);
        try {
            Map<String, String> response = client.executeGet();
            System.out.println(response);
            String body = response.get("body");
            JSONObject json_test = JSONObject.fromObject(body);
            String success = json_test.getString("success");

            if (String.valueOf(success).equals("true")) {
                String data = json_test.getString("data");
                // Every square bracket in data is removed so it parses as one object; the commands
                // text is then wrapped in brackets so onActivityCreated can parse it as an array.
                data = data.replace("[", "").replace("]", "");
                JSONObject json = JSONObject.fromObject(data);
                String commands = json.getString("commands");

                command = "[" +commands+"]";


            } else if (String.valueOf(success).equals("false")) {
                String errmsg = json_test.getString("errmsg");
                Toast.makeText(getActivity(), errmsg, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
