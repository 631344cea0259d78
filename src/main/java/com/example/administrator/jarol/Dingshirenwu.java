/*
 * Shows a list of scheduled tasks fetched from the crontab endpoint, lets the user create, edit
 * and delete them through dialogs, and loads the device list that feeds the create dialog's
 * multi-select. onCreate first runs the blocking GET calls (updateNews fills dtuList, getsn fills
 * datas), then turns datas into products for the picker and dtuList into dingshibean rows for the
 * ListView. The create and edit dialogs share one Calendar and the same four date/time Button
 * fields, so whichever dialog was opened last owns them. After a successful create or edit,
 * dtuList is cleared and onCreate(null) is called again to refetch and rebuild the whole screen,
 * while a delete only removes the row locally.
 */
package com.example.administrator.jarol;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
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

public class Dingshirenwu extends Activity {
    private ListView listView;
    private ListViewAdapter adapter;
    /**
     * Rows bound to the ListView, rebuilt from dtuList on every onCreate pass; a delete removes an
     * entry here by its adapter position.
     */
    private List<dingshibean> lists;
    /**
     * Raw task array from the last GET; updateNews appends to it when it is not null, so it must
     * be reset to null before any refetch or rows would appear twice.
     */
    private JSONArray dtuList;
    private JSONArray getDtuList;
    private List<Map<String, String>> list;
    String value;
    AlertDialog myDialog;
    AlertDialog getMyDialog;
    /**
     * These four buttons are reassigned each time either dialog opens, so the picker callbacks and
     * the save handler always read the buttons of the most recently opened dialog.
     */
    Button kaishiriqi;
    Button jieshuriqi;
    Button kaishishijian;
    Button jieshushijian;
    /**
     * Device array from the lbs GET; stays null if that request failed, which getData checks for.
     */
    JSONArray datas;
    private MultiSelectPopupWindows productsMultiSelectPopupWindows;
    private LinearLayout linearLayoutProductType;
    /**
     * One Search per device, rebuilt by getData and handed to each new MultiSelectPopupWindows.
     */
    private List<Search> products;
    ArrayList<Map<String, Object>> listss;
    private ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
    ArrayAdapter adapters;
    private Spinner spinner;
    boolean isSpinnerFirst = true;
    /* 存储设备选中状态的字符串*/
    String selectedKeywords = "";
    Button creat;
    String token;
    DateFormat format = DateFormat.getDateTimeInstance();
    TextView shebei;
    List<HomeFragments.MyItem> items;
    String[] mString;
    String shebeis = "";
    String shebeiss = "";
    /**
     * Single Calendar shared by all start and end pickers in both dialogs, so a picker opens on
     * whatever date or time any picker last set, not on the value shown in its own button.
     */
    Calendar calendar = Calendar.getInstance(Locale.CHINA);

    private SwipeMenuLayout swipeMenuLayout;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dingshirenwu);
        // Must run before the row-building loop below, since that loop reads dtuList
        // synchronously.
        updateNews("0");
        // getsn has to fill datas before getData reads it; reversing these calls would leave
        // products empty.
        getsn("");
        mString = new String[2];
        mString[0] = "通讯";
        mString[1] = "信息";
        // getData only reads datas, so its result is only as fresh as the getsn call just above.
        getData();
        listView = (ListView) findViewById(R.id.listView);
        creat = (Button) findViewById(R.id.creat);
        creat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on every tap, so the listeners below are bound to this
                // dialog's views only.
                myDialog = new AlertDialog.Builder(Dingshirenwu.this).create();
                myDialog.show();
                // Clears the previous selection so a new task does not inherit the scope chosen
                // for the last one.
                selectedKeywords = "";
                myDialog.getWindow().setContentView(R.layout.dingshitanchuang);
                // Clearing FLAG_ALT_FOCUSABLE_IM lets the EditTexts in this AlertDialog receive
                // focus and bring up the soft keyboard.
                myDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                //弹出浮层上午中午时间选择
                kaishiriqi = (Button) myDialog.getWindow().findViewById(R.id.kaishiriqi);
                jieshuriqi = (Button) myDialog.getWindow().findViewById(R.id.jieshuriqi);
                kaishishijian = (Button) myDialog.getWindow().findViewById(R.id.kaishishijian);
                jieshushijian = (Button) myDialog.getWindow().findViewById(R.id.jieshushijian);
                //多选设置
                linearLayoutProductType = (LinearLayout) myDialog.getWindow().findViewById(R.id.linearLayout_product_type);
                shebei = (TextView) myDialog.getWindow().findViewById(R.id.shebeia);
                linearLayoutProductType.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A new popup is made on each tap of the device row, so its dismiss
                        // listener always reads this popup's item list.
                        productsMultiSelectPopupWindows = new MultiSelectPopupWindows(myDialog.getContext(), linearLayoutProductType, 160, products);
                        productsMultiSelectPopupWindows.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                // The selection string is rebuilt from scratch on each dismiss, so
                                // unchecking a device drops it from the scope.
                                selectedKeywords = "";
                                for (int i = 0; i < productsMultiSelectPopupWindows.getItemList().size(); i++) {
                                    Search search = productsMultiSelectPopupWindows.getItemList().get(i);
                                    if (search.isChecked()) {
                                        selectedKeywords = selectedKeywords + "," + search.getKeyWord();
                                    }
                                    // Leading-comma trimming runs after each item, so the result
                                    // stays comma-joined without a leading comma; with A checked,
                                    // B unchecked and C checked it goes ",A" then "A", then "A,C".
                                    if (!selectedKeywords.isEmpty()) {
                                        if (selectedKeywords.substring(0, 1).equals(",")) {
                                            selectedKeywords = selectedKeywords.substring(1, selectedKeywords.length());
                                        }
                                    }
                                    shebei.setText(selectedKeywords);
                                }
                            }
                        });
                    }
                });
                //时间戳规则
                myDialog.getWindow().findViewById(R.id.shijianguize).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Dingshirenwu.this, shijianguize.class);
                        Bundle bundle = new Bundle();

                        startActivity(intent);
                    }
                });

                myDialog.getWindow().findViewById(R.id.kaishiriqi).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The picker opens on the shared calendar's date, and choosing a date also
                        // writes that date back into the calendar.
                        DatePickerDialog datePickerDialog = new DatePickerDialog(Dingshirenwu.this, new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                                calendar.set(Calendar.YEAR, year);
                                calendar.set(Calendar.MONTH, month);
                                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                                // DatePicker months are zero-based, so month 0 is shown as 1; day
                                // and month are not zero-padded, so the third of the first month
                                // reads as "3" and "1".
                                kaishiriqi.setText(year + "-" + (month + 1) + "-" + dayOfMonth);
                            }
                        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                        datePickerDialog.show();
                    }
                });
                myDialog.getWindow().findViewById(R.id.jieshuriqi).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DatePickerDialog datePickerDialog = new DatePickerDialog(Dingshirenwu.this, new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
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
                    public void onClick(View v) {
                        // The final true argument selects the 24-hour layout, matching the
                        // HOUR_OF_DAY value stored in the calendar.
                        TimePickerDialog timePickerDialog = new TimePickerDialog(Dingshirenwu.this, new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                calendar.set(Calendar.MINUTE, minute);
                                // Hours and minutes are not padded, so 8:05 appears as "8:5", and
                                // that text is what the save handler sends.
                                kaishishijian.setText(hourOfDay + ":" + minute);
                            }
                        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
                        timePickerDialog.show();
                    }
                });
                myDialog.getWindow().findViewById(R.id.jieshushijian).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TimePickerDialog timePickerDialog = new TimePickerDialog(Dingshirenwu.this, new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                calendar.set(Calendar.MINUTE, minute);
                                jieshushijian.setText(hourOfDay + ":" + minute);
                            }
                        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
                        timePickerDialog.show();
                    }
                });

                // Dismisses without saving; any picks already written into the shared calendar
                // stay there.
                myDialog.getWindow().findViewById(R.id.creatclose).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        myDialog.dismiss();
                    }
                });
                // Save reads every value from the widgets at tap time, so untouched date or time
                // buttons are sent with whatever text their layout gives them.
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
                        SharedPreferences editor = getSharedPreferences("data", MODE_PRIVATE);
                        token = editor.getString("token", "");
                        String url = "https://203.0.113.10:3000/v1/crontab";
                        APIClient client = new APIClient(url);
                        client.addHeader("Authorization", token);
                        client.addParam("name", mingcheng_txt);
                        // scope is the comma-joined device list built by the popup's dismiss
                        // listener; it is empty if the popup was never opened or nothing was
                        // checked.
                        client.addParam("scope",selectedKeywords);
                        client.addParam("command", mingling_txt);
                        // Date and time button texts are joined with a space and given ":00"
                        // seconds, so "2024-1-3" and "8:5" are sent as "2024-1-3 8:5:00".
                        client.addParam("date_begin", kaishi_txt + " " + kaishis_txt + ":00");
                        client.addParam("date_end", jieshu_txt + " " + jieshus_txt + ":00");
                        client.addParam("rule", guize_txt);
                        try {
                            // The call blocks until the server answers; the returned map carries
                            // the response text under "body".
                            Map<String, String> response = client.executePost();
                            System.out.println(response);
                            String body = response.get("body");
                            JSONObject json_test = new JSONObject(body);
                            String success = json_test.getString("success");
                            // Android's org.json getString renders a JSON boolean as the text
                            // "true" or "false", so both forms of the success flag land in one of
                            // these branches.
                            if (String.valueOf(success).equals("true")) {
                                Toast.makeText(Dingshirenwu.this, "添加成功", Toast.LENGTH_SHORT).show();
                                myDialog.dismiss();
                                // dtuList is cleared first because updateNews appends when it is
                                // non-null; onCreate(null) then refetches, rebinds views and
                                // replaces the adapter.
                                dtuList = null;
                                Dingshirenwu.this.onCreate(null);
                            } else if (String.valueOf(success).equals("false")) {
                                String errmsg = json_test.getString("errmsg");
                                // Only this exact error text sends the user to Login with
                                // FLAG_ACTIVITY_CLEAR_TOP; the error toast is shown in every
                                // failure case.
                                if (errmsg.equals("token无效")) {
                                    Intent n = new Intent(Dingshirenwu.this, Login.class);
                                    n.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(n);
                                }
                                Toast.makeText(Dingshirenwu.this, errmsg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

        });
        // A new list each pass, so rows from an earlier onCreate run are not kept.
        lists = new ArrayList<>();

        // dtuList is still null when the GET failed or returned success false, and then the list
        // stays empty.
        if (dtuList != null) {
            for (int i = 0; i < dtuList.length(); i++) {
                try {
                    dingshibean bean = new dingshibean();
                    String name = dtuList.getJSONObject(i).getString("name");
                    // The scope arrives as a JSON array string; stripping brackets and quotes
                    // turns ["a","b"] into a,b for display.
                    String scope = dtuList.getJSONObject(i).getString("scope").replace("[", "").replace("]", "").replace("\"", "");
                    String command = dtuList.getJSONObject(i).getString("command");
                    String date_begin = dtuList.getJSONObject(i).getString("date_begin");
                    String date_end = dtuList.getJSONObject(i).getString("date_end");
                    String id = dtuList.getJSONObject(i).getString("_id");
                    String rule = dtuList.getJSONObject(i).getString("rule");
                    // Stored times become "yyyy-MM-dd\nHH:mm:ss" text in GMT+8; the edit dialog
                    // later splits that text at the newline.
                    date_begin = converTime(date_begin, TimeZone.getTimeZone("GMT+8"));
                    date_end = converTime(date_end, TimeZone.getTimeZone("GMT+8"));
                    bean.setName(name);
                    bean.setScope(scope);
                    bean.setDate_begin(date_begin);
                    bean.setDate_end(date_end);
                    bean.setRule(rule);
                    bean.setCommand(command);
                    bean.setId(id);
                    lists.add(bean);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        }

        // The anonymous adapter reads lists directly, so the delete handler can change lists and
        // then refresh through this adapter's notifyDataSetChanged.
        listView.setAdapter(new CommonAdapter<dingshibean>(Dingshirenwu.this, lists, R.layout.dingshi_item) {

            @Override
            public void convert(ViewHolder holder, dingshibean testBean, int position, View convertView) {
                holder.setText(R.id.list1, testBean.getName());
                holder.setText(R.id.list2, testBean.getScope());
                holder.setText(R.id.list3, testBean.getDate_begin());
                holder.setText(R.id.list4, testBean.getDate_end());
                if (position % 1 == 0) {
                    ((SwipeMenuLayout) holder.getConvertView()).setIos(true)
                            .setLeftSwipe(true);
                } else {
                    ((SwipeMenuLayout) holder.getConvertView()).setIos(true)
                            .setLeftSwipe(false);
                }

                // Tapping the row body opens the detail screen with the bean's fields already
                // converted for display.
                holder.setOnClickListener(R.id.ll_content, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Dingshirenwu.this, Dingshixiangqing.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("name", testBean.getName());
                        bundle.putString("scope", testBean.getScope());
                        bundle.putString("command", testBean.getCommand());
                        bundle.putString("date_begin", testBean.getDate_begin());
                        bundle.putString("date_end", testBean.getDate_end());
                        bundle.putString("rule", testBean.getRule());
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });
                holder.setOnClickListener(R.id.btn_zd, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opening the edit dialog reassigns the shared date/time button fields to
                        // this dialog's buttons, taking them away from any create dialog still in
                        // memory.
                        getMyDialog = new AlertDialog.Builder(Dingshirenwu.this).create();
                        getMyDialog.show();
                        getMyDialog.getWindow().setContentView(R.layout.dingshichuangkous);
                        getMyDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                        kaishiriqi = (Button) getMyDialog.getWindow().findViewById(R.id.kaishiriqi);
                        jieshuriqi = (Button) getMyDialog.getWindow().findViewById(R.id.jieshuriqi);
                        kaishishijian = (Button) getMyDialog.getWindow().findViewById(R.id.kaishishijian);
                        jieshushijian = (Button) getMyDialog.getWindow().findViewById(R.id.jieshushijian);
                        //时间戳规则
                        getMyDialog.getWindow().findViewById(R.id.shijianguize).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(Dingshirenwu.this, shijianguize.class);
                                Bundle bundle = new Bundle();

                                startActivity(intent);
                            }
                        });

                        EditText mingcheng = (EditText) getMyDialog.getWindow().findViewById(R.id.mingcheng);
                        TextView shebei = (TextView) getMyDialog.getWindow().findViewById(R.id.shebei);
                        EditText mingling = (EditText) getMyDialog.getWindow().findViewById(R.id.mingling);
                        EditText guize = (EditText) getMyDialog.getWindow().findViewById(R.id.guize);
                        // The form is prefilled from the row's bean, so a save without edits sends
                        // back the displayed values.
                        mingcheng.setText(testBean.getName());
                        shebei.setText(testBean.getScope());
                        mingling.setText(testBean.getCommand());
                        guize.setText(testBean.getRule());
                        // Display strings look like "yyyy-MM-dd\nHH:mm:ss": the date is the text
                        // before the newline and the time is the text after it minus its last
                        // three characters, so "08:05:00" becomes "08:05"; a string without a
                        // newline makes indexOf return -1 and substring throw.
                        String riqi = testBean.getDate_begin().substring(0, (testBean.getDate_begin().indexOf("\n")));
                        String shijian = testBean.getDate_begin().substring((testBean.getDate_begin().indexOf("\n") + 1), testBean.getDate_begin().length() - 3);
                        String riqis = testBean.getDate_end().substring(0, (testBean.getDate_end().indexOf("\n")));
                        String shijians = testBean.getDate_end().substring((testBean.getDate_end().indexOf("\n") + 1), testBean.getDate_end().length() - 3);
                        kaishishijian.setText(shijian);
                        kaishiriqi.setText(riqi);
                        jieshuriqi.setText(riqis);
                        jieshushijian.setText(shijians);

                        // These pickers start from the shared calendar, not from the row's stored
                        // times, so they may open on an unrelated date.
                        getMyDialog.getWindow().findViewById(R.id.kaishiriqi).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DatePickerDialog datePickerDialog = new DatePickerDialog(Dingshirenwu.this, new DatePickerDialog.OnDateSetListener() {
                                    @Override
                                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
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
                            public void onClick(View v) {
                                DatePickerDialog datePickerDialog = new DatePickerDialog(Dingshirenwu.this, new DatePickerDialog.OnDateSetListener() {
                                    @Override
                                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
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
                            public void onClick(View v) {
                                TimePickerDialog timePickerDialog = new TimePickerDialog(Dingshirenwu.this, new TimePickerDialog.OnTimeSetListener() {
                                    @Override
                                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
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
                            public void onClick(View v) {
                                TimePickerDialog timePickerDialog = new TimePickerDialog(Dingshirenwu.this, new TimePickerDialog.OnTimeSetListener() {
                                    @Override
                                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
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
                            public void onClick(View v) {
                                getMyDialog.dismiss();
                            }
                        });
                        // Save reads the current widget texts and sends them with the row's id;
                        // the scope comes from the TextView, which this dialog only fills from the
                        // bean.
                        getMyDialog.getWindow().findViewById(R.id.creatsuc).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String id = testBean.getId();
                                EditText mingcheng = (EditText) getMyDialog.getWindow().findViewById(R.id.mingcheng);
                                TextView shebei = (TextView) getMyDialog.getWindow().findViewById(R.id.shebei);
                                EditText mingling = (EditText) getMyDialog.getWindow().findViewById(R.id.mingling);
                                EditText guize = (EditText) getMyDialog.getWindow().findViewById(R.id.guize);
                                String mingcheng_txt = mingcheng.getText().toString();
                                String shebei_txt = shebei.getText().toString();
                                String mingling_txt = mingling.getText().toString();
                                String kaishi_txt = kaishiriqi.getText().toString();
                                String jieshu_txt = jieshuriqi.getText().toString();
                                String kaishis_txt = kaishishijian.getText().toString();
                                String jieshus_txt = jieshushijian.getText().toString();
                                String guize_txt = guize.getText().toString();
                                SharedPreferences editor = getSharedPreferences("data", MODE_PRIVATE);
                                token = editor.getString("token", "");
                                String url = "https://203.0.113.10:3000/v1/crontab";
                                APIClient client = new APIClient(url);
                                client.addHeader("Authorization", token);
                                client.addParam("id", id);
                                client.addParam("name", mingcheng_txt);
                                client.addParam("scope", shebei_txt);
                                client.addParam("command", mingling_txt);
                                // The same "date time:00" format as create: an untouched start
                                // time "08:05" goes back as "08:05:00".
                                client.addParam("date_begin", kaishi_txt + " " + kaishis_txt + ":00");
                                client.addParam("date_end", jieshu_txt + " " + jieshus_txt + ":00");
                                client.addParam("rule", guize_txt);
                                try {
                                    // executePuts is APIClient's update call here; its response is
                                    // read the same way as in create.
                                    Map<String, String> response = client.executePuts();
                                    System.out.println(response);
                                    String body = response.get("body");
                                    JSONObject json_test = new JSONObject(body);
                                    String success = json_test.getString("success");
                                    if (String.valueOf(success).equals("true")) {
                                        Toast.makeText(Dingshirenwu.this, "修改成功", Toast.LENGTH_SHORT).show();
                                        getMyDialog.dismiss();
                                        // Same reset-and-rebuild as after create, so the edited
                                        // row comes back from the server rather than being patched
                                        // in place.
                                        dtuList = null;

                                        Dingshirenwu.this.onCreate(null);
                                    } else if (String.valueOf(success).equals("false")) {
                                        String errmsg = json_test.getString("errmsg");
                                        if (errmsg.equals("token无效")) {
                                            Intent n = new Intent(Dingshirenwu.this, Login.class);
                                            n.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(n);
                                        }
                                        Toast.makeText(Dingshirenwu.this, errmsg, Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                    }
                });

                // Delete needs no confirmation; it sends the row's id to the same crontab
                // endpoint.
                holder.setOnClickListener(R.id.btn_delete, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final String id = testBean.getId();
                        ((SwipeMenuLayout) holder.getConvertView()).quickClose();
                        SharedPreferences editor = getSharedPreferences("data", MODE_PRIVATE);
                        token = editor.getString("token", "");
                        value = editor.getString("sn", "");
                        Toast.makeText(Dingshirenwu.this, value, Toast.LENGTH_SHORT).show();
                        String url = "https://203.0.113.10:3000/v1/crontab";
                        APIClient client = new APIClient(url);
                        client.addHeader("Authorization", token);
                        client.addParam("id", id);
                        try {
                            Map<String, String> response = client.executeDelete();
                            System.out.println(response);
                            String body = response.get("body");
                            JSONObject json_test = new JSONObject(body);
                            String success = json_test.getString("success");
                            if (String.valueOf(success).equals("true")) {
                                Toast.makeText(Dingshirenwu.this, "删除成功", Toast.LENGTH_SHORT).show();
                                // position is the index this row was bound with; removing it and
                                // notifying the adapter refreshes the list without refetching.
                                lists.remove(position);
                                notifyDataSetChanged();
                            } else if (String.valueOf(success).equals("false")) {
                                String errmsg = json_test.getString("errmsg");
                                Toast.makeText(Dingshirenwu.this, errmsg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });

                // Returning true marks the long press as handled, so no other long-press handling
                // runs for the row body.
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
     * Blocking GET of all tasks into dtuList; when dtuList already holds data the new array is
     * joined after it instead of replacing it.
     */
    private List<Map<String, String>> updateNews(String page) {

        SharedPreferences editor = getSharedPreferences("data", MODE_PRIVATE);
        // A missing token falls back to an empty Authorization header, which the server then has
        // to reject.
        String token = editor.getString("token", "");
        value = editor.getString("sn", "");
        String url = "https://203.0.113.10:3000/v1/crontab";
        list = new ArrayList<Map<String, String>>();
        APIClient client = new APIClient(url);
        client.addHeader("Authorization", token);
        try {
            Map<String, String> response = client.executeGet();
            System.out.println(response);
            String body = response.get("body");
            JSONObject json_test = new JSONObject(body);
            String success = json_test.getString("success");
            if (String.valueOf(success).equals("true")) {
                // The first fetch sets dtuList directly; later fetches without a prior reset go
                // through joinJSONArray.
                if (dtuList == null) {
                    dtuList = json_test.getJSONArray("data");
                } else {
                    dtuList = joinJSONArray(dtuList, json_test.getJSONArray("data"));
                }
            } else if (String.valueOf(success).equals("false")) {
                // An error is only shown as a toast; dtuList keeps its earlier value, which is
                // null on the first call.
                String errmsg = json_test.getString("errmsg");
                Toast.makeText(Dingshirenwu.this, errmsg, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 两个JSONArray 合成 一个JSONArray
     */
    public static JSONArray joinJSONArray(JSONArray mData, JSONArray array) {
        // Returns null when anything in the try block throws, for example an element that is not a
        // JSONObject and fails the cast.
        JSONArray array1 = null;
        StringBuffer buffer = new StringBuffer();
        try {
            // Each object is written out with toString and comma-separated, then the text is
            // parsed again into a new array.
            int len = mData.length();
            for (int i = 0; i < len; i++) {
                JSONObject obj1 = (JSONObject) mData.get(i);
                if (i == len - 1) {
                    buffer.append(obj1.toString());//最后一行不打逗号
                } else {
                    buffer.append(obj1.toString()).append(",");
                }
            }
            int len1 = array.length();
            // A separating comma is added only when the second array has elements, so joining
            // [a,b] with [] gives [a,b].
            if (len1 > 0)
                buffer.append(",");
            for (int i = 0; i < len1; i++) {
                JSONObject obj1 = (JSONObject) array.get(i);
                if (i == len1 - 1) {
                    buffer.append(obj1.toString());//最后一行不打逗号
                } else {
                    buffer.append(obj1.toString()).append(",");
                }
            }
            // 在数组头尾加上中括号[和]
            buffer.insert(0, "[").append("]");
            // Reparsing gives the caller a new array; with two objects in each input the text is
            // "[o1,o2,o3,o4]" and the result has four elements.
            array1 = new JSONArray(buffer.toString());
        } catch (Exception e) {
        }
        return array1;
    }

    /**
     * Public with a View parameter, the form a layout onClick attribute can call; it closes this
     * screen.
     */
    public void back(View v) {
        Dingshirenwu.this.finish();
    }


    /**
     * Reads an ISO-style timestamp as GMT and formats it for targetZone as date, newline, time;
     * for GMT+8, 16:30 GMT shows as 00:30:00 on the following day's date.
     */
    public String converTime(String srcTime,
                             TimeZone targetZone) {
        long result_time = 0;
        SimpleDateFormat sdf = new SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ss.SSS");
        // The newline between date and time is what lets the edit dialog split the display string
        // back into date and time.
        SimpleDateFormat dspFmt = new SimpleDateFormat("yyyy-MM-dd\nHH:mm:ss");
        // A null source yields the current time, still formatted for targetZone.
        if (srcTime == null) {
            result_time = System.currentTimeMillis();
        } else {
            try {
                // An ID of this form is not valid for getTimeZone, so it falls back to GMT and the
                // source is parsed as GMT; SimpleDateFormat.parse ignores trailing text such as a
                // "Z" after the milliseconds.
                sdf.setTimeZone(TimeZone.getTimeZone("GMT00:00"));
                Date result_date = sdf.parse(srcTime);
                result_time = result_date.getTime();
            } catch (Exception e) {
                result_time = System.currentTimeMillis();
                dspFmt.setTimeZone(TimeZone.getDefault());
                return dspFmt.format(result_time);
            }
        }
        dspFmt.setTimeZone(targetZone);
        return dspFmt.format(result_time);
    }

    /**
     * Blocking GET of the device list into datas; getData turns that array into the picker's
     * choices.
     */
    private List<Map<String, Object>> getsn(String page) {

        SharedPreferences editor = getSharedPreferences("data", MODE_PRIVATE);
        token = editor.getString("token", "");
        String url = "https://203.0.113.10:3000/v1/lbs";
        listss = new ArrayList<Map<String, Object>>();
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
                // datas is set only on success; after a failure or exception it keeps its earlier
                // value, which is null on first entry.
                datas = json_test.getJSONArray("data");
                items = new ArrayList<HomeFragments.MyItem>();
            } else if (String.valueOf(success).equals("false")) {
                String errmsg = json_test.getString("errmsg");
                Toast.makeText(this, errmsg, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return listss;
    }



    /**
     * Rebuilds products from datas, leaving an empty list when no device data arrived so the
     * multi-select opens empty instead of failing.
     */
    private void getData() {
        products = new ArrayList<Search>();
        // the device list may be missing when the request failed
        if (datas == null) {
            return;
        }
        // Each device becomes a Search built from its sn, false and its index as a string, keeping
        // the order of the server array.
        for (int i = 0; i < datas.length(); i++) {
            try {
                String sn = datas.getJSONObject(i).getString("sn");
                String i_txt = Integer.toString(i);
                products.add(new Search(sn, false,i_txt));
            } catch (Exception e) {

            }
        }
    }
}
