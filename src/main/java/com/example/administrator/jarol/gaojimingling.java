package com.example.administrator.jarol;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;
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
import org.json.JSONObject;

public class gaojimingling extends Activity{
    Button zhixing,duqu,shezhi;
    EditText mingling,zhanhao,dizhi,xiugai;
    ImageButton back;
    TextView txt,yuanyou;//txt为接收到的字符
    TextView data_msg;//接收的数据消息
    String token;//获取的token
    String sn;
    String value;
    TextView shebei;//当前设备


    String lingming_txt;
    String zhanhao_txt;
    String dizhi_txt;
    String xiugai_txt;
    String yuanyou_txt;//原有的值
    String huoqudizhi;//提取得到的地址
    int zhanhao_int;//站号的十进制取值
    int dizhihou_int;//地址拆分后两位
    int xiugai_int;

    String fasong;



    private MqttClient client;
    private ScheduledExecutorService scheduler;
    private MqttConnectOptions options;
    private Handler handler;
    private Button btnSendMessage;
    private Button close;
    private EditText sendMessage;// 消息发送输入框
    private EditText sendTopic;//发送主题的输入框
    private String clientId = "sd";
    private String host = "tcp://" + System.getProperty("app.server", "203.0.113.10") + ":1883";
    private String userName = null;
    private String password = null;
    private int qos;
    private Spinner spinner;
    JSONObject parsedMessage;
    private HashMap<String, TestBean> hm;
    private String myTopic = "new/data/formatted/";
    String myTopics;//订阅的主题
    private ListView listView;
    String mqttmsg;//订阅消息获取




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gaojimingling);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        SharedPreferences editor = getSharedPreferences("data",
                Context.MODE_PRIVATE);
        sn = editor.getString("sn", "");
        value = editor.getString("sn", "");
        token = editor.getString("token", "");

        shebei=(TextView)findViewById(R.id.shebei);
        shebei.setText(sn);
        back=(ImageButton)findViewById(R.id.back);
        zhixing=(Button)findViewById(R.id.zhixing);
        mingling=(EditText)findViewById(R.id.mingling);
        zhanhao=(EditText)findViewById(R.id.zhanhao);
        dizhi=(EditText)findViewById(R.id.dizhi);
        duqu=(Button)findViewById(R.id.duqu);
        xiugai=(EditText)findViewById(R.id.xiugai);
        shezhi=(Button)findViewById(R.id.shezhi);
        yuanyou=(TextView)findViewById(R.id.yuanyou);


        myTopics = myTopic + value;
        duqu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                yuanyou.setText("");
                zhanhao_txt=zhanhao.getText().toString();
                dizhi_txt=dizhi.getText().toString();
                if (zhanhao_txt.isEmpty()) {
                    Toast.makeText(gaojimingling.this, "站号不能为空", Toast.LENGTH_SHORT).show();
                } else if(dizhi_txt.isEmpty()){
                    Toast.makeText(gaojimingling.this, "地址不能为空", Toast.LENGTH_SHORT).show();
                }else if(dizhi_txt.length()!=4) {
                    Toast.makeText(gaojimingling.this, "地址必须四位", Toast.LENGTH_SHORT).show();
                }else {
                    try {
                        zhanhao_int = Integer.parseInt(zhanhao_txt);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        Toast.makeText(gaojimingling.this, "站号必须为数字", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    zhanhao_txt = Integer.toHexString(zhanhao_int);

                    String dizhi_qian = dizhi_txt.substring(0, 2);//拆分地址前两位
                    String dizhi_hou = dizhi_txt.substring(2, 4);//拆分地址后两位是有效的
                    try {
                        dizhihou_int = Integer.parseInt(dizhi_hou);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        Toast.makeText(gaojimingling.this, "地址后两位必须为数字", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    dizhi_hou = Integer.toHexString(dizhihou_int);//转为十六进制
                    if (dizhi_hou.length() == 0) {
                        dizhi_hou = "00";
                    } else if (dizhi_hou.length() == 1) {
                        dizhi_hou = "0" + dizhi_hou;//不足两位时补0
                    }
                    if (zhanhao_txt.length() == 0) {
                        zhanhao_txt = "00";
                    } else if (zhanhao_txt.length() == 1) {
                        zhanhao_txt = "0" + zhanhao_txt;//不足两位时补0
                    }
                    if (dizhi_qian.indexOf(String.valueOf('u')) != -1) {
                        dizhi_qian = dizhi_qian.replace("u", "");
                        dizhi_qian = "7" + dizhi_qian;
                    }
                    if (dizhi_qian.equals("FP") || dizhi_qian.equals("fp")) {
                        dizhi_qian = "1f";
                    }
                    huoqudizhi = dizhi_qian + dizhi_hou;//完成地址转换；获取完整数据

                    APIClient client = new APIClient("https://203.0.113.10:3000/v1/cmd");
                    client.addParam("token", token);
                    client.addParam("sn", sn);
                    client.addParam("command", zhanhao_txt + "03" + dizhi_qian + dizhi_hou + "0001");
                    client.addHeader("content-type", "application/json");

                    try {
                        Map<String, String> response = client.executePost();
                        System.out.println(response);
                        String body = response.get("body");


                        JSONObject json_test = new JSONObject(body);
                        String success = json_test.getString("success");

                        if ("true".equals(String.valueOf(success))) {
                            Toast.makeText(gaojimingling.this, "成功提交", Toast.LENGTH_SHORT).show();
                        } else if ("false".equals(String.valueOf(success))) {
                            String errmsg = json_test.getString("errmsg");
                            Toast.makeText(gaojimingling.this, errmsg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

        });

        shezhi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                zhanhao_txt=zhanhao.getText().toString();
                dizhi_txt=dizhi.getText().toString();
                xiugai_txt=xiugai.getText().toString();
                if (zhanhao_txt.isEmpty()) {
                    Toast.makeText(gaojimingling.this, "站号不能为空", Toast.LENGTH_SHORT).show();
                } else if(dizhi_txt.isEmpty()){
                    Toast.makeText(gaojimingling.this, "地址不能为空", Toast.LENGTH_SHORT).show();
                }else if(dizhi_txt.length()!=4) {
                    Toast.makeText(gaojimingling.this, "地址必须四位", Toast.LENGTH_SHORT).show();
                }else if(xiugai_txt.isEmpty()){
                    Toast.makeText(gaojimingling.this, "修改值不能为空", Toast.LENGTH_SHORT).show();
                }else {
                    try {
                        zhanhao_int = Integer.parseInt(zhanhao_txt);//十进制取值
                        xiugai_int=Integer.parseInt(xiugai_txt);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        Toast.makeText(gaojimingling.this, "站号和修改值必须为数字", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    xiugai_txt = Integer.toHexString(xiugai_int);//将十进制取值转换为16进制数
                    zhanhao_txt = Integer.toHexString(zhanhao_int);//将十进制取值转换为16进制数
                    //补足四位
                    if (xiugai_txt.length() == 0) {
                        xiugai_txt = "0000";
                    } else if (xiugai_txt.length() == 1) {
                        xiugai_txt = "000" + xiugai_txt;
                    } else if (xiugai_txt.length() == 2) {
                        xiugai_txt = "00" + xiugai_txt;
                    } else if (xiugai_txt.length() == 3) {
                        xiugai_txt = "0" + xiugai_txt;
                    }
                    String dizhi_qian = dizhi_txt.substring(0, 2);//拆分地址前两位
                    String dizhi_hou = dizhi_txt.substring(2, 4);//拆分地址后两位是有效的
                    try {
                        dizhihou_int = Integer.parseInt(dizhi_hou);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        Toast.makeText(gaojimingling.this, "地址后两位必须为数字", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    dizhi_hou = Integer.toHexString(dizhihou_int);//转为十六进制
                    if (dizhi_hou.length() == 0) {
                        dizhi_hou = "00";
                    } else if (dizhi_hou.length() == 1) {
                        dizhi_hou = "0" + dizhi_hou;//不足两位时补0
                    }
                    if (zhanhao_txt.length() == 0) {
                        zhanhao_txt = "00";
                    } else if (zhanhao_txt.length() == 1) {
                        zhanhao_txt = "0" + zhanhao_txt;//不足两位时补0
                    }


                    if (dizhi_qian.indexOf(String.valueOf('u')) != -1) {
                        dizhi_qian = dizhi_qian.replace("u", "");
                        dizhi_qian = "7" + dizhi_qian;
                    }
                    if (dizhi_qian.equals("FP") || dizhi_qian.equals("fp")) {
                        dizhi_qian = "1f";
                    }


                    APIClient client = new APIClient("https://203.0.113.10:3000/v1/cmd");
                    client.addParam("token", token);
                    client.addParam("sn", sn);
                    client.addParam("command", zhanhao_txt + "06" + dizhi_qian + dizhi_hou + xiugai_txt);
                    client.addHeader("content-type", "application/json");

                    try {
                        Map<String, String> response = client.executePost();
                        System.out.println(response);
                        String body = response.get("body");


                        JSONObject json_test = new JSONObject(body);
                        String success = json_test.getString("success");

                        if ("true".equals(String.valueOf(success))) {
                            Toast.makeText(gaojimingling.this, "成功提交", Toast.LENGTH_SHORT).show();
                        } else if ("false".equals(String.valueOf(success))) {
                            String errmsg = json_test.getString("errmsg");
                            Toast.makeText(gaojimingling.this, errmsg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

        });

        zhixing.setOnClickListener(new Button.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                lingming_txt=mingling.getText().toString();
                if(lingming_txt.isEmpty()){
                    Toast.makeText(gaojimingling.this, "命令不能为空", Toast.LENGTH_SHORT).show();
                }else {

                    APIClient client = new APIClient("https://203.0.113.10:3000/v1/cmd");
                    client.addParam("token", token);
                    client.addParam("sn", sn);
                    client.addParam("command", lingming_txt);
                    client.addHeader("content-type", "application/json");

                    try {
                        Map<String, String> response = client.executePost();
                        System.out.println(response);
                        String body = response.get("body");


                        JSONObject json_test = new JSONObject(body);
                        String success = json_test.getString("success");

                        if ("true".equals(String.valueOf(success))) {
                            Toast.makeText(gaojimingling.this, "成功提交" + lingming_txt, Toast.LENGTH_SHORT).show();
                        } else if ("false".equals(String.valueOf(success))) {
                            String errmsg = json_test.getString("errmsg");
                            Toast.makeText(gaojimingling.this, errmsg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        back.setOnClickListener(new Button.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                finish();
            }
        });



        init();

        handler = new Handler() {
            JSONObject json_test;
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) { // 开始接收主题的消息
                    mqttmsg = (String) msg.obj;

                    String m= mqttmsg.replace(myTopics + "---", "");
                    try {
                        parsedMessage = new JSONObject(m);
                        if (parsedMessage.has(huoqudizhi)) {
                            yuanyou_txt=parsedMessage.getString(huoqudizhi);
                            yuanyou.setText(yuanyou_txt);
                        }
                    } catch (Exception e) {
                    }



                    try {
                        json_test = new JSONObject(mqttmsg);
                    } catch (Exception e) {
                    }
                    try {
                        new JSONObject(mqttmsg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (msg.what == 2) { // 连接成功

                    try // 订阅主题
                    {
                        client.subscribe(myTopics, 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (msg.what == 3) { // 连接失败
                } else if (msg.what == 4) { // 发送消息
                    Log.i("lymain", "发布信息：QOS=" + qos + ";  topic="
                            + sendTopic.getText().toString() + ";  内容："
                            + sendMessage.getText().toString());
                    try {
                        client.publish(sendTopic.getText().toString(),
                                sendMessage.getText().toString().getBytes(), qos,
                                false);
                    } catch (Exception e) {
                    }
                }
            }
        };

        startReconnect();

    }

    private void startReconnect() {
        scheduler = Executors.newSingleThreadScheduledExecutor();
        scheduler.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                if (!client.isConnected()) {
                    connect();
                }
            }
        }, 0 * 1000, 10 * 1000, TimeUnit.MILLISECONDS);
    }

    private void init() {
        spinner = (Spinner) findViewById(R.id.spinner);


        clientId = "sss";
        userName = "testuser1";
        password = "MQTT_PASSWORD";


        btnSendMessage = (Button) findViewById(R.id.btn_send_message);
        btnSendMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message msg = new Message();
                msg.what = 4;
                handler.sendMessage(msg);
            }
        });

        sendTopic = (EditText)findViewById(R.id.send_topic);
        sendTopic.setText("new/data/formatted/1015000332");

        sendMessage = (EditText) findViewById(R.id.et_message);



        TextView txt_account = (TextView) findViewById(R.id.account);
        txt_account.setText(clientId);



        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {// 选择QOS
                Spinner spinner = (Spinner) parent;
                qos = Integer.parseInt((String) spinner
                        .getItemAtPosition(position));

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                Toast.makeText(gaojimingling.this, "无改变",
                        Toast.LENGTH_LONG).show();
            }
        });



        try {
            client = new MqttClient(host, clientId, new MemoryPersistence());
            Log.i("lymain", "clientId=" + clientId);
            // MQTT的连接设置
            options = new MqttConnectOptions();
            // 设置是否清空session,这里如果设置为false表示服务器会保留客户端的连接记录，这里设置为true表示每次连接到服务器都以新的身份连接
            options.setCleanSession(true);
            // 设置连接的用户名
            options.setUserName(userName);
            Log.i("lymain", "userName=" + userName);
            // 设置连接的密码
            options.setPassword(password.toCharArray());
            // 设置超时时间 单位为秒
            options.setConnectionTimeout(10);
            // 设置会话心跳时间 单位为秒
            options.setKeepAliveInterval(20);
            // 设置回调
            client.setCallback(new MqttCallback() {
                @Override
                public void connectionLost(Throwable cause) {
                    Log.i("lymain", "connectionLost----------");
                    Message msg = new Message();
                    msg.what = 3;
                    handler.sendMessage(msg);
                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken token) {
                    // publish后会执行到这里
                    Log.i("lymain",
                            "deliveryComplete---------" + token.isComplete());
                }

                @Override
                public void messageArrived(String topicName, MqttMessage message)
                        throws Exception {
                    Log.i("lymain", "messageArrived---------");
                    Message msg = new Message();
                    msg.what = 1; // 收到消息标志
                    msg.obj = topicName + "---" + message.toString();
                    handler.sendMessage(msg);

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void connect() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.i("lymain", "connect");
                    client.connect(options);
                    Message msg = new Message();
                    msg.what = 2;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = 3;
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            scheduler.shutdown();
            client.disconnect();
        } catch (MqttException e) {
            e.printStackTrace();
        }

    }


}
