/*
 * Plain holder for one video entry: ids, thumbnail URL, title, description, play URL, duration and
 * publish time, all filled through setters. Only the thumbnail, title, play URL, duration and
 * publish time have getters; vedioid, desc and porgramid are set only.
 */
package com.tortemex.wst.entity;

/**
 * 节目视频
 */
public class MultiMedia
{
	/** 视频id */
	private int vedioid;

	/** 缩略图URL */
	private String imgUrl;

	/** 标题 */
	private String title;

	/** 描述 */
	private String desc;

	/** 播放地址 */
	private String playUrl;

	/** 所属节目id */
	private int porgramid;

	/** 时长 */
	private String duration;

	/** 发布时间 */
	private String publishTIme;

	public MultiMedia()
	{
		super();
	}

	public void setVedioid(int vedioid)
	{
		this.vedioid = vedioid;
	}

	public String getImgUrl()
	{
		return imgUrl;
	}

	public void setImgUrl(String imgUrl)
	{
		this.imgUrl = imgUrl;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public void setDesc(String desc)
	{
		this.desc = desc;
	}

	public String getPlayUrl()
	{
		return playUrl;
	}

	public void setPlayUrl(String playUrl)
	{
		this.playUrl = playUrl;
	}

	public void setPorgramid(int porgramid)
	{
		this.porgramid = porgramid;
	}

	public String getDuration()
	{
		return duration;
	}

	public void setDuration(String duration)
	{
		this.duration = duration;
	}

	public String getPublishTIme()
	{
		return publishTIme;
	}

	public void setPublishTIme(String publishTIme)
	{
		this.publishTIme = publishTIme;
	}
}
