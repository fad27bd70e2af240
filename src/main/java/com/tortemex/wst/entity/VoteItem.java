/*
 * One option of a Vote: its id, label and the number of votes it has received, all read and
 * written through plain accessors.
 */
package com.tortemex.wst.entity;

/**
 * 投票选项
 */
public class VoteItem
{
	/** 选项id */
	private int itemId;

	/** 选项名称 */
	private String itemName;

	/** 选项得票数 */
	private int itemCountByVoter;

	public VoteItem()
	{
		super();
	}

	public int getItemId()
	{
		return itemId;
	}

	public void setItemId(int itemId)
	{
		this.itemId = itemId;
	}

	public String getItemName()
	{
		return itemName;
	}

	public void setItemName(String itemName)
	{
		this.itemName = itemName;
	}

	/**
	 * A per-option count; the poll's total lives in Vote's voteCount, and nothing here keeps the
	 * option counts summing to it.
	 */
	public int getItemCountByVoter()
	{
		return itemCountByVoter;
	}

	public void setItemCountByVoter(int itemCountByVoter)
	{
		this.itemCountByVoter = itemCountByVoter;
	}
}
