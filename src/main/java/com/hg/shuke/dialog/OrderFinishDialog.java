/*
 * Shows a summary of a finished trip, built from a PathRecord and the current pricing rule, then
 * hands the choice between finishing the order and continuing navigation back to the caller.
 * onCreate fills each text field, attaches the two buttons to OnDialogKeyListener and sizes the
 * window to 80% of screen width, centred. The rule comes from SKApplication.getRuleBean(), so a
 * rule must be set before the dialog is shown.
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
import android.widget.TextView;

import com.hg.shuke.R;
import com.hg.shuke.SKApplication;
import com.hg.shuke.record.PathRecord;

/**
 * OrderFinishDialog 完成订单弹窗
 *
 */
public class OrderFinishDialog extends Dialog {

    // 上下文
    private Context mContext;

    // 回调对象
    private OnDialogKeyListener onDialogKeyListener;

    // 订单记录
    private PathRecord pathRecord;

    public OrderFinishDialog(Context context, PathRecord recordBean,
                             OnDialogKeyListener onDialogKeyListener) {
        super(context);
        this.mContext = context;
        this.onDialogKeyListener = onDialogKeyListener;
        this.pathRecord = recordBean;
        // Not cancelable, so only the two buttons end the dialog, and only through the listener.
        this.setCancelable(false);
    }

    protected void onStart() {
        super.onStart();
        // A transparent background so that only the inflated layout is drawn, not the default
        // window frame.
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Distance is divided by 1000 for display, e.g. 2500 shows as "2.50".
        float distance = pathRecord.getDistance();
        // The feature has to be requested before setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Money amounts from the record and the rule are in fen and are divided by 100.0F, e.g.
        // 1234 shows as "12.34". Starting length is shown by plain string concatenation, so 3.0
        // shows as "3.0".
        View conentView = this.getLayoutInflater().inflate(R.layout.order_finish_dialog_layout, null);
        ((TextView)conentView.findViewById(R.id.order_distance)).setText(String.format("%.2f", distance / 1000));
        ((TextView)conentView.findViewById(R.id.order_money)).setText(String.format("%.2f", pathRecord.getmMoney() / 100.0F));
        ((TextView)conentView.findViewById(R.id.start_address)).setText(pathRecord.getmStartAddress());
        ((TextView)conentView.findViewById(R.id.end_address)).setText(pathRecord.getmEndAddress());
        ((TextView)conentView.findViewById(R.id.starting_price)).setText(String.format("%.2f", SKApplication.skApplication.getRuleBean().getStartingPrice() / 100.0F));
        ((TextView)conentView.findViewById(R.id.price)).setText(String.format("%.2f", SKApplication.skApplication.getRuleBean().getPrice() / 100.0F));
        ((TextView)conentView.findViewById(R.id.pass_money)).setText(String.format("%.2f", pathRecord.getmPassMoney() / 100.0F));
        ((TextView)conentView.findViewById(R.id.starting_length)).setText(SKApplication.skApplication.getRuleBean().getStartingLength() + "");
        // keep_navi maps to onTowClick and finish_order to onOneClick; neither dismisses the
        // dialog itself.
        conentView.findViewById(R.id.keep_navi).setOnClickListener(v -> {
            if (onDialogKeyListener != null) {
                onDialogKeyListener.onTowClick(this);
            }
        });

        conentView.findViewById(R.id.finish_order).setOnClickListener(v -> {
            if (onDialogKeyListener != null) {
                onDialogKeyListener.onOneClick(this);
            }
        });
        this.setContentView(conentView);
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        WindowManager.LayoutParams p = this.getWindow().getAttributes();
        // The width is 80% of the screen.
        p.width = (int) (metrics.widthPixels * 0.8);
        p.gravity = Gravity.CENTER;
        this.getWindow().setAttributes(p);
    }

    public interface OnDialogKeyListener {
        /**
         * Each callback receives the dialog so the caller can dismiss it after acting.
         */
        void onOneClick(OrderFinishDialog dialog);
        void onTowClick(OrderFinishDialog dialog);
    }
}
