/*
 * A chat screen's header bar with three chooser buttons: robot chat, human-agent chat and
 * leave-word messages. Each click handler checks which activity hosts the view with instanceof,
 * then starts the target activity and usually finishes the host. The handlers share static state
 * in C (tipshow, isman, whichpage, isInit) and LeaveTipReader.haveLeaveWord. While the human-agent
 * screen hosts the bar, a non-null C.tipshow is what lets the user leave it. An unread-message dot
 * is shown on inflate and hidden once the user opens the leave-word screen.
 */
package com.garvalor.icc.view.panel;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.garvalor.icc.ctrl.LocalProp;
import com.garvalor.icc.model.vo.SystemProp;
import com.garvalor.icc.model.vo.SystemPropKey;
import com.garvalor.icc.util.C;
import com.garvalor.icc.view.activity.LeavewordAtivity;
import com.garvalor.icc.view.activity.ManActivity;
import com.garvalor.icc.view.activity.R;
import com.garvalor.icc.view.activity.RobotActivity;
import com.garvalor.icc.view.activity.WaitActivity;
import com.garvalor.icc.view.panel.tab.AbstractTabButton;

import org.json.JSONObject;

public class MessageGuide extends RelativeLayout {
	/**
	 * The context passed to the constructor; the click handlers test its runtime type to pick a
	 * branch and cast it to call finish().
	 */
	Context context;

	public MessageGuide(Context context) {
		super(context);
		this.context = context;
	}

	public MessageGuide(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public MessageGuide(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	@Override
	protected void onFinishInflate() {
		// Child views exist only once inflation finishes, so listeners and the unread dot are set
		// up here rather than in the constructors.
		super.onFinishInflate();
		View robotBtn = findViewById(R.id.message_guide_chooser_robot);
		robotBtn.setOnClickListener(new RobotButtonAction());

		View manBtn = findViewById(R.id.message_guide_chooser_man);
		manBtn.setOnClickListener(new ManButtonAction());

		View leavewordBtn = findViewById(R.id.message_guide_chooser_leaveword);
		leavewordBtn.setOnClickListener(new LeavewordButtonAction());
		
		String number = LocalProp.getMY_NAME();
		// Unread state is only checked for a non-blank name that lacks the guest prefix, so
		// anonymous visitors never see the dot.
		if(number!=null && number.trim().length()>0 && !number.startsWith("访客")){
			// The persisted per-number flag is cleared right after reading, so it is copied into
			// the static haveLeaveWord first; that keeps the unread state for the later leave-word
			// click.
			if(LeaveTipReader.haveLeaveWord || LeaveTipReader.GetUnreadMsgFlg(context,number)){
				LeaveTipReader.haveLeaveWord  = true;
				findViewById(R.id.message_guide_point).setVisibility(View.VISIBLE);					
				LeaveTipReader.ClearUnreadMsgFlg(context, number);
			}
		}

	}

	public void setRobotClickable(boolean clickable) {
		View robotBtn = findViewById(R.id.message_guide_chooser_robot);
		robotBtn.setClickable(clickable);
	}

	public void setManClickable(boolean clickable) {
		View manBtn = findViewById(R.id.message_guide_chooser_man);
		manBtn.setClickable(clickable);
	}

	public void setExitBtnEnabled(boolean enabled) {
		int visibility = enabled ? View.VISIBLE : View.GONE;
		// GONE rather than INVISIBLE, so a hidden exit button takes no layout space.
		findViewById(R.id.message_guide_right).setVisibility(visibility);
	}

	public void setExitBtnListener(OnClickListener listener) {
		findViewById(R.id.message_guide_right).setOnClickListener(listener);
	}

	/**
	 * 切换选项部分的状态
	 * 
	 */
	public void changeChoosePaneEnabled(int buttId) {
		// All three chooser children must be AbstractTabButton for these casts; an id matching
		// none of them leaves every button unselected.
		AbstractTabButton robot = (AbstractTabButton) findViewById(R.id.message_guide_chooser_robot);
		AbstractTabButton man = (AbstractTabButton) findViewById(R.id.message_guide_chooser_man);
		AbstractTabButton leave = (AbstractTabButton) findViewById(R.id.message_guide_chooser_leaveword);
		robot.setSelected(false);
		man.setSelected(false);
		leave.setSelected(false);
		if (buttId == R.id.message_guide_chooser_robot) {
			robot.setSelected(true);
		} else if (buttId == R.id.message_guide_chooser_man) {
			man.setSelected(true);
		} else if (buttId == R.id.message_guide_chooser_leaveword) {
			leave.setSelected(true);
		}
	}

	/**
	 * Opens the leave-word screen, but only for a logged-in, non-guest user.
	 */
	class LeavewordButtonAction implements OnClickListener {

		@Override
		public void onClick(View v) {

			String telphone = LocalProp.getMY_NAME();
			// Guests (and a visitor with no stored name yet) cannot leave words, so they only get a toast.
			if (telphone == null || telphone.startsWith("访客")) {
				Toast.makeText(context, "请您登录后才可以在线留言!", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			// Already on the waiting or leave-word screen, so nothing happens.
			if (context instanceof WaitActivity || context instanceof LeavewordAtivity) {
				return;
			}
			if (context instanceof ManActivity) {
				// In the human-agent screen, leaving is allowed only while C.tipshow is set;
				// otherwise a toast asks the user to end and rate the conversation.
				if (C.tipshow != null) {
					C.tipshow = null;
					C.isman = false;
					C.whichpage = -1;
					Intent intent = new Intent(getContext(),
							LeavewordAtivity.class);
					// "viewStatu" = "1" makes the leave-word screen open its list; the flag is
					// consumed so later entries open normally.
					if(LeaveTipReader.haveLeaveWord){
						//有新留言则进页面后进入列表
						intent.putExtra("viewStatu", "1");  
						LeaveTipReader.haveLeaveWord = false;
					}
					getContext().startActivity(intent);
					((ManActivity) context).finish();
					LeaveTipReader.ClearUnreadMsgFlg(context, telphone);
					findViewById(R.id.message_guide_point).setVisibility(View.GONE);
				} else {
					Toast.makeText(context,
							"请点击结束对话并对服务做出评价后再使用其他功能!",
							2000).show();
					return;
				}
			}else{
				// This branch finishes the host by casting it to RobotActivity, so the host is
				// expected to be one here.
				C.tipshow = null;
				C.isman = false;
				C.whichpage = -1;
				Intent intent = new Intent(getContext(),
						LeavewordAtivity.class);
				if(LeaveTipReader.haveLeaveWord){
					//有新留言则进页面后进入列表
					intent.putExtra("viewStatu", "1");  
					LeaveTipReader.haveLeaveWord = false;
				}
				getContext().startActivity(intent);
				((RobotActivity) context).finish();
				LeaveTipReader.ClearUnreadMsgFlg(context, telphone);
				findViewById(R.id.message_guide_point).setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Switches to a human agent: the default target is WaitActivity, replaced by ManActivity with
	 * a service-hours TITLE when C.isWorking() is false and a service-time setting exists.
	 */
	class ManButtonAction implements OnClickListener {

		@Override
		public void onClick(View v) {
			if (context instanceof RobotActivity || context instanceof LeavewordAtivity) {
				Intent intent = new Intent(getContext(), WaitActivity.class);
				C.tipshow = null;
				//判断人工是否在上班时间
				if (!C.isWorking()) {
					try {

						SystemProp systemProp = SystemProp.getInstance();
						JSONObject obj = systemProp
								.getSystemProp(SystemPropKey.SPK_SERVICE_TIME);

						// With begin "09:00" and end "18:00" the title reads "…09:00-18:00…"; if
						// the setting is missing or getString throws, the WaitActivity intent is
						// kept.
						if (obj != null) {
							String begin = obj.getString("begin");
							String end = obj.getString("end");
							
							intent = new Intent(getContext(), ManActivity.class);
							intent.putExtra("TITLE", "亲~人工服务时间为"+begin+"-"+end+"，感谢您的来访!");
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				// The target starts before the host is finished, so the task still has a screen
				// showing.
				getContext().startActivity(intent);
				if (context instanceof RobotActivity) {
					((RobotActivity) context).finish();
				} else {
					((LeavewordAtivity) context).finish();
				}
			} else if (context instanceof WaitActivity) {
				// The waiting screen starts the target again but does not finish itself.
				Intent intent = new Intent(getContext(), WaitActivity.class);
				C.tipshow = null;
				//判断人工是否在上班时间
				if (!C.isWorking()) {
					try {

						SystemProp systemProp = SystemProp.getInstance();
						JSONObject obj = systemProp
								.getSystemProp(SystemPropKey.SPK_SERVICE_TIME);

						if (obj != null) {
							String begin = obj.getString("begin");
							String end = obj.getString("end");
							
							intent = new Intent(getContext(), ManActivity.class);
							intent.putExtra("TITLE", "亲~人工服务时间为"+begin+"-"+end+"，感谢您的来访!");
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				getContext().startActivity(intent);
			} else if (context instanceof ManActivity) {
				// From the human-agent screen, switching needs C.tipshow set; off-hours, the
				// service-hours text goes into both the TITLE extra and C.tipshow, and the host is
				// not finished.
				if (C.tipshow != null) {
					C.tipshow = null;
					Intent intent = new Intent(getContext(), WaitActivity.class);
						//判断人工是否在上班时间
						if (!C.isWorking()) {
							try {
	
								SystemProp systemProp = SystemProp.getInstance();
								JSONObject obj = systemProp
										.getSystemProp(SystemPropKey.SPK_SERVICE_TIME);
	
								if (obj != null) {
									String begin = obj.getString("begin");
									String end = obj.getString("end");
									
									intent = new Intent(getContext(), ManActivity.class);
									intent.putExtra("TITLE", "亲~人工服务时间为"+begin+"-"+end+"，感谢您的来访!");
									C.tipshow = "亲~人工服务时间为"+begin+"-"+end+"，感谢您的来访!";
									// No activity starts off-hours when the service-time setting
									// is null.
									getContext().startActivity(intent);
								}
	
							} catch (Exception e) {
								e.printStackTrace();
							}
							
						}else{
							getContext().startActivity(intent);
							((ManActivity) context).finish();
						}
					
				} else {
					Toast.makeText(context, "您已经在人工客服页面，不需要切换！",
							2000).show();
					return;
				}
			}

		}

	}

	class RobotButtonAction implements OnClickListener {

		@Override
		public void onClick(View v) {
			if (context instanceof WaitActivity || context instanceof RobotActivity) {
				return;
			}
			if (context instanceof ManActivity) {
				if (C.tipshow != null) {
					C.tipshow = null;
					C.isman = false;
					C.whichpage = -1;
					Intent intent = new Intent(getContext(),RobotActivity.class);
					// isInit is set before the robot screen starts.
					C.isInit = true;
					getContext().startActivity(intent);
					((ManActivity) context).finish();
				} else {
					Toast.makeText(context,
							"请点击结束对话并对服务做出评价后再使用其他功能!",
							2000).show();
					return;
				}
			} else {
				// Any other host reaching here is cast to LeavewordAtivity to finish it.
				C.tipshow = null;
				C.isman = false;
				C.whichpage = -1;
				C.isInit = true;
				Intent intent = new Intent(getContext(), RobotActivity.class);
				getContext().startActivity(intent);
				((LeavewordAtivity)context).finish();
			}

		}
	}
}
