/*
 * A chat panel that shows message bubbles, pages in stored history and handles text and voice
 * input. After the layout is inflated, initListener must be called to wire the send button, the
 * history "load more" text, the editor and the audio controls, all found by id. initHistory builds
 * the database helper on a worker thread, then queries and inserts rows on the UI thread, leaving
 * the paging cursor in mLastId. addMessage appends a bubble, updates the last-speech times in C
 * and can save the message on a new thread. An inner listener switches between text and voice
 * input and records while the voice button is held, stopping by itself after 30 timer ticks.
 */
package com.garvalor.icc.view.panel;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvalor.icc.ctrl.IccClient;
import com.garvalor.icc.database.DBOperator;
import com.garvalor.icc.model.vo.MessageObj;
import com.garvalor.icc.util.AbstractViewListener;
import com.garvalor.icc.util.C;
import com.garvalor.icc.util.DateTime;
import com.garvalor.icc.util.UFTimer;
import com.garvalor.icc.view.activity.ManActivity;
import com.garvalor.icc.view.activity.R;
import com.garvalor.icc.view.activity.RobotActivity;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.TimerTask;

@SuppressWarnings("unused")
public class ManView extends RelativeLayout{
	/**
	 * Kept to cast to Activity, ManActivity or RobotActivity, so initHistory needs the view to be
	 * hosted by an Activity.
	 */
	Context context;
	/**
	 * Filled lazily by getTextEditor; initListener declares its own local editor, so it does not
	 * set this field.
	 */
	EditText editor;
	
	final String TAG="icc";//log标签
	DBOperator mDBOperator;
	/**
	 * Paging cursor: the id of the last element of the most recent page, or, with no history, the
	 * id of the first message added.
	 */
	String mLastId=null;
	
	public ManView(Context context) {
		super(context);
		this.context=context;
	}
	
	public ManView(Context context,AttributeSet attrs){
		super(context,attrs);
		this.context=context;
	}
	
	public ManView(Context context,AttributeSet attrs,int defStyle){
		super(context,attrs,defStyle);
		this.context=context;

	}	

	/**
	 * Each view is looked up by id, so the panel's layout must already contain all of them before
	 * this runs.
	 */
	public void initListener(){
		
		/**
		 * 发送消息按钮
		 */
		Button sendButton =(Button)findViewById(R.id.message_input_sendButton);
		sendButton.setOnClickListener(new SendButtonListener());
		
		MessageGuide guide=(MessageGuide)findViewById(R.id.message_guide);
		guide.setExitBtnEnabled(true);
		
		/**
		 * 加载聊天信息最上部文本点击事件
		 */
		TextView loadMore =(TextView)findViewById(R.id.message_history_loadmore);
		loadMore.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Passes the current cursor so that the next page holds only rows older than the
				// ones already shown.
				initHistory(mLastId);
				
			}
		});
		/**
		 * 消息输入模块与guide模块之间的点击事件
		 */
		EditText editor=(EditText) findViewById(R.id.message_input_editText);
		// Tapping the editor closes the picture and face choosers, and the hosting activity hides
		// its up/down part if it is one of the two known types.
		editor.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				View view=findViewById(R.id.message_input_pic_chooser);
				view.setVisibility(View.GONE);
				view=findViewById(R.id.message_input_face_chooser);
				view.setVisibility(View.GONE);
				if(context instanceof ManActivity)
					((ManActivity)context).hideUpDown();
				else if(context instanceof RobotActivity)
					((RobotActivity)context).hideUpDown();
			}
		});
		setAudioListener();
	}
	
	/**
	 * Two separate AudioListener instances are made: the click instance tracks the text/voice mode
	 * and the touch instance tracks recording, and they share no fields.
	 */
	protected void setAudioListener() {
		View audioBtn = findViewById(R.id.message_input_audio_btn);
		audioBtn.setOnClickListener(new AudioListener());
		
		View say=findViewById(R.id.message_input_audio_input);
		say.setOnTouchListener(new AudioListener());		
	}
	
	/**
	 * 加载历史
	 * @param lastid  会话id，如果为null，表示刚开始加载。
	 * lastid,作为下一次再加载历史的条件，通过查询id比登个id小的数据，来进行分页。
	 */
	public void initHistory(String lastid){
		// Only the DBOperator construction runs on this thread; the query and all view changes run
		// inside runOnUiThread, because views may only be touched on the UI thread.
		Thread dbThread=new Thread(new Runnable() {
			public void run() {
				
				try {
					
					//initDB
					if(mDBOperator == null && context != null ){
						mDBOperator = new DBOperator(context);
					}
					
					((Activity)context ).runOnUiThread(new Runnable() {						
						@Override
						public void run() {
							if(mDBOperator != null){
								
								List<HashMap<String, Object>> listdata =
										mDBOperator.getChatList(lastid);
								if(lastid != null){
									// An empty page shows a toast and leaves mLastId unchanged, so
									// another tap repeats the same query.
									if(listdata == null || listdata.size() <= 0){
										Toast toast = Toast.makeText(context, "没有更多记录", Toast.LENGTH_SHORT);
										toast.show();
									}else{
										
										boolean flag=true;
										// Walks the page backwards and takes the first row it
										// visits, the page's last element, as the new cursor.
										// Positions are size-i-1: for 3 rows, i=2 goes to row 0,
										// i=1 to row 1 and i=0 to row 2, so the page sits above
										// the existing messages in reverse list order.
										for(int i=listdata.size()-1;i>=0;i--){
											HashMap<String, Object>map=listdata.get(i);
											String id=(String) map.get("id");
											int style = (Integer) map.get("style"); 
											String str=(String) map.get("content");
											String date=(String) map.get("date");
											if(flag){
												mLastId = id;
												flag = false;
											}
											if(lastid == null){
												addMessageFromDB(id, date, style, str,-1);
											}else{
												addMessageFromDB(id, date, style, str,listdata.size()-i-1);
											}
											Log.i(TAG, "addMessage：data="+date+",id="+id+",str="+str);
										}
									}
								}else{
									
									boolean flag=true;
									// On the first load every row is appended at the end (-1),
									// again from the last element to the first.
									for(int i=listdata.size()-1;i>=0;i--){
										HashMap<String, Object>map=listdata.get(i);
										String id=(String) map.get("id");
										int style = (Integer) map.get("style"); 
										String str=(String) map.get("content");
										String date=(String) map.get("date");
										if(flag){
											mLastId = id;
											flag = false;
										}
										if(lastid == null){
											addMessageFromDB(id, date, style, str,-1);
										}else{
											addMessageFromDB(id, date, style, str,listdata.size()-i-1);
										}
										Log.i(TAG, "addMessage：data="+date+",id="+id+",str="+str);
									}
								}
								// The command handler is registered and 9668 is sent only on the
								// first load in ManActivity, never on later "load more" pages.
								if(lastid == null && context instanceof ManActivity){
									
									IccClient.getInstance(context).
									addCmdHandler((ManActivity)context);
									
									//发送9668
									IccClient.getInstance().doSend9668();
								}
								
							}
						}
					});					
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		});
		dbThread.start();
	}

	/**
	 * style must be a layout resource; it is inflated into the item and also decides which
	 * last-speech time changes. With isman true, the remote layout stamps C.manlatesttime and the
	 * local layout stamps C.remotelatesttime, each clearing the other to -1.
	 */
	public void addMessage(int style,MessageObj msg,boolean isman,boolean isSaveDB){
		
		final String date = new DateTime().toString();
		// The current time in milliseconds, as text, is the id for both the bubble and the stored
		// row, so later paging compares against it.
		final String id = "" + System.currentTimeMillis();
		//刚开始无历史数据
		if(mLastId == null){
			mLastId = id;
		}
		LayoutInflater li = LayoutInflater.from(getContext());
		//style的值必为R.layout.xxx的某一个
		MessageItem item = new MessageItem(getContext());
		li.inflate(style, item, true);
		
		item.setParent(this, style);
		item.setData(date, msg,id);		
		MessageList msgList = (MessageList)findViewById(R.id.message_list);
		msgList.addMessageItem(item, -1);//-1 表最后一行
	
		//若是人说的话，修改最后一次说话的时间
		if(isman){		
			//若是坐席说的话，修改坐席最后一次说话的时间manlatesttime
			if(style == R.layout.icc_message_item_remote){
				// A remote-layout message marks the agent's last speech time, clears the
				// customer's, and resets the ManActivity state when the context is one.
				C.manlatesttime=System.currentTimeMillis();
				//清客户最后一次说话的时间
				C.remotelatesttime = -1;
				//清除客户提醒消息组合
				if(context instanceof ManActivity)
					((ManActivity)context).state = -1;
			}
			else if(style == R.layout.icc_message_item_local){
				C.remotelatesttime=System.currentTimeMillis();
				//清坐席最后一次说话的时间
				C.manlatesttime = -1;	
			}
		}
		
		// Each saved message gets its own thread; msg.toString() is stored and later read back
		// through MessageObj.formatMsgObj in addMessageFromDB.
		if(isSaveDB){
			Thread dbThread=new Thread(new Runnable() {
				public void run() {
					
					try {
						//initDB
						if(mDBOperator == null && context != null){
							mDBOperator = new DBOperator(context);
						}
						if(mDBOperator != null ){
							mDBOperator.insertChat(id,style,msg.toString(), date);
						}
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			dbThread.start();
		}	
	}
	
	/**
	 *  @see #addMessage(int, MessageObj, boolean, boolean)
	 * 因为点击加载历史按钮显示的是倒叙显示的，下面的方法就是固定行添加，而不是进行最后一行添加
	 * @param position 插入的行，-1 表最后一行
	 */
	public void addMessageFromDB(String id,String date,int style,String responseStr,int position){
		
		// Rows with null or empty content are skipped; if parsing fails, the stack trace is
		// printed and no bubble is added.
		if(responseStr != null && responseStr.length()>0){
			LayoutInflater li = LayoutInflater.from(getContext());
			MessageItem item = new MessageItem(getContext());
			li.inflate(style, item,true);
			item.setParent(this, style);
			
			try {
				MessageObj obj = MessageObj.formatMsgObj(responseStr);
				item.setData(date, obj, id);
				MessageList msgList = (MessageList)findViewById(R.id.message_list);
				msgList.addMessageItem(item, position);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	public void deleteAllMessage(){
		MessageList msgList = 
				(MessageList)findViewById(R.id.message_list);
		msgList.deleteAllMessage();
	}
	public void deleteMessage(View v){
		MessageList msgList = 
				(MessageList)findViewById(R.id.message_list);
		msgList.deleteMessage(v);
	}	
	
	/**
	 * 载入文本消息输入担件
	 */
	private EditText getTextEditor() {
		if (editor == null) {
			editor = (EditText) findViewById(R.id.message_input_editText);
		}
		return editor;
	}

	/*******************语音输入框和文本输入框的切换*******************/
	/**
	 * 转换为语音输入
	 */
	protected void toAudioInput() {
		View audioBtn = findViewById(R.id.message_input_audio_btn);
		audioBtn.setBackgroundResource(R.drawable.icc_cs_btn_message_input_txt_selector);
		
		View textEditor = getTextEditor();
		textEditor.setVisibility(View.GONE);
		
		View audioInput = findViewById(R.id.message_input_audio_input);
		audioInput.setVisibility(View.VISIBLE);
	}

	/**
	 * 转换为文本输入
	 */
	protected void toTextInput() {
		View audioBtn = findViewById(R.id.message_input_audio_btn);
		audioBtn.setBackgroundResource(R.drawable.icc_cs_btn_message_input_audio_selector);
		//find
		View textEditor = getTextEditor();
		//set
		textEditor.setVisibility(View.VISIBLE);
		//find
		View audioInput = findViewById(R.id.message_input_audio_input);
		//set
		audioInput.setVisibility(View.GONE);
	}	

	/*************************************************/

	/**
	 * 语音输入按钮监听者
	 */
	class AudioListener extends AbstractViewListener {

		/**
		 * Each click flips the mode: text to voice, then voice to text. If external storage is not
		 * mounted, it returns before the flip, so the mode stays text.
		 */
		@Override
		public void onClick(View v) {
			
			View view=findViewById(R.id.message_input_pic_chooser);
			view.setVisibility(View.GONE);
			
			if (isInputText) {
				
				//检查是否插入存储卡
			    String status=Environment.getExternalStorageState();
			    if(!status.equals(Environment.MEDIA_MOUNTED)){
			    	Toast toast = Toast.makeText(context, "请插入存储卡！", 3000);
					toast.show();
					return;
			    }
				
				toAudioInput();
				try{
					InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
					// Hides the soft keyboard; any exception here, for example when no view has
					// focus, is printed and ignored.
					imm.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(), 0);
				}catch(Exception e){
					e.printStackTrace();
				}
			} else {
				toTextInput();
			}
			isInputText = !isInputText;
		}

		boolean isInputText = true;// true 代表输入文本的视图

		private AudioManager manager;

		//当前录音的提示动画线程
		AudioTipThread audiotipThread;

		long starttime=0;
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			ImageView audioTip = ((ImageView) findViewById(R.id.audio_tip));
			
			// On press, the start time is recorded and the timer is started with a 1000 ms delay
			// and a 1000 ms period. Then recording begins and the tip image and its animation
			// thread start.
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				C.manlatesttime=System.currentTimeMillis();
				starttime=System.currentTimeMillis();
				isaudiostop=false;
				audiotipThread = new AudioTipThread();
				audiotimer.start(new AudioTask(audioTip,audiotipThread), 1000, 1000);
				manager = AudioManager.createAudioManager();
				manager.startRecording();
				
				audioTip.setVisibility(View.VISIBLE);
				
				audiotipThread.start();
			}else if(event.getAction() == MotionEvent.ACTION_UP && !isaudiostop){
				stopAudio(audioTip, audiotipThread);
				isaudiostop = true;
			}
			return false;
		}

		private void stopAudio(ImageView audioTip,
				AudioTipThread audiotipThread) {
			// Whole seconds, truncated: a 1.9 s press gives 1 and is rejected, so a clip is kept
			// only when it lasts at least 2 full seconds.
			final int offtime=(int)((System.currentTimeMillis()-starttime)/1000);
			starttime=0;
			isaudiostop=true;
			audiotimer.stop();
			manager.stopRecording();
			File path = manager.getDataFile();
			manager = null;
			
			audioTip.setVisibility(View.GONE);
			View view=findViewById(R.id.message_input_pic_chooser);
			view.setVisibility(View.GONE);
			if(audiotipThread != null){
				audiotipThread.isStop = true;
			}
			if(offtime > 1){
				MessageObj objLocal=new MessageObj();
				// The local bubble gets the file's absolute path as text, while the outgoing
				// message below gets the File itself.
				objLocal.addAudio(path.getAbsolutePath());
				addMessage(R.layout.icc_message_item_local, objLocal, true,true);
				
				MessageObj obj=new MessageObj();
				obj.addAudio(path);
				IccClient.getInstance().doSendMessage(obj);
			}else{
				Toast toast = Toast.makeText(context, "对讲时间应大于1秒！", Toast.LENGTH_SHORT);
				toast.show();
			}
		}
		
		boolean isaudiostop=false;
		private UFTimer audiotimer = new UFTimer(); 
		/**
		 * 录音计时，满30秒自动停止录音
		 */
		public class AudioTask extends TimerTask{

			public int currTime = 0;
			ImageView audioTip;
			AudioTipThread audiotipThread;
			public AudioTask(ImageView audioTip, AudioTipThread audiotipThread){
				this.audioTip = audioTip;
				this.audiotipThread = audiotipThread;
			}
			
			public void run() {
				// Runs on the timer's thread. The stop is posted to the UI thread, because
				// stopAudio changes views and the shared recording state.
				currTime ++;

				// Matches only tick 30, about 30 s after the press, so the stop is posted at most
				// once per recording.
				if (currTime == 30){
					ManView.this.post(new Runnable(){
						public void run(){
							// Released meanwhile: ACTION_UP has already stopped this recording.
							if(isaudiostop)
								return;
							isaudiostop=true;
							stopAudio(audioTip, audiotipThread);
						}
					});
				}
			}
			
		}
	}

	/**
	 * 录音时随机切换提示图片
	 */
	class AudioTipThread extends Thread {


		/**
		 * Set from the UI thread by stopAudio and read in this thread's loop, so volatile makes
		 * the change visible.
		 */
		public volatile boolean isStop = false; 
		@Override
		public void run() {

			
				while (!isStop) {

					// Waits a random 200 to just under 1000 ms between image changes.
					int sleep = (int) (200 + Math.random() * 800);
					try {
						Thread.sleep(sleep);
					} catch (InterruptedException e) {

						e.printStackTrace();
					}

					try {
						// i is 0 to 3; the drawable id comes from reflection on the R.drawable
						// field with that suffix, and getInt ignores its argument because the
						// field is static.
						int i = (int) (Math.random() * 4);
						final ImageView audioTip = ((ImageView) findViewById(R.id.audio_tip));

						final int resId = R.drawable.class.getField(
								"icc_cs_bg_recording" + i).getInt(
								R.drawable.class.getField(
										"icc_cs_bg_recording" + i).getName());

						// The image is set on the UI thread; this thread only picks the resource.
						ManView.this.post(new Runnable() {

							public void run() {
								audioTip.setImageResource(resId);

							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
			}
		}
	}

	class SendButtonListener implements View.OnClickListener{
		
		public void onClick(View v) {
			MessageInput editText=(MessageInput) findViewById(R.id.message_input);
			// The input is read and cleared before the empty check, so an empty send only clears
			// the box. The bubble is added and saved before sending, and it stays even when
			// sending fails.
			String msg=editText.getInputText();
			editText.clearInputText();
			if(msg!=null && msg.length()>0){
				MessageObj obj=new MessageObj();
				obj.addContentAndFace(msg);
				addMessage(R.layout.icc_message_item_local, obj, true,true);
				
				boolean suc = IccClient.getInstance().doSendMessage(obj);
				if(!suc)
					Toast.makeText(context, "消息发送失败！", Toast.LENGTH_SHORT).show();
			}
		}
	}
	class ExitSessionListener implements View.OnClickListener{
		
		public void onClick(View v) {
			IccClient.getInstance().exitChatGroup("6");
		}
	}
}
