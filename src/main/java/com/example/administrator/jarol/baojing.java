/*
 * This activity loads the user's trigger records and a device list from the server when it is
 * created, shows the records in a swipeable list, and lets the user create, edit and delete
 * records through dialogs. onCreate calls updateNews and getsn first: getData builds the
 * multi-select options from the datas array that getsn fills, and the list rows come from the
 * dtuList array that updateNews fills. Every request sends the token saved under "token" in the
 * "data" preferences as the Authorization header. Each response's JSON "success" field decides
 * between updating the UI and showing "errmsg" in a toast. After a successful create or edit,
 * dtuList is cleared and onCreate runs again, so the whole screen is rebuilt from a fresh fetch.
 */
package com.example.administrator.jarol;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.example.administrator.jarol.utils.CommonAdapter;
import com.example.administrator.jarol.utils.ViewHolder;
import com.example.administrator.jarol.view.SwipeMenuLayout;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * State here is shared between onCreate, the dialog callbacks and the fetch helpers, so a value
 * picked in one dialog stays in a field until that dialog resets it or the next selection
 * overwrites it.
 */
public class baojing extends Activity {
    private ListView listView;
    Button creat;
    private Button zhixing;
    /**
     * Row beans bound by the list adapter, in the same order as dtuList; the delete handler
     * removes entries from this list by row position.
     */
    private List<baojingtbean> lists;
    private SwipeMenuLayout swipeMenuLayout;
    private ListViewAdapter adapter;
    private List<Map<String, String>> list;
    /**
     * Trigger records from the last fetch, or null before the first one. updateNews assigns it
     * when null and appends to it otherwise, so it must be set to null before a re-fetch or the
     * rows would be duplicated.
     */
    private  JSONArray dtuList;
    private JSONArray getDtuList;
    private String[] id;
    private String[] name;
    private String[] id_pinlv;
    private String[] name_pinlv;
    private Button gaojimingling;
    private Spinner spinner;
    String[] mString;
    Button kaishiriqi;
    Button jieshuriqi;
    Button kaishishijian;
    Button jieshushijian;
    ArrayAdapter adapters;
    ArrayAdapter adapterss;
    String token;
    /**
     * Device entries from getsn; it stays null when that request fails, and getData then leaves
     * products empty.
     */
    JSONArray datas;
    String value;
    /**
     * Operator picked in the edit dialog. It starts as the record's stored condition_type, so an
     * untouched spinner sends the old value back.
     */
    String xuanze;
    /**
     * Operator picked in the create dialog, set by its spinner's selection listener and sent as
     * condition_type.
     */
    String xuanzes;
    TextView text;
    TextView aa;
    TextView shebei;
    AlertDialog myDialog;

    AlertDialog getMyDialog;
    private LinearLayout linearLayoutProductType;
    private MultiSelectPopupWindows productsMultiSelectPopupWindows; //弹窗
    /**
     * Options for the multi-select popup, rebuilt by getData with one unchecked entry per device
     * in datas.
     */
    private List<Search> products;  //数据

    private PickerScrollView pickerScrollView_pinlv;
    private List<Pickers> list_pinlv;
    private RelativeLayout Picker_rel_pinlv;
    private PickerScrollView pickerscrlllview;
    private RelativeLayout picker_rel;
    private Button bt_yes;
    private Button bt_yess;
    private Button bt_no;
    private Button bt_nos;
    private ArrayList<HashMap<String,Object>> data = new ArrayList<>();
    ArrayList<Map<String,Object>> listss;
    private int selectedId = 0;
    /**
     * Comma-joined keywords of the checked popup items, sent as "scope" when creating. It is reset
     * when the create dialog opens and rebuilt on every popup dismiss.
     */
    String selectedScope = "";
    String fanweis = "";
    String fanweiss = "";
    DateFormat format = DateFormat.getDateTimeInstance();
    Calendar calendar = Calendar.getInstance(Locale.CHINA);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.baojing);


        // Both fetches run before getData and before the list is built, because those steps read
        // datas and dtuList. Neither method reads its argument.
        updateNews("0");
        getsn("");

        mString = new String[] { "通讯", "信息" };
        // Must follow getsn, since it only reads the datas that getsn stored.
        getData();
        listView = (ListView) findViewById(R.id.listView);
        creat = (Button) findViewById(R.id.creat);
        creat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on every click. It is shown first and its window content
                // is then replaced with the create layout, so every view below is looked up
                // through that window.
                myDialog = new AlertDialog.Builder(baojing.this).create();
                myDialog.show();
                // Clears the scope picked in an earlier dialog, so a create without any popup
                // selection sends an empty scope.
                selectedScope = "";

                myDialog.getWindow().setContentView(R.layout.baojingchuangkou);
                // Clearing FLAG_ALT_FOCUSABLE_IM lets the EditTexts inside the dialog bring up the
                // soft keyboard.
                myDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

                linearLayoutProductType = (LinearLayout)myDialog.getWindow().findViewById(R.id.linearLayout_product_type);
                shebei = (TextView) myDialog.getWindow().findViewById(R.id.shebeia);
                linearLayoutProductType.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A fresh popup is created on each tap from the same products list, so
                        // check marks are kept in those Search objects between taps.
                        productsMultiSelectPopupWindows = new MultiSelectPopupWindows(myDialog.getContext(), linearLayoutProductType, 160, products);
                        productsMultiSelectPopupWindows.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                // Rebuilds the scope from scratch on each dismiss. With A checked,
                                // B unchecked and C checked, the loop gives ",A", strips the comma
                                // to "A", leaves "A" for B, then appends to get "A,C". Because the
                                // leading comma is stripped inside the loop, at most one leading
                                // comma exists at a time.
                                selectedScope = "";
                                for (int i = 0; i < productsMultiSelectPopupWindows.getItemList().size(); i++) {
                                    Search search = productsMultiSelectPopupWindows.getItemList().get(i);
                                    if (search.isChecked()) {
                                        selectedScope = selectedScope + "," + search.getKeyWord();
                                    }
                                    if(!selectedScope.isEmpty()){
                                        if(selectedScope.substring(0,1).equals(",")) {
                                            selectedScope = selectedScope.substring(1, selectedScope.length());
                                        }
                                    }
                                    shebei.setText(selectedScope);
                                }
                            }
                        });
                    }
                });

                // The operator picked here is combined server-side with the threshold from the
                // yuzhi field, as condition_type and condition_value.
                final Spinner chufatiaojian = (Spinner)myDialog.getWindow().findViewById(R.id.chufatiaojian);
                final ArrayList<String> list = new ArrayList<>();
                list.add(">");
                list.add(">=");
                list.add("<");
                list.add("<=");
                list.add("=");
                adapters = new ArrayAdapter(baojing.this,android.R.layout.simple_spinner_item,list);
                adapters.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                chufatiaojian.setAdapter(adapters);
                chufatiaojian.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // The selected row view is cast to TextView and its text set to the
                        // adapter item; the same text is kept in xuanzes for the submit handler.
                        TextView tv = (TextView) view;
                        tv.setText(adapters.getItem(position).toString());
                        xuanzes = adapters.getItem(position).toString();
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

                myDialog.getWindow().findViewById(R.id.creatclose).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        myDialog.dismiss();
                    }
                });
                myDialog.getWindow().findViewById(R.id.creatsuc).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Field values are read only when the submit button is pressed, so edits
                        // made after opening the dialog are what gets sent.
                        EditText mingcheng = (EditText) myDialog.getWindow().findViewById(R.id.mingcheng);
                        EditText shujuliumingcheng = (EditText) myDialog.getWindow().findViewById(R.id.shujuliumingcheng);
                        EditText shujuliudizhi = (EditText)myDialog.getWindow().findViewById(R.id.shujuliudizhi);
                        Spinner spinner = (Spinner)myDialog.getWindow().findViewById(R.id.chufatiaojian);
                        EditText yuzhi = (EditText)myDialog.getWindow().findViewById(R.id.yuzhi);
                        EditText tongzhi = (EditText)myDialog.getWindow().findViewById(R.id.tongzhi);
                        String mingcheng_txt = mingcheng.getText().toString();        //名称
                        String shujuliumingcheng_txt = shujuliumingcheng.getText().toString();
                        String shujuliudizhi_txt =  shujuliudizhi.getText().toString();
                        String yuzhi_txt =  yuzhi.getText().toString();
                        String tongzhi_txt =  tongzhi.getText().toString();

                        // The token is re-read from preferences on each submit rather than taken
                        // from the field, so a token saved by a fresh login is picked up.
                        SharedPreferences editor = getSharedPreferences("data", MODE_PRIVATE);
                        token = editor.getString("token", "");
                        String url = "https://203.0.113.10:3000/v1/trigger";
                        APIClient client = new APIClient(url);
                        client.addHeader("Authorization", token);
                        client.addParam("name", mingcheng_txt);
                        client.addParam("scope", selectedScope);
                        client.addParam("data_name", shujuliumingcheng_txt);
                        client.addParam("data_addr", shujuliudizhi_txt);
                        client.addParam("condition_type", xuanzes);
                        client.addParam("condition_value", yuzhi_txt);
                        client.addParam("notifys",tongzhi_txt);
                        Map<String, String> response = null;
                        try {
                            // The client returns the response map directly and only its "body"
                            // entry is parsed. Any failure, such as an exception from the client,
                            // unparsable JSON or a missing key, is caught and printed, and the
                            // dialog stays open.
                            response = client.executePost();
                            System.out.println(response);
                            String body = response.get("body");
                            JSONObject json_test = new JSONObject(body);
                            String success = json_test.getString("success");

                            // On success, dtuList is nulled so that the re-run of updateNews
                            // assigns a fresh array instead of appending to the old one.
                            if(String.valueOf(success).equals("true")) {
                                Toast.makeText(baojing.this,"添加成功",Toast.LENGTH_SHORT).show();
                                myDialog.dismiss();
                                dtuList = null;
                                // Re-running onCreate resets the content view, repeats both
                                // fetches and rebinds every listener, which is how the new record
                                // reaches the list.
                                onCreate(null);
                            }
                            else if(String.valueOf(success).equals("false")) {
                                String  errmsg = json_test.getString("errmsg");
                                // When the error text equals this exact message, the Login screen
                                // is started with FLAG_ACTIVITY_CLEAR_TOP; the toast below is
                                // shown either way.
                                if(errmsg.equals("token无效")){
                                    Intent n = new Intent(baojing.this, Login.class);
                                    n.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(n);
                                }
                                Toast.makeText(baojing.this,errmsg,Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
            }
        });

        // The row list is rebuilt from dtuList on each onCreate. A record missing any of the read
        // keys throws JSONException and is skipped, while the others still appear.
        lists = new ArrayList<>();
        if(dtuList != null) {
            for (int i = 0; i < dtuList.length(); i++) {

                try {
                    baojingtbean bean = new baojingtbean();
                    String name = dtuList.getJSONObject(i).getString("name");
                    // getString on an array value returns its JSON text, so removing brackets and
                    // quotes turns ["A","B"] into A,B for display and for the edit dialog's scope
                    // field.
                    String scope = dtuList.getJSONObject(i).getString("scope").replace("[", "").replace("]", "").replace("\"","");
                    String condition_value = dtuList.getJSONObject(i).getString("condition_value");
                    String condition_type = dtuList.getJSONObject(i).getString("condition_type");
                    String notifys =  dtuList.getJSONObject(i).getString("notifys");
                    String _id = dtuList.getJSONObject(i).getString("_id");
                    String data_name = dtuList.getJSONObject(i).getString("data_name");
                    String data_addr = dtuList.getJSONObject(i).getString("data_addr");
                    // The operator and threshold are joined for display; ">" and "30" give ">30".
                    // Both parts are also stored separately so the edit dialog can prefill them.
                    String condition =  condition_type + condition_value;
                    bean.setName(name);
                    bean.setScope(scope);
                    bean.setCondition(condition);
                    bean.setCondition_type(condition_type);
                    bean.setCondition_value(condition_value);
                    bean.setNotifys(notifys);
                    bean.setId(_id);
                    bean.setDataaddr(data_addr);
                    bean.setDataname(data_name);
                    lists.add(bean);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // convert runs for each visible row; testBean and position are the row's bean and index at
        // bind time, and every listener below captures them.
        listView.setAdapter(new CommonAdapter<baojingtbean>(this, lists, R.layout.baojing_item) {

            @Override
            public void convert(final ViewHolder holder, final baojingtbean testBean, final int position, View convertView) {
                holder.setText(R.id.list1, testBean.getName());
                holder.setText(R.id.list2, testBean.getScope());
                holder.setText(R.id.list3, testBean.getCondition());
                holder.setText(R.id.list4, testBean.getNotifys());

                ((SwipeMenuLayout) holder.getConvertView()).setIos(true).setLeftSwipe(position % 1 == 0);
                holder.setOnClickListener(R.id.ll_content, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the detail screen with display fields only; the record id and the
                        // separate condition_type and condition_value are not passed.
                        Intent intent = new Intent(baojing.this, baojingxiangqing.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("name", testBean.getName());
                        bundle.putString("scope", testBean.getScope());
                        bundle.putString("condition", testBean.getCondition());
                        bundle.putString("notifys", testBean.getNotifys());
                        bundle.putString("dataaddr", testBean.getDataaddr());
                        bundle.putString("dataname", testBean.getDataname());
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });
                holder.setOnClickListener(R.id.btn_zd, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The edit dialog is built like the create dialog but prefilled from this
                        // row's bean; the new dialog replaces any earlier one held in getMyDialog.
                        getMyDialog = new AlertDialog.Builder(baojing.this).create();          //创建dialog实例
                        getMyDialog.show();
                        getMyDialog.getWindow().setContentView(R.layout.baojingchuangkous);
                        getMyDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                        EditText mingcheng = (EditText)getMyDialog.getWindow().findViewById(R.id.mingcheng);
                        // Scope is shown in a TextView holding the stripped A,B text, and the
                        // submit handler sends that text back as the scope.
                        TextView fanwei = (TextView) getMyDialog.getWindow().findViewById(R.id.fanwei);
                        EditText shujuliumingcheng = (EditText)getMyDialog.getWindow().findViewById(R.id.shujuliumingcheng);
                        EditText shujuliudizhi = (EditText)getMyDialog.getWindow().findViewById(R.id.shujuliudizhi);
                        EditText yuzhi =(EditText)getMyDialog.getWindow().findViewById(R.id.yuzhi);
                        EditText tongzhi = (EditText)getMyDialog.getWindow().findViewById(R.id.tongzhi);
                        Spinner chufatiaojian = (Spinner)getMyDialog.getWindow().findViewById(R.id.chufatiaojian);
                        mingcheng.setText(testBean.getName());
                        fanwei.setText(testBean.getScope());
                        shujuliumingcheng.setText(testBean.getDataname());
                        shujuliudizhi.setText(testBean.getDataaddr());
                        yuzhi.setText(testBean.getCondition_value());
                        tongzhi.setText(testBean.getNotifys());
                        // The operator list must match the create dialog's list, because
                        // preselection below finds the stored operator by exact string match.
                        final ArrayList<String> list = new ArrayList<>();
                        list.add(">");
                        list.add(">=");
                        list.add("<");
                        list.add("<=");
                        list.add("=");
                        adapters = new ArrayAdapter(baojing.this,android.R.layout.simple_spinner_item,list);
                        adapters.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        chufatiaojian.setAdapter(adapters);
                        // Selects the spinner position whose text equals the stored operator; if
                        // none matches, the spinner keeps its default position while xuanze still
                        // holds the stored value.
                        xuanze = testBean.getCondition_type();
                        int k = adapters.getCount();
                        for(int i = 0; i < k;i++){
                            if(xuanze.equals(adapters.getItem(i).toString())){
                                chufatiaojian.setSelection(i,true);
                                break;
                            }
                        }
                        chufatiaojian.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                TextView tv = (TextView) view;
                                tv.setText(adapters.getItem(position).toString());
                                xuanze = adapters.getItem(position).toString();
                            }
                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {
                            }
                        });
                        getMyDialog.getWindow().findViewById(R.id.creatclose).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getMyDialog.dismiss();
                            }
                        });
                        getMyDialog.getWindow().findViewById(R.id.creatsuc).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The id from the bound bean identifies which record the PUT
                                // updates.
                                String id = testBean.getId();
                                EditText mingcheng = (EditText)getMyDialog.getWindow().findViewById(R.id.mingcheng);
                                TextView fanwei = (TextView) getMyDialog.getWindow().findViewById(R.id.fanwei);
                                EditText shujuliumingcheng = (EditText)getMyDialog.getWindow().findViewById(R.id.shujuliumingcheng);
                                EditText shujuliudizhi = (EditText)getMyDialog.getWindow().findViewById(R.id.shujuliudizhi);
                                Spinner spinner = (Spinner)getMyDialog.getWindow().findViewById(R.id.chufatiaojian);
                                EditText yuzhi = (EditText)getMyDialog.getWindow().findViewById(R.id.yuzhi);
                                EditText tongzhi = (EditText)getMyDialog.getWindow().findViewById(R.id.tongzhi);
                                String mingcheng_txt = mingcheng.getText().toString();
                                String fanwei_txt = fanwei.getText().toString();
                                String shujuliumingcheng_txt = shujuliumingcheng.getText().toString();
                                String shujuliudizhi_txt =  shujuliudizhi.getText().toString();
                                String yuzhi_txt =  yuzhi.getText().toString();
                                String tongzhi_txt =  tongzhi.getText().toString();

                                SharedPreferences editor = getSharedPreferences("data", MODE_PRIVATE);
                                token = editor.getString("token", "");
                                String url = "https://203.0.113.10:3000/v1/trigger";
                                APIClient client = new APIClient(url);
                                client.addHeader("Authorization", token);
                                client.addParam("id",id);
                                client.addParam("name", mingcheng_txt);
                                client.addParam("scope", fanwei_txt);
                                client.addParam("data_name", shujuliumingcheng_txt);
                                client.addParam("data_addr", shujuliudizhi_txt);
                                client.addParam("condition_type", xuanze);
                                client.addParam("condition_value", yuzhi_txt);
                                client.addParam("notifys",tongzhi_txt);
                                Map<String, String> response = null;
                                try {
                                    // Update uses executePuts with the same fields plus id.
                                    // Success handling matches create: dismiss, clear dtuList and
                                    // rebuild through onCreate.
                                    response = client.executePuts();
                                    System.out.println(response);
                                    String body = response.get("body");
                                    JSONObject json_test = new JSONObject(body);
                                    String success = json_test.getString("success");

                                    if(String.valueOf(success).equals("true")) {
                                        Toast.makeText(baojing.this,"修改成功",Toast.LENGTH_SHORT).show();
                                        getMyDialog.dismiss();
                                        dtuList = null;
                                        onCreate(null);
                                    }
                                    else if(String.valueOf(success).equals("false")) {
                                        String  errmsg = json_test.getString("errmsg");
                                        if(errmsg.equals("token无效")){
                                            Intent n = new Intent(baojing.this, Login.class);
                                            n.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(n);
                                        }
                                        Toast.makeText(baojing.this,errmsg,Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                    }
                });
                holder.setOnClickListener(R.id.btn_delete, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String id = testBean.getId();
                        ((SwipeMenuLayout) holder.getConvertView()).quickClose();
                        SharedPreferences editor = getSharedPreferences("data", MODE_PRIVATE);
                        token = editor.getString("token", "");
                        value = editor.getString("sn", "");
                        Toast.makeText(baojing.this, value, Toast.LENGTH_SHORT).show();
                        //获取APIClient实例,构造参数为服务器端的链接前缀(不带参数部分)
                        String url = "https://203.0.113.10:3000/v1/trigger";
                        APIClient client = new APIClient(url);
                        client.addHeader("Authorization", token);
                        client.addParam("id", id);
                        Map<String, String> response = null;
                        try {
                            // Delete sends only the record id; the response is checked in the same
                            // way as create and edit.
                            response = client.executeDelete();
                            System.out.println(response);
                            String body = response.get("body");
                            JSONObject json_test = new JSONObject(body);
                            String success = json_test.getString("success");

                            if(String.valueOf(success).equals("true")) {
                                Toast.makeText(baojing.this,"删除成功",Toast.LENGTH_SHORT).show();
                                // On success the bean is removed locally by its bind-time position
                                // and the adapter refreshed, without a re-fetch; dtuList keeps the
                                // deleted record until the next rebuild.
                                lists.remove(position);
                                notifyDataSetChanged();
                            }
                            else if(String.valueOf(success).equals("false")) {
                                String  errmsg = json_test.getString("errmsg");
                                Toast.makeText(baojing.this,errmsg,Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                // Returning true consumes the long press, so it triggers no click or other
                // handling on the row content.
                holder.setOnLongClickListener(R.id.ll_content, new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return true;
                    }
                });
            }
        });
    }

    /**
     * 网络获取数据并填充字段(辅助方法)
     */
    private List<Map<String, String>> updateNews(String page) {
        // Reads the token into a local variable and the stored sn into value; the request itself
        // only uses the token.
        SharedPreferences editor = getSharedPreferences("data", MODE_PRIVATE);
        String token = editor.getString("token", "");
        value = editor.getString("sn", "");
        // The returned list is always empty; the fetched records go into dtuList instead, and
        // onCreate ignores the return value.
        list = new ArrayList<Map<String, String>>();
        //获取APIClient实例,构造参数为服务器端的链接前缀(不带参数部分)
        String url = "https://203.0.113.10:3000/v1/trigger";
        APIClient client = new APIClient(url);
        client.addHeader("Authorization", token);
        Map<String, String> response = null;
        try {
            response = client.executeGet();
            System.out.println(response);
            String body = response.get("body");
            JSONObject json_test = new JSONObject(body);
            String success = json_test.getString("success");

            if(String.valueOf(success).equals("true")) {
                // The first fetch takes the response array directly; later fetches without a prior
                // reset append through joinJSONArray.
                if(dtuList==null)
                {
                    dtuList = json_test.getJSONArray("data");
                }
                else {
                    dtuList=joinJSONArray(dtuList,json_test.getJSONArray("data"));
                }
            }
            else if(String.valueOf(success).equals("false")) {
                String  errmsg = json_test.getString("errmsg");
                Toast.makeText(baojing.this,errmsg,Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
    /**
     * Joins two arrays of JSON objects by writing each object of mData and then of array as text,
     * comma-separated, wrapping the result in brackets and parsing it again. For example,
     * [{"a":1}] and [{"b":2}] become the text {"a":1},{"b":2} and then the array
     * [{"a":1},{"b":2}]. Elements must be JSONObjects, or the cast throws.
     */
    public static JSONArray joinJSONArray(JSONArray mData, JSONArray array) {
        StringBuffer buffer = new StringBuffer();
        JSONArray array1 = null;
        try {

            int len = mData.length();
            for (int i = 0; i < len; i++) {
                JSONObject obj1 = (JSONObject) mData.get(i);
                if (i == len - 1) {
                    buffer.append(obj1.toString());
                } else {
                    buffer.append(obj1.toString()).append(",");
                }
            }
            int len1 = array.length();
            // The separating comma is added only when the second array has elements, so an empty
            // second array gives just the first array's objects.
            if(len1>0)
                buffer.append(",");
            for (int i = 0; i < len1; i++) {
                JSONObject obj1 = (JSONObject) array.get(i);
                if (i == len1 - 1) {
                    buffer.append(obj1.toString());
                } else {
                    buffer.append(obj1.toString()).append(",");
                }
            }
            // Brackets are added last, around the complete comma-separated text, so the result
            // parses as one array.
            buffer.insert(0, "[").append("]");
            array1 = new JSONArray(buffer.toString());

        }catch (Exception e){

        }
        // Null is returned when any step throws, including a non-object element or a parse error,
        // because the catch block does nothing.
        return array1;
    }

    /**
     * 返回按钮事件(闭合页面)
     *
     * @param v 被点击的View
     */

    public void back(View v) {
        // Closes this screen and returns to the previous one on the back stack.
        finish();
    }
    /**
     * Parses a timestamp of the form yyyy-MM-dd'T'HH:mm:ss.SSS as GMT and formats it in the given
     * timezone, with the date and time on separate lines. A null input formats the current time in
     * that timezone; an unparsable input formats the current time in the device's default timezone
     * instead.
     */
    public String converTime(String srcTime, TimeZone timezone) {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");

        SimpleDateFormat dspFmt = new SimpleDateFormat("yyyy-MM-dd\nHH:mm:ss");

        long result_time;
        if (srcTime == null) {
            result_time = System.currentTimeMillis();
        } else {
            try {
                // An ID in this form resolves to GMT, so the source text is read as UTC.
                sdf.setTimeZone(TimeZone.getTimeZone("GMT00:00"));
                Date result_date = sdf.parse(srcTime);
                result_time = result_date.getTime();
            } catch (Exception e) {
                result_time = System.currentTimeMillis();
                dspFmt.setTimeZone(TimeZone.getDefault());
                return dspFmt.format(result_time);
            }
        }
        dspFmt.setTimeZone(timezone);
        return dspFmt.format(result_time);
    }

    /**
     * 网络获取数据并填充字段(辅助方法)
     */
    private List<Map<String, Object>> getsn(String page) {
        // Fetches the device list used for the create dialog's scope choices. The result is stored
        // in datas and is not returned; the returned listss stays empty.
        SharedPreferences editor = getSharedPreferences("data", MODE_PRIVATE);
        token = editor.getString("token", "");
        listss = new ArrayList<Map<String, Object>>();
        //获取APIClient实例,构造参数为服务器端的链接前缀(不带参数部分)
        String url = "https://203.0.113.10:3000/v1/lbs";
        APIClient client = new APIClient(url);
        client.addHeader("Authorization", token);
        Map<String, String> response = null;
        try {
            response = client.executeGet();
            System.out.println(response);
            String body = response.get("body");
            JSONObject json_test = new JSONObject(body);
            json_test.optString("data");
            String success = json_test.getString("success");
            if(String.valueOf(success).equals("true")) {
                // datas is replaced only on success; on a failure response or an exception it
                // keeps its previous value, which is null on first creation.
                datas = json_test.getJSONArray("data");
            }else if(String.valueOf(success).equals("false")) {
                String  errmsg = json_test.getString("errmsg");
                Toast.makeText(baojing.this,errmsg,Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return listss;
    }
    //list集合数据源
    private void getData() {
        products = new ArrayList<>();
        // datas stays null when the device list request failed
        if (datas == null) {
            return;
        }
        // Each device becomes an unchecked Search holding its sn and its index as text. An entry
        // without "sn" throws and is skipped by the empty catch, but the index of later entries
        // still counts it.
        for (int i = 0; i < datas.length(); i++) {
            try {
                    String sn = datas.getJSONObject(i).getString("sn");
                    String i_txt = Integer.toString(i);
                    products.add((new Search(sn, false,i_txt)));
            }catch (Exception e){
            }
        }
    }


}
