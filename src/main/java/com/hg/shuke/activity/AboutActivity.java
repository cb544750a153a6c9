/*
 * Shows an about screen with a transparent, light-mode status bar and the app version taken from
 * the application object. It also offers two links: one opens the privacy page inside WebActivity,
 * and one hands a site address to any app that can view it.
 */
package com.hg.shuke.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.hg.shuke.R;
import com.hg.shuke.SKApplication;
import com.hg.shuke.utils.SystemUtils;
import com.leaf.library.StatusBarUtil;

public class AboutActivity extends AppCompatActivity {

    private ImageView back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because window features cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_about);
        StatusBarUtil.setTransparentForWindow(this);
        StatusBarUtil.setLightMode(this);
        initViewBind();
        initEvent();
    }

    private void initEvent() {
        back.setOnClickListener((v)-> finish() );
    }

    private void initViewBind() {
        back = findViewById(R.id.back);
        int statusBarHeight = SystemUtils.getStatusBarHeight(this);
        // Pads the top bar by the status bar height so it is not drawn under the transparent
        // status bar.
        findViewById(R.id.top).setPadding(0, statusBarHeight, 0, 0);
        TextView version = findViewById(R.id.version);
        // Reads the version through the static application instance and prefixes it with "v", so a
        // version name of 1.2 shows as "v1.2".
        version.setText("v"+ SKApplication.skApplication.getVersionInfo().getVersionName());

    }

    /**
     * Takes a View so it can serve as a layout click handler; WebActivity receives the page
     * address under "url" and its heading under "title".
     */
    public void toPrivacy(View view) {
        Intent intent = new Intent(AboutActivity.this, WebActivity.class);
        intent.putExtra("url", "http://www.app-maker.example/ax/privacy.html");
        intent.putExtra("title", "隐私政策");
        startActivity(intent);
    }

    public void toHG(View view) {
        Uri uri = Uri.parse("http://www.app-maker.example");
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
}
