/*
 * Wraps the app's HTTP backend. Each public method fills a sorted TreeMap of parameters, lets
 * SignUtil add a signature, and sends the result on one shared OkHttpClient as a signed query
 * string, a form body or a multipart body. Requests run asynchronously through enqueue. A
 * go/handleCallback pair then reads the reply envelope and hands the data object or array to the
 * caller's success lambda, or a message (plus a code for go4/go5) to fail. A 407 code triggers
 * forceLogout, which clears stored credentials and opens LoginActivity. State shared between calls
 * is contextM, which userDao and forceLogout depend on, and the offline flag.
 */
package com.evrovan.teemo.translatepen.api

import android.content.Context
import android.content.Intent
import android.os.Build
import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.evrovan.passportsdk.PassportLoginManager
import com.evrovan.teemo.bluetooth.BlueManager
import com.evrovan.teemo.k.util.d
import com.evrovan.teemo.k.util.e
import com.evrovan.teemo.k.util.w
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.BASE_URL
import com.evrovan.teemo.translatepen.bean.AppUpdateBean
import com.evrovan.teemo.translatepen.bean.CareerDatail
import com.evrovan.teemo.translatepen.bean.CloudCreateResult
import com.evrovan.teemo.translatepen.bean.CloudListResult
import com.evrovan.teemo.translatepen.bean.Language
import com.evrovan.teemo.translatepen.bean.LocationBean
import com.evrovan.teemo.translatepen.bean.LogBean
import com.evrovan.teemo.translatepen.bean.RemoteCloud
import com.evrovan.teemo.translatepen.bean.ReportResult
import com.evrovan.teemo.translatepen.bean.ShareInfo
import com.evrovan.teemo.translatepen.bean.UpdateBean
import com.evrovan.teemo.translatepen.business.login.view.LoginActivity
import com.evrovan.teemo.translatepen.manager.TeemoService
import com.evrovan.teemo.translatepen.manager.UserManager
import com.evrovan.teemo.translatepen.room.Cloud
import com.evrovan.teemo.translatepen.room.MyDatabase
import com.evrovan.teemo.translatepen.room.User
import com.evrovan.teemo.translatepen.room.UserDao
import com.evrovan.teemo.translatepen.util.HttpsUtils
import com.evrovan.teemo.translatepen.util.SignUtil
import com.evrovan.teemo.translatepen.util.UUIDUtils
import java.io.File
import java.io.IOException
import java.net.URLEncoder
import java.util.TreeMap
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Used as a process-wide singleton through instance. All network results arrive on OkHttp's
 * background callback threads, so any UI work in the success or fail lambdas must be moved to the
 * main thread by the caller.
 */
class APIManager {

    companion object {
        @Volatile
        private var INSTANCE: APIManager? = null

        /**
         * Builds an APIManager on the first read and stores it in INSTANCE, so later reads return
         * that same object and share its client and contextM.
         */
        val instance: APIManager
            get() = INSTANCE ?: APIManager().also { INSTANCE = it }
    }

    /**
     * Assigned by passportLogin, checkOffline, logout and forceLogout. It must be assigned before
     * userDao is first read, because reading a lateinit property that is still unset throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var contextM: Context
    /**
     * Set to false when a passport login starts and to true when forceLogout runs. It is public,
     * so other code can read it to tell whether the server ended the session.
     */
    var offline = false
    /**
     * Message passed to fail when the transport fails, and used as the fallback when a caught
     * exception has no localized message.
     */
    val networkError = "网络错误"
    private val networkErrorCode = "100001"
    /**
     * The first read opens the DAO from whatever contextM holds at that moment. The lazy delegate
     * keeps that DAO, so later changes to contextM do not affect it.
     */
    val userDao: UserDao by lazy { MyDatabase.getInstance(contextM).userDao() }

    /**
     * Created once when the singleton is constructed, so every request shares its connection pool,
     * timeouts, SSL setup and logging interceptor.
     */
    val client: OkHttpClient = initOkHttpClient()


    /**
     * Connect attempts give up after 10 seconds and reads or writes after 60. The socket factory,
     * trust manager and hostname verifier all come from HttpsUtils, so TLS behaviour is decided
     * there rather than by the platform defaults.
     */
    private fun initOkHttpClient(): OkHttpClient {
        val sslParams = HttpsUtils.getSslSocketFactory(HttpsUtils.getCertificates())
        return OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS) // read timeout
                .writeTimeout(60, TimeUnit.SECONDS) // write timeout
                .addInterceptor(LoggingInterceptor())
                .sslSocketFactory(sslParams.sSLSocketFactory, sslParams.trustManager)
                .hostnameVerifier(HttpsUtils.MyHostnameVerifier())
                .build()
    }

    /**
     * Signs the parameters and copies every signed pair into a URL-encoded form body, in the order
     * the signed map iterates. The full signed map is written to the debug log.
     */
    private fun patchParams(context: Context, map: TreeMap<String, String>): RequestBody {
        val signed = SignUtil.sign(context, map)
        d("Request Params = ${signed}")
        val builder = FormBody.Builder()

        signed.forEach { (k, v) -> builder.add(k, v) }
        return builder.build()
    }

    /**
     * Exchanges passport credentials for an app session, stores the token and user id in
     * UserManager, and then hands a User built from the reply to success.
     */
    fun passportLogin(
            context: Context,
            phone: String,
            sgid: String,
            pstuserid: String,
            uniqname: String,
            headPic: String,
            success: (User, isNewUser: Boolean) -> Unit,
            fail: (String, String) -> Unit) {
        // Cleared first so a session that forceLogout marked offline is treated as live again once
        // this new login starts.
        offline = false
        contextM = context
        val map = TreeMap<String, String>()
        map["sgid"] = sgid
        map["userid"] = pstuserid
        map["uniqname"] = uniqname
        // The device identifier sent as udid comes from UUIDUtils.getIMEI.
        map["udid"] = UUIDUtils.getIMEI(context)
        // signEncoded can return null. In that case no request is sent and neither success nor
        // fail is ever called, so a caller waiting on a callback gets nothing.
        val url =
                SignUtil.signEncoded(context,
                        map, "$BASE_URL/tr/login/passport/login.do")

        if (url != null) {
            val request = Request.Builder().url(url).get().build()
            go4(request,
                    { json ->
                        e("loginpassport userinfo====" + json.toString())
                        var isNewUser = false
                        // Starting display name: the phone argument, or uniqname when phone is the
                        // literal "weixin". A non-empty server nickname replaces it below.
                        var userName = if (phone != "weixin") phone else uniqname
                        // Marks a new user when the reply has no nickname or an empty one. For
                        // example, {"nickname":""} gives isNewUser=true with the name from the
                        // line above, while {"nickname":"Ann"} gives isNewUser=false and userName
                        // "Ann".
                        if (!json.has("nickname") || TextUtils.isEmpty(json.getString("nickname"))) isNewUser =
                                true else userName = json.getString("nickname")
                        val userGender = if (json.has("gender")) json.getString("gender") else ""
                        val userProfession = if (json.has("profession")) json.getString("profession") else ""
                        // A portrait from the server wins only when it is present and non-empty;
                        // otherwise the headPic passed by the caller is kept.
                        val userPortrait =
                                if (json.has("portrait") && !TextUtils.isEmpty(json.getString("portrait")))
                                    json.getString(
                                            "portrait") else headPic
                        // Optional integer fields fall back to 0. getInt also accepts a numeric
                        // string such as "3", but throws on text that is not a number.
                        val userProId = if (json.has("professionId")) json.getInt("professionId") else 0
                        val active = if (json.has("active")) json.getInt("active") else 0
                        // lastBinding is optional; when it is missing, an empty string is stored
                        // as the last login SN below.
                        val add = if (json.has("lastBinding")) json.getString("lastBinding") else ""

                        // user_id and token are required, since getString throws when either is
                        // missing. That exception is raised inside handleCallback4's try block, so
                        // the caller's fail receives the exception message with code "000" instead
                        // of a User.
                        val user = User(
                                json.getString("user_id"),
                                json.getString("token"),
                                phone,
                                userName,
                                userGender,
                                userProId,
                                userProfession,
                                userPortrait,
                                sgid, pstuserid, uniqname, 1, 0, active)
                        // The token and user id are saved before success runs, so any request made
                        // from inside success already reads the new token from UserManager.
                        UserManager.getInstance().saveUser(json.getString("token"), json.getString("user_id"))
                        UserManager.getInstance().userActive = active
                        UserManager.getInstance().saveUserName(userName, json.getString("user_id"))
                        // The device SN reported by the server is stored on BlueManager here;
                        // logout and forceLogout reset it to an empty string.
                        BlueManager.get().lastLoginSN = add
                        success(user, isNewUser)
                    },
                    { err, code ->
                        fail(err, code)
                    }
            )
        }
    }

    /**
     * Uses the stored token to fetch the user info and passes only the nickname to success. A
     * reply without a nickname throws and ends in fail with code "000". A 407 reply force-logs out
     * and then also calls fail with "407".
     */
    fun checkOffline(context: Context, success: (String) -> Unit, fail: (String, String) -> Unit) {
        contextM = context
        val map = TreeMap<String, String>()
        map["token"] = UserManager.getInstance().userToken
        val url = SignUtil.signEncoded(context, map, "$BASE_URL/tr/user/info/get.do")
        url?.let {
            val request = Request.Builder().url(url).get().build()
            go4(request, { json ->
                e("getUserinfo-JSONObject==" + json.toString())
                success(json.getString("nickname"))


            }, { err, code ->
                fail(err, code)
            }
            )}
    }

    /**
     * Asks for the list of device models that support OTG and sets UserManager.supportOtg to true
     * when any entry equals Build.MODEL. It never sets the flag back to false, so a value set
     * earlier survives a list that does not match.
     */
    fun getOTGWhitelist(context: Context, success: () -> Unit, fail: (String, String) -> Unit) {
        val map = TreeMap<String, String>()
        map["token"] = UserManager.getInstance().userToken
        val url = SignUtil.signEncoded(context, map, "$BASE_URL/tr/OTG/spt/model/get.do")
        url?.let {
            val request = Request.Builder().url(url).get().build()
            // go5 requires data to be a JSON array. If data is an object or is missing, the call
            // ends in fail with code "000".
            go5(request, { json ->
                e("getOTGWhitelist-JSONObject==" + json.toString())
                val whitelist = ArrayList<String>()
                // For an empty array the range is 0..-1, so the loop body never runs and success
                // is still called.
                for (i in 0..json.length() - 1) {
                    if (json.getString(i) == Build.MODEL)
                        UserManager.getInstance().supportOtg = true
                }

                success()


            }, { err, code ->
                fail(err, code)
            }
            )}
    }

    /**
     * Reports the device's Build.MODEL as a signed form post. Brand, manufacturer, product and
     * device are only written to the log, not sent.
     */
    fun postOTGWhite(context: Context, model:String,  success: () -> Unit,fail: (String) -> Unit) {
        val map = TreeMap<String, String>()
        map["model"] = android.os.Build.MODEL
        map["token"] = UserManager.getInstance().userToken
        e("postOTGWhite=====" + map + ",brand===" + android.os.Build.BRAND +
                ", manuf====" + android.os.Build.MANUFACTURER + ", prduct===" +
                android.os.Build.PRODUCT + ", device====" + android.os.Build.DEVICE )
        val request = Request.Builder().url("$BASE_URL/tr/OTG/spt/model/update.do")
                .post(patchParams(context, map)).build()
        // Uses go, whose fail takes only a message, and the returned data object is thrown away
        // before success is called.
        go(request, { success() }, fail)
    }

    /**
     * Saves one user setting by wrapping a single key/value pair in JSON under items. For example,
     * key "night" with value 1 sends items={"night":1}.
     */
    fun postUserSet(context: Context, key: String, value:Int,  success: () -> Unit,fail: (String) -> Unit) {
        val map = TreeMap<String, String>()

        map["token"] = UserManager.getInstance().userToken
        val params = JSONObject()
        params.put(key, value)
                        map["items"] = params.toString()
        e("postUserSet=====" + map.toString() )

        val request = Request.Builder().url("$BASE_URL/tr/user/settings/set.do")
                .post(patchParams(context, map)).build()
        go(request, { success() }, fail)
    }

    /**
     * Fetches the user's settings, but the reply is only logged; success receives nothing from it.
     */
    fun getUserSet(context: Context, success: () -> Unit, fail: (String, String) -> Unit) {
        val map = TreeMap<String, String>()
        map["token"] = UserManager.getInstance().userToken
        val url = SignUtil.signEncoded(context, map, "$BASE_URL/tr/user/settings/get.do")
        url?.let {
            val request = Request.Builder().url(it).get().build()
            go4(request, { json ->
                e("getUserSet-JSONObject==" + json.toString())
                success()
            }, fail)
        }
    }


    /**
     * Same endpoint as checkOffline, but it uses the token passed in rather than the stored one,
     * and every field is optional: missing strings become "" and a missing professionId becomes 0.
     */
    fun getUserInfo(
            context: Context,
            token: String,
            success: (
                    nickname: String,
                    gender: String,
                    professionId: Int,
                    profession: String,
                    portrait: String) -> Unit, fail: (String, String) -> Unit
    ) {
        val map = TreeMap<String, String>()
        map["token"] = token
        val url = SignUtil.signEncoded(context, map, "$BASE_URL/tr/user/info/get.do")
        url?.let {
            val request = Request.Builder().url(url).get().build()
            go4(request, { json ->
                e("getUserinfo-JSONObject==" + json.toString())
                val userName = if (json.has("nickname")) json.getString("nickname") else ""
                val userGender = if (json.has("gender")) json.getString("gender") else ""
                val userProfession = if (json.has("profession")) json.getString("profession") else ""
                val userPortrait = if (json.has("portrait")) json.getString("portrait") else ""
                val userProId = if (json.has("professionId")) json.getInt("professionId") else 0
                success(userName, userGender, userProId, userProfession, userPortrait)
            }, { err, code ->
                fail(err, code)
            }
            )
        }

    }

    /**
     * Sends the image as the portrait_file part and each signed parameter as its own text part of
     * one multipart form. success receives the data object as JSON text, which is "{}" when the
     * reply had no data.
     */
    fun uploadHead(context: Context, token: String, file: File, success: (String) -> Unit, fail: (String) -> Unit) {
        val map = TreeMap<String, String>()
        map["token"] = token
        val multipartBuilder = MultipartBody.Builder().setType(MultipartBody.FORM)
        val requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file)
        multipartBuilder.addFormDataPart("portrait_file", file.name, requestFile)
        SignUtil.sign(context, map).forEach { (k, v) -> multipartBuilder.addFormDataPart(k, v) }
        val request = Request.Builder().url("$BASE_URL/tr/user/portrait/upload.do").post(multipartBuilder.build()).build()

        go(request, { json -> success(json.toString()) }, fail)
    }

    /**
     * Posts the editable profile fields of the given User. careerId is sent as its decimal text,
     * for example 7 becomes "7".
     */
    fun updateUserInfo(context: Context, token: String, user: User, success: (JSONObject) -> Unit, fail: (String) -> Unit) {
        val map = TreeMap<String, String>()
        map["nickname"] = user.nickName
        map["gender"] = user.gender
        map["profession"] = user.career
        map["profession_id"] = user.careerId.toString()
        map["portrait"] = user.head
        map["token"] = token
        e("用户信息更新上传的参数=====" + map.toString())
        val request = Request.Builder().url("$BASE_URL/tr/user/info/update.do").post(patchParams(context, map)).build()
        go(request, { json -> success(json) }, fail)
    }

    /**
     * Puts the signed parameters in the query string by hand: the pairs are joined as key=value
     * with & in the map's iteration order, and nothing here encodes them. For example,
     * key=profession and token=abc plus the signature fields give
     * properties.do?key=profession&token=abc&...
     */
    fun getCareerInfo(context: Context, token: String, success: (ArrayList<CareerDatail>) -> Unit, fail: (String) -> Unit) {
        val map = TreeMap<String, String>()
        map["token"] = token
        map["key"] = "profession"
        val params = SignUtil.sign(context, map)
        var url = "$BASE_URL/tr/properties.do?"
        var i = 0
        val sb = StringBuilder()
        params.keys.forEach {
            if (i > 0) sb.append("&")
            sb.append("$it=${params[it]}")
            i++
        }
        url += sb.toString()
        d("url = $url")
        val request = Request.Builder().url(url).get().build()
        // go2 requires data to be an array. Gson maps each element onto CareerDatail, and any
        // parse failure ends in fail through handleCallback2's catch.
        go2(request, { json ->
            d("getCareerList ${json.toString()}")
            val listType = object : TypeToken<ArrayList<CareerDatail>>() {
            }
            val careerList: ArrayList<CareerDatail> = Gson().fromJson(json.toString(), listType.type)
            success(careerList)
        }, { err -> fail(err) })
    }

    /**
     * After the server accepts the logout, only the stored user name and the last bound SN are
     * cleared. The token stays in UserManager, unlike forceLogout, which clears it.
     */
    fun logout(context: Context, token: String, success: () -> Unit, fail: (String) -> Unit) {
        contextM = context
        val map = TreeMap<String, String>()
        map["token"] = token
        val url = SignUtil.signEncoded(context, map, "$BASE_URL/tr/logout.do")
        url?.let {
            val request = Request.Builder().url(url).get().build()
            go(request, { json ->
                UserManager.getInstance().saveUserName("", UserManager.getInstance().userId)
                BlueManager.get().lastLoginSN = ""
                success()
            }, { err -> fail(err) })
        }
    }

    /**
     * Sends {"Cmd":"UpdateStatus","Args":{"ConferId":…,"Status":"start"}} as the cmd query
     * parameter of a GET to a separate host. It is neither signed nor tied to a token.
     */
    fun startRMTSimultaneous(conferId: String, success: () -> Unit, fail: (String, String) -> Unit) {
        val map = TreeMap<String, String>()
        val sessionName = JSONObject()
        sessionName.put("Cmd", "UpdateStatus")
        val c = JSONObject()
        c.put("ConferId", conferId)
        c.put("Status", "start")
        sessionName.put("Args", c)
        map["cmd"] = sessionName.toString()
        val builder = FormBody.Builder()
        map.forEach(
                { k, v ->
                    builder.add(k, v)
                }
                                   )
        // This log line shows the cmd value only; the request actually sent is built below with
        // cmd placed in the URL.
        d("url:https://api.example/rmt/weixin/api, cmd: ${map["cmd"]}")
        d("sessionName is $sessionName")
        val request = Request.Builder().url("https://api.example/rmt/weixin/api?cmd=${sessionName.toString()}")
                .get()
                .build()
        go4(request, { success() }, fail)
    }

    /**
     * Sends the same command as startRMTSimultaneous with Status "end", but as a POST form field
     * named cmd instead of a query parameter.
     */
    @Throws(JSONException::class)
    fun stopRMTSimultaneous(conferId: String, success: () -> Unit, fail: (String, String) -> Unit) {
        val map = TreeMap<String, String>()
        val sessionName = JSONObject()
        sessionName.put("Cmd", "UpdateStatus")
        val c = JSONObject()
        c.put("ConferId", conferId)
        c.put("Status", "end")
        sessionName.put("Args", c)
        map["cmd"] = sessionName.toString()
        val builder = FormBody.Builder()
        map.forEach(
                { k, v ->
                    builder.add(k, v)
                }
                                   )
        d("url:https://api.example/rmt/weixin/api, cmd: ${map["cmd"]}")
        val request = Request.Builder()
                .url("https://api.example/rmt/weixin/api")
                .post(builder.build())
                .build()
        go4(request, { success() }, fail)
    }

    /**
     * Asks the server to process a stored cloud session. The id and token are signed and posted as
     * a form, and sbParams only collects key:value lines for the debug log.
     */
    fun transSession(
            context: Context,
            sessionId: String,
            token: String,
            success: () -> Unit,
            fail: (String, String) -> Unit) {
        val map = TreeMap<String, String>()
        val url = BASE_URL + "/tr/cloud/storage/session/offline/trans.do"
        map["session_id"] = sessionId
        map["token"] = token
        val paramsMap = SignUtil.sign(context, map)
        val builder = FormBody.Builder()
        val sbParams = StringBuilder()
        paramsMap.forEach(
                { key, value ->
                    sbParams.append("$key:$value").append("\n")
                    builder.add(key, value)
                }
                         )
        d("url:" + url + ", requestBody: $sbParams")
        val request = Request.Builder()
                .url(url)
                .post(builder.build())
                .build()
        go4(request, { success() }, fail)
    }

    /**
     * The caller builds the parameter map, and it is signed in place into the URL. success runs
     * only when the reply contains both file_url and file_id.
     */
    fun getUploadUrl(
            context: Context,
            map: TreeMap<String, String>,
            success: (fileId: String, fileUrl: String) -> Unit, fail: (String, String) -> Unit
    ) {
        val authUrl = BASE_URL + "/tr/file/upload/url.do"
        val url = SignUtil.signEncoded(context, map, authUrl)
        url?.let {
            val request = Request.Builder().url(url).get().build()
            go4(request,
                    { json ->
                        if (!json.has("file_url")) fail("no file_url", "500")
                        else if (!json.has("file_id")) fail("no file_id", "500")
                        else {
                            val fileUrl = json.getString("file_url")
                            val fileId = json.getString("file_id")
                            success(fileId, fileUrl)
                        }

                    },
                    { err, code ->
                        fail(err, code)
                    }
               )
        }

    }

    /**
     * Lists cloud sessions, passing version to the server, and rewrites each entry's combined
     * equSessionId into separate remoteId and equSessionId fields before success sees them.
     */
    fun getCloudSessionList(
            context: Context,
            token: String,
            version: Long,
            success: (CloudListResult) -> Unit, fail: (String, String) -> Unit
    ) {
        val map = TreeMap<String, String>()
        map["token"] = token
        map["type"] = "1"
        map["version"] = version.toString()
        val url = SignUtil.signEncoded(context, map, "$BASE_URL/tr/cloud/storage/session/list.do")
        url?.let {
            val request = Request.Builder().url(url).get().build()
            go4(request,
                    { json ->
                        val bean = Gson().fromJson(json.toString(), CloudListResult::class.java)
                        val remoteClouds = bean.cloudList
                        remoteClouds?.forEach {
                            // Entries with a null or empty equSessionId are left unchanged and get
                            // no cloudId.
                            if (!it.equSessionId.isNullOrEmpty()) {

                                // Splits at underscores. Only parts 0 and 1 are used, so anything
                                // after a second underscore is dropped.
                                val splits = it.equSessionId.split("_")
                                if (splits.size > 1) {
                                    // A first part longer than ten digits is divided by 1000
                                    // before being narrowed to Int. For example, "12345678901_7"
                                    // gives remoteId 12345678 and equSessionId "7", while "123"
                                    // gives remoteId 123 and equSessionId "". A first part that is
                                    // not a number throws, and the whole list ends in fail with
                                    // code "000".
                                    if (splits[0].length > 10)
                                        it.remoteId = ((splits[0].toLong() / 1000).toInt())
                                    else
                                        it.remoteId = splits[0].toInt()
                                    it.equSessionId = splits[1]
                                } else {
                                    if (splits[0].length > 10)
                                        it.remoteId = (splits[0].toLong() / 1000).toInt()
                                    else
                                        it.remoteId = splits[0].toInt()
                                    it.equSessionId = ""
                                }
                                // Builds a local key from the app's userId_2, the session part and
                                // remoteId, for example "u1-7-12345678". When App.app is null,
                                // string templating writes "null" as the first part.
                                it.cloudId = "${App.app?.userId_2}-${it.equSessionId}-${it.remoteId}"
                            }
                        }

                        success(bean)
                    },
                    { err, code ->
                        fail(err, code)
                    }
               )
        }

    }

    /**
     * Fetches one cloud session and applies the same splitting as getCloudSessionList, but it does
     * not build a cloudId.
     */
    fun getCloudSession(
            context: Context, cloudSessionId: String, token: String, success: (RemoteCloud) -> Unit,
            fail: (String, String) -> Unit
    ) {
        val map = TreeMap<String, String>()
        map["session_id"] = cloudSessionId
        map["type"] = "1"
        map["token"] = token
        val url = SignUtil.signEncoded(context, map, "$BASE_URL/tr/cloud/storage/session/get.do")
        url?.let {
            val request = Request.Builder().url(url).get().build()
            go4(request,
                    { json ->
                        val remoteCloud = Gson().fromJson(json.toString(), RemoteCloud::class.java)

                        // An empty equSessionId leaves remoteId as Gson set it; the splitting
                        // rules below are otherwise the same as in the list call.
                        if (!remoteCloud.equSessionId.isNullOrEmpty()) {

                            val splits = remoteCloud.equSessionId.split("_")
                            if (splits.size > 1) {
                                if (splits[0].length > 10)
                                    remoteCloud.remoteId = (splits[0].toLong() / 1000).toInt()
                                else
                                    remoteCloud.remoteId = splits[0].toInt()
                                remoteCloud.equSessionId = splits[1]
                            } else {
                                if (splits[0].length > 10)
                                    remoteCloud.remoteId = (splits[0].toLong() / 1000).toInt()
                                else
                                    remoteCloud.remoteId = splits[0].toInt()
                                remoteCloud.equSessionId = ""
                            }
                        }

                        success(remoteCloud)
                    },
                    { err, code ->
                        fail(err, code)
                    }
               )
        }
    }

    /**
     * Registers a new cloud session. A null sn is sent as an empty string, and the reply's data is
     * mapped onto CloudCreateResult.
     */
    fun createCloudSession(
            context: Context, sn: String?, equAndSessionId: String,
            token: String, success: (CloudCreateResult) -> Unit, fail: (String, String) -> Unit
    ) {
        val map = TreeMap<String, String>()
        val url = BASE_URL + "/tr/cloud/storage/session/create.do"
        map["type"] = "1"
        map["equ_session_id"] = equAndSessionId
        map["sn"] = sn ?: ""
        map["token"] = token
        val paramsMap = SignUtil.sign(context, map)
        val builder = FormBody.Builder()
        val sbParams = StringBuilder()
        paramsMap.forEach(
                { key, value ->
                    sbParams.append("$key:$value").append("\n")
                    builder.add(key, value)
                }
                         )
        d("url:" + url + ", requestBody: $sbParams")
        val request = Request.Builder()
                .url(url)
                .post(builder.build())
                .build()
        go4(request, { json -> success(Gson().fromJson(json.toString(), CloudCreateResult::class.java)) }, fail)
    }

    /**
     * Posts every stored id and version of the Cloud together with metadata. success receives the
     * data object mapped onto a new Cloud, not the object that was passed in.
     */
    fun updateCloudSession(
            context: Context,
            metadata: String,
            cloud: Cloud,
            token: String,
            success: (Cloud) -> Unit,
            fail: (String, String) -> Unit) {

        val map = TreeMap<String, String>()
        val url = BASE_URL + "/tr/cloud/storage/session/update.do"
        map["session_id"] = cloud.id.toString()
        // Rejoins the two parts that the get and list calls split apart. For example, remoteId
        // 12345678 with equSessionId "7" is sent as "12345678_7". A first part that was divided by
        // 1000 on read goes back in its divided form.
        map["equ_session_id"] = "${cloud.remoteId}_${cloud.equSessionId}"
        map["type"] = "1"
        map["voice_id"] = cloud.voiceId.toString()
        map["voice_version"] = cloud.voiceVersion.toString()
        map["voice_info"] = cloud.voiceInfo.toString()
        map["content_id"] = cloud.contentId.toString()
        map["content_version"] = cloud.contentVersion.toString()
        map["mp3_id"] = cloud.mp3Id.toString()
        map["metadata"] = metadata
        map["token"] = token
        val paramsMap = SignUtil.sign(context, map)
        val builder = FormBody.Builder()
        val sb = StringBuilder()
        paramsMap.forEach(
                { key, value ->
                    sb.append("$key:$value").append("\n")
                    builder.add(key, value)
                }
                         )
        d("BASE_URL:" + BASE_URL + ", requestBody: $sb")
        val request = Request.Builder()
                .url(url)
                .post(builder.build())
                .build()
        go4(request, { json -> success(Gson().fromJson(json.toString(), Cloud::class.java)) }, fail)
    }

    /**
     * The ids are sent as one JSON array string, for example ["a","b"], in a single signed form
     * field. An empty list sends [].
     */
    fun delCloudSessionList(
            context: Context,
            cloudSessionIds: ArrayList<String>,
            token: String,
            success: (JSONObject) -> Unit, fail: (String, String) -> Unit
    ) {

        val map = TreeMap<String, String>()
        val url = BASE_URL + "/tr/cloud/storage/session/batch/del.do"
        val jsonArray = JSONArray(cloudSessionIds)
        map["session_ids"] = jsonArray.toString()
        map["type"] = "1"
        map["token"] = token
        val paramsMap = SignUtil.sign(context, map)
        val builder = FormBody.Builder()
        val sb = StringBuilder()
        paramsMap.forEach(
                { key, value ->
                    sb.append("$key:$value").append("\n")
                    builder.add(key, value)
                }
                         )
        d("url:" + url + ", requestBody: $sb")
        val request = Request.Builder()
                .url(url)
                .post(builder.build())
                .build()
        go4(request, { json -> success(json) }, fail)
    }

    /**
     * Deletes a single session by id. success receives the reply's data object, or an empty object
     * when the reply has none.
     */
    fun deleteCloudSession(
            context: Context, cloudSessionId: String, token: String, success: (JSONObject) -> Unit,
            fail: (String, String) -> Unit
    ) {

        val map = TreeMap<String, String>()
        val url = BASE_URL + "/tr/cloud/storage/session/del.do"
        map["session_id"] = cloudSessionId
        map["type"] = "1"
        map["token"] = token
        val paramsMap = SignUtil.sign(context, map)
        val builder = FormBody.Builder()
        val sb = StringBuilder()
        paramsMap.forEach(
                { key, value ->
                    sb.append("$key:$value").append("\n")
                    builder.add(key, value)
                }
                         )
        d("url:" + url + ", requestBody: $sb")
        val request = Request.Builder()
                .url(url)
                .post(builder.build())
                .build()
        go4(request, { json -> success(json) }, fail)
    }

    /**
     * Registers the device with the server. ble_version is left out entirely when it is null
     * rather than sent as empty. The model string is URL-encoded here before signing, and the form
     * body encodes it again.
     */
    fun reportInfo(context: Context, sn: String, ssn: String, version: String,
                   mac: String, bleVersion: String?, setting: String, success: (ReportResult) ->
            Unit,
                   fail: (String) ->
                   Unit) {
        val map = TreeMap<String, String>()
        map["sn"] = sn
        map["ssn"] = ssn
        map["version"] = version
        map["bd_addr"] = mac
        if (bleVersion != null) map["ble_version"] = bleVersion
        map["platform"] = URLEncoder.encode(Build.MODEL)
        map["setting"] = setting
        map["token"] = UserManager.getInstance().userToken
        // Wraps the version in a one-element firmware array. For example, version "1.2" gives
        // [{"name":"watch.bin","version":"1.2"}].
        val equipmentInfo = JSONArray()
        val equipment = JSONObject()
        equipment.put("name", "watch.bin")
        equipment.put("version", version)
        equipmentInfo.put(equipment)
        map["firmware_info"] = equipmentInfo.toString()
        val params = SignUtil.sign(context, map)
        val builder = FormBody.Builder()
        val sbParams = StringBuilder()
        params.forEach(
                { k, v ->
                    sbParams.append("$k:$v").append("\n")
                    builder.add(k, v)
                }
                      )
        d("BASE_URL:" + BASE_URL + ",requestBody: $sbParams")

        val request = Request.Builder().url("$BASE_URL/tr/tr2/register.do").post(builder.build()).build()
        go(request, { json ->
            val reportResult = Gson().fromJson(json.toString(), ReportResult::class.java)
            success(reportResult)
        }, fail)
    }

    // share
    fun share(context: Context, content: JSONObject, voice: File, type: Int, title: String, success:
            (ShareInfo) -> Unit,
              fail: (String) -> Unit) {
        val map = TreeMap<String, String>()
        map["token"] = UserManager.getInstance().userToken
        map["content"] = content.toString()
        map["type"] = type.toString()
        map["title"] = title

        val multipartBuilder = MultipartBody.Builder().setType(MultipartBody.FORM)
        val requestFile = RequestBody.create(MediaType.parse("audio/mp3"), voice)
        multipartBuilder.addFormDataPart("voice", voice.name, requestFile)
        SignUtil.sign(context, map).forEach { (k, v) -> multipartBuilder.addFormDataPart(k, v) }
        val request = Request.Builder().url("${BASE_URL}/tr/tr2/share.do").post(multipartBuilder.build()).build()
        go(request, { json ->
            val result = Gson().fromJson(json.toString(), ShareInfo::class.java)
            success(result)
        }, fail)
    }

    /**
     * The equipment id and time point are sent twice: once inside a one-element equipment_info
     * array and once as separate fields. The query string is built by hand and is not encoded.
     */
    fun checkUpgrade(context: Context, equ_id: Long, since: Long, online: Int, success: (UpdateBean)
    -> Unit, fail: (String) -> Unit) {
        val map = TreeMap<String, String>()
        map["token"] = UserManager.getInstance().userToken
        map["online"] = online.toString()
        var jsonObject = JSONObject()
        jsonObject.put("equipment_id", equ_id)
        jsonObject.put("time_point", since)
        map["equipment_info"] = JSONArray().put(jsonObject).toString()
        map["equipment_id"] = equ_id.toString()
        map["time_point"] = since.toString()
        // Uses the four-argument SignUtil.sign with null and false, unlike most methods here, so
        // its signed output can differ from the two-argument form.
        val params = SignUtil.sign(context, map, null, false)
        var url = "$BASE_URL/tr/upgrade/info/get.do?"
        var i = 0
        val sb = StringBuilder()
        params.keys.forEach {
            if (i > 0) sb.append("&")
            sb.append("$it=${params[it]}")
            i++
        }
        url += sb.toString()
        d("url = $url")

        val request = Request.Builder().url(url).get().build()

        // Only the first element of data is used. An empty array makes getJSONObject(0) throw,
        // which ends in fail with the exception message.
        go2(request, { json ->
            success(Gson().fromJson(json.getJSONObject(0).toString(), UpdateBean::class.java))
        }, fail)
    }

    /**
     * success receives null, not a failure, when the reply has no android_version_latest object.
     * Callers must treat null as "no update information".
     */
    fun checkAppUpgrade(
            context: Context, success: (AppUpdateBean?) -> Unit, fail: (String) -> Unit) {
        val map = TreeMap<String, String>()
        map["token"] = UserManager.getInstance().userToken
        map["system_version"] = android.os.Build.VERSION.RELEASE//这里声明系统版本号
        val url = SignUtil.signEncoded(context, map, "$BASE_URL/tr/config.do")
        url?.let {
            d("checkAppUpgrade " + url)
            val request = Request.Builder().url(url).get().build()
            go(request, { json ->
                val data = json.optJSONObject("android_version_latest")
                if (data != null) {
                    val result = Gson().fromJson(data.toString(), AppUpdateBean::class.java)
                    success(result)
                } else {
                    success(null)
                }
            }, fail)

        }
    }

    /**
     * Signs with the four-argument SignUtil.sign and a final true, then appends the pairs to the
     * query string unencoded, the same way as checkUpgrade.
     */
    fun queryLogUpload(context: Context, equ_id: Long, success: (LogBean) -> Unit, fail: (String) ->
    Unit) {
        val map = TreeMap<String, String>()
        map["token"] = UserManager.getInstance().userToken
        map["equ_id"] = equ_id.toString()
        val params = SignUtil.sign(context, map, null, true)
        var url = "$BASE_URL/tr/log/status/query.do?"
        var i = 0
        val sb = StringBuilder()
        params.keys.forEach {
            if (i > 0) sb.append("&")
            sb.append("$it=${params[it]}")
            i++
        }
        url += sb.toString()
        d("url = $url")

        val request = Request.Builder().url(url).get().build()

        go(request, { json ->
            d("queryLogUpload " + json.toString())
            val result = Gson().fromJson(json.toString(), LogBean::class.java)
            success(result)
        }, fail)
    }

    /**
     * Uploads a gzip log file as the file part. It goes through go3, so any HTTP reply, including
     * an error status or a body with a failing code, calls success; fail runs only on a transport
     * error.
     */
    fun uploadLog(
            context: Context, file: File, equ_id: Long, level: Int, success: () -> Unit,
            fail: (String) -> Unit) {
        val map = TreeMap<String, String>()
        map["token"] = UserManager.getInstance().userToken
        map["level"] = level.toString()
        map["equ_id"] = equ_id.toString()

        val multipartBuilder = MultipartBody.Builder().setType(MultipartBody.FORM)
        val requestFile = RequestBody.create(MediaType.parse("application/gzip"), file)
        multipartBuilder.addFormDataPart("file", file.name, requestFile)
        SignUtil.sign(context, map).forEach { (k, v) -> multipartBuilder.addFormDataPart(k, v) }
        val request = Request.Builder().url("$BASE_URL/tr/log/upload.do").post(multipartBuilder.build()).build()
        go3(request, { it ->
            d("uploadLog success = $it")
            success()
        }, fail)

    }

    /**
     * Fire-and-forget tracking request; the fail lambda is empty, so errors are dropped. It runs
     * signing on the calling thread and needs App.app to be non-null, or the !! throws right here
     * rather than in a callback.
     */
    fun sendPing(page: String, tag: String, op: String, params: HashMap<String, String>? = null) {
        val pingUrl = BASE_URL + "/tr/ping.gif?"
        val map = TreeMap<String, String>()
        map["page"] = page
        map["tag"] = tag
        map["op"] = op
        val context = App.app
        map["app_build"] = "2.0.0.0225.19022522"
        map["platform"] = URLEncoder.encode(Build.MODEL)
        map["os_version"] =
                android.os.Build.VERSION.SDK_INT.toString()
        // Caller params are copied after the fixed fields, so they can replace page, tag, op,
        // app_build, platform or os_version. They are copied before battery, udid and user_id, so
        // those three always keep the values set below.
        params?.let {
            it.forEach { (k, v) -> map[k] = v }
        }
        // An empty battery value is sent when the stick manager has no battery reading yet.
        TeemoService.getInstance().stickManager.batteryData.value?.let {
            map["battery"] = it.toString()
        } ?: run {
            map["battery"] = ""
        }
        map["udid"] = TeemoService.getInstance().stickManager.blueManager.lastConnectSN
        val userId = context?.userId_2 ?: ""
        map["user_id"] = userId
        val signed = SignUtil.sign(context!!, map)
        var i = 0
        val sb = StringBuilder()
        signed.keys.forEach {
            if (i > 0) sb.append("&")
            sb.append("$it=${signed[it]}")
            i++
        }
        val url = pingUrl + sb.toString()
        d("url = $url")
        val request = Request.Builder().url(url).get().build()
        go3(request, {
                        d("sendPing success!")
                    }, { })

    }

    /**
     * Posts the feedback text and a gzip log file as logs. Like uploadLog it uses go3, so any
     * server reply counts as success.
     */
    fun feedback(
            context: Context,
            logFile: File,
            feedback: String,
            sn: String,
            success: () -> Unit,
            fail: (String) -> Unit
                ) {
        val map = TreeMap<String, String>()

        map["token"] = UserManager.getInstance().userToken
        map["user_name"] = UserManager.getInstance().userName
        map["user_id"] = UserManager.getInstance().userId
        map["feedback"] = feedback
        map["sn"] = sn
        map["VERSION"] = "2.0.0.0225"

        val multipartBuilder = MultipartBody.Builder().setType(MultipartBody.FORM)
        val requestFile = RequestBody.create(MediaType.parse("application/gzip"), logFile)
        multipartBuilder.addFormDataPart("logs", logFile.name, requestFile)
        SignUtil.sign(context, map).forEach { (k, v) -> multipartBuilder.addFormDataPart(k, v) }
        val request = Request.Builder().url("$BASE_URL/tr/feedback/upload.do").post(multipartBuilder.build())
                .build()
        go3(request, { success() }, { s -> fail(s) })
    }

    /**
     * Fetches the language list with the stored token, building the query by hand. The whole data
     * object is mapped onto one Language.
     */
    fun getLanguageList(
            context: Context,
            success: (Language) -> Unit,
            fail: (String) -> Unit
                       ) {
        val map = TreeMap<String, String>()

        map["token"] = UserManager.getInstance().userToken
        map["version"] = "2.0.0.0225"

        val params = SignUtil.sign(context, map)
        var url = "$BASE_URL/tr/tr1/languages.do?"
        var i = 0
        val sb = StringBuilder()
        params.keys.forEach {
            if (i > 0) sb.append("&")
            sb.append("$it=${params[it]}")
            i++
        }
        url += sb.toString()
        d("url = $url")

        val request = Request.Builder().url(url).get().build()

        go(request, { json ->
            d("getLanguageList ${json.toString()}")
            val language = Gson().fromJson(json.toString(), Language::class.java)
            success(language)
        }, fail)
    }

    /**
     * equ_id comes from App.app?.equ_id.toString(); when App.app is null, Kotlin's nullable
     * toString sends the text "null". The parameters go as a multipart body even though the URL
     * ends with ?.
     */
    fun unbind(context: Context, success: () -> Unit, fail: (String) -> Unit) {
        val map = TreeMap<String, String>()
        map["token"] = UserManager.getInstance().userToken
        map["equ_id"] = App.app?.equ_id.toString()

        val url = "$BASE_URL/tr/tr2/unbind.do?"

        val multipartBuilder = MultipartBody.Builder().setType(MultipartBody.FORM)
        SignUtil.sign(context, map).forEach { (k, v) -> multipartBuilder.addFormDataPart(k, v) }
        val request = Request.Builder().url(url).post(multipartBuilder.build()).build()

        go(request, { json ->
            d("unbind ${json.toString()}")
            success()
        }, fail)
    }

    /**
     * Unsigned GET to a separate host; the context argument is not used. optLong yields 0 when
     * time_stamp is missing, so success(0) can mean the field was absent.
     */
    fun syncTime(context: Context, success: (Long) -> Unit, fail: (String) -> Unit) {
        val url = "http://time.example/tr/time/sync.do"
        val request = Request.Builder().url(url).get().build()
        go(request, { json ->
            d("syncTime ${json.toString()}")
            val timeStamp = json.optLong("time_stamp")
            success(timeStamp)
        }, fail)
    }

    /**
     * Sends the coordinates as their Double.toString text, for example 116.3 becomes "116.3". The
     * data object is mapped onto LocationBean.
     */
    fun nearPoi(
            context: Context,
            longitude: Double,
            latitude: Double,
            success: (LocationBean) -> Unit,
            fail: (String) -> Unit) {
        val map = TreeMap<String, String>()

        map["token"] = UserManager.getInstance().userToken
        map["longitude"] = longitude.toString()
        map["latitude"] = latitude.toString()

        val params = SignUtil.sign(context, map)
        var url = "$BASE_URL/tr/geo/nearPoi.do?"
        var i = 0
        val sb = StringBuilder()
        params.keys.forEach {
            if (i > 0) sb.append("&")
            sb.append("$it=${params[it]}")
            i++
        }
        url += sb.toString()
        d("url = $url")

        val request = Request.Builder().url(url).get().build()

        go(request, { json ->
            success(Gson().fromJson(json.toString(), LocationBean::class.java))
        }, fail)
    }

    /**
     * Envelope-checked call whose data must be an object; fail takes only a message, and a 407
     * reply calls forceLogout instead of fail.
     */
    private fun go(request: Request, success: (JSONObject) -> Unit, fail: (String) -> Unit) {
        client.newCall(request).enqueue(handleCallback(success, fail))
    }

    /**
     * Like go, but data must be a JSON array, and a missing or non-array data field ends in fail.
     */
    private fun go2(request: Request, success: (JSONArray) -> Unit, fail: (String) -> Unit) {
        client.newCall(request).enqueue(handleCallback2(success, fail))
    }

    /**
     * Returns the raw body text without checking the code field or the HTTP status.
     */
    private fun go3(request: Request, success: (String) -> Unit, fail: (String) -> Unit) {
        client.newCall(request).enqueue(handleCallback3(success, fail))
    }

    /**
     * Like go, but fail also receives a code: "" for transport errors, "000" for parse or callback
     * exceptions, otherwise the server's code, including "407" after forceLogout.
     */
    private fun go4(request: Request, success: (JSONObject) -> Unit, fail: (String, String) -> Unit) {
        client.newCall(request).enqueue(handleCallback4(success, fail))
    }

    /**
     * Array-returning counterpart of go4, with the same two-argument fail codes.
     */
    private fun go5(request: Request, success: (JSONArray) -> Unit, fail: (String, String) -> Unit) {
        client.newCall(request).enqueue(handleCallback5(success, fail))
    }

    /**
     * Clears every local trace of the session and sends the user to the login screen. It runs on
     * an OkHttp callback thread.
     */
    private fun forceLogout(msg: String) {
        // contextM must be set before userDao is read on the next lines, because the DAO's lazy
        // initializer reads contextM. If it was never set and App.app is null, the userDao read
        // throws.
        if (!::contextM.isInitialized) App.app?.let { contextM = it }
        offline = true
        PassportLoginManager.getInstance(App.app?.applicationContext, "YOUR_PASSPORT_APP_ID",
                "YOUR_PASSPORT_APP_ID").logout()
        // Order matters: the passport session and the database user are cleared before the token,
        // name and passport fields in UserManager are blanked.
        userDao.logoutUser()
        App.app?.userId = null
        UserManager.getInstance().saveUserName("", UserManager.getInstance().userId)
        UserManager.getInstance().saveUser("", "")
        UserManager.getInstance().savePassportUser("", "", "", "")
        BlueManager.get().lastLoginSN = ""
        // Navigation is skipped when there is no top activity or when its class name already
        // contains LoginActivity, so a 407 seen on the login screen does not restart it.
        App.app?.topActivity?.let {
            if (!it.componentName.className.contains("LoginActivity")) {
                UserManager.getInstance().forceOffline = true
                // NEW_TASK is needed because contextM may not be an Activity, and CLEAR_TASK
                // removes the back stack so the user cannot return to screens that assumed a
                // logged-in user.
                contextM.startActivity(Intent(App.app?.applicationContext, LoginActivity::class.java).setFlags
                        (Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK))
            }
        }
        e("forcelogout------============")
    }

    /**
     * Reads the body as text and parses it as a JSON envelope. The HTTP status itself is ignored,
     * so a non-200 response with a valid envelope is judged only by its code field.
     */
    private fun handleCallback(success: (JSONObject) -> Unit, fail: (String) -> Unit): Callback {
        return object : Callback {

            override fun onFailure(call: Call?, e: IOException?) {
                w("onFailure " + e?.localizedMessage)
                fail(networkError)
            }

            override fun onResponse(call: Call?, response: Response?) {

                val result = response?.body()?.string()?.trim()
                d("onResponse= $result")
                try {
                    val json = JSONObject(result)
                    // getString turns a numeric code into text, so both 200 and "200" match. A
                    // missing data object is replaced with an empty one rather than treated as an
                    // error.
                    if (json.getString("code") == "200") {
                        success(json.optJSONObject("data") ?: JSONObject())
                    } else {
                        // A 407 calls forceLogout and then neither success nor fail, so callers of
                        // go get no callback at all in that case.
                        if (json.getString("code") == "407") {
                            forceLogout(json.optString("message"))
                        } else fail(json.optString("message"))
                    }
                } catch (e: Exception) {
                    w("exception " + e.localizedMessage)
                    e.printStackTrace()
                    fail(e.localizedMessage ?: networkError)
                }

            }
        }
    }

    /**
     * Same envelope rules as handleCallback, but the body is not trimmed and data must be a JSON
     * array; getJSONArray throws when it is missing, which ends in fail.
     */
    private fun handleCallback2(success: (JSONArray) -> Unit, fail: (String) -> Unit): Callback {
        return object : Callback {

            /**
             * No log line is written here, unlike the other handlers; only the generic network
             * message reaches fail.
             */
            override fun onFailure(call: Call?, e: IOException?) {
                fail(networkError)
            }

            override fun onResponse(call: Call?, response: Response?) {

                val result = response?.body()?.string()
                d("onResponse= $result")
                try {
                    val json = JSONObject(result)
                    if (json.getString("code") == "200") {
                        success(json.getJSONArray("data"))
                    } else {
                        if (json.getString("code") == "407") {
                            forceLogout(json.optString("message"))
                        } else fail(json.optString("message"))
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    fail(e.localizedMessage ?: networkError)
                }
            }
        }

    }

    /**
     * Any response with a body counts as success, whatever its status or content; a null body is
     * passed on as an empty string.
     */
    private fun handleCallback3(success: (String) -> Unit, fail: (String) -> Unit): Callback {
        return object : Callback {

            override fun onFailure(call: Call?, e: IOException?) {
                w("onFailure " + e?.localizedMessage)
                fail(networkError)
            }

            override fun onResponse(call: Call?, response: Response?) {
                val result = response?.body()?.string()
                d("onResponse= $result")
                success(result ?: "")
            }
        }
    }

    /**
     * Differs from handleCallback in that a 407 also calls fail after the forced logout, and every
     * fail carries a code string next to the message.
     */
    private fun handleCallback4(success: (JSONObject) -> Unit, fail: (String, String) -> Unit):
            Callback {
        return object : Callback {

            override fun onFailure(call: Call?, e: IOException?) {
                w("onFailure " + e?.localizedMessage)
                fail(networkError, "")
            }

            override fun onResponse(call: Call?, response: Response?) {

                val result = response?.body()?.string()?.trim()
                d("onResponse= $result")
                try {
                    val json = JSONObject(result)
                    if (json.getString("code") == "200") {
                        success(json.optJSONObject("data") ?: JSONObject())
                    } else {
                        // 407: the account has been logged out by the server
                        if (json.getString("code") == "407") {
                            forceLogout(json.optString("message"))
                        }
                        fail(json.optString("message"), json.getString("code"))
                    }
                } catch (e: Exception) {
                    w("exception " + e.localizedMessage)
                    e.printStackTrace()
                    // "000" marks a local failure: a body that is not JSON, a missing code field,
                    // or an exception thrown by the success lambda.
                    fail(e.localizedMessage ?: networkError, "000")
                }

            }
        }

    }

    /**
     * Array version of handleCallback4. getJSONArray throws when data is missing, so that case
     * ends in the catch with code "000" rather than an empty array.
     */
    private fun handleCallback5(success: (JSONArray) -> Unit, fail: (String, String) -> Unit):
            Callback {
        return object : Callback {

            override fun onFailure(call: Call?, e: IOException?) {
                w("onFailure " + e?.localizedMessage)
                fail(networkError, "")
            }

            override fun onResponse(call: Call?, response: Response?) {

                val result = response?.body()?.string()?.trim()
                d("onResponse= $result")
                try {
                    val json = JSONObject(result)
                    if (json.getString("code") == "200") {
                        success(json.getJSONArray("data") ?: JSONArray())
                    } else {
                        if (json.getString("code") == "407") {
                            forceLogout(json.optString("message"))
                        }
                        fail(json.optString("message"), json.getString("code"))
                    }
                } catch (e: Exception) {
                    w("exception " + e.localizedMessage)
                    e.printStackTrace()
                    fail(e.localizedMessage ?: networkError, "000")
                }

            }
        }
    }

    /**
     * Logs each request URL on the shared client. Because the log call follows proceed, a request
     * whose transport fails throws before its URL is logged.
     */
    inner class LoggingInterceptor : Interceptor {
        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request()

            val response = chain.proceed(request)
            d("OkHttpClient ---> requestUrl:" + request.url())
            return response
        }
    }

}
