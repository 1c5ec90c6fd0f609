/*
 * Holds one command line of the server protocol and converts it to and from text. toString joins
 * the id and the URL-encoded members with '|'. parse splits on '|' and decodes each member, so a
 * member holding '|' or a newline survives the round trip. parseAll applies parse to each line of
 * a reply body and skips blank lines.
 */
package com.garvalor.icc.model.net;

import com.garvalor.icc.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 一条命令消息：命令号加成员列表。
 * 文本形式为一行 "命令号|成员0|成员1…"，每个成员先做 URL 编码 (UTF-8)，
 * 所以成员中可以含有 '|' 和换行；多条消息以换行分隔。
 */
public class JMsg {

	private String msgID;
	private List<String> members = new ArrayList<String>();

	public JMsg(String msgID, String... members) {
		this.msgID = msgID;
		for (String m : members) {
			this.members.add(m);
		}
	}

	public String getMsgID() {
		return msgID;
	}

	/** 第 i 个成员，越界时为 null */
	public String getCmdMember(int i) {
		// An out-of-range index gives null instead of throwing, so callers can read optional
		// members.
		return i >= 0 && i < members.size() ? members.get(i) : null;
	}

	public int getCmdListSize() {
		return members.size();
	}

	public void addCmdMember(String member) {
		members.add(member);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(msgID);
		for (String m : members) {
			// A null member is written as an empty string and reads back as "", not null.
			sb.append('|').append(StringUtil.urlEncode(m == null ? "" : m));
		}
		return sb.toString();
	}

	/** 解析一行文本，空行为 null */
	public static JMsg parse(String line) {
		if (line == null || line.trim().length() == 0) {
			return null;
		}
		// Limit -1 keeps trailing empty members: "9111|a|" gives id 9111 with members "a" and "".
		String[] parts = line.trim().split("\\|", -1);
		// The id itself is not URL-decoded.
		JMsg msg = new JMsg(parts[0]);
		for (int i = 1; i < parts.length; i++) {
			msg.addCmdMember(StringUtil.urlDecode(parts[i]));
		}
		return msg;
	}

	/** 解析多行文本 */
	public static List<JMsg> parseAll(String text) {
		List<JMsg> list = new ArrayList<JMsg>();
		if (text != null) {
			// A body with "\r\n" line ends still parses, because parse trims each line.
			for (String line : text.split("\n")) {
				JMsg msg = parse(line);
				if (msg != null) {
					list.add(msg);
				}
			}
		}
		return list;
	}
}
