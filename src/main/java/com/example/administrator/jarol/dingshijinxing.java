/*
 * Shows the scheduled commands that are currently running, and lets the user create, edit and
 * delete them through an HTTP API at /v1/crontab. onActivityCreated does the work on each load: it
 * fetches the task list into dtuList and the device serials into datas, then turns datas into the
 * Search items for the device picker. It keeps only the tasks whose start time is before now and
 * whose end time is not yet past, and binds them to a swipeable list. Create and edit dialogs
 * share the button fields and one Calendar. Each successful create or edit clears dtuList and
 * calls onActivityCreated again, so everything is fetched and rebuilt from scratch.
 */
package com.example.administrator.jarol;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.example.administrator.jarol.utils.CommonAdapter;
import com.example.administrator.jarol.utils.ViewHolder;
import com.example.administrator.jarol.view.SwipeMenuLayout;

import java.text.DateFormat;
import java.text.ParseException;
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

public class dingshijinxing extends Fragment {
    private List<Map<String,String>> list;
    /**
     * dtuList holds the raw crontab entries returned by updateNews; when it is non-null,
     * updateNews appends new results to it instead of replacing it.
     */
    private JSONArray dtuList,getDtuList;
    /**
     * Device list returned by getsn; getData reads it, so getsn must run first. It keeps its
     * previous value when a later request fails.
     */
    JSONArray datas;
    private MultiSelectPopupWindows productsMultiSelectPopupWindows;
    private ListView listView;
    private SwipeMenuLayout swipeMenuLayout;
    /**
     * Checkable device entries offered in the create dialog's multi-select popup, rebuilt by
     * getData on every load.
     */
    private List<Search> products;
    /**
     * Filtered tasks backing the list adapter; the delete handler removes rows from it by
     * position.
     */
    private List<dingshibean> lists;
    private LinearLayout linearLayoutProductType;
    private ListViewAdapter adapter;
    private Spinner spinner;
    List<HomeFragments.MyItem> items;
    Button creat;
    private ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
    ArrayAdapter adapters;
    AlertDialog myDialog;
    AlertDialog getMyDialog;
    /**
     * Shared by both dialogs: each dialog reassigns these to its own buttons when it opens, and
     * the picker callbacks write to whichever dialog assigned them last.
     */
    Button kaishiriqi,jieshuriqi,kaishishijian,jieshushijian,name;
    TextView text,shebei;
    String[] mString;
    String token,value;
    boolean isSpinnerFirst = true;
    /**
     * nowtime uses the same "yyyy-MM-dd\nHH:mm:ss" layout as converTime output, so
     * getTimeCompareSize can parse both sides.
     */
    String gettime,nowtime;
    ArrayList<Map<String, Object>> listss;
    /**
     * Comma-joined serials of the devices ticked in the popup, sent as the "scope" parameter when
     * a task is created.
     */
    String selectedScope = "";
    DateFormat format = DateFormat.getDateTimeInstance();
    String shebeis="";
    String shebeiss="";
    @Override
    public View onCreateView(LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a root so it is not attached; the parent check detaches the view if it
        // has one, and the second inflate runs only when the first returned null.
        View view = inflater.inflate(R.layout.dingshijinxing, null);
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        } else {
            view = inflater.inflate(R.layout.dingshijinxing, container, false);
        }
        return view;
    }
    @Override
    public void onActivityCreated( Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Allows everything on this thread, so the synchronous APIClient requests below, and those
        // in the click handlers, can run on the UI thread without StrictMode rejecting them.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD)
        {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        // 当前时间
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd\nHH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        // Captured once per load; every filter comparison below measures against this instant, not
        // the time each row is checked.
        nowtime = sdf.format(curDate);
        // Cleared first because updateNews appends to a non-null dtuList; without the reset, a
        // reload would show every task twice.
        dtuList = null;
        updateNews("0");
        // Fills datas from /v1/lbs. It has to come before getData, which builds the picker items
        // from datas.
        getsn("");
        mString = new String[2];
        mString[0] = "通讯";
        mString[1] = "信息";
        // An empty products list results when datas is still null.
        getData();
        listView = (ListView) getActivity().findViewById(R.id.listView);
        creat = (Button) getActivity().findViewById(R.id.creat);
        // Each press builds a new create dialog from the dingshitanchuang layout and wires its
        // pickers and buttons.
        creat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog = new AlertDialog.Builder(getActivity()).create();
                myDialog.show();
                // Reset per dialog so a scope picked in an earlier dialog is not sent with this
                // one.
                selectedScope="";
                myDialog.getWindow().setContentView(R.layout.dingshitanchuang);
                // An AlertDialog created without an input view carries FLAG_ALT_FOCUSABLE_IM,
                // which blocks the soft keyboard; clearing it lets the EditTexts in the custom
                // layout take input.
                myDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                kaishiriqi = (Button)myDialog.getWindow().findViewById(R.id.kaishiriqi);
                jieshuriqi = (Button)myDialog.getWindow().findViewById(R.id.jieshuriqi);
                kaishishijian = (Button)myDialog.getWindow().findViewById(R.id.kaishishijian);
                jieshushijian = (Button)myDialog.getWindow().findViewById(R.id.jieshushijian);
                linearLayoutProductType = (LinearLayout)myDialog.getWindow().findViewById(R.id.linearLayout_product_type);
                shebei = (TextView) myDialog.getWindow().findViewById(R.id.shebeia);
               linearLayoutProductType.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // A new popup is built on every tap from the same products list, so ticks
                        // made earlier stay on the Search objects.
                        productsMultiSelectPopupWindows = new MultiSelectPopupWindows(myDialog.getContext(), linearLayoutProductType, 160, products);
                        productsMultiSelectPopupWindows.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            public void onDismiss() {

                                // 拼接选中的内容
                                selectedScope = "";
                                // Rebuilds the scope from scratch on each dismiss. Example: items
                                // A (ticked), B (not ticked), C (ticked) give ",A", then "A" after
                                // the strip, then "A,C".
                                for (int i = 0; i < productsMultiSelectPopupWindows.getItemList().size(); i++) {
                                    Search product = productsMultiSelectPopupWindows.getItemList().get(i);
                                    if (product.isChecked() == true) {
                                        selectedScope += "," + product.getKeyWord();
                                    }
                                    if (!selectedScope.isEmpty()) {
                                        // 去除首位的`,`
                                        if (selectedScope.substring(0, 1).equals(",")) {
                                            selectedScope = selectedScope.substring(1, selectedScope.length());
                                        }
                                    }
                                    // Runs inside the loop, so the label is updated after each
                                    // item; the last update shows the full list, or an empty
                                    // string when nothing is ticked.
                                    shebei.setText(selectedScope);
                                }
                            }
                        });
                    }
                });
                myDialog.getWindow().findViewById(R.id.shijianguize).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the rule help screen; the dialog stays open underneath.
                        Intent intent = new Intent(getActivity(), shijianguize.class);
                        Bundle bundle = new Bundle();
                        startActivity(intent);
                    }
                });
                myDialog.getWindow().findViewById(R.id.kaishiriqi).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The picker opens at the shared calendar's date and writes the choice
                        // back to it, so the next picker of either dialog starts from the last
                        // date picked.
                        DatePickerDialog dpd = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int month,
                                                  int dayOfMonth) {
                                calendar.set(Calendar.YEAR, year);
                                calendar.set(Calendar.MONTH, month);
                                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                                // month is zero-based, so a month argument of 2 shows as 3; day
                                // and month are not zero-padded, so day 5 of month 3 reads "-3-5".
                                kaishiriqi.setText(year + "-" + (month + 1) + "-" + dayOfMonth);

                            }
                        }, calendar.get(Calendar.YEAR), calendar
                                .get(Calendar.MONTH), calendar
                                .get(Calendar.DAY_OF_MONTH));
                        dpd.show();
                    }
                });
                myDialog.getWindow().findViewById(R.id.jieshuriqi).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DatePickerDialog dpd = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int month,
                                                  int dayOfMonth) {
                                calendar.set(Calendar.YEAR, year);
                                calendar.set(Calendar.MONTH, month);
                                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                                jieshuriqi.setText(year + "-" + (month + 1) + "-" + dayOfMonth);

                            }
                        }, calendar.get(Calendar.YEAR), calendar
                                .get(Calendar.MONTH), calendar
                                .get(Calendar.DAY_OF_MONTH));
                        dpd.show();
                    }
                });
                myDialog.getWindow().findViewById(R.id.kaishishijian).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The final true selects the 24-hour clock, so hourOfDay is 0 to 23.
                        TimePickerDialog tpd=new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener()
                        {

                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay,
                                                  int minute) {
                                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                calendar.set(Calendar.MINUTE, minute);
                                // Not zero-padded: 9 hours 5 minutes shows as "9:5", and that text
                                // is what is later sent to the server.
                                kaishishijian.setText(hourOfDay+":"+minute);
                            }

                        }, calendar
                                .get(Calendar.HOUR_OF_DAY), calendar
                                .get(Calendar.MINUTE), true);
                        tpd.show();
                    }
                });
                myDialog.getWindow().findViewById(R.id.jieshushijian).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TimePickerDialog tpd=new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener()
                        {

                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay,
                                                  int minute) {
                                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                calendar.set(Calendar.MINUTE, minute);
                                jieshushijian.setText(hourOfDay+":"+minute);
                            }

                        }, calendar
                                .get(Calendar.HOUR_OF_DAY), calendar
                                .get(Calendar.MINUTE), true);
                        tpd.show();
                    }
                });

                myDialog.getWindow().findViewById(R.id.creatclose).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closes without saving; the typed values are dropped because the next
                        // create builds a new dialog.
                        myDialog.dismiss();
                    }
                });

                myDialog.getWindow().findViewById(R.id.creatsuc).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EditText mingcheng = (EditText) myDialog.getWindow().findViewById(R.id.mingcheng);
                        EditText mingling = (EditText) myDialog.getWindow().findViewById(R.id.mingling);
                        EditText guize = (EditText) myDialog.getWindow().findViewById(R.id.guize);
                        String mingcheng_txt = mingcheng.getText().toString();
                        String mingling_txt = mingling.getText().toString();
                        String kaishi_txt = kaishiriqi.getText().toString();
                        String jieshu_txt = jieshuriqi.getText().toString();
                        String kaishis_txt = kaishishijian.getText().toString();
                        String jieshus_txt = jieshushijian.getText().toString();
                        String guize_txt = guize.getText().toString();
                        // The token saved under "token" in the "data" preferences authorizes the
                        // request; an empty string is sent when none is stored.
                        SharedPreferences editor = getActivity().getSharedPreferences("data", Context.MODE_PRIVATE);
                        token = editor.getString("token", "");
                        String url = "https://203.0.113.10:3000/v1/crontab";
                        APIClient client = new APIClient(url);
                        client.addHeader("Authorization",token);
                        client.addParam("name",mingcheng_txt);
                        // Scope comes from the popup selection rather than from the label text.
                        client.addParam("scope",selectedScope);
                        client.addParam("command",mingling_txt);
                        // Combines the button texts with seconds fixed at zero. For example, a
                        // date ending "-3-5" and a time of "9:5" produce a value ending "-3-5
                        // 9:5:00".
                        client.addParam("date_begin",kaishi_txt+" "+kaishis_txt+":00");
                        client.addParam("date_end",jieshu_txt+" "+jieshus_txt+":00");
                        client.addParam("rule",guize_txt);


                        try {
                            // Runs synchronously on the UI thread; the dialog stays open until the
                            // response arrives.
                            Map<String, String> response = client.executePost();
                            System.out.println(response);
                            String body = response.get("body");
                            JSONObject json_test = new JSONObject(body);
                            // 判断返回结果成功或者失败
                            String success = json_test.getString("success");
                            if (String.valueOf(success).equals("true")) {
                                Toast.makeText(getActivity(), "添加成功", Toast.LENGTH_SHORT).show();
                                myDialog.dismiss();
                                // Clears the cache before reloading so the refreshed list is
                                // fetched whole rather than appended. onActivityCreated also
                                // re-registers the create button listener.
                                dtuList=null;
                                onActivityCreated(null);
                            } else if (String.valueOf(success).equals("false")) {
                                String errmsg = json_test.getString("errmsg");
                                // On this server message the login screen is opened with
                                // CLEAR_TOP, and the message is still toasted.
                                if(errmsg.equals("token无效")){
                                    Intent n = new Intent(getActivity(),Login.class);
                                    n.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(n);
                                }
                                Toast.makeText(getActivity(), errmsg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            // A missing body, unparsable JSON or a missing "success" key ends up
                            // here; only a stack trace is printed and the dialog stays open.
                            e.printStackTrace();
                        }



                    }
                });



            }
        });


        //调取数据
        lists = new ArrayList<dingshibean>();
        // Rows that throw JSONException, for example because a key is missing, are skipped one by
        // one, and the rest still load.
        if(dtuList!=null) {
            for (int i = 0; i < dtuList.length(); i++) {
                try {
                    dingshibean a = new dingshibean();
                    String name = dtuList.getJSONObject(i).getString("name");
                    String scope = dtuList.getJSONObject(i).getString("scope");
                    // Turns the array text of scope into a plain list, e.g. ["A","B"] becomes A,B,
                    // which is also the form the edit dialog sends back.
                    scope = scope.replace("[","");
                    scope = scope.replace("]","");
                    scope = scope.replace("\"","");
                    String command = dtuList.getJSONObject(i).getString("command");
                    String date_begin = dtuList.getJSONObject(i).getString("date_begin");
                    String date_end = dtuList.getJSONObject(i).getString("date_end");
                    String id = dtuList.getJSONObject(i).getString("_id");
                    String rule = dtuList.getJSONObject(i).getString("rule");
                    // Server times are read as GMT and shown at GMT+8 on two lines (date, newline,
                    // time), the layout that getTimeCompareSize and the edit dialog's split
                    // expect.
                    date_begin = converTime(date_begin, TimeZone.getTimeZone("GMT+8"));
                    date_end = converTime(date_end, TimeZone.getTimeZone("GMT+8"));
                    // getTimeCompareSize(a, b) returns 1 when b is before a, 2 when equal and 3
                    // when later. A row is kept only if its begin is before now and its end is at
                    // or after now. A parse failure returns 0 and drops the row.
                    int r = getTimeCompareSize(nowtime,date_begin);
                    int s = getTimeCompareSize(nowtime,date_end);
                    if ((r == 1 || r==1) && (s == 3 || s==2)) {
                    a.setName(name);
                    a.setScope(scope);
                    a.setDate_begin(date_begin);
                    a.setDate_end(date_end);
                    a.setRule(rule);
                    a.setCommand(command);
                    a.setId(id);
                    lists.add(a);
                }
                }catch (JSONException e){
                    e.printStackTrace();
                }


            }
        }
           // Builds a fresh adapter over lists on each load, with one swipeable dingshi_item row
           // per task.
           listView.setAdapter( new CommonAdapter<dingshibean>(getActivity(), lists, R.layout.dingshi_item) {
                @Override
                public void convert(final ViewHolder holder, final dingshibean testBean, final int position, View convertView) {



                    // Begin and end are shown in the two-line form produced by converTime.
                    holder.setText(R.id.list1,testBean.getName());
                    holder.setText(R.id.list2,testBean.getScope());
                    holder.setText(R.id.list3,testBean.getDate_begin());
                    holder.setText(R.id.list4,testBean.getDate_end());
                    ((SwipeMenuLayout) holder.getConvertView()).setIos(true)//这里是是视觉上的ios效果
                            .setLeftSwipe(position % 1 == 0 ? true : false);

                    // Tapping a row's content opens the detail screen, passing the task's fields
                    // as display strings in a Bundle.
                    holder.setOnClickListener(R.id.ll_content, new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            Intent intent = new Intent(getActivity(),Dingshixiangqing.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("name",testBean.getName());
                            bundle.putString("scope",testBean.getScope());
                            bundle.putString("command",testBean.getCommand());
                            bundle.putString("date_begin",testBean.getDate_begin());
                            bundle.putString("date_end",testBean.getDate_end());
                            bundle.putString("rule",testBean.getRule());
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    });
                    // The swipe-menu edit button opens the dingshichuangkous dialog prefilled with
                    // this row's values; it is saved by PUT with the row's id.
                    holder.setOnClickListener(R.id.btn_zd,new View.OnClickListener(){
                        public void onClick(View v) {
                            getMyDialog = new AlertDialog.Builder(getActivity()).create();
                            getMyDialog.show();
                            getMyDialog.getWindow().setContentView(R.layout.dingshichuangkous);
                            getMyDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                            kaishiriqi = (Button)getMyDialog.getWindow().findViewById(R.id.kaishiriqi);
                            jieshuriqi = (Button)getMyDialog.getWindow().findViewById(R.id.jieshuriqi);
                            kaishishijian = (Button)getMyDialog.getWindow().findViewById(R.id.kaishishijian);
                            jieshushijian = (Button)getMyDialog.getWindow().findViewById(R.id.jieshushijian);
                            getMyDialog.getWindow().findViewById(R.id.shijianguize).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(getActivity(), shijianguize.class);
                                    Bundle bundle = new Bundle();
                                    startActivity(intent);
                                }
                            });
                            EditText mingcheng = (EditText) getMyDialog.getWindow().findViewById(R.id.mingcheng);
                            TextView shebei = (TextView) getMyDialog.getWindow().findViewById(R.id.shebei);
                            EditText mingling = (EditText) getMyDialog.getWindow().findViewById(R.id.mingling);
                            EditText guize = (EditText) getMyDialog.getWindow().findViewById(R.id.guize);
                            mingcheng.setText(testBean.getName());
                            shebei.setText(testBean.getScope());
                            mingling.setText(testBean.getCommand());
                            guize.setText(testBean.getRule());
                            // Splits the two-line begin time at the newline. The time part drops
                            // its last three characters, so a time of "09:30:00" becomes "09:30",
                            // the same hour-minute form the pickers produce.
                            String riqi = testBean.getDate_begin().substring(0, testBean.getDate_begin().indexOf(("\n")));
                            String shijian = testBean.getDate_begin().substring(testBean.getDate_begin().indexOf(("\n"))+1,testBean.getDate_begin().length() - 3);
                            // The end time is split the same way. Both strings always contain the
                            // newline because converTime's display format includes it.
                            String riqis = testBean.getDate_end().substring(0, testBean.getDate_end().indexOf(("\n")));
                            String shijians = testBean.getDate_end().substring(testBean.getDate_end().indexOf(("\n"))+1,testBean.getDate_end().length() - 3);
                            kaishishijian.setText(shijian);
                            kaishiriqi.setText(riqi);
                            jieshuriqi.setText(riqis);
                            jieshushijian.setText(shijians);

                            // Same picker wiring as the create dialog; it overwrites the shared
                            // button fields, so editing must finish before another dialog opens.
                            getMyDialog.getWindow().findViewById(R.id.kaishiriqi).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    DatePickerDialog dpd = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                                        @Override
                                        public void onDateSet(DatePicker view, int year, int month,
                                                              int dayOfMonth) {
                                            calendar.set(Calendar.YEAR, year);
                                            calendar.set(Calendar.MONTH, month);
                                            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                                            kaishiriqi.setText(year + "-" + (month + 1) + "-" + dayOfMonth);

                                        }
                                    }, calendar.get(Calendar.YEAR), calendar
                                            .get(Calendar.MONTH), calendar
                                            .get(Calendar.DAY_OF_MONTH));
                                    dpd.show();
                                }
                            });
                            getMyDialog.getWindow().findViewById(R.id.jieshuriqi).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    DatePickerDialog dpd = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                                        @Override
                                        public void onDateSet(DatePicker view, int year, int month,
                                                              int dayOfMonth) {
                                            calendar.set(Calendar.YEAR, year);
                                            calendar.set(Calendar.MONTH, month);
                                            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                                            jieshuriqi.setText(year + "-" + (month + 1) + "-" + dayOfMonth);

                                        }
                                    }, calendar.get(Calendar.YEAR), calendar
                                            .get(Calendar.MONTH), calendar
                                            .get(Calendar.DAY_OF_MONTH));
                                    dpd.show();
                                }
                            });
                            getMyDialog.getWindow().findViewById(R.id.kaishishijian).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    TimePickerDialog tpd=new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener()
                                    {

                                        @Override
                                        public void onTimeSet(TimePicker view, int hourOfDay,
                                                              int minute) {
                                            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                            calendar.set(Calendar.MINUTE, minute);
                                            kaishishijian.setText(hourOfDay+":"+minute);
                                        }

                                    }, calendar
                                            .get(Calendar.HOUR_OF_DAY), calendar
                                            .get(Calendar.MINUTE), true);
                                    tpd.show();
                                }
                            });
                            getMyDialog.getWindow().findViewById(R.id.jieshushijian).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    TimePickerDialog tpd=new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener()
                                    {

                                        @Override
                                        public void onTimeSet(TimePicker view, int hourOfDay,
                                                              int minute) {
                                            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                            calendar.set(Calendar.MINUTE, minute);
                                            jieshushijian.setText(hourOfDay+":"+minute);
                                        }

                                    }, calendar
                                            .get(Calendar.HOUR_OF_DAY), calendar
                                            .get(Calendar.MINUTE), true);
                                    tpd.show();
                                }
                            });

                            getMyDialog.getWindow().findViewById(R.id.creatclose).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    getMyDialog.dismiss();
                                }
                            });

                            // Reads all fields at the moment of saving, so manual edits and picker
                            // choices are both included; ":00" seconds are appended as on create.
                            getMyDialog.getWindow().findViewById(R.id.creatsuc).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    String id = testBean.getId();
                                    EditText mingcheng = (EditText) getMyDialog.getWindow().findViewById(R.id.mingcheng);
                                    TextView shebei = (TextView) getMyDialog.getWindow().findViewById(R.id.shebei);
                                    EditText mingling = (EditText) getMyDialog.getWindow().findViewById(R.id.mingling);
                                    EditText guize = (EditText) getMyDialog.getWindow().findViewById(R.id.guize);
                                    String mingcheng_txt = mingcheng.getText().toString();
                                    // Scope here is the label's text, not a popup selection, so
                                    // the edit sends back the value shown in the row.
                                    String shebei_txt = shebei.getText().toString();
                                    String mingling_txt = mingling.getText().toString();
                                    String kaishi_txt = kaishiriqi.getText().toString();
                                    String jieshu_txt = jieshuriqi.getText().toString();
                                    String kaishis_txt = kaishishijian.getText().toString();
                                    String jieshus_txt = jieshushijian.getText().toString();
                                    String guize_txt = guize.getText().toString();

                                    SharedPreferences editor = getActivity().getSharedPreferences("data", Context.MODE_PRIVATE);
                                    token = editor.getString("token","");
                                    String url = "https://203.0.113.10:3000/v1/crontab";
                                    APIClient client = new APIClient(url);
                                    client.addHeader("Authorization",token);
                                    client.addParam("id",id);
                                    client.addParam("name",mingcheng_txt);
                                    client.addParam("scope",shebei_txt);
                                    client.addParam("command",mingling_txt);
                                    client.addParam("date_begin",kaishi_txt+" "+kaishis_txt+":00");
                                    client.addParam("date_end",jieshu_txt+" "+jieshus_txt+":00");
                                    client.addParam("rule",guize_txt);

                                    try {
                                        Map<String, String> response = client.executePuts();
                                        System.out.println(response);
                                        String body = response.get("body");
                                        JSONObject json_test = new JSONObject(body);
                                        // 判断返回结果成功或者失败
                                        String success = json_test.getString("success");
                                        if (String.valueOf(success).equals("true")) {
                                            Toast.makeText(getActivity(), "修改成功", Toast.LENGTH_SHORT).show();
                                            getMyDialog.dismiss();
                                            // Same full reload as after a create, so the edited
                                            // row is re-filtered against a new "now".
                                            dtuList=null;
                                            onActivityCreated(null);
                                        } else if (String.valueOf(success).equals("false")) {
                                            String errmsg = json_test.getString("errmsg");
                                            if(errmsg.equals("token无效")){
                                                Intent n = new Intent(getActivity(),Login.class);
                                                n.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                startActivity(n);
                                            }
                                            Toast.makeText(getActivity(), errmsg, Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            });
                        }
                    });

                    // Deletes by the row's server id, then removes the row locally only when the
                    // server reports success.
                    holder.setOnClickListener(R.id.btn_delete,new View.OnClickListener(){
                        public void onClick(View v) {
                            String id = testBean.getId();
                            ((SwipeMenuLayout) holder.getConvertView()).quickClose();
                            // Closes the swipe menu first so the row is back in place whatever the
                            // outcome.
                            SharedPreferences editor = getActivity().getSharedPreferences("data", Context.MODE_PRIVATE);
                            token = editor.getString("token","");
                            value = editor.getString("sn","");
                            Toast.makeText(getActivity(), value, Toast.LENGTH_SHORT).show();
                            String url = "https://203.0.113.10:3000/v1/crontab";
                            APIClient client = new APIClient(url);
                            client.addHeader("Authorization",token);
                            client.addParam("id",id);
                            try {
                                Map<String, String> response = client.executeDelete();
                                System.out.println(response);
                                String body = response.get("body");
                                JSONObject json_test = new JSONObject(body);
                                // 判断返回结果成功或者失败
                                String success = json_test.getString("success");
                                if (String.valueOf(success).equals("true")) {
                                    Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
                                    // Uses the position captured when the row was bound. The
                                    // notifyDataSetChanged call below rebinds every row, so later
                                    // positions are refreshed before the next tap.
                                    lists.remove(position);
                                    notifyDataSetChanged(); //这个不能少不然没有删除的效果
                                } else if (String.valueOf(success).equals("false")) {
                                    String errmsg = json_test.getString("errmsg");
                                    Toast.makeText(getActivity(), errmsg, Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    // Returning true consumes the long press, so releasing after it does not also
                    // fire the click that opens the detail screen.
                    holder.setOnLongClickListener(R.id.ll_content, new View.OnLongClickListener()
                    {

                        @Override
                        public boolean onLongClick(View v)
                        {
                            return true;
                        }
                    });

                }
            });
    }
    //向后台发送请求发回数据
    private List<Map<String,String>> updateNews(String page) {
        // GETs every crontab entry. On success it stores or appends them into dtuList; on failure
        // it toasts the server's errmsg. The returned list is always the new, empty one, and page
        // plays no part in the request.
        SharedPreferences editor = getActivity().getSharedPreferences("data", Context.MODE_PRIVATE);
        String token = editor.getString("token","");
        value = editor.getString("sn","");
        list = new ArrayList<Map<String, String>>();
        String url = "https://203.0.113.10:3000/v1/crontab";
        APIClient client = new APIClient(url);
        client.addHeader("Authorization",token);
        try{
            Map<String, String> response = client.executeGet();
            System.out.println(response);
            String body = response.get("body");
            JSONObject json_test = new JSONObject(body);
            // 判断返回结果成功或者失败
            String success = json_test.getString("success");
            if (String.valueOf(success).equals("true")) {
                if(dtuList==null){
                    dtuList = json_test.getJSONArray("data");
                }else{
                    dtuList = joinJSONArray(dtuList,json_test.getJSONArray("data"));
                }

            } else if (String.valueOf(success).equals("false")) {
                String errmsg = json_test.getString("errmsg");
                Toast.makeText(getActivity(), errmsg, Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
    /**
     * Joins two arrays by writing each object's JSON text, separated by commas, into one string
     * and parsing it back. For example [{a}] and [{b},{c}] give "[{a},{b},{c}]". Any exception,
     * such as an element that is not a JSONObject, makes it return null.
     */
    public static JSONArray joinJSONArray(JSONArray mData, JSONArray array)
    {
        StringBuffer sb = new StringBuffer();
        JSONArray jsonArray = null;
        try {
            int len = mData.length();
            for (int i = 0; i < len; i++) {
                JSONObject jsonObject = (JSONObject) mData.get(i);
                if (i == len - 1) {
                    sb.append(jsonObject.toString());
                } else {
                    sb.append(jsonObject.toString()).append(",");
                }
            }
            len = array.length();
            // The separator is added only when the second array has elements, so an empty second
            // array leaves the first one's text unchanged.
            if(len > 0){
                sb.append(",");
            }
            for (int i = 0; i < len; i++) {
                JSONObject jsonObject = (JSONObject) array.get(i);
                if (i == len - 1) {
                    sb.append(jsonObject.toString());
                } else {
                    sb.append(jsonObject.toString()).append(",");
                }
            }
            // The brackets are added last, after both parts are written.
            sb.insert(0, "[").append("]");
            jsonArray = new JSONArray(sb.toString());
        } catch (Exception e) {
        }
        return jsonArray;
    }
    /**
     * Finishes the host activity as a whole, not only this fragment.
     */
    public void back(View v){
        getActivity().finish();
    }
    /**
     * Converts a server timestamp to the two-line "yyyy-MM-dd\nHH:mm:ss" display form in the given
     * zone. A null input gives the current time in that zone; an unparsable one gives the current
     * time in the device's default zone.
     */
    public String converTime(String srcTime, TimeZone timezone){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        SimpleDateFormat dspFmt = new SimpleDateFormat("yyyy-MM-dd\nHH:mm:ss");
        long result_time;
        if(srcTime == null){
            result_time = System.currentTimeMillis();
        } else{
            try {
                // "GMT00:00" is not a recognized zone ID, so TimeZone falls back to GMT, and the
                // input is read as UTC. parse(String) stops where the pattern ends, so a trailing
                // "Z" is ignored.
                sdf.setTimeZone(TimeZone.getTimeZone("GMT00:00"));
                Date result_date = sdf.parse(srcTime);
                result_time = result_date.getTime();
            } catch(Exception e){
                result_time = System.currentTimeMillis();
                dspFmt.setTimeZone(TimeZone.getDefault());
                // Returns early so the fallback uses the device zone, not the requested one.
                return dspFmt.format(result_time);
            }
        }
        // Example: "…T01:30:00.000Z" converted to GMT+8 becomes "…\n09:30:00", moving to the next
        // day when the hour goes past 23.
        dspFmt.setTimeZone(timezone);
        return dspFmt.format(result_time);
    }
    /**
     * One calendar for every date and time picker in both dialogs. It starts at the fragment's
     * creation time and afterwards holds the last value picked.
     */
    Calendar calendar = Calendar.getInstance(Locale.CHINA);
    /**
     * GETs /v1/lbs and stores the response's "data" array in datas for getData. On failure it
     * toasts errmsg and leaves datas unchanged. items and the returned list are created empty.
     */
    private List<Map<String,Object>> getsn(String page)
    {   //获取token
        SharedPreferences editor = getActivity().getSharedPreferences("data", Context.MODE_PRIVATE);
        token = editor.getString("token","");
        listss = new ArrayList<Map<String, Object>>();
        String url = "https://203.0.113.10:3000/v1/lbs";
        APIClient client = new APIClient(url);
        client.addHeader("Authorization",token);
        try {
            Map<String, String> response = client.executeGet();
            System.out.println(response);
            String body = response.get("body");
            JSONObject json_test = new JSONObject(body);
            // The result of this call is discarded; datas is read separately below.
            json_test.optString("data");
            // 判断返回结果成功或者失败
            String success = json_test.getString("success");
            if (String.valueOf(success).equals("true")) {
                //获取DTU列表
                datas = json_test.getJSONArray("data");
                // Replaced with an empty list on every successful fetch.
                items = new ArrayList<HomeFragments.MyItem>();
            } else if (String.valueOf(success).equals("false")) {
                String errmsg = json_test.getString("errmsg");
                Toast.makeText(getActivity(), errmsg, Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return listss;
    }
    /**
     * Makes one unticked Search item per device serial in datas, in array order. Entries without
     * an "sn" are skipped silently.
     */
    private void getData() {
        products = new ArrayList<Search>();
        // datas stays null when the device list request failed
        if (datas == null) {
            return;
        }
        for(int i =0;i<datas.length();i++){
            try {
                String sn = datas.getJSONObject(i).getString("sn");
                // Each item's third argument is its array index as text, so for three devices the
                // values are "0", "1" and "2".
                String i_txt = Integer.toString(i);
                products.add(new Search(sn, false,i_txt));
            }catch (Exception e){

            }

        }
    }
    /**
     * Both strings must match "yyyy-MM-dd\nHH:mm:ss". It returns 1 when endTime is earlier, 2 when
     * they are equal and 3 when it is later; if either fails to parse, it returns 0, which callers
     * treat as no match.
     */
    public static int getTimeCompareSize(String startTime,String endTime){
        SimpleDateFormat dateFormat =new SimpleDateFormat("yyyy-MM-dd\nHH:mm:ss");
        int i=0;
        try {
            Date date1 = dateFormat.parse(startTime);
            Date date2 = dateFormat.parse(endTime);
            if(date2.getTime()<date1.getTime()){
                //例：date2小于date1  返回  1;
                i=1;
            }else if(date2.getTime()==date1.getTime()){
                //例：后一个等于前一个  返回  2;
                i=2;
            }else if(date2.getTime()>date1.getTime()) {
                //例：后一个大于前一个  返回  3;
                i=3;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return i;
    }
}
