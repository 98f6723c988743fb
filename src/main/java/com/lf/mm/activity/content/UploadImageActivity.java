/*
 * Lets the user pick a gallery image and upload it for a side task. onCreate reads the task ids,
 * an optional existing image URL and an info text from the intent; tapping the image opens the
 * picker, onActivityResult decodes the pick into mChoiceBitmap and places it with matrix, and the
 * bottom button sends mChoiceBitmap through HomeTaskManager. A successful upload returns result
 * code 2 with upload_image_statue set to 1 and closes the screen.
 */
package com.lf.mm.activity.content;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lf.controler.tools.BitmapUtils;
import com.lf.mm.control.task.tool.HomeTaskManager;
import com.lf.mm.control.tool.DataResponse;
import com.lf.mm.control.user.UserManager;
import com.lf.mm.control.user.bean.ScreenUser;
import com.lf.view.tools.WaitDialog;
import com.lf.view.tools.imagecache.MyImageView;
import com.mobi.tool.R;

import java.io.File;
import java.io.IOException;

/**
 * 依赖BitmapUtils
 */

@SuppressWarnings("deprecation")
public class UploadImageActivity extends Activity implements View.OnClickListener{
	private MyImageView mImageView;
	private Button mBottomText;
	private TextView mUploadStatueText;
	private int mScreenW,mScreenH;
	/**
	 * Request code used for both picker launches and checked in onActivityResult.
	 */
	private final int RESULT_IMAGE = 171024;
	private Bitmap mChoiceBitmap;
	private WaitDialog mWaiteDialog;
	private String mInfo;
	private String mMainTaskId;
	private String mSidetaskId;
	Matrix matrix=new Matrix();
	private String mImageUrl;
	/**
	 * Set when an upload starts and cleared on success or error, so taps on the button while an
	 * upload runs are ignored.
	 */
	boolean isUploading = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout(this, "ssmm_activity_uploadimage"));
		mMainTaskId = getIntent().getStringExtra("main_task_id");
		mSidetaskId = getIntent().getStringExtra("side_task_id");
		mImageUrl = getIntent().getStringExtra("image_url");
		mInfo = getIntent().getStringExtra("info");
		
		WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
		// Screen size is read once here, for the centring in onActivityResult.
		mScreenW = wm.getDefaultDisplay().getWidth();
		mScreenH = wm.getDefaultDisplay().getHeight();
		
		mImageView = (MyImageView)findViewById(R.id(this, "image_choice_image"));
		mImageView.setOnClickListener(this);
		mUploadStatueText = (TextView) findViewById(R.id(this, "text_uploadimage_statue"));
		
		if(mInfo!= null && !mInfo.equals("")){
			mUploadStatueText.setText(mInfo);
			mUploadStatueText.setVisibility(View.VISIBLE);
		}
		
		mBottomText = (Button) findViewById(R.id(this, "text_bottom"));
		mBottomText.setOnClickListener(this);
		
		// With an existing image URL the screen shows that image, offers re-upload and hides the
		// choose-image prompt; a null or empty URL keeps the prompt.
		if(mImageUrl != null && !mImageUrl.equals("")){
			mImageView.setImagePath(mImageUrl);
			mBottomText.setText("重新上传");
			findViewById(R.id(this, "text_choice_image")).setVisibility(View.GONE);
		}else{
			mBottomText.setText("上传截图");
		}
	}
	
	private Bitmap readSdBitmap(String path){
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// Decoding is left to BitmapUtils.getBitmapFromSD, called with 480 and 800.
		return BitmapUtils.getBitmapFromSD(path, 480, 800);
	}

	@Override
	public void onClick(View v) {
		if(v == mImageView){
			Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(i, RESULT_IMAGE);
			
		}else if(v == mBottomText){
			// Uploading needs a picked bitmap; an image shown only from image_url does not count,
			// so the button then toasts that nothing is chosen.
			if(mChoiceBitmap != null){
				if(!isUploading){
					isUploading = true;
					if(mWaiteDialog == null){
						mWaiteDialog = new WaitDialog(this, "正在上传", true, true);
					}
					// The wait dialog is created on the first upload and reused after that.
					mWaiteDialog.onShow();
					mUploadStatueText.setText("截图上传中。。。");
					
					ScreenUser userSimpleInfo = UserManager.getInstance(this).getUser();
					HomeTaskManager.getInstance(this).uploadTaskImage(userSimpleInfo, mChoiceBitmap, mMainTaskId, mSidetaskId, new DataResponse<Boolean>() {
						@Override
						public void onSuccess(Boolean data) {
							mWaiteDialog.onCancle();
							isUploading = false;
							mUploadStatueText.setVisibility(View.GONE);
							Toast.makeText(UploadImageActivity.this, "上传成功", Toast.LENGTH_LONG).show();
							
							// The result goes back on this activity's own intent with resultCode 2
							// rather than RESULT_OK, so the caller must check for 2.
							getIntent().putExtra("upload_image_statue", 1);
							setResult(2, getIntent());
							finish();
						}
						@Override
						public void onErr(int errcode, String message) {
							mWaiteDialog.onCancle();
							isUploading = false;
							Toast.makeText(UploadImageActivity.this, "上传失败，重新上传", Toast.LENGTH_LONG).show();
						}
					});
				}
			}else{
				Toast.makeText(this, "未选择图片", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == RESULT_IMAGE && resultCode == RESULT_OK){
			if (null != data) {
				Uri uri = data.getData();
				String picturePath;
				// A file: URI already holds the path; any other URI, such as a content one, is
				// resolved by querying the media DATA column.
				if (uri.toString().startsWith("file")) {
					picturePath = uri.getPath();
				}else{
					String[] filePathColumn = {MediaStore.Images.Media.DATA };
					Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
					cursor.moveToFirst();
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					picturePath = cursor.getString(columnIndex);
					cursor.close();
				}
				//======没有找到文件，重新选择======
				boolean isExists = fileIsExists(picturePath);
				// A missing file reopens the picker without touching mChoiceBitmap, so an earlier
				// choice stays in place.
				if(isExists == false){
					Toast.makeText(UploadImageActivity.this, "图片不存在，请重新选择。", Toast.LENGTH_LONG).show();
					Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(i, RESULT_IMAGE);
				}else{
					mChoiceBitmap = readSdBitmap(picturePath);
					mImageView.setImageBitmap(mChoiceBitmap);
					
					
					ExifInterface exif = null;
					try { 
			            exif = new ExifInterface(picturePath);
					} catch (IOException e) {
						e.printStackTrace();
					} 
					//读取图片旋转角度
			        int digree = 0;
		            if (exif != null) {
		                int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
		                        ExifInterface.ORIENTATION_UNDEFINED);
		                // EXIF orientation maps to a rotation angle; undefined, normal and the
		                // mirrored values all leave 0.
		                switch (ori) {
		                    case ExifInterface.ORIENTATION_ROTATE_90:
		                        digree = 90;
		                        break;
		                    case ExifInterface.ORIENTATION_ROTATE_180:
		                        digree = 180;
		                        break;
		                    case ExifInterface.ORIENTATION_ROTATE_270:
		                        digree = 270;
		                        break;
		                    default:
		                        digree = 0;
		                        break;
		                }
		            }
					// Centers the bitmap on screen. For a 1080x1920 screen and a 480x800 bitmap,
					// the translation is (300, 560). setTranslate drops what an earlier pick left in
					// the matrix. A file that does not decode leaves no bitmap, and nothing chosen.
					if (mChoiceBitmap != null) {
						matrix.setTranslate(mScreenW/2 - mChoiceBitmap.getWidth()/2, mScreenH/2 - mChoiceBitmap.getHeight()/2);
					}

					mImageView.setImageMatrix(matrix);
					
					if (digree != 0) { 
						// The rotation comes after the translation and turns about the screen
						// centre; in the 1080x1920 example a ROTATE_90 image centred at (540, 960)
						// turns about that same point and stays centred.
						matrix.postRotate(digree,mScreenW/2, mScreenH/2);
						mImageView.setImageMatrix(matrix);
					}
					
				}
			}
		}
		
		// The superclass call runs for every request code, including ones this activity does not
		// handle.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 是否存在指定文件
	 * @param strFile
	 * @return
	 */
	public boolean fileIsExists(String strFile) {
		// new File(null) throws, so a null path from the cursor lands in the catch and gives
		// false.
		boolean result = false;
		try {
			File f = new File(strFile);
			if (f.exists()) {
				result = true;
			}
		} catch (Exception e) {
			return false;
		}
		return result;
	}
}
