/*
 * Plain holder for one broadcast slot of a program: an id, the day, start and end time strings,
 * and a sort order, all filled through setters. The id and the order have setters only.
 */
package com.tortemex.wst.entity;

/**
 * 节目单(播出时间)
 */
public class Epg
{
	/** 节目单id */
	private int epgId;

	/** 播出星期 */
	private String day;

	/** 开始时间 */
	private String startTime;

	/** 结束时间 */
	private String endTime;

	/** 排序 */
	private int orderNum;

	public Epg()
	{
		super();
	}

	public void setEpgId(int epgId)
	{
		this.epgId = epgId;
	}

	public String getDay()
	{
		return day;
	}

	public void setDay(String day)
	{
		this.day = day;
	}

	public String getStartTime()
	{
		return startTime;
	}

	public void setStartTime(String startTime)
	{
		this.startTime = startTime;
	}

	public String getEndTime()
	{
		return endTime;
	}

	public void setEndTime(String endTime)
	{
		this.endTime = endTime;
	}

	public void setOrderNum(int orderNum)
	{
		this.orderNum = orderNum;
	}
}
