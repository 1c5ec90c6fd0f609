/*
 * Shows a JSON array of leave-word records as list rows for LeavewordAtivity, building each row
 * from scratch and filling its text views from the record's keys. A tap on a row shows or hides
 * its reply text. A long press asks for confirmation, then sends a delete request through
 * IccClient with the activity as command handler. The adapter also reads and writes fields on the
 * activity: its list view, its progress dialog, and the parallel catePkArr and cateArr arrays that
 * name categories.
 */
package com.garvalor.icc.adapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvalor.icc.ctrl.IccClient;
import com.garvalor.icc.util.StringUtil;
import com.garvalor.icc.view.activity.LeavewordAtivity;
import com.garvalor.icc.view.activity.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeaveWordAdapter extends BaseAdapter {
	
	private LeavewordAtivity activity=null;
	/**
	 * May be null, in which case getCount returns 0; getItem and getView read it without a null
	 * check.
	 */
	private JSONArray lwList =null;
	public LeaveWordAdapter(LeavewordAtivity activity, JSONArray lwList) {
		super();
		this.activity = activity;
		this.lwList = lwList;
	}

	public int getCount() {
		int leng=0;
		if(lwList!=null){
			leng=lwList.length();
		}
		return leng;
	}

	public Object getItem(int position) {
		Object obj =null;
		try {
			// An index with no value makes get throw, so the method returns null.
			obj = lwList.get(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater=(LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// convertView is ignored and every call inflates a new row, so the listeners below capture
		// this row's own tv_reply.
		View view = inflater.inflate(R.layout.icc_leaveword_list,null);
		LinearLayout layout_frame = (LinearLayout)view.findViewById(R.id.layout_frame);
		TextView tv_sendtime = (TextView) view.findViewById(R.id.tv_sendtime);
		TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
		TextView tv_companyName = (TextView) view.findViewById(R.id.tv_companyName);
		TextView tv_email = (TextView) view.findViewById(R.id.tv_email);
		TextView tv_phone = (TextView) view.findViewById(R.id.tv_phone);
		TextView tv_subject = (TextView) view.findViewById(R.id.tv_subject);
		TextView tv_msg = (TextView) view.findViewById(R.id.tv_msg);
		TextView tv_cate = (TextView) view.findViewById(R.id.tv_cate);
		ImageView iv_replied=(ImageView)view.findViewById(R.id.iv_replied);
		final TextView tv_reply = (TextView) view.findViewById(R.id.tv_reply);
		
		//注册短按监听器
		layout_frame.setTag(position);
		layout_frame.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int flag = (Integer) v.getTag();
				if(tv_reply.isShown()){
					tv_reply.setVisibility(View.GONE);
				}else{
					tv_reply.setVisibility(View.VISIBLE);
					// When the last row opens, the list is set to that position, e.g. position 4
					// of 5 records, so its reply comes into view.
					if(flag == lwList.length()-1){
						activity.lv_leaveword.setSelection(flag);	
					}
				}
			}
		});
		//注册长按监听器
		layout_frame.setTag(position);
		layout_frame.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				final int pos= (Integer)v.getTag();
				new AlertDialog.Builder(activity).setTitle("提示")
				.setMessage("是否删除这条留言信息?")
				.setPositiveButton("确认",new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog,int which) {
						String leaveId=null;
						try {
							// If lwPK is missing, leaveId stays null and the delete request is
							// still sent with it.
							leaveId=(String)lwList.getJSONObject(pos).get("lwPK");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						activity.dialog = ProgressDialog.show(activity, "", "正在删除该条留言，请稍等...");
						IccClient icc = IccClient.getInstance(activity);
						// The activity is registered as command handler before deleteLeaveMessage
						// is called.
						icc.addCmdHandler(activity);
						icc.deleteLeaveMessage(leaveId);
					}
				}).setNegativeButton("取消", null).show();
				// 长按已处理，松开时不再触发短按的展开/收起
				return true;
			}
		});
		try {
			JSONObject obj = lwList.getJSONObject(position);
			if(obj!=null){
				if(obj.has("lwSendTime")){
					String sendtime =(String)obj.get("lwSendTime");
					// Drops the last four characters, so 23 characters become 19; the value must
					// be at least four characters long.
					tv_sendtime.setText(sendtime.substring(0,sendtime.length()-4));
				}
				if(obj.has("lwName")){
					String name = (String)obj.get("lwName");
					tv_name.setText(name);
				}
				if(obj.has("lwCompanyName")){
					String companyName = (String)obj.get("lwCompanyName");
					tv_companyName.setText(companyName);
				}
				if(obj.has("lwEmail")){
					String email = (String)obj.get("lwEmail");
					tv_email.setText(email);
				}
				if(obj.has("lwPhone")){
					String phone = (String)obj.get("lwPhone");
					tv_phone.setText(phone);
				}
				if(obj.has("lwSubject")){
					String subject = (String)obj.get("lwSubject");
					tv_subject.setText(subject);
				}
				if(obj.has("lwMsg")){
					String msg = (String)obj.get("lwMsg");
					tv_msg.setText(msg);
				}
				if(obj.has("lwCatalog")){
					String catePk = (String)obj.get("lwCatalog");
					String cate = "未选择";
					String pkArr[]=activity.catePkArr;
					// catePkArr and cateArr are parallel arrays, and the last matching key wins;
					// an empty or unmatched catalog keeps "未选择". For example, catePk "b" with keys
					// {"a","b"} gives cateArr[1].
					for (int i = 0; i < pkArr.length; i++) {
						if(!"".equals(catePk)){
							if(catePk.equals(pkArr[i])){
								cate=activity.cateArr[i];
							}
						}
					}
					tv_cate.setText(cate);
				}
				String lwRe="";
				// getJSONArray throws when lwReply is absent, which jumps to the catch and leaves
				// the reply text as the layout set it.
				JSONArray lwReply = obj.getJSONArray("lwReply");
				if(lwReply!=null&&lwReply.length()>0){
					iv_replied.setImageResource(R.drawable.icc_replied);
					for (int i = 0; i < lwReply.length(); i++) {
						JSONObject lwObj= lwReply.getJSONObject(i);
						if(lwObj.has("content")){
							// Each reply with content is URL-decoded and appended as its own line,
							// so two replies give two lines.
							String content = StringUtil.urlDecode((String)lwObj.get("content"));
							lwRe+="回复内容:"+content+"\n";
						}
					}
				}
				if(!"".equals(lwRe)){
					tv_reply.setText(lwRe);
				}else{
					tv_reply.setText("留言暂无回复");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The row is returned even when parsing stopped partway, showing whatever fields were set
		// before the error.
		return view;
	}

}
