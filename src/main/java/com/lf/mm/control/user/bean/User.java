package com.lf.mm.control.user.bean;

/**
 * 用户基类：标识和名字
 */
public class User
{
	private String id;
	private String name;

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}
}
