/*
 * Base for reporters that post to the stats server, holding a device id (udid) and an auth token
 * in static fields backed by shared preferences. The entry point is sendWithRetry. It signs up
 * when no udid is held and signs in when no token is held. It then calls the subclass's request
 * and maps the reply through handleSendResult. Results carry small status codes: 4 for success, 1
 * when credentials were cleared and the send should loop, and 0 for failure. signIn and signUp
 * post the device info as JSON with commonParams, which the constructor seeds and fillEventParams
 * or fillSignupParams refresh before each call.
 */
package com.evrovan.plus.report;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.evrovan.plus.SogouPlus;
import com.evrovan.plus.model.ApiResult;
import com.evrovan.plus.model.InvalidAppException;
import com.evrovan.plus.model.data.StringPair;
import com.evrovan.plus.util.JsonUtil;
import com.evrovan.plus.util.Logger2;
import com.evrovan.plus.util.NetworkUtil;
import com.evrovan.plus.util.PrefsUtil;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseReporter {
    private final static String TAG = BaseReporter.class.getCanonicalName();

    protected abstract ApiResult request(String url, Map<String ,String> params, byte[] data, String contentType);

    /**
     * Static, so all reporter instances share one udid and token. Each constructor reloads both
     * from preferences, using an empty string when a key is absent.
     */
    static volatile String udid = null;
    static volatile String token = null;
    /**
     * Server root, which a system property can override. API paths such as /api/v1/signin are
     * appended to it.
     */
    static String baseUrl = System.getProperty("translatepen.server", "https://stats.example");

    com.evrovan.plus.net.HttpClient httpClient;
    Context context;

    boolean verbose = false;

    /**
     * Query parameters for the signin and signup posts only. Event sends use the params map handed
     * to sendWithRetry instead.
     */
    private Map<String, String> commonParams = new HashMap<>();

    BaseReporter(Context context) {
        this.context = context;
        this.httpClient = new com.evrovan.plus.net.HttpClient(context);
        SharedPreferences pref = PrefsUtil.getPrefs(context);
        udid = pref.getString("sogouplus_udid", "");
        token = pref.getString("sogouplus_token", "");

        commonParams.put("appId", SogouPlus.getAppId());
        commonParams.put("channel", SogouPlus.getChannel());
        commonParams.put("osName", NetworkUtil.getInstance(context).getOsName());
        commonParams.put("appVer", NetworkUtil.getInstance(context).getAppVersion());
        commonParams.put("sdk", NetworkUtil.getInstance(context).getSdkVersion());

        Logger2.info(TAG, "init ReportManager, appId:" + SogouPlus.getAppId() + ", channel:" + SogouPlus.getChannel() + ", udId:" + udid);
    }

    // Returns 4 on success, 1 when the device has to sign up again, 0 on failure.
    private int signIn() {
        // Puts the current udid in udId, so the server can answer not-found for a device it does
        // not know.
        fillEventParams();

        byte[] json_body = JsonUtil.toJson(NetworkUtil.getInstance(context)).getBytes();
        ApiResult<StringPair> result = httpClient.postAs(
                baseUrl + "/api/v1/signin",
                commonParams,
                json_body,
                new TypeToken<ApiResult<StringPair>>(){}.getType(),
                verbose);

        if (result == null) {
            Logger2.error(TAG, "not valid response for signin");
            return 0;
        }
        // Not-found means the stored udid is unknown. Clearing it in memory and in prefs makes
        // sendWithRetry run signUp on its next pass, which is what the return value 1 signals.
        if (result.isNotFound()) {
            Logger2.error(TAG, "device not exists. try to signup");
            udid = "";
            PrefsUtil.getEditor(context).remove("sogouplus_udid").commit();
            return 1;
        }

        if (result.isError()) {
            Logger2.error(TAG, "signin failed. " + result.describe());
            // A forbidden reply escapes as InvalidAppException instead of a status code, so it
            // also propagates out of sendWithRetry. All other errors return 0.
            if (result.isForbidden()) {
                throw new InvalidAppException("signin failed. " + result.describe());
            }
            return 0;
        }

        // Only the pair's value, the token, is used here. An empty value counts as failure and
        // leaves the old token in place.
        String newToken = result.getData().getValue();
        if (!TextUtils.isEmpty(newToken)) {
            token = newToken;
            PrefsUtil.putString(context, "sogouplus_token", token);
            return 4;
        }
        Logger2.error(TAG, "token in signin response empty");
        return 0;
    }


    // Returns 4 on success, 0 on failure.
    private int signUp() {
        fillSignupParams();

        byte[] json_body = JsonUtil.toJson(NetworkUtil.getInstance(context)).getBytes();
        ApiResult<StringPair> result = httpClient.postAs(
                baseUrl + "/api/v1/signup",
                commonParams,
                json_body,
                new TypeToken<ApiResult<StringPair>>(){}.getType(),
                verbose);

        if (result == null) {
            Logger2.error(TAG, "not valid response for signup");
            return 0;
        }

        if (result.isError()) {
            Logger2.error(TAG, "signup failed. " + result.describe());
            if (result.isForbidden()) {
                throw new InvalidAppException("signup failed. " + result.describe());
            }
            return 0;
        }

        // Both the key (udid) and the value (token) must be non-empty. Otherwise nothing is stored
        // and 0 is returned.
        if (TextUtils.isEmpty(result.getData().getKey()) || TextUtils.isEmpty(result.getData().getValue())) {
            Logger2.error(TAG, "udId or token empty for signup");
            return 0;
        }

        udid = result.getData().getKey();
        token = result.getData().getValue();

        // commit writes synchronously, so the new udid and token are persisted before
        // sendWithRetry continues to the request.
        SharedPreferences pref = PrefsUtil.getPrefs(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("sogouplus_udid", udid);
        editor.putString("sogouplus_token", token);
        editor.commit();

        return 4;
    }

    private void fillSignupParams() {
        commonParams.put("ts", String.valueOf(System.currentTimeMillis()));
        // udId is removed so a signup never carries a device id left in the map by an earlier
        // signin.
        commonParams.remove("udId");
        commonParams.put("uid", SogouPlus.getUid());
        commonParams.put("sgId", SogouPlus.getSgId());
    }

    public static String getUdid() {
        return udid;
    }

    private void fillEventParams() {
        commonParams.put("ts", String.valueOf(System.currentTimeMillis()));
        commonParams.put("udId", udid);
        commonParams.put("uid", SogouPlus.getUid());
        commonParams.put("sgId", SogouPlus.getSgId());
    }

    @SuppressWarnings("unchecked")
    ApiResult sendWithRetry(String path, Map<String, String> params, byte[] data, String contentType) {
        // Each credential step may succeed at most once per call. If the same credential is
        // missing again, the loop breaks and status 0 is returned.
        boolean retriedUdId = false, retriedTokenSign = false;
        ApiResult ret;

        while (true) {
            // 如果udId为空，则生成udId
            if (TextUtils.isEmpty(udid)) {
                if (retriedUdId) {
                    ret = new ApiResult();
                    break;
                } else {
                    // Checked again under the lock, since another thread may have filled udid
                    // while this one waited.
                    synchronized (udid) {
                        if (TextUtils.isEmpty( udid)) {
                            if (signUp() != 4) {
                                ApiResult failed = new ApiResult();
                                failed.setStatusCode(0);
                                return failed;
                            }
                            retriedUdId = true;
                        }
                    }
                }
            }

            // 如果没有token，则登录生成token
            if (TextUtils.isEmpty(token)) {
                if (retriedTokenSign) {
                    ret = new ApiResult();
                    break;
                } else {
                    synchronized (token) {
                        if (TextUtils.isEmpty(token)) {
                            int signinRet = signIn();
                            // Status 1 means signIn cleared the udid. continue restarts the loop
                            // so signUp runs and supplies a fresh udid and token before the
                            // request.
                            if (signinRet == 1) {
                                retriedTokenSign = true;
                                continue;
                            } else if (signinRet != 4) {
                                ApiResult failed = new ApiResult();
                                failed.setStatusCode(0);
                                return failed;
                            }
                            retriedTokenSign = true;
                        }
                    }
                }
            }

            // An unauthorized or not-found reply comes back as 1 after its credentials were
            // cleared, so the loop repeats signin or signup. Any other status, 0 or 4, is returned
            // at once.
            ret = handleSendResult(request(path, params, data, contentType));
            // 1 means the credentials were cleared and the request is retried
            if (ret.getStatusCode() != 1) {
                return ret;
            }
        }

        // Reached only through a break, when a credential was needed a second time in one call.
        ret.setStatusCode(0);
        return ret;
    }

    private ApiResult handleSendResult(ApiResult result) {
        ApiResult ret;
        // No valid response maps to a new ApiResult with status 0.
        if (result == null) {
            Logger2.error(TAG, "not valid response for send event");
            ret = new ApiResult();
            ret.setStatusCode(0);
            return ret;
        }

        if (result.isError()) {
            Logger2.error(TAG, "error sent to event api. " + result.describe());
            // Unauthorized clears only the token, so the next pass signs in. Not-found clears both
            // udid and token, so the next pass signs up. Both mark the result 1 for sendWithRetry
            // to loop.
            if (result.isUnauthorized()) {
                Logger2.info(TAG, "token expired, try signin");
                token = "";
                PrefsUtil.remove(context, "sogouplus_token");
                result.setStatusCode(1);
            } else if (result.isNotFound()) {
                Logger2.info(TAG, "udid not found, try signup");
                udid = "";
                token = "";
                PrefsUtil.getEditor(context).remove("sogouplus_udid").remove("sogouplus_token").commit();
                result.setStatusCode(1);
            } else {
                result.setStatusCode(0);
            }
        } else {
            // A non-error reply is reused with status 4, overwriting whatever code it carried.
            result.setStatusCode(4);
        }
        return result;
    }
}
