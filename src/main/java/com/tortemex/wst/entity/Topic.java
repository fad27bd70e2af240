/*
 * Data holder shared by topics and replies: text, publish time and page URL as strings, int flags
 * for an attached image and vote with the matching URL and Vote object, and links to the owning
 * Program and the posting User. Nothing ties the flags to the objects, so a reader checks the flag
 * and the reference separately.
 */
package com.tortemex.wst.entity;

/**
 * 话题信息(话题与回复共用)
 */
public class Topic
{
	/** 话题id */
	private int topicId;

	/** 话题标题 */
	private String topicSubject;

	/** 话题内容 */
	private String topicContent;

	/** 发布时间 */
	private String publishDate;

	/** 话题页面URL */
	private String postUrl;

	/** 是否有图片 1:有 */
	private int haveImg;

	/** 图片URL */
	private String imgURl;

	/** 是否有投票 1:有 */
	private int haveVote;

	/** 投票 */
	private Vote vote;

	/** 所属节目 */
	private Program program;

	/** 发布人 */
	private User user;

	/** 话题类型 */
	private int topicType;

	/** 显示顺序 */
	private int displayOrder;

	/** 回复数 */
	private int replyCount;

	public Topic()
	{
		super();
	}

	public int getTopicId()
	{
		return topicId;
	}

	public void setTopicId(int topicId)
	{
		this.topicId = topicId;
	}

	public String getTopicSubject()
	{
		return topicSubject;
	}

	public void setTopicSubject(String topicSubject)
	{
		this.topicSubject = topicSubject;
	}

	public String getTopicContent()
	{
		return topicContent;
	}

	public void setTopicContent(String topicContent)
	{
		this.topicContent = topicContent;
	}

	public String getPublishDate()
	{
		return publishDate;
	}

	public void setPublishDate(String publishDate)
	{
		this.publishDate = publishDate;
	}

	public String getPostUrl()
	{
		return postUrl;
	}

	public void setPostUrl(String postUrl)
	{
		this.postUrl = postUrl;
	}

	/**
	 * The flag is an int, not a boolean; only the value 1 is described, and a new Topic starts at
	 * 0.
	 */
	public int getHaveImg()
	{
		return haveImg;
	}

	public void setHaveImg(int haveImg)
	{
		this.haveImg = haveImg;
	}

	public String getImgURl()
	{
		return imgURl;
	}

	public void setImgURl(String imgURl)
	{
		this.imgURl = imgURl;
	}

	public int getHaveVote()
	{
		return haveVote;
	}

	public void setHaveVote(int haveVote)
	{
		this.haveVote = haveVote;
	}

	/**
	 * Returns the held Vote itself, so changes made through it are seen by everyone holding this
	 * Topic; null until setVote is called.
	 */
	public Vote getVote()
	{
		return vote;
	}

	public void setVote(Vote vote)
	{
		this.vote = vote;
	}

	/**
	 * Returns the held Program reference, not a copy, or null when unset.
	 */
	public Program getProgram()
	{
		return program;
	}

	public void setProgram(Program program)
	{
		this.program = program;
	}

	/**
	 * Returns the held User reference, not a copy, or null when unset.
	 */
	public User getUser()
	{
		return user;
	}

	public void setUser(User user)
	{
		this.user = user;
	}

	public int getTopicType()
	{
		return topicType;
	}

	public void setTopicType(int topicType)
	{
		this.topicType = topicType;
	}

	public void setDisplayOrder(int displayOrder)
	{
		this.displayOrder = displayOrder;
	}

	public int getReplyCount()
	{
		return replyCount;
	}

	/**
	 * Stored as given; nothing here keeps it in step with any list of replies or with the posting
	 * User's own reply count.
	 */
	public void setReplyCount(int replyCount)
	{
		this.replyCount = replyCount;
	}
}
