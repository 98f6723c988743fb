package com.lf.mm.control.user.bean;

import org.json.JSONObject;

/**
 * 收货地址
 */
public class AddressBean
{
	private String mId;
	private String mName;
	private String mPhone;
	private String province;
	private String city;
	private String district;
	private String mAddress;

	/** 从服务器返回的地址对象解析 */
	public AddressBean(JSONObject jo)
	{
		mId = jo.optString("address_id");
		mName = jo.optString("name");
		mPhone = jo.optString("phone");
		province = jo.optString("province");
		city = jo.optString("city");
		district = jo.optString("district");
		mAddress = jo.optString("address");
	}

	public String getmId()
	{
		return mId;
	}

	public String getmName()
	{
		return mName;
	}

	public String getmPhone()
	{
		return mPhone;
	}

	public String getProvince()
	{
		return province;
	}

	public String getCity()
	{
		return city;
	}

	public String getDistrict()
	{
		return district;
	}

	public String getmAddress()
	{
		return mAddress;
	}
}
