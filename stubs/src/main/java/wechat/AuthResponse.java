// Stand-in for the WeChat open SDK's sign-in answer (a sign-in service, not rebuilt here): it reads
// the answer WeChat hands to the callback activity from that activity's intent.
package wechat;

import android.content.Intent;

/** WeChat's auth answer: the code on success, else an error code and text. */
public final class AuthResponse {
    public static final int ERR_OK = 0;
    public static final String EXTRA_CODE = "wechat_auth_code";
    public static final String EXTRA_ERR_CODE = "wechat_auth_err_code";
    public static final String EXTRA_ERR_STR = "wechat_auth_err_str";

    public final String code;
    public final int errCode;
    public final String errStr;

    public AuthResponse(String code, int errCode, String errStr) {
        this.code = code;
        this.errCode = errCode;
        this.errStr = errStr;
    }

    public static AuthResponse fromIntent(Intent intent) {
        return new AuthResponse(intent.getStringExtra(EXTRA_CODE), intent.getIntExtra(EXTRA_ERR_CODE, ERR_OK),
            intent.getStringExtra(EXTRA_ERR_STR));
    }
}
