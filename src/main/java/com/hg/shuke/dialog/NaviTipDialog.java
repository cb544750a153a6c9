/*
 * Shows a centred, untitled tip dialog built from dialog_navi_info and reports its close button to
 * the caller through OnDialogKeyListener. The dialog never dismisses itself, so the listener
 * decides when it goes away.
 */
package com.hg.shuke.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.hg.shuke.R;

/**
 * NaviTipDialog
 *
 */
public class NaviTipDialog extends Dialog {

    // 上下文
    private Context mContext;

    // 回调对象
    private OnDialogKeyListener onDialogKeyListener;

    public NaviTipDialog(Context context, OnDialogKeyListener onDialogKeyListener) {
        super(context);
        this.mContext = context;
        this.onDialogKeyListener = onDialogKeyListener;
        // Back press and outside touches cannot dismiss it, which leaves the close button as the
        // only way out.
        this.setCancelable(false);
    }

    protected void onStart() {
        super.onStart();
        // A transparent window background lets only the inflated layout draw, without the default
        // dialog frame.
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The feature must be requested before setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View conentView = this.getLayoutInflater().inflate(R.layout.dialog_navi_info, null);

        // With a null listener the close button does nothing.
        conentView.findViewById(R.id.close).setOnClickListener(v -> {
            // 隐藏弹窗
            if (onDialogKeyListener != null) {
                onDialogKeyListener.onClose(this);
            }
        });
        this.setContentView(conentView);
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        WindowManager.LayoutParams p = this.getWindow().getAttributes();
        // The dialog is 80% of screen width, e.g. 1080 px gives 864 px.
        p.width = (int) (metrics.widthPixels * 0.8);
        p.gravity = Gravity.CENTER;
        this.getWindow().setAttributes(p);
    }

    public interface OnDialogKeyListener {

        /**
         * Receives the dialog so the implementation can dismiss it.
         */
        void onClose(NaviTipDialog dialog);
    }
}
