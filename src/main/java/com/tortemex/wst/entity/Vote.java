/*
 * Holds one poll: its id, title, total number of voters, creation time as text, whether the
 * current user has voted, and its options as a list of VoteItem that starts empty.
 */
package com.tortemex.wst.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 投票信息
 */
public class Vote
{
	/** 投票id */
	private int voteId;

	/** 投票标题 */
	private String voteSubject;

	/** 投票总人数 */
	private int voteCount;

	/** 投票创建时间 */
	private String voteCreateDate;

	/** 当前用户是否已投票 */
	private boolean voted;

	public Vote()
	{
		super();
	}

	public int getVoteId()
	{
		return voteId;
	}

	public void setVoteId(int voteId)
	{
		this.voteId = voteId;
	}

	public String getVoteSubject()
	{
		return voteSubject;
	}

	public void setVoteSubject(String voteSubject)
	{
		this.voteSubject = voteSubject;
	}

	public int getVoteCount()
	{
		return voteCount;
	}

	public void setVoteCount(int voteCount)
	{
		this.voteCount = voteCount;
	}

	public void setVoteCreateDate(String voteCreateDate)
	{
		this.voteCreateDate = voteCreateDate;
	}

	public boolean isVoted()
	{
		return voted;
	}

	public void setVoted(boolean voted)
	{
		this.voted = voted;
	}

	/** 投票选项列表 */
	private List<VoteItem> voteItems = new ArrayList<VoteItem>();

	/**
	 * Returns the list itself, not a copy: adding to it changes this vote exactly as addVoteItem
	 * does.
	 */
	public List<VoteItem> getVoteItems()
	{
		return voteItems;
	}

	/** 添加投票选项 */
	public void addVoteItem(VoteItem item)
	{
		// Appends in call order with no check for null or a repeated item id, so the order of
		// calls sets the option order.
		voteItems.add(item);
	}
}
