/*
 * Holds the server address, the endpoint URLs built from it and values sent with requests.
 * ExchangeImpl builds its URLs from HOST and adds CODE_VERSION and APP_KEY to each query.
 * TASK_TYPES is a shared list of task type codes, filled once in a fixed order when the class
 * loads.
 */
package com.lf.mm.control.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LocalConsts {


	/*
	 * HOST配置，如果更换服务器，则需要改成新的主机地址
	 */
	public static final String HOST = "https://api.example";
	

	/**
	 * 注册
	 */
	public final static String REGISTER_URL = HOST + "/money/userBind.json";

	/**
	 * 登陆
	 */
	public final static String LOGIN_URL = HOST + "/money/userLogin.json";


	/**
	 * 通过手机号验证QQ和微信是否被绑定
	 */
	public final static String VERIFICATION_QQWX_BY_PHONE_URL = HOST+ "/money/getUserByPhone.json";
	
	/**
	 * 绑定QQ或微信
	 */
	public final static String BIND_QQ_OR_WX_URL = HOST+ "/money/bindWechatAndQQ.json";

	/**
	 * Wrapped so single calls lock the list; code iterating it must still synchronize on
	 * TASK_TYPES, and being public and mutable, any caller can change it.
	 */
	public static final List<String> TASK_TYPES = Collections
	        .synchronizedList(new ArrayList<String>());


	static {
	    TASK_TYPES.add( "8");
	    TASK_TYPES.add( "10");
	    TASK_TYPES.add( "5");
	    TASK_TYPES.add( "30");
	    TASK_TYPES.add( "6");
	    TASK_TYPES.add( "101");
	    TASK_TYPES.add( "20");
	    TASK_TYPES.add( "40");
	    TASK_TYPES.add( "50");
	    TASK_TYPES.add( "60");
	    TASK_TYPES.add( "70");
	    TASK_TYPES.add( "501");
	    TASK_TYPES.add( "502");
	    TASK_TYPES.add( "503");
	    TASK_TYPES.add( "100");
	    TASK_TYPES.add( "110");
	    TASK_TYPES.add( "140");
	    TASK_TYPES.add( "90");
	}
	public final static int CODE_VERSION = 99;

	/**
	 * Not final, so it can be assigned at runtime; each request reads it at the moment its URL is
	 * assembled.
	 */
	public static  String APP_KEY = "";

}
