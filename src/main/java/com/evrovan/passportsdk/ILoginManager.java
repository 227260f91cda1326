package com.evrovan.passportsdk;

import android.app.Activity;
import android.text.TextUtils;

/** One way of signing in to the passport (a provider), and the account calls that go with it. */
public interface ILoginManager {
    void login(Activity activity, String type, IResponseUIListener uiListener, boolean getThirdUser, boolean justForOpenId);

    void login(Activity activity, String type, IResponseUIListener uiListener, boolean getThirdUser);

    void requestUserInfo(String[] fields, IResponseUIListener listener);

    void requestUserWithSgUnionId(IResponseUIListener listener);

    String getSgid();

    String getLastLoginType();

    void verifySgid(String sgid, IResponseUIListener listener);

    void logout();

    void getUserInfo(IResponseUIListener uiListener);

    String getThirdPartOpenId();

    void destroy();

    /** Joins the requested user-info field names into the comma list the passport reads. */
    class FieldJoiner {
        public static String join(String[] fields) {
            return fields == null ? "" : TextUtils.join(",", fields);
        }
    }
}
