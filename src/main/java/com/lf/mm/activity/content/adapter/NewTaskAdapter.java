/*
 * Turns each MainTask into a row of a task list, reusing recycled rows through a TaskViewCache
 * kept in the view's tag. Each row gets its title, money text, badges, icon and click target, and
 * the task's template id decides which of these show and where a click goes. For template 21 the
 * click target depends on whether the ScreenUser given to the constructor has a phone account, a
 * QQ/WeChat open id, both or neither. Rows outside the special templates open TaskActivity after
 * the task is stored as the current task in TaskControlManager. Rows are recycled, so the code
 * first resets the shared views to visible, and then every branch sets its own click listener and
 * icon.
 */
package com.lf.mm.activity.content.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lf.mm.activity.content.BindInvitationCodeActivity;
import com.lf.mm.activity.content.BindPhoneActivity;
import com.lf.mm.activity.content.InviteFriendActivity;
import com.lf.mm.activity.content.QQWXLoginActivity;
import com.lf.mm.activity.content.TaskActivity;
import com.lf.mm.control.TaskControlManager;
import com.lf.mm.control.task.bean.MainTask;
import com.lf.mm.control.task.bean.SideTask;
import com.lf.mm.control.user.UserManager;
import com.lf.mm.control.user.bean.ScreenUser;
import com.lf.mm.data.consts.PathCenter;
import com.lf.view.tools.CustomToastShow;
import com.lf.view.tools.imagecache.MyImageView;
import com.mobi.tool.R;

import java.util.List;

/**
 * 任务adapter
 */
public class NewTaskAdapter extends ArrayAdapter<MainTask> {
    /**
     * Used to start activities and read resources from inside the click listeners.
     */
    private Context mContext;
    /**
     * Fixed when the adapter is built and read only by the template 21 branch. Template 22 instead
     * reads the current user from UserManager when the row is clicked.
     */
    private ScreenUser mUser;

    public NewTaskAdapter(Context context, int resource, List<MainTask> objects, ScreenUser user) {
        super(context, resource, objects);

        mContext = context;
        mUser = user;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The task bound to this row. Every decision below reads its template id.
        final MainTask taskBean = getItem(position);
        TaskViewCache viewCache;
        // With no recycled view, a new row is inflated and its child views are cached in the tag.
        // Otherwise the cached views are reused and only their content is reset below.
        if (convertView == null) {
            viewCache = new TaskViewCache();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout(getContext(), "ssmm_item_new_task_list"), null);
            viewCache.mIconImage = (MyImageView) convertView.findViewById(R.id(getContext(), "image_task_icon"));
            viewCache.mSignImage = (ImageView) convertView.findViewById(R.id(getContext(), "image_task_sign"));
            viewCache.mTitleText = (TextView) convertView.findViewById(R.id(getContext(), "layout_text_task_name"));
            viewCache.mIncomeText = (TextView) convertView.findViewById(R.id(getContext(), "layout_text_task_income"));

            AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT);
            convertView.setLayoutParams(params);

            convertView.setTag(viewCache);
        } else {
            viewCache = (TaskViewCache) convertView.getTag();
        }


        // The labels are reset to visible because templates 60, 23 and the phone-only case of 21
        // hide them, and a recycled row would otherwise keep them hidden.
        convertView.findViewById(R.id(getContext(), "layout_text_1")).setVisibility(View.VISIBLE);
        convertView.findViewById(R.id(getContext(), "layout_text_2")).setVisibility(View.VISIBLE);
        // The "hot" badge shows only for templates 21, 22 and 23. Both outcomes are set explicitly
        // because the row may be recycled.
        if (taskBean.getTempId() == 21 || taskBean.getTempId() == 22 || taskBean.getTempId() == 23) {
            convertView.findViewById(R.id(getContext(), "image_hot")).setVisibility(View.VISIBLE);
        } else {
            convertView.findViewById(R.id(getContext(), "image_hot")).setVisibility(View.GONE);
        }

        // 设置标题
        viewCache.mTitleText.setText(taskBean.getName());
        // The income text is reset because the phone-only case of template 21 hides it.
        viewCache.mIncomeText.setVisibility(View.VISIBLE);
        // Appending "" turns the money value into a String before it is passed to setText.
        viewCache.mIncomeText.setText(taskBean.getMoney() + "");

        // 是否显示标志
        if (taskBean.getTempId() == 30) {
            // For template 30 the sign depends only on the first unfinished side task. It shows if
            // that task's type id is "20" or "130" and is hidden otherwise. If there are no side
            // tasks, or all are finished, the flag stays false and the sign is hidden. For
            // example, [finished "20", unfinished "130"] shows the sign.
            boolean isNotGet = false;
            for (SideTask task : taskBean.getSideTasks()) {
                if (!task.isFinished()) {
                    if ("20".equals(task.getTaskTypeId())
                            || "130".equals(task.getTaskTypeId())) {
                        viewCache.mSignImage.setVisibility(View.VISIBLE);
                    } else {
                        viewCache.mSignImage.setVisibility(View.GONE);
                    }
                    isNotGet = true;
                    break;
                }
            }
            if (!isNotGet) {
                viewCache.mSignImage.setVisibility(View.GONE);
            }
        } else {
            viewCache.mSignImage.setVisibility(View.GONE);
        }

        // Template 60 only changes the income text and hides the labels. It matches none of the
        // branches below, so its click still opens TaskActivity.
        if (taskBean.getTempId() == 60) {
            viewCache.mIncomeText.setText("收益无上限");
            convertView.findViewById(R.id(getContext(), "layout_text_1")).setVisibility(View.GONE);
            convertView.findViewById(R.id(getContext(), "layout_text_2")).setVisibility(View.GONE);
        }

        if (taskBean.getTempId() == 21) {
            // Null fields become empty strings, so the equals checks below cannot throw.
            String account = mUser.getAccount() == null ? "" : mUser.getAccount();
            String qqId = mUser.getQqOpenId() == null ? "" : mUser.getQqOpenId();
            String wxId = mUser.getWxOpenId() == null ? "" : mUser.getWxOpenId();

            // Each flag can be true or false, which gives four cases. Each case gets its own
            // branch below, so a listener is always set.
            final boolean isPhoneLogin = !account.equals("");
            final boolean isOutSide = !qqId.equals("") || !wxId.equals("");

            // Phone account only: income and labels are hidden, and a click goes to the QQ/WeChat
            // login screen.
            if (isPhoneLogin && !isOutSide) {
                viewCache.mIncomeText.setVisibility(View.GONE);
                convertView.findViewById(R.id(getContext(), "layout_text_1")).setVisibility(View.GONE);
                convertView.findViewById(R.id(getContext(), "layout_text_2")).setVisibility(View.GONE);
                convertView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, QQWXLoginActivity.class);
                        mContext.startActivity(intent);

                    }
                });
            } else if (isOutSide && !isPhoneLogin) {
                // QQ/WeChat id only: a click opens the phone-binding screen.
                convertView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(mContext,
                                BindPhoneActivity.class);
                        mContext.startActivity(i);
                    }
                });

            } else if (!isPhoneLogin && !isOutSide) {
                // Neither is present: the login screen is opened with a "jump" extra naming
                // BindPhoneActivity.
                convertView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // 先登录QQ/微信，再跳转绑定手机
                        Intent intent = new Intent(mContext, QQWXLoginActivity.class);
                        intent.putExtra("jump", "BindPhoneActivity");
                        mContext.startActivity(intent);
                    }
                });
            } else {
                // Phone and QQ/WeChat both bound: nothing is left to do. The empty listener still
                // replaces one left on a recycled row.
                convertView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    }
                });
            }

            // The icon comes from a fixed asset path, not from the task's own icon.
            viewCache.mIconImage.setImagePath("assets/ssmm_image_home_icon_hongbao.png");
        } else if (taskBean.getTempId() == 22) {
            // Template 22 checks the login when the row is clicked, through UserManager, rather
            // than through mUser. A null user, null account or empty account shows a toast.
            // Otherwise the invitation-code binding screen opens.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 需要手机账号登录
                    ScreenUser user = UserManager.getInstance(mContext).getUser();
                    if (user == null || user.getAccount() == null || user.getAccount().equals("")) {
                        CustomToastShow.showToast(mContext, mContext.getString(R.string(mContext, "ssmm_userinfo_unlogin")), Toast.LENGTH_SHORT);
                    } else {
                        Intent i = new Intent(mContext,
                                BindInvitationCodeActivity.class);
                        mContext.startActivity(i);
                    }
                }

            });
            viewCache.mIconImage.setImagePath("assets/ssmm_image_home_icon_student.png");
        } else if (taskBean.getTempId() == 23) {
            // Template 23 uses the same text and hidden labels as template 60, but a click opens
            // the invite-friend screen.
            viewCache.mIncomeText.setText("收益无上限");
            convertView.findViewById(R.id(getContext(), "layout_text_1")).setVisibility(View.GONE);
            convertView.findViewById(R.id(getContext(), "layout_text_2")).setVisibility(View.GONE);
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent i = new Intent(mContext,
                            InviteFriendActivity.class);
                    mContext.startActivity(i);
                }

            });
            viewCache.mIconImage.setImagePath("assets/ssmm_image_home_icon_invite.png");
        } else if (taskBean.getTempId() == 50) {
            // Template 50 rows do nothing on click. The empty listener replaces any listener left
            // on a recycled row.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                }

            });
            // The icon is loaded from the task's icon path, with the folder PathCenter gives for
            // this task.
            viewCache.mIconImage.setImagePath(taskBean.getIcon(), new PathCenter(mContext).getMainTaskFolder(taskBean));

        } else {
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The task is not put in the intent. It is handed over by setting it as the
                    // current task on the TaskControlManager singleton before the activity starts.
                    // Only the extra from=list goes in the intent.
                    TaskControlManager.getInstance().setCurTask(taskBean);
                    Intent i = new Intent(mContext, TaskActivity.class);
                    // CLEAR_TOP with SINGLE_TOP reuses an existing TaskActivity instead of
                    // stacking a new one. NEW_TASK lets startActivity run from a non-Activity
                    // context.
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.putExtra("from", "list");
                    mContext.startActivity(i);
                }
            });
            viewCache.mIconImage.setImagePath(taskBean.getIcon(), new PathCenter(mContext).getMainTaskFolder(taskBean));

        }

        return convertView;
    }

    /**
     * Holds the four views looked up once per inflated row. The hot badge and the two label views
     * are not cached, so they are found with findViewById on every bind.
     */
    public class TaskViewCache {
        public MyImageView mIconImage; // 任务图标
        public TextView mTitleText; // 任务名称
        public ImageView mSignImage; // 任务标志
        public TextView mIncomeText; // 任务收入
    }
}
