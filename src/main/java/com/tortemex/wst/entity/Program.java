/*
 * Holds one program's data as plain fields with getters and setters. It adds two String setter
 * overloads that parse the id and the fan count, and two add methods that create the EPG list and
 * the watching-user list on first use. No method checks one field against another. Lists and the
 * User and Channel objects are stored and returned by reference, not copied.
 */
package com.tortemex.wst.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 节目信息
 */
public class Program
{
	private int programId;

	private String programName;

	private int watchingCount ;

	private String programLogoUrl;

	private int fansCount;

	/**
	 * 主持人
	 */
	private String compere;

	/**
	 * 节目信息
	 */
	private String info;
	/**
	 * 播出日期
	 */
	private String broadcastDay;

	/**
	 * 开始播出时间
	 */
	private String startBroadcastTime;

	/**
	 * 结束播出时间
	 */
	private String endBroadcastTime;
	
	private int status ;

	/**
	 * 节目是否正在直播
	 */
	private boolean onLive = false;
	
	/**
	 * 可加载回顾视频的期数
	 */
	private int vedioNum ;

	/** 创建人节目信息 */
	private User user;

	/** 节目所属频道 */
	private Channel channel;

	/** 节目Epg列表 */
	private List<Epg> programEpgList;

	/** 节目收听用户列表 */
	private List<User> watchingProgramUserList;

	/** 节目话题数量 */
	private int topicCount;

	/** 节目收藏情况 */
	private int isfavByUser;

	/** 节目提醒通知时间 */
	private int remindNotifiTime;

	/** 收听情况 */
	private int isWatchingProgram;
	
	/**
	 * 节目话题详情页面URL
	 */
	private String postUrl;

	public Program()
	{
		super();
	}

	/**
	 * @return the user
	 */
	public User getUser()
	{
		return user;
	}

	public int getVedioNum()
	{
	
		return vedioNum;
	}

	public void setVedioNum(int vedioNum)
	{
	
		this.vedioNum = vedioNum;
	}

	/**
	 * @param user
	 *            the user to set
	 */
	public void setUser(User user)
	{
		this.user = user;
	}

	public String getCompere()
	{
		return compere;
	}

	public void setCompere(String compere)
	{
		this.compere = compere;
	}

	public String getInfo()
	{
		return info;
	}

	public void setInfo(String info)
	{
		this.info = info;
	}

	/**
	 * The int overload stores the id as given, while setProgramId(String) parses text first.
	 */
	public void setProgramId(int id)
	{
		this.programId = id;
	}

	/**
	 * The int overload stores the count as given, while setFansCount(String) parses text first.
	 */
	public void setFansCount(int fansCount)
	{
		this.fansCount = fansCount;
	}

	public int getProgramId()
	{
		return programId;
	}

	/**
	 * Integer.parseInt turns "42" into 42 but throws NumberFormatException for null, empty or
	 * non-numeric text such as "12a", and in that case programId keeps its old value.
	 */
	public void setProgramId(String programId)
	{
		this.programId = Integer.parseInt(programId);
	}

	public String getProgramName()
	{
		return programName;
	}

	public void setProgramName(String programName)
	{
		this.programName = programName;
	}

	public String getProgramLogoUrl()
	{
		return programLogoUrl;
	}

	public void setProgramLogoUrl(String logoUrl)
	{
		this.programLogoUrl = logoUrl;
	}

	public int getFansCount()
	{
		return fansCount;
	}

	/**
	 * The same parsing rule applies: "7" sets 7, and null or non-numeric text throws
	 * NumberFormatException without changing fansCount.
	 */
	public void setFansCount(String fansCount)
	{
		this.fansCount = Integer.parseInt(fansCount);
	}

	public String getBroadcastDay()
	{
		return broadcastDay;
	}

	public void setBroadcastDay(String day)
	{
		this.broadcastDay = day;
	}

	public String getStartBroadcastTime()
	{
		return startBroadcastTime;
	}

	public void setStartBroadcastTime(String start)
	{
		this.startBroadcastTime = start;
	}

	public String getEndBroadcastTime()
	{
		return endBroadcastTime;
	}

	public void setEndBroadcastTime(String end)
	{
		this.endBroadcastTime = end;
	}

	public boolean isOnLive()
	{
		return onLive;
	}

	public void setOnLive(boolean onLive)
	{
		this.onLive = onLive;
	}

	public List<Epg> getProgramEpgList()
	{
		return programEpgList;
	}

	/**
	 * The caller's list object itself is kept, so later addEpgForList calls append into that same
	 * list.
	 */
	public void setProgramEpgList(List<Epg> epgList)
	{
		this.programEpgList = epgList;
	}

	/** 添加节目Epg */
	public void addEpgForList(Epg epg)
	{
		// Creates the list lazily, so getProgramEpgList returns null until either this method or
		// the setter has run.
		if (this.programEpgList == null)
			programEpgList = new ArrayList<Epg>();
		programEpgList.add(epg);
	}

	public Channel getChannel()
	{
		return channel;
	}

	public void setChannel(Channel channel)
	{
		this.channel = channel;
	}

	public List<User> getWatchingProgramUserList()
	{
		return watchingProgramUserList;
	}

	public void setWatchingProgramUserList(List<User> watchingProgramUserList)
	{
		// Keeps the caller's list object, so addUserForWatchingProgramUserList appends into it and
		// the caller sees the new users.
		this.watchingProgramUserList = watchingProgramUserList;
	}

	public void addUserForWatchingProgramUserList(User user)
	{
		// Creates the list lazily on the first add, so getWatchingProgramUserList returns null
		// before any add or set. Duplicate users are appended again without a check.
		if (this.watchingProgramUserList == null)
			watchingProgramUserList = new ArrayList<User>();
		watchingProgramUserList.add(user);
	}

	public int getIsfavByUser()
	{
		return isfavByUser;
	}

	public void setIsfavByUser(int isfavByUser)
	{
		this.isfavByUser = isfavByUser;
	}

	public int getRemindNotifiTime()
	{
		return remindNotifiTime;
	}

	public void setRemindNotifiTime(int remindNotifiTime)
	{
		this.remindNotifiTime = remindNotifiTime;
	}

	public int getIsWatchingProgram()
	{
		return isWatchingProgram;
	}

	public void setIsWatchingProgram(int isWatchingProgram)
	{
		this.isWatchingProgram = isWatchingProgram;
	}

	public int getWatchingCount()
	{
		return watchingCount;
	}

	public void setWatchingCount(int watchingCount)
	{
		this.watchingCount = watchingCount;
	}

	public int getTopicCount()
	{
		return topicCount;
	}

	public void setTopicCount(int topicCount)
	{
		this.topicCount = topicCount;
	}

	public String getPostUrl()
	{
		return postUrl;
	}

	public void setPostUrl(String postUrl)
	{
		this.postUrl = postUrl;
	}

	public int getStatus()
	{
		return status;
	}

	public void setStatus(int status)
	{
		this.status = status;
	}
}
