/*
 * A message compose bar with a text editor, a picture button that toggles a panel of album and
 * camera choices, and a face button that toggles a two-page emoticon pager. Picking an emoticon
 * appends a "~.~name~.~" token covered by an ImageSpan to the editor and switches the audio input
 * back to text. Album and camera choices call startActivityForResult on the host Activity with
 * PIC_CHOOSE_ALBUM or PIC_CHOOSE_CAMERA. For the camera, the photo's target path goes into C.path.
 * Opening either panel hides the other one and the soft keyboard.
 */
package com.garvalor.icc.view.panel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.garvalor.icc.util.C;
import com.garvalor.icc.util.FaceArrayUtil;
import com.garvalor.icc.view.activity.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageInput extends LinearLayout {
	/**
	 * 从相册选择照片的请求码
	 */
	public static final int PIC_CHOOSE_ALBUM = 9000;
	/**
	 * 通过相机获得照片的请求码
	 */
	public static final int PIC_CHOOSE_CAMERA = 9001;
	public static final int AUDIO_CHOOSE_RECORD = 9003;
	
	/**
	 * Filled on first use by getTextEditor; the emoticon click handlers read this field directly.
	 */
	private EditText editor = null;
	Context context;

	public MessageInput(Context context) {
		super(context);
		this.context = context;
	}

	public MessageInput(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	/**
	 * 获取输入框中的文本
	 * 
	 * @return
	 */
	public String getInputText() {
		// Trimmed, so input made only of whitespace returns "".
		return getTextEditor().getText().toString().trim();
	}

	@Override
	protected void onFinishInflate() {
		// The result is discarded; the call resolves and caches the editor field, which the
		// emoticon handlers append to without a null check.
		getInputText();
		
		setPictureListener();
		
		setFaceListener();
		
		
	}

	protected void setPictureListener() {
		// One listener serves the three picture views and tells them apart in onClick by view id.
		PictureListener listener = new PictureListener();
		View pic = findViewById(R.id.message_input_pic_btn);
		View album = findViewById(R.id.message_input_pic_album);
		View camera = findViewById(R.id.message_input_pic_camera);

		pic.setOnClickListener(listener);
		album.setOnClickListener(listener);
		camera.setOnClickListener(listener);
	}
	
	/********表情图片***********/
	private int[] faceImgs;
	private String[] faceImgNames;
	private int[] faceImgs1;
	private  String[] faceImgNames1;
	private ImageView page0;
	private ImageView page1;
	private GridView gView1 ;
	private GridView gView2 ;
	private ViewPager viewPager;
	private ArrayList<GridView> grids;
	private void setFaceListener() {
		// The arrays must be copied before initViewPager, which reads faceImgs to fill the first
		// page.
		faceImgs=FaceArrayUtil.faceImgs;
		faceImgNames=FaceArrayUtil.faceImgNames;
	    faceImgs1=FaceArrayUtil.faceImgs1;
		faceImgNames1=FaceArrayUtil.faceImgNames1;
		
		page0 = (ImageView) findViewById(R.id.page0_select);
		page1 = (ImageView) findViewById(R.id.page1_select);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		initViewPager();
		View face = findViewById(R.id.message_input_face_btn);
		face.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Opening the face panel hides the picture panel, so at most one chooser shows at
				// a time.
				changeFacePaneEnabled();
				findViewById(R.id.message_input_pic_chooser).setVisibility(View.GONE);
				closekeyboard();
			}
		});
	}
	
	/**
	 * 切换选项部分的状态
	 * 
	 */
	public void changeImagePaneEnabled() {
		View view = findViewById(R.id.message_input_pic_chooser);
		// isShown() is also false when an ancestor is hidden, in which case this sets the panel
		// VISIBLE.
		view.setVisibility(view.isShown() ? View.GONE : View.VISIBLE);
	}
	public void changeFacePaneEnabled() {
		View view = findViewById(R.id.message_input_face_chooser);
		view.setVisibility(view.isShown() ? View.GONE : View.VISIBLE);
	}

	private EditText getTextEditor() {
		if (editor == null) {
			editor = (EditText) findViewById(R.id.message_input_editText);
		}
		return editor;
	}

	/**
	 * 清空输入框的文字
	 */
	public void clearInputText() {
		getTextEditor().setText("");
	}
	private void closekeyboard() {
		try {
			InputMethodManager imm = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Needs an Activity context with a focused view; otherwise the exception is caught and
			// only printed.
			imm.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	//*************表情部分*****************/
	private void initViewPager() {
		LayoutInflater inflater = LayoutInflater.from(context);
		grids = new ArrayList<GridView>();
		// Page one is filled now with the first 24 entries of faceImgs, so that array needs at
		// least 24 items; page two gets its adapter only when it is selected.
		gView1 = (GridView) inflater.inflate(R.layout.icc_face_grid, null);

		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < 24; i++) {
			Map<String, Object> listItem = new HashMap<String, Object>();
			listItem.put("image", faceImgs[i]);
			listItems.add(listItem);
		}

		// 生成适配器的Item和动态数组对应的元素
		SimpleAdapter simpleAdapter = new SimpleAdapter(context, listItems,
				R.layout.icc_face_item, new String[] { "image" },
				new int[] { R.id.image });
		gView1.setAdapter(simpleAdapter);
		gView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				/****如果语音键开启，自动隐藏，打开文本输入框*****/
				findViewById(R.id.message_input_audio_btn).setBackgroundResource(R.drawable.icc_cs_btn_message_input_audio_selector);
				getTextEditor().setVisibility(View.VISIBLE);
				findViewById(R.id.message_input_audio_input).setVisibility(View.GONE);
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
						faceImgs[position%faceImgs.length]);
				ImageSpan imageSpan = new ImageSpan(context, bitmap);
				// Name "smile" gives "~.~smile~.~", 11 characters; the span end, 5 + 6 = 11,
				// covers both three-character markers, so the image replaces the whole token.
				SpannableString spannableString = new SpannableString("~.~"+faceImgNames[position].substring(0,faceImgNames[position].length())+"~.~");
				spannableString.setSpan(imageSpan, 0, faceImgNames[position].length()+6,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				editor.append(spannableString);
			}
			
		});
		//第一个表情选择页
		grids.add(gView1);
		
		
		
        //第二个表情选择页
        gView2 = (GridView) inflater.inflate(R.layout.icc_face_grid, null);
		grids.add(gView2);
		
		 //填充ViewPager的数据适配器
		PagerAdapter mPagerAdapter = new PagerAdapter() {
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			public int getCount() {
				return grids.size();
			}

			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(grids.get(position));
			}

			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(grids.get(position));
				return grids.get(position);
			}
		};
		
		

		viewPager.setAdapter(mPagerAdapter);
		viewPager.setOnPageChangeListener(new GuidePageChangeListener());
	}
	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
			System.out.println("页面滚动"+state);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			System.out.println("换页了"+position);
		}

		@Override
		public void onPageSelected(int position) {
			// Swaps the focused and unfocused dot images to mark the current page.
			switch (position) {
			case 0: 
				page0.setImageDrawable(getResources().getDrawable(
						R.drawable.icc_page_focused));
				page1.setImageDrawable(getResources().getDrawable(
						R.drawable.icc_page_unfocused));				
				break;
			case 1:
				page1.setImageDrawable(getResources().getDrawable(
						R.drawable.icc_page_focused));
				page0.setImageDrawable(getResources().getDrawable(
						R.drawable.icc_page_unfocused));
				// The page-two adapter and click listener are rebuilt on every selection of page
				// two, from the first 4 entries of faceImgs1.
				List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
				for (int i = 0; i < 4; i++) {
					Map<String, Object> listItem = new HashMap<String, Object>();
					listItem.put("image", faceImgs1[i]);
					listItems.add(listItem);
				}

				// 生成适配器的Item和动态数组对应的元素
				SimpleAdapter simpleAdapter = new SimpleAdapter(context, listItems,
						R.layout.icc_face_item, new String[] { "image" },
						new int[] { R.id.image });
				gView2.setAdapter(simpleAdapter);
				gView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						/***如果语音键开启，自动隐藏，打开文本输入框******/
						findViewById(R.id.message_input_audio_btn).setBackgroundResource(R.drawable.icc_cs_btn_message_input_audio_selector);
						getTextEditor().setVisibility(View.VISIBLE);
						findViewById(R.id.message_input_audio_input).setVisibility(View.GONE);
						Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
								faceImgs1[position%faceImgs1.length]);
						
						ImageSpan imageSpan = new ImageSpan(context, bitmap);
						SpannableString spannableString = new SpannableString("~.~"+faceImgNames1[position].substring(0,faceImgNames1[position].length())+"~.~");
						spannableString.setSpan(imageSpan, 0, faceImgNames1[position].length()+6,
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						editor.append(spannableString);
						System.out.println("edit的内容 = "+spannableString);
					}
					
				});
				
				
				break;
			}
		}

	}
	
	
	
	

	/**
	 * 图片选择的监听器
	 */
	class PictureListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			// 若sd卡不可用则不进行其它操作
			String status = Environment.getExternalStorageState();
			// Every picture button is blocked unless external storage is mounted, since camera
			// photos are written there.
			if (!Environment.MEDIA_MOUNTED.equals(status)) {
				Toast.makeText(context, "请插入存储卡！", Toast.LENGTH_LONG).show();
				return;
			}
			closekeyboard();
			// The chooser toggles on every click; the pic button has no case in the switch below,
			// so for it toggling is all that happens.
			changeImagePaneEnabled();
			findViewById(R.id.message_input_face_chooser).setVisibility(View.GONE);
			// Stays RESULT_CANCELED only for ids with no case, and then no activity is started.
			int requestCode = Activity.RESULT_CANCELED;
			switch (v.getId()) {
			case R.id.message_input_pic_album:// 从相册
				requestCode = PIC_CHOOSE_ALBUM;
				Intent intent = new Intent();
				/* 使用Intent.ACTION_GET_CONTENT这个Action */
				intent.setAction(Intent.ACTION_GET_CONTENT);
				// Asks the picker to return data in its result.
				intent.putExtra("return-data", true);
				/* 开启Pictures画面Type设定为image */
				intent.setType("image/*");
				/* 取得相片后返回本画面 */
				((Activity) getContext()).startActivityForResult(intent,
						requestCode);
				break;
			case R.id.message_input_pic_camera:// 从相机
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					try {
						File dir = new File(Environment
								.getExternalStorageDirectory()
								+ "/" + "IccCache");
						if (!dir.exists()) {
							dir.mkdirs();
						}
						requestCode = PIC_CHOOSE_CAMERA;
						Intent openCameraIntent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						// 指定照片保存路径（SD卡）
						File file = new File(dir,
								String.valueOf(System.currentTimeMillis())
										+ ".jpg");
						// The camera returns no path through its result, so the target file path
						// is kept in the static C.path.
						C.path = file.getAbsolutePath();
						Uri tempUri = Uri.fromFile(file);
						openCameraIntent.putExtra(
								MediaStore.Images.Media.ORIENTATION, 0);
						openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
								tempUri);
						((Activity) getContext()).startActivityForResult(
								openCameraIntent, requestCode);
					} catch (Exception e) {
						e.printStackTrace();
						// Any failure creating the folder or launching the camera ends in this
						// toast instead of a crash.
						Toast.makeText(context, "无法打开相机！", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}

	}
}
