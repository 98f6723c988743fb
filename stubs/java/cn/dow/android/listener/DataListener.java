/* Stand-in for the DuoMeng (多盟) offer wall SDK. */
package cn.dow.android.listener;

/**
 * 数据请求的回调
 */
public interface DataListener {

	void onResponse(Object... args);

	void onError(String msg);
}
