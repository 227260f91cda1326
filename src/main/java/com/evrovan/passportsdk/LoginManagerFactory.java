package com.evrovan.passportsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.evrovan.passportsdk.entity.UserEntity;
import com.evrovan.passportsdk.util.PreferenceUtil;

import org.json.JSONObject;

/** Gives the login manager of a provider. */
public class LoginManagerFactory {
    public enum ProviderType { QQ, QQWAP, WECHAT, WEIBO, HUAWEI }

    public static UserEntity userEntity = new UserEntity();
    private static LoginManagerFactory instance;

    private LoginManagerFactory() {
    }

    public static synchronized LoginManagerFactory getInstance(Context context) {
        if (instance == null) instance = new LoginManagerFactory();
        return instance;
    }

    /**
     * Huawei signs in through HMS; the QQ, WeChat and Weibo sign-in SDKs are not in this build, so
     * their managers refuse the login.
     */
    public ILoginManager createLoginManager(Context context, UserEntity entity, ProviderType type) {
        userEntity = entity;
        if (type == ProviderType.HUAWEI) {
            return PassportHuaweiLoginManager.getInstance(context, entity.getClientId(), entity.getClientSecret());
        }
        return new UnavailableLoginManager(entity.getClientId(), entity.getClientSecret(), context, type);
    }

    /** Hands an activity result to the login that is waiting for it. */
    public static void onActivityResultData(int requestCode, int resultCode, Intent data, IResponseUIListener listener) {
        PassportHuaweiLoginManager huawei = PassportHuaweiLoginManager.peekInstance();
        if (huawei != null) huawei.onActivityResultData(requestCode, resultCode, data, listener);
    }

    /** The passport user id of the signed-in user ("" when none); it names the provider. */
    public static String getUserId(Context context) {
        try {
            return new JSONObject(PreferenceUtil.getUserinfo(context)).optString("userid");
        } catch (Exception e) {
            return "";
        }
    }

    private static class UnavailableLoginManager extends PassportLoginManager {
        private final ProviderType type;

        UnavailableLoginManager(String clientId, String clientSecret, Context context, ProviderType type) {
            super(context, clientId, clientSecret);
            this.type = type;
        }

        @Override
        public void login(Activity activity, String loginType, IResponseUIListener uiListener, boolean getThirdUser, boolean justForOpenId) {
            if (uiListener != null) uiListener.onFail(PassportConstant.ERR_CODE_UNAVAILABLE, type + " sign-in is not available");
        }
    }
}
