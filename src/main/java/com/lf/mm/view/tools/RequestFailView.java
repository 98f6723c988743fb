package com.lf.mm.view.tools;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 请求失败、点击重试的提示, 即框架的RequestFailView, 可写在布局中
 */
public class RequestFailView extends com.lf.view.tools.RequestFailView {

	public RequestFailView(Context context) {
		super(context);
	}

	public RequestFailView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setClickListener(ClickListener listener) {
		super.setClickListener(listener);
	}

	public interface ClickListener extends com.lf.view.tools.RequestFailView.ClickListener {
	}
}
