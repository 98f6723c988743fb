/*
 * Shows tasks available tomorrow as tiles backed directly by the given list. Each tile shows the
 * income, an optional corner badge and an icon loaded asynchronously, and tapping it only shows a
 * toast with the task name. A new view is inflated on every getView call, so the icon callback
 * always targets the ImageView of the tile it was created for.
 */
package com.lf.mm.activity.content.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lf.mm.control.task.bean.MainTask;
import com.lf.mm.data.consts.PathCenter;
import com.lf.view.tools.imagecache.BitmapBed;
import com.lf.view.tools.imagecache.BitmapRequestCallBack;
import com.mobi.tool.R;

import java.util.List;

/**
 * 明天可做任务适配器
 */
public class TomorryTaskAdapter extends BaseAdapter {
	private Context mContext;
	private List<MainTask> mList;

	public TomorryTaskAdapter(Context context, List<MainTask> list) {
		mContext = context;
		mList = list;
	}

	public int getCount() {
		return mList.size();
	}

	/**
	 * Returns the position index itself, not the MainTask.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final MainTask task = mList.get(position);
		View v = View.inflate(mContext,
				R.layout(mContext, "ssmm_item_tomorry_task"), null);
		WindowManager wm = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		// Tile height is one third of the display width, e.g. 1080 px wide gives 360 px tiles; the
		// width matches the parent.
		AbsListView.LayoutParams param = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, wm.getDefaultDisplay().getWidth() / 3);
		v.setLayoutParams(param);
		final ImageView iconImageView = (ImageView) v.findViewById(R.id(mContext,
				"image_task_icon"));
		ImageView signImageView = (ImageView) v.findViewById(R.id(mContext,
				"image_task_sign"));
		// 指定模板的任务显示角标
		if (task.getTempId() == 67689) {
			// Only tasks with that template id show the badge; all others use GONE so the badge
			// takes no space.
			signImageView.setVisibility(View.VISIBLE);
		} else {
			signImageView.setVisibility(View.GONE);
		}
		TextView incomeText = (TextView) v.findViewById(R.id(mContext,
				"layout_text_task_income"));
		// Money is formatted to two decimals, e.g. 1.5 becomes "¥ 1.50".
		incomeText.setText("¥ "
				+ String.format("%.2f", task.getMoney()));
		PathCenter pathCenter = new PathCenter(mContext);
		// The icon comes from task.getIcon(), using a per-task folder from PathCenter, and is
		// bound to the task id. A null bitmap leaves the layout's image unchanged.
		BitmapBed.getInstance(mContext)
				.load(task.getIcon(), pathCenter.getMainTaskFolder(task))
				.bindData(task.getId())
				.bitmap(new BitmapRequestCallBack() {

					@Override
					public void onResult(Bitmap bitmap, Object tag) {
						if (bitmap != null) {
							iconImageView.setImageBitmap(bitmap);
						}
					}
				});

		// Tapping a tile only shows a short toast with the task name, since these tasks can be
		// done tomorrow.
		v.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Toast.makeText(mContext, task.getName() + "  明日可做", Toast.LENGTH_SHORT).show();
			}
		});
		return v;
	}
}
