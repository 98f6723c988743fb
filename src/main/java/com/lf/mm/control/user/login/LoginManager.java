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
		ScreenUser user = UserManager.getInstance(mContext).getUser();
		request(LocalConsts.LOGIN_URL, "&imei=" + encode(DeviceData.getImei(mContext))
				+ "&user_id=" + encode(user == null ? "" : user.getUserId()), response);
	}

	/**
	 * 手机号登录：取绑定了这个手机号的用户，没有时失败
	 * <p>
	 * 服务器不存密码（应用里没有设密码的地方），所以密码只在界面上检查是否填写
	 */
	public void loginByPhone(String phone, DataResponse<JSONObject> response)
	{
		request(LocalConsts.VERIFICATION_QQWX_BY_PHONE_URL, "&phone=" + encode(phone), response);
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
		UserManager.getInstance(mContext).bindQQ(user, response);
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
		UserManager.getInstance(mContext).bindWx(user, response);
	}

	/**
	 * 返回用户的请求：data 为用户，为空时算作没有这个用户
	 */
	private void request(String url, String params, final DataResponse<JSONObject> response)
	{
		String query = params + "&appKey=" + LocalConsts.APP_KEY + "&codeversion=" + LocalConsts.CODE_VERSION
				+ "&packageName=" + mContext.getPackageName()
				+ "&version=" + encode(SoftwareData.getVersionName(mContext))
				+ "&market=" + encode(SoftwareData.getMetaData("market", mContext));
		LocationWrapper.LocationMsg location = LocationWrapper.getInstance(mContext).getLocationMsg();
		if (location != null)
		{
			query += "&latitude=" + location.getLatitude() + "&longitude=" + location.getLongitude();
		}
		DownloadTask task = new DownloadTask();
		task.mUrl = url;
		task.isPost = true;
		task.queryString = query;
		task.mIsSimple = true;
		task.mTag = "login" + System.currentTimeMillis();
		task.mId = task.mTag;
		DownloadCenter.getInstance(mContext).start(task, new ApiResponseInserter()
		{
			@Override
			public void onSuccess(JSONObject t)
			{
				super.onSuccess(t);
				final JSONObject data = t.optJSONObject("data");
				if (data == null)
				{
					postErr(response, -9, "该手机号未注册");
					return;
				}
				mHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						response.onSuccess(data);
					}
				});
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
