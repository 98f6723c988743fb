package com.lf.mm.control.user.login;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lf.controler.tools.DeviceData;
import com.lf.controler.tools.SoftwareData;
import com.lf.controler.tools.download.DownloadCenter;
import com.lf.controler.tools.download.DownloadTask;
import com.lf.mm.control.data.LocalConsts;
import com.lf.mm.control.tool.ApiResponseInserter;
import com.lf.mm.control.tool.DataResponse;
import com.lf.mm.control.tool.LocationWrapper;
import com.lf.mm.control.user.UserManager;
import com.lf.mm.control.user.bean.ScreenUser;
import com.mobi.tool.loginforuserinfo.qqapi.QQUserInfo;
import com.mobi.tool.loginforuserinfo.wxapi.WXUserInfo;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录：设备登录（启动时）、手机号登录、QQ/微信登录
 * <p>
 * 成功时回调的是服务器返回的用户对象，在主线程回调
 */
public class LoginManager
{
	private static LoginManager mInstance;
	private Context mContext;
	private Handler mHandler;

	private LoginManager(Context context)
	{
		mContext = context.getApplicationContext();
		mHandler = new Handler(Looper.getMainLooper());
	}

	public static synchronized LoginManager getInstance(Context context)
	{
		if (mInstance == null)
		{
			mInstance = new LoginManager(context);
		}
		return mInstance;
	}

	/**
	 * 用本机信息登录，服务器第一次见到本机时创建用户
	 */
	public void loginByUserInfo(DataResponse<JSONObject> response)
	{
		login("", response);
	}

	/**
	 * 用手机号和密码登录
	 */
	public void loginByPhone(String phone, String password, DataResponse<JSONObject> response)
	{
		login("&phone=" + encode(phone) + "&password=" + encode(password), response);
	}

	/**
	 * QQ登录：把QQ绑到当前用户上，QQ已属于别的用户时返回那个用户
	 */
	public void loginQQ(QQUserInfo user, DataResponse<JSONObject> response)
	{
		if (UserManager.getInstance(mContext).getUser() == null)
		{
			postErr(response, -9, "请先登录");
			return;
		}
		UserManager.getInstance(mContext).bineQQ(user, response);
	}

	/**
	 * 微信登录：把微信绑到当前用户上，微信已属于别的用户时返回那个用户
	 */
	public void loginWX(WXUserInfo user, DataResponse<JSONObject> response)
	{
		if (UserManager.getInstance(mContext).getUser() == null)
		{
			postErr(response, -9, "请先登录");
			return;
		}
		UserManager.getInstance(mContext).bineWx(user, response);
	}

	private void login(String extra, final DataResponse<JSONObject> response)
	{
		ScreenUser user = UserManager.getInstance(mContext).getUser();
		String query = "&imei=" + encode(DeviceData.getImei(mContext))
				+ "&user_id=" + encode(user == null ? "" : user.getUserId())
				+ "&appKey=" + LocalConsts.APP_KEY + "&codeversion=" + LocalConsts.CODE_VERSION
				+ "&packageName=" + mContext.getPackageName()
				+ "&version=" + encode(SoftwareData.getVersionName(mContext))
				+ "&market=" + encode(SoftwareData.getMetaData("market", mContext));
		LocationWrapper.LocationMsg location = LocationWrapper.getInstance(mContext).getLocationMsg();
		if (location != null)
		{
			query += "&latitude=" + location.getLatitude() + "&longitude=" + location.getLongitude();
		}
		DownloadTask task = new DownloadTask();
		task.mUrl = LocalConsts.LOGIN_URL;
		task.isPost = true;
		task.queryString = query + extra;
		task.mIsSimple = true;
		task.mTag = "login" + System.currentTimeMillis();
		task.mId = task.mTag;
		DownloadCenter.getInstance(mContext).start(task, new ApiResponseInserter()
		{
			@Override
			public void onSuccess(JSONObject t)
			{
				super.onSuccess(t);
				try
				{
					final JSONObject data = t.getJSONObject("data");
					mHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							response.onSuccess(data);
						}
					});
				}
				catch (JSONException e)
				{
					onErr(-5, "数据异常");
				}
			}

			@Override
			public void onErr(int status, String err)
			{
				super.onErr(status, err);
				postErr(response, status, err);
			}
		});
	}

	private void postErr(final DataResponse<JSONObject> response, final int status, final String err)
	{
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				response.onErr(status, err);
			}
		});
	}

	private static String encode(String value)
	{
		try
		{
			return value == null ? "" : URLEncoder.encode(value, "UTF-8");
		}
		catch (Exception e)
		{
			return "";
		}
	}
}
