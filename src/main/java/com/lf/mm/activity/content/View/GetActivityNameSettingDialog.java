/*
 * Shows a white, title-less prompt with two buttons. OK opens the system accessibility settings
 * and closes the dialog, and cancel just closes it. The content is inflated again on each show()
 * and sized to nine tenths of the screen width. The Context given to the constructor must be an
 * Activity, because show() casts it.
 */
package com.lf.mm.activity.content.View;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.mobi.tool.R;

public class GetActivityNameSettingDialog extends Dialog {

    private Context context;
    public GetActivityNameSettingDialog(Context context) {
        super(context);
        this.context = context;
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        // Requesting no title here, before show() calls setContentView, keeps to the rule that
        // window features must be requested before content is added.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    private View getView(){
        // Each call builds a new view tree with its own listeners, so show() always sets up a new
        // content view.
        View root = View.inflate(getContext(), R.layout(getContext(),"ssmm_view_dialog_remind_setting_get_activity_name"), null);
        Button ok = (Button)root.findViewById(R.id(getContext(),"btn_ok"));
        Button cal = (Button)root.findViewById(R.id(getContext(),"btn_cal"));
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                // The activity is started from the constructor's context, which show() already
                // requires to be an Activity.
                context.startActivity(intent);
                dismiss();
            }
        });
        cal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        return root;
    }

    @Override
    public void show() {
        View view = getView();
        if(view != null) {
            //宽度为屏幕宽度的9/10
            int width = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth()*9/10;
            LinearLayout.LayoutParams mainLayoutparams = new LinearLayout.LayoutParams(width,LinearLayout.LayoutParams.WRAP_CONTENT);
            setContentView(view, mainLayoutparams);
            super.show();
        }
    }
}
