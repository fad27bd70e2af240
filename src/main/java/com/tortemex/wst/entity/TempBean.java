/*
 * Pairs a row object held as a plain Object with an int type code, so one list can mix row kinds;
 * a reader must cast getObj() to the class the code implies.
 */
package com.tortemex.wst.entity;

/**
 * 动态列表的一行(话题或节目)
 */
public class TempBean
{
	/** Topic或Program */
	private Object obj;

	/** 动态类型 */
	private int type;

	public TempBean()
	{
		super();
	}

	public Object getObj()
	{
		return obj;
	}

	public void setObj(Object obj)
	{
		this.obj = obj;
	}

	public int getType()
	{
		return type;
	}

	public void setType(int type)
	{
		this.type = type;
	}
}
