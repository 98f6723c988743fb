/*
 * Keeps one shared holder of the current user and hands user requests to a UserImpl built from the
 * same context. The in-memory ScreenUser is loaded from local storage on construction and later
 * refreshed in place by sync, so references handed out by getUser stay current. Adding an
 * invitation code and registering first move to the main thread and, if no location is cached yet,
 * wait for one location fix before sending. submitUserInfo chains the invitation code, the
 * portrait upload and the profile update on a worker thread and posts their results back to the
 * main thread.
 */
package com.lf.mm.control.user;

import aga.fdf.grd.os.OffersManager;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import cn.dow.android.DOW;

import com.hualfling.DevInit;
import com.lf.mm.control.tool.DataResponse;
import com.lf.mm.control.tool.LocationWrapper;
import com.lf.mm.control.user.bean.InviteFriendIncome;
import com.lf.mm.control.user.bean.ScreenUser;
import com.mobi.tool.loginforuserinfo.qqapi.QQUserInfo;
import com.mobi.tool.loginforuserinfo.wxapi.WXUserInfo;
import com.umeng.socialize.utils.Log;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户数据管理器
 */
public class UserManager
{
	/** 数据管理器的实例对象 */
	private static UserManager instance;                                         
	/** 上下文对象 */
	private Context context;
	/** 用户操作实现类对象 */
	private UserImpl userImpl;    
	/** 程序运行至今的唯一用户信息 */
	private ScreenUser screenUser;
	
	/**
	 * Loads whatever user is stored locally; sync copes with this leaving screenUser null.
	 */
	public UserManager(Context context)
	{ 
		this.context = context;
		userImpl = new UserImpl(context);  
		screenUser = userImpl.getLocalScreenUser(); 
	}
	
	/** 
	 * 获取数据管理器的实例对象 
	 */
	public static synchronized UserManager getInstance(Context context) 
	{
		// The context of the first call is the one kept; contexts passed on later calls are
		// ignored.
		if (instance == null) 
		{
			instance = new UserManager(context);  
		}
		return instance; 
	}
	
	/**
	 * 获取程序当前持有的用户信息
	 */
	public ScreenUser getUser()
	{
		return screenUser;
	}
	
	/**
	 * <p>
	 * 同步网络上和本地的用户信息数据
	 * <p>
	 * 会修改内存中的用户信息来获取一致
	 */
	public void sync(ScreenUser user) throws JSONException, IOException
	{
		// Locking on userImpl keeps two sync calls from interleaving the memory update and the
		// userImpl.sync call.
		synchronized (userImpl)
		{
			// Updating the existing object in place, rather than replacing it, keeps callers that
			// already got it from getUser in step with the new data.
			if ( screenUser == null )
			{
				screenUser = user ;
			}
			else
			{
				screenUser.modify(user);  
			} 
			
			userImpl.sync(user); 
		}
	}
	
	/**
	 * 修改用户信息，并把用户id设置到已集成的第三方SDK中
	 */
	public void updateUser(JSONObject t)
	{
		try
		{
			// A JSONException from parsing, or any failure in sync, lands in the outer catch and
			// skips all of the SDK id updates below.
			ScreenUser user = new ScreenUser(t);
			sync(user);
			Log.i("ccc", "updateUser");
			
			// 仅在对应SDK存在时设置用户id，不存在时忽略
			try
			{
				// When the class is absent, Class.forName throws and the empty catch skips only
				// this SDK, so the others still run.
				Class.forName("cn.dow.android.DOW");
				// DOW is given getId while the other two get getUserId; in ScreenUser both return
				// the same userId field.
				DOW.getInstance(context).setUserId(user.getId());
			}
			catch (Exception e)
			{
			}
			try
			{
				Class.forName("aga.fdf.grd.os.df.DiyOfferWallManager");
				OffersManager.getInstance(context).setCustomUserId(user.getUserId());
			}
			catch (Exception e)
			{
			}
			try
			{
				Class.forName("com.hualfling.DevInit");
				DevInit.setCurrentUserID(context, user.getUserId());  // 设置用户id  
			}
			catch (Exception e)
			{
			}
			Log.i("ccc", "updateUser   over");
		}
		catch (Exception e)
		{ 
			e.printStackTrace();
		}
	}
	
	/** 添加邀请码 */
	public void addInvitationCode(final String code, final DataResponse<Boolean> response)
	{
		// Posting to the main looper means the location lookup and the request start on the main
		// thread, whatever thread calls this.
		Handler h = new Handler(Looper.getMainLooper()); 
		h.post(new Runnable()
		{
			@Override
			public void run()
			{
				final LocationWrapper wrapper = LocationWrapper.getInstance(context);
				// With no cached location, a one-time listener is registered and a location is
				// requested; the invitation code goes out only when that location arrives.
				if (wrapper.getLocationMsg() == null)
				{
					wrapper.registerLocationListenerOnce(new LocationWrapper.ILocationListener()
					{
						@Override
						public void onReceiveLocation(LocationWrapper.LocationMsg location)
						{
							// getUser is read when the location arrives, so the request uses the
							// user that is current at that moment.
							userImpl.addInvitationCode(getUser(), code, response, false);
						}
					});
					wrapper.requestLocationMsg();  
				}
				else
				{
					userImpl.addInvitationCode(getUser(), code, response, false);
				}
			}
		}); 
	}
	
	/**
	 * 绑定qq  --> 做法是给现有用户重新绑定qq信息
	 */
	public void bindQQ(QQUserInfo qqUser, DataResponse<JSONObject> response)
	{
		int sex = 0 ;
		// Only the exact text 男 maps to 0; any other gender, including an empty one, becomes 1 and
		// is sent as the string "1".
		if ( qqUser.getGender().equals( "男" ) )
		{
			sex = 0 ;
		}
		else
		{
			sex = 1 ;
		}
		
		String qqHeadUrl = qqUser.getFigureurl_qq_2();
		// Falls back to figureurl_qq_1 when the figureurl_qq_2 value is null or empty.
		if (qqHeadUrl == null || qqHeadUrl.equals(""))
		{
			qqHeadUrl = qqUser.getFigureurl_qq_1();
		} 
		
		// QQ binding sends an empty WeChat openid and unionid, and bindWx below does the reverse.
		// Both need screenUser to be non-null.
		userImpl.bindQQOrWx(screenUser.getUserId(), qqUser.getUserId(), "", qqUser.getNickName(), 
				sex+"", qqHeadUrl, "", response);
	}
	 
	/**
	 * 绑定微信  --> 做法是给现有用户重新绑定微信信息
	 */
	public void bindWx(WXUserInfo wxUser, DataResponse<JSONObject> response)
	{
		// The WeChat sex value is sent as its own number turned into text, unlike bindQQ, which
		// maps gender to 0 or 1.
		userImpl.bindQQOrWx(screenUser.getUserId(), "", wxUser.getOpenid(), wxUser.getNickname(), 
				wxUser.getSex()+"", wxUser.getHeadimgurl(), wxUser.getUnionid(), response);
	}
	
	/**
	 * 修改用户零碎信息
	 */
	public void requestModify(ScreenUser user, final DataResponse<Boolean> response)
	{
		// Passes false as the last argument, where the same call inside submitUserInfo passes
		// true.
		userImpl.requestModify(user, response, false);
	}
	
	/**
	 * 上传用户头像
	 */
	public void uploadUserPortrait(final ScreenUser user, Bitmap imgFile, int width, int height, 
			DataResponse<Boolean> response)
	{
		userImpl.uploadUserPortrait(user, imgFile, width, height, response, false); 
	}
	
	/**
	 * 请求好友邀请有关的收入
	 */
	public void requestFriendsIncome(DataResponse<InviteFriendIncome> response)
	{
		userImpl.requestFriendsIncome(getUser(), response);
	}
	 
	/**
	 * 本地是否存在用户信息
	 */
	public boolean isExistLocalScreenUser()
	{
		return userImpl.isExistLocalScreenUser(); 
	}
	
	/**
	 * 用户在填写完信息后提交
	 */
	public void submitUserInfo(final ScreenUser user, final Bitmap headPortrait, final String invitationCode, 
			final DataResponse<Boolean> response)
	{ 
		// A handler on the main looper, so every call to response runs on the main thread even
		// though the steps run on the worker thread below.
		final Handler handler = new Handler(Looper.getMainLooper());
		Thread t = new Thread(new Runnable()
		{
			/** 用于标示着 第一步操作是否出现错误 */
			boolean step1IsFail = false;
			/** 用于标示着 第二步操作是否出现错误 */
			boolean step2IsFail = false;
			
			// Steps run in order on this worker thread, and each flag is checked only after the
			// earlier call has returned, so a failure counts only if its callback had already run
			// by then.
			@Override
			public void run()
			{
				// 第一步、用户尚未填写邀请码时，填写邀请码
				if ((user.getInvitationCode() != null && user.getInvitationCode().trim().length() == 0)  
								&& (invitationCode != null && invitationCode.trim().length() > 0)) // 当invitationCode.trim().length() > 0) 时才去申请
				{
					// Runs only when the user's stored code is non-null but blank and the new code
					// is non-blank: a stored "" with " AB " applies it, while a null stored code
					// or a blank new code skips this step and leaves step1IsFail false.
					userImpl.addInvitationCode(user, invitationCode, new DataResponse<Boolean>()
					{
						@Override
						public void onSuccess(final Boolean t)
						{
							// A false result stops the later steps and is handed to response.
							step1IsFail = !t;
							if (!t)
							{
								handler.post(new Runnable()
								{
									@Override
									public void run()
									{
										response.onSuccess(t);
									}
								});
							}
						}

						@Override
						public void onErr(final int errorCode, final String errorInfo)
						{
							// An error is posted to response and also blocks the portrait and
							// profile steps.
							step1IsFail = true;
							handler.post(new Runnable()
							{
								@Override
								public void run()
								{
									response.onErr(errorCode, errorInfo);
								}
							});
						}
					}, true);
				} 
				
				// 第二步、头像
				if (!step1IsFail)
				{
					// A null or recycled bitmap skips the upload without marking failure, so the
					// profile update still runs.
					if (headPortrait != null && !headPortrait.isRecycled()) // headPortrait 不为空时才去申请
					{
						// Width and height are fixed at 220 here, unlike uploadUserPortrait, which
						// takes them from its caller.
						userImpl.uploadUserPortrait(user, headPortrait, 220, 220, new DataResponse<Boolean>()
						{
							@Override
							public void onSuccess(final Boolean t)
							{
								// A true result posts nothing here; response hears only from the
								// final step.
								if (!t)
								{
									step2IsFail = true;
									handler.post(new Runnable()
									{
										@Override
										public void run()
										{
											response.onSuccess(t);
										}
									});
								}
							}

							@Override
							public void onErr(final int errorCode, final String errorInfo)
							{
								step2IsFail = true;
								handler.post(new Runnable()
								{
									@Override
									public void run()
									{
										response.onErr(errorCode, errorInfo);
									}
								});
							}
						}, true);
					} 
					
					// 第三步、其他信息
					if (!step2IsFail)
					{
						// Only this step reports a true success, so response gets onSuccess(true)
						// only after every earlier step has passed.
						userImpl.requestModify(user, new DataResponse<Boolean>()
						{
							@Override
							public void onSuccess(final Boolean t)
							{
								// Posted for both true and false, so a false result here reaches
								// response like any other result.
								handler.post(new Runnable()
								{
									@Override
									public void run()
									{
										response.onSuccess(t);
									}
								});
							}

							@Override
							public void onErr(final int errorCode, final String errorInfo)
							{
								handler.post(new Runnable()
								{
									@Override
									public void run()
									{
										response.onErr(errorCode, errorInfo);
									}
								});
							}
						}, true);
					} 
				}
			}
		});
		// The thread is started and not kept; nothing waits for it or cancels it.
		t.start();
	} 
	
	/**
	 * 请求注册
	 */
	public void register(final String phone,final String captcha,final DataResponse<JSONObject> response)
	{
		// Uses the same main-thread and wait-for-location pattern as addInvitationCode.
		Handler h = new Handler(Looper.getMainLooper()); 
		h.post(new Runnable()
		{
			@Override
			public void run()
			{
				final LocationWrapper wrapper = LocationWrapper.getInstance(context);
				if (wrapper.getLocationMsg() == null)
				{
					wrapper.registerLocationListenerOnce(new LocationWrapper.ILocationListener()
					{
						@Override
						public void onReceiveLocation(LocationWrapper.LocationMsg location)
						{
							// Reads the user through the shared instance at the moment the
							// location arrives, not when register was called.
							ScreenUser user = UserManager.getInstance(context).getUser();
							userImpl.register(user.getUserId(), phone, captcha, response);
						}
					});
					wrapper.requestLocationMsg();  
				}
				else
				{
					ScreenUser user = UserManager.getInstance(context).getUser();
					userImpl.register(user.getUserId(), phone, captcha, response);
				}
			}
		}); 
		
	}
	
}
