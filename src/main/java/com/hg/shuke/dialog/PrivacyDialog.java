/*
 * Shows a non-cancelable privacy notice whose text links to the privacy policy, and reports the
 * agree and cancel buttons to the caller through OnDialogKeyListener. onCreate builds the text
 * with getClickableSpan, enables link clicks and sizes the window to 80% of screen width, centred.
 * Neither button dismisses the dialog here; the listener must.
 */
package com.hg.shuke.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.hg.shuke.R;

/**
 * PrivacyDialog
 *
 */
public class PrivacyDialog extends Dialog {

    // 上下文
    private Context mContext;

    // 回调对象
    private OnDialogKeyListener onDialogKeyListener;

    public PrivacyDialog(Context context, OnDialogKeyListener onDialogKeyListener) {
        super(context);
        this.mContext = context;
        this.onDialogKeyListener = onDialogKeyListener;
        this.setCancelable(false);
    }

    protected void onStart() {
        super.onStart();
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The feature is requested before content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View conentView = this.getLayoutInflater().inflate(R.layout.privacy_dialog, null);
        TextView textView = conentView.findViewById(R.id.detail);

        textView.setText(getClickableSpan());
        // Without LinkMovementMethod the TextView passes no touches to the ClickableSpan, and the
        // link cannot be clicked.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        // cancel maps to onTowClick and update maps to onOneClick.
        conentView.findViewById(R.id.cancel).setOnClickListener(v -> {
            if (onDialogKeyListener != null) {
                onDialogKeyListener.onTowClick(this);
            }
        });

        conentView.findViewById(R.id.update).setOnClickListener(v -> {
            if (onDialogKeyListener != null) {
                onDialogKeyListener.onOneClick(this);
            }
        });
        this.setContentView(conentView);
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        WindowManager.LayoutParams p = this.getWindow().getAttributes();
        // Same sizing as the other dialogs: 80% of widthPixels, truncated to an int.
        p.width = (int) (metrics.widthPixels * 0.8);
        p.gravity = Gravity.CENTER;
        this.getWindow().setAttributes(p);
    }

    /**
     * Marks characters 60 to 65 of the text, the six characters of 《隐私政策》, as one blue clickable
     * link. The text before the title is 60 characters long, and the end offset 66 is exclusive.
     * Editing any text before the title shifts it, so both offset pairs must change with it.
     */
    private SpannableString getClickableSpan(){
        String text = "感谢安行计程APP!我们非常重视您的个人信息和隐私保护。为了更好地保障您的个人权益，在您使用我们的产品前，请务必审慎阅读"+"《隐私政策》"
        +"内的所有条款，尤其是：\n   1.我们对您的个人信息的收集/保存/使用/对外提供/保护等规则条款，以及您的用户权利等条款;\n   2.约定我们的限制责任、免责条款;\n   3.其他以颜色或加粗进行标识的重要条款;\n如您对以上协议有任何疑问，可通过人工客服或发邮件至privacy@app-site.example与我们联系。您点击“同意并继续”的行为即表示您已阅读完毕并同意以上协议的全部内容。如您同意以上协议内容，请点击”同意条款”，开始使用我们的产品和服务!";
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // Opens the policy page in whatever app handles ACTION_VIEW for a web URL.
                Uri uri = Uri.parse("http://www.app-site.example/ax/privacy.html");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                getContext().startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Not calling super skips ClickableSpan's default link colour and underline,
                // leaving the colour to the ForegroundColorSpan set below.
                ds.setUnderlineText(false);
            }
        }, 60, 66, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        spannableString.setSpan(new ForegroundColorSpan(Color.BLUE),
                60, 66, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    public interface OnDialogKeyListener {
        void onOneClick(PrivacyDialog dialog);
        void onTowClick(PrivacyDialog dialog);
    }
}
