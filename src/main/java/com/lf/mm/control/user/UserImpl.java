package com.lf.mm.control.user;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.lf.controler.tools.BitmapUtils;
import com.lf.controler.tools.SoftwareData;
import com.lf.controler.tools.download.DownloadCenter;
import com.lf.controler.tools.download.DownloadListener;
import com.lf.controler.tools.download.DownloadTask;
import com.lf.controler.tools.download.RequestParams;
import com.lf.mm.control.data.AppPath;
import com.lf.mm.control.data.LocalConsts;
import com.lf.mm.control.tool.ApiResponseInserter;
import com.lf.mm.control.tool.DataResponse;
import com.lf.mm.control.tool.LocationWrapper;
import com.lf.mm.control.tool.StringUtil;
import com.lf.mm.control.user.bean.InviteFriendIncome;
import com.lf.mm.control.user.bean.ScreenUser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户数据的网络请求和本地保存
 * <p>
 * 结果在主线程回调；最后一个参数为true的方法在调用线程上等请求结束并直接回调
 */
class UserImpl
{
	private Context context;
	private Handler handler;
	/** 本地保存的用户文件 */
	private File userFile;

	public UserImpl(Context context)
	{
		this.context = context;
		handler = new Handler(Looper.getMainLooper());
		userFile = new File(context.getFilesDir(), "screen_user.json");
	}

	/**
	 * 本地保存的用户，没有时为null
	 */
	public ScreenUser getLocalScreenUser()
	{
		if (!userFile.exists())
		{
			return null;
		}
		try
		{
			return new ScreenUser(new JSONObject(StringUtil.from(userFile)));
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	public boolean isExistLocalScreenUser()
	{
		return getLocalScreenUser() != null;
	}

	/**
	 * 保存用户到本地
	 */
	public void sync(ScreenUser user) throws JSONException, IOException
	{
		StringUtil.to(user.toJson().toString(), userFile);
	}

	/**
	 * 填写邀请人的邀请码，成功后记在用户上
	 */
	public void addInvitationCode(final ScreenUser user, final String code, final DataResponse<Boolean> response, final boolean sync)
	{
		String url = UserUrl.ADD_INVITATION_CODE_URL + "?user_id=" + user.getUserId();
		start(url, params(context) + "&invitation_code=" + encode(code), new ApiResponseInserter()
		{
			@Override
			public void onSuccess(JSONObject t)
			{
				super.onSuccess(t);
				user.setInvitationCode(code);
				save(user);
				deliver(response, true, sync);
			}

			@Override
			public void onErr(int status, String err)
			{
				super.onErr(status, err);
				deliverErr(response, status, err, sync);
			}
		}, sync);
	}

	/**
	 * 给用户绑定qq或微信，返回绑定后的用户（openid已属于别的用户时返回那个用户）
	 */
	public void bindQQOrWx(String userId, String qqId, String wxOpenId, String nick, String sex, String headUrl,
			String unionId, DataResponse<JSONObject> response)
	{
		String url = LocalConsts.BIND_QQ_OR_WX_URL + "?user_id=" + userId;
		String query = params(context) + "&qq_app_id=" + encode(qqId) + "&wechat_app_id=" + encode(wxOpenId)
				+ "&name=" + encode(nick) + "&sex=" + encode(sex) + "&icon_url=" + encode(headUrl)
				+ "&unionid=" + encode(unionId);
		start(url, query, userInserter(response), false);
	}

	/**
	 * 用短信验证码给用户绑定手机号，返回绑定后的用户（手机号已属于别的用户时返回那个用户）
	 */
	public void register(String userId, String phone, String captcha, DataResponse<JSONObject> response)
	{
		String url = LocalConsts.REGISTER_URL + "?user_id=" + userId;
		start(url, params(context) + "&phone=" + encode(phone) + "&code=" + encode(captcha), userInserter(response), false);
	}

	/**
	 * 请求好友邀请的收入
	 */
	public void requestFriendsIncome(ScreenUser user, final DataResponse<InviteFriendIncome> response)
	{
		String url = UserUrl.INCOME_FRIEND_INTRODUCE + "?user_id=" + user.getUserId();
		start(url, params(context), new ApiResponseInserter()
		{
			@Override
			public void onSuccess(JSONObject t)
			{
				super.onSuccess(t);
				try
				{
					deliver(response, new InviteFriendIncome(t.getJSONObject("data")), false);
				}
				catch (JSONException e)
				{
					deliverErr(response, -5, "数据异常", false);
				}
			}

			@Override
			public void onErr(int status, String err)
			{
				super.onErr(status, err);
				deliverErr(response, status, err, false);
			}
		}, false);
	}

	/**
	 * 修改用户的名字、性别、生日
	 */
	public void requestModify(final ScreenUser user, final DataResponse<Boolean> response, final boolean sync)
	{
		String url = UserUrl.UPDATE_USER_URL + "?user_id=" + user.getUserId();
		String query = params(context) + "&name=" + encode(user.getName()) + "&sex=" + user.getSex()
				+ "&birthday=" + encode(user.getBirthday());
		start(url, query, new ApiResponseInserter()
		{
			@Override
			public void onSuccess(JSONObject t)
			{
				super.onSuccess(t);
				save(user);
				deliver(response, true, sync);
			}

			@Override
			public void onErr(int status, String err)
			{
				super.onErr(status, err);
				deliverErr(response, status, err, sync);
			}
		}, sync);
	}

	/**
	 * 上传用户头像，成功后记下头像地址
	 */
	public void uploadUserPortrait(final ScreenUser user, Bitmap img, int width, int height,
			final DataResponse<Boolean> response, final boolean sync)
	{
		File file = new File(AppPath.getUserHeadFolder(context), "head.jpg");
		BitmapUtils.saveBitmap(Bitmap.createScaledBitmap(img, width, height, true), file.getAbsolutePath());
		RequestParams p = new RequestParams();
		p.addBodyParameter("icon_url", file);
		p.addBodyParameter("width", width + "");
		p.addBodyParameter("height", height + "");
		p.addBodyParameter("user_id", user.getUserId());

		DownloadTask task = new DownloadTask();
		task.requestParams = p;
		task.mUrl = UserUrl.UPDATE_HEADPIC_URL + "?appKey=" + LocalConsts.APP_KEY;
		run(task, new ApiResponseInserter()
		{
			@Override
			public void onSuccess(JSONObject t)
			{
				super.onSuccess(t);
				try
				{
					// data 可能是对象，也可能是对象的字符串
					JSONObject data = new JSONObject(t.getString("data"));
					user.setUserHeadUrl(data.getString("icon_url"));
					if (data.has("icon_relative_url"))
					{
						user.setUserHeadRelativeUrl(data.getString("icon_relative_url"));
					}
					save(user);
					deliver(response, true, sync);
				}
				catch (JSONException e)
				{
					deliverErr(response, -5, "上传图片失败", sync);
				}
			}

			@Override
			public void onErr(int status, String err)
			{
				super.onErr(status, err);
				deliverErr(response, status, err, sync);
			}
		}, sync);
	}

	/**
	 * 返回用户对象的请求：data 即用户
	 */
	private ApiResponseInserter userInserter(final DataResponse<JSONObject> response)
	{
		return new ApiResponseInserter()
		{
			@Override
			public void onSuccess(JSONObject t)
			{
				super.onSuccess(t);
				try
				{
					deliver(response, t.getJSONObject("data"), false);
				}
				catch (JSONException e)
				{
					deliverErr(response, -5, "数据异常", false);
				}
			}

			@Override
			public void onErr(int status, String err)
			{
				super.onErr(status, err);
				deliverErr(response, status, err, false);
			}
		};
	}

	private void save(ScreenUser user)
	{
		try
		{
			sync(user);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 每个请求都带的参数，以&开头；有定位时带上经纬度
	 */
	static String params(Context context)
	{
		String s = "&appKey=" + LocalConsts.APP_KEY + "&codeversion=" + LocalConsts.CODE_VERSION
				+ "&packageName=" + context.getPackageName() + "&version=" + encode(SoftwareData.getVersionName(context))
				+ "&market=" + encode(SoftwareData.getMetaData("market", context));
		LocationWrapper.LocationMsg location = LocationWrapper.getInstance(context).getLocationMsg();
		if (location != null)
		{
			s += "&latitude=" + location.getLatitude() + "&longitude=" + location.getLongitude();
		}
		return s;
	}

	static String encode(String value)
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

	/** POST 请求，url 带 user_id，其余参数在 query 里 */
	private void start(String url, String query, ApiResponseInserter inserter, boolean sync)
	{
		DownloadTask task = new DownloadTask();
		task.mUrl = url;
		task.isPost = true;
		task.queryString = query;
		run(task, inserter, sync);
	}

	/** 发出请求；sync 时等到结果回调完才返回 */
	private void run(DownloadTask task, final ApiResponseInserter inserter, boolean sync)
	{
		task.mIsSimple = true;
		task.mTag = "user" + System.currentTimeMillis();
		task.mId = task.mTag;
		if (!sync)
		{
			DownloadCenter.getInstance(context).start(task, inserter);
			return;
		}
		final CountDownLatch latch = new CountDownLatch(1);
		DownloadCenter.getInstance(context).start(task, new DownloadListener()
		{
			@Override
			public void onDownloadStart(DownloadTask task)
			{
				inserter.onDownloadStart(task);
			}

			@Override
			public void onDownloadRefresh(DownloadTask task, int progress)
			{
				inserter.onDownloadRefresh(task, progress);
			}

			@Override
			public void onDownloadPause(DownloadTask task)
			{
				inserter.onDownloadPause(task);
			}

			@Override
			public void onDownloadOver(int flag, DownloadTask task, InputStream is)
			{
				try
				{
					inserter.onDownloadOver(flag, task, is);
				}
				finally
				{
					latch.countDown();
				}
			}
		});
		try
		{
			latch.await();
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
	}

	private <T> void deliver(final DataResponse<T> response, final T t, boolean sync)
	{
		Runnable r = new Runnable()
		{
			@Override
			public void run()
			{
				if (response != null)
				{
					response.onSuccess(t);
				}
			}
		};
		if (sync)
		{
			r.run();
		}
		else
		{
			handler.post(r);
		}
	}

	private <T> void deliverErr(final DataResponse<T> response, final int status, final String err, boolean sync)
	{
		Runnable r = new Runnable()
		{
			@Override
			public void run()
			{
				if (response != null)
				{
					response.onErr(status, err);
				}
			}
		};
		if (sync)
		{
			r.run();
		}
		else
		{
			handler.post(r);
		}
	}
}
