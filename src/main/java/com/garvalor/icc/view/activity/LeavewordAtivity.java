/*
 * Activity for submitting a leave-word message and viewing earlier ones. onCreate builds the
 * views, wires the buttons and applies server-provided page settings from SystemProp to decide
 * which fields show and which are required. Submitting or listing registers the activity with
 * IccClient as an ICmdHandler and sends a request. Replies arrive in onCmd, which swaps between
 * the input form and the list and dismisses the progress dialog. The isLeavewordList flag records
 * which of the two views is current.
 */
package com.garvalor.icc.view.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvalor.icc.adapter.LeaveWordAdapter;
import com.garvalor.icc.ctrl.ICmdHandler;
import com.garvalor.icc.ctrl.IccClient;
import com.garvalor.icc.ctrl.LocalProp;
import com.garvalor.icc.model.net.JMsg;
import com.garvalor.icc.model.vo.SystemProp;
import com.garvalor.icc.model.vo.SystemPropKey;
import com.garvalor.icc.util.C;
import com.garvalor.icc.util.StringUtil;
import com.garvalor.icc.view.panel.LeaveTipReader;
import com.garvalor.icc.view.panel.MessageGuide;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交留言和查看留言页面
 */
public class LeavewordAtivity extends Activity implements ICmdHandler,
		SystemPropKey, View.OnClickListener {
	private TextView et_phone; // 用户名
	private ScrollView leaveword_input; // 留言输入页
	public ListView lv_leaveword; // 留言列表页
	private TextView et_msg;// 留言内容
	/**
	 * Only phone and msg are read from the screen. name, email, companyName, catepk and subject
	 * are not set anywhere in this class, so saveLeaveWord sends them as empty strings.
	 */
	private String phone, email, msg, name, companyName, catepk, subject;
	private Button pullup, visitButton, submitButton;
	// 当前页面底部活动标签
	boolean ispullup = true;
	private JSONArray lwList;
	/**
	 * Each request replaces this reference. onCmd dismisses it on a list reply or a network error.
	 */
	public ProgressDialog dialog;
	public String[] cateArr = null;
	public String[] catePkArr = null;
	/**
	 * True while the list is shown. The right-hand button then returns to the form instead of
	 * querying.
	 */
	protected boolean isLeavewordList = false;
	protected boolean isNameRequired = false;
	protected boolean isPhoneRequired = false;
	protected boolean isEmailRequired = false;
	protected boolean isSubjectRequired = false;
	protected boolean isMsgRequired = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.icc_activity_leaveword);
		((MessageGuide) findViewById(R.id.message_guide))
				.changeChoosePaneEnabled(R.id.message_guide_chooser_leaveword);
		// initViews must run first, because leavePageConfigure sets hints and visibility on
		// et_phone and et_msg, which it looks up.
		initViews();
		this.leavePageConfigure();
	}

	private void leavePageConfigure() {
		// 留言类别来自服务器的 leaveType，LeaveWordAdapter 按 lwCatalog 查找类别名
		JSONObject leaveType = (JSONObject) SystemProp.getInstance().get(SPK_LEAVE_TYPE);
		JSONArray types = leaveType == null ? null : leaveType.optJSONArray("typeList");
		// A missing leaveType or typeList gives empty arrays. Example: a typeList of two objects
		// gives two typeName entries and their typePk values at the same indexes.
		cateArr = new String[types == null ? 0 : types.length()];
		catePkArr = new String[cateArr.length];
		for (int i = 0; i < cateArr.length; i++) {
			cateArr[i] = types.optJSONObject(i).optString("typeName");
			catePkArr[i] = types.optJSONObject(i).optString("typePk");
		}
		JSONObject leavePage = (JSONObject) SystemProp.getInstance().get(
				SPK_LEAVE_PAGE);
		if (leavePage != null) {
			// Only the presence of a key matters, not its value. A field shows only if its disp_
			// key exists, and it is required only if the req_ key also exists. Without leavePage,
			// both fields stay shown and optional.
			if (leavePage.has("disp_phone")) {
				if (leavePage.has("req_phone")) {
					et_phone.setHint("联系方式(必填)");
					this.isPhoneRequired = true;
				}
			} else {
				et_phone.setVisibility(View.GONE);
			}
			if (leavePage.has("disp_msg")) {
				if (leavePage.has("req_msg")) {
					et_msg.setHint("留言内容(必填)");
					this.isMsgRequired = true;
				}
			} else {
				et_msg.setVisibility(View.GONE);
				// The hidden message field is cleared so no leftover text is submitted; with
				// isMsgRequired false, saveLeaveWord still submits.
				et_msg.setText("");
			}
		}
	}

	private void initViews() {
		leaveword_input = (ScrollView) findViewById(R.id.leaveword_input);
		lv_leaveword = (ListView) findViewById(R.id.lv_leaveword);
		submitButton = (Button) findViewById(R.id.et_submit);
		submitButton.setText("提交留言");
		visitButton = (Button) findViewById(R.id.message_guide_right);
		visitButton.setVisibility(View.VISIBLE);
		visitButton.setText("查看留言");
		pullup = (Button) findViewById(R.id.message_guide_left);

		submitButton.setOnClickListener(this);
		visitButton.setOnClickListener(this);
		pullup.setOnClickListener(this);
		et_phone = (TextView) findViewById(R.id.et_phone);
		et_msg = (TextView) findViewById(R.id.et_msg);
		// This stored name is both prefilled as the contact value and used as the key for
		// getLeaveMessage.
		final String telphone = LocalProp.getMY_NAME();
		et_phone.setText(telphone);
		View leavewordBtn = findViewById(R.id.message_guide_chooser_leaveword);
		leavewordBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String status = null;
				// The chooser queries only when LeaveTipReader.haveLeaveWord is set. Otherwise,
				// while the list is showing, it only shows a toast.
				if (LeaveTipReader.haveLeaveWord)
					status = "1";
				if (status != null && "1".equals(status)) {
					dialog = ProgressDialog.show(LeavewordAtivity.this, "",
							"正在查询留言信息，请稍等...");
					IccClient icc = IccClient.getInstance();
					// Registering before the request lets the reply reach onCmd.
					icc.addCmdHandler(LeavewordAtivity.this);
					icc.getLeaveMessage(telphone, 0, 1000);
				} else if (lv_leaveword.isShown()) {
					Toast.makeText(LeavewordAtivity.this, "请点击继续留言切换到留言界面!",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		if (this.getIntent().getExtras() != null) {
			String viewStatu = this.getIntent().getExtras()
					.getString("viewStatu");
			// A launch extra viewStatu of "1" opens straight into listing: the form is hidden, a
			// dialog shows and the list is requested.
			if (viewStatu != null && "1".equals(viewStatu)) {
				dialog = ProgressDialog.show(this, "", "正在查询留言信息，请稍等...");
				leaveword_input.setVisibility(View.GONE);
				IccClient icc = IccClient.getInstance(this);
				icc.addCmdHandler(this);
				icc.getLeaveMessage(telphone, 0, 1000);
			}
		}
		// With no network per C.isAvailable, network settings open, both buttons become invisible
		// and timeout() shows the tip.
		if (!C.isAvailable(this)) {
			C.openNetSet(this);
			visitButton.setVisibility(View.INVISIBLE);
			submitButton.setVisibility(View.INVISIBLE);
			this.timeout();
		} else {
			visitButton.setVisibility(View.VISIBLE);
			submitButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		IccClient icc = IccClient.getInstance(this);
		final String telphone = LocalProp.getMY_NAME();
		switch (id) {
		case R.id.et_submit:
			closeKeyBoard();
			this.hideUpDown();
			// A name starting with "访客" is treated as not logged in, and submitting is refused
			// with a toast before any request.
			if (telphone.startsWith("访客")) {
				Toast.makeText(this, "请您登录后在提交留言!", Toast.LENGTH_SHORT).show();
				break;
			}
			icc.addCmdHandler(this);
			this.saveLeaveWord(icc);
			break;
		case R.id.message_guide_left:
			this.pullup();
			break;
		case R.id.message_guide_right:
			closeKeyBoard();
			this.hideUpDown();
			// While the list is current, this button switches back to the form without any network
			// call.
			if (isLeavewordList) {
				leaveword_input.setVisibility(View.VISIBLE);
				lv_leaveword.setVisibility(View.GONE);
				visitButton.setText("查看留言");
				isLeavewordList = false;
				submitButton.setVisibility(View.VISIBLE);
				break;
			}
			if (telphone.startsWith("访客")) {
				Toast.makeText(this, "请您登录后在查看留言!", Toast.LENGTH_SHORT)
						.show();
				break;
			}
			dialog = ProgressDialog.show(this, "", "正在查询留言信息，请稍等...");
			icc.addCmdHandler(this);
			icc.getLeaveMessage(telphone, 0, 1000);
			break;
		}
	}

	private void saveLeaveWord(IccClient icc) {
		phone = et_phone.getText().toString();
		msg = et_msg.getText().toString();
		// A required phone that is empty stops the submit with a toast and sends nothing.
		if (this.isPhoneRequired && "".equals(phone)) {
			Toast.makeText(this, "联系方式为必填项!", Toast.LENGTH_SHORT).show();
			return;
		}
		// && binds tighter than ||, so this reads (msg non-empty) || !isMsgRequired. An empty
		// message is still sent as an empty lwMsg when it is optional.
		if (msg != null && !"".equals(msg) || !this.isMsgRequired) {
			JSONObject leaveObj = new JSONObject();
			try {
				// Each of the seven keys is always put, with an empty string when unset.
				leaveObj.put("lwCatalog", catepk != null && !"".equals(catepk) ? catepk
						: "");
				leaveObj.put("lwName", name != null && !"".equals(name) ? name
						: "");
				leaveObj.put("lwCompanyName", companyName != null
						&& !"".equals(companyName) ? companyName : "");
				leaveObj.put("lwMsg", msg != null && !"".equals(msg) ? msg : "");
				leaveObj.put("lwEmail", email != null && !"".equals(email) ? email
						: "");
				leaveObj.put("lwPhone", phone != null && !"".equals(phone) ? phone
						: "");
				leaveObj.put("lwSubject", subject != null && !"".equals(subject) ? subject
						: "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// After a save reply, onCmd requests the list, and the list reply dismisses this
			// dialog.
			dialog = ProgressDialog.show(this, "", "正在提交留言信息，请稍等...");
			icc.saveLeaveWord(leaveObj);
		} else {
			Toast.makeText(this, "留言内容为必填项!", Toast.LENGTH_SHORT).show();
		}
	}

	// 底部活动按钮向上拉缩
	public void pullup() {
		ispullup = false;
		C.whichpage = 4;
		LeavewordAtivity.this.finish();
		// Uses the same exit animation as the back key in dispatchKeyEvent.
		overridePendingTransition(R.anim.icc_cs_activity_in_null,
				R.anim.icc_cs_activity_exit);
	}

	@Override
	public void onCmd(JMsg msg) throws Exception {
		String id = msg.getMsgID();
		final String telphone = LocalProp.getMY_NAME();
		if (CMD_LEAVE_SAVE.equals(id)) {// 提交留言信息成功
			// Clearing the message before refetching keeps the form from resubmitting the same
			// text.
			et_msg.setText("");
			IccClient icc = IccClient.getInstance(this);
			icc.addCmdHandler(this);
			icc.getLeaveMessage(telphone, 0, 1000);
		} else if (CMD_LEAVE_LIST.equals(id)) {
			// The unread flag and the guide point are cleared on any list reply, even an empty
			// one.
			LeaveTipReader.ClearUnreadMsgFlg(getApplicationContext(), telphone);
			findViewById(R.id.message_guide_point).setVisibility(View.GONE);
			String leaveWordStr = msg.getCmdMember(0);
			// An empty reply leaves the current view unchanged. Otherwise the payload is
			// URL-decoded JSON whose lwList array feeds the adapter, and the view switches to the
			// list.
			if (leaveWordStr != null && !"".equals(leaveWordStr)) {
				leaveWordStr = StringUtil.urlDecode(leaveWordStr);
				leaveword_input.setVisibility(View.GONE);
				lv_leaveword.setVisibility(View.VISIBLE);
				lwList = new JSONObject(leaveWordStr).getJSONArray("lwList");
				LeaveWordAdapter adapter = new LeaveWordAdapter(this, lwList);
				lv_leaveword.setAdapter(adapter);
				isLeavewordList = true;
				visitButton.setText("继续留言");
				submitButton.setVisibility(View.GONE);
			}
			dialog.dismiss();
		} else if (CMD_LEAVE_DELETE.equals(id)) { // 获取留言信息
			IccClient icc = IccClient.getInstance(this);
			icc.addCmdHandler(this);
			icc.getLeaveMessage(telphone, 0, 1000);
		} else if (CMD_NET_ERROR.equals(id)) {// 网络异常
			Toast.makeText(this, "网络异常，请重新连接网络！", Toast.LENGTH_LONG).show();
			visitButton.setVisibility(View.INVISIBLE);
			submitButton.setVisibility(View.INVISIBLE);
			timeout();
			dialog.dismiss();
		}
	}

	@Override
	public String[] getDealCmdID() {
		// onCmd branches on exactly these four IDs.
		return new String[] { CMD_LEAVE_LIST, CMD_LEAVE_SAVE, CMD_LEAVE_DELETE, CMD_NET_ERROR }; // 5003留言信息
		// 5004提交留言后反馈
	}

	public void timeout() {
		TextView timeout = (TextView) findViewById(R.id.message_net_tip);
		String tip = "网络异常，请重新连接！";
		if (tip != null && tip.length() > 0) {
			// The tip text is also stored in C.tipshow, as well as being shown in message_net_tip.
			C.tipshow = tip;
			timeout.setVisibility(View.VISIBLE);
			timeout.setText(tip);
		} else {
			timeout.setVisibility(View.GONE);
		}
	}

	/**
	 * 返回键
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean backDispatch = false;
		// Back key down finishes with the same exit animation as pullup and returns false. All
		// other events go to the default dispatch.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			backDispatch = false;
			this.finish();
			overridePendingTransition(R.anim.icc_cs_activity_in_null,
					R.anim.icc_cs_activity_exit);
		} else
			backDispatch = super.dispatchKeyEvent(event);
		return backDispatch;
	}

	/**
	 * 当留言页面 编辑时输入法为 键盘 时，切换到此页面时关闭
	 */
	public void closeKeyBoard() {
		// Uses et_msg's window token. Any failure is caught and printed, so closing the keyboard
		// never breaks the click handling.
		EditText et = (EditText) findViewById(R.id.et_msg);
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Has no body, so the calls from onClick have no effect.
	 */
	public void hideUpDown() {
	}
}
