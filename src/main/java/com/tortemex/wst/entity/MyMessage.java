/*
 * Plain data holder for one entry in a user's message list: the receiver's id, the sender's id and
 * display name, the text, the creation time, and the ids of the topic, reply and program it points
 * to. Every field is an int or a String, filled one by one through setters.
 */
package com.tortemex.wst.entity;

/**
 * 我的消息
 */
public class MyMessage
{
	/** 消息id */
	private int messageId;

	/** 接收人id */
	private int userid;

	/** 类型 0:回复 其他:私信 */
	private int type;

	/** 创建时间 */
	private String cteatedTime;

	/** 发送人id */
	private int douserId;

	/** 发送人名称 */
	private String douserName;

	/** 内容 */
	private String subject;

	/** 话题id */
	private int postId;

	/** 回复id */
	private int replyid;

	/** 节目id */
	private int programid;

	public MyMessage()
	{
		super();
	}

	public int getMessageId()
	{
		return messageId;
	}

	public void setMessageId(int messageId)
	{
		this.messageId = messageId;
	}

	public void setUserid(int userid)
	{
		this.userid = userid;
	}

	public int getType()
	{
		return type;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	/**
	 * The creation time is kept as the text it was given; nothing here parses or checks it, and it
	 * stays null until set.
	 */
	public String getCteatedTime()
	{
		return cteatedTime;
	}

	public void setCteatedTime(String cteatedTime)
	{
		this.cteatedTime = cteatedTime;
	}

	public void setDouserId(int douserId)
	{
		this.douserId = douserId;
	}

	public String getDouserName()
	{
		return douserName;
	}

	public void setDouserName(String douserName)
	{
		this.douserName = douserName;
	}

	public String getSubject()
	{
		return subject;
	}

	public void setSubject(String subject)
	{
		this.subject = subject;
	}

	public int getPostId()
	{
		return postId;
	}

	public void setPostId(int postId)
	{
		this.postId = postId;
	}

	public void setReplyid(int replyid)
	{
		this.replyid = replyid;
	}

	public int getProgramid()
	{
		return programid;
	}

	public void setProgramid(int programid)
	{
		this.programid = programid;
	}
}
