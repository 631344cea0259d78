/*
 * Shows the control panel for one device. It reads the serial, token and a comma-joined set of
 * three shortcut commands from the "data" preferences, splits that set into the qidong, tingzhi
 * and fuwei keys, and binds three panels that each POST their stored command to the command
 * endpoint. When a stored command is empty or the text "null", the panel opens the alt() dialog
 * instead. That dialog PUTs the edited commands to the device record and, on success, rewrites the
 * same three keys that the panels reread on every click. A picker chooses one of ten frequency
 * labels, and another button opens the gaojimingling activity.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeviceControlsFragment extends Fragment {
	private Button zhixing,device, bt_no, bt_yes,bt_nos,bt_yess;
	private RelativeLayout picker_rel,Picker_rel_pinlv;
	private PickerScrollView pickerscrlllview,pickerScrollView_pinlv;
	private Button devicepinlv,gaojimingling;
	TextView shebei;
	LinearLayout fuwei,qidong,tingzhi;
	private List<Pickers> list,list_pinlv;
	private List<Map<String, String>> lists;
	private String[] id,id_pinlv;
	private String[] name,name_pinlv;
	Button add;
	EditText mingling;
	int postion;
	AlertDialog myDialog;
	TextView ming;
	String lingming_txt, open,command,qidong_txt,tingzhi_txt,fuwei_txt,postion_txt,sn,token;
	JSONObject json_test;
	private List<String> group_list_leixing,group_list_beizhu,group_list_mingcheng,group_list_caozuo,group_list_command,group_list_zhuangtai;
	private JSONArray dtuList;
	/**
	 * Id of the last picked frequency entry, 1 to 10 once a pick happens; 0 means nothing was
	 * picked yet, which the confirm button treats as the first entry.
	 */
	private int selectedId = 0;
	/**
	 * Parses the picked entry's id string into selectedId; with the ids built in initData, picking
	 * "30Hz" gives id "6".
	 */
	PickerScrollView.onSelectListener pickerListener = new PickerScrollView.onSelectListener() {

		@Override
		public void onSelect(Pickers pickers) {
			System.out.println("选择："+pickers.getShowId()+"--指令："+pickers.getShowConetnt());
			selectedId = Integer.valueOf(pickers.getShowId());
		}
	};
	/**
	 * Shared handler for the frequency button and the picker's confirm and cancel buttons; it
	 * tells them apart by comparing the clicked view with the fields set in initView.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == devicepinlv) {// 驱动频率
				Picker_rel_pinlv.setVisibility(View.VISIBLE);
			} else if (v == bt_yess) {
				Picker_rel_pinlv.setVisibility(View.GONE);
				// An unpicked state becomes 1 so the index below is 0; with selectedId 3,
				// name_pinlv[2] sets the button text to "15Hz".
				if (selectedId == 0) {
					selectedId = 1;
				}
				devicepinlv.setText(name_pinlv[selectedId - 1]
						.toString());

			} else if (v == bt_nos) {
				Picker_rel_pinlv.setVisibility(View.GONE);
			}

		}
	};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Inflated without a parent; the views are later found through the activity once it holds
		// this layout.
		View rootView = inflater.inflate(R.layout.devicecontrols, null);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Each lookup goes through getActivity(), so it relies on this fragment's layout already
		// being in the activity's hierarchy, which holds by the time onActivityCreated runs.
		add = (Button) getActivity().findViewById(R.id.add);
		add.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				alt();
			}
		});
		shebei=(TextView)getActivity().findViewById(R.id.shebei);
		gaojimingling=(Button)getActivity().findViewById(R.id.gaojimingling);
		qidong=(LinearLayout)getActivity().findViewById(R.id.qidong);
		tingzhi=(LinearLayout)getActivity().findViewById(R.id.tingzhi);
		fuwei=(LinearLayout)getActivity().findViewById(R.id.fuwei);
		// Order matters: initView fills the fields that initLinstener attaches handlers to and
		// that initData loads the picker into.
		initView();
		initLinstener();
		initData();
		// Values shared with other screens through the "data" preferences; a missing key comes
		// back as an empty string.
		SharedPreferences editor1=getActivity().getSharedPreferences("data",
				Context.MODE_PRIVATE);
		sn=editor1.getString("sn", "");
		token=editor1.getString("token", "");
		command=editor1.getString("command", "");
		postion_txt=editor1.getString("postion","");
		postion=Integer.parseInt(postion_txt);
		// The literal text "null" marks that no commands are stored, and all three shortcut values
		// take that marker too.
		if(command.equals("null")){
			qidong_txt="null";
			tingzhi_txt="null";
			fuwei_txt="null";
		}else{
			// Splits at the first comma and then at the first comma of the rest: "A,B,C" gives
			// "A", "B" and "C", while "A,B,C,D" leaves "C,D" as the third value.
			String result = command.substring(0, command.indexOf(","));
			String comds=command.substring(command.indexOf(",")+1);
			String result1 = comds.substring(0, comds.indexOf(","));
			String result2 = comds.substring(comds.indexOf(",")+1);
			if(result==null){
				qidong_txt="null";
			}else{
				qidong_txt=result;
			}
			if(result1==null){
				tingzhi_txt="null";
			}else{
				tingzhi_txt=result1;
			}
			if(result2==null){
				fuwei_txt="null";
			}else{
				fuwei_txt=result2;
			}
		}
		// Writes the three split values under their own keys, which the panel handlers below and
		// alt() read back.
		SharedPreferences.Editor aa_shared_editor2 =getActivity().getSharedPreferences("data",
				Context.MODE_PRIVATE).edit();
		aa_shared_editor2.putString("qidong",qidong_txt.toString());
		aa_shared_editor2.putString("tingzhi",tingzhi_txt.toString());
		aa_shared_editor2.putString("fuwei",fuwei_txt.toString());
		aa_shared_editor2.commit();
		shebei.setText(sn);
		// Rereads the key on each click rather than using the field, so a value saved by alt()
		// takes effect without recreating the fragment.
		qidong.setOnClickListener(new View.OnClickListener() {
										  public void onClick(View view) {
											  SharedPreferences editor1=getActivity().getSharedPreferences("data",
													  Context.MODE_PRIVATE);
											 qidong_txt=editor1.getString("qidong", "");
											  // Empty or "null" means nothing is configured, so
											  // the user gets a toast and the edit dialog instead
											  // of a request.
											  if(qidong_txt.isEmpty()|qidong_txt.equals("null")){
												  Toast.makeText(getActivity(),"请先设置快捷命令",Toast.LENGTH_SHORT).show();
												  alt();
											  }else {
												  // Sends the token, serial and stored command as
												  // parameters with a JSON content type; the call runs
												  // synchronously inside the click handler.
												  APIClient client = new APIClient("https://203.0.113.10:3000/v1/cmd");
												  client.addParam("token", token);
												  client.addParam("sn", sn);
												  client.addParam("command", qidong_txt);
												  client.addHeader("content-type", "application/json");
												  try {
													  Map<String, String> response = client.executePost();
													  System.out.println(response);
													  String success = null;
													  // The reply body is parsed as JSON with a "success"
													  // field; "true" shows a confirmation toast, "false"
													  // shows the server's errmsg, and any other value
													  // shows nothing.
													  String body = response.get("body");
													  JSONObject json_test = new JSONObject(body);
													  success = json_test.getString("success");
													  if (String.valueOf(success).equals("true")) {
														  Toast.makeText(getActivity(), "已发送", Toast.LENGTH_SHORT).show();
													  } else if (String.valueOf(success).equals("false")) {
														  String errmsg = json_test.getString("errmsg");
														  Toast.makeText(getActivity(), errmsg, Toast.LENGTH_SHORT).show();

													  }

												  } catch (Exception e) {
													  // Network, parse and missing-field errors are only
													  // printed, so the user sees no message.
													  e.printStackTrace();
												  }
											  }
										  }
									  });
		// Same flow as the qidong panel, reading and sending the tingzhi key.
		tingzhi.setOnClickListener(new View.OnClickListener() {
										  public void onClick(View view) {
											  SharedPreferences editor1=getActivity().getSharedPreferences("data",
													  Context.MODE_PRIVATE);
											  tingzhi_txt=editor1.getString("tingzhi", "");

											  if(tingzhi_txt.isEmpty()|tingzhi_txt.equals("null")){
												  Toast.makeText(getActivity(),"请先设置快捷命令",Toast.LENGTH_SHORT).show();
												  alt();
											  }else {
												  APIClient client = new APIClient("https://203.0.113.10:3000/v1/cmd");
												  client.addParam("token", token);
												  client.addParam("sn", sn);
												  client.addParam("command", tingzhi_txt);
												  client.addHeader("content-type", "application/json");
												  try {
													  Map<String, String> response = client.executePost();
													  System.out.println(response);
													  String success = null;
													  String body = response.get("body");
													  JSONObject json_test = new JSONObject(body);
													  success = json_test.getString("success");
													  if (String.valueOf(success).equals("true")) {
														  Toast.makeText(getActivity(), "已发送", Toast.LENGTH_SHORT).show();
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
		// Same flow as the qidong panel, reading and sending the fuwei key.
		fuwei.setOnClickListener(new View.OnClickListener() {
										  public void onClick(View view) {
											  SharedPreferences editor1=getActivity().getSharedPreferences("data",
													  Context.MODE_PRIVATE);
											  fuwei_txt=editor1.getString("fuwei", "");

											  if(fuwei_txt.isEmpty()|fuwei_txt.equals("null")){
												  Toast.makeText(getActivity(),"请先设置快捷命令",Toast.LENGTH_SHORT).show();
												  alt();
											  }else {
												  APIClient client = new APIClient("https://203.0.113.10:3000/v1/cmd");
												  client.addParam("token", token);
												  client.addParam("sn", sn);
												  client.addParam("command", fuwei_txt);
												  client.addHeader("content-type", "application/json");
												  try {
													  Map<String, String> response = client.executePost();
													  System.out.println(response);
													  String success = null;
													  String body = response.get("body");
													  JSONObject json_test = new JSONObject(body);
													  success = json_test.getString("success");
													  if (String.valueOf(success).equals("true")) {
														  Toast.makeText(getActivity(), "已发送", Toast.LENGTH_SHORT).show();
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

		gaojimingling.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent i = new Intent(getActivity(),
						gaojimingling.class);
				// With CLEAR_TOP, an existing gaojimingling instance in the task is brought
				// forward and the activities above it are finished.
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			}
		});
	}

	// 初始化控件
	private void initView() {
		// The ids with the 1 suffix select the frequency overlay, its wheel and its confirm and
		// cancel buttons.
		devicepinlv = (Button) getActivity().findViewById(R.id.devicepinlv);
		Picker_rel_pinlv = (RelativeLayout) getActivity().findViewById(
				R.id.picker_rel1);
		pickerScrollView_pinlv = (PickerScrollView) getActivity().findViewById(
				R.id.pickerscrlllview1);
		bt_yess = (Button) getActivity().findViewById(R.id.picker_yes1);
		bt_nos = (Button) getActivity().findViewById(R.id.picker_no1);

	}

	// 按键响应
	private void initLinstener() {
		bt_nos.setOnClickListener(onClickListener);
		bt_yess.setOnClickListener(onClickListener);
		devicepinlv.setOnClickListener(onClickListener);
		pickerScrollView_pinlv.setOnSelectListener(pickerListener);

	}

	// 初始化频率数据
	private void initData() {
		// Ten entries pair ids "1" to "10" with labels 5Hz to 50Hz in 5Hz steps; the confirm
		// handler relies on id n sitting at array index n-1.
		list_pinlv = new ArrayList<Pickers>();
		id_pinlv = new String[] { "1","2","3","4","5","6","7","8","9"
				,"10"};
		name_pinlv = new String[] { "5Hz","10Hz","15Hz","20Hz","25Hz","30Hz",
				"35Hz","40Hz","45Hz","50Hz" };

		for (int i = 0; i < name_pinlv.length; i++) {
			list_pinlv
					.add(new Pickers(name_pinlv[i], id_pinlv[i]));
		}
		pickerScrollView_pinlv.setData(list_pinlv);
		// Marks the first entry in the wheel; selectedId stays 0 until the listener fires, and the
		// confirm handler maps 0 to that same first label.
		pickerScrollView_pinlv.setSelected(0);




	}
	//编辑快捷命令对话框
	public void alt(){
		// The custom layout is set on the window after show(), replacing the content the dialog
		// puts in place when shown.
		myDialog = new AlertDialog.Builder(getActivity()).create();

		myDialog.show();
		myDialog.getWindow().setContentView(R.layout.kuaijiegongneng);
		// Clearing this flag lets the soft keyboard open for the dialog's text fields.
		myDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		SharedPreferences editor1=getActivity().getSharedPreferences("data",
				Context.MODE_PRIVATE);
		// Prefills the three fields from the stored keys, so the dialog shows the current values,
		// including the "null" marker when nothing was set.
		String qidong1=editor1.getString("qidong", "");
		String tingzhi1=editor1.getString("tingzhi", "");
		String fuwei1=editor1.getString("fuwei", "");
		EditText qidong=(EditText)myDialog.getWindow().findViewById(R.id.qidong);
		EditText tingzhi=(EditText)myDialog.getWindow().findViewById(R.id.tingzhi);
		EditText fuwei=(EditText)myDialog.getWindow().findViewById(R.id.fuwei);
		qidong.setText(qidong1);
		tingzhi.setText(tingzhi1);
		fuwei.setText(fuwei1);
		// Closing discards the edits and leaves the preferences untouched.
		myDialog.getWindow().findViewById(R.id.creatclose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myDialog.dismiss();
			}
		});
		myDialog.getWindow().findViewById(R.id.creatsuc).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The fields are looked up again at click time to read what the user typed.
				EditText qidong=(EditText)myDialog.getWindow().findViewById(R.id.qidong);
				EditText tingzhi=(EditText)myDialog.getWindow().findViewById(R.id.tingzhi);
				EditText fuwei=(EditText)myDialog.getWindow().findViewById(R.id.fuwei);
				final String qidong_txt=qidong.getText().toString();
				String tingzhi_txt=tingzhi.getText().toString();
				String fuwei_txt=fuwei.getText().toString();
				// Joins the values in the same order onActivityCreated splits them, so "A", "B"
				// and "C" become "A,B,C".
				String commands=qidong_txt+","+tingzhi_txt+","+fuwei_txt;
				// PUTs to the device record addressed by the serial, with the token as the
				// Authorization header and the type set to DTU.
				APIClient client = new APIClient("https://203.0.113.10:3000/v1/dtu/"+sn);
				client.addHeader("Authorization",token);
				client.addParam("commands", commands);
				client.addParam("type","DTU");
				try {
					Map<String, String> response = client.executePuts();
					System.out.println(response);
					String success = null;
					String body = response.get("body");
					final JSONObject json_test = new JSONObject(body);
					success = json_test.getString("success");
					// Only a "true" reply saves the new values locally and closes the dialog; a
					// "false" reply keeps the dialog open and shows the server's errmsg.
					if (String.valueOf(success).equals("true")) {
						Toast.makeText(getActivity(), "设置成功", Toast.LENGTH_SHORT).show();
						SharedPreferences.Editor aa_shared_editor2 =getActivity().getSharedPreferences("data",
								Context.MODE_PRIVATE).edit();
						aa_shared_editor2.putString("qidong",qidong_txt.toString());
						aa_shared_editor2.putString("tingzhi",tingzhi_txt.toString());
						aa_shared_editor2.putString("fuwei",fuwei_txt.toString());
						aa_shared_editor2.commit();
						myDialog.dismiss();
					} else if (String.valueOf(success).equals("false")) {
						String errmsg = json_test.getString("errmsg");
						Toast.makeText(getActivity(), errmsg, Toast.LENGTH_SHORT).show();

					}

				} catch (Exception e) {
					// Errors are printed and leave the dialog open with the edits unsaved.
					e.printStackTrace();
				}
			}
		});


	}

}
