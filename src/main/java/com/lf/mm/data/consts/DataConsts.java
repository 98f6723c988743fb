/*
 * Holds the shared constants the app uses: activity request and result codes, SharedPreferences
 * file names and the keys stored under them, task progress and switch values, and intent extra
 * keys. Only getPhoneMatchUrl has behavior; it builds a device-specific request URL from the
 * current build brand and model.
 */
package com.lf.mm.data.consts;

import android.os.Build;

import com.lf.controler.tools.download.DownloadCheckTask;

/**
 * 数据常量，包括SEVER地址，key ，name<br>
 */
public class DataConsts {

	public static final int ACTIVITY_FINISH_CODE = 404;
	public static final int ACTIVITY_MM_RESULT_CODE = 150416;
	/** 活动在点子上显示的ID */
	public static final String SHARE_ENTRY = "1093";
	
	public static final String SPF_SCREEN_TASK_KEY = "spf_screen_task_key";
	public static final String SPF_SCREEN_TASK_NAME = "spf_screen_task_name";
	
	///任务进度
	/** 未操作 */
	public static final int SPF_TASK_PROGRESS_UNDO = 0;
	/** 已经选择过应用管家，并且在排序中置顶 */
	public static final int SPF_TASK_PROGRESS_BEGIN = 1;
	/** 已经成功提交了任务，并有收入 */
	public static final int SPF_TASK_PROGRESS_STEP_2 = 2;
	/** 已经领过收入奖励，流程结束 */
	public static final int SPF_TASK_PROGRESS_END = 9;
	/**
	 * Key for one of the progress values above. The values run 0, 1, 2 and then jump to 9, so END
	 * still compares as the largest.
	 */
	public static final String SPF_TASK_PROGRESS = "spf_task_progress";
	
	/**
	 * Switch states for the screen task. DEFAULT (-1) lies outside the open/closed pair, so a
	 * stored value can tell "never set" apart from an explicit close.
	 */
	public static final int SPF_SCREEN_TASK_STATUE_CLOSE = 0;
	public static final int SPF_SCREEN_TASK_STATUE_OPEN = 1;
	public static final int  SPF_SCREEN_TASK_STATUE_DEFAULT = -1;
	/**实时任务数据SP表名*/
	public static final String SPF_TASK_INFO = "spf_task_info";
	/**任务暂停时，当前页签对应的任务标识。该值的修改来源于后台配置文件*/
	public static final String SPF_TASK_INFO_CUR_TASK_ID = "spf_task_key_cur_task_id";
	/**用户当前任务索引。该值对应首次、非首次的数组索引*/
	public static final String SPF_TASK_INFO_CUR_TASK_INDEX = "spf_task_key_cur_task_index";
	/**
	 * Like the other spf_task_key_* entries, these are keys meant for the SPF_TASK_INFO table
	 * named above.
	 */
	public static final String SPF_TASK_INFO_FIRST_INSTALL = "spf_task_key_first_install";
	public static final String SPF_TASK_INFO_HAVE_DO_TASK = "spf_task_key_have_do_task";
	/**用户首次任务总个数*/
	public static final String SPF_TASK_INFO_TASK_NUM_FIRST = "spf_task_key_task_num_first";
	/**用户普通期任务总个数。也就是通过邀请好友获取任务次数*/
	public static final String SPF_TASK_INFO_TASK_NUM_NORMAL = "spf_task_key_task_num_normal";
	/**用户达成首任务成就后的任务总个数及当前任务进行标志*/
	public static final String SPF_TASK_INFO_TASK_NUM_AFTER = "spf_task_key_task_num_after";
	/**上一次刷新收入任务的时间*/
	public static final String SPF_TASK_INFO_LAST_REFRESH_TIME = "spf_task_key_last_refresh_time";	
	/**任务进度。用于在规定时间内停留再运行APP才弹出开屏Dialog收入指导*/
	public static final String SPF_TASK_INFO_TASK_LAST_INCOME_SUBMIT_TIME = "spf_task_key_task_last_income_submit_time";
	
	/** 签到热点 */
	public static final String SHOW_SIGN_HOT_TIP = "show_sign_hot_tip";

	/** 绑定手机需求 */
	public static final String BIND_PHONE_STATUE = "bind_phone_statue";
	/** 绑定手机的回到 */
	public static final String BIND_PHONE_TO_HOME = "bind_phone_to_home";


    // SharedPreferences  begin
    public static final String SPF_LINGHUA_INFO = "spf_linghua_info";
    /**
     * Keys inside the SPF_LINGHUA_INFO preference file. The key strings must stay unchanged, or
     * values saved earlier are no longer found.
     */
    public static final String SPF_LINGHUA_INFO_IS_OPEN_NOTIFICATION = "spf_linghua_is_open_notification";
    public static final String SPF_LINGHUA_INFO_IS_OPEN_BRAND = "spf_linghua_is_open_brand";
    public static final String SPF_LINGHUA_INFO_IS_FIRST = "spf_linghua_is_first";
	//SharedPreferences end;


	
	
	/** 我要赚钱稀有图 */
	public static final String MAKE_MONEY_RAREBOOK = "api.example/ApkUpload/GetHtmlPath.Html?version=makemoney-rarebook-1.0";
	/** 兑换商品名称 */
	public static final String EXCHANGE_GOODS_KEY = "exchange_goods_key";
	/** 兑换商品零花值 */
	public static final String EXCHANGE_VALUE_KEY = "exchange_value_key";

    /**
     * Sets the base URL and attaches the device brand, the model and a fixed type of 1. It returns
     * mUrl as it stands after checkParams(), so the result reflects whatever that call leaves in
     * the field.
     */
    public static String getPhoneMatchUrl(){
        DownloadCheckTask task = new DownloadCheckTask();
        task.mUrl = "http://api.example/HtmlGetByPh.json";
        task.addParams("phoneBrand", Build.BRAND);
        task.addParams("phoneModel", Build.MODEL);
        task.addParams("type", "1");
        task.checkParams();
        return  task.mUrl;
    }
}
