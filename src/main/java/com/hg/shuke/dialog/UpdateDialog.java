/*
 * Shows a non-cancelable update prompt filled from a VersionInfo and forwards its two buttons to
 * an OnDialogKeyListener, then serves as a download progress display. Once the dialog is shown,
 * onCreate inflates the layout and stores the view fields. After that, onDownloadStart swaps the
 * button row for the progress area, onProgress moves the bar and percentage text, and updateFinish
 * sets both to 100. The progress methods use fields that only onCreate sets, so they must be
 * called after the dialog has been shown.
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hg.shuke.R;
import com.hg.shuke.bean.VersionInfo;

public class UpdateDialog extends Dialog{

    private VersionInfo versionInfo;
    private Context mContext;
    private LinearLayout processParent;
    private LinearLayout bottom;
    private ProgressBar progressBar;
    private TextView progressText;

    /**
     * With cancelable off, neither the back key nor a tap outside closes the dialog; closing is
     * left to the listener's callbacks.
     */
    public UpdateDialog(Context context, VersionInfo versionInfo, OnDialogKeyListener onDialogKeyListener) {
        super(context);
        mContext = context;
        this.onDialogKeyListener = onDialogKeyListener;
        this.versionInfo = versionInfo;
        setCancelable(false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, which is called at the end of
        // this method.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        View view = getLayoutInflater().inflate(R.layout.update_dialog, null);
        TextView newVersion = view.findViewById(R.id.new_version);
        newVersion.setText("发现新版本 " + versionInfo.getVersionName());
        TextView msg = view.findViewById(R.id.msg);
        msg.setText(versionInfo.getMessage());

        processParent = view.findViewById(R.id.progress_parent);
        progressBar = view.findViewById(R.id.progress_download);
        progressText = view.findViewById(R.id.progress_text);
        bottom = view.findViewById(R.id.bottom);

        TextView btn = view.findViewById(R.id.cancel);
        // For a compulsory update only the label changes; the same button still calls onTowClick,
        // so the listener decides what it does.
        if(versionInfo.isCompulsion()){
            btn.setText("退出");
        }
        view.findViewById(R.id.cancel).setOnClickListener(v->{
            if(onDialogKeyListener != null){
                onDialogKeyListener.onTowClick(UpdateDialog.this);
            }
        });
        view.findViewById(R.id.update).setOnClickListener(v->{
            if(onDialogKeyListener != null){
                onDialogKeyListener.onOneClick(UpdateDialog.this);
            }
        });


        setContentView(view);

        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The width is 80% of the screen width, truncated: a 1080 px wide display gives 864 px.
        lp.width = (int) (dm.widthPixels * 0.8);
        lp.gravity = Gravity.CENTER;
        getWindow().setAttributes(lp);
    }

    public void updateFinish(){
        progressBar.setProgress(100);
        progressText.setText("100%");
    }

    public void onDownloadStart(){
        bottom.setVisibility(View.GONE);
        processParent.setVisibility(View.VISIBLE);
    }

    public void onProgress(long progress, long max, boolean download){
        if(download) {
            // Float division gives the percentage: 512 of 2048 gives 0.25 * 100 = 25. Calls with
            // download false change nothing.
            int num = (int) (1.0f *progress / max * 100);
            progressBar.setProgress(num);
            progressText.setText(num + "%");
        }
    }

    public interface OnDialogKeyListener{
        void onTowClick(UpdateDialog dialog);
        void onOneClick(UpdateDialog dialog);
    }

    private OnDialogKeyListener onDialogKeyListener;
}
