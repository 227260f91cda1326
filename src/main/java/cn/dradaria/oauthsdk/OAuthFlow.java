/*
 * Drives an OAuth authorization-code login. The login method validates the shared OAuthInfo,
 * forces the response type to "code" and picks one of three routes. If no capable account app is
 * installed, it opens the web login activity. If the app is present but no account is signed in,
 * it launches the account app's intro screen. Otherwise it asks the account service over a binder
 * for an access token on a background task, then exchanges that token with the API for a code.
 * Every outcome of exchangeToken is posted to the main thread, and the ResponseForwarder's
 * onSuccess and onError pass results on and then release the service connection.
 */
package cn.dradaria.oauthsdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.dradaria.remote.ServiceHolder;
import cn.dradaria.oauthsdk.api.ApiClient;
import cn.dradaria.oauthsdk.api.ApiResponse;
import cn.dradaria.oauthsdk.response.LoginCallback;
import cn.dradaria.oauthsdk.response.OAuthResponse;
import cn.dradaria.oauthsdk.response.TokenCallback;
import cn.dradaria.oauthsdk.service.AsyncServiceRequest;
import cn.dradaria.oauthsdk.service.OAuthAccountService;
import cn.dradaria.oauthsdk.service.OAuthServiceConnector;
import cn.dradaria.oauthsdk.ui.WebOAuthActivity;
import cn.dradaria.oauthsdk.utils.BundleUtils;
import cn.dradaria.oauthsdk.utils.ConnectionUtils;

import java.util.LinkedHashMap;
import java.util.Map;

public class OAuthFlow implements Authenticator {
    private OAuthInfo info;
    private AuthProvider provider;
    /**
     * Set by validate and cleared by release.
     */
    private LoginCallback callback;
    /**
     * Created anew on each login and disconnected by release; dispatch runs its binder task
     * through it.
     */
    private OAuthServiceConnector serviceClient;
    /**
     * Rebuilt by each dispatch around a new forwarder, then handed to whichever activity or
     * exchange handles the login.
     */
    private OAuthResponse response;
    /**
     * Bound to the main looper, so notifyResult delivers callbacks on the UI thread whichever
     * worker thread produced them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public OAuthFlow(OAuthInfo info) {
        this.info = info;
        this.provider = new DefaultAuthProvider();
    }

    @Override
    public void login(LoginCallback callback, Context context) {
        validate(info, callback);
        // This changes the caller's OAuthInfo, so later bundles and the web activity see the code
        // response type; validate runs first, so an invalid info is rejected before any change.
        info.setResponseType("code");
        this.serviceClient = new OAuthServiceConnector(context);
        // The callback is cast to TokenCallback, so a LoginCallback that does not also implement
        // it fails here with a ClassCastException.
        dispatch((TokenCallback) callback, context);
    }

    /**
     * The checks run in order, so a null info is reported before a missing client id or redirect
     * uri; the callback is stored only when all of them pass.
     */
    private void validate(OAuthInfo info, LoginCallback callback) {
        if (info == null) {
            throw new IllegalArgumentException("oauthinfo is null");
        }
        if (TextUtils.isEmpty(info.getClientId())) {
            throw new IllegalArgumentException("client_id is null");
        }
        if (TextUtils.isEmpty(info.getRedirectUri())) {
            throw new IllegalArgumentException("redirect_uri is empty");
        }
        this.callback = callback;
    }

    private void dispatch(TokenCallback callback, Context context) {
        final Context appContext = context;
        final ResponseForwarder forwarder = new ResponseForwarder(info, callback);
        this.response = new OAuthResponse(forwarder);

        final boolean online = ConnectionUtils.isAccountAppInstalled(context);
        final boolean capable = ConnectionUtils.isOAuthSupported(context);
        // Without a usable account app, fall back to the web login page
        if (!online || !capable) {
            startWebLogin(context, info, response);
            return;
        }

        // An installed account app with no signed-in account gets its intro screen, carrying the
        // OAuthInfo as extras, instead of the web page.
        final boolean valid = ConnectionUtils.isAccountLoggedIn(context);
        if (!valid) {
            Bundle extras = BundleUtils.toBundle(info);
            startAccountIntro(context, response, extras);
            return;
        }

        // Ask the account service for an access token, then exchange it for an authorization code
        AsyncServiceRequest task = new AsyncServiceRequest() {
            @Override
            protected void invokeService(ServiceHolder serviceHolder) {
                Bundle requestBundle = BundleUtils.toBundle(info);
                Bundle result = new Bundle();
                try {
                    // A null binder makes asInterface return null; the exception that follows
                    // lands in the catch below, which also covers a RemoteException from the call.
                    OAuthAccountService service = OAuthAccountService.Stub.asInterface(serviceHolder.getBinder(0));
                    service.requestAuthorize(requestBundle, result);
                    // The empty default sends a missing key and an empty token down the same path,
                    // back to the intro screen.
                    String token = result.getString("oauth_access_token", "");
                    if (TextUtils.isEmpty(token)) {
                        Bundle extras = BundleUtils.toBundle(info);
                        startAccountIntro(appContext, response, extras);
                        return;
                    }
                    // exchangeToken calls the API synchronously; here it runs inside the task's
                    // doInBackground.
                    exchangeToken(result, response);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure on this route, including an exception thrown by the API call
                    // inside exchangeToken, falls back to web login.
                    startWebLogin(appContext, info, response);
                }
            }
        };
        serviceClient.execute(task);
    }

    private void exchangeToken(Bundle bundle, TokenCallback callback) {
        // The token is checked again because onBundle passes in bundles that may be null or lack a
        // token; either case is reported as a user cancel with code 3010.
        if (bundle == null || TextUtils.isEmpty(bundle.getString("oauth_access_token", ""))) {
            notifyResult(callback, null, new OAuthError("3010", "login_cancel"));
            return;
        }
        String token = bundle.getString("oauth_access_token", "");
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("access_token", token);
        params.put("client_id", info.getClientId());
        params.put("scope", info.getScope());
        params.put("state", info.getState());
        // This local shadows the response field; from here on the name means the API reply.
        ApiResponse response = ApiClient.getInstance().requestAuthCode(params);
        int status = response.getCode();
        // A non-zero status or missing data is reported with the status as the error code, for
        // example status 5 gives code "5".
        if (status != 0 || response.getData() == null) {
            notifyResult(callback, null, new OAuthError(String.valueOf(status), response.getMessage()));
            return;
        }
        try {
            // These casts throw if the reply holds non-string values, and the catch turns that
            // into a json exception error.
            String tokenStr = (String) response.getValue("code");
            Map<String, String> values = new LinkedHashMap<String, String>();
            values.put("code", tokenStr);
            values.put("state", (String) response.getValue("state"));
            notifyResult(callback, new OAuthToken(values), null);
        } catch (Exception e) {
            e.printStackTrace();
            notifyResult(callback, null, new OAuthError("json exception", "json exception"));
        }
    }

    /**
     * The token wins when both are given; with both null the posted runnable does nothing.
     */
    private void notifyResult(TokenCallback callback, final OAuthToken token, final OAuthError error) {
        final TokenCallback tokenCallback = callback;
        Runnable r = new Runnable() {
            @Override
            public void run() {
                if (token != null) {
                    tokenCallback.onSuccess(token);
                    return;
                }
                if (error != null) {
                    tokenCallback.onError(error);
                }
            }
        };
        handler.post(r);
    }

    /**
     * OAuthInfo must be Serializable and OAuthResponse Parcelable to travel as these extras.
     */
    private void startWebLogin(Context context, OAuthInfo info, OAuthResponse response) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("oauthinfo", info);
        bundle.putParcelable("oauth_response", response);
        intent.putExtras(bundle);
        intent.setClass(context, WebOAuthActivity.class);
        context.startActivity(intent);
    }

    /**
     * Skips a null connector.
     */
    private void release() {
        if (serviceClient != null) {
            serviceClient.disconnect();
        }
        if (callback != null) {
            callback = null;
        }
    }

    private void startAccountIntro(Context context, OAuthResponse response, Bundle extras) {
        Intent intent = new Intent();
        // The action and an explicit class name are both set, so the intent targets that one
        // activity in the account app's package.
        intent.setAction("cn.dradaria.account.OAUTH_ACTION");
        intent.putExtra("packagename", context.getPackageName());
        intent.putExtra("SDK_VERSION", "1.0.3");
        // The package name and SDK version go into both the intent and the extras, which are added
        // after and so win; oauth_response is put last, so it overrides any same key in the
        // extras.
        if (extras != null) {
            extras.putString("packagename", context.getPackageName());
            extras.putString("SDK_VERSION", "1.0.3");
            intent.putExtras(extras);
        }
        intent.setClassName("cn.dradaria.accounts", "cn.dradaria.accounts.AccountIntroActivity");
        intent.putExtra("oauth_response", response);
        context.startActivity(intent);
    }

    /**
     * Wraps the caller's TokenCallback: final results are forwarded and followed by release, while
     * bundles returned by activities start a new token exchange.
     */
    class ResponseForwarder extends ForwardingCallback {

        public ResponseForwarder(OAuthInfo info, TokenCallback callback) {
            super(callback);
        }

        @Override
        public void onBundle(Bundle bundle) {
            final Bundle b = bundle;
            // A separate thread runs the blocking API call in exchangeToken, and its result goes
            // to a new OAuthResponse around this forwarder.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    exchangeToken(b, new OAuthResponse(ResponseForwarder.this));
                }
            }).start();
        }

        @Override
        public void onError(OAuthError error) {
            delegate.onError(error);
            release();
        }

        @Override
        public void onSuccess(OAuthToken token) {
            delegate.onSuccess(token);
            release();
        }

        @Override
        public void onUserInfo(UserInfo userinfo) {
            delegate.onUserInfo(userinfo);
        }

        /**
         * Left empty, so this signal is dropped.
         */
        @Override
        public void onBundleDone(Bundle bundle) {}
    }

}
