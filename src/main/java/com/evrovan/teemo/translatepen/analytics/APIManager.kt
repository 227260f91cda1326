/*
 * Wraps the app's backend HTTP endpoints as asynchronous calls on one shared OkHttp client, held
 * by a lazily created singleton. Each public method puts its parameters in a TreeMap. SignUtil
 * then signs them, either into a query URL (signEncoded) or into a parameter map that becomes form
 * or multipart parts; the method builds a Request and hands it to one of five enqueue helpers. The
 * JSON helpers unwrap the server envelope of code, message and data: code 200 goes to success, 401
 * or 407 runs forceLogout, and other codes, transport errors and parse exceptions go to fail,
 * while the string helper passes the raw body on. Callbacks run on OkHttp's worker threads, and
 * passport login, getUserInfo and logout record the Context that the lazy userDao later opens its
 * database with.
 */
package com.evrovan.teemo.translatepen.analytics

import android.content.Context
import com.evrovan.teemo.translatepen.serverSetting
import android.os.Build
import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.evrovan.teemo.bluetooth.BlueManager
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.log.util.logError
import com.evrovan.teemo.log.util.logVerbose
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.ServerConfig
import com.evrovan.teemo.translatepen.bean.AppUpdateBean
import com.evrovan.teemo.translatepen.bean.BindPhoneResult
import com.evrovan.teemo.translatepen.bean.BindSendSmsResult
import com.evrovan.teemo.translatepen.bean.CareerDatail
import com.evrovan.teemo.translatepen.bean.CloudCreateResult
import com.evrovan.teemo.translatepen.bean.CloudListResult
import com.evrovan.teemo.translatepen.bean.InterpretationListResult
import com.evrovan.teemo.translatepen.bean.Language
import com.evrovan.teemo.translatepen.bean.LocationBean
import com.evrovan.teemo.translatepen.bean.LogBean
import com.evrovan.teemo.translatepen.bean.PoisearchData
import com.evrovan.teemo.translatepen.bean.RemoteCloud
import com.evrovan.teemo.translatepen.bean.RemoteInterpretationData
import com.evrovan.teemo.translatepen.bean.ReportResult
import com.evrovan.teemo.translatepen.bean.ShareInfo
import com.evrovan.teemo.translatepen.bean.UpdateBean
import com.evrovan.teemo.translatepen.manager.StickManager
import com.evrovan.teemo.translatepen.manager.TeemoService
import com.evrovan.teemo.translatepen.manager.UserManager
import com.evrovan.teemo.translatepen.pingback.PingbackManager
import com.evrovan.teemo.translatepen.room.Cloud
import com.evrovan.teemo.translatepen.room.MyDatabase
import com.evrovan.teemo.translatepen.room.User
import com.evrovan.teemo.translatepen.room.UserDao
import com.evrovan.teemo.translatepen.util.DeviceIdUtil
import com.evrovan.teemo.translatepen.util.HttpUtils
import com.evrovan.teemo.translatepen.util.UUIDUtils
import com.evrovan.teemo.translatepen.util.SignUtil
import java.io.File
import java.net.URLEncoder
import java.util.ArrayList
import java.util.HashMap
import java.util.TreeMap
import kotlin.LazyThreadSafetyMode
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONObject
import java.io.IOException

/**
 * Description: 请求接口
 */

class APIManager {

    companion object {


        /**
         * Created on the first getInstance call. SYNCHRONIZED mode means threads that race on that
         * first call all get the same single object.
         */
        private val INSTANCE by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            APIManager()
        }

        fun getInstance() = INSTANCE

    }

    /**
     * Passed to fail when a call fails in transport, and used as the fallback text when an
     * exception in a callback has no localized message.
     */
    private val networkErrorMsg = "网络错误"
    private val defaultErrorCode = "100001"
    /**
     * The database of contextM (set by loginPassport, getUserInfo and logout), or of the application
     * when none of them ran yet (a forced logout right after start). The DAO from the first access
     * is kept for the life of the instance.
     */
    val userDao: UserDao by lazy {
        MyDatabase.getInstance(if (::contextM.isInitialized) contextM else App.getApplication()!!).userDao()
    }
    /**
     * Every enqueue helper creates its Call on this one client, so all requests share its
     * configuration and connection pool.
     */
    private var httpClient = HttpUtils.client
    /**
     * Set only by loginPassport, getUserInfo and logout. Reading it before then throws, so userDao
     * checks isInitialized first. Once userDao has been read, later changes to this field no
     * longer change which database it uses.
     */
    private lateinit var contextM: Context
    /**
     * Set to true by forceLogout and back to false at the start of each loginPassport call.
     */
    private var loggingOut = false

    fun getNetworkErrorMsg(): String {
        return networkErrorMsg
    }

    /**
     * Turns a parameter map into a URL-encoded POST body. The map is signed first, and each entry
     * of the signed result is added in that result's key order. Only the key names are logged, not
     * the values. Used by migrate, postOtgWhitelist, postUserSetting, updateUserInfo,
     * transSession, delCloudSessionList, login and register.
     */
    private fun buildFormBody(context: Context, map: TreeMap<String, String>): RequestBody {
        val params = SignUtil.signParams(context, map)
        logDebug(this@APIManager, "Request Params = ${params.keys}")
        val builder = FormBody.Builder()
        for (key in params.keys) {
            builder.add(key, params[key])
        }
        return builder.build()
    }

    /**
     * 登陆成功后的回调
     */
    fun loginPassport(context: Context,
                      phone: String, parrotUserId: String, sgid: String, pstuserid: String, uniqname: String,
                      headPic: String, logo: String?,
                      success: ((User, Boolean,Boolean) -> Unit), fail: ((String, String) -> Unit)) {
        // Cleared before the request goes out, so a new passport login undoes the flag that an
        // earlier forceLogout left set.
        loggingOut = false
        // Recorded before the request, so a userDao first read after this call opens the database
        // of this context.
        this.contextM = context
        // A TreeMap keeps the keys in sorted order, so SignUtil always receives them in the same
        // order, whatever order the lines below put them in.
        val map = TreeMap<String, String>()
        map["sgid"] = sgid
        map["userid"] = pstuserid
        map["uniqname"] = uniqname
        map["udid"] = UUIDUtils.getIMEI(context)
        map["parrot_user_id"] = parrotUserId
        val url = SignUtil.signEncoded(context, map, ServerConfig.iotServerUrl + "/tr/login/passport/login.do")
        // When signEncoded returns null, no request is sent and neither success nor fail is
        // called. The same holds in every method here that checks the signed URL for null.
        if (url != null) {
            val request = Request.Builder()
                    .url(url)
                    .get()
                    .build()
            // Runs on OkHttp's worker thread once the envelope has code 200. If getString throws
            // inside this block because user_id or token is missing, the callback's catch reports
            // it to fail with code "-1", and success is not called.
            enqueueJsonObjectWithError(request, { jsonObject ->
                logDebug(this,"loginpassport userinfo====${jsonObject.optString("user_id")}")
                var nickName = uniqname
                var careerId: Int
                var gender = ""
                var career = ""
                var head = headPic
                var lastName = ""
                var isFirst=false
                // The nickname starts as uniqname. Any phone value other than the literal "weixin"
                // replaces it, and a non-empty server nickname (below) wins over both. Example:
                // uniqname "u", phone "138", server nickname "" gives "138" and isNickEmpty true.
                if (phone != "weixin") {
                    nickName = phone
                }
                var isNickEmpty = true
                // isNickEmpty stays true unless the server sends a non-empty nickname. It is the
                // second argument to success.
                if (jsonObject.has("nickname") && jsonObject.getString("nickname").isNotEmpty())  {
                    nickName = jsonObject.getString("nickname")
                    isNickEmpty = false
                }
                if (jsonObject.has("gender")) {
                    gender = jsonObject.getString("gender")
                }
                if (jsonObject.has("profession")) {
                    career = jsonObject.getString("profession")
                }
                // The caller's headPic has priority. The server portrait is used only when headPic
                // is empty and the portrait string is non-empty, so an empty headPic with a
                // missing portrait stays empty.
                if (TextUtils.isEmpty(head) && jsonObject.has("portrait")) {
                    if (jsonObject.getString("portrait").isNotEmpty()) {
                        head = jsonObject.getString("portrait")
                    }
                }
                // careerId and active fall back to 0 when the server omits professionId or active.
                // getInt throws if a present value is not numeric, and that exception reaches fail
                // through the callback.
                careerId = if (jsonObject.has("professionId")) {
                    jsonObject.getInt("professionId")
                } else {
                    0
                }
                var active = if (jsonObject.has("active")){
                    jsonObject.getInt("active")
                }else{
                    0
                }
                if (jsonObject.has("lastBinding")) {
                    lastName = jsonObject.getString("lastBinding")
                }
                //用户是否第一次登录此帐号
                isFirst=if (jsonObject.has("first_time_login")) {
                    jsonObject.getBoolean("first_time_login")
                } else {
                    false
                }
                // user_id fills both of the first two constructor arguments. The remaining fields
                // come from the locals worked out above and from the caller's passport values,
                // plus the fixed 1 and 0L.
                val user = User(
                        jsonObject.getString("user_id"), jsonObject.getString("user_id"), jsonObject.getString("token"),
                        phone, nickName, gender, careerId, career, head,
                        sgid, pstuserid, uniqname, 1, logo, 0L,
                        active
                )
                // Both Bluetooth tokens get the same lastBinding value. When the server omits
                // lastBinding, both are set to the empty string.
                BlueManager.getInstance().deviceToken = lastName
                BlueManager.getInstance().bindingToken = lastName
                // success receives the assembled User, whether the server nickname was empty, and
                // whether this is the first login on this account, in that order.
                success(user,isNickEmpty,isFirst)
            }, fail)
        }
    }

    /**
     * 获取个人信息
     */
    fun getUserInfo(context: Context, success: ((JSONObject) -> Unit), fail: ((String, String) -> Unit)) {
        // getUserInfo also records the context for userDao. It passes the whole data object to
        // success unchanged.
        this.contextM = context
        val map = TreeMap<String, String>()
        // The token is read from UserManager when the call is made. Calls made before login send
        // whatever token UserManager holds at that moment.
        map["token"] = UserManager.getInstance().token
        val url = SignUtil.signEncoded(context, map, ServerConfig.iotServerUrl + "/tr/user/info/get.do")
        if (url != null) {
            val request = Request.Builder()
                    .url(url)
                    .get()
                    .build()
            enqueueJsonObjectWithError(request, { jsonObject ->
                logDebug(this,"getUserInfo $jsonObject")
                success(jsonObject)
            }, fail)
        }
    }

    /**
     * login迁移
     */
    fun migrate(context: Context, success: ((JSONObject) -> Unit), fail: ((String) -> Unit)) {
        val map = TreeMap<String, String>()
        map["token"] = UserManager.getInstance().token
        // migrate posts the token as a signed form body. queryMigrate, below, sends it as a signed
        // GET query.
        val body = buildFormBody(context, map)
        val request = Request.Builder()
                .url(ServerConfig.iotServerUrl + "/tr/tr2/parrot/migrate.do")
                .post(body)
                .build()
        enqueueJsonObject(request, { jsonObject ->
            logDebug(this,"migrate $jsonObject")
            success(jsonObject)
        }, fail)
    }

    /**
     * 查询login迁移
     */
    fun queryMigrate(context: Context, success: ((JSONObject) -> Unit), fail: ((String) -> Unit)) {
        val map = TreeMap<String, String>()
        map["token"] = UserManager.getInstance().token
        // Signs with the application context from App instead of the context parameter, and uses
        // the plain callback, so a 401 or 407 reply calls neither success nor fail.
        val url = SignUtil.signEncoded(App.getApplication()!!.applicationContext, map, ServerConfig.iotServerUrl + "/tr/tr2/parrot/migrate/query.do")
        if (url != null) {
            val request = Request.Builder()
                    .url(url)
                    .get()
                    .build()
            enqueueJsonObject(request, { jsonObject ->
                logDebug(this,"migrateQuery $jsonObject")
                success(jsonObject)
            }, fail)
        }
    }

    /**
     * 获取外接键盘Support机型
     */
    fun getOtgWhitelist(context: Context, success: (() -> Unit), fail: ((String, String) -> Unit)) {
        val map=TreeMap<String,String>()
        map["token"] = UserManager.getInstance().token
        val url= SignUtil.signEncoded(context,map,ServerConfig.iotServerUrl+"/tr/OTG/spt/model/get.do")
        if(url!=null){
            val request=Request.Builder()
                    .url(url)
                    .get()
                    .build()
            // success runs after the whole array has been scanned, with no arguments. Callers read
            // the outcome from UserManager.
            enqueueJsonArrayWithError(request,{ jsonArray ->
                logVerbose(this,"getOTGWhitelist-JSONObject==$jsonArray")
                val modelList = ArrayList<String>()
                // For an empty array the range 0..-1 is empty, so the loop body never runs and
                // success is still called.
                for (index in 0..(jsonArray.length()-1) step(1)) {
                    val model:String=jsonArray.getString(index)
                    // The match is an exact, case-sensitive comparison with this device's
                    // Build.MODEL. Only a match changes the stored flag, and only to true. No
                    // match leaves any earlier value unchanged.
                    if(model==Build.MODEL){
                        UserManager.getInstance().setSupportOtg(true)
                    }
                }
                success()
            },fail)
        }

    }

    /**
     * 上报外接键盘Support机型
     */
    fun postOtgWhitelist(context: Context,model:String, success: (() -> Unit), fail: ((String) -> Unit)) {
        val map=TreeMap<String,String>()
        // The posted model value is this device's Build.MODEL, whatever the model argument holds.
        map["model"]=android.os.Build.MODEL
        map["token"] = UserManager.getInstance().token
        // Logs only the parameter names together with the device's build identifiers.
        logVerbose(this,"postOTGWhite=====${map.keys},brand===${Build.BRAND}, manuf====${Build.MANUFACTURER}, prduct===${Build.PRODUCT}, device====${Build.DEVICE}")
        val body=buildFormBody(context,map)
        val request=Request.Builder()
                .url(ServerConfig.iotServerUrl+"/tr/OTG/spt/model/update.do")
                .post(body)
                .build()
        enqueueJsonObject(request,{
            success()
        },fail)
    }

    /**
     * 上传用户设置
     */

    fun postUserSetting(context: Context,key:String,value:Int, success: (() -> Unit), fail: ((String) -> Unit)) {
        val map = TreeMap<String, String>()
        map["token"] = UserManager.getInstance().token
        // Sends a single setting as a JSON object string under items. Example: key "light", value
        // 1 gives items = {"light":1}.
        val item=JSONObject()
        item.put(key,value)
        map["items"]=item.toString()
        logDebug(this,"postUserSet=====${map["items"]}")
        val body = buildFormBody(context, map)
        val request = Request.Builder()
                .url(ServerConfig.iotServerUrl + "/tr/user/settings/set.do")
                .post(body)
                .build()
        enqueueJsonObject(request, {jsonObj->
            logDebug(this,"postUserSet success it:$jsonObj")
            success()
        }, fail)
    }

    /**
     * 获取用户设置
     */
    fun getUserSettings(context: Context, success: (() -> Unit), fail: ((String, String) -> Unit)) {
        val map=TreeMap<String,String>()
        map["token"] = UserManager.getInstance().token
        val url= SignUtil.signEncoded(context,map,ServerConfig.iotServerUrl+"/tr/user/settings/get.do")
        if(url!=null){
            val request=Request.Builder()
                    .url(url)
                    .get()
                    .build()
            // Each known key is copied into UserManager only when the server sends it, so a
            // missing key keeps the local value. getInt throws on a non-numeric value, and that
            // exception goes to fail with code "-1" before success.
            enqueueJsonObjectWithError(request,{ jsonObject ->
                logVerbose(this,"getUserSet-JSONObject==$jsonObject")
                if (jsonObject.has("light")) {//屏灯光设置
                    UserManager.getInstance().setIfLight(jsonObject.getInt("light"))
                }
                if (jsonObject.has("autodel")){//语音自动删除
                    UserManager.getInstance().setAutoDel(jsonObject.getInt("autodel"))
                }
                if (jsonObject.has("recType")){//录音方式
                    UserManager.getInstance().setRecType(jsonObject.getInt("recType"))
                }
                if (jsonObject.has("recMode")){//录音偏好
                    UserManager.getInstance().setRecMode(jsonObject.getInt("recMode"))
                }
                if (jsonObject.has("wifi_decode")){
                    UserManager.getInstance().setWifiDecode(jsonObject.getInt("wifi_decode"))
                }
                // Runs after all the setters above, and only when UserManager reports the pen
                // model "c1".
                if (UserManager.getInstance().getPenModel() == "c1") {
                    StickManager.getInstance().syncSettings()
                }
                success()
            },fail)
        }
    }

    /**
     * 上传用户头像
     */
    fun uploadPortrait(context: Context, token: String, file: File, success: ((String) -> Unit), fail: ((String) -> Unit)) {
        val map = TreeMap<String, String>()
        map["token"] = token
        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
        // The file goes first as a part named portrait_file. The signed parameters follow as plain
        // form fields in the same multipart body.
        val fileBody = RequestBody.create(MediaType.parse("multipart/form-data"), file)
        builder.addFormDataPart("portrait_file", file.name, fileBody)
        val signMap = SignUtil.signParams(context, map)
        for (key in signMap.keys) {
            builder.addFormDataPart(key, signMap[key])
        }
        val request = Request.Builder()
                .url(ServerConfig.iotServerUrl + "/tr/user/portrait/upload.do")
                .post(builder.build())
                .build()
        // success receives the data object serialized back to a string, or "{}" when the envelope
        // has no data object.
        enqueueJsonObject(request, { jsonObject ->
            success(jsonObject.toString())
        }, fail)
    }

    /**
     * 更新用户信息
     */
    fun updateUserInfo(context: Context, token: String, user: User, success: ((JSONObject) -> Unit), fail: ((String) -> Unit)) {
        val map = TreeMap<String, String>()
        // Every field of user is sent, including unchanged ones. careerId is sent as its decimal
        // text, for example 3 becomes "3".
        map["nickname"] = user.nickName
        map["gender"] = user.gender
        map["profession"] = user.career
        map["profession_id"] = user.careerId.toString()
        map["portrait"] = user.head
        map["token"] = token
        logVerbose(this,"用户信息更新上传的参数=====${map.keys}")
        val body = buildFormBody(context, map)
        val request = Request.Builder()
                .url(ServerConfig.iotServerUrl + "/tr/user/info/update.do")
                .post(body)
                .build()
        enqueueJsonObject(request, { jsonObject ->
            success(jsonObject)
        }, fail)
    }

    /**
     * 获取职业列表
     */
    fun getCareerList(context: Context, token: String, success: ((ArrayList<CareerDatail>) -> Unit), fail: ((String) -> Unit)) {
        val map = TreeMap<String, String>()
        map["token"] = token
        map["key"] = "profession"
        // Builds the GET query by hand from the signed map, not through signEncoded. The values
        // are appended exactly as SignUtil returns them.
        val params = SignUtil.signParams(context, map)
        var url = ServerConfig.iotServerUrl + "/tr/properties.do?"
        val sb = StringBuilder()
        var count = 0
        // count keeps the first pair from getting a leading "&". Example: keys a=1 and b=2 give
        // "a=1&b=2", appended after the "?" already in url.
        for (key in params.keys) {
            if (count > 0) {
                sb.append("&")
            }
            sb.append("$key=${params[key]}")
            count++
        }
        url += sb.toString()
        // Logs only the part before "?", so the signed parameters stay out of the log.
        logDebug(this,"url = ${url.substringBefore("?")}")
        val request = Request.Builder()
                .url(url)
                .get()
                .build()
        enqueueJsonArray(request, { jsonArray ->
            logDebug(this,"getCareerList $jsonArray")
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // CareerDatail objects and not maps.
            val reference = object : TypeToken<ArrayList<CareerDatail>>() {}.type
            val data = Gson().fromJson<ArrayList<CareerDatail>>(jsonArray.toString(), reference)
            success(data)
        }, fail)
    }

    /**
     * 退出登录
     */
    fun logout(context: Context, token: String, success: (() -> Unit), fail: ((String) -> Unit)) {
        this.contextM = context
        var map = TreeMap<String, String>()
        map["token"] = token
        val url = SignUtil.signEncoded(context, map, ServerConfig.iotServerUrl + "/tr/logout.do")
        if (url != null) {
            val request = Request.Builder()
                    .url(url)
                    .get()
                    .build()
            // Local user data and the Bluetooth tokens are cleared only when the server accepts
            // the logout. On fail they are left as they are.
            enqueueJsonObject(request, { jsonObject ->
                UserManager.getInstance().setUsername("", UserManager.getInstance().userId2)
                BlueManager.getInstance().deviceToken = ""
                BlueManager.getInstance().bindingToken = ""
                success()
            }, fail)
        }
    }


    /**
     * 开始会议
     */
    fun startConference(conferId: String, success: ((String) -> Unit), fail: ((String) -> Unit)) {
        var map = TreeMap<String, String>()
        // Builds the command JSON. Example: conferId "abc" gives
        // {"Cmd":"UpdateStatus","Args":{"ConferId":"abc","Status":"start"}}.
        val param = JSONObject()
        param.put("Cmd", "UpdateStatus")
        val args = JSONObject()
        args.put("ConferId", conferId)
        args.put("Status", "start")
        param.put("Args", args)
        map.put("cmd", param.toString())

        var request: Request?
        var formBoay = FormBody.Builder()

        for ((t, u) in map) {
            formBoay.add(t, u)
        }


        // The command JSON is put into the query string of a GET request on the host that
        // serverSetting returns for the given base. No signing is done.
        request = Request.Builder()
                .url(serverSetting("https://speech-api.example") + "/rmt/weixin/api?cmd=$param")
                .get()
                .build()

        logDebug(this,"url:${"https://speech-api.example/rmt/weixin/api"}, cmd: ${map["cmd"]}")
        logDebug(this,"sessionName is $param")

        // Uses the string callback, so success receives the raw body for any HTTP status, and only
        // transport errors reach fail.
        enqueueString(request, success, fail)

    }

    /**
     * 结束会议
     */
    fun endConference(conferId: String, success: (String) -> Unit, fail: (String) -> Unit) {

        var map = TreeMap<String, String>()
        val param = JSONObject()
        param.put("Cmd", "UpdateStatus")
        val args = JSONObject()
        args.put("ConferId", conferId)
        // Same command as startConference, with Status "end".
        args.put("Status", "end")
        param.put("Args", args)
        map.put("cmd", param.toString())

        var request: Request?
        var formBoay = FormBody.Builder()

        for ((t, u) in map) {
            formBoay.add(t, u)
        }


        request = Request.Builder()
                .url(serverSetting("https://speech-api.example") + "/rmt/weixin/api?cmd=$param")
                .get()
                .build()
        logDebug(this,"url:${"https://speech-api.example/rmt/weixin/api"}, cmd: ${map["cmd"]}")
        logDebug(this,"sessionName is $param")

        enqueueString(request, success, fail)

    }

    /**
     * 获取ShortId
     */
    fun getConferShortId(conferId: String, success: (String) -> Unit, fail: (String) -> Unit) {

        var map = TreeMap<String, String>()
        val param = JSONObject()
        param.put("Cmd", "GetConferShortid")
        val args = JSONObject()
        // The id gets the "@rmt" suffix before it is sent. Example: "123" becomes "123@rmt".
        args.put("ConferId", "$conferId@rmt")
        param.put("Args", args)
        map.put("cmd", param.toString())

        var request: Request?
        var formBoay = FormBody.Builder()

        for ((t, u) in map) {
            formBoay.add(t, u)
        }

        request = Request.Builder()
                .url(serverSetting("https://speech-api.example") + "/rmt/weixin/api?cmd=$param")
                .get()
                .build()
        logDebug(this,"url:${"https://speech-api.example/rmt/weixin/api"}, cmd: ${map["cmd"]}")
        logDebug(this,"sessionName is $param")

        enqueueString(request, success, fail)

    }

    /**
     * 获取文件上传路径
     */
    fun getFileUploadUrl(context: Context, map: TreeMap<String, String>, success: ((String, String) -> Unit), fail: ((String, String) -> Unit)) {
        // The caller builds and owns map. The method adds nothing to it before signing, so the
        // caller must include the token and any file fields.
        val url = SignUtil.signEncoded(context, map, ServerConfig.iotServerUrl + "/tr/file/upload/url.do")
        if (url != null) {
            val request = Request.Builder()
                    .url(url)
                    .get()
                    .build()
            enqueueJsonObjectWithError(request, { jsonObject ->
                if (!jsonObject.has("file_url")) {
                    fail("no file_url", "500")
                    return@enqueueJsonObjectWithError
                }
                if (!jsonObject.has("file_id")) {
                    fail("no file_id", "500")
                    return@enqueueJsonObjectWithError
                }
                val fileUrl = jsonObject.getString("file_url")
                val fileId = jsonObject.getString("file_id")
                // The order is file_id first and file_url second, the reverse of the checks above.
                success(fileId, fileUrl)
            }, fail)
        }
    }

    /**
     * 获取翻译列表
     */
    fun getInterpretationList(success: ((List<RemoteInterpretationData>) -> Unit), fail: ((String, String) -> Unit)) {
        var map = TreeMap<String, String>()
        map["token"] = UserManager.getInstance().token
        map["type"] = "1"
        // Signs with the application context, since this method takes no Context parameter.
        val params = SignUtil.signParams(App.getApplication()!!.applicationContext, map)
        var url = ServerConfig.iotServerUrl + "/tr/cloud/storage/session/interpretation/list.do?"
        val sb = StringBuilder()
        var count = 0
        for (key in params.keys) {
            if (count > 0) {
                sb.append("&")
            }
            sb.append("$key=${params[key]}")
            count++
        }
        url += sb.toString()
        logDebug(this,"url = ${url.substringBefore("?")}")
        val request = Request.Builder()
                .url(url)
                .get()
                .build()
        enqueueJsonObjectWithError(request, { jsonObject ->
            logDebug(this,"getInterpretationList $jsonObject")
            val result = Gson().fromJson(jsonObject.toString(), InterpretationListResult::class.java)
            val dataList = ArrayList<RemoteInterpretationData>()
            for (data in result.interpretationList) {
                // Splits equSessionId on "_". The first part is a session number, cut from
                // milliseconds to seconds when it has more than 10 digits. Example:
                // "1234567890123_AB12" gives sessionId 1234567890 and deviceId "AB12".
                if (!data.equSessionId.isNullOrEmpty()) {
                    val fields = data.equSessionId.split("_")
                    if (fields.size > 1) {
                        // More than 10 digits is read as milliseconds and divided by 1000. 10 or
                        // fewer digits are used as they are, for example "12345" gives 12345.
                        if (fields[0].length > 10) {
                            data.sessionId = (fields[0].toLong() / 1000).toInt()
                        } else {
                            data.sessionId = fields[0].toInt()
                        }
                        data.deviceId = fields[1]
                    } else {
                        if (fields[0].length > 10) {
                            data.sessionId = (fields[0].toLong() / 1000).toInt()
                        } else {
                            data.sessionId = fields[0].toInt()
                        }
                        // With no "_" part, deviceId comes from the last four characters of sn,
                        // but only when sn is longer than 4. Example: "SN12345678" gives "5678".
                        // Otherwise deviceId is not set here.
                        if (!data.sn.isNullOrEmpty() && data.sn!!.length > 4) {
                            data.deviceId = data.sn!!.substring(data.sn!!.length - 4, data.sn!!.length)
                        }
                    }
                    // Cleared after parsing, so every item passed on carries its values only in
                    // sessionId and deviceId. Items with an empty equSessionId are passed on
                    // untouched.
                    data.equSessionId = ""
                }
                dataList.add(data)
            }
            success(dataList)
        }, fail)
    }

    /**
     * 获取云端会话
     */
    fun getCloudSession(context: Context,
                        cloudSessionId: String, token: String, success: ((RemoteCloud) -> Unit), fail: ((String, String) -> Unit),
                        isPredictTrans: String = "false") {
        var map = TreeMap<String, String>()
        map["session_id"] = cloudSessionId
        map["type"] = "1"
        map["is_predict_trans_time"] = isPredictTrans
        map["token"] = token
        val url = SignUtil.signEncoded(context, map, ServerConfig.iotServerUrl + "/tr/cloud/storage/session/get.do")
        if (url != null) {
            val request = Request.Builder()
                    .url(url)
                    .get()
                    .build()
            enqueueJsonObjectWithError(request, { jsonObject ->
                val resultData = Gson().fromJson(jsonObject.toString(), RemoteCloud::class.java)
                if (!resultData.equSessionId.isNullOrEmpty()) {
                    val segments = resultData.equSessionId.split("_")
                    if (segments.size > 1) {
                        resultData.remoteId = segments[0].toInt()
                        resultData.equSessionId = segments[1]
                    } else {
                        resultData.remoteId = segments[0].toInt()
                        resultData.equSessionId = ""
                    }
                }
                success(resultData)
            }, fail)
        }
    }

    // Taken over from the older api/APIManager (same paths and fields), written with this class's helpers.
    fun checkOffline(context: Context, success: (String) -> Unit, fail: (String, String) -> Unit) {
        val map = TreeMap<String, String>()
        map["token"] = UserManager.getInstance().token
        // Sends the same request as getUserInfo but hands success only the nickname. A missing
        // nickname makes getString throw, which goes to fail with code "-1".
        val url = SignUtil.signEncoded(context, map, ServerConfig.iotServerUrl + "/tr/user/info/get.do") ?: return
        enqueueJsonObjectWithError(Request.Builder().url(url).get().build(), { json -> success(json.getString("nickname")) }, fail)
    }

    fun transSession(context: Context, sessionId: String, token: String, success: () -> Unit, fail: (String, String) -> Unit) {
        val map = TreeMap<String, String>()
        map["session_id"] = sessionId
        map["token"] = token
        // A signed form POST of the session id and token. success takes no arguments and ignores
        // the data.
        val request = Request.Builder().url(ServerConfig.iotServerUrl + "/tr/cloud/storage/session/offline/trans.do").post(buildFormBody(context, map)).build()
        enqueueJsonObjectWithError(request, { success() }, fail)
    }

    /** Splits each equSessionId "remoteId_equSessionId" (a 13-digit remoteId in ms is cut to seconds) and sets cloudId. */
    fun getCloudSessionList(context: Context, token: String, version: Long, success: (CloudListResult) -> Unit, fail: (String, String) -> Unit) {
        val map = TreeMap<String, String>()
        map["token"] = token
        map["type"] = "1"
        map["version"] = version.toString()
        val url = SignUtil.signEncoded(context, map, ServerConfig.iotServerUrl + "/tr/cloud/storage/session/list.do") ?: return
        enqueueJsonObjectWithError(Request.Builder().url(url).get().build(), { json ->
            val bean = Gson().fromJson(json.toString(), CloudListResult::class.java)
            bean.cloudList?.forEach {
                if (!it.equSessionId.isNullOrEmpty()) {
                    val splits = it.equSessionId.split("_")
                    // A null cloudList is skipped through ?. and success still receives the bean.
                    // Items with an empty equSessionId keep their values and get no cloudId.
                    it.remoteId = if (splits[0].length > 10) (splits[0].toLong() / 1000).toInt() else splits[0].toInt()
                    it.equSessionId = if (splits.size > 1) splits[1] else ""
                    // Example: userId_2 "u1" and equSessionId "1234567890123_7" give cloudId
                    // "u1-7-1234567890". When App.app is null, the text "null" takes the first
                    // place.
                    it.cloudId = "${App.app?.userId_2}-${it.equSessionId}-${it.remoteId}"
                }
            }
            success(bean)
        }, fail)
    }

    fun delCloudSessionList(context: Context, cloudSessionIds: ArrayList<String>, token: String, success: (JSONObject) -> Unit, fail: (String, String) -> Unit) {
        val map = TreeMap<String, String>()
        // The ids are sent as one JSON array string. Example: ["a","b"] becomes session_ids =
        // ["a","b"].
        map["session_ids"] = JSONArray(cloudSessionIds).toString()
        map["type"] = "1"
        map["token"] = token
        val request = Request.Builder().url(ServerConfig.iotServerUrl + "/tr/cloud/storage/session/batch/del.do").post(buildFormBody(context, map)).build()
        enqueueJsonObjectWithError(request, success, fail)
    }

    fun share(context: Context, content: JSONObject, voice: File, type: Int, title: String, success: (ShareInfo) -> Unit, fail: (String) -> Unit) {
        val map = TreeMap<String, String>()
        map["token"] = UserManager.getInstance().token
        map["content"] = content.toString()
        map["type"] = type.toString()
        map["title"] = title
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
        // The voice file is sent as an audio/mp3 part ahead of the signed fields. content is sent
        // as its JSON text.
        body.addFormDataPart("voice", voice.name, RequestBody.create(MediaType.parse("audio/mp3"), voice))
        SignUtil.signParams(context, map).forEach { (k, v) -> body.addFormDataPart(k, v) }
        val request = Request.Builder().url(ServerConfig.iotServerUrl + "/tr/tr2/share.do").post(body.build()).build()
        // Uses the plain callback, so a 401 or 407 reply logs the user out and calls neither
        // success nor fail.
        enqueueJsonObject(request, { json -> success(Gson().fromJson(json.toString(), ShareInfo::class.java)) }, fail)
    }

    /**
     * 创建云端会话
     */
    fun createCloudSession(context: Context, sn: String?, equAndSessionId: String, token: String, language: String?,
                           success: (CloudCreateResult) -> Unit, fail: (String, String) -> Unit) {
        val url = ServerConfig.iotServerUrl + "/tr/cloud/storage/session/create.do"
        val map = TreeMap<String, String>()
        map["type"] = "1"
        map["equ_session_id"] = equAndSessionId
        // A null sn or language is sent as an empty string, so the key is always present in the
        // signed set.
        map["sn"] = sn ?: ""
        map["language"] = language ?: ""
        map["token"] = token
        val params = SignUtil.signParams(context, map)
        val requestBody = StringBuilder()
        val formBody = FormBody.Builder()
        for (key in params.keys) {
            // Collects only the key names, one per line, for the debug log. The values are never
            // logged.
            requestBody.append("$key\n")
            formBody.add(key, params[key])
        }
        logDebug(this,"url:$url, requestBody: $requestBody")
        val request = Request.Builder()
                .url(url)
                .post(formBody.build())
                .build()
        enqueueJsonObjectWithError(request, { jsonObject ->
            val cloudResult = Gson().fromJson(jsonObject.toString(), CloudCreateResult::class.java)
            success(cloudResult)
        }, fail)
    }

    /**
     * 更新云端会话
     */
    fun updateCloudSession(context: Context, metadata: String, cloud: Cloud, token: String, status: Int,
                           success: (Cloud) -> Unit, fail: (String, String) -> Unit) {
        val url = ServerConfig.iotServerUrl + "/tr/cloud/storage/session/update.do"
        val map = TreeMap<String, String>()
        map["session_id"] = cloud.id.toString()
        // Joins remoteId and equSessionId with "_", the reverse of the split in getCloudSession.
        // Example: 42 and "ABC" give "42_ABC".
        map["equ_session_id"] = cloud.remoteId.toString() + "_" + cloud.equSessionId
        map["type"] = "1"
        map["voice_id"] = cloud.voiceId.toString()
        map["voice_version"] = cloud.voiceVersion.toString()
        map["voice_info"] = cloud.voiceInfo.toString()
        map["content_id"] = cloud.contentId.toString()
        map["content_version"] = cloud.contentVersion.toString()
        map["mp3_id"] = cloud.mp3Id.toString()
        map["metadata"] = metadata
        map["token"] = token
        map["trans_status"] = status.toString()
        // An empty or null cloud language is sent as "zh-cmn-Hans-CN". Any other value is sent as
        // it is.
        map["language"] = if (TextUtils.isEmpty(cloud.language)) "zh-cmn-Hans-CN" else cloud.language!!
        val params = SignUtil.signParams(context, map)
        val requestBody = StringBuilder()
        val formBody = FormBody.Builder()
        for (key in params.keys) {
            requestBody.append("$key\n")
            formBody.add(key, params[key])
        }
        logDebug(this,"BASE_URL:${ServerConfig.iotServerUrl}, requestBody: $requestBody")
        val request = Request.Builder()
                .url(url)
                .post(formBody.build())
                .build()
        enqueueJsonObjectWithError(request, { jsonObject ->
            val cloudResult = Gson().fromJson(jsonObject.toString(), Cloud::class.java)
            // success receives a Cloud parsed from the server's data, not the cloud argument that
            // was passed in.
            success(cloudResult)
        }, fail)
    }

    /**
     * 删除云端会话
     */
    fun deleteCloudSession(context: Context, cloudSessionId: String, token: String, success: (JSONObject) -> Unit, fail: (String, String) -> Unit) {
        val url = ServerConfig.iotServerUrl + "/tr/cloud/storage/session/del.do"
        val map = TreeMap<String, String>()
        map["session_id"] = cloudSessionId
        map["type"] = "1"
        map["token"] = token
        val params = SignUtil.signParams(context, map)
        val requestBody = StringBuilder()
        val formBody = FormBody.Builder()
        for (key in params.keys) {
            requestBody.append("$key\n")
            formBody.add(key, params[key])
        }
        logDebug(this,"url:$url, requestBody: $requestBody")
        val request = Request.Builder()
                .url(url)
                .post(formBody.build())
                .build()
        // Passes the data object through unchanged, or an empty object when the envelope has none.
        enqueueJsonObjectWithError(request, { jsonObject ->
            success(jsonObject)
        }, fail)
    }

    /**
     * 注册到云端
     */
    fun reportResult(context: Context, sn: String, ssn: String, version: String, mac: String,
                     bleVersion: String?, setting: String,
                     success: (ReportResult) -> Unit, fail: (String) -> Unit) {
        val map = TreeMap<String, String>()
        map["sn"] = sn
        map["ssn"] = ssn
        map["version"] = version
        map["bd_addr"] = mac
        // ble_version is left out of the map entirely when null, so it takes no part in signing.
        if (bleVersion != null) {
            map["ble_version"] = bleVersion
        }
        // The model name is URL-encoded before signing, so it enters the form already encoded.
        map["platform"] = URLEncoder.encode(android.os.Build.MODEL)
        map["setting"] = setting
        map["token"] = UserManager.getInstance().token
        map["parrot_user_id"] = UserManager.getInstance().userId2

        // Example: version "1.2" gives firmware_info = [{"name":"watch.bin","version":"1.2"}]. The
        // same version is also sent as its own field.
        val array = JSONArray()
        val innerObj = JSONObject()
        innerObj.put("name", "watch.bin")
        innerObj.put("version", version)
        array.put(innerObj)
        map["firmware_info"] = array.toString()

        val params = SignUtil.signParams(context, map)
        val requestBody = StringBuilder()
        val formBody = FormBody.Builder()
        for (key in params.keys) {
            requestBody.append("$key\n")
            formBody.add(key, params[key])
        }
        logDebug(this,"BASE_URL:${ServerConfig.iotServerUrl},requestBody: $requestBody")
        val request = Request.Builder()
                .url(ServerConfig.iotServerUrl + "/tr/tr2/register.do")
                .post(formBody.build())
                .build()
        enqueueJsonObject(request, { jsonObject ->
            val reportResult = Gson().fromJson(jsonObject.toString(), ReportResult::class.java)
            success(reportResult)
        }, fail)
    }

    /**
     * 获取升级信息
     */
    fun getUpgradeInfo(context: Context, equId: Long, timestamp: Long, success: (UpdateBean) -> Unit,
                       fail: (String) -> Unit) {
        val map = TreeMap<String, String>()
        map["token"] = UserManager.getInstance().token
        map["online"] = "1"

        val equJson = JSONObject()
        equJson.put("equipment_id", equId)
        equJson.put("time_point", timestamp)
        val equArray = JSONArray().put(equJson)
        // The equipment id and time are sent twice: as a one-element JSON array, for example
        // [{"equipment_id":5,"time_point":100}], and as flat fields.
        map["equipment_info"] = equArray.toString()

        map["equipment_id"] = equId.toString()
        map["time_point"] = timestamp.toString()
        // Signs with fillDefault = false, where queryLogStatus passes true.
        val params = SignUtil.signParams(context, map, fillDefault = false)

        var url = ServerConfig.iotServerUrl + "/tr/upgrade/info/get.do?"
        var sb = StringBuilder()
        var count = 0
        for (key in params.keys) {
            if (count > 0) {
                sb.append("&")
            }
            sb.append("$key=${params[key]}")
            count++
        }
        url += sb.toString()
        logDebug(this,"url = ${url.substringBefore("?")}")
        val request = Request.Builder()
                .url(url)
                .get()
                .build()
        enqueueJsonArray(request, { jsonArray ->
            val update = Gson().fromJson(jsonArray.getJSONObject(0).toString(), UpdateBean::class.java)
            success(update)
        }, fail)
    }

    /**
     * 检查app更新
     */
    fun checkAppUpgrade(context: Context, success: (AppUpdateBean?) -> Unit, fail: (String) -> Unit) {
        val map = TreeMap<String, String>()
        map["token"] = UserManager.getInstance().token
        map["system_version"] = android.os.Build.VERSION.RELEASE
        val url = SignUtil.signEncoded(context, map, ServerConfig.iotServerUrl + "/tr/config.do")
        if (url != null) {
            logDebug(this,"checkAppUpgrade ${url.substringBefore("?")}")
            val request = Request.Builder()
                    .url(url)
                    .get()
                    .build()
            enqueueJsonObject(request, { jsonObject ->
                val data = jsonObject.optJSONObject("android_version_latest")
                if (data != null) {
                    val update = Gson().fromJson(data.toString(), AppUpdateBean::class.java)
                    success(update)
                } else {
                    success(null)
                }
            }, fail)
        }
    }

    fun queryLogStatus(context: Context, equId: Long, success: (LogBean) -> Unit, fail: (String) -> Unit) {
        val map = TreeMap<String, String>()
        map["token"] = UserManager.getInstance().token
        map["equ_id"] = equId.toString()
        // Signs with fillDefault = true, unlike getUpgradeInfo.
        val params = SignUtil.signParams(context, map, fillDefault = true)
        var url = ServerConfig.iotServerUrl + "/tr/log/status/query.do?"
        var sb = StringBuilder()
        var count = 0
        for (key in params.keys) {
            if (count > 0) {
                sb.append("&")
            }
            sb.append("$key=${params[key]}")
            count++
        }
        url += sb.toString()
        logDebug(this,"url = ${url.substringBefore("?")}")
        val request = Request.Builder()
                .url(url)
                .get()
                .build()
        enqueueJsonObject(request, { jsonObject ->
            logDebug(this,"queryLogUpload $jsonObject")
            val log = Gson().fromJson(jsonObject.toString(), LogBean::class.java)
            success(log)
        }, fail)
    }

    fun uploadLog(context: Context, file: File, equId: Long, level: Int, success: (() -> Unit), fail: ((String) -> Unit)) {
        val map = TreeMap<String, String>()
        map["token"] = UserManager.getInstance().token
        map["level"] = level.toString()
        map["equ_id"] = equId.toString()
        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
        // The log file goes as an application/gzip part named file. Because the string callback is
        // used, any HTTP response counts as success.
        val fileBody = RequestBody.create(MediaType.parse("application/gzip"), file)
        builder.addFormDataPart("file", file.name, fileBody)
        val signMap = SignUtil.signParams(context, map)
        for (key in signMap.keys) {
            builder.addFormDataPart(key, signMap[key])
        }
        val request = Request.Builder()
                .url(ServerConfig.iotServerUrl + "/tr/log/upload.do")
                .post(builder.build())
                .build()
        enqueueString(request, { s ->
            logDebug(this,"uploadLog success = $s")
            success()
        }, fail)
    }

    /** The pingback under the name most callers use. */
    fun sendPing(page: String, tag: String, op: String, params: HashMap<String, String>? = null) = sendPingback(page, tag, op, params)

    /**
     * The sn default is read from TeemoService each time the method is called without an sn. It
     * fills the udid field.
     */
    fun sendPingback(page: String, tag: String, op: String, map: HashMap<String, String>? = null,
                     sn: String = TeemoService.getInstance().coreManager.deviceInfo.sn) {
        val defaultMap = HashMap<String, String>()
        val batteryStatus = TeemoService.getInstance().coreManager.batteryStatus.value
        // battery is the current level as text, or an empty string before any battery status is
        // known.
        if (batteryStatus != null) {
            defaultMap["battery"] = batteryStatus.level.toString()
        } else {
            defaultMap["battery"] = ""
        }
        defaultMap["udid"] = sn
        if (map != null) {
            // The caller's entries are added last, so they replace the defaults under the same
            // key. Example: a map with udid "X" sends "X" in place of sn.
            defaultMap.putAll(map)
        }
        // Always goes through the application instance, so it works without a Context argument.
        PingbackManager.getInstance(App.getApplication()!!).pingWithParams(page, tag, defaultMap)
    }

    fun feedbackUpload(context: Context, logFile: File, feedback: String, sn: String, success: (() -> Unit), fail: ((String) -> Unit)) {
        val map = TreeMap<String, String>()
        map["token"] = UserManager.getInstance().token
        map["user_name"] = UserManager.getInstance().username
        map["user_id"] = UserManager.getInstance().userId2
        map["feedback"] = feedback
        map["sn"] = sn
        // VERSION is a fixed text, sent together with the user's identity fields and the gzip log
        // part named logs.
        map["VERSION"] = "3.9.1"
        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
        val file = RequestBody.create(MediaType.parse("application/gzip"), logFile)
        builder.addFormDataPart("logs", logFile.name, file)
        val signMap = SignUtil.signParams(context, map)
        for (key in signMap.keys) {
            builder.addFormDataPart(key, signMap[key])
        }
        val request = Request.Builder()
                .url(ServerConfig.iotServerUrl + "/tr/feedback/upload.do")
                .post(builder.build())
                .build()
        // Wraps the callbacks unchanged. Any HTTP response counts as success, and a transport
        // error reaches fail.
        enqueueString(request, {
            success()
        }, { errorMsg ->
            fail(errorMsg)
        })
    }

    /**
     * 获取翻译语种列表
     */
    fun getLanguageList(context: Context, success: ((Language) -> Unit), fail: ((String) -> Unit)) {
        val map = TreeMap<String, String>()
        map["token"] = UserManager.getInstance().token
        // The version value is a fixed text, not read from the build.
        map["version"] = "3.9.1"
        val params = SignUtil.signParams(context, map)
        var url = ServerConfig.iotServerUrl + "/tr/tr1/languages.do?"
        var sb = StringBuilder()
        var count = 0
        for (key in params.keys) {
            if (count > 0) {
                sb.append("&")
            }
            sb.append("$key=${params[key]}")
            count++
        }
        url += sb.toString()
        logDebug(this,"url = ${url.substringBefore("?")}")
        val request = Request.Builder()
                .url(url)
                .get()
                .build()
        // The data object is parsed whole into Language. With no data object, Gson receives "{}".
        enqueueJsonObject(request, { jsonObject ->
            logDebug(this,"getLanguageList $jsonObject")
            val language = Gson().fromJson(jsonObject.toString(), Language::class.java)
            success(language)
        }, fail)
    }

    /**
     * 解绑定
     */
    fun unbind(context: Context, success: (() -> Unit), fail: ((String) -> Unit)) {
        val map = TreeMap<String, String>()
        map["token"] = UserManager.getInstance().token
        // If App.instance is null, these fields are sent as the text "null".
        map["equ_id"] = App.instance?.getEqu_id().toString()
        // The URL ends in "?" with no query. All parameters, including the equ_id and user id read
        // from App, go in the multipart body.
        map["parrot_user_id"] = App.instance?.getUserId().toString()
        var url = ServerConfig.iotServerUrl + "/tr/tr2/unbind.do?"
        val requestBody = MultipartBody.Builder().setType(MultipartBody.FORM)
        val params = SignUtil.signParams(context, map)
        for (key in params.keys) {
            requestBody.addFormDataPart(key, params[key])
        }
        val request = Request.Builder()
                .url(url)
                .post(requestBody.build())
                .build()
        enqueueJsonObject(request, { jsonObject ->
            logDebug(this,"unbind $jsonObject")
            success()
        }, fail)
    }

    /**
     * Unsigned: sends no parameters. The context argument is not used.
     */
    fun syncTime(context: Context, success: (Long) -> Unit, fail: (String) -> Unit) {
        val url = ServerConfig.iotServerUrl + "/tr/time/sync.do"
        val request = Request.Builder()
                .url(url)
                .get()
                .build()
        enqueueJsonObject(request, { jsonObject ->
            logDebug(this,"syncTime $jsonObject")
            // optLong gives 0 when time_stamp is missing or not a number, so a 0 result can mean
            // the field was absent.
            val timeStamp = jsonObject.optLong("time_stamp")
            success(timeStamp)
        }, fail)
    }

    /**
     * 根据经纬度获取地理位置
     */
    fun getNearbyPoi(context: Context, longitude: Double, latitude: Double, success: (LocationBean) -> Unit,
                     fail: (String) -> Unit) {
        val map = TreeMap<String, String>()
        map["token"] = UserManager.getInstance().token
        map["longitude"] = longitude.toString()
        map["latitude"] = latitude.toString()
        val params = SignUtil.signParams(context, map)
        var url = ServerConfig.iotServerUrl + "/tr/geo/nearPoi.do?"
        var sb = StringBuilder()
        var count = 0
        for (key in params.keys) {
            if (count > 0) {
                sb.append("&")
            }
            sb.append("$key=${params[key]}")
            count++
        }
        url += sb.toString()
        logDebug(this,"url = ${url.substringBefore("?")}")
        val request = Request.Builder()
                .url(url)
                .get()
                .build()
        enqueueJsonObject(request, { jsonObject ->
            val result = Gson().fromJson(jsonObject.toString(), LocationBean::class.java)
            success(result)
        }, fail)
    }

    /**
     * 根据关键字搜索地理位置
     */
    fun searchPoi(context: Context, key: String, index: Int, success: (PoisearchData) -> Unit, fail: (String, String) -> Unit) {
        val url = ServerConfig.iotServerUrl + "/tr/geo/poiSearch.do"
        val map = TreeMap<String, String>()
        map["token"] = UserManager.getInstance().token
        map["page"] = index.toString()
        // Coordinates come from App's stored poiJson, not from arguments. They are sent as empty
        // strings when App, poiJson or a coordinate is null.
        map["longitude"] = App.instance?.poiJson?.longitude?.toString() ?: ""
        map["latitude"] = App.instance?.poiJson?.latitude?.toString() ?: ""
        map["key"] = key

        val params = SignUtil.signParams(context, map)
        val requestBody = StringBuilder()
        val formBody = FormBody.Builder()
        // This loop variable shadows the key parameter. The search text was stored in map before
        // the loop, so it is still sent.
        for (key in params.keys) {
            requestBody.append("$key\n")
            formBody.add(key, params[key])
        }
        logDebug(this,"url:$url, requestBody: $requestBody")
        val request = Request.Builder()
                .url(url)
                .post(formBody.build())
                .build()
        enqueueJsonObjectWithError(request, { jsonObject ->
            val result = Gson().fromJson(jsonObject.toString(), PoisearchData::class.java)
            success(result)
        }, fail)
    }

    /**
     * 绑定手机号
     * 发手机验证码
     * @param phoneNum 手机号
     * @param sgId sgId
     * @param checkCode 验证码
     * @param token token
     */
    /** Sends a sign-up SMS code through the passport (/sapi/sms/send); fail gets the passport's message. */
    fun sendSmsCode(context: Context, phone: String, success: () -> Unit, fail: (String) -> Unit) =
        com.evrovan.passportsdk.PassportLoginManager.getInstance(context, "YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET").sendSmsCode(phone, null, null,
            object : com.evrovan.passportsdk.IResponseUIListener {
                // Any passport success counts, and its result is not passed on.
                override fun onSuccess(result: JSONObject?) = success()
                // fail gets the passport message, or, when that is null, the error code as text.
                // Example: errCode 20 with no message gives "20".
                override fun onFail(errCode: Int, errMsg: String?) = fail(errMsg ?: "$errCode")
            })

    /** Asks the backend whether phone has an account with a password; success(status, message), status 1 = has one. */
    fun checkPhone(context: Context, phone: String, success: (Int, String) -> Unit, fail: (String) -> Unit) {
        val map = TreeMap<String, String>()
        map["phone"] = phone
        // A null signed URL returns without sending, so neither callback runs.
        val url = SignUtil.signEncoded(context, map, ServerConfig.iotServerUrl + "/tr/login/phone/check.do") ?: return
        // optInt and optString fall back to 0 and "" when status or message is missing.
        enqueueJsonObject(Request.Builder().url(url).get().build(), { success(it.optInt("status"), it.optString("message")) }, fail)
    }

    /** Account + password login; success(token, user id). */
    fun login(context: Context, account: String, password: String, success: (String, String) -> Unit, fail: (String) -> Unit) {
        val map = TreeMap<String, String>()
        map["phone"] = account
        map["password"] = password
        map["udid"] = UUIDUtils.getIMEI(context)
        val request = Request.Builder().url(ServerConfig.iotServerUrl + "/tr/login/phone/login.do").post(buildFormBody(context, map)).build()
        // A missing token or user_id makes getString throw. The callback catches it and calls fail
        // with the exception message.
        enqueueJsonObject(request, { success(it.getString("token"), it.getString("user_id")) }, fail)
    }

    /** Registers phone with the SMS code and a password; success(token, user id) of the new account. */
    fun register(context: Context, phone: String, captcha: String, password: String, success: (String, String) -> Unit, fail: (String) -> Unit) {
        val map = TreeMap<String, String>()
        map["phone"] = phone
        map["captcha"] = captcha
        map["password"] = password
        map["udid"] = UUIDUtils.getIMEI(context)
        val request = Request.Builder().url(ServerConfig.iotServerUrl + "/tr/login/phone/register.do").post(buildFormBody(context, map)).build()
        // Same reply handling as login: success gets the new account's token and user_id.
        enqueueJsonObject(request, { success(it.getString("token"), it.getString("user_id")) }, fail)
    }

    /**
     * Unlike the backend calls, these parameters are not signed. They are posted as a plain form,
     * in TreeMap key order, to the account host that serverSetting chooses.
     */
    fun sendBindSms(phoneNum: String, sgId: String, checkCode: String, token: String, success: (BindSendSmsResult) -> Unit, fail: (String) -> Unit) {

        val map = TreeMap<String, String>()
        map["client_id"] = "YOUR_CLIENT_ID"
        map["mobile"] = phoneNum
        map["sgid"] = sgId
        map["captcha"] = checkCode
        map["token"] = token


        val url = serverSetting("https://account.example") + "/union/sendsms"

        val requestBody = StringBuilder()
        val formBody = FormBody.Builder()
        for (key in map.keys) {
            requestBody.append("$key\n")
            formBody.add(key, map[key])
        }
        logDebug(this,"url:$url, requestBody: $requestBody")
        val request = Request.Builder()
                .url(url)
                .post(formBody.build())
                .build()
        // The raw body goes through Gson whatever the HTTP status. A body that is not valid JSON
        // throws, and the string callback's catch passes it to fail.
        enqueueString(request, { s ->

            val bindSendSmsResult = Gson().fromJson(s, BindSendSmsResult::class.java)
            success(bindSendSmsResult)

        }, fail)

    }
    /**
     * 绑定手机(验证短信验证码)
     * @param phoneNum 手机号
     * @param smsCode 验证码
     * @param sgid sgid
     * @param channelId channelId
     * @param ip ip地址
     */
    fun bindPhone(phoneNum: String, smsCode: String, sgid: String, success: (BindPhoneResult) -> Unit, fail: (String) -> Unit, channelId: Int = 0, ip: String = "") {

        val map = TreeMap<String, String>()
        map["client_id"] = "YOUR_CLIENT_ID"
        map["mobile"] = phoneNum
        map["smsCode"] = smsCode
        map["sgid"] = sgid
        // channelId defaults to 0 and ip to the empty string. Both are still sent, as "0" and "".
        map["channelId"] = channelId.toString()
        map["ip"] = ip

        val url = serverSetting("https://account.example") + "/union/bindmobile"

        val requestBody = StringBuilder()
        val formBody = FormBody.Builder()
        for (key in map.keys) {
            requestBody.append("$key\n")
            formBody.add(key, map[key])
        }
        logDebug(this,"url:$url, requestBody: $requestBody")
        val request = Request.Builder()
                .url(url)
                .post(formBody.build())
                .build()

        // As in sendBindSms, the raw reply is parsed as it is, and a parse error reaches fail.
        enqueueString(request, { s ->

            val bindPhoneResult = Gson().fromJson(s, BindPhoneResult::class.java)
            success(bindPhoneResult)

        }, fail)

    }

    /**
     * JSONObject回调
     */
    private fun enqueueJsonObject(request: Request, success: (JSONObject) -> Unit, fail: (String) -> Unit) {
        // enqueue returns at once. The callback runs later on an OkHttp worker thread, so the
        // success and fail lambdas must switch threads themselves before touching the UI.
        val call = httpClient.newCall(request)
        call.enqueue(jsonObjectCallback(success, fail))
    }

    /**
     * JSONArray回调
     */
    private fun enqueueJsonArray(request: Request, success: (JSONArray) -> Unit, fail: (String) -> Unit) {
        val call = httpClient.newCall(request)
        call.enqueue(jsonArrayCallback(success, fail))
    }

    /**
     * String回调
     */
    private fun enqueueString(request: Request, success: (String) -> Unit, fail: (String) -> Unit) {
        val call = httpClient.newCall(request)
        call.enqueue(stringCallback(success, fail))
    }

    /**
     * Same as enqueueJsonObject, but fail also receives the server code, or "-1" for transport and
     * parse errors.
     */
    private fun enqueueJsonObjectWithError(request: Request, success: (JSONObject) -> Unit, fail: (String, String) -> Unit) {
        val call = httpClient.newCall(request)
        call.enqueue(jsonObjectCallbackWithError(success, fail))
    }

    /**
     * The array counterpart of enqueueJsonObjectWithError. getOtgWhitelist is its only caller
     * here.
     */
    private fun enqueueJsonArrayWithError(request: Request, success: (JSONArray) -> Unit, fail: (String, String) -> Unit) {
        val call = httpClient.newCall(request)
        call.enqueue(jsonArrayCallbackWithError(success, fail))
    }

    /**
     * 强制退出登录
     */
    fun forceLogout(msg: String) {
        // Local logout steps run in this order: the flag, then App's logout2, then the stored
        // users, user id, login, binding and passport values, then both Bluetooth tokens.
        // Navigation comes last. When it is called from a response callback, all of this runs on
        // that worker thread.
        loggingOut = true
        App.instance?.logout2()
        //清理用户数据
        userDao.clearUsers()
        App.instance?.setUserId(null as? String?)
        UserManager.getInstance().setUsername("", UserManager.getInstance().userId2)
        UserManager.getInstance().saveLogin("", "")
        UserManager.getInstance().setBindId("")
        UserManager.getInstance().savePassport("", "", "", "")
        BlueManager.getInstance().deviceToken = ""
        BlueManager.getInstance().bindingToken = ""
        val current = App.instance?.getCurrentActivity()
        // Goes to the login screen only when a current activity is known and its class name does
        // not contain "LoginActivity". This avoids opening the login screen again on top of
        // itself.
        if (current != null && !current.componentName.className.contains("LoginActivity")) {
            //跳登录页
            App.instance?.login2()
        }
        logVerbose(this,"forcelogout------============")
    }

    /**
     * JSONObject回调--(根据ret值,处理401,407异常)
     */
    private fun jsonObjectCallback(success: ((JSONObject) -> Unit), fail: ((String) -> Unit)): Callback {
        // The code field is compared as a string, so "200", "401" and "407" must match exactly. An
        // exception thrown inside success is also caught below and turned into a fail call.
        return object : Callback {
            override fun onFailure(call: Call?, e: IOException?) {
                logError(this,"onFailure ${e?.localizedMessage}")
                fail(getNetworkErrorMsg() + " ")
            }

            override fun onResponse(call: Call?, response: Response?) {
                // The body is read once and trimmed. A body that is not a JSON object makes the
                // constructor throw, which ends in the catch.
                var rawString = response?.body()?.string()?.trim()
                logDebug(this,"onResponse= $rawString")
                try {
                    val responseJson = JSONObject(rawString)
                    if (responseJson.getString("code") == "200") {
                        val data = responseJson.optJSONObject("data")
                        if (data != null) {
                            success(data)
                        } else {
                            // A 200 reply without a data object still calls success, with an empty
                            // object. Callers then get defaults from opt methods, or an exception
                            // from get methods.
                            success(JSONObject())
                        }

                    } else if (responseJson.getString("code") == "407" || responseJson.getString("code") == "401") {
                        // For 401 or 407 only forceLogout runs. Neither success nor fail is
                        // called, so a caller waiting on either callback gets no answer.
                        forceLogout(responseJson.optString("message"))
                    } else {
                        fail(responseJson.optString("message"))
                    }
                } catch (e: Exception) {
                    logError(this,"exception ${e.localizedMessage}")
                    e.printStackTrace()
                    // Parse errors and exceptions from success both end here, with the exception's
                    // message or, when it has none, the network error text.
                    fail(e.localizedMessage ?: getNetworkErrorMsg())
                }
            }
        }
    }

    /**
     * JSONArray回调--(根据ret值,处理401,407异常)
     */
    private fun jsonArrayCallback(success: ((JSONArray) -> Unit), fail: ((String) -> Unit)): Callback {
        return object : Callback {
            override fun onFailure(call: Call?, e: IOException?) {
                fail(getNetworkErrorMsg())
            }

            override fun onResponse(call: Call?, response: Response?) {
                var rawString = response?.body()?.string()
                logDebug(this,"onResponse= $rawString")
                try {
                    val responseJson = JSONObject(rawString)
                    if (responseJson.getString("code") == "200") {
                        // getJSONArray throws when data is missing or is not an array. For code
                        // 200 the catch then reports that to fail.
                        val data = responseJson.getJSONArray("data")
                        success(data)
                    } else if (responseJson.getString("code") == "407" || responseJson.getString("code") == "401") {
                        forceLogout(responseJson.optString("message"))
                    } else {
                        fail(responseJson.optString("message"))
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    fail(e.localizedMessage ?: getNetworkErrorMsg())
                }
            }
        }
    }

    /**
     * String回调
     */
    private fun stringCallback(success: ((String) -> Unit), fail: ((String) -> Unit)): Callback {
        return object : Callback {
            override fun onFailure(call: Call?, e: IOException?) {
                logError(this,"onFailure ${e?.localizedMessage}")
                // Transport failure is the only case where fail is called without an exception
                // from success.
                fail(getNetworkErrorMsg())
            }

            override fun onResponse(call: Call?, response: Response?) {
                var rawString = response?.body()?.string()
                logDebug(this,"onResponse= $rawString")
                // Every HTTP response counts as success here, whatever its status. Transport
                // failures, and an exception thrown by success, reach fail. A missing body is
                // passed on as an empty string.
                try {
                    success(rawString ?: "")
                } catch (e: Exception) {
                    logError(this,"exception ${e.localizedMessage}")
                    e.printStackTrace()
                    fail(e.localizedMessage ?: getNetworkErrorMsg())
                }
            }
        }
    }

    /**
     * Unlike jsonObjectCallback, here 401 or 407 runs forceLogout and then still calls fail, so
     * the caller always gets an answer. Example: code "401" with message "m" gives fail("m",
     * "401").
     */
    private fun jsonObjectCallbackWithError(success: ((JSONObject) -> Unit), fail: ((String, String) -> Unit)): Callback {
        return object : Callback {
            override fun onFailure(call: Call?, e: IOException?) {
                logError(this,"onFailure ${e?.localizedMessage}")
                fail(getNetworkErrorMsg(), "-1")
            }

            override fun onResponse(call: Call?, response: Response?) {
                var rawString = response?.body()?.string()?.trim()
                logDebug(this,"onResponse= $rawString")
                try {
                    val responseJson = JSONObject(rawString)
                    if (responseJson.getString("code") == "200") {
                        val data = responseJson.optJSONObject("data")
                        if (data != null) {
                            success(data)
                        } else {
                            success(JSONObject())
                        }
                    } else {
                        if (responseJson.getString("code") == "407" || responseJson.getString("code") == "401") {
                            forceLogout(responseJson.optString("message"))
                        }
                        // Any code other than 200 is handed on with the server message. optString
                        // gives "" when the message is missing.
                        fail(responseJson.optString("message"), responseJson.getString("code"))
                    }
                } catch (e: Exception) {
                    logError(this,"exception ${e.localizedMessage}")
                    e.printStackTrace()
                    // "-1" marks failures that carry no server code: parse errors, exceptions from
                    // success, and (in onFailure) transport errors.
                    fail(e.localizedMessage ?: getNetworkErrorMsg(), "-1")
                }
            }
        }
    }

    /**
     * The same flow as jsonObjectCallbackWithError, but data must be a JSON array.
     */
    private fun jsonArrayCallbackWithError(success: ((JSONArray) -> Unit), fail: ((String, String) -> Unit)): Callback {
        return object : Callback {
            override fun onFailure(call: Call?, e: IOException?) {
                logError(this,"onFailure ${e?.localizedMessage}")
                fail(getNetworkErrorMsg(), "-1")
            }

            override fun onResponse(call: Call?, response: Response?) {
                var rawString = response?.body()?.string()?.trim()
                logDebug(this,"onResponse= $rawString")
                try {
                    val responseJson = JSONObject(rawString)
                    if (responseJson.getString("code") == "200") {
                        val data = responseJson.getJSONArray("data")
                        // getJSONArray throws rather than returning null, so a missing data field
                        // ends in the catch with code "-1".
                        success(data ?: JSONArray())
                    } else {
                        if (responseJson.getString("code") == "407" || responseJson.getString("code") == "401") {
                            forceLogout(responseJson.optString("message"))
                        }
                        fail(responseJson.optString("message"), responseJson.getString("code"))
                    }
                } catch (e: Exception) {
                    logError(this,"exception ${e.localizedMessage}")
                    e.printStackTrace()
                    fail(e.localizedMessage ?: getNetworkErrorMsg(), "-1")
                }
            }
        }
    }

}
