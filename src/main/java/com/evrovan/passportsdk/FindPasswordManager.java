/*
 * Builds the find-password address from the passport page, this manager's client id and, when it
 * is set, the return URL of the UserEntity that LoginManagerFactory last took. It opens that
 * address with an ACTION_VIEW intent, and a failure to start a viewer is reported to the listener
 * as ERR_CODE_UNAVAILABLE.
 */
package com.evrovan.passportsdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/** Opens the passport's find-password page in a browser. */
public class FindPasswordManager {
    private static FindPasswordManager instance;
    private final String clientId;

    private FindPasswordManager(String clientId) {
        this.clientId = clientId;
    }

    /**
     * The first call fixes clientId and later calls return that instance with their arguments
     * ignored; clientSecret is never kept.
     */
    public static synchronized FindPasswordManager getInstance(String clientId, String clientSecret) {
        if (instance == null) instance = new FindPasswordManager(clientId);
        return instance;
    }

    public void findPswOnUI(Activity activity, IResponseUIListener listener) {
        String ru = LoginManagerFactory.userEntity.getFindPasswordReturnUrl();
        Uri.Builder uri = Uri.parse(PassportInternalConstant.PASSPORT_URL_FINDPSW).buildUpon().appendQueryParameter("client_id", clientId);
        if (ru != null) uri.appendQueryParameter("ru", ru);
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri.build()));
        } catch (Exception e) {
            listener.onFail(PassportConstant.ERR_CODE_UNAVAILABLE, e.getMessage());
        }
    }
}
