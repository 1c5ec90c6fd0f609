/*
 * Runs the robot chat screen: it wires the input pane, loads saved messages from the database, and
 * adds messages as MessageItem rows in the MessageList. initListener must run first.
 * initHistory(null) then appends saved rows and, on first entry, starts the IccClient session. The
 * load-more text calls initHistory again with mLastId to insert more rows at the top. Sending text
 * shows it as a local message, saves it on a worker thread and sends it to the robot; mDBOperator
 * is shared between the UI thread and those workers.
 */
package com.garvalor.icc.view.panel;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvalor.icc.ctrl.IccClient;
import com.garvalor.icc.database.DBOperator;
import com.garvalor.icc.model.vo.MessageObj;
import com.garvalor.icc.util.C;
import com.garvalor.icc.util.DateTime;
import com.garvalor.icc.view.activity.R;
import com.garvalor.icc.view.activity.RobotActivity;

import java.util.HashMap;
import java.util.List;

public class RobotView extends RelativeLayout {

    Context context;

    public RobotView(Context context) {
        super(context);

        this.context = context;
    }

    public RobotView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
    }

    public RobotView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;
    }

    /**
     * Must run after the layout is inflated, since every view here is looked up by id. The audio
     * and picture inputs are hidden on this screen.
     */
    public void initListener() {
        super.onFinishInflate();

        View pane = findViewById(R.id.message_input)
                .findViewById(R.id.message_input_pane);

        Button sendButton = (Button) pane.findViewById(R.id.message_input_sendButton);
        sendButton.setOnClickListener(new SendButtonListener());
        
        //关闭语音聊天入口
        ImageButton audioButton = (ImageButton) pane.findViewById(R.id.message_input_audio_btn);
        audioButton.setVisibility(View.GONE);
        
        //关闭图片输入
        ImageButton picButton = (ImageButton) pane.findViewById(R.id.message_input_pic_btn);
        picButton.setVisibility(View.GONE);
        
        //添加加载更多事件
        TextView loadMore = (TextView) findViewById(R.id.message_history_loadmore);
        loadMore.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // mLastId is the cursor for the next load; while it is null, the call loads as on
                // first entry.
                initHistory(mLastId);
            }
        	
        });
        
        EditText editor = (EditText)findViewById(R.id.message_input_editText);
	    editor.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Tapping the text box closes the face chooser.
					findViewById(R.id.message_input_face_chooser).setVisibility(View.GONE);
				}
			});

    }
    
    //lastid need to start init msg list
    public void initHistory(String lastid) {
    	System.out.println("-----------------------lastid=" + lastid);
    	// 从数据库中加载出能加载的所有数据
    	// The database is opened on a worker thread, but the query and the row insertion run on
    	// the UI thread.
    	new Thread(new Runnable(){

			@Override
			public void run() {
				try{
					// Created on first use and shared with the save thread in addMessage.
					if(mDBOperator == null && RobotView.this.context!= null){
		    			mDBOperator = new DBOperator(RobotView.this.context);
		    		}
					((Activity)(RobotView.this.context)).runOnUiThread(new Runnable(){

						@Override
						public void run() {
							if(mDBOperator != null){
								final List<HashMap<String, Object>> listdata = 
										mDBOperator.getRobotList(lastid);
								// 从返回的所有消息中加载消息到前台
								if(lastid != null) {
									if(listdata==null || listdata.size()<=0) {
										//数据库中已经没有更多记录，提示。
									    Toast.makeText(context, "没有更多记录", 2000).show();
									    return;
									}
								}
								
								boolean flag = true; 
								// Rows are walked from last to first, and the first one handled
								// (the list's last) sets mLastId. On first entry each row is
								// appended at the bottom. On load-more, position size-i-1 inserts
								// them at 0, 1, 2 and so on, so with three rows list[2] ends on
								// top, then list[1] and list[0], all above the rows already shown.
								for(int i = listdata.size()-1;i>=0;--i) {
									HashMap<String,Object> map = listdata.get(i);
									String id = (String)map.get("id");
									int style = (Integer) map.get("style");
									String str = (String)map.get("content");
									String date = (String)map.get("date");
									
			                        if(flag) {
			                            mLastId = id;
			                            flag = false;
			                        }

									// 当前显示的是最末端的消息
									if(lastid == null) {
										addMessageFromDB(id, date, style, str, -1);
									} else {
										addMessageFromDB(id, date, style, str, listdata.size()-i-1);
									}

									Log.i(TAG, "addMessage："+"data="+date+",id="+id+",str="+str);
		        				}
							}// if
							
							// 如果是进入消息列表就发出初始化接口
							if(lastid == null && C.isInit) {
								C.isInit = false;
								IccClient icc = IccClient.getInstance(context);
								icc.addCmdHandler((RobotActivity) context);
								icc.doInit();
							}
						}
					});
					
				}catch(Exception e){
					e.printStackTrace();
				}
			}
    	}).start();
    }

    //add message from database
    public void addMessageFromDB(String id, String date, int styleid, String str, int position) {
        //to avoid null message, if is null, drop it
        if(str!=null && str.length()>0){
        	LayoutInflater li = LayoutInflater.from(getContext());
            MessageItem item = new MessageItem(getContext());
            // The item itself is the root, and setParent must follow inflation because it looks up
            // the head view.
            li.inflate(styleid, item, true);
            item.setParent(this, styleid);

            // If the content cannot be parsed, the error is printed and the row is still added
            // with the layout's default text.
            try {
                MessageObj obj = MessageObj.formatMsgObj(str);
                item.setData(date,obj,id);

            } catch (Exception e) {
                e.printStackTrace();
            }

            MessageList msgList = (MessageList) findViewById(R.id.message_list);
            msgList.addMessageItem(item, position);
        }
        
    }
    
    public void deleteAllMessage(){
    	MessageList msgList = (MessageList) findViewById(R.id.message_list);
    	msgList.deleteAllMessage();
    }
    
    public void deleteMessage(View v){
    	MessageList msgList = (MessageList) findViewById(R.id.message_list);
    	msgList.deleteMessage(v);
    }

    //add a new message, optionally saving it to the database
    public void addMessage(final int styleid, final MessageObj obj, boolean saveDB) {
        // The id is the current time in milliseconds as a string; mLastId takes it only if nothing
        // has set it yet.
        final String date = new DateTime().toString();
        final String id = "" + System.currentTimeMillis();
        if(mLastId == null) {
            mLastId = id;
        }
        LayoutInflater li = LayoutInflater.from(getContext());
        MessageItem item = new MessageItem(getContext());
        li.inflate(styleid, item, true);
        item.setParent(this, styleid);

        // The row is shown at once; saveDB only controls the background insert.
        item.setData(date,obj,id);

        MessageList msgList = (MessageList) findViewById(R.id.message_list);
        msgList.addMessageItem(item, -1);

        if(saveDB){
            new Thread(new Runnable(){

                @Override
                public void run() {
                    try{
                        if(mDBOperator == null && context != null){
                             mDBOperator = new DBOperator(context);
                        }
                        if(mDBOperator != null){
                            // The message is stored as obj.toString(), with the same id and date
                            // that the row shows.
                            mDBOperator.insertRobot(id, styleid, obj.toString(), date);
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    class SendButtonListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            MessageInput editText = (MessageInput)findViewById(R.id.message_input);
            String msg = editText.getInputText();
            // The box is cleared even when the text is empty, and then nothing is sent.
            editText.clearInputText();
            if(msg != null && msg.length() > 0){
                MessageObj obj = new MessageObj();

                obj.addContentAndFace(msg);
                addMessage(R.layout.icc_message_item_local, obj, true);
                // Only the face markers "~.~" are removed ("~a~" stays), and only from the request;
                // the shown and saved copy keeps the original text.
                msg = msg.replaceAll("~\\.~", "");
                IccClient.getInstance().doSendRobotRequest(msg);
            }
        }

    }

    /**
     * Created lazily by whichever thread needs it first.
     */
    DBOperator mDBOperator;
    final String TAG = "icc";
    /**
     * Id of the row from which the next initHistory call loads; null until a row sets it.
     */
    String mLastId = null;

}
