/*
 * Holds one customer-service chat message. Identifiers, the read flags and the creation time sit
 * behind getters and setters, while content, sender, type, send id and the sending and failure
 * flags are public fields that are set directly.
 */
package com.bravovio.wm.client.bean.result;

public class ImMessageInfo {

	/**
	 * A byte constant that matches the int type field for a text message; it widens to int in
	 * comparisons with no cast.
	 */
	public static final byte TYPE_TEXT = 0;

	/**
	 * 消息ID，
	 */
	private int msgId;

	/**
	 *
	 * 消息客户端ID
	 */
	private int clientId;

	/**
	 * 消息对应的用户ID
	 */
	private int userId;

	/**
	 * 用户端未读消息数
	 */
	private boolean userUnread;

	/**
	 *
	 * 客服端未读消息数
	 */
	private boolean agentUnread;

	/**
	 *
	 * 消息时间
	 */
	private String createTime;

	/**
	 *
	 * 消息内容
	 */
	public String content;

	/**
	 * 该消息的发送方 0：user 1：agent
	 */
	public int from;

	/**
	 * 消息类型 0：文字消息 ...以后扩展
	 */
	public int type;

	/**
	 * 发送ID
	 */
	public long sendId;

	/**
	 * 发送中
	 */
	public boolean isSending;
	/**
	 * 发送失败
	 */
	public boolean isFailure;

	public int getMsgId() {
		return msgId;
	}

	public void setMsgId(int msgId) {
		this.msgId = msgId;
	}

	public int getClientId() {
		return clientId;
	}

	public void setClientId(int clientId) {
		this.clientId = clientId;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	/**
	 * The unread state is a boolean, so it records whether the message is unread rather than how
	 * many messages are.
	 */
	public boolean isUserUnread() {
		return userUnread;
	}

	public void setUserUnread(boolean userUnread) {
		this.userUnread = userUnread;
	}

	public boolean isAgentUnread() {
		return agentUnread;
	}

	public void setAgentUnread(boolean agentUnread) {
		this.agentUnread = agentUnread;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

}
