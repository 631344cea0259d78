/*
 * Shows live readings for the unit whose serial is stored under "sn" and sends it commands.
 * Readings arrive on the MQTT topic myTopic plus that serial: the Paho callback posts each message
 * to a main-thread Handler, which parses the JSON payload into the text views and indicator
 * buttons. Commands are hex strings posted over HTTP through APIClient with the stored token, from
 * the run and stop buttons, the dial set point, and a parameter menu (prg, up, down, ENTER) whose
 * groups and limits come from the rule that guize() fetches. A scheduled task reconnects the MQTT
 * client every ten seconds, so onCreate must create the client in init() and assign the Handler
 * before that task starts.
 */
package com.example.administrator.jarol;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.SDKInitializer;
import com.example.administrator.jarol.view.SwipeMenuLayout;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All screen state lives in fields shared by the click listeners, the Handler and the dial
 * listeners, which run on the main thread; the Paho callbacks, the reconnect task and the connect
 * thread only use mclient and post messages to handler.
 */
public class FrequencyControl extends AppCompatActivity{
    private Button btnSendMessage;
    private EditText sendMessage;
    private EditText sendTopic;
    private TempControlView tempControl;
    TextView text;
    Button run,stop,up,down,ENTER;
    int enter=0;
    Button rights;
    String HZ_txt,V_txt,A_txt; //频率，输入的电压，输出的电流
    /**
     * mingling holds the last dial command built by the temperature change listener;
     * mingling_guanbi is what the stop button sends, and the Handler switches it between two
     * values depending on the fault code under key "8000".
     */
    String mingling,mingling_guanbi="010620000005";
    /**
     * While status key "f002" reads "2", locall flips between 1 and 2 on each message, so local_bg
     * alternates between lit and unlit.
     */
    int locall=1;
    String HZ_chuan;
    String LOC;
    //mqtt
    private String clientId="sda";  //客户端标志（同一个账户id需要区分）
    private String userName;
    private String password;
    /**
     * The host comes from the app.server system property when it is set, otherwise from the
     * built-in default; the port is fixed at 1883.
     */
    private String host="tcp://"+System.getProperty("app.server","203.0.113.10")+":1883";//服务器地址（协议+地址+端口号）
    private MqttClient mclient;
    private MqttConnectOptions options;
    private Handler handler;//异步处理，更新UI
    private String myTopic = "new/data/formatted/";//订阅消息的主题
    String myTopics;
    private ListView listView;
    private TimerTask mTimerTask;
    private Handler mHandler;
    private Timer mTimer=new Timer(true);
    /**
     * Set from the spinner and used only for the manual publish in Handler case 4; the one
     * subscribe call uses QoS 1 regardless of this value.
     */
    private int qos;
    private Spinner spinner;
    TextView text_v,text_a,temp_t, text_hz,text_v_m,text_tune,text_local,text_v_a1,text_v_a2,text_fwd,prg_txt1;
    private Button close;
    Button prg;
    TextView prg_txt2,prg_txt4,prg_txt4_get;
    EditText prg_txt3;
    TextView guizetxt;
    RelativeLayout prg_rel;
    RelativeLayout prg_rels,zuihou_prg;
    LinearLayout prg_lin;//上下界面

    private ArrayList<HashMap<String, Object>> data= new ArrayList<HashMap<String, Object>>();
    TextView txt;
    TextView data_msg;
    String value;
    String[] array1={"","","","","","","","","","","","","",""};
    String[] mString;
    /**
     * Last value of status key "3000", or "3" when that key is absent; it picks which reading
     * cycle the rights button uses, and "1" or "2" lights run_bg.
     */
    String zhuangtai="3";
    /**
     * Index of the reading on the main display; starting at 5 makes the first rights press land on
     * 1 in either cycle.
     */
    int liangdeng=5;
    int prg_4=0;//上下界面数字变化
    Button tune_bg,v_bg,hz_bg,fwd_bg,run_bg,local_bg,a_bg;
    Drawable btnDrawable,nobtnDrawable;
    int ming;
    /**
     * Upper limit for prg_4, read from rule under the chosen group key plus "_MAX", or "20" when
     * rule has no such key.
     */
    String get_max;
    String getMingling;
    String prg_cmd;//最终地址
    String prg_dizhi;
    String prg_2;//上界面设置读取
    String prg_zhongjian;//中界面设置读取
    int prg4Number;
    String prg_4s;//输入值显示位转换
    String rule,setting;//规则
    /**
     * JSON text of the per-index entries for the chosen group, taken from setting, or "无" when
     * setting has no entry for that group.
     */
    String getguize;//设置读取规则

    private SwipeMenuLayout swipeMenuLayout;
    private List<TestBean> lists;
    private HashMap<String, TestBean> testBeanMap;

    String control_jac,setting_jac;
    TextView textSpare;
    private JSONArray dtuList;
    private JSONArray mqttList;
    private ListViewAdapter adapter;
    int prg_int=0,prg_jiemian=0;//数组：上下；prg_jiemian:0默认，1上下，2中间，3最后
    private List<Map<String, String>> list;
    APIClient client;
    JSONObject statusJson;
    String getmqtt="null";//获取的返回值
    String minglingdizhi="null";//发送的地址（切割后）
    String temp1 = "0";
    /**
     * Always four hex digits, because the dial listener pads it before appending it to the
     * set-point command.
     */
    String dest="0000";
    String cuowu="0";
    String max;
    int max_in=1;
    int maxs;
    int tmp=0;
    /**
     * Upper bound of the dial, recomputed from each status message as the "f00a" limit divided by
     * 100; 50 matches the default limit of "5000".
     */
    int max_temp=50;
    float b;
    int i;
    String V_m_txt;
    String v_a1_txt;
    String v_a2_txt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.frequencycontrol);

        guize();
        // btnDrawable marks a lit indicator and nobtnDrawable an unlit one; every indicator button
        // on this screen switches between just these two.
        Resources resources = BMapManager.getContext().getResources();
        btnDrawable = resources.getDrawable(R.drawable.bg_circle_ture);
        nobtnDrawable = resources.getDrawable(R.drawable.bg_circle_false);
        // The "sn" value picks both the MQTT topic and the target of each HTTP command, and
        // "token" goes with every command; missing keys give empty strings.
        SharedPreferences editor=getSharedPreferences("data",MODE_PRIVATE);

        text_v_m=(TextView)findViewById(R.id.text_v_m);
        text_fwd=(TextView)findViewById(R.id.text_fwd);
        zuihou_prg=(RelativeLayout) findViewById(R.id.zuihou_prg);

        text_tune=(TextView)findViewById(R.id.text_tune);

        prg_rel=(RelativeLayout)findViewById(R.id.prg_rel);
        prg_rels=(RelativeLayout)findViewById(R.id.prg_rels);

        prg_txt4_get=(TextView)findViewById(R.id.prg_txt4_get);
        guizetxt=(TextView)findViewById(R.id.guizetxt);
        up=(Button)findViewById(R.id.up);
        prg_lin=(LinearLayout) findViewById(R.id.prg_lin);
        down=(Button)findViewById(R.id.down);
        text_v=(TextView)findViewById(R.id.text_v);
        text_a=(TextView)findViewById(R.id.text_a);
        temp_t=(TextView)findViewById(R.id.temp);
        text_hz=(TextView)findViewById(R.id.text_hz);

        prg=(Button)findViewById(R.id.prg);//默认
        prg_txt1=(TextView)findViewById(R.id.prg_txt1);
        prg_txt2=(TextView)findViewById(R.id.prg_txt2);
        prg_txt3=(EditText)findViewById(R.id.prg_txt3);
        prg_txt4=(TextView)findViewById(R.id.prg_txt4);

        text_v_a1=(TextView) findViewById(R.id.text_v_a1);
        text_v_a2=(TextView) findViewById(R.id.text_v_a2);
        text_local=(TextView)findViewById(R.id.text_local);

        run_bg=(Button)findViewById(R.id.run_bg);
        local_bg=(Button)findViewById(R.id.local_bg);
        fwd_bg=(Button)findViewById(R.id.fwd_bg);
        tune_bg=(Button)findViewById(R.id.tune_bg);
        v_bg=(Button)findViewById(R.id.v_bg);
        a_bg=(Button)findViewById(R.id.a_bg);
        hz_bg=(Button)findViewById(R.id.hz_bg);

        rights=(Button) findViewById(R.id.rights);
        value=editor.getString("sn","");
        token=editor.getString("token","");
        zuihou_prg.setVisibility(View.GONE);
        guizetxt.setVisibility(View.GONE);
        // prg steps back through the menu levels in prg_jiemian: 0 (readings) opens 1 (group
        // list), 1 returns to 0, 2 (index picker) returns to 1, and 3 (value entry) returns to 2.
        // ENTER in ButtonListener makes the forward moves.
        prg.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (prg_jiemian==0){
                    prg_rel.setVisibility(View.GONE);
                    prg_rels.setVisibility(View.VISIBLE);
                    prg_txt1.setVisibility(View.VISIBLE);
                    // prg_int is not reset, so reopening the list shows the group chosen last
                    // time.
                    prg_txt1.setText(str1[prg_int]);
                    prg_jiemian=1;
                }
                else if (prg_jiemian==1){
                    prg_rel.setVisibility(View.VISIBLE);
                    prg_rels.setVisibility(View.GONE);
                    prg_jiemian=0;
                }
                else if (prg_jiemian==2){
                    prg_rel.setVisibility(View.GONE);
                    prg_lin.setVisibility(View.GONE);
                    prg_rels.setVisibility(View.VISIBLE);
                    prg_txt1.setVisibility(View.VISIBLE);
                    guizetxt.setVisibility(View.GONE);
                    prg_txt1.setText(str1[prg_int]);
                    prg_jiemian=1;
                }
                else if(prg_jiemian==3){
                    prg_lin.setVisibility(View.VISIBLE);
                    prg_rel.setVisibility(View.GONE);
                    zuihou_prg.setVisibility(View.GONE);
                    prg_rels.setVisibility(View.VISIBLE);
                    prg_txt3.setVisibility(View.GONE);
                    guizetxt.setVisibility(View.VISIBLE);
                    prg_txt2.setVisibility(View.VISIBLE);
                    prg_txt4.setVisibility(View.VISIBLE);
                    prg_jiemian=2;
                }
            }
        });

        tempControl=(TempControlView)findViewById(R.id.temp_control);
        text=(TextView)findViewById(R.id.text);
        ENTER=(Button)findViewById(R.id.ENTER);
        tempControl.setTemp(0, max_temp, 0);//进度条
        text.setText("0");
        run=(Button)findViewById(R.id.run);
        stop=(Button)findViewById(R.id.stop);

        // Cycles the main display through the readings and lights the matching indicator. With
        // zhuangtai "3" the cycle is 1 text_v_m, 2 text_v_a1, 3 text_v_a2, 4 text_a, 5 text_hz;
        // otherwise it is 1 text_v_m, 2 text_v, 3 text_a, 4 text_hz.
        rights.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (zhuangtai.equals("3")){
                    // Example: liangdeng 5 becomes 6 and is reset to 1; liangdeng 3 becomes 4.
                    if (liangdeng<=5){
                        liangdeng=liangdeng+1;
                    }
                    if (liangdeng==6){
                        liangdeng=1;
                    }
                    if (liangdeng==1){
                        hz_bg.setBackground(nobtnDrawable);a_bg.setBackground(nobtnDrawable);
                        text_hz.setVisibility(View.GONE);text_a.setVisibility(View.GONE);
                        text_v.setVisibility(View.GONE);text_v_a2.setVisibility(View.GONE);text_v_a1.setVisibility(View.GONE);
                        v_bg.setBackground(btnDrawable);text_v_m.setVisibility(View.VISIBLE);
                    }
                    if (liangdeng==2){
                        hz_bg.setBackground(nobtnDrawable);
                        a_bg.setBackground(nobtnDrawable);text_hz.setVisibility(View.GONE);text_a.setVisibility(View.GONE);
                        text_v_m.setVisibility(View.GONE);v_bg.setBackground(btnDrawable);
                        text_v.setVisibility(View.GONE);
                        text_v_a2.setVisibility(View.GONE);text_v_a1.setVisibility(View.VISIBLE);
                    }
                    if (liangdeng==3){
                        hz_bg.setBackground(nobtnDrawable);a_bg.setBackground(nobtnDrawable);
                        text_hz.setVisibility(View.GONE);text_a.setVisibility(View.GONE);text_v_m.setVisibility(View.GONE);
                        v_bg.setBackground(btnDrawable);text_v.setVisibility(View.GONE);
                        text_v_a1.setVisibility(View.GONE);
                        text_v_a2.setVisibility(View.VISIBLE);
                    }
                    if (liangdeng==4){
                        hz_bg.setBackground(nobtnDrawable);
                        v_bg.setBackground(nobtnDrawable);text_hz.setVisibility(View.GONE);text_v.setVisibility(View.GONE);text_v_m.setVisibility(View.GONE);
                        a_bg.setBackground(btnDrawable);text_v_a1.setVisibility(View.GONE);text_v_a2.setVisibility(View.GONE);

                        text_a.setVisibility(View.VISIBLE);
                    }
                    if (liangdeng==5){
                        v_bg.setBackground(nobtnDrawable);a_bg.setBackground(nobtnDrawable);
                        text_v.setVisibility(View.GONE);text_v_m.setVisibility(View.GONE);text_a.setVisibility(View.GONE);
                        hz_bg.setBackground(btnDrawable);
                        text_hz.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    // Here the range is 1 to 4: from 4 the increment gives 5, which resets to 1,
                    // and a 5 left over from the other cycle is not incremented and also resets to
                    // 1.
                    if (liangdeng<=4){
                        liangdeng=liangdeng+1;
                    }
                    if (liangdeng>=5){
                        liangdeng=1;
                    }
                    if (liangdeng==1){
                        hz_bg.setBackground(nobtnDrawable);a_bg.setBackground(nobtnDrawable);
                        text_hz.setVisibility(View.GONE);text_a.setVisibility(View.GONE);text_v.setVisibility(View.GONE);
                        v_bg.setBackground(btnDrawable);text_v_m.setVisibility(View.VISIBLE);
                    }
                    if (liangdeng==2){
                        hz_bg.setBackground(nobtnDrawable);a_bg.setBackground(nobtnDrawable);text_hz.setVisibility(View.GONE);text_a.setVisibility(View.GONE);
                        text_v_m.setVisibility(View.GONE);v_bg.setBackground(btnDrawable);text_v.setVisibility(View.VISIBLE);
                    }
                    if (liangdeng==3){
                        hz_bg.setBackground(nobtnDrawable);v_bg.setBackground(nobtnDrawable);text_hz.setVisibility(View.GONE);text_v.setVisibility(View.GONE);text_v_m.setVisibility(View.GONE);
                        a_bg.setBackground(btnDrawable);text_a.setVisibility(View.VISIBLE);
                    }
                    if (liangdeng==4||liangdeng==5){
                        v_bg.setBackground(nobtnDrawable);a_bg.setBackground(nobtnDrawable);text_v.setVisibility(View.GONE);text_v_m.setVisibility(View.GONE);text_a.setVisibility(View.GONE);
                        hz_bg.setBackground(btnDrawable);text_hz.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // All five buttons share one ButtonListener class, which switches on the clicked view's
        // id.
        run.setOnClickListener(new ButtonListener());
        ENTER.setOnClickListener(new ButtonListener());
        stop.setOnClickListener(new ButtonListener());
        up.setOnClickListener(new ButtonListener());
        down.setOnClickListener(new ButtonListener());
        hz_bg.setBackground(btnDrawable);
        prg_rels.setVisibility(View.GONE);
        text_local.setVisibility(View.GONE);
        text_fwd.setVisibility(View.GONE);text_tune.setVisibility(View.GONE);
        text_v.setVisibility(View.GONE);text_a.setVisibility(View.GONE);text_v_a1.setVisibility(View.GONE);prg_txt1.setVisibility(View.GONE);
        prg_lin.setVisibility(View.GONE);prg_txt3.setVisibility(View.GONE);
        text_v_a2.setVisibility(View.GONE);

        text_hz.setVisibility(View.VISIBLE);text_hz.setText("0");
        text_v_m.setVisibility(View.GONE);
        // myTopics is both the subscription topic and the prefix the Handler strips from each
        // message text, so it is set before init() and startReconnect().
        myTopics=myTopic+value;
        init();

        // Runs on the main thread and dispatches on msg.what: 1 carries a received message as
        // topic plus "---" plus payload, 2 means connected, 3 means lost or failed, and 4 asks to
        // publish the topic and text typed into the two EditTexts.
        handler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what==1){  //收到订阅消息
                    mqttmsg=(String)msg.obj;//收到的消息
                    // Removing myTopics plus "---" leaves only the JSON payload when the message
                    // came on myTopics.
                    String m=mqttmsg.replace(myTopics+"---","");
                    // Any failure, such as a non-JSON payload or a non-numeric reading, silently
                    // drops the rest of this update; fields assigned before the failure keep their
                    // new values.
                    try {
                        statusJson=new JSONObject(m);

                        // Each reading has a fixed JSON key, and a missing key falls back to a
                        // default so that the numeric parses below still succeed.
                        String max_txt="f00a";String v="1003";String A="1004";String Hz="1001";
                        String v_m="1002";String loca="f002";String v_a1="100a";
                        String v_a2="100b";String cuo="8000";

                        // Without "f00a" the limit is "5000", which gives max_temp 50 below.
                        if (!statusJson.has(max_txt)){
                            max="5000";
                        }else {
                            max=statusJson.getString(max_txt);
                        }
                        if (!statusJson.has(A)){
                            A_txt="0";
                        }else {
                            A_txt=statusJson.getString(A);
                        }
                        if (!statusJson.has(v)){
                            V_txt="0";
                        }else {
                            V_txt=statusJson.getString(v);
                        }
                        if (!statusJson.has(v_m)){
                            V_m_txt="0";
                        }else {
                            V_m_txt=statusJson.getString(v_m);
                            // Key "1002" is scaled by ten: "2205" becomes 220.5.
                            Double d= Double.parseDouble(V_m_txt)/10;
                            V_m_txt=d.toString();
                        }

                        if (!statusJson.has(Hz)){
                            HZ_txt="0";
                        }else {
                            HZ_txt=statusJson.getString(Hz);
                        }
                        // minglingdizhi is the key built by the last read request from menu level
                        // 2; when the payload contains it, its value is shown as the reply. Until
                        // then it holds "null".
                        if (statusJson.has(minglingdizhi)){
                            getmqtt=statusJson.getString(minglingdizhi);//获取返回值
                            prg_txt4_get.setText(""+getmqtt);
                        }


                        // Frequency is scaled by a hundred: "1234" becomes 12.34.
                        Double vhz=Double.parseDouble(HZ_txt)/100;
                        HZ_txt=vhz.toString();

                        if (!statusJson.has(v_a1)){
                            v_a1_txt="0";
                        }else {
                            v_a1_txt=statusJson.getString(v_a1);
                        }
                        // Both "100a" and "100b" are scaled by a hundred, like the frequency:
                        // "550" becomes 5.5.
                        Double va=Double.parseDouble(v_a1_txt)/100;
                        v_a1_txt=va.toString();

                        if (!statusJson.has(v_a2)){
                            v_a2_txt="0";
                        }else {
                            v_a2_txt=statusJson.getString(v_a2);
                        }
                        Double vb=Double.parseDouble(v_a2_txt)/100;
                        v_a2_txt=vb.toString();

                        if (!statusJson.has(cuo)){
                            cuowu="0";
                        }else {
                            cuowu=statusJson.getString(cuo);
                        }
                        if (!statusJson.has(loca)){
                            LOC="0";
                        }else {
                            LOC=statusJson.getString(loca);
                        }
                        if (statusJson.has("3000")){
                            zhuangtai=statusJson.getString("3000");
                        }else {
                            zhuangtai="3";
                        }
                        // The limit is parsed as a double and truncated: "5000" gives max_in 5000
                        // and max_temp 50, the bound the dial listener clamps to.
                        max_in=(int) Double.parseDouble(max);
                        max_temp=max_in/100;

                        text_v.setText(V_txt);
                        text_a.setText(A_txt);
                        text_hz.setText(HZ_txt);
                        text_v_m.setText(V_m_txt);
                        text_v_a1.setText(v_a1_txt);
                        text_v_a2.setText(v_a2_txt);


                        // Codes "0" and "1" count as no fault and restore the normal stop command;
                        // any other code forces the frequency view to show "Err" plus the code in
                        // red and switches stop to the other command.
                        if (cuowu.equals("0") || cuowu.equals("1")){
                            mingling_guanbi="010620000005";
                            text_hz.setTextColor(Color.BLACK);
                        }else {
                            text_local.setVisibility(View.GONE);text_fwd.setVisibility(View.GONE);
                            text_tune.setVisibility(View.GONE);text_v.setVisibility(View.GONE);text_a.setVisibility(View.GONE);text_v_a1.setVisibility(View.GONE);
                            text_v_a2.setVisibility(View.GONE);text_hz.setVisibility(View.VISIBLE);text_v_m.setVisibility(View.GONE);
                            text_hz.setTextColor(Color.RED);text_hz.setText("Err"+cuowu);
                            mingling_guanbi="010620000007";
                        }
                        // "0" leaves local_bg unlit, "1" lights it, "2" makes it alternate through
                        // locall, and any other value leaves it as it was.
                        if (LOC.equals("0")){
                            local_bg.setBackground(nobtnDrawable);
                        }else if (LOC.equals("1")){
                            local_bg.setBackground(btnDrawable);
                        }else if (LOC.equals("2")){
                            if (locall==1){
                                local_bg.setBackground(nobtnDrawable);
                                locall=locall+1;
                            }else if (locall==2){
                                locall=locall-1;
                                local_bg.setBackground(btnDrawable);
                            }

                        }
                        // Status "1" and "2" light run_bg; "2" also lights fwd_bg.
                        if (zhuangtai.equals("1") || zhuangtai.equals("2")){
                            run_bg.setBackground(btnDrawable);
                        }else {
                            run_bg.setBackground(nobtnDrawable);
                        }
                        if (zhuangtai.equals("2")){
                            fwd_bg.setBackground(btnDrawable);
                        }

                    } catch (Exception e) {
                    }

                }else if (msg.what==2){//连接成功
                    try {
                        // Subscribes after each successful connect, because with clean session set
                        // in init the broker keeps no earlier subscription.
                        mclient.subscribe(myTopics,1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else if (msg.what==3){  //连接失败
                }else if (msg.what==4){  //发布信息
                    Log.i("lymain","发布信息：QOS="+qos+";  topic="+sendTopic.getText().toString()+";  内容："+sendMessage.getText().toString());
                    try {
                        // Publishes the text as raw bytes at the spinner's QoS, not retained;
                        // failures are ignored.
                        mclient.publish(sendTopic.getText().toString(),
                                sendMessage.getText().toString().getBytes(),qos,false);
                    } catch (Exception e) {
                    }
                }

            }
        };
        startReconnect();
        // Converts each dial position into a set-point command without sending it; the release
        // listener below sends the last one built.
        tempControl.setOnTempChangeListener(new TempControlView.OnTempChangeListener() {
            public void change(float temp) {
                // Values above max_temp are cut to it, so the scaled value below never exceeds
                // 10000.
                if (temp>max_temp){
                    temp=max_temp;
                }
                DecimalFormat df;
                df = new DecimalFormat("######0.00");
                temp1 = df.format(temp);
                // Scales to 0–10000 of max_temp and then to hex: with max_temp 50, 25.0 gives
                // 5000, hex "1388" and mingling "010610001388"; 0.5 gives 100, hex "64", padded to
                // "0064".
                temp=(temp*10000)/max_temp;
                tmp=(int) temp;
                dest=Integer.toHexString(tmp);
                temp_t.setText(String.valueOf(temp1));
                if (dest.length()==3){dest="0"+dest;}
                if (dest.length()==2){dest="00"+dest;}
                if (dest.length()==1){dest="000"+dest;}
                if (dest.length()==0){dest="0000";}
                mingling="01061000"+dest;
            }
        });
        // Fires when the dial is released; the command goes out only while text_hz is visible, so
        // the frequency reading must be on screen.
        tempControl.setOnTempupListener(new TempControlView.OnTempChangeListener() {
            public void change(float temp) {
                if (text_hz.getVisibility()==View.VISIBLE){
                    client=new APIClient("https://203.0.113.10:3000/v1/cmd");
                    client.addParam("token",token);
                    client.addParam("sn",value);
                    client.addParam("command",mingling);
                    client.addHeader("content-type", "application/json");
                    try {
                        Map<String,String> response=client.executePost();
                        System.out.println(response);
                        // The reply body is JSON whose "success" is "true" or "false"; for "false"
                        // its "errmsg" is shown, and any parse or transport error is only printed.
                        String body=response.get("body");
                        JSONObject json_test = new JSONObject(body);
                        String success = json_test.getString("success");
                        if (String.valueOf(success).equals("true")){
                            Toast.makeText(FrequencyControl.this,"已发送" , Toast.LENGTH_SHORT).show();
                        }else if(String.valueOf(success).equals("false")) {
                            String errmsg = json_test.getString("errmsg");
                            Toast.makeText(FrequencyControl.this, errmsg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Closes the screen; onDestroy then stops the reconnect task and disconnects the client.
     */
    public void back(View v){
        finish();
    }
    /**
     * Turns each byte of the string in the platform charset into two uppercase hex digits followed
     * by a space, then trims the last space: "AB" gives "41 42", and an empty string gives "".
     */
    public static String str2HexStr(String str) {
        char[] chars = "0123456789ABCDEF".toCharArray();
        StringBuilder sb = new StringBuilder("");
        byte[] bs = str.getBytes();
        int bit;
        for (int i = 0; i < bs.length; i++) {
            bit = (bs[i] & 0x0f0) >> 4;
            sb.append(chars[bit]);
            bit = bs[i] & 0x0f;
            sb.append(chars[bit]);
            sb.append(' ');
        }
        return sb.toString().trim();
    }
    /**
     * The first check runs at once and then every 10 seconds; whenever mclient reports it is not
     * connected, connect() starts a new attempt on its own thread.
     */
    private void startReconnect() {
        scheduler = Executors.newSingleThreadScheduledExecutor();
        scheduler.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                if (!mclient.isConnected()){
                    connect();
                }
            }
        }, 0 * 1000, 10 * 1000, TimeUnit.MILLISECONDS);
    }
    /**
     * Wires the manual publish controls and the QoS spinner, then creates the MQTT client, its
     * options and its callback without connecting; connecting is left to startReconnect.
     */
    private void init(){
        spinner=(Spinner)findViewById(R.id.spinner);
        // This clientId replaces the field's initial value and is the one the client is created
        // with and shown in the account label.
        clientId="sss"; //客户端标志（同一个账户id需要区分）
        userName = "testuser1";//MQTT用户
        password = "YOUR_MQTT_PASSWORD";
        btnSendMessage = (Button) findViewById(R.id.btn_send_message);
        btnSendMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click only posts what=4, so the publish itself runs in the Handler with the
                // current topic and text.
                Message msg=new Message();
                msg.what=4;
                handler.sendMessage(msg);
            }
        });
        sendTopic = (EditText) findViewById(R.id.send_topic);
        sendTopic.setText("new/data/formatted/1015000332");
        sendMessage = (EditText) findViewById(R.id.et_message);

        TextView account=(TextView)findViewById(R.id.account);
        account.setText(clientId);

        spinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener()
        {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id )
            {
                Spinner spinner = (Spinner) parent;
                // Spinner items are strings holding a QoS number, so parseInt turns the selected
                // one into qos.
                qos=Integer.parseInt((String) (spinner.getItemAtPosition(position)));
            }
            public void onNothingSelected(AdapterView<?> parent){
                Toast.makeText(FrequencyControl.this, "无改变", Toast.LENGTH_LONG).show();
            }
        });

        try {
            //host为主机名，clientid即连接mqtt的客户端ID，一般以客户端唯一标识符表示，MemoryPersistence设置clientid的保存形式，默认为以内存保存
            mclient = new MqttClient(host, clientId,
                    new MemoryPersistence());
            Log.i("lymain","clientId="+clientId);
            //MQTT的连接设置
            options = new MqttConnectOptions();
            //设置是否清空session,这里如果设置为false表示服务器会保留客户端的连接记录，这里设置为true表示每次连接到服务器都以新的身份连接
            options.setCleanSession(true);
            //设置连接的用户名
            options.setUserName(userName);
            Log.i("lymain", "userName=" + userName);
            //设置连接的密码
            options.setPassword(password.toCharArray());
            // 设置超时时间 单位为秒
            options.setConnectionTimeout(10);
            // 设置会话心跳时间 单位为秒
            options.setKeepAliveInterval(20);
            //设置回调
            mclient.setCallback(new MqttCallback() {
                // Posts what=3, which the Handler does nothing with; reconnecting is left to the
                // scheduled task.
                public void connectionLost(Throwable cause) {
                    //连接丢失后，一般在这里面进行重连
                    Log.i("lymain","connectionLost----------");
                    Message msg=new Message();
                    msg.what=3;
                    handler.sendMessage(msg);
                }
                public void deliveryComplete(IMqttDeliveryToken token) {
                    //publish后会执行到这里
                    Log.i("lymain","deliveryComplete---------"
                            + token.isComplete());
                }
                // Runs on the client's thread, so it packs topic and payload into one string and
                // hands it to the main-thread Handler instead of touching views.
                public void messageArrived(String topicName, MqttMessage message)
                        throws Exception {
                    //subscribe后得到的消息会执行到这里
                    Log.i("lymain","messageArrived---------");
                    Message msg=new Message();
                    msg.what=1;
                    msg.obj=topicName+"---"+message.toString();
                    handler.sendMessage(msg);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        };
    }
    private ScheduledExecutorService scheduler;
    /**
     * MqttClient.connect blocks until it connects or the 10 second timeout set in init runs out,
     * so it runs on its own thread and reports the result to handler as 2 or 3.
     */
    private void connect() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.i("lymain","connect");
                    mclient.connect(options);
                    Message msg=new Message();
                    msg.what=2;
                    handler.sendMessage(msg);
                    //连接成功
                } catch (Exception e) {
                    e.printStackTrace();
                    //连接失败
                    Message msg=new Message();
                    msg.what=3;
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }

    /**
     * Group labels taken from the rule keys in reverse order and indexed by prg_int; an entry can
     * keep a leading space left by the split, which is why callers strip spaces.
     */
    String[] str1;
    @Override
    public void onDestroy(){
        // Stops the reconnect task before disconnecting so that no new connect attempt starts
        // after the disconnect.
        super.onDestroy();
        try {
            scheduler.shutdown();
            mclient.disconnect();
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }
    String mqttmsg;
    String token;

    /**
     * Fetches the rule for the model named in the query and keeps its "rule" and "setting" JSON
     * strings. For a rule like {"P0_MAX":"20","P1_MAX":"30"}, getAllKeys gives [P0_MAX, P1_MAX],
     * toString and the replaces give "P0, P1", the split gives "P0" and " P1", and the reverse
     * leaves str1 as {" P1", "P0"}.
     */
    public void guize(){
        String url="https://203.0.113.10:3000/v1/bianpin/rule?model=JAROL_580N";
        APIClient client=new APIClient(url);
        client.addHeader("content-type","application/json");
        try {
            Map<String,String> response=client.executeGet();
            System.out.println(response);
            String body=response.get("body");
            JSONObject json_test = new JSONObject(body);
            String success = json_test.getString("success");
            if (String.valueOf(success).equals("true")){
                String data = json_test.getString("data");
                JSONObject json_data = new JSONObject(data);
                rule=json_data.getString("rule");
                setting=json_data.getString("setting");
                str1 = getAllKeys(rule).toString().replace("[", "").replace("]", "").replace("_MAX","").split(",");
                // Arrays.asList is backed by str1, so reversing the list reverses str1 itself.
                Collections.reverse(Arrays.asList(str1));
            }else if(String.valueOf(success).equals("false")) {
                String errmsg = json_test.getString("errmsg");
                Toast.makeText(getApplicationContext(), errmsg, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    // 规则取值
    public static List<String> getAllKeys(JSONObject jsonObject) {
        // Hands the object's JSON text to the string version.
        return getAllKeys(jsonObject.toString());
    }
    /**
     * Splits the JSON text at every comma and keeps the quoted text before each colon. It relies
     * on each piece starting with a quoted key, so commas inside values or nested objects would
     * yield pieces of another shape.
     */
    public static List<String> getAllKeys(String jsonString) {
        List<String> strings = new ArrayList<String>();
        String[] keyValue = jsonString.split(",");
        for (int i = 0; i < keyValue.length; i++) {
            String s = keyValue[i];
            int index = s.indexOf(":");
            if (i == 0) {
                // The first piece starts with {" so the key begins at index 2, later pieces start
                // with the quote at index 0, and index - 1 drops the closing quote:
                // '{"P0_MAX":"20"' has its colon at 9 and gives substring(2, 8) = "P0_MAX".
                strings.add(s.substring(2, index - 1));
            } else {
                strings.add(s.substring(1, index - 1));
            }
        }
        return strings;
    }
    /**
     * Gives the field focus, sets the window to keep the keyboard visible, then forces the
     * keyboard open for the value entry in menu level 3.
     */
    public static void showSoftInputFromWindow(Activity activity, EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();

        activity.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        InputMethodManager inputManager = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);

    }
    private String reorder(String str) {
        // Reverses the characters: "abc" becomes "cba".
        return new StringBuffer(str).reverse().toString();
    }

    /**
     * 触发按钮接口
     */
    private class ButtonListener implements View.OnClickListener {
        /**
         * Handles run, stop, up, down and ENTER; up, down and ENTER act on the menu level held in
         * prg_jiemian and do nothing at level 0.
         */
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.run:
                    // Posts the fixed command for the run button with the stored token and serial,
                    // and shows the reply like the other senders.
                    client=new APIClient("https://203.0.113.10:3000/v1/cmd");
                    client.addParam("token",token);
                    client.addParam("sn",value);
                    client.addParam("command","010620000001");
                    client.addHeader("content-type", "application/json");
                    try {
                        Map<String,String> response=client.executePost();
                        System.out.println(response);
                        String body=response.get("body");
                        JSONObject json_test = new JSONObject(body);
                        String success = json_test.getString("success");
                        if (String.valueOf(success).equals("true")){
                            Toast.makeText(FrequencyControl.this,"已发送" , Toast.LENGTH_SHORT).show();
                        }else if(String.valueOf(success).equals("false")) {
                            String errmsg = json_test.getString("errmsg");
                            Toast.makeText(FrequencyControl.this, errmsg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.stop:
                    client=new APIClient("https://203.0.113.10:3000/v1/cmd");
                    client.addParam("token",token);
                    client.addParam("sn",value);
                    // mingling_guanbi is the value last chosen by the Handler from the fault code,
                    // so stop sends different commands in fault and normal states.
                    client.addParam("command",mingling_guanbi);
                    client.addHeader("content-type", "application/json");
                    try {
                        Map<String,String> response=client.executePost();
                        System.out.println(response);
                        String body=response.get("body");
                        JSONObject json_test = new JSONObject(body);
                        String success = json_test.getString("success");
                        if (String.valueOf(success).equals("true")){
                            Toast.makeText(FrequencyControl.this,"已发送" , Toast.LENGTH_SHORT).show();
                        }else if(String.valueOf(success).equals("false")) {
                            String errmsg = json_test.getString("errmsg");
                            Toast.makeText(FrequencyControl.this, errmsg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case R.id.up:
                    // Steps forward through the groups and wraps: with three groups, index 2 goes
                    // back to 0.
                    if (prg_jiemian==1){
                        if (prg_int<(str1.length-1)){
                            prg_int=prg_int+1;
                        }else {
                            prg_int=0;
                        }
                        prg_txt1.setText(str1[prg_int]);
                    }
                    else if (prg_jiemian==2){
                        guizetxt.setVisibility(View.VISIBLE);
                        // get_max is parsed on each press. With get_max "20": 8 goes to 9 shown as
                        // "09", 9 goes to 10 shown as "10", and 20 wraps to 0.
                        int max=Integer.valueOf(get_max);
                        if(prg_4==max){
                            prg_4 =0;
                            prg_4s="0"+String.valueOf(prg_4);
                            prg_4s=String.valueOf(prg_4);
                        }
                        else if(prg_4<max){
                            if (prg_4<9){
                                prg_4=prg_4+1;
                                prg_4s="0"+String.valueOf(prg_4);
                            }else  if (prg_4>=9){
                                prg_4=prg_4+1;
                                prg_4s=String.valueOf(prg_4);
                            }
                        }
                        // getguize maps two-digit index strings to objects with a "name"; that
                        // name is shown for the new index, and a missing entry leaves the previous
                        // text.
                        if (getguize.equals("无")){
                            guizetxt.setText("");
                        }else {
                            try {
                                JSONObject json_data = new JSONObject(getguize);
                                String s = json_data.getString(prg_4s);
                                JSONObject json_datas = new JSONObject(s);
                                String guizes = json_datas.getString("name");
                                guizetxt.setText(guizes);
                            } catch (Exception e) {
                            }
                        }
                        prg_txt4.setText(prg_4s);
                    }
                    break;

                case R.id.down:
                    if (prg_jiemian==1){
                        // Steps back through the groups and wraps: from index 0 it goes to the
                        // last group.
                        if (prg_int>=1){
                            prg_int=prg_int-1;
                        }else {
                            if ( prg_int==0){
                                prg_int=str1.length-1;
                            }else {
                                prg_int=0;
                            }
                        }
                        prg_txt1.setText(str1[prg_int]);
                    }else if (prg_jiemian==2){
                        guizetxt.setVisibility(View.VISIBLE);
                        int max=Integer.valueOf(get_max);
                        // Index 0 wraps to get_max; at 10 or below the decrement is padded, so 10
                        // gives "09" and 1 gives "00"; above 10 it is not, so 11 gives "10".
                        if(prg_4==0){
                            prg_4 =max;prg_4s=String.valueOf(prg_4);
                        }
                        else if(prg_4<=10){
                            prg_4=prg_4-1;
                            prg_4s="0"+String.valueOf(prg_4);
                        }else if (prg_4>10){
                            prg_4=prg_4-1;
                            prg_4s=String.valueOf(prg_4);
                        }
                        if (getguize.equals("无")){
                            guizetxt.setText("");
                        }else {
                            try {
                                JSONObject json_data = new JSONObject(getguize);
                                String s = json_data.getString(prg_4s);
                                JSONObject json_datas = new JSONObject(s);
                                String guizes = json_datas.getString("name");
                                guizetxt.setText(guizes);
                            } catch (Exception e) {
                            }
                        }
                        prg_txt4.setText(prg_4s);
                    }
                    break;
                case R.id.ENTER:
                    // Confirms the group: looks up its setting entry and its _MAX limit, resets
                    // the index to 0 shown as "00", and moves to level 2.
                    if (prg_jiemian==1){
                        prg_txt1.setVisibility(View.GONE);
                        prg_lin.setVisibility(View.VISIBLE);
                        prg_txt2.setText(str1[prg_int]);
                        // a is the group label without spaces, the key into setting; prg_2 adds
                        // "_MAX" to it and is the key into rule.
                        String a=str1[prg_int].replace(" ","");
                        prg_2=str1[prg_int].replace(" ","");
                        prg_2=prg_2+"_MAX";
                        try{
                            JSONObject set = new JSONObject(setting);
                            if (!set.has(a)){
                                getguize="无";
                            }else {
                                getguize=set.getString(a);
                            }
                            JSONObject json_data = new JSONObject(rule);
                            if (!json_data.has(prg_2)){
                                get_max="20";
                            }else {
                                get_max=json_data.getString(prg_2);
                            }
                        }catch (Exception e){

                        }

                        prg_txt4.setVisibility(View.VISIBLE);
                        guizetxt.setVisibility(View.VISIBLE);

                        prg_4=0;
                        if (prg_4 <10){
                            prg_4s="0"+String.valueOf(prg_4);
                        }
                        prg_txt4.setText(String.valueOf(prg_4s));
                        prg_jiemian=2;
                    }else if(prg_jiemian!=0){
                        // Sends a read request for the chosen group and index and opens value
                        // entry at level 3.
                        if(prg_jiemian==2){
                            guizetxt.setVisibility(View.GONE);
                            zuihou_prg.setVisibility(View.VISIBLE);
                            prg_lin.setVisibility(View.GONE);
                            prg_txt3.setVisibility(View.VISIBLE);

                            showSoftInputFromWindow(FrequencyControl.this,prg_txt3);
                            prg_jiemian=3;

                            String prg_zhongjiana=prg_4s;
                            try {
                                // prg_4s such as "12" is parsed as decimal and becomes two hex
                                // digits: 12 gives "c", padded to "0c".
                                prg4Number = Integer.parseInt(prg_zhongjiana);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                            prg_zhongjiana= Integer.toHexString(prg4Number);
                            if (prg_zhongjiana.length() == 1) {
                                prg_zhongjiana = "0" + prg_zhongjiana;
                            }
                            if (prg_zhongjiana.length() == 0) {
                                prg_zhongjiana = "00";
                            }

                            String prg_comds=str1[prg_int];

                            String s = prg_comds.replace(" ","").toLowerCase();


                            // A group code containing "u" drops the "u" and takes a leading "7":
                            // "u3" becomes "73".
                            if (s.indexOf(String.valueOf('u'))!=-1){
                                s=s.replace("u","");
                                s="7"+s;
                            }
                            if (s.equals("FP") || s.equals("fp")){
                                s="1f";
                            }
                            // With s "73" and index 12 this gives "0103730c0001", and
                            // minglingdizhi becomes "730c", the key the Handler watches for the
                            // reply.
                            String cmd="0103"+s+prg_zhongjiana+"0001";
                            minglingdizhi=new StringBuilder().append(s).append(prg_zhongjiana).toString();
                            client=new APIClient("https://203.0.113.10:3000/v1/cmd");
                            client.addParam("token",token);
                            client.addParam("sn",value);
                            client.addParam("command",cmd);
                            client.addHeader("content-type", "application/json");
                            try {
                                Map<String,String> response=client.executePost();
                                System.out.println(response);
                                String body=response.get("body");
                                JSONObject json_test = new JSONObject(body);
                                String success = json_test.getString("success");
                                if (String.valueOf(success).equals("true")){
                                    Toast.makeText(FrequencyControl.this,"已发送" , Toast.LENGTH_SHORT).show();
                                }else if(String.valueOf(success).equals("false")) {
                                    String errmsg = json_test.getString("errmsg");
                                    Toast.makeText(FrequencyControl.this, errmsg, Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        else if (prg_jiemian==3){
                            prg_zhongjian=prg_txt4.getText().toString();
                            if (prg_zhongjian.length() == 1) {
                                prg_zhongjian = "0" + prg_zhongjian;
                            }
                            if (prg_zhongjian.length() == 0) {
                                prg_zhongjian = "00";
                            }
                            String prg_sheding=prg_txt3.getText().toString();//设置值
                            if (prg_sheding.isEmpty()){
                                Toast.makeText(getApplicationContext(), "参数不能为空", Toast.LENGTH_SHORT).show();
                            }else {
                                // Both inputs are decimal and converted to hex: index "12" gives
                                // "0c", and value 300 gives "12c", padded to "012c".
                                int prg_shedings = Integer.parseInt(prg_sheding);
                                int prg_cmd_int= Integer.parseInt(prg_zhongjian);
                                String sheding= Integer.toHexString(prg_shedings);
                                String prg_cmd_txt=Integer.toHexString(prg_cmd_int);
                                if (prg_cmd_txt.length() == 2) {
                                }
                                if (prg_cmd_txt.length() == 1) {
                                    prg_cmd_txt = "0" + prg_cmd_txt;
                                }
                                if (prg_cmd_txt.length() == 0) {
                                    prg_cmd_txt = "00";
                                }
                                if (sheding.length() == 3) {
                                    sheding="0"+sheding;
                                }
                                if (sheding.length() == 2) {
                                    sheding="00"+sheding;
                                }
                                if (sheding.length() == 1) {
                                    sheding="000"+sheding;
                                }
                                if (sheding.length() == 0) {
                                    sheding="0000";
                                }
                                String prg_comds=str1[prg_int];
                                String s = prg_comds.replace(" ","").toLowerCase();
                                // the same group code translation as the read command
                                if (s.indexOf(String.valueOf('u'))!=-1){
                                    s=s.replace("u","");
                                    s="7"+s;
                                }
                                if (s.equals("FP") || s.equals("fp")){
                                    s="1f";
                                }
                                // With s "73" this gives "0106730c012c"; unlike the read request,
                                // it leaves minglingdizhi as it was.
                                prg_cmd="0106"+s+prg_cmd_txt+sheding;
                                client=new APIClient("https://203.0.113.10:3000/v1/cmd");
                                client.addParam("token",token);
                                client.addParam("sn",value);
                                client.addParam("command",prg_cmd);
                                client.addHeader("content-type", "application/json");
                                try {
                                    Map<String,String> response=client.executePost();
                                    System.out.println(response);
                                    String body=response.get("body");
                                    JSONObject json_test = new JSONObject(body);
                                    String success = json_test.getString("success");
                                    if (String.valueOf(success).equals("true")){
                                        Toast.makeText(FrequencyControl.this,"已发送" , Toast.LENGTH_SHORT).show();
                                    }else if(String.valueOf(success).equals("false")) {
                                        String errmsg = json_test.getString("errmsg");
                                        Toast.makeText(FrequencyControl.this, errmsg, Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    break;

                // Any other view id is ignored.
                default:
                    break;
            }
        }
    }

}
