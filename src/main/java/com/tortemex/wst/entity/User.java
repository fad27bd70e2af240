/*
 * Profile and counters for one user: identity and contact fields as strings, int counts of topics,
 * replies, followed programs, fans and followed users, new fans and messages, and int or boolean
 * flags for certification and whether the current user follows this one. Every field is read and
 * written through its own accessor, with no derived values and no checks.
 */
package com.tortemex.wst.entity;

/**
 * 用户信息
 */
public class User
{
	/** 用户id */
	private int userId;

	/** 用户名 */
	private String userName;

	/** 昵称 */
	private String nickName;

	/** 用户类型 */
	private String userType;

	/** 性别 1:男 0:女 */
	private int sex;

	/** 省份 */
	private String province;

	/** 城市 */
	private String city;

	/** 邮箱 */
	private String email;

	/** 话题数 */
	private int topicCount;

	/** 回复数 */
	private int replyCount;

	/** 收听节目数 */
	private int watchCount;

	/** 粉丝数 */
	private int favCount;

	/** 头像URL */
	private String userImageUrl;

	/** 认证信息 */
	private String vipInfo;

	/** 是否认证用户 1:是 */
	private int isVIP;

	/** 粉丝人数 */
	private int fansNum;

	/** 关注人数 */
	private int attentionNum;

	/** 是否已关注 */
	private boolean follow;

	/** 新粉丝数 */
	private int newFansNum;

	/** 新消息数 */
	private int newMsgNum;

	/** 个人主页 */
	private String userWebHome;

	/** 回复消息数 */
	private int replyMsgNum;

	/** @消息数 */
	private int atMsgNum;

	/**
	 * A User from this constructor has 0 in every int field, false in follow and null in every
	 * String field until its setters run.
	 */
	public User()
	{
		super();
	}

	public int getUserId()
	{
		return userId;
	}

	public void setUserId(int userId)
	{
		this.userId = userId;
	}

	public String getUserName()
	{
		return userName;
	}

	public void setUserName(String userName)
	{
		this.userName = userName;
	}

	public String getNickName()
	{
		return nickName;
	}

	public void setNickName(String nickName)
	{
		this.nickName = nickName;
	}

	public void setUserType(String userType)
	{
		this.userType = userType;
	}

	/**
	 * An int rather than a boolean; a caller that shows text for it must map the number itself.
	 */
	public int getSex()
	{
		return sex;
	}

	public void setSex(int sex)
	{
		this.sex = sex;
	}

	public String getProvince()
	{
		return province;
	}

	public void setProvince(String province)
	{
		this.province = province;
	}

	public String getCity()
	{
		return city;
	}

	public void setCity(String city)
	{
		this.city = city;
	}

	public void setEmail(String email)
	{
		this.email = email;
	}

	public int getTopicCount()
	{
		return topicCount;
	}

	public void setTopicCount(int topicCount)
	{
		this.topicCount = topicCount;
	}

	public int getReplyCount()
	{
		return replyCount;
	}

	public void setReplyCount(int replyCount)
	{
		this.replyCount = replyCount;
	}

	public int getWatchCount()
	{
		return watchCount;
	}

	public void setWatchCount(int watchCount)
	{
		this.watchCount = watchCount;
	}

	public int getFavCount()
	{
		return favCount;
	}

	public void setFavCount(int favCount)
	{
		this.favCount = favCount;
	}

	public String getUserImageUrl()
	{
		return userImageUrl;
	}

	public void setUserImageUrl(String userImageUrl)
	{
		this.userImageUrl = userImageUrl;
	}

	public String getVipInfo()
	{
		return vipInfo;
	}

	public void setVipInfo(String vipInfo)
	{
		this.vipInfo = vipInfo;
	}

	/**
	 * An int flag like the server's other flags, not a boolean; a new User starts at 0.
	 */
	public int getIsVIP()
	{
		return isVIP;
	}

	public void setIsVIP(int isVIP)
	{
		this.isVIP = isVIP;
	}

	/**
	 * fansNum and favCount are separate fields set independently; changing one leaves the other as
	 * it was.
	 */
	public int getFansNum()
	{
		return fansNum;
	}

	public void setFansNum(int fansNum)
	{
		this.fansNum = fansNum;
	}

	public int getAttentionNum()
	{
		return attentionNum;
	}

	public void setAttentionNum(int attentionNum)
	{
		this.attentionNum = attentionNum;
	}

	/**
	 * The is-prefix getter makes this the boolean bean property named follow.
	 */
	public boolean isFollow()
	{
		return follow;
	}

	public void setFollow(boolean follow)
	{
		this.follow = follow;
	}

	public int getNewFansNum()
	{
		return newFansNum;
	}

	public void setNewFansNum(int newFansNum)
	{
		this.newFansNum = newFansNum;
	}

	/**
	 * Its own stored value, not computed from the reply and @ counts.
	 */
	public int getNewMsgNum()
	{
		return newMsgNum;
	}

	public void setNewMsgNum(int newMsgNum)
	{
		this.newMsgNum = newMsgNum;
	}

	public void setUserWebHome(String userWebHome)
	{
		this.userWebHome = userWebHome;
	}

	public void setReplyMsgNum(int replyMsgNum)
	{
		this.replyMsgNum = replyMsgNum;
	}

	public void setAtMsgNum(int atMsgNum)
	{
		this.atMsgNum = atMsgNum;
	}
}
