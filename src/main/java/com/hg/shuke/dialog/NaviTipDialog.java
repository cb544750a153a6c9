package com.hg.shuke.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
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

    /**
     * The dialog cannot be dismissed by back press or outside touch; it closes only through the
     * listener.
     */
    public NaviTipDialog(Context context, OnDialogKeyListener onDialogKeyListener) {
        super(context);
        this.mContext = context;
        this.onDialogKeyListener = onDialogKeyListener;
        this.setCancelable(false);
    }

    protected void onStart() {
        super.onStart();
        // A transparent window background lets the layout's own shape show without the default
        // dialog frame.
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Feature 1 is Window.FEATURE_NO_TITLE; it must be requested before setContentView.
        this.requestWindowFeature(1);
        View conentView = this.getLayoutInflater().inflate(R.layout.dialog_navi_info, null);

        conentView.findViewById(R.id.close).setOnClickListener(v -> {
            // 隐藏弹窗
            if (onDialogKeyListener != null) {
                // The dialog does not dismiss itself; the listener decides.
                onDialogKeyListener.onClose(this);
            }
        });
        this.setContentView(conentView);
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        WindowManager.LayoutParams p = this.getWindow().getAttributes();
        // The dialog is 80% of screen width, e.g. 1080 px gives 864 px; gravity 17 is
        // Gravity.CENTER.
        p.width = (int)((double)metrics.widthPixels * 0.8D);
        p.gravity = 17;
        this.getWindow().setAttributes(p);
    }

    public interface OnDialogKeyListener {

        void onClose(NaviTipDialog dialog);
    }
}
