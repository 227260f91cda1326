/*
 * Wraps the server's parrot HTTP endpoints for records, memos, images, transcoding, denoising,
 * export and the user account behind one shared object. Each method builds either a request-body
 * object or a key-sorted parameter map, prefixes the path with ServerConfig.getServerUrl(), and
 * passes it to HttpUtils.request with the expected response class and two lambdas. One lambda
 * unpacks the fields the caller wants into success; the other forwards the error string to fail.
 * Most methods read sgid from the logged-in user in userDao and add the device id from
 * UUIDUtils.getIMEI, while a few take sgid from the caller. No method returns a value, so results
 * arrive only through the callbacks.
 */
package com.evrovan.teemo.translatepen.analytics

import android.content.Context
import android.os.Build
import android.text.TextUtils
import com.google.gson.Gson
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.ServerConfig
import com.evrovan.teemo.translatepen.bean.AIMark
import com.evrovan.teemo.translatepen.bean.AddAIMarksRequest
import com.evrovan.teemo.translatepen.bean.AddAIMarksResponse
import com.evrovan.teemo.translatepen.bean.AsyncDenoiseAudioRequest
import com.evrovan.teemo.translatepen.bean.AsyncDenoiseAudioResponse
import com.evrovan.teemo.translatepen.bean.AsyncDenoiseStatus
import com.evrovan.teemo.translatepen.bean.AsyncTranscodeAudioRequest
import com.evrovan.teemo.translatepen.bean.AsyncTranscodeAudioResponse
import com.evrovan.teemo.translatepen.bean.ChangeDenoiseStateRespnose
import com.evrovan.teemo.translatepen.bean.ChangeRecordToVipStorageRequest
import com.evrovan.teemo.translatepen.bean.ChangeRecordToVipStorageResponse
import com.evrovan.teemo.translatepen.bean.CheckinRequest
import com.evrovan.teemo.translatepen.bean.CheckinResponse
import com.evrovan.teemo.translatepen.bean.Config
import com.evrovan.teemo.translatepen.bean.ContentVersionInfo
import com.evrovan.teemo.translatepen.bean.CreateMemoRequest
import com.evrovan.teemo.translatepen.bean.CreateMemoResponse
import com.evrovan.teemo.translatepen.bean.CreateRecordRequest
import com.evrovan.teemo.translatepen.bean.CreateRecordResponse
import com.evrovan.teemo.translatepen.bean.CreateRecordShareRequest
import com.evrovan.teemo.translatepen.bean.CreateRecordShareResponse
import com.evrovan.teemo.translatepen.bean.DeleteAIMarksRequest
import com.evrovan.teemo.translatepen.bean.DeleteAIMarksResponse
import com.evrovan.teemo.translatepen.bean.DeleteMemoRequest
import com.evrovan.teemo.translatepen.bean.DeleteRecordsRequest
import com.evrovan.teemo.translatepen.bean.DenoiseRequest
import com.evrovan.teemo.translatepen.bean.DenoiseRespnose
import com.evrovan.teemo.translatepen.bean.DetectionRequest
import com.evrovan.teemo.translatepen.bean.DetectionResponse
import com.evrovan.teemo.translatepen.bean.ExportToDocxRequest
import com.evrovan.teemo.translatepen.bean.ExportToDocxResponse
import com.evrovan.teemo.translatepen.bean.ExportToDocxResponseV2
import com.evrovan.teemo.translatepen.bean.FinishUploadDenoiseAudioRequest
import com.evrovan.teemo.translatepen.bean.FinishUploadDenoiseAudioResponse
import com.evrovan.teemo.translatepen.bean.GeneDenoiseUploadUrlResponse
import com.evrovan.teemo.translatepen.bean.GeneInAudioUploadUrlRequest
import com.evrovan.teemo.translatepen.bean.GeneInAudioUploadUrlResponse
import com.evrovan.teemo.translatepen.bean.GeneratePresignedUrlRequest
import com.evrovan.teemo.translatepen.bean.GeneratePresignedUrlResponse
import com.evrovan.teemo.translatepen.bean.GetAIMarksResponse
import com.evrovan.teemo.translatepen.bean.GetAsyncDenoiseStatusResponse
import com.evrovan.teemo.translatepen.bean.GetAsyncTranscodeStatusResponse
import com.evrovan.teemo.translatepen.bean.GetBatchMemosResponse
import com.evrovan.teemo.translatepen.bean.GetCollectionImagesResponse
import com.evrovan.teemo.translatepen.bean.GetDenoiseStatusResponse
import com.evrovan.teemo.translatepen.bean.GetDenoisedAudioUrlResponse
import com.evrovan.teemo.translatepen.bean.GetEditResultRequest
import com.evrovan.teemo.translatepen.bean.GetEditResultResponse
import com.evrovan.teemo.translatepen.bean.GetEditResultVersionInfoResponse
import com.evrovan.teemo.translatepen.bean.GetMemoByIdResponse
import com.evrovan.teemo.translatepen.bean.GetMemoVersionListResponse
import com.evrovan.teemo.translatepen.bean.GetRecentRecordLabelsResponse
import com.evrovan.teemo.translatepen.bean.GetRecordDecodeStatusResponse
import com.evrovan.teemo.translatepen.bean.GetRecordDetailResponse
import com.evrovan.teemo.translatepen.bean.GetRecordEmphasisResponse
import com.evrovan.teemo.translatepen.bean.GetRecordListResponse
import com.evrovan.teemo.translatepen.bean.GetRecordOriginTransferResponse
import com.evrovan.teemo.translatepen.bean.GetRecordResponse
import com.evrovan.teemo.translatepen.bean.GetRecordWaveformUrlResponse
import com.evrovan.teemo.translatepen.bean.GetTokenResponse
import com.evrovan.teemo.translatepen.bean.GetTrasnferStatusRequest
import com.evrovan.teemo.translatepen.bean.GetTrasnferStatusResponse
import com.evrovan.teemo.translatepen.bean.GetTrySpeedUpTimesTransferDaysRemainingResponse
import com.evrovan.teemo.translatepen.bean.GetUploadDenoiseAudioUrlResponse
import com.evrovan.teemo.translatepen.bean.GetUploadURLResponse
import com.evrovan.teemo.translatepen.bean.GetUserConfigResponse
import com.evrovan.teemo.translatepen.bean.HasConnectedSogouDevice
import com.evrovan.teemo.translatepen.bean.Image
import com.evrovan.teemo.translatepen.bean.ImeUserAuthResponse
import com.evrovan.teemo.translatepen.bean.ImeUserInfoResponse
import com.evrovan.teemo.translatepen.bean.Label
import com.evrovan.teemo.translatepen.bean.MemoByIdResponse
import com.evrovan.teemo.translatepen.bean.MemoDataInfos
import com.evrovan.teemo.translatepen.bean.MemoExtra
import com.evrovan.teemo.translatepen.bean.MemoVersionInfos
import com.evrovan.teemo.translatepen.bean.NewExtraInfo
import com.evrovan.teemo.translatepen.bean.RecordContent
import com.evrovan.teemo.translatepen.bean.RecordContent4Share
import com.evrovan.teemo.translatepen.bean.RecordContentPart
import com.evrovan.teemo.translatepen.bean.RecordDecodeStatus
import com.evrovan.teemo.translatepen.bean.RecordEmphasis
import com.evrovan.teemo.translatepen.bean.RecordInfo
import com.evrovan.teemo.translatepen.bean.RenameSpeakersRequest
import com.evrovan.teemo.translatepen.bean.RenameSpeakersResponse
import com.evrovan.teemo.translatepen.bean.RequestData
import com.evrovan.teemo.translatepen.bean.ResponseData
import com.evrovan.teemo.translatepen.bean.RestoreRecordsFromHellRequest
import com.evrovan.teemo.translatepen.bean.RestoreRecordsFromHellResponse
import com.evrovan.teemo.translatepen.bean.RestoreRecordsRequest
import com.evrovan.teemo.translatepen.bean.RestoreRecordsResponse
import com.evrovan.teemo.translatepen.bean.SaveEditResultRequest
import com.evrovan.teemo.translatepen.bean.SaveEditResultResponse
import com.evrovan.teemo.translatepen.bean.SetUserConfigRequest
import com.evrovan.teemo.translatepen.bean.SetUserConfigResponse
import com.evrovan.teemo.translatepen.bean.SpeakerNameConf
import com.evrovan.teemo.translatepen.bean.Status
import com.evrovan.teemo.translatepen.bean.TranscodeAudioEncoding
import com.evrovan.teemo.translatepen.bean.TransferStatus
import com.evrovan.teemo.translatepen.bean.TrySpeedUpTransferRequest
import com.evrovan.teemo.translatepen.bean.TrySpeedUpTransferResponse
import com.evrovan.teemo.translatepen.bean.UpdateMemoRequest
import com.evrovan.teemo.translatepen.bean.UpdateMemoResponse
import com.evrovan.teemo.translatepen.bean.UpdateNewExtraInfoRequest
import com.evrovan.teemo.translatepen.bean.UpdateRecordLabelRequest
import com.evrovan.teemo.translatepen.bean.UpdateRecordLabelResponse
import com.evrovan.teemo.translatepen.bean.UpdateRecordTitleRequest
import com.evrovan.teemo.translatepen.bean.UpdateUserInfoRequest
import com.evrovan.teemo.translatepen.bean.UploadAvatarRequest
import com.evrovan.teemo.translatepen.bean.UploadAvatarResponse
import com.evrovan.teemo.translatepen.bean.UserInfo
import com.evrovan.teemo.translatepen.business.shorthand.view.ExportType
import com.evrovan.teemo.translatepen.room.Session
import com.evrovan.teemo.translatepen.room.User
import com.evrovan.teemo.translatepen.room.UserDao
import com.evrovan.teemo.translatepen.util.HttpUtils
import com.evrovan.teemo.translatepen.util.UUIDUtils
import java.util.ArrayList
import kotlin.LazyThreadSafetyMode

/**
 * Takes no constructor arguments and keeps no per-request state, so one instance from getInstance
 * can serve every caller. Its only field is the lazily built userDao, which every logged-in-user
 * lookup below goes through.
 */
class MiddleAPIManager {
    /**
     * Built by DaoProvider() on first access and reused afterwards. Kotlin's default lazy mode
     * runs the initializer only once even under concurrent first access. Methods that take sgid as
     * a parameter, and the export methods, never touch this field.
     */
    val userDao: UserDao  by lazy {
        DaoProvider()
    }

    companion object {
        /**
         * LazyThreadSafetyMode.SYNCHRONIZED lets only one thread run the initializer, so
         * concurrent first calls to getInstance all get the same MiddleAPIManager.
         */
        private val INSTANCE: MiddleAPIManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            MiddleAPIManager()
        }

        /**
         * Creates the shared instance on the first call and returns that same object on every
         * later call.
         */
        fun getInstance(): MiddleAPIManager {
            return INSTANCE
        }
    }


    /**
     * The operation follows from key. An empty key asks for an OM_PUT URL with an empty object
     * key. A non-empty key such as "a/b.mp3" asks for OM_GET on that same key. success gets the
     * response's presigned_url first and object_key second. The device id comes from the context
     * passed in, not from App.getApplication() as in most methods below.
     */
    fun requestPresignedUrl(context: Context , sgid: String, key: String, success: (String, String) -> Unit, fail: (String) -> Unit) {
        // Stays empty for the OM_PUT case. Only the else branch below overwrites it with key.
        var objectKey = ""

        // The if-expression does two jobs: it yields the operation string, and in the else branch
        // it copies key into objectKey first. That assignment must stay ahead of the "OM_GET"
        // literal, because the last expression of a branch is its value.
        val operation = if (TextUtils.isEmpty(key)) {
            "OM_PUT"
        } else {
            objectKey = key
            "OM_GET"
        }
        val deviceId = UUIDUtils.getIMEI(context)
        // Constructor order is sgid, device id, operation, then object key. For OM_PUT the object
        // key is the empty string.
        val body = GeneratePresignedUrlRequest(sgid, deviceId, operation, objectKey)
        HttpUtils.request(
            "${ServerConfig.getServerUrl()}/parrot/apis/storage/v1/generate_presigned_url",
            body,
            { response: GeneratePresignedUrlResponse ->
                // 处理成功响应，返回uploadUrl和accessUrl
                success(response.presigned_url, response.object_key)
            },
            { errorStr ->
                // 处理错误，传递错误信息
                fail(errorStr)
            },
            GeneratePresignedUrlResponse::class
        )
    }

    /**
     * Asks for a presigned upload URL for input audio, keyed only by sgid and the device id from
     * the given context. success gets presignedUrl first and objectKey second. This order matches
     * requestPresignedUrl, so callers can treat the two alike.
     */
    fun requestInAudioUploadUrl(context: Context, sgid: String, success: (String, String) -> Unit, fail: (String) -> Unit) {
        val deviceId = UUIDUtils.getIMEI(context)
        val body = GeneInAudioUploadUrlRequest(sgid, deviceId)
        HttpUtils.request(
            "${ServerConfig.getServerUrl()}/parrot/apis/transcode/v1/gene_in_audio_upload_url",
            body,
            { response: GeneInAudioUploadUrlResponse ->
                // 处理成功响应，返回uploadUrl和objectKey
                success(response.presignedUrl, response.objectKey)
            },
            { errorStr ->
                // 处理错误，传递错误信息
                fail(errorStr)
            },
            GeneInAudioUploadUrlResponse::class
        )
    }

    /**
     * Starts a server-side transcode of the object at key. The output encoding is always the name
     * of TranscodeAudioEncoding.TAE_MP3, sent right after type. success gets the whole Status
     * object rather than its code, so callers must inspect the code themselves.
     */
    fun asyncTranscodeAudio(context: Context, sgid: String, key: String, type: String, success: (Status) -> Unit, fail: (String) -> Unit) {
        val deviceId = UUIDUtils.getIMEI(context)
        val body = AsyncTranscodeAudioRequest(sgid, deviceId, key, type, TranscodeAudioEncoding.TAE_MP3.name)
        HttpUtils.request(
            "${ServerConfig.getServerUrl()}/parrot/apis/transcode/v1/async_transcode_audio",
            body,
            { response: AsyncTranscodeAudioResponse ->
                success(response.status)
            },
            { errorStr ->
                // 处理错误，传递错误信息
                fail(errorStr)
            },
            AsyncTranscodeAudioResponse::class
        )
    }

    /**
     * Polls transcode progress for one object key. success gets status.code as a string, then
     * downloadUrl and progress. Unlike asyncTranscodeAudio, the device id comes from
     * App.getApplication()!!, which throws NullPointerException if no application object is set.
     */
    fun getAsyncTranscodeStatus(sgid: String, key: String, success: (String, outputUrl: String, progress: Float) -> Unit, fail: (String) -> Unit) {
        // 构建请求的 URL
        val url = "${ServerConfig.getServerUrl()}/parrot/apis/transcode/v1/async_transcode_status"
        // sortedMapOf builds a TreeMap. Keys therefore iterate alphabetically (device_id,
        // object_key, sgid) whatever order they are written in. Every parameter map in this class
        // is built this way except the one in getRecordDecodeStatus.
        val paramMap = sortedMapOf(
            "sgid" to sgid,
            "device_id" to UUIDUtils.getIMEI(App.getApplication()!!),
            "object_key" to key
        )
        HttpUtils.request(
            url,
            paramMap,
            { response: GetAsyncTranscodeStatusResponse ->
                success(response.status.code, response.downloadUrl, response.progress)
            },
            { errorStr ->
                fail(errorStr)
            },
            GetAsyncTranscodeStatusResponse::class
        )
    }

    /**
     * Fetches AI marks and emphasis for one version of a record, with sgid supplied by the caller.
     * The literal "1.0.1" for client_format_version also appears in getEditResult, getRecordDetail
     * and getRecordOriginTransfer, so changing the format version means changing all four.
     */
    fun getRecordEmphasis(sgid: String, recordId: String, recordVersion: String, success: (aiMarks: ArrayList<AIMark>, emphasis: RecordEmphasis) -> Unit, fail: (String) -> Unit) {
        // 构建请求的 URL
        val url = "${ServerConfig.getServerUrl()}/parrot/apis/record/v1/record_emphasis"
        val paramMap = sortedMapOf(
            "sgid" to sgid,
            "device_id" to UUIDUtils.getIMEI(App.getApplication()!!),
            "record_id" to recordId,
            "record_version" to recordVersion,
            "client_format_version" to "1.0.1"
        )
        HttpUtils.request(
            url,
            paramMap,
            { response: GetRecordEmphasisResponse ->
                logDebug(this, "getRecordEmphasis $response")
                // The response is passed to logDebug before success runs. success then gets
                // aiMarks and emphasis as two separate arguments, not the response object.
                success(response.aiMarks, response.emphasis)
            },
            { errorStr ->
                fail(errorStr)
            },
            GetRecordEmphasisResponse::class,
        )
    }

    /**
     * Lists memo version infos for the caller's sgid. No record or memo id is sent, so the
     * response covers everything the server holds for that sgid and device.
     */
    fun getMemoVersions(sgid: String, success: (ArrayList<MemoVersionInfos>) -> Unit, fail: (String) -> Unit) {
        // 构建请求的 URL
        val url = "${ServerConfig.getServerUrl()}/parrot/apis/memo/v1/versions"
        val paramMap = sortedMapOf(
            "sgid" to sgid,
            "device_id" to UUIDUtils.getIMEI(App.getApplication()!!)
        )
        HttpUtils.request(
            url,
            paramMap,
            { response: GetMemoVersionListResponse ->
                logDebug(this, "getCouldMemoVersions $response")
                // The list is handed on as returned, with no filtering or sorting here.
                success(response.version_infos)
            },
            { errorStr ->
                fail(errorStr)
            },
            GetMemoVersionListResponse::class,
        )
    }

    /**
     * memo_ids travels as one string parameter. Combining several ids into that one string is up
     * to the caller. success gets memo_list as returned.
     */
    fun getBatchMemos(sgid: String, memo_ids: String, success: (ArrayList<MemoDataInfos>) -> Unit, fail: (String) -> Unit) {
        // 构建请求的 URL
        val url = "${ServerConfig.getServerUrl()}/parrot/apis/memo/v1/get_batch"
        val paramMap = sortedMapOf(
            "sgid" to sgid,
            "memo_ids" to memo_ids,
            "device_id" to UUIDUtils.getIMEI(App.getApplication()!!)
        )
        HttpUtils.request(
            url,
            paramMap,
            { response: GetBatchMemosResponse ->
                logDebug(this, "getBatchMemoData $response")
                success(response.memo_list)
            },
            { errorStr ->
                fail(errorStr)
            },
            GetBatchMemosResponse::class,
        )
    }

    /**
     * Fetches the images of one collection. Both outcomes are logged before the callback runs, so
     * either path leaves a debug trace.
     */
    fun getCollectionImages(sgid: String, collectionId: String, success: (ArrayList<Image>) -> Unit, fail: (String) -> Unit) {
        // 构建请求的 URL
        val url = "${ServerConfig.getServerUrl()}/parrot/apis/image/v1/get_collection_images"
        val paramMap = sortedMapOf(
            "sgid" to sgid,
            "device_id" to UUIDUtils.getIMEI(App.getApplication()!!),
            "collection_id" to collectionId
        )
        HttpUtils.request(
            url,
            paramMap,
            { response: GetCollectionImagesResponse ->
                logDebug(this, "getCollectionImages success $response")
                success(response.images)
            },
            { errorStr ->
                logDebug(this, "getCollectionImages fail $errorStr")
                fail(errorStr)
            },
            GetCollectionImagesResponse::class
        )
    }

    /**
     * Sends the full label list for recordId in a request body. success takes no arguments: the
     * response status is only logged, so callers learn nothing beyond "the request did not fail".
     */
    fun updateRecordLabel(recordId: String, list: ArrayList<Label>, success: () -> Unit, fail: (String) -> Unit) {
        val user = userDao.getLoginUser()
        // userId serves only as a null check; the value taken is pstSgid. If there is no logged-in
        // user, or the chain yields null, the elvis returns from the whole method. No request is
        // sent and neither success nor fail runs, so a caller waiting on a callback waits forever.
        // The same guard opens most methods below.
        val sgId = user?.userId?.let {
            user.pstSgid
        } ?: return
        // 构建请求的 URL
        val url = "${ServerConfig.getServerUrl()}/parrot/apis/record/v1/record_label"
        val body = UpdateRecordLabelRequest(sgId, UUIDUtils.getIMEI(App.getApplication()!!), recordId, list)
        HttpUtils.request(
            url,
            body,
            { response: UpdateRecordLabelResponse ->
                logDebug(this, "updateRecordLabel success ${response.status}")
                success()
            },
            { errorStr ->
                logDebug(this, "updateRecordLabel fail $errorStr")
                fail(errorStr)
            },
            UpdateRecordLabelResponse::class
        )
    }

    /**
     * Fetches the labels most recently used on records, for the logged-in user. success gets the
     * plain label strings. The silent return without a user applies here too.
     */
    fun getRecentRecordLabels(success: (ArrayList<String>) -> Unit, fail: (String) -> Unit) {
        val user = userDao.getLoginUser()
        val sgid = user?.userId?.let {
            user.pstSgid
        } ?: return
        val paramMap = sortedMapOf(
            "sgid" to sgid,
            "device_id" to UUIDUtils.getIMEI(App.getApplication()!!)
        )
        HttpUtils.request(
            "${ServerConfig.getServerUrl()}/parrot/apis/record/v1/get_recent_record_labels",
            paramMap,
            { response: GetRecentRecordLabelsResponse ->
                success(response.labels)
            },
            { errorStr ->
                fail(errorStr)
            },
            GetRecentRecordLabelsResponse::class,
        )
    }

    /**
     * Uses the same memo/v1/get endpoint as getMemo. This variant takes sgid from the caller,
     * parses MemoByIdResponse and hands over the whole response. getMemo reads sgid from userDao,
     * parses GetMemoByIdResponse and passes only its memo.
     */
    fun getMemoById(sgid: String, memo_id: String, success: (MemoByIdResponse) -> Unit, fail: (String) -> Unit) {
        // 构建请求的 URL
        val url = "${ServerConfig.getServerUrl()}/parrot/apis/memo/v1/get"
        val paramMap = sortedMapOf(
            "sgid" to sgid,
            "device_id" to UUIDUtils.getIMEI(App.getApplication()!!),
            "memo_id" to memo_id
        )
        HttpUtils.request(
            url,
            paramMap,
            { response: MemoByIdResponse ->
                logDebug(this, "getMemoAudio $response")
                success(response)
            },
            { errorStr ->
                fail(errorStr)
            },
            MemoByIdResponse::class
        )
    }

    /**
     * Fetches the user's IME profile for the caller's sgid and passes the whole
     * ImeUserInfoResponse to success.
     */
    fun getImeUserInfo(sgid: String, success: (ImeUserInfoResponse) -> Unit, fail: (String) -> Unit) {
        // 构建请求的 URL
        val url = "${ServerConfig.getServerUrl()}/parrot/apis/user/v1/ime_user_info"
        val paramMap = sortedMapOf(
            "sgid" to sgid,
            "device_id" to UUIDUtils.getIMEI(App.getApplication()!!)
        )
        HttpUtils.request(
            url,
            paramMap,
            { response: ImeUserInfoResponse ->
                logDebug(this, "getImeUserInfo $response")
                success(response)
            },
            { errorStr ->
                fail(errorStr)
            },
            ImeUserInfoResponse::class,
        )
    }

    /**
     * Sends the auth flag for the caller's sgid. The sorted map's keys go out as auth, device_id,
     * sgid. success gets the whole ImeUserAuthResponse, and failures are logged before fail runs.
     */
    fun imeUserAuth(sgid: String, auth: Boolean, success: (ImeUserAuthResponse) -> Unit, fail: (String) -> Unit) {
        // 构建请求的 URL
        val url = "${ServerConfig.getServerUrl()}/parrot/apis/user/v1/ime_user_auth"
        // the mixed value types make this map go out as a request body
        val paramMap = sortedMapOf(
            "sgid" to sgid,
            "auth" to auth,
            "device_id" to UUIDUtils.getIMEI(App.getApplication()!!)
        )
        HttpUtils.request(
            url,
            paramMap,
            { response: ImeUserAuthResponse ->
                logDebug(this, "imeUserAuth $response")
                success(response)
            },
            { errorStr ->
                logDebug(this, "imeUserAuth fail $errorStr")
                fail(errorStr)
            },
            ImeUserAuthResponse::class,
        )
    }

    /**
     * Lists the saved edit versions of recordId for the logged-in user. success gets versionInfos
     * as returned.
     */
    fun getEditResultVersionInfo(recordId: String, success: (ArrayList<ContentVersionInfo>) -> Unit, fail: (String) -> Unit) {
        val user = userDao.getLoginUser()
        val sgid = user?.userId?.let {
            user.pstSgid
        } ?: return
        val paramMap = sortedMapOf(
            "sgid" to sgid,
            "device_id" to UUIDUtils.getIMEI(App.getApplication()!!),
            "record_id" to recordId
        )
        HttpUtils.request(
            "${ServerConfig.getServerUrl()}/parrot/apis/record/v1/get_edit_result_version_info",
            paramMap,
            { response: GetEditResultVersionInfoResponse ->
                success(response.versionInfos)
            },
            { errorStr ->
                fail(errorStr)
            },
            GetEditResultVersionInfoResponse::class
        )
    }

    /**
     * Fetches four content parts of recordId at version, for the logged-in user. success gets
     * status and content, and content is nullable, so callers must handle a status that arrives
     * without content.
     */
    fun getEditResult(recordId:String, version: String, success: (status: Status, RecordContent?) -> Unit, fail: (String) -> Unit) {
        val user = userDao.getLoginUser()
        val sgid = user?.userId?.let {
            user.pstSgid
        } ?: return
        // The parts list is fixed and filled in this order: base, multi-result words, outline,
        // non-speech sound info. saveEditResult instead takes its part list from the caller.
        val parts = ArrayList<RecordContentPart>()
        parts.add(RecordContentPart.PCP_BASE)
        parts.add(RecordContentPart.PCP_MULTI_RESULT_WORD)
        parts.add(RecordContentPart.PCP_OUTLINE)
        parts.add(RecordContentPart.PCP_NON_SPEECH_SOUND_INFO)
        // The boolean argument is derived from version. An empty version sends "" with false. Any
        // other value, for example "3", sends "3" with true. TextUtils.isEmpty treats only an
        // empty string as empty here, since version cannot be null.
        val body = GetEditResultRequest(
            sgid,
            UUIDUtils.getIMEI(App.getApplication()!!),
            recordId,
            version,
            !TextUtils.isEmpty(version),
            "1.0.1",
            parts)
        HttpUtils.request(
            "${ServerConfig.getServerUrl()}/parrot/apis/record/v1/get_edit_result",
            body,
            { response: GetEditResultResponse ->
                success(response.status, response.content)
            },
            { errorStr ->
                fail(errorStr)
            },
            GetEditResultResponse::class
        )
    }

    /**
     * Saves content for recordId, naming the parts it carries in parts. Unlike getEditResult, sgid
     * comes from the caller and userDao is not consulted. success gets the new versionInfo, which
     * is nullable.
     */
    fun saveEditResult(sgid: String, recordId: String, content: RecordContent, parts: ArrayList<RecordContentPart>, success: (ContentVersionInfo?) -> Unit, fail: (String) -> Unit) {
        val body = SaveEditResultRequest(
            sgid,
            UUIDUtils.getIMEI(App.getApplication()!!),
            recordId,
            content,
            parts
        )
        HttpUtils.request(
            "${ServerConfig.getServerUrl()}/parrot/apis/record/v1/save_edit_result",
            body,
            { response: SaveEditResultResponse ->
                success(response.versionInfo)
            },
            { errorStr ->
                fail(errorStr)
            },
            SaveEditResultResponse::class,
        )
    }

    /**
     * Unlike the methods that return quietly without a user, this one dereferences getLoginUser()
     * with !!. Calling it while logged out throws NullPointerException before any request is made.
     */
    fun updateMemo(memoId: String, content: Map<String, String>, success: (UpdateMemoResponse) -> Unit, fail: (String) -> Unit) {
        val url = "${ServerConfig.getServerUrl()}/parrot/apis/memo/v1/update"
        // content.toMutableMap() copies the entries into a new map. Changes the caller makes to
        // its map after this call do not reach the request.
        val body = UpdateMemoRequest(
            userDao.getLoginUser()!!.pstSgid,
            UUIDUtils.getIMEI(App.getApplication()!!),
            memoId,
            content.toMutableMap()
        )
        HttpUtils.request(
            url,
            body,
            { response: UpdateMemoResponse ->
                success(response)
            },
            { errorStr ->
                fail(errorStr)
            },
            UpdateMemoResponse::class
        )
    }

    /**
     * Creates a record from an already uploaded object key. sgid comes from the caller. success
     * gets record_info.recordId first and then the whole record_info it was taken from.
     */
    fun createRecord(
        sgid: String,
        title: String,
        key: String,
        encodeType: String,
        storageType: String,
        newExtraInfo: NewExtraInfo,
        급송: Boolean,
        success: (recordId: String, recordInfo: RecordInfo) -> Unit,
        fail: (String) -> Unit
    ) {
        val url = "${ServerConfig.getServerUrl()}/parrot/apis/record/v1/create_record"
        // The constructor receives title, key, storageType, encodeType, newExtraInfo and 급송.
        // storageType comes before encodeType, the reverse of this method's parameter order. Both
        // are Strings, so the compiler cannot catch a swap, and anyone reordering either list must
        // check the other.
        val body = CreateRecordRequest(
            sgid,
            UUIDUtils.getIMEI(App.getApplication()!!),
            title, key, storageType, encodeType, newExtraInfo, 급송
        )
        HttpUtils.request(
            url,
            body,
            { response: CreateRecordResponse ->
                success(response.record_info.recordId, response.record_info)
            },
            { errorStr ->
                fail(errorStr)
            },
            CreateRecordResponse::class,
        )
    }

    /**
     * Requests the logged-in user's record list. success gets response.records as returned.
     */
    fun getRecordList(isInTrash: Int, success: (ArrayList<RecordInfo>) -> Unit, fail: (String) -> Unit) {
        val user = userDao.getLoginUser()
        val sgid = user?.userId?.let {
            user.pstSgid
        } ?: return
        // is_in_trash is always sent as "-1". count_needed is Int.MAX_VALUE.toString(), which is
        // "2147483647", so a single call asks for as many records as the server will return.
        val paramMap = sortedMapOf(
            "sgid" to sgid,
            "device_id" to UUIDUtils.getIMEI(App.getApplication()!!),
            "is_in_trash" to ("-1"),
            "count_needed" to Int.MAX_VALUE.toString()
        )
        val url = "${ServerConfig.getServerUrl()}/parrot/apis/record/v1/get_record_list"
        HttpUtils.request(
            url,
            paramMap,
            { response: GetRecordListResponse ->
                success(response.records)
            },
            { errorStr ->
                fail(errorStr)
            },
            GetRecordListResponse::class,
        )
    }

    /**
     * Deletes every id in the list with one request. An empty list is sent as is. success gets
     * only status.code as a string, so callers decide success by comparing codes.
     */
    fun deleteRecords(recordId: ArrayList<String>, success: (String) -> Unit, fail: (String) -> Unit) {
        val user = userDao.getLoginUser()
        val sgid = user?.userId?.let {
            user.pstSgid
        } ?: return
        val url = "${ServerConfig.getServerUrl()}/parrot/apis/record/v1/delete_records"
        val body = DeleteRecordsRequest(
            sgid,
            UUIDUtils.getIMEI(App.getApplication()!!),
            recordId
        )
        HttpUtils.request(
            url,
            body,
            { response: ResponseData ->
                success(response.status.code)
            },
            { errorStr ->
                fail(errorStr)
            },
            ResponseData::class,
        )
    }

    /**
     * Same shape as deleteRecords, but for a single memoId at memo/v1/delete. success gets
     * status.code as a string.
     */
    fun deleteMemo(memoId: String, success: (String) -> Unit, fail: (String) -> Unit) {
        val user = userDao.getLoginUser()
        val sgid = user?.userId?.let {
            user.pstSgid
        } ?: return
        val url = "${ServerConfig.getServerUrl()}/parrot/apis/memo/v1/delete"
        val body = DeleteMemoRequest(
            sgid,
            UUIDUtils.getIMEI(App.getApplication()!!),
            memoId
        )
        HttpUtils.request(
            url,
            body,
            { response: ResponseData ->
                success(response.status.code)
            },
            { errorStr ->
                fail(errorStr)
            },
            ResponseData::class,
        )
    }

    /**
     * Polls how decoding of one record's object key is going. success gets status and
     * decode_status.
     */
    fun getRecordDecodeStatus(recordId: String, key: String, success: (Status, RecordDecodeStatus) -> Unit, fail: (String) -> Unit) {
        val user = userDao.getLoginUser()
        val sgid = user?.userId?.let {
            user.pstSgid
        } ?: return
        // Built with hashMapOf, so unlike every other parameter map in this class these four keys
        // carry no defined iteration order.
        val paramMap = hashMapOf(
            "sgid" to sgid,
            "device_id" to UUIDUtils.getIMEI(App.getApplication()!!),
            "record_id" to recordId,
            "object_key" to key
        )
        val url = "${ServerConfig.getServerUrl()}/parrot/apis/record/v1/get_record_decode_status"
        HttpUtils.request(
            url,
            paramMap,
            { response: GetRecordDecodeStatusResponse ->
                success(response.status, response.decode_status)
            },
            { errorStr ->
                fail(errorStr)
            },
            GetRecordDecodeStatusResponse::class,
        )
    }

    /**
     * reserved defaults to 0 and shareContent to null. Because reserved comes first, a caller who
     * skips it must name the later arguments. success and fail are passed straight to
     * HttpUtils.request, so success gets the full CreateRecordShareResponse without unpacking.
     */
    fun createRecordShare(
        reserved: Int = 0,
        recordId: String,
        shareChannel: String,
        success: (CreateRecordShareResponse) -> Unit,
        fail: (String) -> Unit,
        shareContent: RecordContent4Share? = null
    ) {
        val user = userDao.getLoginUser()
        val sgid = user?.userId?.let {
            user.pstSgid
        } ?: return
        // The request's order differs from the method's: recordId, reserved, shareContent, then
        // shareChannel last.
        val body = CreateRecordShareRequest(
            sgid,
            UUIDUtils.getIMEI(App.getApplication()!!),
            recordId,
            reserved,
            shareContent,
            shareChannel
        )
        HttpUtils.request(
            "${ServerConfig.getServerUrl()}/parrot/apis/record/v1/create_record_share",
            body,
            success,
            fail,
            CreateRecordShareResponse::class,
        )
    }

    /**
     * Queries transfer status for several records in one body. success gets the overall status and
     * the trans_status list.
     */
    fun getTransferStatus(recordIds: ArrayList<String>, success: (Status, transferStatus: ArrayList<TransferStatus>) -> Unit, fail: (String) -> Unit) {
        val user = userDao.getLoginUser()
        val sgid = user?.userId?.let {
            user.pstSgid
        } ?: return
        val url = "${ServerConfig.getServerUrl()}/parrot/apis/record/v1/get_transfer_status"
        val body = GetTrasnferStatusRequest(
            sgid,
            UUIDUtils.getIMEI(App.getApplication()!!),
            recordIds
        )
        HttpUtils.request(
            url,
            body,
            { response: GetTrasnferStatusResponse ->
                success(response.status, response.trans_status)
            },
            { errorStr ->
                fail(errorStr)
            },
            GetTrasnferStatusResponse::class,
        )
    }

    /**
     * Adds marks to recordId, each given as a string. success gets a Status that is nullable, so
     * callers must check it before reading a code.
     */
    fun addAiMarks(recordId: String, marks: ArrayList<String>, success: (Status?) -> Unit, fail: (String) -> Unit) {
        val user = userDao.getLoginUser()
        val sgid = user?.userId?.let {
            user.pstSgid
        } ?: return
        val body = AddAIMarksRequest(
            sgid,
            UUIDUtils.getIMEI(App.getApplication()!!),
            recordId,
            marks
        )
        HttpUtils.request(
            "${ServerConfig.getServerUrl()}/parrot/apis/record/v1/add_ai_marks",
            body,
            { response: AddAIMarksResponse ->
                success(response.status)
            },
            { errorStr ->
                fail(errorStr)
            },
            AddAIMarksResponse::class,
        )
    }

    /**
     * Removes marks by integer id. addAiMarks takes string marks, so the ids here come from a mark
     * listing such as getAiMarks.
     */
    fun deleteAiMarks(recordId: String, aiMarkIds: ArrayList<Int>, success: (Status) -> Unit, fail: (String) -> Unit) {
        val user = userDao.getLoginUser()
        val sgid = user?.userId?.let {
            user.pstSgid
        } ?: return
        val body = DeleteAIMarksRequest(
            sgid,
            UUIDUtils.getIMEI(App.getApplication()!!),
            recordId,
            aiMarkIds
        )
        val url = "${ServerConfig.getServerUrl()}/parrot/apis/record/v1/delete_ai_marks"
        HttpUtils.request(
            url,
            body,
            { response: DeleteAIMarksResponse ->
                success(response.status)
            },
            { errorStr ->
                fail(errorStr)
            },
            DeleteAIMarksResponse::class,
        )
    }

    /**
     * Lists the marks on recordId for the logged-in user. success gets status and the list.
     * getRecordEmphasis also returns aiMarks but takes sgid and a record version.
     */
    fun getAiMarks(recordId: String, success: (Status, ArrayList<AIMark>) -> Unit, fail: (String) -> Unit) {
        val user = userDao.getLoginUser()
        val sgid = user?.userId?.let {
            user.pstSgid
        } ?: return
        val paramMap = sortedMapOf(
            "sgid" to sgid,
            "device_id" to UUIDUtils.getIMEI(App.getApplication()!!),
            "record_id" to recordId
        )
        val url = "${ServerConfig.getServerUrl()}/parrot/apis/record/v1/ai_marks"
        HttpUtils.request(
            url,
            paramMap,
            { response: GetAIMarksResponse ->
                success(response.status, response.aiMarks)
            },
            { errorStr ->
                fail(errorStr)
            },
            GetAIMarksResponse::class
        )
    }

    /**
     * Sends extraInfo for recordId and parses the generic ResponseData. success gets that status
     * object whole.
     */
    fun updateNewExtraInfo(recordId: String, extraInfo: NewExtraInfo, success: (Status) -> Unit, fail: (String) -> Unit) {
        val user = userDao.getLoginUser()
        val sgid = user?.userId?.let {
            user.pstSgid
        } ?: return
        val body = UpdateNewExtraInfoRequest(
            sgid,
            UUIDUtils.getIMEI(App.getApplication()!!),
            recordId,
            extraInfo
        )
        val url = "${ServerConfig.getServerUrl()}/parrot/apis/record/v1/update_new_extra_info"
        HttpUtils.request(
            url,
            body,
            { response: ResponseData ->
                success(response.status)
            },
            { errorStr ->
                fail(errorStr)
            },
            ResponseData::class,
        )
    }

    /**
     * Sends one SpeakerNameConf for recordId. success gets the response's Status object.
     */
    fun renameSpeakers(recordId: String, conf: SpeakerNameConf, success: (Status) -> Unit, fail: (String) -> Unit) {
        val user = userDao.getLoginUser()
        val sgid = user?.userId?.let {
            user.pstSgid
        } ?: return
        val body = RenameSpeakersRequest(
            sgid,
            UUIDUtils.getIMEI(App.getApplication()!!),
            recordId,
            conf
        )
        HttpUtils.request(
            "${ServerConfig.getServerUrl()}/parrot/apis/record/v1/rename_speakers",
            body,
            { response: RenameSpeakersResponse ->
                success(response.status)
            },
            { errorStr ->
                fail(errorStr)
            },
            RenameSpeakersResponse::class,
        )
    }

    /**
     * The request carries a list of ids, so the single recordId is wrapped in a one-element list.
     * success gets the status and a whole number derived from storage_left.
     */
    fun changeRecordToVipStorage(recordId: String, success: (Status, remainingTaskCnt: Int) -> Unit, fail: (String) -> Unit) {
        val user = userDao.getLoginUser()
        val sgid = user?.userId?.let {
            user.pstSgid
        } ?: return
        val list = arrayListOf<String>(recordId)
        val body = ChangeRecordToVipStorageRequest(
            sgid,
            UUIDUtils.getIMEI(App.getApplication()!!),
            list
        )
        val url = "${ServerConfig.getServerUrl()}/parrot/apis/record/v1/change_record_to_vip_storage"
        // storage_left is divided by 1000 twice and then truncated by toInt(). For example
        // 5_500_000 becomes 5, with the fraction dropped. The units are decimal, not 1024-based.
        HttpUtils.request(
            url,
            body,
            { response: ChangeRecordToVipStorageResponse ->
                // What is left of the member storage, in MB as ChangeVipStorageCallback counts it.
                val remainingTaskCnt = (response.storage_left / 1000 / 1000).toInt()
                if (remainingTaskCnt != null) {
                    success(response.status, remainingTaskCnt)
                } else {
                    fail(response.status.toString())
                }
            },
            { errorStr ->
                fail(errorStr)
            },
            ChangeRecordToVipStorageResponse::class,
        )
    }

    /**
     * Restores one record, wrapped in a one-element list. success gets the status and the ids the
     * server reports as restored, which callers can compare with recordId to confirm.
     */
    fun restoreRecords(recordId: String, success: (Status, restoredRecordIDs: ArrayList<String>) -> Unit, fail: (String) -> Unit) {
        val user = userDao.getLoginUser()
        val sgid = user?.userId?.let {
            user.pstSgid
        } ?: return
        var arrayListOf = arrayListOf<String>(recordId)
        val body = RestoreRecordsRequest(
            sgid,
            UUIDUtils.getIMEI(App.getApplication()!!),
            arrayListOf
        )
        val url = "${ServerConfig.getServerUrl()}/parrot/apis/record/v1/restore_records"
        HttpUtils.request(
            url,
            body,
            { response: RestoreRecordsResponse ->
                success(response.status, response.restoredIds)
            },
            { errorStr ->
                fail(errorStr)
            },
            RestoreRecordsResponse::class,
        )
    }

    /**
     * Same flow as restoreRecords, but against restore_deleted_records with the
     * RestoreRecordsFromHell request and response types. success again gets status and the
     * restored ids.
     */
    fun restoreDeletedRecords(recordId: String, success: (Status, restoredRecordIDs: ArrayList<String>) -> Unit, fail: (String) -> Unit) {
        val user = userDao.getLoginUser()
        val sgid = user?.userId?.let {
            user.pstSgid
        } ?: return
        val arrayListOf = arrayListOf<String>(recordId)
        val body = RestoreRecordsFromHellRequest(
            sgid,
            UUIDUtils.getIMEI(App.getApplication()!!),
            arrayListOf
        )
        val url = "${ServerConfig.getServerUrl()}/parrot/apis/record/v1/restore_deleted_records"
        HttpUtils.request(
            url,
            body,
            { response: RestoreRecordsFromHellResponse ->
                success(response.status, response.restoredIds)
            },
            { errorStr ->
                fail(errorStr)
            },
            RestoreRecordsFromHellResponse::class,
        )
    }

    /**
     * Looks up one record by id. success gets status and a nullable RecordInfo, so a status can
     * arrive without a record.
     */
    fun getRecordById(recordId: String, success: (Status, recordInfo: RecordInfo?) -> Unit, fail: (String) -> Unit) {
        val user = userDao.getLoginUser()
        val sgid = user?.userId?.let {
            user.pstSgid
        } ?: return
        val paramMap = sortedMapOf(
            "sgid" to sgid,
            "device_id" to UUIDUtils.getIMEI(App.getApplication()!!),
            "record_id" to recordId
        )
        val url = "${ServerConfig.getServerUrl()}/parrot/apis/record/v1/get_record_by_id"
        HttpUtils.request(
            url,
            paramMap,
            { response: GetRecordResponse ->
                success(response.status, response.record)
            },
            { errorStr ->
                fail(errorStr)
            },
            GetRecordResponse::class,
        )
    }

    /**
     * Fetches record detail, passing audioQualityType through unchanged as a query string. success
     * gets the whole GetRecordDetailResponse.
     */
    fun getRecordDetail(recordId: String, audioQualityType: String, success: (GetRecordDetailResponse) -> Unit, fail: (String) -> Unit) {
        val user = userDao.getLoginUser()
        val sgid = user?.userId?.let {
            user.pstSgid
        } ?: return
        val paramMap = sortedMapOf(
            "sgid" to sgid,
            "device_id" to UUIDUtils.getIMEI(App.getApplication()!!),
            "record_id" to recordId,
            "client_format_version" to "1.0.1",
            "audio_quality_type" to audioQualityType
        )
        val url = "${ServerConfig.getServerUrl()}/parrot/apis/record/v1/get_record_detail"
        HttpUtils.request(
            url,
            paramMap,
            { response: GetRecordDetailResponse ->
                success(response)
            },
            { errorStr ->
                fail(errorStr)
            },
            GetRecordDetailResponse::class,
        )
    }

    /**
     * Fetches the original transcription content of recordId. speaker_count is sent under the key
     * speaker_cnt as a string, so 2 becomes "2".
     */
    fun getRecordOriginTransfer(recordId: String, speaker_count: Int, success: (recordContent: RecordContent) -> Unit, fail: (String) -> Unit) {
        val user = userDao.getLoginUser()
        val sgid = user?.userId?.let {
            user.pstSgid
        } ?: return
        val paramMap = sortedMapOf(
            "sgid" to sgid,
            "device_id" to UUIDUtils.getIMEI(App.getApplication()!!),
            "record_id" to recordId,
            "client_format_version" to "1.0.1",
            "speaker_cnt" to speaker_count.toString()
        )
        val url = "${ServerConfig.getServerUrl()}/parrot/apis/record/v1/get_record_origin_transfer_result"
        HttpUtils.request(
            url,
            paramMap,
            { response: GetRecordOriginTransferResponse ->
                success(response.content)
            },
            { errorStr ->
                fail(errorStr)
            },
            GetRecordOriginTransferResponse::class,
        )
    }

    /**
     * success gets the status, then the record id, then the waveform URL. Any of them may be
     * null.
     */
    fun getRecordWaveformUrl(recordId: String, success: (status: Status, recordId: String, waveformUrl: String) -> Unit, fail: (String) -> Unit) {
        val user = userDao.getLoginUser()
        val sgid = user?.userId?.let {
            user.pstSgid
        } ?: return
        val paramMap = sortedMapOf(
            "sgid" to sgid,
            "device_id" to UUIDUtils.getIMEI(App.getApplication()!!),
            "record_id" to recordId
        )
        val url = "${ServerConfig.getServerUrl()}/parrot/apis/record/v1/get_record_waveform_url"
        // The response's own record_id is handed back along with the URL. A caller that issues
        // several of these can match each URL to its record.
        HttpUtils.request(
            url,
            paramMap,
            { response: GetRecordWaveformUrlResponse ->
                success(response.status, response.record_id, response.waveform_url)
            },
            { errorStr ->
                fail(errorStr)
            },
            GetRecordWaveformUrlResponse::class,
        )
    }

    /**
     * Sends a batch of texts with languageCode and level for disfluency detection. success gets
     * response.texts. Both outcomes are logged first.
     */
    fun disfluencyDetection(
        texts: ArrayList<String>,
        languageCode: String, level: String,
        success: (texts: ArrayList<String>) -> Unit,
        fail: (String) -> Unit
    ) {
        val user = userDao.getLoginUser()
        val sgid = user?.userId?.let {
            user.pstSgid
        } ?: return
        val body = DetectionRequest(
            sgid,
            UUIDUtils.getIMEI(App.getApplication()!!),
            texts, languageCode, level
        )
        HttpUtils.request(
            "${ServerConfig.getServerUrl()}/parrot/apis/stwl/v1/disfluency_detection",
            body,
            { response: DetectionResponse ->
                logDebug(this, "disfluencyDetection success: $response")
                success(response.texts)
            },
            { errorStr ->
                logDebug(this, "disfluencyDetection fail: $errorStr")
                fail(errorStr)
            },
            DetectionResponse::class
        )
    }

    /**
     * Renames a record through the rename_record endpoint. The request carries recordId and the
     * new title, and success gets the ResponseData status.
     */
    fun updateRecordTitle(recordId: String, title: String, success: (Status) -> Unit, fail: (String) -> Unit) {
        val user = userDao.getLoginUser()
        val sgid = user?.userId?.let {
            user.pstSgid
        } ?: return
        val body = UpdateRecordTitleRequest(
            sgid,
            UUIDUtils.getIMEI(App.getApplication()!!),
            recordId,
            title
        )
        HttpUtils.request(
            "${ServerConfig.getServerUrl()}/parrot/apis/record/v1/rename_record",
            body,
            { response: ResponseData ->
                success(response.status)
            },
            { errorStr ->
                fail(errorStr)
            },
            ResponseData::class,
        )
    }

    /**
     * sgId comes from the caller, and userDao is not read. The device is described as
     * "BRAND:MODEL" from Build, the platform is always "Android", and channel is passed through.
     * success gets status, user_info and token.
     */
    fun checkin(sgId: String, channel: String, success: (Status, UserInfo, String) -> Unit, fail: (String) -> Unit) {
        val body = CheckinRequest(
            sgId,
            UUIDUtils.getIMEI(App.getApplication()!!),
            Build.BRAND + ":" + Build.MODEL,
            "Android",
            channel
        )
        HttpUtils.request(
            "${ServerConfig.getServerUrl()}/parrot/apis/user/v1/checkin",
            body,
            { response: CheckinResponse ->
                success(response.status, response.user_info, response.token)
            },
            { errorStr ->
                fail(errorStr)
            },
            CheckinResponse::class,
        )
    }

    /**
     * Sends only sgid and the device id in a plain RequestData. success gets the status. It
     * returns without a request when no user is logged in.
     */
    fun checkout(success: (Status) -> Unit, fail: (String) -> Unit) {
        val user = userDao.getLoginUser()
        val sgid = user?.userId?.let {
            user.pstSgid
        } ?: return
        val body = RequestData(
            sgid,
            UUIDUtils.getIMEI(App.getApplication()!!)
        )
        HttpUtils.request(
            "${ServerConfig.getServerUrl()}/parrot/apis/user/v1/checkout",
            body,
            { response: ResponseData ->
                success(response.status)
            },
            { errorStr ->
                fail(errorStr)
            },
            ResponseData::class,
        )
    }

    /**
     * Requests a token for appId. success's third parameter is named config, but it receives
     * response.endTime.
     */
    fun getToken(appId: String, success: (Status, token: String, config: String) -> Unit, fail: (String) -> Unit) {
        val user = userDao.getLoginUser()
        val sgid = user?.userId?.let {
            user.pstSgid
        } ?: return
        val paramMap = sortedMapOf(
            "sgid" to sgid,
            "device_id" to UUIDUtils.getIMEI(App.getApplication()!!),
            "appid" to appId
        )
        val url = "${ServerConfig.getServerUrl()}/parrot/apis/auth/v1/token"
        HttpUtils.request(
            url,
            paramMap,
            { response: GetTokenResponse ->
                success(response.status, response.token, response.endTime)
            },
            { errorStr ->
                fail(errorStr)
            },
            GetTokenResponse::class,
        )
    }

    /**
     * Fetches the full list of user configs. setUserConfig below sends a list of the same Config
     * type.
     */
    fun getUserConfig(success: (Status, ArrayList<Config>) -> Unit, fail: (String) -> Unit) {
        val user = userDao.getLoginUser()
        val sgid = user?.userId?.let {
            user.pstSgid
        } ?: return
        val paramMap = sortedMapOf(
            "sgid" to sgid,
            "device_id" to UUIDUtils.getIMEI(App.getApplication()!!)
        )
        val url = "${ServerConfig.getServerUrl()}/parrot/apis/user/v1/get_user_conf"
        HttpUtils.request(
            url,
            paramMap,
            { response: GetUserConfigResponse ->
                success(response.status, response.configs)
            },
            { errorStr ->
                fail(errorStr)
            },
            GetUserConfigResponse::class,
        )
    }

    /**
     * Sends the given configs list in one body. success gets only the status.
     */
    fun setUserConfig(configs: ArrayList<Config>, success: (Status) -> Unit, fail: (String) -> Unit) {
        val user = userDao.getLoginUser()
        val sgid = user?.userId?.let {
            user.pstSgid
        } ?: return
        val body = SetUserConfigRequest(
            sgid,
            UUIDUtils.getIMEI(App.getApplication()!!),
            configs
        )
        HttpUtils.request(
            "${ServerConfig.getServerUrl()}/parrot/apis/user/v1/set_user_conf",
            body,
            { response: SetUserConfigResponse ->
                success(response.status)
            },
            { errorStr ->
                fail(errorStr)
            },
            SetUserConfigResponse::class,
        )
    }

    /**
     * Sends imageData as a single string field. success gets the status and the avatar_url the
     * server returns.
     */
    fun uploadAvatar(imageData: String, success: (Status, data: String) -> Unit, fail: (String) -> Unit) {
        val user = userDao.getLoginUser()
        val sgid = user?.userId?.let {
            user.pstSgid
        } ?: return
        val body = UploadAvatarRequest(
            sgid,
            UUIDUtils.getIMEI(App.getApplication()!!),
            imageData
        )
        HttpUtils.request(
            "${ServerConfig.getServerUrl()}/parrot/apis/user/v1/upload_avatar",
            body,
            { response: UploadAvatarResponse ->
                success(response.status, response.avatar_url)
            },
            { errorStr ->
                fail(errorStr)
            },
            UploadAvatarResponse::class,
        )
    }

    /**
     * Uses the User passed in, not userDao. If that user's userId is null, or the chain yields
     * null, it returns silently. The body carries nickName, head and gender from the same object.
     */
    fun updateUserInfo(user: User, success: (Status) -> Unit, fail: (String) -> Unit) {
        val sgid = user.userId?.let {
            user.pstSgid
        } ?: return
        val body = UpdateUserInfoRequest(
            sgid,
            UUIDUtils.getIMEI(App.getApplication()!!),
            user.nickName,
            user.head,
            user.gender
        )
        HttpUtils.request(
            "${ServerConfig.getServerUrl()}/parrot/apis/user/v1/update_user_info",
            body,
            { response: ResponseData ->
                success(response.status)
            },
            { errorStr ->
                fail(errorStr)
            },
            ResponseData::class,
        )
    }

    /**
     * Sends the caller's ExportToDocxRequest unchanged to the v2 endpoint. Unlike most methods
     * here, no sgid or device id is looked up. success gets the whole ExportToDocxResponseV2.
     */
    fun exportToDocxV2(exportToDocxRequest: ExportToDocxRequest, success: (status: ExportToDocxResponseV2) -> Unit, fail: (String) -> Unit) {
        HttpUtils.request(
            "${ServerConfig.getServerUrl()}/parrot/apis/export/v2/export_to_docx",
            exportToDocxRequest,
            { response: ExportToDocxResponseV2 ->
                success(response)
            },
            { errorStr ->
                fail(errorStr)
            },
            ExportToDocxResponseV2::class,
        )
    }
    /**
     * TXT, SRT and PDF each map to their own v1 endpoint. Any other ExportType falls back to
     * export_to_txt. The same ExportToDocxRequest is sent and ExportToDocxResponse parsed for
     * every type.
     */
    fun exportToDocx(type: ExportType, exportToDocxRequest: ExportToDocxRequest, success: (status: ExportToDocxResponse) -> Unit, fail: (String) -> Unit) {
        val url = when (type) {
            ExportType.TXT -> {
                "${ServerConfig.getServerUrl()}/parrot/apis/export/v1/export_to_txt"
            }
            ExportType.SRT -> {
                "${ServerConfig.getServerUrl()}/parrot/apis/export/v1/export_to_srt"
            }
            ExportType.PDF -> {
                "${ServerConfig.getServerUrl()}/parrot/apis/export/v1/export_to_pdf"
            }
            else -> "${ServerConfig.getServerUrl()}/parrot/apis/export/v1/export_to_txt"
        }
        HttpUtils.request(
            url,
            exportToDocxRequest,
            { response: ExportToDocxResponse ->
                success(response)
            },
            { errorStr ->
                fail(errorStr)
            },
            ExportToDocxResponse::class,
        )
    }
    /**
     * Asks to speed up transfer of recordId. success gets status.code as a string and remainTimes.
     * Both outcomes are logged first.
     */
    fun trySpeedUpTransfer(recordId: String, success: (code: String, remainTimes: Int) -> Unit, fail: (String) -> Unit) {
        val user = userDao.getLoginUser()
        val sgid = user?.userId?.let {
            user.pstSgid
        } ?: return
        val body = TrySpeedUpTransferRequest(
            sgid,
            UUIDUtils.getIMEI(App.getApplication()!!),
            recordId
        )
        HttpUtils.request(
            "${ServerConfig.getServerUrl()}/parrot/apis/record/v1/try_speed_up_transfer",
            body,
            { response: TrySpeedUpTransferResponse ->
                logDebug(this, "trySpeedUpTransfer success: $response")
                success(response.status.code, response.remainTimes)
            },
            { errorStr ->
                logDebug(this, "trySpeedUpTransfer fail: $errorStr")
                fail(errorStr)
            },
            TrySpeedUpTransferResponse::class
        )
    }

    /**
     * Fetches how many speed-up attempts remain. success gets only remainTimes from the response.
     */
    fun getTrySpeedUpTimesRemaining(success: (Int) -> Unit, fail: (String) -> Unit) {
        val user = userDao.getLoginUser()
        val sgid = user?.userId?.let {
            user.pstSgid
        } ?: return
        val paramMap = sortedMapOf(
            "sgid" to sgid,
            "device_id" to UUIDUtils.getIMEI(App.getApplication()!!)
        )
        HttpUtils.request(
            "${ServerConfig.getServerUrl()}/parrot/apis/record/v1/get_try_speed_up_times_transfer_remaining",
            paramMap,
            { response: GetTrySpeedUpTimesTransferDaysRemainingResponse ->
                success(response.remainTimes)
            },
            { errorStr ->
                fail(errorStr)
            },
            GetTrySpeedUpTimesTransferDaysRemainingResponse::class,
        )
    }

    /**
     * Asks whether a device has been connected for the logged-in user. success gets has_connected
     * as a Boolean, and both outcomes are logged.
     */
    fun hasConnectedSogouDevice(success: (Boolean) -> Unit, fail: (String) -> Unit) {
        val user = userDao.getLoginUser()
        val sgid = user?.userId?.let {
            user.pstSgid
        } ?: return
        val paramMap = sortedMapOf(
            "sgid" to sgid,
            "device_id" to UUIDUtils.getIMEI(App.getApplication()!!)
        )
        HttpUtils.request(
            "${ServerConfig.getServerUrl()}/parrot/apis/user/v1/has_connected_sogou_device",
            paramMap,
            { response: HasConnectedSogouDevice ->
                logDebug(this, "hasConnectedSogouDevice success: $response")
                success(response.has_connected)
            },
            { errorStr ->
                logDebug(this, "hasConnectedSogouDevice fail: $errorStr")
                fail(errorStr)
            },
            HasConnectedSogouDevice::class
        )
    }

    /**
     * Requests a memo upload URL. success gets upload_url, and both outcomes are logged.
     */
    fun getMemoUploadUrl(success: (String) -> Unit, fail: (String) -> Unit) {
        val user = userDao.getLoginUser()
        val sgid = user?.userId?.let {
            user.pstSgid
        } ?: return
        val paramMap = sortedMapOf(
            "sgid" to sgid,
            "device_id" to UUIDUtils.getIMEI(App.getApplication()!!)
        )
        HttpUtils.request(
            "${ServerConfig.getServerUrl()}/parrot/apis/memo/v1/get_upload_url",
            paramMap,
            { response: GetUploadURLResponse ->
                logDebug(this, "getMemoUploadUrl success: $response")
                success(response.upload_url)
            },
            { errorStr ->
                logDebug(this, "getMemoUploadUrl fail: $errorStr")
                fail(errorStr)
            },
            GetUploadURLResponse::class
        )
    }

    /**
     * session.remoteId fills the first two MemoExtra fields and session.sn the third. Gson turns
     * that into a JSON string sent as one field. The trailing true, empty array and "MTL_CN" are
     * fixed for every memo created here. success gets memo_id.
     */
    fun createMemo(uploadUrl: String, session: Session, success: (memoId: String) -> Unit, fail: (String) -> Unit) {
        val user = userDao.getLoginUser()
        val sgid = user?.userId?.let {
            user.pstSgid
        } ?: return
        val body = CreateMemoRequest(
            sgid,
            UUIDUtils.getIMEI(App.getApplication()!!),
            uploadUrl,
            session.title,
            Gson().toJson(MemoExtra(session.remoteId, session.remoteId, session.sn)),
            true, arrayOf(), "MTL_CN"
        )
        HttpUtils.request(
            "${ServerConfig.getServerUrl()}/parrot/apis/memo/v1/create",
            body,
            { response: CreateMemoResponse ->
                logDebug(this, "createMemo success: $response")
                success(response.memo_id)
            },
            { errorStr ->
                logDebug(this, "createMemo fail: $errorStr")
                fail(errorStr)
            },
            CreateMemoResponse::class
        )
    }

    /**
     * Reads one memo through memo/v1/get, like getMemoById, but unwraps response.memo. Its log
     * lines reuse the getMemoUploadUrl tag, so log searches on that tag match both methods.
     */
    fun getMemo(memoId: String, success: (MemoDataInfos) -> Unit, fail: (String) -> Unit) {
        val user = userDao.getLoginUser()
        val sgid = user?.userId?.let {
            user.pstSgid
        } ?: return
        val paramMap = sortedMapOf(
            "sgid" to sgid,
            "device_id" to UUIDUtils.getIMEI(App.getApplication()!!),
            "memo_id" to memoId
        )
        HttpUtils.request(
            "${ServerConfig.getServerUrl()}/parrot/apis/memo/v1/get",
            paramMap,
            { response: GetMemoByIdResponse ->
                logDebug(this, "getMemoUploadUrl success: $response")
                success(response.memo)
            },
            { errorStr ->
                logDebug(this, "getMemoUploadUrl fail: $errorStr")
                fail(errorStr)
            },
            GetMemoByIdResponse::class
        )
    }

    /**
     * success's parameters are named uploadUrl and accessUrl, but they receive presignedUrl and
     * objectKey from the response.
     */
    fun getDenoiseUploadUrl(success: (uploadUrl: String, accessUrl: String) -> Unit, fail: (String) -> Unit) {
        val user = userDao.getLoginUser()
        val sgid = user?.userId?.let {
            user.pstSgid
        } ?: return
        val paramMap = sortedMapOf(
            "sgid" to sgid,
            "device_id" to UUIDUtils.getIMEI(App.getApplication()!!)
        )
        HttpUtils.request(
            "${ServerConfig.getServerUrl()}/parrot/apis/denoise/v1/gene_denoise_upload_url",
            paramMap,
            { response: GeneDenoiseUploadUrlResponse ->
                success(response.presignedUrl, response.objectKey)
            },
            { errorStr ->
                fail(errorStr)
            },
            GeneDenoiseUploadUrlResponse::class
        )
    }

    /**
     * Starts denoising of an uploaded object, with input and output encodings as plain strings.
     * success gets status.code rather than the Status object.
     */
    fun asyncDenoiseAudio(objectKey: String, inEncoding: String, outEncoding: String, success: (status: String) -> Unit, fail: (String) -> Unit) {
        val user = userDao.getLoginUser()
        val sgid = user?.userId?.let {
            user.pstSgid
        } ?: return
        val body = AsyncDenoiseAudioRequest(
            sgid,
            UUIDUtils.getIMEI(App.getApplication()!!),
            objectKey, inEncoding, outEncoding
        )
        HttpUtils.request(
            "${ServerConfig.getServerUrl()}/parrot/apis/denoise/v1/async_denoise_audio",
            body,
            { response: AsyncDenoiseAudioResponse ->
                success(response.status.code)
            },
            { errorStr ->
                fail(errorStr)
            },
            AsyncDenoiseAudioResponse::class,
        )
    }

    /**
     * Polls denoise progress by objectKey. getDenoiseStatus has the same callback shape but is
     * keyed by recordId. success gets denoiseStatus, downloadUrl and progress.
     */
    fun getAsyncDenoiseStatus(objectKey: String, success: (asyncDenoiseStatus: AsyncDenoiseStatus, outputUrl: String, progress: Float) -> Unit, fail: (String) -> Unit) {
        val user = userDao.getLoginUser()
        val sgid = user?.userId?.let {
            user.pstSgid
        } ?: return
        val paramMap = sortedMapOf(
            "sgid" to sgid,
            "device_id" to UUIDUtils.getIMEI(App.getApplication()!!),
            "object_key" to objectKey
        )
        HttpUtils.request(
            "${ServerConfig.getServerUrl()}/parrot/apis/denoise/v1/async_denoise_status",
            paramMap,
            { response: GetAsyncDenoiseStatusResponse ->
                success(response.denoiseStatus, response.downloadUrl, response.progress)
            },
            { errorStr ->
                fail(errorStr)
            },
            GetAsyncDenoiseStatusResponse::class,
        )
    }

    /**
     * Starts denoising for a stored record by id alone. success gets status.code as a string.
     */
    fun denoiseRecord(recordId: String, success: (status: String) -> Unit, fail: (String) -> Unit) {
        val user = userDao.getLoginUser()
        val sgid = user?.userId?.let {
            user.pstSgid
        } ?: return
        val body = DenoiseRequest(
            sgid,
            UUIDUtils.getIMEI(App.getApplication()!!),
            recordId
        )
        HttpUtils.request(
            "${ServerConfig.getServerUrl()}/parrot/apis/record/v1/denoise",
            body,
            { response: DenoiseRespnose ->
                success(response.status.code)
            },
            { errorStr ->
                fail(errorStr)
            },
            DenoiseRespnose::class,
        )
    }

    /**
     * Polls denoise progress for a record by recordId, at record/v1/get_denoise_status. success
     * gets denoiseStatus, downloadUrl and progress.
     */
    fun getDenoiseStatus(recordId: String, success: (asyncDenoiseStatus: AsyncDenoiseStatus, outputUrl: String, progress: Float) -> Unit, fail: (String) -> Unit) {
        val user = userDao.getLoginUser()
        val sgid = user?.userId?.let {
            user.pstSgid
        } ?: return
        val paramMap = sortedMapOf(
            "sgid" to sgid,
            "device_id" to UUIDUtils.getIMEI(App.getApplication()!!),
            "record_id" to recordId
        )
        HttpUtils.request(
            "${ServerConfig.getServerUrl()}/parrot/apis/record/v1/get_denoise_status",
            paramMap,
            { response: GetDenoiseStatusResponse ->
                success(response.denoiseStatus, response.downloadUrl, response.progress)
            },
            { errorStr ->
                fail(errorStr)
            },
            GetDenoiseStatusResponse::class,
        )
    }

    /**
     * Same parameters and callback as getUploadDenoisedAudioUrl. Only the endpoint and response
     * class differ. success gets recordId and denoisedAuidoUrl from the response.
     */
    fun getDenoisedAudioUrl(recordId: String, success: (recordId: String, denoisedAudioUrl: String) -> Unit, fail: (String) -> Unit) {
        val user = userDao.getLoginUser()
        val sgid = user?.userId?.let {
            user.pstSgid
        } ?: return
        val paramMap = sortedMapOf(
            "sgid" to sgid,
            "device_id" to UUIDUtils.getIMEI(App.getApplication()!!),
            "record_id" to recordId
        )
        HttpUtils.request(
            "${ServerConfig.getServerUrl()}/parrot/apis/record/v1/get_denoised_audio_url",
            paramMap,
            { response: GetDenoisedAudioUrlResponse ->
                success(response.recordId, response.denoisedAuidoUrl)
            },
            { errorStr ->
                fail(errorStr)
            },
            GetDenoisedAudioUrlResponse::class
        )
    }

    /**
     * success gets the record id, then the URL for the denoised audio.
     */
    fun getUploadDenoisedAudioUrl(recordId: String, success: (recordId: String, denoisedAudioUrl: String) -> Unit, fail: (String) -> Unit) {
        val user = userDao.getLoginUser()
        val sgid = user?.userId?.let {
            user.pstSgid
        } ?: return
        val paramMap = sortedMapOf(
            "sgid" to sgid,
            "device_id" to UUIDUtils.getIMEI(App.getApplication()!!),
            "record_id" to recordId
        )
        // Parses GetUploadDenoiseAudioUrlResponse, whose fields match those read in
        // getDenoisedAudioUrl.
        HttpUtils.request(
            "${ServerConfig.getServerUrl()}/parrot/apis/record/v1/get_upload_denoised_audio_url",
            paramMap,
            { response: GetUploadDenoiseAudioUrlResponse ->
                success(response.recordId, response.denoisedAuidoUrl)
            },
            { errorStr ->
                fail(errorStr)
            },
            GetUploadDenoiseAudioUrlResponse::class,
        )
    }

    /**
     * The flag goes into the request right after recordId. success gets status.code as a string.
     */
    fun finishUploadDenoiseAudio(recordId: String, useOriginalAudioWhenDenoiseFailed: Boolean, success: (status: String) -> Unit, fail: (String) -> Unit) {
        val user = userDao.getLoginUser()
        val sgid = user?.userId?.let {
            user.pstSgid
        } ?: return
        val body = FinishUploadDenoiseAudioRequest(
            sgid,
            UUIDUtils.getIMEI(App.getApplication()!!),
            recordId, useOriginalAudioWhenDenoiseFailed
        )
        HttpUtils.request(
            "${ServerConfig.getServerUrl()}/parrot/apis/record/v1/finish_upload_denoise_audio",
            body,
            { response: FinishUploadDenoiseAudioResponse ->
                success(response.status.code)
            },
            { errorStr ->
                fail(errorStr)
            },
            FinishUploadDenoiseAudioResponse::class
        )
    }

    /**
     * Reuses FinishUploadDenoiseAudioRequest, putting useDenoisedAudio in the slot where
     * finishUploadDenoiseAudio puts useOriginalAudioWhenDenoiseFailed. It posts to
     * change_denoise_state and parses ChangeDenoiseStateRespnose.
     */
    fun changeDenoiseState(recordId: String, useDenoisedAudio: Boolean, success: (status: String) -> Unit, fail: (String) -> Unit) {
        val user = userDao.getLoginUser()
        val sgid = user?.userId?.let {
            user.pstSgid
        } ?: return
        val body = FinishUploadDenoiseAudioRequest(
            sgid,
            UUIDUtils.getIMEI(App.getApplication()!!),
            recordId, useDenoisedAudio
        )
        HttpUtils.request(
            "${ServerConfig.getServerUrl()}/parrot/apis/record/v1/change_denoise_state",
            body,
            { response: ChangeDenoiseStateRespnose ->
                success(response.status.code)
            },
            { errorStr ->
                fail(errorStr)
            },
            ChangeDenoiseStateRespnose::class,
        )
    }

}
