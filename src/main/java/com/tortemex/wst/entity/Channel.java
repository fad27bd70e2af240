/*
 * Holds one TV channel as read from the channel list JSON: an id, a name and a logo URL. The id is
 * stored as an int parsed from the JSON string.
 */
package com.tortemex.wst.entity;

/**
 * 频道信息
 */
public class Channel
{
	/** 频道名称 */
	private String channelName;

	/** 频道logo URL */
	private String channelLogoUrl;

	public Channel()
	{
		super();
	}

	public String getChannelName()
	{
		return channelName;
	}

	public void setChannelName(String channelName)
	{
		this.channelName = channelName;
	}

	public String getChannelLogoUrl()
	{
		return channelLogoUrl;
	}

	public void setChannelLogoUrl(String channelLogoUrl)
	{
		this.channelLogoUrl = channelLogoUrl;
	}

	/** 频道id */
	private int channelId;

	public int getChannelId()
	{
		return channelId;
	}

	/**
	 * Same rule as Program.setProgramId(String): non-numeric text throws NumberFormatException.
	 */
	public void setChannelId(String channelId)
	{
		this.channelId = Integer.parseInt(channelId);
	}
}
