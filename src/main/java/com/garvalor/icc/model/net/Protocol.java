package com.garvalor.icc.model.net;

/**
 * 与客服服务器交互的命令号。请求以 HTTP POST 表单发出 (参数 cmd 为命令号)，
 * 应答体为若干行 JMsg 文本 (见 JMsg.toString)。
 */
public interface Protocol {

	/** 初始化：发送访客参数，应答 5000 (m0: 配置 JSON) */
	public static final String CMD_INIT = "5000";
	/** 机器人问答，应答 5002 */
	public static final String CMD_ROBOT = "5002";
	/** 查询留言，应答 5003 (m0: 留言 JSON，无留言为空) */
	public static final String CMD_LEAVE_LIST = "5003";
	/** 提交留言，应答 5004 */
	public static final String CMD_LEAVE_SAVE = "5004";
	/** 删除留言，应答 5006 */
	public static final String CMD_LEAVE_DELETE = "5006";

	/** 心跳：取回会话中的消息 */
	public static final String CMD_HEART_BEAT = "9100";
	/** 访客发送消息 */
	public static final String CMD_SEND_MESSAGE = "9104";
	/** 客服消息 (m4: MessageObj XML) */
	public static final String CMD_MESSAGE = "9105";
	/** 对方正在输入 */
	public static final String CMD_INPUTING = "9107";
	/** 会话组成员变化 (m0: 组 id，m1…: "id,name") */
	public static final String CMD_MEMBER_CHANGE = "9111";
	/** 会话组建立 (m0: 组 id，m1: 会话记录 id，m2: maxOperWaitTime，m3: visitorWaitTime，m4…: "id,name") */
	public static final String CMD_CHAT_GROUP = "9112";
	/** 请求建立会话 */
	public static final String CMD_OPEN_CHAT = "9113";
	/** 建立会话请求已受理 (m0: 访客 id，m1: maxQueueSize，m2: maxQueueTime) */
	public static final String CMD_OPEN_CHAT_OK = "9114";
	/** 建立会话被拒绝 (m0: 原因码) */
	public static final String CMD_OPEN_CHAT_REFUSED = "9103";
	/** 退出会话 (type) */
	public static final String CMD_EXIT = "9116";
	/** 排队位置 (m0: 从 0 开始) */
	public static final String CMD_QUEUE_POS = "9055";
	/** 客服请求评价 */
	public static final String CMD_SATIS_REQUEST = "9623";
	/** 提交评价 */
	public static final String CMD_SATIS = "9624";
	/** 客服离开会话 */
	public static final String CMD_GROUP_SPLIT = "9652";
	/** 访客已进入人工聊天界面 */
	public static final String CMD_CHAT_READY = "9668";
	/** 会话超时已结束 */
	public static final String CMD_CHAT_TIMEOUT = "0000";
	/** 请求失败或超时 (由 IccClient 产生) */
	public static final String CMD_NET_ERROR = "0001";
}
