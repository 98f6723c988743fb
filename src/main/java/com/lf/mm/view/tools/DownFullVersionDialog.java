package com.lf.mm.view.tools;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mobi.tool.R;

/**
 * 下载完整版对话框：确定后开始下载并显示进度
 */
public abstract class DownFullVersionDialog extends Dialog implements View.OnClickListener {

	private ProgressBar mProgressBar;
	private TextView mMessage;
	private Button mSure;

	public DownFullVersionDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout(getContext(), "ssmm_dialog_down_full_version"));
		mProgressBar = (ProgressBar) findViewById(R.id(getContext(), "dialog_progress"));
		mMessage = (TextView) findViewById(R.id(getContext(), "dialog_message"));
		mSure = (Button) findViewById(R.id(getContext(), "dialog_btn_sure"));
		mSure.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		mSure.setEnabled(false);
		mProgressBar.setVisibility(View.VISIBLE);
		positionEvent();
	}

	/**
	 * 确定按钮
	 */
	public abstract void positionEvent();

	/**
	 * 下载进度，100 完成，-1 失败
	 */
	public void updateProcess(int process) {
		if (mProgressBar == null) {
			return;
		}
		if (process < 0) {
			mMessage.setText(R.string(getContext(), "down_full_version_fail"));
			mSure.setEnabled(true);
		} else {
			mProgressBar.setProgress(process);
		}
	}

	public void dississ() {
		if (isShowing()) {
			dismiss();
		}
	}
}
