/*
 * Shows the equipment screen. Tapping the first two device tiles opens their activities, and the
 * create button offers two ways to register a device with the server: scanning a QR code or typing
 * the details by hand. Both ways end in the same dialog, whose save button posts SN, name, type
 * and key with the stored token as Authorization and reports the JSON reply in a toast. The scan
 * path goes through startQrCode, which asks for camera permission first and resumes from
 * onRequestPermissionsResult; onActivityResult then parses the scan and prefills the dialog. The
 * chosen device type lives in the shared leixing_id field, which is reset each time a dialog
 * opens.
 */
package com.example.administrator.jarol;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.example.administrator.jarol.zxing.activity.CaptureActivity;

import java.util.Map;

import org.json.JSONObject;

public class ContolFragment extends Fragment{
    public ContolFragment(){}
    LinearLayout dtu;
    LinearLayout bianpinqi;
    LinearLayout PLC;
    LinearLayout shuibeng;
    LinearLayout mugong;
    Button creat;
    EditText mingcheng;
    EditText paw;
    EditText sn;
    AlertDialog myDialog;
    AlertDialog fangshi_dialog;
    /**
     * Read once from the "data" preferences in onActivityCreated and sent unchanged as the
     * Authorization header of every create request; it is an empty string when no token was saved.
     */
    String token;
    /**
     * Sent as the "type" parameter. Both dialogs reset it to the DTU radio button's text when they
     * open, and their radio group listeners change it, so it holds the last choice of whichever
     * dialog opened last.
     */
    String leixing_id="DTU";
    LinearLayout liangshi;
    LinearLayout fangji;
    LinearLayout chouyouji;
    LinearLayout kongyaji;
    String scanResult="";
    /**
     * Parts of the last accepted scan, split at the comma, with their sn: and AddKey: prefixes
     * removed before they prefill the dialog.
     */
    String sn_get;
    String paw_get;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.equipment,null);
        return rootView;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Lifts all StrictMode thread checks for this thread, which lets the save handlers below
        // call executePost synchronously on the UI thread without StrictMode stopping the network
        // access.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        SharedPreferences preferences  = getActivity().getSharedPreferences("data",getActivity().MODE_PRIVATE);
        token=preferences.getString("token","");
        // Views are found through the activity; this works because onActivityCreated runs after
        // onCreateView has returned the layout and it is attached.
        dtu=(LinearLayout)getActivity().findViewById(R.id.dtu);
        bianpinqi=(LinearLayout)getActivity().findViewById(R.id.bianpinqi);
        PLC=(LinearLayout)getActivity().findViewById(R.id.PLC);
        shuibeng=(LinearLayout)getActivity().findViewById(R.id.shuibeng);
        mugong=(LinearLayout)getActivity().findViewById(R.id.mugong);
        creat=(Button)getActivity().findViewById(R.id.creat);
        liangshi=(LinearLayout)getActivity().findViewById(R.id.liangshi);
        fangji=(LinearLayout)getActivity().findViewById(R.id.fangji);
        chouyouji=(LinearLayout)getActivity().findViewById(R.id.chouyouji);
        kongyaji=(LinearLayout)getActivity().findViewById(R.id.kongyaji);
        PLC.setOnClickListener(onClickListener);
        shuibeng.setOnClickListener(onClickListener);
        mugong.setOnClickListener(onClickListener);
        liangshi.setOnClickListener(onClickListener);
        fangji.setOnClickListener(onClickListener);
        chouyouji.setOnClickListener(onClickListener);
        kongyaji.setOnClickListener(onClickListener);
        dtu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(),DTUconters.class);
                // CLEAR_TOP reuses an instance of the target already in the task, finishing the
                // activities above it, instead of stacking a second one.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });
        bianpinqi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(),Frequencyconverter.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });
        creat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The custom layout is set only after show(), because AlertDialog builds its own
                // content when first shown and would replace anything set before.
                fangshi_dialog=new AlertDialog.Builder(getActivity()).create();
                fangshi_dialog.show();
                fangshi_dialog.getWindow().setContentView(R.layout.fangshidialog);
                // AlertDialog windows carry FLAG_ALT_FOCUSABLE_IM by default; clearing it lets the
                // text fields in the custom layout open the soft keyboard.
                fangshi_dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                ImageButton saoyisao =(ImageButton)fangshi_dialog.getWindow().findViewById(R.id.saoyisao);
                ImageButton shoushu=(ImageButton)fangshi_dialog.getWindow().findViewById(R.id.shoushu);
                saoyisao.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                         // Dismissed first so the chooser is gone when the camera screen or the
                         // permission prompt appears.
                         fangshi_dialog.dismiss();
                        startQrCode();
                    }
                });
                shoushu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        fangshi_dialog.dismiss();
                        // A fresh dialog is built on each press, so earlier input is not kept; its
                        // fields are read only when save is pressed.
                        myDialog=new AlertDialog.Builder(getActivity()).create();
                        myDialog.show();
                        myDialog.getWindow().setContentView(R.layout.creatdialog);
                        myDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                        RadioGroup jiqi =(RadioGroup) myDialog.getWindow().findViewById(R.id.sex);
                        // This local shadows the dtu tile field. It is the dialog's DTU option,
                        // whose text becomes the default type.
                        RadioButton dtu=(RadioButton)myDialog.getWindow().findViewById(R.id.dtu);
                        leixing_id=dtu.getText().toString();
                        RadioButton button=(RadioButton)myDialog.getWindow().findViewById(R.id.transducer);
                        jiqi.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int checkedId) {
                                // Checking the DTU option restores its label as the type, and the
                                // transducer option sends the literal "transducer"; any other id
                                // leaves the type unchanged.
                                switch (checkedId){
                                    case R.id.dtu:
                                        leixing_id=dtu.getText().toString();
                                        break;
                                    case R.id.transducer:
                                        leixing_id="transducer";
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
                        myDialog.getWindow().findViewById(R.id.creatclose).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                myDialog.dismiss();
                            }
                        });
                        myDialog.getWindow().findViewById(R.id.creatsuc).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The fields are fetched on every press, so the current text is
                                // sent, and an empty field is posted as an empty string.
                                EditText mingcheng=(EditText) myDialog.getWindow().findViewById(R.id.mingcheng);
                                EditText sn=(EditText) myDialog.getWindow().findViewById(R.id.SN);
                                EditText paw=(EditText) myDialog.getWindow().findViewById(R.id.paw);
                                String sn_id=sn.getText().toString();
                                String mingcheng_id=mingcheng.getText().toString();
                                String paw_txt=paw.getText().toString();
                                Toast.makeText(getActivity(),sn_id,Toast.LENGTH_SHORT).show();
                                String url = "https://203.0.113.10:3000/v1/dtu";
                                APIClient client=new APIClient(url);
                                client.addParam("sn",sn_id);
                                client.addParam("name",mingcheng_id);
                                client.addParam("type",leixing_id);
                                client.addParam("addKey",paw_txt);
                                client.addHeader("Authorization",token);
                                try {
                                    // Blocking POST. The response map's "body" entry is parsed as
                                    // JSON with a "success" value and, on failure, an "errmsg"
                                    // text.
                                    Map<String, String> response = client.executePost();
                                    System.out.println(response);
                                    String body = response.get("body");
                                    JSONObject json_test = new JSONObject(body);
                                    // getString turns a JSON boolean into the text "true" or
                                    // "false", so boolean and string replies both match below. Any
                                    // other value shows nothing and leaves the dialog open.
                                    String success=json_test.getString("success");
                                    if("true".equals(String.valueOf(success))){
                                        Toast.makeText(getActivity(),"添加成功",Toast.LENGTH_SHORT).show();
                                        myDialog.dismiss();
                                    }else if("false".equals(String.valueOf(success))){
                                        String errmsg=json_test.getString("errmsg");
                                        // For this error text the login screen opens, yet the
                                        // error toast below still shows and the dialog stays open.
                                        if(errmsg.equals("token无效")){
                                            Intent n = new Intent(getActivity(), Login.class);
                                            n.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(n);
                                        }
                                        Toast.makeText(getActivity(),errmsg,Toast.LENGTH_SHORT).show();
                                    }
                                }catch (Exception e){
                                    // Network, missing-key and parse errors all end here: the
                                    // trace is printed, no toast appears and the dialog stays open
                                    // for another try.
                                    e.printStackTrace();
                                }
                            }
                        });

                    }
                });
                // The chooser's close button, which opens neither dialog.
                fangshi_dialog.getWindow().findViewById(R.id.miss).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        fangshi_dialog.dismiss();
                    }
                });
            }
        });
    }
    /**
     * Opens the scanner only with camera permission. Otherwise it requests the permission and
     * returns, and onRequestPermissionsResult calls this again once request 11003 is granted.
     * Calling requestPermissions on the fragment routes that result back here.
     */
    private void startQrCode() {
        // 申请相机权限
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 11003);
            return;
        } else {
            //有权限的话
            Intent intent = new Intent(getActivity(), CaptureActivity.class);
            // onActivityResult checks for request code 11002 to recognise the scanner's reply.
            startActivityForResult(intent, 11002);
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled scan or any other request code falls through and does nothing.
        if (requestCode == 11002 && resultCode == Activity.RESULT_OK) {     //当返回码为相机码时候，创建bundle对象，给它赋值为接收的信息
            Bundle bundle = data.getExtras();
            String scanResult = bundle.getString("qr_scan_result");
            // A scan is accepted only if it contains "sn" and a comma. For example,
            // "sn:ABC123,AddKey:4567" splits into "sn:ABC123" and "AddKey:4567", which prefill SN
            // "ABC123" and key "4567" once their prefixes are stripped; text after a second comma
            // is ignored.
            if(scanResult.contains("sn") && scanResult.contains(",")){
                String[] all=scanResult.split(",");
                sn_get=all[0].toString();
                paw_get=all[1].toString();
                myDialog=new AlertDialog.Builder(getActivity()).create();
                myDialog.show();
                myDialog.getWindow().setContentView(R.layout.creatdialog);
                myDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                RadioGroup jiqi =(RadioGroup) myDialog.getWindow().findViewById(R.id.sex);
                // Unlike the manual path, these fields are stored in the class fields so that the
                // save handler reads the current text, possibly edited, not just the scanned
                // values.
                mingcheng=(EditText) myDialog.getWindow().findViewById(R.id.mingcheng);
                sn=(EditText) myDialog.getWindow().findViewById(R.id.SN);
                paw=(EditText) myDialog.getWindow().findViewById(R.id.paw);
                // replace removes every occurrence, and a part without the prefix is used
                // unchanged.
                sn_get=sn_get.replace("sn:","");
                paw_get=paw_get.replace("AddKey:","");
                sn.setText(sn_get.toString());
                paw.setText(paw_get.toString());
                RadioButton dtu=(RadioButton)myDialog.getWindow().findViewById(R.id.dtu);
                // As in the manual dialog, the type starts as the DTU option's text.
                leixing_id=dtu.getText().toString();
                RadioButton button=(RadioButton)myDialog.getWindow().findViewById(R.id.transducer);
                jiqi.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup radioGroup, @IdRes int checkedId) {
                        switch (checkedId){
                            case R.id.dtu:
                                leixing_id=dtu.getText().toString();
                                break;
                            case R.id.transducer:
                                leixing_id="transducer";
                                break;
                            default:
                                break;
                        }
                    }
                });
                myDialog.getWindow().findViewById(R.id.creatclose).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        myDialog.dismiss();
                    }
                });

                // Builds the same request and handles the reply the same way as the manual
                // dialog's save button.
                myDialog.getWindow().findViewById(R.id.creatsuc).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String sn_id=sn.getText().toString();
                        String mingcheng_id=mingcheng.getText().toString();
                        String paw_txt=paw.getText().toString();
                        Toast.makeText(getActivity(),sn_id,Toast.LENGTH_SHORT).show();

                        String url = "https://203.0.113.10:3000/v1/dtu";
                        APIClient client=new APIClient(url);
                        client.addParam("sn",sn_id);
                        client.addParam("name",mingcheng_id);
                        client.addParam("type",leixing_id);
                        client.addParam("addKey",paw_txt);
                        client.addHeader("Authorization",token);
                        try {
                            Map<String, String> response = client.executePost();
                            System.out.println(response);
                            String body = response.get("body");
                            JSONObject json_test = new JSONObject(body);
                            String success=json_test.getString("success");
                            if("true".equals(String.valueOf(success))){
                                Toast.makeText(getActivity(),"添加成功",Toast.LENGTH_SHORT).show();
                                myDialog.dismiss();
                            }else if("false".equals(String.valueOf(success))){
                                String errmsg=json_test.getString("errmsg");
                                if(errmsg.equals("token无效")){
                                    Intent n = new Intent(getActivity(), Login.class);
                                    n.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(n);
                                }
                                Toast.makeText(getActivity(),errmsg,Toast.LENGTH_SHORT).show();
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });

            }else {
                // Shown when the scan lacks "sn" or a comma; no dialog opens.
                Toast.makeText(getActivity(),"没有此设备",Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 11003:
                // An empty result array, as when the prompt is interrupted, counts as denied and
                // only shows the hint toast.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startQrCode();
                } else {
                    Toast.makeText(getActivity(), "请至权限中心打开本应用的相机访问权限", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }
    View.OnClickListener onClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(view==PLC){

            }else if(view==shuibeng){

            }else if(view==mugong){

            }else if(view==liangshi){

            }
            else if(view==fangji){

            }
            else if(view==chouyouji){

            }else if (view==kongyaji){

            }
        }
    };
}
