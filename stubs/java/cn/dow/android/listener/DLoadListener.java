/* Stand-in for the DuoMeng (多盟) offer wall SDK. */
package cn.dow.android.listener;

/**
 * 初始化的回调
 */
public interface DLoadListener {

	void onStart();

	void onLoading();

	void onSuccess();

	void onFail();
}
