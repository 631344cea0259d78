/*
 * Lists the scheduled tasks whose end time has already passed, and lets the user create, edit and
 * delete tasks through a crontab endpoint. On activity creation it fetches all tasks into dtuList
 * and the device list into datas. It turns the devices into Search entries for a multi-select
 * popup, converts each task's times to GMT+8 display strings and keeps only tasks ending before
 * the current time. Rows are bound through CommonAdapter with swipe menus. The create and edit
 * dialogs send POST or PUT and, on success, rerun onActivityCreated to refetch and rebuild
 * everything; delete sends DELETE and removes the row locally.
 */
package com.example.administrator.jarol;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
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

/**
 * Most state lives in fields shared by the lifecycle callback, the dialog listeners and the row
 * binder. Both dialogs reassign the four picker buttons, so whichever dialog was opened last owns
 * them.
 */
public class dingshiyiwancheng extends Fragment {
    private ListView listView;
    private List<Map<String, String>> list;
    private ListViewAdapter adapter;
    private ArrayList<HashMap<String, Object>> data = new ArrayList<>();
    /**
     * Raw task objects from the crontab GET. It is set to null before each load, so updateNews
     * replaces it instead of appending to it.
     */
    private JSONArray dtuList;
    /**
     * Beans for the rows on screen, in the order left after filtering. Delete removes an entry by
     * adapter position, so this list and the adapter must stay in step.
     */
    private List<dingshibean> lists;
    Button creat;
    private SwipeMenuLayout swipeMenuLayout;

    private Spinner spinner;
    /**
     * Selectable devices, one per readable entry of datas, built by getData and handed to each new
     * popup.
     */
    private List<Search> products;
    private LinearLayout linearLayoutProductType;
    private MultiSelectPopupWindows productsMultiSelectPopupWindows;

    /**
     * Date and time buttons of whichever dialog was opened last. The picker callbacks and the
     * confirm handlers read and write these fields rather than looking the buttons up again.
     */
    Button kaishiriqi;
    Button jieshushijian;
    Button kaishishijian;
    Button jieshuriqi;
    TextView shebei;
    ArrayAdapter adapters;
    /**
     * Device array from the lbs GET. It stays null unless that request reports success, and
     * getData then builds no choices.
     */
    JSONArray datas;
    List<HomeFragments.MyItem> items;
    String token;
    String value;
    String[] mString;
    ArrayList<Map<String, Object>> listss;
    /**
     * Current time in the same newline-split pattern that converTime produces, so
     * getTimeCompareSize can parse both sides of the comparison.
     */
    String nowtime;
    boolean isSpinnerFirst = true;
    /**
     * Comma-joined keywords of the devices checked in the popup. It is cleared each time the
     * create dialog opens and is sent as scope on create.
     */
    String selectedScope = "";
    DateFormat format = DateFormat.getDateTimeInstance();
    TextView text;
    String shebeis = "";
    String shebeiss = "";
    private JSONArray getDtuList;
    /**
     * Create dialog, kept in a field so its nested listeners can read its views and dismiss it.
     */
    AlertDialog myDialog;
    AlertDialog getMyDialog;
    /**
     * One calendar shared by all four pickers in both dialogs. Each picker therefore opens at the
     * value last set by any of them; picking an end date also moves the date the start picker
     * shows next.
     */
    Calendar calendar = Calendar.getInstance(Locale.CHINA);
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with no root gives a view that has no parent yet, so the removal below finds
        // nothing to detach and the view is returned as is.
        View view = inflater.inflate(R.layout.dingshiyijieshu, null);
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }
        else {
            view = inflater.inflate(R.layout.dingshiyijieshu, container, false);
        }
        return view;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // Same pattern as the converTime output and the getTimeCompareSize input. The newline is
        // part of the pattern, so all three places must change together.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd\nHH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());
        nowtime = formatter.format(curDate);
        // Clearing before updateNews makes the fetch replace the task array instead of joining
        // onto the previous load. This matters when the method is rerun after a create or edit.
        dtuList = null;
        updateNews("0");
        // getsn fills datas, which getData reads a few lines later, so these calls must keep this
        // order.
        getsn("");
        mString = new String[2];
        mString[0] = "通讯";
        mString[1] = "信息";
        getData();
        // Views are looked up on the activity, not on the inflated fragment view, so they must
        // already be in the activity's hierarchy at this point.
        listView = (ListView) getActivity().findViewById(R.id.listViewss);
        creat = (Button) getActivity().findViewById(R.id.creat);

        creat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A fresh dialog is built on every click. Its layout is set after show, and the
                // IME flag is cleared so the EditTexts inside can raise the soft keyboard.
                myDialog = new AlertDialog.Builder(getActivity()).create();
                myDialog.show();
                // Reset so a scope chosen in an earlier dialog is not sent unless the user picks
                // devices again.
                selectedScope="";
                myDialog.getWindow().setContentView(R.layout.dingshitanchuang);
                myDialog.getWindow().clearFlags( WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

                kaishiriqi=(Button)  myDialog.getWindow().findViewById(R.id.kaishiriqi);
                jieshuriqi= (Button) myDialog.getWindow().findViewById(R.id.jieshuriqi);
                kaishishijian= (Button) myDialog.getWindow().findViewById(R.id.kaishishijian);
                jieshushijian= (Button) myDialog.getWindow().findViewById(R.id.jieshushijian);

                linearLayoutProductType = (LinearLayout) myDialog.getWindow().findViewById(R.id.linearLayout_product_type);
                shebei = (TextView) myDialog.getWindow().findViewById(R.id.shebeia);
                linearLayoutProductType.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A new popup is built on each tap from the shared products list and
                        // anchored to this layout.
                        productsMultiSelectPopupWindows = new MultiSelectPopupWindows(
                                myDialog.getContext(), linearLayoutProductType, 160,
                                products);
                        productsMultiSelectPopupWindows.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                // Rebuilt from scratch on each dismissal from the checked items.
                                // With A, B and C offered and B and C checked, B gives ',B', the
                                // leading comma is cut to leave 'B', and C then gives 'B,C'. With
                                // nothing checked the string stays empty.
                                selectedScope = "";
                                for (int i = 0; i < productsMultiSelectPopupWindows
                                        .getItemList().size(); i++) {
                                    Search tempProductType = productsMultiSelectPopupWindows
                                            .getItemList().get(i);
                                    if (tempProductType.isChecked()) {
                                        selectedScope += "," + tempProductType.getKeyWord();
                                    }
                                    // Trimming inside the loop is enough because the comma is cut
                                    // once, as soon as the first checked item is added; later
                                    // appends always follow non-empty text.
                                    if (!selectedScope.isEmpty()) {
                                        if (selectedScope.substring(0, 1).equals(",")) { //去掉第一个逗号
                                            selectedScope = selectedScope.substring(1,
                                                    selectedScope.length());
                                        }
                                    }
                                    // Set on every pass, so the label ends with the final joined
                                    // string. If the popup has no items the loop never runs and
                                    // the label keeps its old text.
                                    shebei.setText(selectedScope ); // 显示已选设备

                                }
                            }
                        });
                    }
                });

                // Only starts the rule screen; nothing from the dialog is passed to it.
                myDialog.getWindow().findViewById(R.id.shijianguize).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getActivity(), shijianguize.class);

                        Bundle bundle = new Bundle();
                        startActivity(intent);
                    }
                });

                myDialog.getWindow().findViewById(R.id.kaishiriqi).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens at the shared calendar's date. DatePicker months are zero-based,
                        // so month 0 is shown as 1 in the button text.
                        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                                calendar.set(Calendar.YEAR, year);
                                calendar.set(Calendar.MONTH, month);
                                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                                kaishiriqi.setText(year + "-" + (month + 1) + "-" + dayOfMonth);
                            }
                        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                        datePickerDialog.show();
                    }
                });
                // Same as the start-date picker, but writes into the end-date button.
                myDialog.getWindow().findViewById(R.id.jieshuriqi).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                                calendar.set(Calendar.YEAR, year);
                                calendar.set(Calendar.MONTH, month);
                                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                                jieshuriqi.setText(year + "-" + (month + 1) + "-" + dayOfMonth);
                            }
                        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                        datePickerDialog.show();
                    }
                });


                myDialog.getWindow().findViewById(R.id.kaishishijian).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // 24-hour picker. Hours and minutes are not zero-padded, so choosing 9 and
                        // 5 shows '9:5'.
                        TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                calendar.set(Calendar.MINUTE, minute);
                                kaishishijian.setText(hourOfDay + ":" + minute);
                            }
                        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
                        timePickerDialog.show();
                    }
                });

                // Same as the start-time picker, but writes into the end-time button.
                myDialog.getWindow().findViewById(R.id.jieshushijian).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                calendar.set(Calendar.MINUTE, minute);
                                jieshushijian.setText(hourOfDay + ":" + minute);
                            }
                        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
                        timePickerDialog.show();
                    }
                });
                // Closing discards the dialog; nothing entered is kept, because the next click
                // builds a new one.
                myDialog.getWindow().findViewById(R.id.creatclose).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        myDialog.dismiss();
                    }
                });

                myDialog.getWindow().findViewById(R.id.creatsuc).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Fields are read only when confirm is pressed. A date or time button the
                        // user never touched contributes whatever text the layout gave it.
                        EditText mingcheng = (EditText)  myDialog.getWindow().findViewById(R.id.mingcheng);
                        EditText mingling = (EditText)  myDialog.getWindow().findViewById(R.id.mingling);
                        EditText guize = (EditText)  myDialog.getWindow().findViewById(R.id.guize);
                        String mingcheng_txt = mingcheng.getText().toString();
                        String mingling_txt = mingling.getText().toString();
                        String kaishi_txt = kaishiriqi.getText().toString();
                        String jieshu_txt = jieshuriqi.getText().toString();
                        String kaishis_txt = kaishishijian.getText().toString();
                        String jieshus_txt = jieshushijian.getText().toString();
                        String guize_txt = guize.getText().toString();
                        // The token is reread from the 'data' preferences on every request, so a
                        // fresh login takes effect without rebuilding the fragment.
                        SharedPreferences editor = getActivity().getSharedPreferences("data", Context.MODE_PRIVATE);
                        token = editor.getString("token", "");

                        // A POST to crontab creates a task. Scope comes from the popup selection
                        // held in selectedScope, not from the label text.
                        String url = "https://203.0.113.10:3000/v1/crontab";
                        APIClient client = new APIClient(url);
                        client.addHeader("Authorization", token);
                        client.addParam("name", mingcheng_txt);
                        client.addParam("scope", selectedScope);
                        client.addParam("command", mingling_txt);
                        // Joins the date text, a space, the time text and ':00'. A picked time of
                        // 9 and 5 is therefore sent as ' 9:5:00' after the date, with the parts
                        // unpadded.
                        client.addParam("date_begin", kaishi_txt + " " + kaishis_txt + ":00");
                        client.addParam("date_end", jieshu_txt + " " + jieshus_txt + ":00");
                        client.addParam("rule", guize_txt);
                        try {
                            // The call returns the response as a map whose 'body' entry holds the
                            // JSON text. A non-JSON body or a missing success key throws, lands in
                            // the catch below and is only logged.
                            Map<String, String> response = client.executePost();
                            System.out.println(response);
                            String body = response.get("body");
                            JSONObject json_test = new JSONObject(body);
                            String success = json_test.getString("success");
                            // getString turns a JSON boolean into its text, so a boolean true in
                            // the body also matches here.
                            if (String.valueOf(success).equals("true")) {
                                Toast.makeText(getActivity(), "添加成功", Toast.LENGTH_SHORT).show();
                                myDialog.dismiss();
                                dtuList = null;
                                // Reruns the whole setup to refetch tasks and devices and rebind
                                // the list; this also attaches a new listener to the create
                                // button.
                                onActivityCreated(null);


                            } else if (String.valueOf(success).equals("false")) {
                                String errmsg = json_test.getString("errmsg");
                                // On an invalid-token message the login screen is started with
                                // CLEAR_TOP, and the message is still shown as a toast afterwards.
                                if(errmsg.equals("token无效")){
                                    Intent n = new Intent(getActivity(), Login.class);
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


        // Rebuilt on every setup run, so rows from a previous load never linger.
        lists = new ArrayList<>();

        // dtuList stays null when the task request failed, which leaves the list empty.
        if(dtuList!=null) {

            for (int i = 0; i < dtuList.length(); i++) {
                try {
                    dingshibean bean = new dingshibean();
                    String name = dtuList.getJSONObject(i).getString("name");
                    String scope = dtuList.getJSONObject(i).getString("scope");
                    // Strips brackets and quotes from the scope's JSON array text, so ["A","B"]
                    // becomes A,B.
                    scope = scope.replace("[","");
                    scope = scope.replace("]","");
                    scope = scope.replace("\"","");
                    String command = dtuList.getJSONObject(i).getString("command");
                    String date_begin = dtuList.getJSONObject(i).getString("date_begin");
                    String date_end = dtuList.getJSONObject(i).getString("date_end");
                    String id = dtuList.getJSONObject(i).getString("_id");
                    String rule = dtuList.getJSONObject(i).getString("rule");
                    // Server times are read as UTC and rendered in GMT+8 in the newline format,
                    // which the edit dialog later splits apart.
                    date_begin=converTime(date_begin, TimeZone.getTimeZone("GMT+8"));
                    date_end=converTime(date_end, TimeZone.getTimeZone("GMT+8"));
                    // Only the end-time comparison on the next line decides whether a task is
                    // kept.
                    getTimeCompareSize(nowtime,date_begin);
                    int b = getTimeCompareSize(nowtime,date_end);
                    // 1 means date_end is earlier than nowtime, so only tasks whose end has passed
                    // are listed. Equal times give 2 and a parse failure gives 0, and both drop
                    // the task.
                    if(b==1){
                        bean.setName(name);
                        bean.setScope(scope);
                        bean.setDate_begin(date_begin);
                        bean.setDate_end(date_end);
                        bean.setRule(rule);
                        bean.setCommand(command);
                        bean.setId(id);
                        lists.add(bean);
                    }}catch(JSONException e){
                    e.printStackTrace();
                }
            }

        }

        // Each row binds one bean from lists, and the listeners below capture that bean and the
        // row position at bind time.
        listView.setAdapter(new CommonAdapter<dingshibean>(getActivity(), lists, R.layout.dingshi_item) {

            @Override
            public void convert(final ViewHolder holder, final dingshibean testBean, final int position, final View convertView) {
                holder.setText(R.id.list1, testBean.getName());
                holder.setText(R.id.list2, testBean.getScope());
                holder.setText(R.id.list3, testBean.getDate_begin());
                holder.setText(R.id.list4, testBean.getDate_end());
                // 修改侧滑类型
                ((SwipeMenuLayout)holder.getConvertView()).setIos(true)// 开启ios侧滑效果
                        .setLeftSwipe(position % 1 == 0);// 左右侧滑设置

                // 点击条目查看详情
                holder.setOnClickListener(R.id.ll_content, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Passes the displayed strings to the detail screen, including the GMT+8
                        // times with their newline. The task id is not included.
                        Intent intent = new Intent(getActivity(), Dingshixiangqing.class);

                        Bundle bundle = new Bundle();
                        //把bundle设置进intent中
                        bundle.putString("name", testBean.getName());
                        bundle.putString("scope", testBean.getScope());
                        bundle.putString("command", testBean.getCommand());
                        bundle.putString("date_begin",testBean.getDate_begin());
                        bundle.putString("date_end", testBean.getDate_end());
                        bundle.putString("rule", testBean.getRule());
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });
                holder.setOnClickListener(R.id.btn_zd, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The edit dialog uses its own layout and field, and reassigns the four
                        // shared picker buttons to the buttons in this layout.
                        getMyDialog = new AlertDialog.Builder(getActivity()).create();
                        getMyDialog.show();
                        getMyDialog.getWindow().setContentView(R.layout.dingshichuangkous);
                        getMyDialog.getWindow().clearFlags( WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

                        kaishiriqi=(Button)  getMyDialog.getWindow().findViewById(R.id.kaishiriqi);
                        jieshuriqi= (Button) getMyDialog.getWindow().findViewById(R.id.jieshuriqi);
                        kaishishijian= (Button) getMyDialog.getWindow().findViewById(R.id.kaishishijian);
                        jieshushijian= (Button) getMyDialog.getWindow().findViewById(R.id.jieshushijian);

                        getMyDialog.getWindow().findViewById(R.id.shijianguize).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(getActivity(), shijianguize.class);

                                Bundle bundle = new Bundle();
                                startActivity(intent);
                            }
                        });


                        EditText mingcheng = (EditText)  getMyDialog.getWindow().findViewById(R.id.mingcheng);
                        // In this layout the device label is plain text prefilled from the bean's
                        // scope. There is no popup, so the scope is sent back exactly as shown.
                        TextView shebei = (TextView) getMyDialog.getWindow().findViewById(R.id.shebei);
                        EditText mingling = (EditText) getMyDialog.getWindow().findViewById(R.id.mingling);
                        EditText guize = (EditText)  getMyDialog.getWindow().findViewById(R.id.guize);

                        mingcheng.setText(testBean.getName());
                        shebei.setText(testBean.getScope());
                        mingling.setText(testBean.getCommand());
                        guize.setText(testBean.getRule());
                        // Splits the 'yyyy-MM-dd\nHH:mm:ss' string: the date is everything before
                        // the newline, and the time drops the last three characters. For example
                        // '08:30:45' becomes '08:30', so a save sends the seconds as ':00'.
                        String riqi = testBean.getDate_begin().substring(0, testBean.getDate_begin().indexOf("\n"));
                        String shijian = testBean.getDate_begin().substring(testBean.getDate_begin().indexOf("\n") + 1, testBean.getDate_begin().length() - 3);
                        String riqis = testBean.getDate_end().substring(0, testBean.getDate_end().indexOf("\n"));
                        String shijians = testBean.getDate_end().substring(testBean.getDate_end().indexOf("\n") + 1, testBean.getDate_end().length() - 3);
                        kaishishijian.setText(shijian);
                        kaishiriqi.setText(riqi);
                        jieshuriqi.setText(riqis);
                        jieshushijian.setText(shijians);

                        // These pickers mirror the create dialog's but write into this dialog's
                        // buttons, and they open at the shared calendar rather than at the task's
                        // own time.
                        getMyDialog.getWindow().findViewById(R.id.kaishiriqi).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                                    @Override
                                    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                                        calendar.set(Calendar.YEAR, year);
                                        calendar.set(Calendar.MONTH, month);
                                        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                                        kaishiriqi.setText(year + "-" + (month + 1) + "-" + dayOfMonth);
                                    }
                                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                                datePickerDialog.show();
                            }
                        });
                        getMyDialog.getWindow().findViewById(R.id.jieshuriqi).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                                    @Override
                                    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                                        calendar.set(Calendar.YEAR, year);
                                        calendar.set(Calendar.MONTH, month);
                                        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                                        jieshuriqi.setText(year + "-" + (month + 1) + "-" + dayOfMonth);
                                    }
                                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                                datePickerDialog.show();
                            }
                        });


                        getMyDialog.getWindow().findViewById(R.id.kaishishijian).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                                    @Override
                                    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                                        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                        calendar.set(Calendar.MINUTE, minute);
                                        kaishishijian.setText(hourOfDay + ":" + minute);
                                    }
                                }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
                                timePickerDialog.show();
                            }
                        });

                        getMyDialog.getWindow().findViewById(R.id.jieshushijian).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                                    @Override
                                    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                                        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                        calendar.set(Calendar.MINUTE, minute);
                                        jieshushijian.setText(hourOfDay + ":" + minute);
                                    }
                                }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
                                timePickerDialog.show();
                            }
                        });
                        getMyDialog.getWindow().findViewById(R.id.creatclose).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                getMyDialog.dismiss();
                            }
                        });

                        getMyDialog.getWindow().findViewById(R.id.creatsuc).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The PUT carries the id of the bean bound to this row together
                                // with all the edited fields.
                                String id = testBean.getId();

                                EditText mingcheng = (EditText)  getMyDialog.getWindow().findViewById(R.id.mingcheng);
                                TextView shebei = (TextView) getMyDialog.getWindow().findViewById(R.id.shebei);
                                EditText mingling = (EditText)  getMyDialog.getWindow().findViewById(R.id.mingling);
                                EditText guize = (EditText)  getMyDialog.getWindow().findViewById(R.id.guize);
                                String mingcheng_txt = mingcheng.getText().toString();
                                // Scope is read from the label text, not from selectedScope.
                                String shebei_txt = shebei.getText().toString();
                                String mingling_txt = mingling.getText().toString();
                                String kaishi_txt = kaishiriqi.getText().toString();
                                String jieshu_txt = jieshuriqi.getText().toString();
                                String kaishis_txt = kaishishijian.getText().toString();
                                String jieshus_txt = jieshushijian.getText().toString();
                                String guize_txt = guize.getText().toString();
                                SharedPreferences editor = getActivity().getSharedPreferences("data", Context.MODE_PRIVATE);
                                token = editor.getString("token", "");

                                String url = "https://203.0.113.10:3000/v1/crontab";
                                APIClient client = new APIClient(url);
                                client.addHeader("Authorization", token);
                                client.addParam("id", id);
                                client.addParam("name", mingcheng_txt);
                                client.addParam("scope", shebei_txt);
                                client.addParam("command", mingling_txt);
                                client.addParam("date_begin", kaishi_txt + " " + kaishis_txt + ":00");
                                client.addParam("date_end", jieshu_txt + " " + jieshus_txt + ":00");
                                client.addParam("rule", guize_txt);
                                try {
                                    // executePuts sends the update, and the response is handled
                                    // the same way as for create.
                                    Map<String, String> response = client.executePuts();
                                    System.out.println(response);
                                    String body = response.get("body");
                                    JSONObject json_test = new JSONObject(body);
                                    String success = json_test.getString("success");
                                    if (String.valueOf(success).equals("true")) {
                                        Toast.makeText(getActivity(), "修改成功", Toast.LENGTH_SHORT).show();
                                        getMyDialog.dismiss();
                                        dtuList = null;
                                        // After this reload a task whose new end time is still in
                                        // the future no longer meets the filter and drops out of
                                        // this list.
                                        onActivityCreated(null);

                                    } else if (String.valueOf(success).equals("false")) {
                                        String errmsg = json_test.getString("errmsg");
                                        if(errmsg.equals("token无效")){
                                            Intent n = new Intent(getActivity(), Login.class);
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
                // 设置删除点击事件
                holder.setOnClickListener(R.id.btn_delete, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Taken from the bean captured at bind time, so it is the id of the row
                        // whose delete button was pressed.
                        String id = testBean.getId();

                        ((SwipeMenuLayout)holder.getConvertView()).quickClose();

                        // The stored sn is read and shown as a toast before the request; it is not
                        // sent with it.
                        SharedPreferences editor = getActivity().getSharedPreferences("data", Context.MODE_PRIVATE);
                        token = editor.getString("token", "");
                        value = editor.getString("sn", "");

                        Toast.makeText(getActivity(), value, Toast.LENGTH_SHORT).show();
                        String url = "https://203.0.113.10:3000/v1/crontab";
                        APIClient client = new APIClient(url);
                        client.addHeader("Authorization", token);
                        // DELETE sends only the id.
                        client.addParam("id",id);
                        try {
                            Map<String, String> response = client.executeDelete();
                            System.out.println(response);
                            String body = response.get("body");
                            JSONObject json_test = new JSONObject(body);
                            String success = json_test.getString("success");
                            if (String.valueOf(success).equals("true")) {
                                Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
                                // Removes the row locally without refetching. The position is the
                                // one captured when the row was bound.
                                lists.remove(position);//删除数据源的位置
                                notifyDataSetChanged();//刷新列表


                            } else if (String.valueOf(success).equals("false")) {
                                String errmsg = json_test.getString("errmsg");
                                Toast.makeText(getActivity(), errmsg, Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                // 设置长按事件
                holder.setOnLongClickListener(R.id.ll_content, new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Returning true consumes the long press, so it does not also fire the
                        // click that opens the detail screen.
                        return true;
                    }
                });


            }
        });

    }

    /**
     * Finishes the host activity. It takes a View so it can be named as a layout onClick handler.
     */
    public void back(View v){
        getActivity().finish();
    }

    /**
     * Fetches every task in one GET that carries the token header. On success it stores the data
     * array in dtuList, assigning it when dtuList is null and joining onto it otherwise. Failures
     * are only toasted or logged, so dtuList stays as it was.
     */
    private List<Map<String, String>> updateNews(String page) {
        SharedPreferences editor = getActivity().getSharedPreferences("data", Context.MODE_PRIVATE);
        String token = editor.getString("token", "");
        // Also caches the stored sn in value.
        value = editor.getString("sn", "");

        list = new ArrayList<>();
        String url = "https://203.0.113.10:3000/v1/crontab";
        APIClient client = new APIClient(url);
        client.addHeader("Authorization", token);
        try {
            Map<String, String> response = client.executeGet();
            System.out.println(response);
            String body = response.get("body");
            JSONObject json_test = new JSONObject(body);
            String success = json_test.getString("success");
            if (String.valueOf(success).equals("true")) {
                // onActivityCreated clears dtuList first, so the usual path is this assignment.
                // The join branch runs only when tasks are already loaded.
                if(dtuList==null) {
                    dtuList = json_test.getJSONArray("data");
                }else{
                    dtuList=joinJSONArray(dtuList,json_test.getJSONArray("data"));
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
     * Merges two arrays of objects by serializing each element, joining them with commas, wrapping
     * them in brackets and parsing the text again. Two objects plus three gives a five-element
     * array in the same order. Any exception, such as an element that is not a JSONObject, a null
     * argument or a parse error, makes it return null.
     */
    public static JSONArray joinJSONArray(JSONArray mData, JSONArray array) {
        StringBuffer buffer = new StringBuffer();
        JSONArray array1 = null;
        try {
                int len = mData.length();
                for (int i = 0; i < len; i++) {
                  JSONObject obj = (JSONObject) mData.get(i);
                  if (i == len - 1) {
                             buffer.append(obj.toString());
                         } else {
                                 buffer.append(obj.toString()).append(",");
                            }
                         }
                    int len1 = array.length();
                    // The separator between the halves is added only when the second array has
                    // entries, so an empty second array yields a copy of the first.
                    if (len1 > 0) {
                            buffer.append(",");
                         }
                     for (int i = 0; i < len1; i++) {
                            JSONObject obj = (JSONObject) array.get(i);
                            if (i == len1 - 1) {
                                buffer.append(obj.toString());
                            } else {
                                buffer.append(obj.toString()).append(",");
                            }
                       }
                   // Brackets are added only after both halves are written, so the text parses as
                   // one array.
                   buffer.insert(0, "[").append("]");
                  array1 = new JSONArray(buffer.toString());

            } catch (Exception e) {
                     }
            return array1;
         }



    /**
     * Parses a 'yyyy-MM-ddTHH:mm:ss.SSS' timestamp as UTC and formats it for the given zone in the
     * newline display pattern. A time of 02:30:00.000 becomes 10:30:00 for GMT+8, and the date
     * moves forward when the hour passes midnight. Null yields the current time in the given zone,
     * and unparseable text yields the current time in the device's default zone.
     */
    public String converTime(String srcTime, TimeZone timezone) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        SimpleDateFormat dspFmt = new SimpleDateFormat("yyyy-MM-dd\nHH:mm:ss");
        long result_time;
        if (srcTime == null) {
            result_time = System.currentTimeMillis();
        } else {
            try {
                // 'GMT00:00' has no sign, so it is not a custom offset ID, and getTimeZone falls
                // back to GMT; the source is read as UTC either way.
                sdf.setTimeZone(TimeZone.getTimeZone("GMT00:00"));
                // parse(String) reads only from the start of the text, so a trailing 'Z' or other
                // text after the milliseconds does not make it fail.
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
     * Fetches the device list from the lbs endpoint and keeps its data array in datas for getData.
     * Errors are toasted or logged and leave datas as it was.
     */
    private List<Map<String, Object>> getsn(String page) {

        SharedPreferences editor = getActivity().getSharedPreferences("data", Context.MODE_PRIVATE);
        token = editor.getString("token", "");
        listss = new ArrayList<>();


        String url = "https://203.0.113.10:3000/v1/lbs";
        APIClient client = new APIClient(url);
        client.addHeader("Authorization", token);
        try {
            Map<String, String> response = client.executeGet();
            System.out.println(response);
            String body = response.get("body");
            JSONObject json_test = new JSONObject(body);
            json_test.optString("data");
            String success = json_test.getString("success");
            if (String.valueOf(success).equals("true")) {
                // Stored only on success; getData depends on this field being set before it runs.
                datas = json_test.getJSONArray("data");
                items = new ArrayList<>();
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
     * Turns each device's sn into an unchecked Search entry whose third argument is its index as
     * text, so the third device gets '2'. An entry without an sn is skipped, and its index is not
     * reused.
     */
    private void getData() {
        products = new ArrayList<>();
        // datas stays null when the device list request failed
        if (datas == null) {
            return;
        }
        for (int i = 0; i < datas.length(); i++) {
            try {
                String sn = datas.getJSONObject(i).getString("sn");
                String i_txt = Integer.toString(i);
                products.add(new Search(sn, false, i_txt));
            } catch (Exception E) {
            }
        }
    }

    /*
     时间比较
     */
    public static int getTimeCompareSize(String startTime,String endTime){
        int i = 0; // 解析失败时返回0
        // Both arguments must match this pattern, newline included; nowtime and the converTime
        // outputs do.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd\nHH:mm:ss");
        try {
            Date date1 = dateFormat.parse(startTime);//开始时间
            Date date2 = dateFormat.parse(endTime);//结束时间
            // 1 结束时间小于开始时间 2 开始时间与结束时间相同 3 结束时间大于开始时间
            if(date2.getTime() < date1.getTime()){
                // Here end is before start; the list filter keeps tasks only for this result.
                i = 1;
            }else if(date2.getTime() == date1.getTime()){
                i = 2;
            }else if(date2.getTime() > date1.getTime()){
                i = 3;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Returns 0 if either string fails to parse, and callers treat 0 as not matching any
        // comparison.
        return i;
    }
}
