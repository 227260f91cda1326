/*
 * Supplies the shared parts of the login managers: reading the stored sgid and last login type,
 * and two signed passport requests, one fetching user info and one verifying an sgid. Both
 * requests hash the instance id, client id, client secret and a fresh timestamp into a code. Each
 * wraps the caller's listener so results are logged, and for user info cached, before being passed
 * on. The application context taken at construction backs every preference read and request.
 * Subclasses keep the activity of a running login in curLoginActivity.
 */
package com.evrovan.passportsdk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.evrovan.passportsdk.http.PassportHttpRequest;
import com.evrovan.passportsdk.util.CommonUtil;
import com.evrovan.passportsdk.util.Logger;
import com.evrovan.passportsdk.util.MobileUtil;
import com.evrovan.passportsdk.util.PreferenceUtil;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * BaseLoginManager,在主要的登录流程上,对所有登录方式的默认实现
 */

public abstract class BaseLoginManager implements ILoginManager {
    private static final String TAG = "LoginManagerImpl";
    protected String mClientId;
    protected String mClientSecret;
    protected Context mContext;
    protected boolean justForOpenId = false;

    /**
     * Weak so a finished activity can be collected while a login is pending; read it through
     * getCurLoginActivity, which turns both an unset reference and a cleared one into null.
     */
    protected WeakReference<Activity> curLoginActivity = null;

    public BaseLoginManager(String mClientId, String mClientSecret, Context mContext) {
        this.mClientId = mClientId;
        this.mClientSecret = mClientSecret;
        // Only the application context is kept, so a manager that outlives the activity passed in
        // doesn't hold that activity.
        this.mContext = mContext.getApplicationContext();
    }

    @Override
    public void login(Activity activity, String type, final IResponseUIListener uiListener, boolean getThirdUser, boolean justForOpenId) {

    }

    @Override
    public void login(Activity activity, String type, final IResponseUIListener uiListener, boolean getThirdUser) {
        // Forwards with justForOpenId set to false, so subclasses that implement only the
        // five-argument form handle both overloads.
        login(activity, type, uiListener, getThirdUser, false);
    }

    /**
     * The wrapped listener calls listener on every outcome without a null check, so callers must
     * pass one; a null response value skips the cache but is still forwarded to onSuccess.
     */
    @Override
    public void requestUserInfo(String[] fields, final IResponseUIListener listener) {
        Logger.i(TAG,"[requestUserInfo] [call]");

        IResponseUIListener uiListener = new IResponseUIListener() {
            @Override
            public void onSuccess(JSONObject value) {
                Logger.i(TAG, "[requestUserInfo.onSuccess] result=" + value);
                if (value != null) {
                    // Caches the raw response JSON in preferences before the caller sees it.
                    PreferenceUtil.setUserinfo(mContext, value.toString(), "");
                }
                listener.onSuccess(value);
            }

            @Override
            public void onFail(int errCode, String erroMsg) {
                Logger.i(TAG, "[requestUserInfo.onFail] errCode=" + errCode + ",errMsg=" + erroMsg);
                listener.onFail(errCode, erroMsg);
            }
        };

        PassportHttpRequest request = new PassportHttpRequest(mContext, PassportInternalConstant.PASSPORT_URL_GETUSERINFO, 11, 0, uiListener);
        // One timestamp string is both sent and hashed into code, so the hashed input always ends
        // with exactly the digits sent.
        String timestamp_string = System.currentTimeMillis() + "";
        request.addParam("sgid", getSgid());
        request.addParam("client_id", this.mClientId);
        request.addParam("", timestamp_string);
        // code is the MD5 of instance id, client id, client secret and timestamp concatenated with
        // no separator.
        String verifyCode = CommonUtil.String2MD5(MobileUtil.getInstanceId(this.mContext) + this.mClientId + this.mClientSecret + timestamp_string);
        request.addParam("code", verifyCode);
        String fieldStr = ILoginManager.FieldJoiner.join(fields);

        // fields is sent only when the joined string is non-empty.
        if (!TextUtils.isEmpty(fieldStr)) {
            request.addParam("fields", fieldStr);
        }
        // 第三方用户请求时需要的字段
        String appId = getThirdAppId();
        // getThirdAppId returns null for accounts that are neither QQ nor WeChat, and then
        // third_appid isn't sent.
        if (!TextUtils.isEmpty(appId)) {
            request.addParam("third_appid", appId);
        }
        request.execute();
    }

    // 用sgid获取userinfo
    @Override
    public void  requestUserWithSgUnionId(final IResponseUIListener listener){
        // Delegates entirely to the helper, passing the stored sgid and both client credentials.
        PassportInternalUtils.getUserInfoBySgidNew(mContext, mClientId,mClientSecret, getSgid(), listener);

    }

    /**
     * 返回第三方的sdk的appid.
     */
    private String getThirdAppId() {
        String userId = LoginManagerFactory.getUserId(mContext);
        // Matching is by substring of the stored user id, and QQ is tested first, so an id
        // containing both "qq" and "weixin" yields the QQ app id.
        if (userId.contains("qq")) {
            return LoginManagerFactory.userEntity.getQqMobileAppId();
        } else if (userId.contains("weixin")) {
            return LoginManagerFactory.userEntity.getWeChatMobileAppId();
        }
        return null;
    }

    @Override
    public String getSgid() {
        String sgId =  PreferenceUtil.getSgid(mContext);
        Logger.i(TAG, "[getSgid] [call] sgId="+sgId);
        return sgId;
    }


    @Override
    public String getLastLoginType() {
        String lastLoginType = PreferenceUtil.getLastLoginType(mContext);
        Logger.i(TAG, "[getLastLoginType] [call] type="+lastLoginType);
        return lastLoginType;
    }

    @Override
    public void verifySgid(String sgid, final IResponseUIListener listener) {

        IResponseUIListener uiListener = new IResponseUIListener() {
            @Override
            public void onSuccess(JSONObject value) {
                Logger.i(TAG, "[verifySgid.onSuccess] result="+value);
                // A null response or one with empty text is reported as a format error rather than
                // a success.
                if (value == null || TextUtils.isEmpty(value.toString())) {
                    listener.onFail(PassportConstant.ERR_CODE_RESULT_FORMAT, "");
                    return;
                }

                if (listener != null)
                    listener.onSuccess(value);
            }

            @Override
            public void onFail(int errCode, String erroMsg) {
                Logger.i(TAG, "[verifySgid.onFail] errCode=" + errCode + ", errMsg=" + erroMsg);
                if (listener != null)
                    listener.onFail(errCode, erroMsg);
            }
        };
        // A null or empty sgid argument falls back to the stored sgid.
        if(TextUtils.isEmpty(sgid)) {
            sgid = getSgid();
        }
        Logger.i(TAG, "[verifySgid] [call] sgid="+sgid);

        long timestamp = System.currentTimeMillis();
        // Same signature scheme as requestUserInfo: MD5 over instance id, client id, client secret
        // and timestamp, with the same timestamp also sent.
        StringBuilder unEncode = new StringBuilder();
        unEncode.append(MobileUtil.getInstanceId(this.mContext));
        unEncode.append(this.mClientId);
        unEncode.append(this.mClientSecret);
        unEncode.append(Long.toString(timestamp));
        String verifyCode = CommonUtil.String2MD5(unEncode.toString());

        PassportHttpRequest request = new PassportHttpRequest(mContext,
                PassportInternalConstant.PASSPORT_URL_VERIFY_SGID, 11, 0,
                uiListener);
        request.addParam("sgid", sgid);
        request.addParam("client_id", this.mClientId);
        request.addParam("", Long.toString(timestamp));
        request.addParam("code", verifyCode);
        Logger.d(TAG, "[verifySgid] sgid=" + sgid);
        request.execute();
    }

    protected Activity getCurLoginActivity() {
        return curLoginActivity == null ? null : curLoginActivity.get();
    }
}
