/*
 * Shows a full-screen popup for inviting friends, with share targets for WeChat, WeChat Moments,
 * QQ and Qzone, and a row that copies the user's friend code. The constructor inflates the layout,
 * routes every clickable area to this object's onClick, and fills in the friend code and the share
 * text from the ShareBean. onClick picks an action by view id. Both WeChat targets go through
 * InviteShareImageTool, and QQ and Qzone go through ShareManager with the listener stored by
 * setShareListener. Call setShareListener before the board is tapped, or a null listener is passed
 * on.
 */
package com.lf.mm.activity.content.View;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lf.app.App;
import com.lf.mm.control.share.IShareListener;
import com.lf.mm.control.share.ShareBean;
import com.lf.mm.control.share.ShareManager;
import com.lf.mm.control.user.UserManager;
import com.lf.mm.control.user.bean.ScreenUser;
import com.lf.mm.view.tools.InviteShareImageTool;
import com.lf.view.tools.CustomToastShow;
import com.mobi.tool.R;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class CustomShareBoard extends PopupWindow implements View.OnClickListener{

    private Activity mActivity;

    private ShareBean mShareBean;

    private IShareListener shareListener;

    public CustomShareBoard(Activity context, ShareBean shareBean) {
        super(context);
        mActivity = context;
        this.mShareBean = shareBean;

        // The layout is found by name at run time through R.layout, so renaming the layout file
        // breaks this lookup without a compile error.
        View contentView = LayoutInflater.from(mActivity).inflate(R.layout(mActivity, "ssmm_view_share_custom_board"),null);

        // 设置按钮监听
        contentView.findViewById(R.id(mActivity, "layout_wechat")).setOnClickListener(this);
        contentView.findViewById(R.id(mActivity, "layout_wechat_circle")).setOnClickListener(this);
        contentView.findViewById(R.id(mActivity, "layout_qq")).setOnClickListener(this);
        contentView.findViewById(R.id(mActivity, "layout_qzone")).setOnClickListener(this);

        contentView.findViewById(R.id(mActivity, "body")).setOnClickListener(this);

        contentView.findViewById(R.id(mActivity, "custome_layout_invite_code")).setOnClickListener(this);

        //自定义内容
        ScreenUser user = UserManager.getInstance(mActivity).getUser();
        user.getInvitationCode();
        TextView inviteCode = (TextView) contentView.findViewById(R.id(mActivity,"custome_text_invite_code"));
        // The friend code shown here is the same text the copy branch in onClick reads back, so an
        // empty code here later turns into the "not fetched" toast.
        inviteCode.setText(user.getFriendCode());

        TextView contentText = (TextView) contentView.findViewById(R.id(mActivity,"text_invite_1"));
        contentText.setText(mShareBean.getContent());

        this.setContentView(contentView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Matching the parent in both directions makes the popup cover the whole window, and the
        // semi-transparent black background acts as a dimming scrim behind the board.
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Being focusable with a non-null background lets the popup take key events, so the back
        // key can close it.
        this.setFocusable(true);
        this.setBackgroundDrawable(new ColorDrawable(0x88000000));
        this.setTouchable(true);

    }

    public void setShareListener(IShareListener shareListener) {
        this.shareListener = shareListener;
    }

    @Override
    public void onClick(View v) {

        // Each branch compares against an id looked up by name; a click from a view that matches
        // none of them does nothing.
        if (v.getId() == App.id("layout_wechat")) {

            InviteShareImageTool  shareTool = new InviteShareImageTool();
            // The friend code is read again from UserManager at click time rather than taken from
            // the text view.
            shareTool.shareWx(mActivity,UserManager.getInstance(mActivity).getUser().getFriendCode(),mShareBean.getContent());

        } else if (v.getId() == App.id("layout_wechat_circle")) {
            InviteShareImageTool  shareTool = new InviteShareImageTool();
            shareTool.shareWxCircle(mActivity,UserManager.getInstance(mActivity).getUser().getFriendCode(),mShareBean.getContent());
        } else if (v.getId() == App.id("layout_qq")) {
            performShare(SHARE_MEDIA.QQ);
        } else if (v.getId() == App.id("layout_qzone")) {
            performShare(SHARE_MEDIA.QZONE);
        } else if (v.getId() == App.id("custome_layout_invite_code")) {
            // The code is read from the text view set up in the constructor. Empty or null text
            // shows a toast and returns before the clipboard is touched.
            TextView inviteCode = (TextView)getContentView().findViewById(R.id(mActivity, "custome_text_invite_code"));
            if (inviteCode.getText() == null || inviteCode.getText().toString().equals("")) {
                CustomToastShow.showToast(mActivity,  "收徒码未获取到", Toast.LENGTH_SHORT);
                return;
            }
            //复制到剪切板
            ClipboardManager cmb = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setText(inviteCode.getText());
            CustomToastShow.showToast(mActivity,  "复制成功", Toast.LENGTH_SHORT);
        } else if (v.getId() == App.id("body")) {
            // Only a tap on the body view closes the board; the share and copy actions leave it
            // open.
            dismiss();
        }
    }

    private void performShare(SHARE_MEDIA platform)
    {
        // The listener is whatever setShareListener last stored, and it may be null if
        // setShareListener was never called.
        ShareManager.getInstance(mActivity).doShare(mActivity, platform,mShareBean,shareListener);
    }
}
