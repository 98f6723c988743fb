/*
 * Fetches the upload-image record for one user, task and entrance, and turns it into an
 * UploadImageBean. loadUploadInfo builds the request parameters and hands them to the inner
 * UpdateNetLoad. That loader takes its URL and required keys from getUploadInfoLoadTask, and it
 * routes the response text back through this loader's parse. onParse stores each successfully
 * parsed bean in mUploadImageBean, which get returns; until a parse succeeds, get returns null.
 */
package com.lf.mm.control.imageupload;

import android.content.Context;

import com.lf.controler.tools.JSONObjectTool;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.BeanLoader;
import com.lf.controler.tools.download.helper.NetLoader;
import com.lf.controler.tools.download.helper.Result;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadInfoDataLoader extends BeanLoader<UploadImageBean> {


	private static final String UPLOAD_INFO_LOAD_URL = "https://service.example/money/getUploadImageTask.json";
	private UploadImageBean mUploadImageBean;
	private String user_id;
	private String task_id;
	private String entrance_id;
	private UpdateNetLoad mNetLoader;

	protected UploadInfoDataLoader(Context context, String userId,String taskId,String sideId) {
		// The context is not given to BeanLoader; it goes only to the inner NetLoader created
		// below.
		super(null);
		user_id = userId;
		task_id = taskId;
		entrance_id = sideId;
		mNetLoader = new UpdateNetLoad(context);
		
	}

	public void loadUploadInfo() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id",  user_id);
		params.put("task_id", task_id);
		params.put("entrance_id", entrance_id);
		// Paging values are fixed, and onParse reads only the first element of the returned data
		// array.
		params.put("start_page", "1");
		params.put("size", "0");

		mNetLoader.loadWithParams(params);
	}
	
	@Override
	public UploadImageBean get() {
		return mUploadImageBean;
	}

	@Override
	protected Result<UploadImageBean> onParse(String src) {
		Result<UploadImageBean> result = new Result<UploadImageBean>();
		try {
			JSONObjectTool jsonObject = new JSONObjectTool(src);
			String status = jsonObject.getString("status", null);
			// A missing status (null) or any value other than "ok" takes the failure branch, which
			// copies the server's message, possibly null.
			if (status != null && status.equals("ok")) {
				JSONArray jsonArray = jsonObject.getJSONArray("data", null);
				JSONObject jsonObj = null;
				// A missing or empty data array leaves jsonObj null, so a placeholder bean is
				// built below instead of failing.
				if (jsonArray != null && jsonArray.length() > 0) {
					jsonObj = jsonArray.getJSONObject(0);
				}

				UploadImageBean uploadImageBean = new UploadImageBean();
				// Example: {"status":"ok","data":[]} yields image "", status -1 (the value
				// UploadInfoManager names STATUE_UNUPLOAD), msg "", and the result still counts as
				// a success.
				if(jsonObj == null){
					uploadImageBean.setImagePath("");
					uploadImageBean.setStatue(-1);
					uploadImageBean.setMsg("");
				} else {
					JSONObjectTool uploadJson = new JSONObjectTool(jsonObj);
					uploadImageBean.setImagePath(uploadJson.getString("image", ""));
					// A record without a status field also defaults to -1, so it reads as not
					// uploaded.
					uploadImageBean.setStatue(uploadJson.getInt("status", -1));
					uploadImageBean.setMsg(uploadJson.getString("failure_info", ""));
				}
				
				result.mIsSuccess = true;
				result.mBean = uploadImageBean;
				// The cache is replaced only on success, so a failed or malformed response leaves
				// the previous bean in place for get.
				mUploadImageBean = uploadImageBean;
			} else {
				result.mIsSuccess = false;
				result.mMessage = jsonObject.getString("message", null);
			}
		} catch (JSONException e) {
			// Malformed JSON becomes a failed result carrying the exception text rather than
			// propagating.
			result.mIsSuccess = false;
			result.mMessage = e.toString();
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onParseOver(UploadImageBean newT, Object... values) {

	}

	@Override
	public String getAction() {
		return mNetLoader.getAction();
	}

	public class UpdateNetLoad extends NetLoader {

		public UpdateNetLoad(Context context) {
			super(context);
		}

		@Override
		public String parse(String cacheText, Object... values) {

			Result<UploadImageBean> result = UploadInfoDataLoader.this.parse(cacheText);
			// The bean itself is dropped here; the NetLoader gets "OK" on success or the failure
			// message, which may be null.
			return result.mIsSuccess ? "OK" : result.mMessage;
		}

		@Override
		public DownloadCheckTask initDownloadTask() {

			return UploadInfoDataLoader.this.getUploadInfoLoadTask();
		}

	}

	/**
	 * The three required keys match the ones loadUploadInfo always puts; start_page and size are
	 * sent but not required.
	 */
	public DownloadCheckTask getUploadInfoLoadTask() {
		DownloadCheckTask task = new DownloadCheckTask();
		task.mUrl = UPLOAD_INFO_LOAD_URL;
		task.mIsSimple = true;
		task.addMustParams("user_id");
		task.addMustParams("task_id");
		task.addMustParams("entrance_id");
		return task;
	}
}
