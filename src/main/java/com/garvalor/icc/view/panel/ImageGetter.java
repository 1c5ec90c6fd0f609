/*
 * Supplies drawables to Html.fromHtml. A source such as "[/12]" is looked up by reflection as the
 * drawable field icc_cs_ico_face_12, and any other source is decoded as an image file. Each result
 * gets bounds equal to its intrinsic size. An empty, unknown or undecodable source gives null.
 */
package com.garvalor.icc.view.panel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;

import com.garvalor.icc.view.activity.R;

/**
 * 供 Html.fromHtml 取图：表情记号 "[/N]" 取 R.drawable.icc_cs_ico_face_N，
 * 其它 src 当作本地图片文件路径。取不到时返回 null。
 */
public class ImageGetter implements Html.ImageGetter {
	private static final String FACE_PREFIX = "icc_cs_ico_face_";

	private Context context;

	public ImageGetter(Context context) {
		this.context = context;
	}

	@Override
	public Drawable getDrawable(String source) {
		if (source == null || source.length() == 0) {
			return null;
		}
		Drawable d = null;
		if (source.startsWith("[/") && source.endsWith("]")) {
			// 表情或语音按钮，按名字查资源
			try {
				// Strips the leading "[/" and trailing "]", so "[/12]" becomes icc_cs_ico_face_12.
				String field = FACE_PREFIX + source.substring(2, source.length() - 1);
				int id = R.drawable.class.getField(field).getInt(null);
				d = context.getResources().getDrawable(id);
			} catch (Exception e) {
				// A missing field or resource makes the result null.
				return null;
			}
		} else {
			// 发送的图片文件
			Bitmap bmp = BitmapFactory.decodeFile(source);
			if (bmp != null) {
				d = new BitmapDrawable(context.getResources(), bmp);
			}
		}
		if (d != null) {
			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		}
		return d;
	}
}
