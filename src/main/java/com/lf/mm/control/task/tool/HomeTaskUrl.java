/*
 * Server endpoint addresses used by the task tools. The class is package-private, so only classes
 * in this package can read them.
 */
package com.lf.mm.control.task.tool;

class HomeTaskUrl {
	// 主页的所有任务
	public static final String MAIN_TASK_URL = "https://api.example/money/getTaskNew.json";
	// 第三方的任务
	public static final String THIRD_TASK_URL = "https://api.example/money/getOtherTask.json";
	// 用户已经完成的任务
	public static final String MAIN_FINISHED_TASK_URL = "https://api.example/money/getOwnTaskIncome.json";
	// 上传图片到服务器
	public static final String IMAGE_UPLOAD = "https://api.example/money/moneyUserPicture.json";

	public static final String UPLOAD_TASK_STATUE = "https://api.example/money/getUploadImageTask.json";
	public static final String UPLOAD_IMAGE = "https://api.example/money/addUploadImageTask.json";
	public static final String LIMIT_TASK = "https://api.example/money/getTaskInstallNum.json";

	/**
	 * Holds only the base address; HomeTaskTuis adds the query string when it builds a request.
	 */
	public static final String UPLOAD_TASK_INFO="https://api.example/money/clientTaskGetNumAdd.json";
	 
	
}
