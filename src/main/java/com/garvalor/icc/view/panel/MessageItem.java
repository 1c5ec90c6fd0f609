/*
 * Renders one chat message as a row inside a ManView or RobotView conversation and handles touches
 * on it. The owner first inflates a layout into the item. It then calls setParent, which records
 * the owning view and sets the head icon, and then setData, which fills in the date and the
 * message body. The body is built from the MessageObj node list: image, audio and face nodes
 * render the whole message and attach click handlers, and text nodes may carry link tags that
 * become spans. A long press offers copy, delete and delete-all, which update the owning view at
 * once and the database on a worker thread.
 */
package com.garvalor.icc.view.panel;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvalor.icc.database.DBOperator;
import com.garvalor.icc.model.vo.MessageObj;
import com.garvalor.icc.view.activity.R;
import com.garvalor.icc.view.panel.link.LinkTag;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.DOMException;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

public class MessageItem extends RelativeLayout {
	/**
	 * Each constructor sets it; it is used for the dialog, the clipboard service, starting
	 * activities and DBOperator.
	 */
	Context context;

    public MessageItem(Context context) {
        super(context);

        this.context = context;
    }

    public MessageItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
    }

    public MessageItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;
    }
    
    /**
     * Only ManView and RobotView are acted on. Null or any other object leaves the head icon as
     * the layout has it and makes both delete choices do nothing.
     */
    Object parent = null;
	/**
	 * Call this after the layout has been inflated into this item, since setHead looks up the head
	 * image view.
	 */
	public void setParent(Object parent, int styleId) {
		this.parent = parent;
		setHead(styleId);
	}
    public void setHead(int styleId){
    	// Only the remote layout gets a head icon; the local layout keeps whatever its XML
    	// defines.
    	if(styleId == R.layout.icc_message_item_remote &&
    			parent != null){
	    	if(parent instanceof ManView){
	    		ImageView imgh = (ImageView)findViewById(R.id.message_item_img_head);
	    		imgh.setImageResource(R.drawable.icc_cs_ico_head_man_recv);
	    	}else if(parent instanceof RobotView){
	    		ImageView imgh = (ImageView)findViewById(R.id.message_item_img_head);
	    		imgh.setImageResource(R.drawable.icc_cs_ico_head_robot_wo);
	    	}
    	}
    }

	public void setData(String date, final MessageObj msg, final String id){
		// Runs before the node list is rendered below.
		msg.nodeTextToContent();

        //show date
        TextView textDate = (TextView)findViewById(R.id.message_item_text_date);
        textDate.setText(date);

        final TextView textMsg = (TextView)findViewById(R.id.message_item_message);
        textMsg.setClickable(true);
        textMsg.setMovementMethod(LinkMovementMethod.getInstance());
        // If building the body runs out of memory, the error is printed and the item still gets
        // its date and long-press menu.
        try{
        	getClickableSpan(textMsg, msg);
        }catch(OutOfMemoryError e) {
        	 e.printStackTrace();
        }
        // The dialog callback needs this item to remove it from the owning view.
        final MessageItem item = this;
        //add long click listener
        textMsg.setOnLongClickListener(new View.OnLongClickListener(){

			@Override
			public boolean onLongClick(View v) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(context);
				CharSequence[] items = {"复制",
										"删除",
										"删除全部"};
				dialog.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is the index into items: 0 copies the text, 1 deletes this message
						// and 2 deletes every message.
						switch(which){
						case 0:
							String str = textMsg.getText().toString();
							ClipboardManager clip = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
							// A null or empty text is copied as an empty string.
							if(str !=null && str.length()>0){
								
							}else str = "";
							clip.setText(str);
							break;
						case 1:
							// The row leaves the screen first, then the database delete of the
							// same id runs on its own thread so the callback does not wait.
							// ManView rows go through deleteChat and RobotView rows through
							// deleteRobot.
							if(parent != null){
								if(parent instanceof ManView){
									((ManView) parent).deleteMessage(item);
									new Thread(new Runnable(){

										@Override
										public void run() {
											try{
												new DBOperator(context).deleteChat(id);
											}catch(Exception e){
												e.printStackTrace();
											}
										}
									}).start();
								}else if(parent instanceof RobotView){
									((RobotView) parent).deleteMessage(item);
									new Thread(new Runnable(){

										@Override
										public void run() {
											try{
												new DBOperator(context).deleteRobot(id);
											}catch(Exception e){
												e.printStackTrace();
											}
										}
									}).start();
								}
							}
							break;
						case 2:
							// Same split as case 1, but the whole list is cleared and the delete
							// call gets null in place of an id.
							if(parent != null){
								if(parent instanceof ManView){
									((ManView) parent).deleteAllMessage();
									new Thread(new Runnable(){

										@Override
										public void run() {
											try{
												new DBOperator(context).deleteChat(null);
											}catch(Exception e){
												e.printStackTrace();
											}
										}
									}).start();
								}else if(parent instanceof RobotView){
									((RobotView) parent).deleteAllMessage();
									new Thread(new Runnable(){

										@Override
										public void run() {
											try{
												new DBOperator(context).deleteRobot(null);
											}catch(Exception e){
												e.printStackTrace();
											}
										}
									}).start();
								}
							}
							break;
						default:
							break;
						
						}
					}
					
				});
				dialog.show();
				// Returning true consumes the long press so it does not also fire a click.
				return true;
			}
        	
        });
        
    }

	/**
	 * The first image, audio or face node decides the whole display and returns at once. Text
	 * nodes before it are not used, because msg.toHtml() renders the full message: for nodes [text
	 * "hi", face], "hi" goes into showStr and then the face branch shows the whole HTML. A text
	 * node with at least one parsed link tag is shown alone as a span string. Otherwise all text
	 * nodes are joined and rendered as HTML after the loop, and node types that match no branch
	 * are skipped.
	 */
	private void getClickableSpan(final TextView textMsg, MessageObj msg) throws OutOfMemoryError{
		List<Node> nodeList = msg.getNodeList();
		String showStr = "";
		for(Node node: nodeList){
			String type = null;
			if(node instanceof Text){
				type = MessageObj.TEXT_NODE;
			}else{
				type = node.getNodeName();
			}
			
			//show image, click to open it
			if (type.equals(MessageObj.IMAGE_NODE_DOWN)){
				showHtml(textMsg, msg.toHtml());
				// The image's src attribute is the path or URL opened on click.
				String contentTmp = node.getAttributes().getNamedItem("src").getNodeValue();
                textMsg.setOnClickListener(new ImageMsgListener(contentTmp));
				return;
			} else if(type.equals(MessageObj.AUDIO_NODE)){
				// Audio shows only the play icon in place of any text; the click handler swaps it
				// to stop while playing.
				@SuppressWarnings("deprecation")
    			Spanned html = Html.fromHtml(msgPlayHtml, new ImageGetter(context), null);
				textMsg.setText(html);
                
				String content = node.getAttributes().getNamedItem("src").getNodeValue();
    				
	     		// Building the listener also reads the clip's length into the time tip.
	     		textMsg.setOnClickListener(new AudioMsgListener(content));
	
				return;
			} else if(type.equals(MessageObj.FACE_NODE)) {
				showHtml(textMsg, msg.toHtml());
				return;
			} else if(type.equals(MessageObj.TEXT_NODE)) {
				String s = "";
				try {
					s = node.getNodeValue();
					// An empty text value falls back to the src attribute of a TEXT element; a Text
					// node has no attributes and stays empty.
					if((s == null || s.length() == 0) && node.getAttributes() != null) {
						s = node.getAttributes().getNamedItem("src").getNodeValue();
					}
				} catch (DOMException e) {
					e.printStackTrace();
				}

				// s包含了link标签,须解析出来进行相应处理
				String dst = "";
				List<LinkTag> tagList = new ArrayList<LinkTag>();
				int start = -1;
				int end = -1;
				// Each pass takes the first "[link" and the first "[/link]" after it. The text before the
				// tag is copied, and the tag is replaced by its name. For example,
				// "a[link…]b[/link]c" with name "go" gives dst "agoc", with tagStart 1 and tagEnd
				// 3. A tag that LinkTag cannot parse is kept as literal text.
				while(true) { 
					start = s.indexOf("[link");
					end = s.indexOf("[/link]", start);
					// start is tested as well because indexOf with -1 as its start searches from
					// 0, so end alone could match when no "[link" is left.
					if(start >= 0 && end >=0) {
						dst += s.substring(0, start);
						String link = s.substring(start, end+"[/link]".length());
						LinkTag tag = LinkTag.formatLinkTag(link);
						if(tag == null) {
							dst += link;
						} else {
							// Each parsed tag gets its owning view, this item and its character
							// range in dst.
							tag.parent = parent;
							int tagStart = dst.length();
							dst += tag.name;
							int tagEnd = dst.length();
							tag.tagStart = tagStart;
							tag.tagEnd = tagEnd;
							tag.view = this;
							tagList.add(tag);
						}
						
					}//if
					else {
						break;
					}
					// Continue after the closing tag; whatever is left when the loop ends is
					// appended after it.
					s = s.substring(end+"[/link]".length());	
				}//while
				
				dst += s;
				if(tagList.size() > 0) {
					SpannableString spanableInfo = new SpannableString(dst); 
					for(LinkTag ltl : tagList) {
						// Each tag object is itself the span and covers just its name; the
						// exclusive flags keep text inserted at either edge outside it.
						spanableInfo.setSpan(ltl, ltl.tagStart, ltl.tagEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}//for
					textMsg.setText(spanableInfo);
					return;
				}//if
				else {
					// With no link tags the raw text is kept, and it may still hold HTML that
					// showHtml parses.
					showStr += s;
				}//else
			}//if
		}//for

		showHtml(textMsg, showStr);
	}
    
    /**
     * If HTML parsing throws, the raw string is shown as plain text.
     */
    private void showHtml(TextView view, String msg) {
		Spanned html;
		try {
			html = Html.fromHtml(msg, new ImageGetter(context), null);
			view.setText(html);
		}catch(Exception e) {
		     e.printStackTrace();
		     view.setText(msg);
		}
	}

	/**
	 * Play and stop icons for an audio message, rendered through the same ImageGetter as the
	 * message HTML.
	 */
	static final String msgPlayHtml = "<IMG src='[/cs_btn_manservice_play]'/>";
	static final String msgStopHtml = "<IMG src='[/cs_btn_manservice_stop]'/>";

	//for an audio message, clicking plays or stops it
    class AudioMsgListener implements View.OnClickListener{
		/**
		 * One player per audio message, reused for every play.
		 */
		MediaPlayer player = new MediaPlayer();
		String path = null;
 		public AudioMsgListener(String audioPath){
 			path = audioPath;
 			
 			//get the time of the recorder
 			try{
 				player.reset();
 			    player.setDataSource(path);
 		        player.prepare();
 		        // The length is in whole seconds plus one: 2500 ms gives 2+1=3, and exactly 3000
 		        // ms gives 4. findViewById here belongs to the item, so the tip is this row's own
 		        // view.
 		        int duration = player.getDuration() / 1000 + 1;
 		        TextView tv = (TextView)findViewById(R.id.message_item_timetip);
 		        tv.setText(duration+"\"");
 		        tv.setVisibility(View.VISIBLE);
 		        
 			}catch(Exception e){
 				e.printStackTrace();
 			}finally{
 				// Only the length was needed: the prepared resources are freed, and a click prepares again.
 				player.reset();
 			}
 		}
 		
     	@Override
     	public void onClick(View v) {
			final TextView textMsg = (TextView)v;
			// A click while idle plays from the beginning; a click while playing stops.
			if(!player.isPlaying()) {
                // When playback ends by itself, the icon goes back to play.
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
                    @Override
                    public void onCompletion(MediaPlayer mp) {					                        	
                    	showHtml(textMsg, msgPlayHtml);
                    }					                    	
                });
     			showHtml(textMsg, msgStopHtml);
                try {
					// reset returns the player to the idle state that setDataSource needs, whether
					// it was stopped, completed or never started.
					player.reset();
					player.setDataSource(path);
	                player.prepare();
	                player.start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else {
				showHtml(textMsg, msgPlayHtml);
				player.stop();
			}
		}				                    
    }
    
    class ImageMsgListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				Uri uri = null;
				if(contentTmp.startsWith("http://") || contentTmp.startsWith("https://")){
					uri = Uri.parse(contentTmp);
				} else {
					uri = Uri.parse("file://"+contentTmp);
				}
				intent.setDataAndType(uri, "image/*");
				context.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

        String contentTmp = null;
		public ImageMsgListener(String path){
			contentTmp = path;
		}	
    }
}
