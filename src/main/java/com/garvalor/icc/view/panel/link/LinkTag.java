/*
 * Base class for clickable link spans that can be saved into message text and rebuilt from it.
 * toString writes the simple class name, the attributes and the name, each URL-encoded.
 * formatLinkTag parses that text back and creates the subclass by reflection, only from this
 * package and only through a no-argument constructor it can call. Subclasses supply onClick; name,
 * parent, view and the tag positions are public fields set by whoever builds the span.
 */
package com.garvalor.icc.view.panel.link;

import android.text.style.ClickableSpan;
import android.view.View;

import com.garvalor.icc.util.StringUtil;

import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 消息文本中的链接标签，文本形式为 "[link class=SubmitTag key=value ...]name[/link]"。
 * 属性值和 name 都做 URL 编码，所以空格、引号、']' 和中文都能原样读回。
 */
public abstract class LinkTag extends ClickableSpan {
	private static final String HEAD = "[link";
	private static final String TAIL = "[/link]";

	/** 显示的文字 */
	public String name;
	/** 所在的面板（RobotView 或 ManView） */
	public Object parent;
	/** 所在的消息行 */
	public View view;
	/** 在显示文字中的起止位置 */
	public int tagStart;
	public int tagEnd;

	/**
	 * LinkedHashMap keeps attributes in insertion order, so toString output is stable.
	 */
	private final Map<String, String> attributes = new LinkedHashMap<String, String>();

	/** value 为 null 时去掉该属性 */
	public void setAttribute(String key, String value) {
		if (value == null) {
			attributes.remove(key);
		} else {
			attributes.put(key, value);
		}
	}

	public String getAttribute(String key) {
		return attributes.get(key);
	}

	@Override
	public void onClick(View widget) {
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(HEAD);
		// class is always written first, so on reading it picks the type; any attribute also named
		// class ends up among the plain attributes.
		sb.append(" class=").append(getClass().getSimpleName());
		for (Map.Entry<String, String> e : attributes.entrySet()) {
			sb.append(' ').append(StringUtil.urlEncode(e.getKey()))
					.append('=').append(StringUtil.urlEncode(e.getValue()));
		}
		sb.append(']');
		if (name != null) {
			// Encoding keeps ']' out of the name: "a b]" is written as "a+b%5D".
			sb.append(StringUtil.urlEncode(name));
		}
		sb.append(TAIL);
		return sb.toString();
	}

	/**
	 * 把 toString() 写出的文字读回成同一子类的新实例，读不出时返回 null。
	 * 只接受本包中 LinkTag 的子类。
	 */
	public static LinkTag formatLinkTag(String s) {
		if (s == null || !s.startsWith(HEAD) || !s.endsWith(TAIL)) {
			return null;
		}
		// For "[link class=SubmitTag k=v]Go[/link]", body is " class=SubmitTag k=v]Go".
		String body = s.substring(HEAD.length(), s.length() - TAIL.length());
		int close = body.indexOf(']');
		// The part before ']' must be empty or start with a space, which rejects text such as
		// "[linkx ...]".
		if (close < 0 || (close > 0 && body.charAt(0) != ' ')) {
			return null;
		}
		try {
			LinkTag tag = null;
			Map<String, String> attrs = new LinkedHashMap<String, String>();
			// Runs of spaces between items are allowed. Items with no '=', or starting with '=',
			// are skipped.
			for (String item : body.substring(0, close).trim().split(" +")) {
				int eq = item.indexOf('=');
				if (eq <= 0) {
					continue;
				}
				String key = StringUtil.urlDecode(item.substring(0, eq));
				String value = StringUtil.urlDecode(item.substring(eq + 1));
				// Only the first class item picks the type; a later one is kept as an ordinary
				// attribute.
				if ("class".equals(key) && tag == null) {
					tag = newTag(value);
				} else {
					attrs.put(key, value);
				}
			}
			if (tag == null) {
				return null;
			}
			tag.attributes.putAll(attrs);
			// Everything after the first ']' is the name; attribute text is encoded, so it never
			// holds a raw ']'.
			tag.name = StringUtil.urlDecode(body.substring(close + 1));
			return tag;
		} catch (Exception e) {
			// 编码不合法等
			return null;
		}
	}

	private static LinkTag newTag(String simpleName) throws Exception {
		// Only a bare identifier is accepted, so a dotted name cannot reach a class in another
		// package.
		if (!simpleName.matches("[A-Za-z_][A-Za-z0-9_]*")) {
			return null;
		}
		String pkg = LinkTag.class.getName();
		pkg = pkg.substring(0, pkg.lastIndexOf('.'));
		Class<?> c = Class.forName(pkg + "." + simpleName, true, LinkTag.class.getClassLoader());
		// A class that is not a LinkTag, or is abstract, gives null rather than an exception.
		if (!LinkTag.class.isAssignableFrom(c) || Modifier.isAbstract(c.getModifiers())) {
			return null;
		}
		return (LinkTag) c.getDeclaredConstructor().newInstance();
	}
}
