/*
 * Builds a shareable invite image and hands it to a fixed external sharing activity. share()
 * resolves the share URL from IncomeAllocationManager, falling back to a string resource. It names
 * a cache file after an MD5 of URL plus invite code and calls createShareImage only if that file
 * is missing. It then registers the image in MediaStore and sends an ACTION_SEND intent through a
 * chooser. createShareImage composes the background, masked avatar, QR code and code badge on a
 * 720x1158 canvas, and saveBitmap writes the result under SHARE_IMAGE_PATH, the folder share()
 * checks.
 */
package com.lf.mm.view.tools;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.lf.controler.tools.BitmapUtils;
import com.lf.controler.tools.MyMD5;
import com.lf.mm.control.task.tool.IncomeAllocationManager;
import com.lf.mm.control.user.UserManager;
import com.lf.mm.data.consts.PathCenter;
import com.lf.view.tools.barcode.Code;
import com.lf.view.tools.imagecache.HttpImagePath;
import com.mobi.tool.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 使用cavans画bitmap 生成  图片保存本地，调用系统接口，方式到分享列表里
 * 有两个接口，分享微信和微信朋友圈 ，（别的没做）
 * 包名写死的，所以要指定某一个 。
 */
public class InviteShareImageTool {
	/**
	 * Folder for generated images. share() and saveBitmap both build paths from it, so the
	 * existence check and the write refer to the same file.
	 */
	private final String SHARE_IMAGE_PATH = Environment.getExternalStorageDirectory() + "/Picture/";

	/**
	 * The two public entry points differ only in the target activity class they pass to share().
	 */
	public void shareWx(Context context,String  incomeCode, String share_text) {
		share(context, incomeCode, share_text, "com.tencent.mm.ui.tools.ShareImgUI");
	}

	public void shareWxCircle(Context context, String incomeCode, String share_text) {
		share(context, incomeCode, share_text, "com.tencent.mm.ui.tools.ShareToTimeLineUI");
	}

	private void share(Context context, String incomeCode, String share_text,String activityName) {
		// A null or empty code is replaced with "share", so neither the file name nor the badge
		// text is built from a missing value.
		if(incomeCode == null || incomeCode.equals("")){
			incomeCode = "share";
		}
		String shareUrl = IncomeAllocationManager.getInstance(context).getShareUrl();
		if(shareUrl == null || shareUrl.equals("")){
			shareUrl = context.getResources().getString(R.string(context,"ssmm_share_url"));
		}
		// When the URL contains num=, the code is appended to its end: a URL ending in num= with
		// code ABC ends in num=ABC. Otherwise the code appears only on the badge.
		if(shareUrl.contains("num=") ){
			shareUrl = shareUrl + incomeCode;
		}
		// The name hashes URL plus code, so each distinct pair gets its own cached PNG, and a
		// changed share URL yields a new image rather than one with an old QR code.
		String imageName = MyMD5.generator(shareUrl + incomeCode);
		String imagePathAll = SHARE_IMAGE_PATH + imageName + ".png";

		File f = new File(imagePathAll);
		// An existing file is reused without redrawing, so layout changes below do not reach
		// images already cached for the same URL and code.
		if(!f.exists()){
			createShareImage(context, shareUrl, incomeCode, imageName);
		}
		String imageUri = insertImageToSystem(context,imagePathAll,imageName);
        Log.i("ccc","imageUri  " + imageUri);
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.putExtra("Kdescription",share_text);
		Uri uri;
		// A MediaStore content URI is preferred; a null result falls back to a file URI for the
		// PNG.
		if(imageUri != null){
			uri = Uri.parse(imageUri);
		}else{
			uri = Uri.fromFile(f);
		}
		shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
		shareIntent.setType("image/*");
		// Both the package and the activity class are fixed, so the intent targets exactly that
		// one activity.
		shareIntent.setPackage ("com.tencent.mm");
		shareIntent.setClassName("com.tencent.mm", activityName);
		Intent chooserIntent = Intent.createChooser(shareIntent, "分享");
		context.startActivity(chooserIntent);
	}

	public void createShareImage(Context context, String shareUrl, String incomeCode, String imageName) {

		// All rectangles below are absolute pixels in this 720x1158 space, and the background is
		// stretched to fill it.
		int bitmapW = 720;  //整个bitmap的大小
		int bitmapH = 1158;

		Bitmap resultBitmap = Bitmap.createBitmap(bitmapW, bitmapH, Bitmap.Config.ARGB_8888); // 事先建立一个bitmap
		Canvas resultCanvas = new Canvas(resultBitmap); // new一个Canvas，在resultBitmap上画图
		Paint bitmapPaint = new Paint();
		bitmapPaint.setDither(true);
		bitmapPaint.setAntiAlias(true);
		bitmapPaint.setFilterBitmap(true); // 这3个参数是关于图片的
		Resources res = context.getResources(); // 需要处理的图片
		Bitmap bmp = BitmapFactory.decodeResource(res,R.drawable(context,"image_share_local_bg"));

		resultCanvas.drawBitmap(bmp, new Rect(0, 0, bmp.getWidth(), bmp.getHeight()), new RectF(0, 0, bitmapW, bitmapH),bitmapPaint); // 在resultBitmap上画原图，

//		画用户头像
        PathCenter path = new PathCenter(context);
        // The avatar is drawn only if its image is already saved locally in the user head folder;
        // nothing is fetched here.
        String fileName = HttpImagePath.getPathOnSD(UserManager.getInstance(context).getUser().getUserHeadUrl(), null, path.getUserHeadFolder());
		if(new File(fileName).exists()){
            Bitmap userHeadBitmap = BitmapUtils.getBitmapFromSD(fileName, null);
			if(userHeadBitmap != null){
				Bitmap maskBitmap = BitmapFactory.decodeStream( context.getResources().openRawResource( R.drawable( context, "ssmm_image_screenshot_mask" ) ) );
				// The mask shapes the avatar. The frame is then drawn over it in the same 196x196
				// square from (261,404) to (457,600).
				userHeadBitmap = BitmapUtils.computeBitmap(userHeadBitmap,maskBitmap);
				resultCanvas.drawBitmap(userHeadBitmap, new Rect(0,0,userHeadBitmap.getWidth(),userHeadBitmap.getHeight()), new RectF(261, 404, 457, 600), bitmapPaint);
				Bitmap userFrameBitmap = BitmapFactory.decodeStream( context.getResources().openRawResource( R.drawable( context, "ssmm_image_screenshot_frame" ) ) );
				resultCanvas.drawBitmap(userFrameBitmap, new Rect(0,0,userFrameBitmap.getWidth(),userFrameBitmap.getHeight()), new RectF(261, 404, 457, 600), bitmapPaint);
			}
		}
		//		画二维码 
		Bitmap qrcodeBitmap = Code.create2DCode(shareUrl,266);
		// The QR code is created at 266 px and drawn into a box 266 px wide from x 227 to 493. It
		// is not scaled horizontally, and its center at 360 is the canvas center.
		resultCanvas.drawBitmap(qrcodeBitmap, new Rect(0,0,qrcodeBitmap.getWidth(),qrcodeBitmap.getHeight()), new RectF(227, 669, 493, 935), bitmapPaint);

		//		画拜师码
		Rect bounds = new Rect(223, 959, 500, 1013);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);{
			paint.setStrokeWidth(3);
		}
		paint.setTextSize(27);
		String testString = "拜师码：" + incomeCode;
		paint.setColor(Color.rgb(218, 0, 18));
		resultCanvas.drawRect(bounds, paint);
		paint.setColor(Color.WHITE);
		Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
		// Centers the text vertically in the badge. For example, with metrics top -29 and bottom
		// 8, baseline = (1013 + 959 - 8 + 29) / 2 = 996.
		int baseline = (bounds.bottom + bounds.top - fontMetrics.bottom - fontMetrics.top) / 2;
		paint.setTextAlign(Paint.Align.CENTER);
		// With Align.CENTER, x is the badge center, (223 + 500) / 2 = 361.
		resultCanvas.drawText(testString, bounds.centerX(), baseline, paint);

		// Saved under the same name share() looks for, which is how later calls find the cached
		// image.
		saveBitmap(resultBitmap, imageName+".png");
	}

	/**
	 * 存一个bm到图 到相应目录 Environment.getExternalStorageDirectory() + "/Picture/";
	 * @param bm
	 * @param picName
	 */
	public void saveBitmap(Bitmap bm, String picName) {
		// exists()判断目录文件是否存在，如无，则需要创建
		String SHARE_IMAGE_PATH_ALL = SHARE_IMAGE_PATH + picName;
		File f = new File(SHARE_IMAGE_PATH_ALL);
		// Parent folders are created first so the path can be opened; a creation error is only
		// printed.
		if (!f.exists()) {
			f.getParentFile().mkdirs();
			try {
				//创建新文件
				f.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		try {
			FileOutputStream out = new FileOutputStream(f);
			// compress压缩
			// compress将任意颜色位图按照 PNG 无损格式进行编码。
			bm.compress(Bitmap.CompressFormat.PNG, 90, out);
			out.flush();
			out.close();
		} catch (Exception e) {
		}
	}

	private static String insertImageToSystem(Context context,String imagePath,String name) {
		String url =  "";
		try {
			// Copies the image file into the system image store and returns its content URI
			// string. On FileNotFoundException, the initial value of url is returned.
			url = MediaStore.Images.Media.insertImage(context.getContentResolver(), imagePath,name, "分享二维码图片");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return url;
	}

}
