/*
 * Turns the auth response carried by the launching intent into either a code or an error message.
 * It writes both values to the campusflow preferences and also passes them as extras to
 * MainActivity, then closes itself.
 */
package cn.welnoro.qinghe.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.welnoro.qinghe.MainActivity;

import wechat.AuthResponse;

/**
 * Takes WeChat's auth answer, keeps it for consumeWechatCallback and brings MainActivity back with
 * it, then finishes.
 */
public class WXEntryActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AuthResponse response = AuthResponse.fromIntent(getIntent());
        // The code stays empty unless errCode is ERR_OK and a code actually came back.
        String code = response.errCode == AuthResponse.ERR_OK && response.code != null ? response.code : "";
        String error = "";
        if (code.isEmpty()) {
            error = response.errStr != null && !response.errStr.isEmpty()
                ? response.errStr
                : "微信授权未完成（" + response.errCode + "）";
        }
        // Both keys are written every time, so a success replaces an earlier error with an empty
        // string.
        getSharedPreferences("campusflow", MODE_PRIVATE)
            .edit()
            .putString("pendingWechatCode", code)
            .putString("pendingWechatError", error)
            .apply();
        // With CLEAR_TOP and SINGLE_TOP, an existing MainActivity in the task is reused and gets
        // the extras through onNewIntent instead of being stacked again.
        startActivity(new Intent(this, MainActivity.class)
            .putExtra("wechatCode", code)
            .putExtra("wechatError", error)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        finish();
    }
}
