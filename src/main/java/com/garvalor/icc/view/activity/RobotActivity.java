/*
 * Shows the robot chat screen, or forwards at once to another screen chosen by C.whichpage.
 * onCreate first sets the visitor name and token (initNumber). It then clears stored chat and
 * robot records, but only once, guarded by a "deldb" preference. Page values 3 and 2 open the man
 * or wait screen, 4 opens the leave-word screen, and each of these finishes this activity; any
 * other value builds the robot layout. As an ICmdHandler it receives the ids listed in
 * getDealCmdID through onCmd. An init payload is copied into the SystemProp singleton, robot
 * answers become messages in robotView, and a network error swaps the input bar for a tip.
 */
package com.garvalor.icc.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvalor.icc.ctrl.AnswerBean;
import com.garvalor.icc.ctrl.ICmdHandler;
import com.garvalor.icc.ctrl.LocalProp;
import com.garvalor.icc.database.DBOperator;
import com.garvalor.icc.model.net.JMsg;
import com.garvalor.icc.model.vo.MessageObj;
import com.garvalor.icc.model.vo.SystemProp;
import com.garvalor.icc.model.vo.SystemPropKey;
import com.garvalor.icc.util.C;
import com.garvalor.icc.util.DateTime;
import com.garvalor.icc.util.ParseXml;
import com.garvalor.icc.util.StringUtil;
import com.garvalor.icc.view.panel.MessageGuide;
import com.garvalor.icc.view.panel.MessageInput;
import com.garvalor.icc.view.panel.MessageList;
import com.garvalor.icc.view.panel.RobotView;
import com.garvalor.icc.view.panel.SoftwareUpdate;
import com.garvalor.icc.view.panel.link.FaqvoteTag;
import com.garvalor.icc.view.panel.link.LinkTag;
import com.garvalor.icc.view.panel.link.SubmitTag;

import org.json.JSONObject;

public class RobotActivity extends Activity implements ICmdHandler {
	/**
	 * Assigned only in the layout branch of onCreate; onRobotQuestion dereferences it, so robot
	 * answers need that branch to have run.
	 */
	RobotView robotView = null;
	Button pullup = null;
	/**
	 * Starts true and is cleared by pullup; the layout listener re-shows the pull-up button only
	 * while it is still true.
	 */
	boolean ispullup = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		{// 设置参数
			initNumber();
			// An absent "deldb" reads as false, so the two deletes run on the first launch only;
			// the flag is then committed synchronously on every launch.
			SharedPreferences sysSp=getSharedPreferences("system", Context.MODE_PRIVATE);
			boolean deldb=sysSp.getBoolean("deldb", false);
			if(!deldb){
				DBOperator dBOperator = new DBOperator(RobotActivity.this);
				dBOperator.deleteChat(null);
				dBOperator  = new DBOperator(RobotActivity.this);
				dBOperator.deleteRobot(null);
				
			}
			SharedPreferences.Editor sysEd=sysSp.edit();
			sysEd.putBoolean("deldb", true);
			sysEd.commit();
			
			// getVersionName returns null when the package lookup fails, and string concatenation
			// then yields "ANDROID null".
			LocalProp.LOCAL_VERSION = "ANDROID " + this.getVersionName();

			if (C.whichpage == 3) {
				Intent i = null;
				if (C.manView == null) {
					i = new Intent(RobotActivity.this, ManActivity.class);
				} else {
					i = new Intent(RobotActivity.this, C.manView.getClass());
				}
				// Outside working hours the target becomes ManActivity, even when C.manView is
				// set, with a service-hours title built from the stored begin and end. If the
				// service time is absent, or getString throws on a missing key, the earlier intent
				// is kept and only the stack trace is printed.
				if (!C.isWorking()) {
					try {
						SystemProp system = SystemProp.getInstance();
						JSONObject obj = system.getSystemProp(SystemPropKey.SPK_SERVICE_TIME);
						if (obj != null) {
							String begin = obj.getString("begin");
							String end = obj.getString("end");
							i = new Intent(RobotActivity.this, ManActivity.class);
							i.putExtra("TITLE", new StringBuilder("亲~人工服务时间为").append(begin).append("-").append(end).append("，感谢您的来访!").toString());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Finishing right after starting the target leaves no empty robot screen in the
				// back stack.
				startActivity(i);
				overridePendingTransition(R.anim.icc_cs_activity_in, R.anim.icc_cs_activity_exit_null);
				RobotActivity.this.finish();
			} else if (C.whichpage == 2) {
				// Page 2 goes to the waiting screen during working hours, and to ManActivity with
				// the service-hours title otherwise.
				Intent i = new Intent(RobotActivity.this, WaitActivity.class);
				if (!C.isWorking()) {
					try {
						SystemProp system = SystemProp.getInstance();
						JSONObject obj = system.getSystemProp(SystemPropKey.SPK_SERVICE_TIME);
						if (obj != null) {
							String begin = obj.getString("begin");
							String end = obj.getString("end");
							i = new Intent(RobotActivity.this, ManActivity.class);
							i.putExtra("TITLE", new StringBuilder("亲~人工服务时间为").append(begin).append("-").append(end).append("，感谢您的来访!").toString());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				startActivity(i);
				overridePendingTransition(R.anim.icc_cs_activity_in, R.anim.icc_cs_activity_exit_null);
				RobotActivity.this.finish();
			} else if (C.whichpage == 4) {
				Intent i = new Intent(RobotActivity.this, LeavewordAtivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.icc_cs_activity_in, R.anim.icc_cs_activity_exit_null);
				RobotActivity.this.finish();
			} else {
				// Only this branch inflates a layout; the forwarding branches leave the view
				// lookups in onResume and closeKeyBoard returning null.
				setContentView(R.layout.icc_activity_robot);

				MessageGuide guide = (MessageGuide) this.findViewById(R.id.message_guide);
				guide.changeChoosePaneEnabled(R.id.message_guide_chooser_robot);

				final String host = getString(R.string.server_host);
				// The host read from resources is stored before robotView is initialized.
				SystemProp.getInstance().put(SystemPropKey.SPK_SERVER_HOST, host);

				robotView = (RobotView) this.findViewById(R.id.acvivity_robot);
				robotView.initHistory(null);
				robotView.initListener();

				pullup = (Button) findViewById(R.id.message_guide_left);
				pullup.setVisibility(View.VISIBLE);
				pullup.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						pullup();
					}
				});

				final View activityRootView = robotView;
				// A keyboard is detected by comparing heights: root 1920 px minus view 1100 px
				// gives 820, which is over 100, so the button is hidden and the list scrolls. A
				// difference of 100 or less counts as no keyboard.
				activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					public void onGlobalLayout() {
						int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
						if (heightDiff > 100) {
							pullup.setVisibility(View.GONE);
							MessageList msgList = (MessageList) findViewById(R.id.message_list);
							msgList.smoothScroll();
						} else {
							if (ispullup) {
								pullup.setVisibility(View.VISIBLE);
							}
						}
					}
				});

				// 设置保存窗口长和宽
				String w = "" + getWindowManager().getDefaultDisplay().getWidth();
				String h = "" + getWindowManager().getDefaultDisplay().getHeight();
				// Width and height are passed as strings, formed by concatenating with "".
				LocalProp.saveXY(w, h);
				// 设置第一次进入的参数

				LocalProp.setLAST_VIEW_TIME(new DateTime().toString());

				SharedPreferences sp = getSharedPreferences("setting", Context.MODE_PRIVATE);
				// The count defaults to 1 when "setting" has no VIEW_COUNT entry.
				LocalProp.setVIEW_COUNT(sp.getInt("VIEW_COUNT", 1));
				// 判断网络
				if (!C.isAvailable(this)) {
					// A missing network only opens the settings screen; setup carries on either
					// way.
					C.openNetSet(this);
				}

				final ImageView first_tip_show = (ImageView) findViewById(R.id.first_tip_show);
				SharedPreferences sp1 = getSharedPreferences("setting", Context.MODE_PRIVATE);
				// The tip appears on the first entry only, because the flag is saved immediately;
				// later entries start with it hidden, and a tap also hides it.
				if (!sp1.getBoolean("first_tip_show", false)) {
					first_tip_show.setVisibility(View.VISIBLE);
					SharedPreferences.Editor edit = sp1.edit();
					edit.putBoolean("first_tip_show", true);
					edit.commit();
				} else {
					first_tip_show.setVisibility(View.GONE);
				}
				first_tip_show.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						first_tip_show.setVisibility(View.GONE);

					}
				});

			}
		}
	}

	/**
	 * Sets the visitor name from the "telphone" extra (or from the last four
	 * characters of the device MAC address when it is empty, or missing while no name is set) and the token
	 * from the "token" extra.
	 */
	private void initNumber() {
		Intent intent = getIntent();
		if (intent != null) {
			String telphone = intent.getStringExtra("telphone");
			// A missing extra is turned into "" only when no name is set yet, so an existing name
			// survives a launch without the extra.
			if (telphone == null && LocalProp.getMY_NAME() == null)
				telphone = "";
			if (telphone != null) {
				if (telphone.length() > 0) {
					LocalProp.setMY_NAME(telphone);
				} else {
					// An empty number derives a name from the MAC address: colons are removed and
					// the last four characters are kept. For example, "aa:bb:cc:dd:ee:ff" becomes
					// "aabbccddeeff", then "eeff", so the name is "访客eeff".
					WifiManager wifiManager = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
					WifiInfo wifiInfo = wifiManager.getConnectionInfo();
					String mac;
					if (wifiInfo.getMacAddress() == null)
						mac = "6C1E";
					else
						mac = wifiInfo.getMacAddress();
					mac = mac.replace(":", "");
					LocalProp.setMY_NAME("访客" + mac.substring(mac.length() - 4));
				}
			}
			// A stored non-empty token is never replaced by the extra.
			if (LocalProp.getTOKEN() == null || LocalProp.getTOKEN().length() == 0) {
				String token = intent.getStringExtra("token");
				if (token != null && token.length() > 0)
					LocalProp.setTOKEN(token);
			}
		} else {
			// Without an intent the name is always derived from the MAC address, and the token is
			// left unchanged.
			WifiManager wifiManager = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			String mac;
			if (wifiInfo.getMacAddress() == null)
				mac = "6C1E";
			else
				mac = wifiInfo.getMacAddress();
			mac = mac.replace(":", "");
			LocalProp.setMY_NAME("访客" + mac.substring(mac.length() - 4));
		}
	}

	@Override
	protected void onResume() {
		// The list is null when onCreate forwarded elsewhere, hence the check.
		MessageList ml = (MessageList) findViewById(R.id.message_list);
		if (ml != null) {
			ml.smoothScroll();
		}

		closeKeyBoard();

		super.onResume();
	}

	public void keyboard() {
	}

	public void pullup() {

		// Clearing ispullup stops the layout listener from showing the button again while the
		// screen closes.
		C.isInit = true;
		this.ispullup = false;
		RobotActivity.this.finish();
		overridePendingTransition(R.anim.icc_cs_activity_in_null, R.anim.icc_cs_activity_exit);
	}

	public void onCmd(JMsg msg) throws Exception {
		// Ids other than the three handled here are ignored.
		String id = msg.getMsgID();
		if (CMD_INIT.equals(id)) {
			onInit(msg);
		} else if (CMD_ROBOT.equals(id)) {
			onRobotQuestion(msg);
		} else if (CMD_NET_ERROR.equals(id)) {
			timeout();
		}
	}

	public void timeout() {
		TextView timeout = (TextView) findViewById(R.id.message_net_tip);
		MessageInput input = (MessageInput) findViewById(R.id.message_input);
		String tip = "网络异常，请重新连接！";
		if (tip != null && tip.length() > 0) {
			// The tip is also kept in C.tipshow, the input bar is hidden, and the keyboard is
			// closed.
			C.tipshow = tip;
			input.setVisibility(View.GONE);
			timeout.setVisibility(View.VISIBLE);
			timeout.setText(tip);
			closeKeyBoard();
		} else {
			timeout.setVisibility(View.GONE);
		}
	}

	protected void onInit(JMsg msg) throws Exception {
		// Member 0 is URL-decoded JSON; optJSONObject yields null for absent sections, and null is
		// then stored under that key.
		String initStr = msg.getCmdMember(0);
		initStr = StringUtil.urlDecode(initStr);
		JSONObject initObj = new JSONObject(initStr);

		JSONObject dept = initObj.optJSONObject("dept");
		JSONObject satis = initObj.optJSONObject("satis");
		JSONObject leavePage = initObj.optJSONObject("leavePage");
		JSONObject leaveType = initObj.optJSONObject("leaveType");
		JSONObject serviceTime = initObj.optJSONObject("serviceTime");
		SystemProp system = SystemProp.getInstance();
		system.put(SystemPropKey.SPK_DEPT, dept);
		system.put(SystemPropKey.SPK_SATIS, satis);
		system.put(SystemPropKey.SPK_LEAVE_PAGE, leavePage);
		system.put(SystemPropKey.SPK_LEAVE_TYPE, leaveType);
		system.put(SystemPropKey.SPK_SERVICE_TIME, serviceTime);

		// 只检查一次版本
		if (LocalProp.NEED_UPDATE) {
			// While NEED_UPDATE is set, a missing remoteVersion, needUpdate, url or version throws
			// out of onInit before the flag is cleared, so the check is tried again on the next
			// init.
			JSONObject remoteVersion = initObj.optJSONObject("remoteVersion");
			boolean needUpdate = remoteVersion.getBoolean("needUpdate");
			if (needUpdate) {
				String downloadUrl = remoteVersion.getString("url");
				String version = remoteVersion.getString("version");
				// 有新版本
				SoftwareUpdate softwareUpdate = new SoftwareUpdate(RobotActivity.this, getVersionName(), version, downloadUrl);
				softwareUpdate.doNewVersionUpdate();
			}
			LocalProp.NEED_UPDATE = false;
		}
	}

	/**
	 * <p>获取软件版本号</p>
	 */
	private String getVersionName() {
		// 获取packagemanager的实例
		PackageManager packageManager = getPackageManager();
		// Returns null when getPackageInfo throws, because the exception is swallowed.
		String verName = null;
		try {
			PackageInfo packInfo = packageManager.getPackageInfo("com.garvalor.icc.view.activity", 0);
			verName = packInfo.versionName;
		} catch (Exception e) {
		}
		return verName;
	}

	public void onUpdate(JMsg msg) {
	}

	protected void onRobotQuestion(JMsg msg) {
		// Member 0 of "1" marks a structured answer. Member 1 is parsed into an AnswerBean, and
		// the decoded raw text is shown when parsing returns null.
		if ("1".equals(msg.getCmdMember(0))) {
			String answer = StringUtil.urlDecode(msg.getCmdMember(1));
			AnswerBean bean = ParseXml.parseAnswer(answer);
			if (bean != null) {
				answer = bean.getAnswer();
			}

			// Members from index 2 on become submit links, each on a new line after ">". A message
			// with four members adds two links.
			for (int i = 2; i < msg.getCmdListSize(); i++) {
				String str = msg.getCmdMember(i);
				str = StringUtil.urlDecode(str);
				if (i != 1) {
					LinkTag tag = new SubmitTag();
					tag.name = str;
					tag.setAttribute("submit", str);
					answer += "\n>" + tag;
				}
			}

			String answerfaqvote = "";
			// The greeting and the solved/unsolved vote links go in a second message, which is
			// added only when the answer parsed.
			if (bean != null) {
				LinkTag tag1 = new FaqvoteTag();
				tag1.name = ">已解决";
				tag1.setAttribute("faqvote", bean.getFaqvote1());
				LinkTag tag2 = new FaqvoteTag();
				tag2.name = ">未解决";
				tag2.setAttribute("faqvote", bean.getFaqvote2());

				answerfaqvote += bean.getGreet();
				answerfaqvote += "\n" + tag1;
				answerfaqvote += "\n" + tag2;

			}

			MessageObj obj = new MessageObj();
			obj.addContentText(answer);
			robotView.addMessage(R.layout.icc_message_item_remote, obj, true);

			if (!"".equals(answerfaqvote)) {
				MessageObj obj1 = new MessageObj();
				obj1.addContentText(answerfaqvote);
				robotView.addMessage(R.layout.icc_message_item_remote, obj1, false);

			}
		} else {
			// Any other status shows decoded member 1 as plain remote text.
			String s = StringUtil.urlDecode(msg.getCmdMember(1));
			MessageObj obj = new MessageObj();
			obj.addContentText(s);
			robotView.addMessage(R.layout.icc_message_item_remote, obj, true);
		}
	}

	public String[] getDealCmdID() {
		return new String[] { CMD_INIT, CMD_ROBOT, CMD_NET_ERROR };
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean rs = false;
		// Back on key-down runs pullup instead of the default back handling; every other event
		// goes to super.
		if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			this.pullup();
		} else {
			rs = super.dispatchKeyEvent(event);
		}
		return rs;
	}

	public void hideUpDown() {

		// This needs the robot layout, since both panels are looked up without null checks.
		View view = findViewById(R.id.message_input_pic_chooser);
		view.setVisibility(View.GONE);
		View view2 = findViewById(R.id.message_input_face_chooser);
		view2.setVisibility(View.GONE);
	}

	public void closeKeyBoard(){
		EditText et = (EditText)findViewById(R.id.message_input_editText);
		// The catch also covers a null EditText when no layout was set.
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
