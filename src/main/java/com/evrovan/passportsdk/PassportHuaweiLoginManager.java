/*
 * Signs a user in with a Huawei ID through the HMS client and trades the resulting access token
 * for a passport session. login and logout set loginState and, if the client isn't connected yet,
 * start a connection; onConnected then resumes sign-in or sign-out by that state. A sign-in result
 * either posts the account to the passport auth endpoint or opens an authorization screen. That
 * screen's result, like that of a connection-error resolution screen, comes back through
 * onActivityResultData. Outcomes end in notifySuccess or notifyFailure, which call the pending
 * listener once and clear it.
 */
package com.evrovan.passportsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.api.HuaweiApiAvailability;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.ResultCallback;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.api.hwid.HuaweiId;
import com.huawei.hms.support.api.hwid.HuaweiIdSignInOptions;
import com.huawei.hms.support.api.hwid.SignInHuaweiId;
import com.huawei.hms.support.api.hwid.SignInResult;
import com.huawei.hms.support.api.hwid.SignOutResult;
import com.evrovan.passportsdk.activity.HuaweiAssistActivity;
import com.evrovan.passportsdk.entity.BaseExtraEntity;
import com.evrovan.passportsdk.http.PassportHttpRequest;
import com.evrovan.passportsdk.util.CommonUtil;
import com.evrovan.passportsdk.util.Logger;
import com.evrovan.passportsdk.util.MobileUtil;
import com.evrovan.passportsdk.util.PreferenceUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 华为帐号登录模块
 */
public class PassportHuaweiLoginManager extends BaseLoginManager implements HuaweiApiClient.ConnectionCallbacks, HuaweiApiClient.OnConnectionFailedListener {
    private static final String logTag = "";
    private static PassportHuaweiLoginManager instance = null;

    /**
     * 0 until first use, 1 while a login is pending, 2 while a logout is pending; onConnected
     * reads it to pick the step to resume.
     */
    private int loginState = 0;
    /**
     * Pending caller listener; set by login or onActivityResultData and cleared after its first
     * callback, so later results for the same attempt are dropped.
     */
    private IResponseUIListener uiListener;
    private String mobileAppId;
    private String instanceId;
    private boolean thirdUser;
    /**
     * True while a resolution screen for a connection failure is open, so further failures in that
     * time don't open another; reset in onActivityResultForResolve.
     */
    protected boolean isResolving = false;
    private String loginHint;

    /**
     * Carries the access token, open id and display name from sign-in until doLoginTransaction
     * sends them; its mobileAppId is set once at construction.
     */
    private BaseExtraEntity accountEntity = new BaseExtraEntity();

    protected HuaweiApiClient huaweiClient;

    public IResponseUIListener getUiListener() {
        return uiListener;
    }

    private PassportHuaweiLoginManager(Context context, String clientId, String clientSecret) {
        super(clientId, clientSecret, context);
        this.instanceId = MobileUtil.getInstanceId(mContext);
        try {
            ApplicationInfo appInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            this.mobileAppId = appInfo.metaData.getString("");
            Logger.d(logTag, "HuaWeiLoginMananger mobileAppId=" + this.mobileAppId);
            if (!TextUtils.isEmpty(this.mobileAppId)) {
                // Keeps the text between the first and second '=', e.g. "appid=123" gives "123".
                this.mobileAppId = this.mobileAppId.split("=")[1];
            }
            Logger.d(logTag, "HuaWeiLoginMananger realMobileAppId=" + this.mobileAppId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.accountEntity.setMobileAppId(this.mobileAppId);

        HuaweiIdSignInOptions.Builder signInOptionsBuilder = new HuaweiIdSignInOptions.Builder(HuaweiIdSignInOptions.DEFAULT_SIGN_IN);
        HuaweiIdSignInOptions signInOptions = signInOptionsBuilder.build();
        // The client registers this object for connection callbacks, so onConnected,
        // onConnectionSuspended and onConnectionFailed drive the flow after each connect.
        huaweiClient = new HuaweiApiClient.Builder(context)
                .addApi(HuaweiId.SIGN_IN_API, signInOptions)
                .addScope(HuaweiId.HUAEWEIID_BASE_SCOPE)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }

    /**
     * Created once; later calls return the existing instance and ignore their arguments until
     * destroy clears it.
     */
    public static synchronized PassportHuaweiLoginManager getInstance(Context context, String clientId, String clientSecret) {
        if (instance == null) {
            instance = new PassportHuaweiLoginManager(context, clientId, clientSecret);
        }
        return instance;
    }

    /**
     * Returns the instance without creating one, so it is null before getInstance or after
     * destroy.
     */
    public static synchronized PassportHuaweiLoginManager peekInstance() {
        return instance;
    }

    @Override
    public void login(Activity activity, String type, IResponseUIListener uiListener, boolean getThirdUser) {
        Logger.i(logTag, "##login## [login] [call] activity=" + activity.getLocalClassName() + ", getThirdUser=" + getThirdUser);
        // activity must be non-null, as its class name is logged above; it is held weakly for the
        // later sign-in and reconnect calls.
        super.curLoginActivity = new WeakReference<>(activity);
        this.loginHint = type;
        this.uiListener = uiListener;
        this.thirdUser = getThirdUser;
        // State is stored before connecting so onConnected knows to start sign-in if the
        // connection completes later.
        this.loginState = 1;
        if (!checkAndConnect()) {
            return;
        }
        startSignIn();
    }

    /**
     * 已连接则直接返回true走登录逻辑,
     * 否则发起连接, 连接成功后在onConnected方法中继续处理.
     */
    private boolean checkAndConnect() {
        if (!huaweiClient.isConnected()) {
            Logger.d(logTag, "checkAndConnect start to connect huaweiClient");
            // Passes the login activity, which is null if it has been collected.
            huaweiClient.connect(getCurLoginActivity());
            return false;
        }
        return true;
    }

    private void startSignIn() {
        // The result arrives in SignInCallback.
        HuaweiId.HuaweiIdApi.signIn(getCurLoginActivity(), huaweiClient).setResultCallback(new SignInCallback());
    }

    private void copyAccountValue(SignInHuaweiId account) {
        Logger.d(logTag, "copyAccountValue account=" + account);
        // A null account leaves accountEntity unchanged, so a following doLoginTransaction sends
        // whatever values it already held.
        if (account == null) {
            return;
        }
        this.accountEntity.setAccessToken(account.getAccessToken());
        this.accountEntity.setUid(account.getOpenId());
        this.accountEntity.setUniqname(account.getDisplayName());
    }

    private void doLoginTransaction() {
        Logger.d(logTag, "doLoginTransation enter");
        //登录sg passport
        PassportHttpRequest request = new PassportHttpRequest(mContext,
                PassportInternalConstant.PASSPORT_URL_AUTH_HUAWEI,
                11, 0, new IResponseUIListener() {
            public void onSuccess(JSONObject result) {
                try {
                    Logger.i(logTag, "[doLoginTransation.onSuccess] [login sg passport] result=" + result);

                    UserInfoManager.getInstance(mContext).writeUserInfo(result, false);
                    // sgid is stored only when the response contains it; otherwise any earlier
                    // stored sgid stays.
                    if (result.has("sgid")) {
                        PreferenceUtil.setSgid(mContext, result.getString("sgid"));
                    }
                    // The Huawei open id becomes the third-party open id that getThirdPartOpenId
                    // returns.
                    PreferenceUtil.setThirdPartOpenId(mContext, accountEntity.getUid());
                    String userInfo = result.toString();
                    PreferenceUtil.setUserinfo(mContext, userInfo, LoginManagerFactory.ProviderType.HUAWEI.toString());
                    notifySuccess(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            public void onFail(int errCode, String erroMsg) {
                Logger.i(logTag, "[doLoginTransation.onFail] [login sg passport] errCode=" + errCode + ", errMsg=" + erroMsg);
                notifyFailure(errCode, erroMsg);
            }
        });

        // Insertion order is kept, and only the six entries put before getParamsMD5 are covered by
        // code; uniqname and third_appid are added afterwards and are not part of the hashed set.
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

        params.put("access_token", accountEntity.getAccessToken());
        params.put("client_id", this.mClientId);
        params.put("expires_in", "");
        params.put("instance_id", this.instanceId);
        params.put("isthird", "1");
        params.put("openid", accountEntity.getUid());

        String verifyCode = CommonUtil.getParamsMD5(params, mClientSecret);
        params.put("code", verifyCode);
        params.put("uniqname", accountEntity.getUniqname());
        params.put("third_appid", this.mobileAppId);
        request.setParams(params);
        request.execute();
    }

    @Override
    public void logout() {
        // Marks a pending logout so that, if a connection has to be started first, onConnected
        // resumes with sign-out.
        this.loginState = 2;
        // checkAndConnect has already begun connecting when it returns false; the sign-out then
        // runs from onConnected.
        if (!checkAndConnect()) {
            Logger.d(logTag, "logout failed,Reason: Huaweiapiclient not connected.");
            return;
        }
        //调用华为退出API, 成功后再退出passport服务器
        startSignOut();
    }

    private void startSignOut() {
        HuaweiId.HuaweiIdApi.signOut(huaweiClient).setResultCallback(new SignOutCallback());
    }

    private void doLoginOutTransaction() {
        Logger.d(logTag, "doLoginOutTransaction enter");
        // No listener is given because the server's answer is not used.
        PassportHttpRequest request = new PassportHttpRequest(mContext,
                PassportInternalConstant.PASSPORT_URL_LOGOUT,
                11, 0, null);

        // The sgid is read before the preferences below are cleared, since the request needs it.
        String sgid = PreferenceUtil.getSgid(mContext);
        Logger.i(logTag, "##doLoginOutTransaction## [doLoginOutTransaction] [call] sgid=" + sgid + ", clientId=" + mClientId);

        // LinkedHashMap keeps the order client_id, instance_id, sgid for the hash; code is
        // appended last.
        HashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("client_id", this.mClientId);
        params.put("instance_id", this.instanceId);
        params.put("sgid", sgid);
        String verifyCode = CommonUtil.getParamsMD5(params, mClientSecret);
        params.put("code", verifyCode);
        request.setParams(params);
        // Local user info, open id and sgid are cleared before the request runs, so the device is
        // logged out locally whatever the server answers.
        UserInfoManager.getInstance(mContext).clearUserInfo();
        PreferenceUtil.removeThirdPartOpenId(mContext);
        PreferenceUtil.removeUserinfo(mContext);
        PreferenceUtil.removeSgid(mContext);
        request.execute();  //无需回调结果.
    }

    @Override
    public void getUserInfo(IResponseUIListener uiListener) {
        String userinfo = PreferenceUtil.getUserinfo(mContext);
        // Reads only the cached JSON with no network call; an empty cache and unparsable text map
        // to two different error codes.
        if (userinfo != null && !TextUtils.isEmpty(userinfo)) {
            try {
                JSONObject jsonObject = new JSONObject(userinfo);
                uiListener.onSuccess(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
                uiListener.onFail(PassportConstant.ERR_CODE_RESULT_FORMAT, "用户信息格式不正确");
            }
        } else {
            uiListener.onFail(PassportConstant.ERR_CODE_USERINFO_NO_CONTENT, "没有用户信息");
        }
    }

    @Override
    public String getThirdPartOpenId() {
        return PreferenceUtil.getThirdPartOpenId(mContext);
    }

    /**
     * 华为服务连接成功后, 按loginState继续登录或退出.
     */
    @Override
    public void onConnected() {
        Logger.d(logTag, "onConnected loginState=" + this.loginState);
        if (this.loginState == 1) { //需要login
            startSignIn();
        } else if (this.loginState == 2) {  //需调退出
            startSignOut();
        }
    }

    /**
     * Each pending listener is called at most once, as it is cleared after use. logout doesn't set
     * a listener, so sign-out failures reach only one still pending from a login.
     */
    private void notifySuccess(JSONObject result) {
        HuaweiAssistActivity.finishCurrent(); //确保华为界面可以退出
        if (uiListener != null) {
            uiListener.onSuccess(result);
            uiListener = null;
        }
    }

    private void notifyFailure(int errorCode, String errorMsg) {
        HuaweiAssistActivity.finishCurrent(); //确保华为界面可以退出
        if (uiListener != null) {
            uiListener.onFail(errorCode, errorMsg);
            uiListener = null;
        }
    }

    /**
     * service discontinued, reconnect while a login is pending.
     */
    @Override
    public void onConnectionSuspended(int cause) {
        // Only uiListener is checked, not loginState, so a pending logout with no listener isn't
        // reconnected here.
        if (this.uiListener == null) {
            return;
        }
        Logger.d(logTag, "onConnectionSuspended loginState=" + this.loginState + ",cause=" + cause);
        huaweiClient.connect(getCurLoginActivity());
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Logger.d(logTag, "onConnectionFailed loginState=" + this.loginState
                + ",isResolve=" + this.isResolving
                + ",errorCode=" + result.getErrorCode());

        if (this.isResolving) {// Attempts to resolve connection failure have been performed.
            return;
        }
        // A user-resolvable error opens the resolution screen under request code 1000, whose
        // result returns through onActivityResultData; any other error fails with the HMS error
        // code and an empty message.
        if (HuaweiApiAvailability.getInstance().isUserResolvableError(result.getErrorCode())) {
            Logger.e(logTag, "onConnectionFailed resolveError");
            HuaweiAssistActivity.startErrorResolution(this.mContext, result.getErrorCode(), 1000); // Resolve the connection failure on the HUAWEI ID client.
            this.isResolving = true;
        } else {
            this.notifyFailure(result.getErrorCode(), "");
        }
    }

    @Override
    public void destroy() {
        Logger.d(logTag, "destroy enter");
        // Clearing the static reference makes the next getInstance build a new manager and client.
        instance = null;
        uiListener = null;
        if (huaweiClient != null) {
            huaweiClient.disconnect();
            huaweiClient = null;
        }
    }


    /**
     * resolve错误与登录认证通过统一的地方进行处理.
     */
    public void onActivityResultData(int requestCode, int resultCode, Intent data, IResponseUIListener uiListener) {
        Logger.d(logTag, "onActivityResultData requestCode=" + requestCode + ",resultCode=" + resultCode);
        // 1001 is the authorization screen started from SignInCallback on status 2002, 1000 the
        // connection-resolution screen; other request codes are ignored.
        if (requestCode == 1001) {
            // The listener passed here replaces the stored one, so the caller of this method
            // receives the outcome.
            this.uiListener = uiListener;
            // -11 is the fallback code used whenever no status code is available.
            int errCode = -11;
            if (resultCode == Activity.RESULT_OK) {
                Logger.d(logTag, "onActivityResultData user has authorized!");
                // Obtain the authorization result from the intent of the HUAWEI ID authorization response.
                SignInResult result = HuaweiId.HuaweiIdApi.getSignInResultFromIntent(data);
                if (result == null) {
                    Logger.d(logTag, "onActivityResultData result null");
                    this.notifyFailure(errCode, "");
                    return;
                }
                if (result.isSuccess()) { // The authorization is successful.
                    Logger.d(logTag, "onActivityResultData user authorization successful, return account information");
                    this.copyAccountValue(result.getSignInHuaweiId());
                    // From here the flow matches a direct sign-in success in SignInCallback.
                    doLoginTransaction();
                } else { // The authorization fails.
                    if (result.getStatus() != null) {
                        errCode = result.getStatus().getStatusCode(); // errCode for failure
                    }
                    String errMsg = PassportConstant.ERROR_MSG_DEFAULT;
                    if (result.getStatus() != null) {
                        errMsg = result.getStatus().getStatusMessage();
                    }
                    Logger.d(logTag, "onActivityResultData failed authorization! errCode=" + errCode + ",errMsg=" + errMsg);
                    this.notifyFailure(errCode, errMsg);
                }
            } else {
                Logger.d(logTag, "onActivityResultData user not authorized!");
                this.notifyFailure(errCode, "");
            }
        } else if (requestCode == 1000) {
            onActivityResultForResolve(resultCode, data);
        }
    }

    protected void onActivityResultForResolve(int resultCode, Intent data) {
        Logger.d(logTag, "onActivityResultForResolve loginState=" + this.loginState + ",resultCode=" + resultCode + ",isResolve=" + this.isResolving);
        isResolving = false; // Attempt to resolve a connection failure only once
        if (resultCode == Activity.RESULT_OK) {  //connect成功
            // RESULT_OK alone doesn't mean success: the extra carries the resolution outcome, data
            // must be non-null here, and a missing extra reads as -1 and fails with -11.
            final int result = data.getIntExtra("intent.extra.RESULT", -1);  //返回错误码.
            if (result == 0) { //没有返回错误码, 未连接时重新连接.
                Logger.d(logTag, "onActivityResultForResolve error resolved successfully!");
                // Connecting only when idle avoids a second connect; once connected, onConnected
                // resumes login or logout by loginState.
                if (!huaweiClient.isConnecting() && !huaweiClient.isConnected()) {
                    huaweiClient.connect(getCurLoginActivity());
                }
            } else if (result == 13) { //取消
                Logger.d(logTag, "onActivityResultForResolve resolve error process canceled by user!");
                // Cancellation is reported as -7, distinct from the -11 used for every other
                // failure in this method.
                this.notifyFailure(-7, "");
            } else if (result == 8) { //内部返回错误码
                Logger.d(logTag, "onActivityResultForResolve internal error occurred, recommended retry.");
                this.notifyFailure(-11, "");
            } else {  //其他异常
                Logger.d(logTag, "onActivityResultForResolve other error codes.");
                this.notifyFailure(-11, "");
            }
        } else {  //resolve异常
            Logger.d(logTag, "onActivityResultForResolve an error occurred invoking the solution!");
            this.notifyFailure(-11, "");
        }
    }

    /**
     * Used by startSignOut; a zero status code leads to the passport logout request.
     */
    private class SignOutCallback implements ResultCallback<SignOutResult> {
        @Override
        public void onResult(SignOutResult result) {
            handleSignOutResult(result);
        }

        /**
         * 处理退出登录的结果, 成功后再退出passport服务器.
         *
         * @param result 退出登陆调用result.
         */
        public void handleSignOutResult(SignOutResult result) {
            Status status = result.getStatus();
            Logger.d(logTag, "signOut.onResult status=" + status);
            // A missing status is treated as failure with code -11.
            if (status == null) {
                notifyFailure(-11, "");
                return;
            }
            if (status.getStatusCode() == 0) { // 处理自己的业务
                Logger.d(logTag, "signOut.onResult Successful!");
                doLoginOutTransaction();
            } else {
                Logger.d(logTag, "signOut.onResult Faild!");
                notifyFailure(status.getStatusCode(), status.getStatusMessage());
            }
        }
    }

    /**
     * login请求授权的回调.
     */
    private class SignInCallback implements ResultCallback<SignInResult> {
        @Override
        public void onResult(SignInResult result) {
            handleSignInResult(result);
        }

        /**
         * @param result 登陆返回结果.
         */
        public void handleSignInResult(SignInResult result) {
            if (result == null) { // Check that the result of the call is null.
                Logger.d(logTag, "signIn.onResult result null");
                notifyFailure(-11, "");
                return;
            }
            Status status = result.getStatus(); // Obtain the status of the sign-in result.
            Logger.d(logTag, "signIn.onResult status=" + status);
            if (status != null && status.isSuccess()) { // true indicates that the user has signed in and authorized the app.
                Logger.d(logTag, "Login successful!");
                // Obtain the ID information of the signed-in HUAWEI ID.
                copyAccountValue(result.getSignInHuaweiId());
                doLoginTransaction();
            } else {
                int errCode;
                if (status == null) {
                    errCode = -11;
                } else {
                    errCode = status.getStatusCode();
                }
                if (errCode == 2002) { // Account is logged in and requires user authorization.
                    Logger.d(logTag, "Account is logged in and requires user authorization!");
                    Intent intent = result.getData();
                    if (intent != null) {
                        // The authorization screen's result comes back via onActivityResultData
                        // with request code 1001; a missing intent fails with -11.
                        HuaweiAssistActivity.startHmsScreen(mContext, intent, 1001);
                    } else {
                        notifyFailure(-11, "");
                    }
                } else if (errCode == 2005) {
                    // 2005 is the one status code passed through unchanged to the listener.
                    notifyFailure(errCode, "");
                } else { // 其他状态码统一按失败处理.
                    notifyFailure(-11, "");
                }
            }
        }
    }
}
