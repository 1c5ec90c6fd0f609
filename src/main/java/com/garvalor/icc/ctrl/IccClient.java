/*
 * Sends customer-service requests as form POSTs and hands each reply message to the registered
 * handlers. Every public call builds a parameter list that starts with cmd and name. request then
 * runs it on RunCache under a fresh job id, while JobTimer watches that id. Every 500 ms the watch
 * task turns an overdue job into a CMD_NET_ERROR and remembers the id, so a late reply is dropped.
 * dispatch first lets onReceive update the shared session state (visitorId, currentChatGroup,
 * heartbeat timer), then queues the message on the main thread for each interested handler.
 * doSendMessage only works after doOpenChat, because only the 9114 reply sets visitorId.
 */
package com.garvalor.icc.ctrl;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.garvalor.icc.model.net.JMsg;
import com.garvalor.icc.model.net.Protocol;
import com.garvalor.icc.model.vo.ChatGroup;
import com.garvalor.icc.model.vo.MessageObj;
import com.garvalor.icc.model.vo.SatisData;
import com.garvalor.icc.model.vo.SystemProp;
import com.garvalor.icc.model.vo.SystemPropKey;
import com.garvalor.icc.util.L;
import com.garvalor.icc.util.StringUtil;
import com.garvalor.icc.util.UFTimer;
import com.garvalor.icc.util.http.NameValuePairList;
import com.garvalor.icc.util.thread.JobTimer;
import com.garvalor.icc.util.thread.RunCache;
import com.garvalor.icc.view.panel.LeaveTipReader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 客服服务器客户端：请求以 HTTP POST 发往 SystemProp SERVER_HOST，由 RunCache 在后台执行、
 * JobTimer 监视超时；应答的每条消息在主线程交给登记了该命令号的处理者。
 */
public class IccClient implements Protocol, SystemPropKey {

	/** 请求超时 (毫秒) */
	private static final int TIMEOUT = 10000;
	/** 心跳间隔 (毫秒) */
	private static final int HEART_BEAT = 1000;

	private static IccClient instance = null;

	/**
	 * Application context. It stays null if the first getInstance call passed null, and a later
	 * call with a non-null context fills it in. While it is null, onReceive skips setting the
	 * unread-leave flag.
	 */
	private Context context;
	private final List<ICmdHandler> handlers = new ArrayList<ICmdHandler>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Background executor for every request, started in the constructor.
	 */
	private final RunCache runCache = new RunCache(2, 32);
	private final JobTimer jobTimer = new JobTimer(TIMEOUT);
	/**
	 * Ids of jobs the watch task has already reported as timed out. request removes its id from
	 * here and drops the reply if the id was present. Guarded by the IccClient lock, together with
	 * jobId and the JobTimer finish calls.
	 */
	private final Set<Integer> timeoutJobs = new HashSet<Integer>();
	private final UFTimer watchTimer = new UFTimer();
	private final UFTimer heartBeatTimer = new UFTimer();
	private int jobId = 0;
	/**
	 * True while a heartbeat request is outstanding, so the one-second heartbeat task never stacks
	 * a second 9100 on a slow one.
	 */
	private volatile boolean heartBeating = false;

	/**
	 * Set from the 9114 reply and cleared by exitChatGroup. Heartbeats and doSendMessage do
	 * nothing while it is null.
	 */
	private volatile String visitorId = null;
	/**
	 * Replaced whole on each 9112 and kept after the session ends, so the rating can still use its
	 * chat record id.
	 */
	private volatile ChatGroup currentChatGroup = null;

	private IccClient(Context context) {
		this.context = context;
		runCache.startService();
		watchTimer.start(new TimerTask() {
			public void run() {
				for (JobTimer.TNode node : jobTimer.getTimeout()) {
					// request stores each job's id as its info string, so it parses back to the
					// same id.
					int id = Integer.parseInt(node.getJobInfo());
					// Finishing the job and marking it timed out in one locked step means request
					// either sees the mark and drops the reply, or finishes first and removes it
					// from JobTimer before this task can report it.
					synchronized (IccClient.this) {
						jobTimer.notifyFinish(id);
						timeoutJobs.add(id);
					}
					// Sent from the timer thread; dispatch still delivers it to handlers on the
					// main thread.
					dispatch(new JMsg(CMD_NET_ERROR));
				}
			}
		}, 500, 500);
	}

	public static synchronized IccClient getInstance(Context context) {
		if (instance == null) {
			// Keeps the application context rather than the caller's, so the singleton never holds
			// an Activity.
			instance = new IccClient(context == null ? null : context.getApplicationContext());
		} else if (instance.context == null && context != null) {
			instance.context = context.getApplicationContext();
		}
		return instance;
	}

	/**
	 * Returns the existing client, or creates one with a null context if none exists yet.
	 */
	public static IccClient getInstance() {
		return getInstance(null);
	}

	/** 登记命令处理者，重复登记只收一次 */
	public void addCmdHandler(ICmdHandler handler) {
		// Locks the list itself, the same lock dispatch uses for its copy and its removals.
		synchronized (handlers) {
			if (!handlers.contains(handler)) {
				handlers.add(handler);
			}
		}
	}

	/** 会话心跳计时器，未打开会话时 startTime 为 -1 */
	public UFTimer getHeartBeatTimer() {
		return heartBeatTimer;
	}

	public ChatGroup getCurrentChatGroup() {
		return currentChatGroup;
	}

	/** 初始化 (5000) */
	public void doInit() {
		NameValuePairList params = params(CMD_INIT);
		// The token is sent as an empty string when none is stored.
		params.add("token", LocalProp.getTOKEN() == null ? "" : LocalProp.getTOKEN());
		params.add("version", LocalProp.LOCAL_VERSION);
		params.add("viewCount", LocalProp.getVIEW_COUNT());
		params.add("lastViewTime", LocalProp.getLAST_VIEW_TIME());
		params.add("firstViewTime", LocalProp.getFIRST_VIEW_TIME());
		params.add("screenW", LocalProp.getSCREEN_W());
		params.add("screenH", LocalProp.getSCREEN_H());
		request(params);
	}

	/** 机器人问答 (5002) */
	public void doSendRobotRequest(String question) {
		NameValuePairList params = params(CMD_ROBOT);
		params.add("question", question);
		request(params);
	}

	/** 请求建立会话，并开始心跳 */
	public void doOpenChat(String deptId) {
		NameValuePairList params = params(CMD_OPEN_CHAT);
		params.add("deptId", deptId);
		request(params);
		// Each tick sends one 9100 only when a visitorId exists and no heartbeat is in flight.
		// Ticks before the 9114 reply, and ticks during a slow request, are skipped.
		heartBeatTimer.start(new TimerTask() {
			public void run() {
				if (visitorId != null && !heartBeating) {
					heartBeating = true;
					NameValuePairList beat = params(CMD_HEART_BEAT);
					beat.add("visitorId", visitorId);
					request(beat);
				}
			}
		}, HEART_BEAT, HEART_BEAT);
	}

	/** 发送消息，没有会话或会话已结束时返回 false */
	public boolean doSendMessage(MessageObj msg) {
		// Reads the volatile once, so the null check and chatParams use the same group.
		ChatGroup group = currentChatGroup;
		if (group == null || visitorId == null) {
			return false;
		}
		NameValuePairList params = chatParams(CMD_SEND_MESSAGE, group);
		params.add("msg", msg.toString());
		request(params);
		return true;
	}

	/** 通知服务器访客已进入聊天界面 */
	public void doSend9668() {
		ChatGroup group = currentChatGroup;
		if (group != null) {
			request(chatParams(CMD_CHAT_READY, group));
		}
	}

	/** 提交满意度评价 */
	public void doSendSatis(SatisData data) {
		NameValuePairList params = params(CMD_SATIS);
		params.add("visitorId", visitorId);
		params.add("chatId", data.chatId);
		params.add("satisPk", data.satisPk);
		// schemaPk is the only field replaced by an empty string when null.
		params.add("schemaPk", data.schemaPk == null ? "" : data.schemaPk);
		params.add("inputText", data.inputText);
		params.add("isSatis", data.isSatis);
		request(params);
	}

	/** 退出会话：通知服务器，停止心跳；会话组留给评价 (带会话记录号)，到下一个 9112 才替换 */
	public void exitChatGroup(String type) {
		// The heartbeat stops even when no session was ever opened.
		heartBeatTimer.stop();
		// The exit request is only sent when a visitorId was issued. A missing group is sent as an
		// empty groupId.
		if (visitorId != null) {
			ChatGroup group = currentChatGroup;
			NameValuePairList params = params(CMD_EXIT);
			params.add("visitorId", visitorId);
			params.add("groupId", group == null ? "" : group.getGroupId());
			params.add("type", type);
			request(params);
		}
		visitorId = null;
	}

	/** 提交留言 (5004) */
	public void saveLeaveWord(JSONObject leaveWord) {
		NameValuePairList params = params(CMD_LEAVE_SAVE);
		// Each JSON key becomes its own form field, with its value turned into a string by
		// optString.
		Iterator<String> keys = leaveWord.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			params.add(key, leaveWord.optString(key));
		}
		request(params);
	}

	/** 查询留言 (5003) */
	public void getLeaveMessage(String phone, int start, int count) {
		NameValuePairList params = params(CMD_LEAVE_LIST);
		params.add("phone", phone);
		params.add("start", start);
		params.add("count", count);
		request(params);
	}

	/** 删除留言 (5006) */
	public void deleteLeaveMessage(String lwPK) {
		NameValuePairList params = params(CMD_LEAVE_DELETE);
		params.add("lwPK", lwPK);
		request(params);
	}

	private NameValuePairList params(String cmd) {
		NameValuePairList params = new NameValuePairList();
		// cmd is always the first pair; request depends on that position to recognise heartbeats.
		params.add("cmd", cmd);
		params.add("name", LocalProp.getMY_NAME());
		return params;
	}

	private NameValuePairList chatParams(String cmd, ChatGroup group) {
		NameValuePairList params = params(cmd);
		// The caller passes the group it already read, so the groupId matches the group it
		// checked.
		params.add("visitorId", visitorId);
		params.add("groupId", group.getGroupId());
		return params;
	}

	/** 在 RunCache 中执行请求，失败或超时给处理者 0001 */
	private void request(final NameValuePairList params) {
		final int id;
		synchronized (this) {
			// Ids start at 1 and rise by one per request. The lock stops two threads from getting
			// the same id.
			id = ++jobId;
		}
		runCache.execute(new Runnable() {
			public void run() {
				// Timing starts when the job runs, not when it is queued, so time spent waiting in
				// RunCache does not count toward TIMEOUT.
				jobTimer.notifyStart(id, String.valueOf(id));
				List<JMsg> msgs = null;
				try {
					// Any failure (connection, non-200 status, parsing) is logged and leaves msgs
					// null.
					msgs = post(params);
				} catch (Exception e) {
					L.error(e);
				}
				// The flag is cleared before the timeout check, so a heartbeat that timed out
				// still lets the next tick send a new one.
				if (CMD_HEART_BEAT.equals(params.get(0).getValue())) {
					heartBeating = false;
				}
				synchronized (IccClient.this) {
					// 已按超时处理的应答不再下发
					if (timeoutJobs.remove(id)) {
						return;
					}
					// Removing the job from JobTimer here keeps the watch task from reporting it
					// later.
					jobTimer.notifyFinish(id);
				}
				// A failed post gives exactly one CMD_NET_ERROR. An empty body gives no messages
				// at all.
				if (msgs == null) {
					dispatch(new JMsg(CMD_NET_ERROR));
				} else {
					for (JMsg msg : msgs) {
						dispatch(msg);
					}
				}
			}
		});
	}

	private List<JMsg> post(NameValuePairList params) throws Exception {
		DefaultHttpClient client = new DefaultHttpClient();
		HttpParams httpParams = client.getParams();
		// The connect and read limits are each TIMEOUT. They apply on top of the JobTimer limit,
		// which covers the whole job.
		HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT);
		try {
			// The URL is read from SystemProp on every post, so a changed SERVER_HOST applies from
			// the next request.
			HttpPost post = new HttpPost((String) SystemProp.getInstance().get(SPK_SERVER_HOST));
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse response = client.execute(post);
			// The body is read before the status check, so the entity is consumed even for an
			// error status.
			String body = EntityUtils.toString(response.getEntity(), "UTF-8");
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				throw new Exception("HTTP " + response.getStatusLine().getStatusCode());
			}
			return JMsg.parseAll(body);
		} finally {
			// Each request gets a new client, and its connection manager is shut down whatever the
			// outcome.
			client.getConnectionManager().shutdown();
		}
	}

	/** 先更新客户端自身的状态，再交给处理者 */
	private void dispatch(JMsg msg) {
		try {
			// onReceive errors are only logged, so handlers still get the message even if the
			// client state could not be updated.
			onReceive(msg);
		} catch (Exception e) {
			L.error(e);
		}
		List<ICmdHandler> list;
		synchronized (handlers) {
			// Copying under the lock lets handlers be added or removed while the loop runs.
			list = new ArrayList<ICmdHandler>(handlers);
		}
		for (ICmdHandler handler : list) {
			// 已结束的界面不再接收，否则旧界面会重复保存消息
			if (handler instanceof Activity && ((Activity) handler).isFinishing()) {
				synchronized (handlers) {
					handlers.remove(handler);
				}
			} else if (Arrays.asList(handler.getDealCmdID()).contains(msg.getMsgID())) {
				mainHandler.post(new AndroidViewTask(handler, msg));
			}
		}
	}

	private void onReceive(JMsg msg) throws Exception {
		String id = msg.getMsgID();
		if (CMD_INIT.equals(id)) {
			// Member 0 of a 5000 reply is a URL-encoded JSON object. A leaveUnread of "1" sets the
			// unread flag for the current name.
			JSONObject init = new JSONObject(StringUtil.urlDecode(msg.getCmdMember(0)));
			if ("1".equals(init.optString("leaveUnread")) && context != null) {
				LeaveTipReader.SetUnreadMsgFlg(context, LocalProp.getMY_NAME());
			}
		} else if (CMD_OPEN_CHAT_OK.equals(id)) {
			visitorId = msg.getCmdMember(0);
			// Members 1 and 2 are stored in SystemProp as strings, unchanged.
			SystemProp.getInstance().put(SPK_MAX_QUEUE_SIZE, msg.getCmdMember(1));
			SystemProp.getInstance().put(SPK_MAX_QUEUE_TIME, msg.getCmdMember(2));
		} else if (CMD_CHAT_GROUP.equals(id)) {
			ChatGroup group = new ChatGroup();
			group.setGroupId(msg.getCmdMember(0));
			group.setChatRecordId(msg.getCmdMember(1));
			group.setMaxOperWaitTime(msg.getCmdMember(2));
			group.setVisitorWaitTime(msg.getCmdMember(3));
			// Members from index 4 on are member texts, following the 9112 layout.
			for (int i = 4; i < msg.getCmdListSize(); i++) {
				group.getChatGroupMemberList().addMemberByStr(msg.getCmdMember(i));
			}
			currentChatGroup = group;
		} else if (CMD_MEMBER_CHANGE.equals(id)) {
			ChatGroup group = currentChatGroup;
			if (group != null) {
				// The list is rebuilt from member 1 on; member 0 is the group id and is skipped.
				group.getChatGroupMemberList().clear();
				for (int i = 1; i < msg.getCmdListSize(); i++) {
					group.getChatGroupMemberList().addMemberByStr(msg.getCmdMember(i));
				}
			}
		} else if (CMD_GROUP_SPLIT.equals(id) || CMD_CHAT_TIMEOUT.equals(id)) {
			// 服务器已结束会话：停止心跳，会话组留给评价和退出
			heartBeatTimer.stop();
		}
	}
}
