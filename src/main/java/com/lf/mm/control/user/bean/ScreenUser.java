/*
 * Models the app's user as it is read from server JSON and written back out, with a setter and
 * getter per field. The JSON constructor and toJson use the same key names, so a user written by
 * toJson can be read back by the constructor. modify copies one user's fields onto another so that
 * existing references see the new data. userId doubles as the id: getId returns it, so toJson
 * writes it under both id and user_id.
 */
package com.lf.mm.control.user.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 程序的用户
 */
public class ScreenUser extends User 
{
    /** 
     * 版本号
     */
	public static final int VERSION = 1; 
	/**
	 * The no-argument constructor sets these three to "", but the JSON constructor leaves them
	 * null when their keys are absent.
	 */
	private String friendCode, invitationCode, birthday; 
    /**
     * 服务器上的用户标识
     */
    private String userId;
    /** 非匿名用户输入的手机号 */
    private String account; 
    /** 创建的时间 */
    private String createTime;
    /** 用户的头像 */
    private String userHeadUrl;  
	/** 是否已登录过 */
	private boolean isLogon;
	/** 用户头像相对地址 */
	private String userHeadRelativeUrl;
	/** 用户微信id */
	private String wxOpenId;
	/** 用户qq id */
	private String qqOpenId;
	private String imei;
	private int sex;
	private String time;
    
	public ScreenUser()
	{
		friendCode = "";
		invitationCode = "";
		birthday = "";
	}
	 
	/**
	 * Only keys that are present are read, so a missing key leaves its field at null, 0 or false.
	 * A sex value that is not a number makes getInt throw JSONException.
	 */
	public ScreenUser(JSONObject jo) throws JSONException
	{   
		if ( jo.has("birthday") )  
			setBirthday(jo.getString("birthday"));
		if ( jo.has("create_time") ) 
			setCreateTime(jo.getString("create_time"));
		if ( jo.has("friend_code") )  
			setFriendCode(jo.getString("friend_code"));
		if ( jo.has("icon_url") )  
			setUserHeadUrl(jo.getString("icon_url"));
		// getId below is overridden to return userId, which is filled from user_id.
		if ( jo.has("id") )   
			setId(jo.getString("id"));
		if ( jo.has("name") )
			setName(jo.getString("name"));
		if ( jo.has("phone") ) 
			setAccount(jo.getString("phone"));
		if ( jo.has("sex") )
			setSex(jo.getInt("sex"));
		if ( jo.has("time") )
			setTime(jo.getString("time"));
		if ( jo.has("user_id") )
			setUserId(jo.getString("user_id"));
        if ( jo.has("invitation_code") )
            setInvitationCode(jo.getString("invitation_code")); 
        if ( jo.has("imei") )
        	setImei(jo.getString("imei")); 
        if ( jo.has("wechat_app_id") )
        	setWxOpenId(jo.getString("wechat_app_id")); 
        if ( jo.has("qq_app_id") )
        	setQqOpenId(jo.getString("qq_app_id")); 
        if ( jo.has("icon_relative_url") )
        	setUserHeadRelativeUrl(jo.getString("icon_relative_url"));  
	}
	 
	/**
	 * 把属性设置成、新的ScreenUser对象的属性
	 * <p>
	 * 这样同步数据库用户信息时，不破坏user的内存地址
	 */
	public void modify(ScreenUser user)
	{ 
		// All fields but isLogon are copied, nulls included, so empty values in the source
		// overwrite the target while the target keeps its own login flag.
		setBirthday(user.getBirthday());
		setCreateTime( user.getCreateTime());  
		setFriendCode( user.getFriendCode()); 
		setUserHeadUrl( user.getUserHeadUrl());
		// user.getId() returns the source's userId, so userId is what goes to setId.
		setId( user.getId());    
		setName( user.getName());   
		setAccount( user.getAccount()); 
		setSex( user.getSex());  
		setTime( user.getTime());  
		setUserId( user.getUserId());  
		setInvitationCode( user.getInvitationCode());  
		setImei( user.getImei());
		setUserHeadRelativeUrl( user.getUserHeadRelativeUrl()); 
		setWxOpenId(user.getWxOpenId());
		setQqOpenId(user.getQqOpenId());
	}

	public String getAccount()
	{
		return account;
	}

	public void setAccount(String account)
	{
		this.account = account;
	}

	public String getBirthday()
	{
		return birthday;
	}

	public void setBirthday(String birthday)
	{
		this.birthday = birthday;
	}

	public String getFriendCode()
	{
		return friendCode;
	}

	public void setFriendCode(String friendCode)
	{
		this.friendCode = friendCode;
	}

	public String getTime()
	{
		return time;
	}

	public void setTime(String time)
	{
		this.time = time;
	}

	public int getSex()
	{
		return sex;
	}

	public void setSex(int sex)
	{
		this.sex = sex;
	}

  
	public String getImei()
	{
		return imei;
	}

	public void setImei(String imei)
	{
		this.imei = imei;
	}

	/** 
	 * 服务器上的用户id
	 */
	public String getUserId()
	{
		return userId;
	}
	
	/**
	 * 返回userId，与getUserId相同
	 */
	@Override
	public String getId()
	{
		return userId;
	}

	public void setUserId(String userId)
	{
		this.userId = userId;
	}

	public String getCreateTime()
	{
		return createTime;
	}

	public void setCreateTime(String createTime)
	{
		this.createTime = createTime;
	}

	public String getUserHeadUrl()
	{
		return userHeadUrl;
	}

	public void setUserHeadUrl(String userHeadUrl)
	{
		this.userHeadUrl = userHeadUrl;
	}

	public String getInvitationCode()
	{
		return invitationCode;
	}

	public void setInvitationCode(String invitationCode)
	{
		this.invitationCode = invitationCode;
	}
 
	/**
	 * isLogon is neither read from nor written to JSON, so it lives only in memory.
	 */
	public boolean isLogon()
	{
		return isLogon;
	}

	public void setLogon(boolean isLogon)
	{
		this.isLogon = isLogon;
	}

	public String getUserHeadRelativeUrl()
	{
		return userHeadRelativeUrl;
	}
	
	public void setUserHeadRelativeUrl(String userHeadRelativeUrl)
	{
		this.userHeadRelativeUrl = userHeadRelativeUrl;
	}
	
	/**
	 * 用户是否是匿名用户
	 * <p>
	 * 当 account == null || account.equals("null") || account.trim().equals("") 则为true
	 */
	public boolean isAnonymous()
	{
		// For example, null, "null" and "  " give true, and "138" gives false.
		return account == null || "null".equals(account) || "".equals(account.trim());
	}
	
	public String getWxOpenId()
	{
		return wxOpenId;
	}
	
	public void setWxOpenId(String wxOpenId)
	{
		this.wxOpenId = wxOpenId;
	}
	
	public String getQqOpenId()
	{
		return qqOpenId;
	}
	
	public void setQqOpenId(String qqOpenId)
	{
		this.qqOpenId = qqOpenId;
	}
	
	public JSONObject toJson() throws JSONException
	{
		JSONObject jo = new JSONObject();
		jo.put("birthday", getBirthday());
		jo.put("create_time", getCreateTime());
		jo.put("friend_code", getFriendCode());
		jo.put("icon_url", getUserHeadUrl());
		jo.put("id", getId());
		jo.put("name", getName());
		jo.put("phone", getAccount());
		jo.put("sex", getSex());
		jo.put("time", getTime());
		jo.put("user_id", getUserId());
		jo.put("invitation_code", getInvitationCode());
		jo.put("imei", getImei());
		// A null relative URL is written as "", so this key is always present.
		jo.put("icon_relative_url", userHeadRelativeUrl == null ? "" : userHeadRelativeUrl);
		// With a null value, put removes the key instead of storing it, so a user with no QQ or
		// WeChat id has no such key and reads back with that field null.
		jo.put("qq_app_id", qqOpenId);
		jo.put("wechat_app_id", wxOpenId);
		return jo;
	}
}
