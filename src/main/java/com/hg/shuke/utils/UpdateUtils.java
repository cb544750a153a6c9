/*
 * Fetches a version JSON from a fixed URL in the background and reports the result to the caller's
 * Handler. Parsed fields become a VersionInfo, whose versionCode is compared with the one held by
 * SKApplication. A newer server version sets hasNew, then sends an empty message 0 followed by
 * message 9 carrying the server VersionInfo. Otherwise message 1 is sent. Network failure, a
 * non-success response, an empty body or bad JSON send nothing.
 */
package com.hg.shuke.utils;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.hg.shuke.SKApplication;
import com.hg.shuke.bean.VersionInfo;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateUtils {
    public static void checkUpdate(final Handler mHandler) {
        Request request = new Request.Builder().url("https://www.update-server.example/ax/app/version.json").build();
        OkHttpClient okHttpClient = new OkHttpClient();
        // enqueue returns at once, so these callbacks run on an OkHttp thread and reach the UI
        // only through mHandler.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String data = response.body().string();
                    // An empty body ends the check without notifying the handler.
                    if (TextUtils.isEmpty(data)) {
                        return;
                    }
                    VersionInfo serverVersionInfo;
                    // All five keys are required; a missing or mistyped one throws JSONException
                    // and the check ends silently.
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        serverVersionInfo = new VersionInfo();
                        serverVersionInfo.setVersionCode(jsonObject.getLong("versionCode"));
                        serverVersionInfo.setVersionName(jsonObject.getString("versionName"));
                        serverVersionInfo.setMessage(jsonObject.getString("message"));
                        serverVersionInfo.setApkUrl(jsonObject.getString("apkUrl"));
                        serverVersionInfo.setCompulsion(jsonObject.getBoolean("compulsion"));
                    } catch (JSONException e) {
                        return;
                    }
                    Message message = new Message();
                    // For example, a local code of 12 and a server code of 13 gives 12 < 13, so
                    // the update path runs; equal codes send 1.
                    if (SKApplication.skApplication.getVersionInfo().getVersionCode() < serverVersionInfo.getVersionCode()) {
                        SKApplication.skApplication.getVersionInfo().setHasNew(true);
                        // Message 0 is sent before message 9, so the handler sees them in that
                        // order.
                        mHandler.sendEmptyMessage(0);
                        message.what = 9;
                        message.obj = serverVersionInfo;
                    } else {
                        message.what = 1;
                    }
                    mHandler.sendMessage(message);
                } else {
                    response.close();
                }
            }
        });
    }
}
