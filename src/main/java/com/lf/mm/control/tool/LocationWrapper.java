/*
 * Single shared locator that runs one location request at a time on the main thread. A request
 * registers one listener with every enabled provider and arms a timeout. Whichever comes first, a
 * fix or the timeout, calls onOver, which stores a good result, clears the busy flag and passes
 * the result to every listener registered once. Listeners added while a request runs are served by
 * that request.
 */
package com.lf.mm.control.tool;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * 定位器，从系统LocationManager取一次位置
 * <p>
 * 定位成功或失败（无可用定位、无权限、超时）都会通知一次性监听者；失败时传入null
 */
public class LocationWrapper
{
	/** 等待定位的最长时间 */
	private static final long TIME_OUT = 10000;

	private static LocationWrapper mInstance;
	private Context mContext;
	private Handler mHandler;
	/** 最近一次定位结果，定位前为null */
	private LocationMsg mLocationMsg;
	/** 一次性监听者 */
	private List<ILocationListener> mListeners = new ArrayList<ILocationListener>();
	private boolean isRequesting = false;
	/** 定位超时的处理 */
	private Runnable mTimeOut;

	private LocationWrapper(Context context)
	{
		mContext = context.getApplicationContext();
		mHandler = new Handler(Looper.getMainLooper());
	}

	public static synchronized LocationWrapper getInstance(Context context)
	{
		if (mInstance == null)
		{
			mInstance = new LocationWrapper(context);
		}
		return mInstance;
	}

	/**
	 * 最近一次的定位结果，尚未定位成功时为null
	 */
	public LocationMsg getLocationMsg()
	{
		return mLocationMsg;
	}

	/**
	 * 注册一个监听者，下一次定位结束时通知，之后自动移除
	 */
	public void registerLocationListenerOnce(ILocationListener listener)
	{
		synchronized (mListeners)
		{
			mListeners.add(listener);
		}
	}

	/**
	 * 请求一次定位，结果在主线程通知监听者
	 */
	public void requestLocationMsg()
	{
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				// All fields except mListeners are touched only on the main thread, so this flag
				// needs no lock, and a second call during a running request just waits for that
				// request's result.
				if (isRequesting)
				{
					return;
				}
				isRequesting = true;
				final LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
				// getProviders(true) lists only enabled providers; if there are none, the request
				// fails at once with null.
				final List<String> providers = manager == null ? null : manager.getProviders(true);
				if (providers == null || providers.isEmpty())
				{
					onOver(null);
					return;
				}
				final LocationListener listener = new LocationListener()
				{
					@Override
					public void onLocationChanged(Location location)
					{
						// Removing this listener stops updates from every provider it joined, so
						// only the first fix is used.
						manager.removeUpdates(this);
						// mTimeOut is already set here: updates arrive through the main looper,
						// which stays busy with the current runnable until the timeout is armed.
						mHandler.removeCallbacks(mTimeOut);
						onOver(location);
					}

					@Override
					public void onStatusChanged(String provider, int status, Bundle extras)
					{
					}

					@Override
					public void onProviderEnabled(String provider)
					{
					}

					@Override
					public void onProviderDisabled(String provider)
					{
					}
				};
				// If a provider refuses for lack of permission, the catch removes the listener
				// from the providers it already joined before reporting null.
				try
				{
					for (String provider : providers)
					{
						manager.requestLocationUpdates(provider, 0, 0, listener, Looper.getMainLooper());
					}
				}
				catch (SecurityException e)
				{
					// 没有定位权限
					manager.removeUpdates(listener);
					onOver(null);
					return;
				}
				// 超时则取最后已知位置，没有则算作失败
				mTimeOut = new Runnable()
				{
					@Override
					public void run()
					{
						manager.removeUpdates(listener);
						// Cached locations are tried in provider-list order and the first one
						// found wins.
						onOver(lastKnown(manager, providers));
					}
				};
				mHandler.postDelayed(mTimeOut, TIME_OUT);
			}
		});
	}

	private Location lastKnown(LocationManager manager, List<String> providers)
	{
		for (String provider : providers)
		{
			try
			{
				Location location = manager.getLastKnownLocation(provider);
				if (location != null)
				{
					return location;
				}
			}
			catch (SecurityException e)
			{
			}
		}
		return null;
	}

	/** 定位结束，通知并清空监听者 */
	private void onOver(Location location)
	{
		isRequesting = false;
		LocationMsg msg = null;
		// A failed attempt leaves mLocationMsg unchanged, so getLocationMsg keeps the last good
		// fix.
		if (location != null)
		{
			msg = new LocationMsg(location.getLatitude(), location.getLongitude());
			mLocationMsg = msg;
		}
		List<ILocationListener> listeners;
		synchronized (mListeners)
		{
			// Copied and cleared under the lock, then called outside it, so a listener that
			// registers again from its callback waits for the next request.
			listeners = new ArrayList<ILocationListener>(mListeners);
			mListeners.clear();
		}
		for (ILocationListener l : listeners)
		{
			l.onReceiveLocation(msg);
		}
	}

	/**
	 * 位置信息
	 */
	public static class LocationMsg
	{
		private double mLatitude;
		private double mLongitude;

		public LocationMsg(double latitude, double longitude)
		{
			mLatitude = latitude;
			mLongitude = longitude;
		}

		public double getLatitude()
		{
			return mLatitude;
		}

		public double getLongitude()
		{
			return mLongitude;
		}
	}

	/**
	 * 定位结果监听，失败时参数为null
	 */
	public interface ILocationListener
	{
		void onReceiveLocation(LocationMsg location);
	}
}
