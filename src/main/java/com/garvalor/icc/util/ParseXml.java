/*
 * Reads an XML answer string with an XmlPullParser and copies the text of any answer, greeting,
 * faqvote1 and faqvote2 elements, at any depth, into a new AnswerBean. Null or empty input gives
 * an empty bean, and a parse error keeps whatever fields were filled before it.
 */
package com.garvalor.icc.util;

import android.util.Xml;

import com.garvalor.icc.ctrl.AnswerBean;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

public class ParseXml {
	
	
	public static AnswerBean parseAnswer(String answer ) { 
		InputStream inputStream=null;
		AnswerBean answerBean=new AnswerBean();
		//创建xml解析器
		if(answer!=null&&!"".equals(answer)) {
			inputStream = new ByteArrayInputStream(answer
					.getBytes());
			XmlPullParser pullParser = Xml.newPullParser();
			try {
				pullParser.setInput(inputStream, "UTF-8");
				int type = pullParser.getEventType();// 获取事件类型
				while (XmlPullParser.END_DOCUMENT != type) {
					String tag = pullParser.getName();// 返回当前节点的名字
					switch (type) {
					case XmlPullParser.START_TAG:// 如果是开始节点
						// nextText reads the element's text and leaves the parser on its END_TAG,
						// so the next() below resumes after it.
						if ("answer".equals(tag))
							answerBean.setAnswer(pullParser.nextText());
						if ("greeting".equals(tag))
							answerBean.setGreet(pullParser.nextText());
						if ("faqvote1".equals(tag))
							answerBean.setFaqvote1(pullParser.nextText());
						if ("faqvote2".equals(tag))
							answerBean.setFaqvote2(pullParser.nextText());

						break;
					default:
						break;
					}
					type = pullParser.next();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				if(inputStream != null){
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

		}
		return answerBean;
}
	
}
