/*
 * Stores app-wide and per-user settings as key/value pairs in the one SharedPreferences file named
 * "User", opened on first use. Most settings come as a getX/setX pair plus property and alias
 * forms that all reach the same keys. Many keys append the stored user id to a fixed prefix, so
 * their values follow whoever saveLogin last stored, while device, guide and language flags are
 * global. A LiveData mirrors the per-user forbidden-city version config: it is seeded from
 * preferences on first use and re-posted by saveLogin and setForbiddenCityVersion. Every write
 * uses apply(), so a following read in this process sees the new value at once while the disk
 * write happens later.
 */
package com.evrovan.teemo.translatepen.manager

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import android.util.SparseArray
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.evrovan.teemo.log.util.logVerbose
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.bean.AppUpdateBean
import com.evrovan.teemo.translatepen.business.pay.LanguageManager
import com.evrovan.teemo.translatepen.hardware.HardwareFacade
import com.evrovan.teemo.translatepen.manager.phonerecord.PhoneRecord
import com.evrovan.teemo.translatepen.manager.phonerecord.PhoneRecordService
import com.evrovan.teemo.translatepen.room.FontSizeType
import com.evrovan.teemo.translatepen.util.TimeUtils
import java.util.Locale

/**
 * One shared instance is reached through obtainInstance or getInstance; all its state lives in
 * SharedPreferences except the LiveData, systemLocale and inBackground.
 */
class UserManager {
    companion object {

        @Volatile
        private var instance: UserManager? = null
        /**
         * When non-null, spLazy opens the preferences file from this context instead of from
         * App.getApplication().
         */
        private var appContext: Context? = null

        /**
         * Returns the cached instance, creating and caching one only when none exists yet, so
         * later calls get the same object.
         */
        fun obtainInstance(): UserManager {
            var manager = instance
            if (manager == null) {
                manager = UserManager()
                instance = manager
            }
            return manager
        }

        @JvmStatic fun getInstance() = obtainInstance()
    }

    /**
     * Fixed key names; those ending in Prefix are completed at use, e.g. usernameKeyPrefix with
     * user id "42" gives the key "key_name_42".
     */
    private val tokenKey = "KEY_TOKEN"
    private val uidKey = "KEY_UID"
    private val bindIdKey = "KEY_BIND_ID"
    private val isFirstKey = "KEY_IS_FIRST"
    private val snIdKey = "KEY_SN_ID"
    private val usernameKeyPrefix = "key_name_"
    private val activeKeyPrefix = "key_active_"
    private val smartPlaySwitchKeyPrefix = "KEY_SMART_PLAY_SWITCH_"
    private val hintedRemoteIdsKeyPrefix = "KEY_HINTED_REMOTE_IDS_"
    private val sortKeyPrefix = "sort_key_"

    /**
     * These four passport keys are written together by savePassport and are not per user.
     */
    private val passportSgidKey = "PASSPORT_SGID"
    private val passportAccountKey = "PASSPORT_ACCOUNT"
    private val passportUseridKey = "PASSPORT_USERID"
    private val passportUniqnameKey = "PASSPORT_UNIQNAME"
    private val isC1UserKey = "IS_C1_USER"
    private val updateFirmwareSessionIdKey = "UPDATE_FIRMWARE_SESSION_ID"
    private val firstTransDialogShowedKey = "key_first_trans_dialog_showed"
    private val shorthandPlaySpeedKey = "shorthand_play_speed"
    private val penModelKey = "pen_model"
    private val zhiyinOsVerKey = "ZHI_YIN_OS_VER"
    private val transcodeObjectKey = "transcode_object_key"

    /**
     * Opened on first access rather than at construction, so the instance can exist before a
     * context is ready; the !! throws NullPointerException if App.getApplication() returns null at
     * that point.
     */
    private val spLazy: Lazy<SharedPreferences> = lazy {
        if (appContext == null) App.getApplication()!!.getSharedPreferences("User", Context.MODE_PRIVATE) else {
            appContext!!.getSharedPreferences("User", Context.MODE_PRIVATE)
        }
    }
    private val imeRecFormatKey: String = "key_ime_rec_format"
    private val imeRecChannelKey: String = "key_ime_rec_channel"
    private val imeRecSettingSyncedKey: String = "key_ime_rec_setting_synced"
    private val imeUserSgidKey: String = "key_ime_user_sgid"

    /**
     * Every getter and setter goes through this property, so the first one called triggers spLazy.
     */
    private val sharedPreferences: SharedPreferences
        get() {
            return spLazy.value
        }

    /**
     * Seeded with postValue, so observers receive the stored version later on the main thread, not
     * at creation; the value read is the one for the user id stored at that moment.
     */
    private val fbcConfigDataLazy: Lazy<MutableLiveData<String>> = lazy {
        MutableLiveData<String>().also { it.postValue(getForbiddenCityVersion()) }
    }

    private val fbcConfigData: MutableLiveData<String>
        get() {
            return fbcConfigDataLazy.value
        }

    /**
     * Returns false only on the first call, when it also stores true; every later call returns
     * true, so callers show the dialog when the result is false.
     */
    fun checkAndMarkFirstTransDialog(): Boolean {
        val v = sharedPreferences.getBoolean(firstTransDialogShowedKey, false)
        if (!v) {
            sharedPreferences.edit().putBoolean(firstTransDialogShowedKey, true).apply()
        }
        return v
    }

    /**
     * Stores token and user id in one edit, then re-posts the forbidden-city version; since that
     * key is per user and apply() updates memory at once, the post already reads the new user's
     * value.
     */
    fun saveLogin(token: String, userId: String) {
        sharedPreferences.edit()
                .putString(tokenKey, token)
                .putString(uidKey, userId)
                .apply()
        fbcConfigData.postValue(getForbiddenCityVersion())
    }

    /**
     * Yields "" before any login; per-user keys then reduce to the bare prefix, e.g. "sort_key_",
     * shared by every signed-out session.
     */
    fun getUserId(): String {
        return sharedPreferences.getString(uidKey, "")!!
    }

    fun setBindId(id: String) {
        sharedPreferences.edit()
                .putString(bindIdKey, id)
                .apply()
    }

    fun getBindId(): String {
        return sharedPreferences.getString(bindIdKey, "")!!
    }

    /**
     * Takes the user id explicitly, so a name can be saved for any user, while getUsername reads
     * only the current user's entry.
     */
    fun setUsername(name: String, userid: String) {
        sharedPreferences.edit()
                .putString("$usernameKeyPrefix$userid", name)
                .apply()
    }

    /**
     * Returns "" when no name was stored for the current user id.
     */
    fun getUsername(): String {
        val userid = getUserId()
        return sharedPreferences.getString("$usernameKeyPrefix$userid", "")!!
    }

    fun setConnected(connected: Boolean) {
        sharedPreferences.edit()
                .putBoolean("connected", connected)
                .apply()
    }

    fun isConnected(): Boolean {
        return sharedPreferences.getBoolean("connected", false)
    }

    fun setHandShake(handShake: Boolean) {
        sharedPreferences.edit()
            .putBoolean("hand_shake", handShake)
            .apply()
    }

    fun isHandShake(): Boolean {
        return sharedPreferences.getBoolean("hand_shake", false)
    }

    /**
     * Logs the current user id and value, then stores the value under activeKeyPrefix plus that
     * id; getActive returns 0 when nothing is stored.
     */
    fun setActive(active: Int) {
        logVerbose(this, "userid======" + getUserId() + ", active===" + active)
        sharedPreferences.edit()
                .putInt("$activeKeyPrefix${getUserId()}", active)
                .apply()
    }

    fun getActive(): Int {
        return sharedPreferences.getInt("$activeKeyPrefix${getUserId()}", 0)
    }

    /**
     * The prefix has no separator, so user id "42" gives the key "FIRST_LOGIN42"; unset reads as
     * false.
     */
    fun setFirstLogin(firstLogin: Boolean) {
        sharedPreferences.edit()
                .putBoolean("FIRST_LOGIN" + getUserId(), firstLogin)
                .apply()
    }

    fun isFirstLogin(): Boolean {
        return sharedPreferences.getBoolean("FIRST_LOGIN" + getUserId(), false)
    }

    fun setPenModel(model: String) {
        sharedPreferences.edit().putString(penModelKey, model).apply()
    }

    fun getPenModel(): String {
        return sharedPreferences.getString(penModelKey, "")!!
    }

    fun setConnectModel(model: String) {
        sharedPreferences.edit().putString("connect_model", model).apply()
    }

    fun getConnectModel(): String {
        return sharedPreferences.getString("connect_model", "")!!
    }

    fun setShowOtgSupport(show: Boolean) {
        sharedPreferences.edit()
                .putBoolean("showOTGSupport", show)
                .apply()
    }

    fun isShowOtgSupport(): Boolean {
        return sharedPreferences.getBoolean("showOTGSupport", false)
    }

    fun setSupportOtg(support: Boolean) {
        sharedPreferences.edit()
                .putBoolean("support_otg", support)
                .apply()
    }

    fun isSupportOtg(): Boolean {
        return sharedPreferences.getBoolean("support_otg", false)
    }

    fun setConnectedOtg(connected: Boolean) {
        sharedPreferences.edit()
                .putBoolean("connected_otg", connected)
                .apply()
    }

    fun isConnectedOtg(): Boolean {
        return sharedPreferences.getBoolean("connected_otg", false)
    }

    /**
     * Kept per user; a new user id starts back at the default of getSortType.
     */
    fun setSortType(type: Int) {
        sharedPreferences.edit().putInt(sortKeyPrefix + getUserId(), type).apply()
    }

    /**
     * Returns 2 when the current user never stored a sort type.
     */
    fun getSortType(): Int {
        return sharedPreferences.getInt(sortKeyPrefix + getUserId(), 2)
    }

    /**
     * The userid argument is stored under the passport key only; it does not change the uid key
     * read by getUserId.
     */
    fun savePassport(sgid: String, account: String, userid: String, uniqname: String) {
        sharedPreferences.edit()
                .putString(passportSgidKey, sgid)
                .putString(passportAccountKey, account)
                .putString(passportUseridKey, userid)
                .putString(passportUniqnameKey, uniqname)
                .apply()
    }

    fun setIsC1User(isC1User: Boolean) {
        sharedPreferences.edit()
            .putBoolean(isC1UserKey, isC1User)
            .apply()
    }

    /**
     * The key is used exactly as given, in the same file as every fixed key here; unset keys read
     * as false.
     */
    fun setFlag(key: String, value: Boolean) {
        sharedPreferences.edit()
                .putBoolean(key, value)
                .apply()
    }

    fun getFlag(key: String): Boolean {
        return sharedPreferences.getBoolean(key, false)
    }

    fun setSnId(value: String) {
        sharedPreferences.edit()
            .putString(snIdKey, value)
            .apply()
    }

    fun getSnId(): String {
        return sharedPreferences.getString(snIdKey, "")!!
    }

    fun setZhiyinOsVer(ver: String) {
        sharedPreferences.edit().putString(zhiyinOsVerKey, ver).apply()
    }

    fun getZhiyinOsVer(): String {
        return sharedPreferences.getString(zhiyinOsVerKey, "")!!
    }

    @Synchronized
    fun setTranscodeObject(json: String) {
        sharedPreferences.edit().putString(transcodeObjectKey, json).apply()
    }

    /**
     * Returns "" when no transcode JSON was stored.
     */
    fun getTranscodeObject(): String {
        return sharedPreferences.getString(transcodeObjectKey,"")!!
    }

    fun getToken(): String {
        return sharedPreferences.getString(tokenKey, "")!!
    }

    fun setTranslateSource(source: String) {
        sharedPreferences.edit()
                .putString("translate_source", source)
                .apply()
    }

    fun getTranslateSource(): String {
        // Until a source is stored, the default "zh-cmn-Hans-CN" is returned; getTranslateDest
        // likewise falls back to "en-US".
        return sharedPreferences.getString("translate_source", "zh-cmn-Hans-CN")!!
    }

    fun setTranslateDest(dest: String) {
        sharedPreferences.edit()
                .putString("translate_dest", dest)
                .apply()
    }

    fun getTranslateDest(): String {
        return sharedPreferences.getString("translate_dest", "en-US")!!
    }

    /**
     * A null bean removes the key, so getLastAppVersion then returns null; otherwise the bean is
     * stored as Gson JSON.
     */
    fun setLastAppVersion(bean: AppUpdateBean?) {
        if (bean == null) {
            sharedPreferences.edit().remove("lastAppVersion").apply()
        } else
            sharedPreferences.edit().putString("lastAppVersion", Gson().toJson(bean).toString()).apply()
    }

    /**
     * An empty or missing entry gives null; otherwise Gson rebuilds the bean from the stored JSON.
     */
    fun getLastAppVersion(): AppUpdateBean? {
        val ret = sharedPreferences.getString("lastAppVersion", "")!!
        return if (ret.isNotEmpty()) Gson().fromJson(ret, AppUpdateBean::class.java) else null
    }


    fun getFlagForKey(key:String): Boolean {
        return sharedPreferences.getBoolean(key,false)
    }

    fun setFlagForKey(key:String,isTrue:Boolean) {
        sharedPreferences.edit().putBoolean(key,isTrue).apply()
    }

    fun setFrontSize(size: Int) {
        sharedPreferences.edit().putInt("frontSize", size).apply()
    }

    /**
     * A stored 0 is treated like no value and mapped to FONTSIZETYPE_16's ordinal, so saving the
     * size whose ordinal is 0 reads back as that default.
     */
    fun getFrontSize(): Int {
        val infoSize = sharedPreferences.getInt("frontSize", FontSizeType.FONTSIZETYPE_16.ordinal)
        return if (0 == infoSize) {
            FontSizeType.FONTSIZETYPE_16.ordinal
        } else {
            infoSize
        }
    }

    fun setAutoDel(type: Int) {
        sharedPreferences.edit().putInt("autodel_" + getUserId(), type).apply()
    }

    /**
     * Returns 0 whenever HardwareFacade reports no auto-delete support, whatever is stored;
     * setAutoDel still stores the value, so it reappears if support is reported later.
     */
    fun getAutoDel(): Int {
        return if (HardwareFacade.isSupportAutoDelete()) sharedPreferences.getInt("autodel_" + getUserId(), 0) else 0
    }

    fun setRecType(type: Int) {
        sharedPreferences.edit().putInt("recType_" + getUserId(), type).apply()
    }

    /**
     * Same gate as getAutoDel: 0 without rec-type support, else the per-user value defaulting to
     * 0; getRecMode and getIfLight follow this pattern too.
     */
    fun getRecType(): Int {
        return if (HardwareFacade.isSupportRecType()) sharedPreferences.getInt("recType_" + getUserId(), 0) else 0
    }

    fun setRecMode(type: Int) {
        sharedPreferences.edit().putInt("recMode_" + getUserId(), type).apply()
    }

    fun getRecMode(): Int {
        return if (HardwareFacade.isSupportRecMode()) sharedPreferences.getInt("recMode_" + getUserId(), 0) else 0
    }

    fun setIfLight(type: Int) {
        sharedPreferences.edit().putInt("iflight_" + getUserId(), type).apply()
    }

    fun getIfLight(): Int {
        return if (HardwareFacade.isSupportLight()) sharedPreferences.getInt("iflight_" + getUserId(), 0) else 0
    }

    fun setWifiDecode(type: Int) {
        sharedPreferences.edit().putInt("wifidecode_" + getUserId(), type).apply()
    }

    fun getWifiDecode(): Int {
        // Unlike the neighbouring settings this defaults to 1, so Wi-Fi decode counts as on for a
        // user who never set it.
        return sharedPreferences.getInt("wifidecode_" + getUserId(), 1)
    }

    /**
     * No separator before the user id: "autoSave" with id "42" gives "autoSave42".
     */
    fun setAutoSave(type: Int) {
        sharedPreferences.edit().putInt("autoSave" + getUserId(), type).apply()
    }

    fun getAutoSave(): Int {
        return sharedPreferences.getInt("autoSave" + getUserId(), 0)
    }

    /**
     * While nothing is stored (getHomeMemo is -1) the argument is ignored and 1 is saved; e.g. a
     * first setHomeMemo(0) stores 1 and only a second setHomeMemo(0) stores 0.
     */
    fun setHomeMemo(switchStatus: Int) {
        val status = if (getHomeMemo() == -1) 1 else switchStatus
        sharedPreferences.edit().putInt("set_home_memo" + getUserId(), status).apply()
    }

    /**
     * -1 means the current user never stored a value.
     */
    fun getHomeMemo(): Int {
        return sharedPreferences.getInt("set_home_memo" + getUserId(), -1)
    }

    fun getPltSwitch(): Int {
        return sharedPreferences.getInt("pltSwitch" + getUserId(), 0)
    }

    fun setPltSwitch(switchStatus: Int) {
        sharedPreferences.edit().putInt("pltSwitch" + getUserId(), switchStatus).apply()
    }

    /**
     * Exposes the mutable LiveData as read-only LiveData, so observers cannot post to it.
     */
    fun getFbcConfigData2(): LiveData<String> = fbcConfigData

    /**
     * Per user; "0" is returned when the current user has no stored config.
     */
    fun getForbiddenCityVersion(): String {
        return sharedPreferences.getString("forbidden_city_version_config" + getUserId(), "0")!!
    }

    /**
     * Posts to observers first, then persists; the post is delivered on the main thread later, by
     * which time the apply() has already updated memory.
     */
    fun setForbiddenCityVersion(forbiddenCityVersionConfig: String) {
        fbcConfigData.postValue(forbiddenCityVersionConfig)
        sharedPreferences.edit().putString("forbidden_city_version_config" + getUserId(), forbiddenCityVersionConfig).apply()
    }

    fun setConnectedForbiddenCity(connected: Boolean) {
        sharedPreferences.edit()
            .putBoolean("connected_forbidden_city_device", connected)
            .apply()
    }

    fun isConnectedForbiddenCity(): Boolean {
        return sharedPreferences.getBoolean("connected_forbidden_city_device", false)
    }

    fun setC1Guide(showed: Boolean) {
        sharedPreferences.edit().putBoolean("c1_guide", showed).apply()
    }

    fun isC1Guide():Boolean {
        return sharedPreferences.getBoolean("c1_guide", false)
    }

    fun setC1ProGuide(showed: Boolean) {
        sharedPreferences.edit().putBoolean("c1pro_guide", showed).apply()
    }

    fun isC1ProGuide():Boolean {
        return sharedPreferences.getBoolean("c1pro_guide", false)
    }

    fun setTr2Guide(showed: Boolean) {
        sharedPreferences.edit().putBoolean("tr2_guide", showed).apply()
    }

    fun isTr2Guide():Boolean {
        return sharedPreferences.getBoolean("tr2_guide", false)
    }

    fun setC1MaxGuide(showed: Boolean) {
        sharedPreferences.edit().putBoolean("c1max_guide", showed).apply()
    }

    fun isC1MaxGuide():Boolean {
        return sharedPreferences.getBoolean("c1max_guide", false)
    }

    fun setMigrateDuration(days: Int) {
        sharedPreferences.edit().putInt("migrate_duration" + getUserId(), days).apply()
    }

    fun getMigrateDuration(): Int {
        return sharedPreferences.getInt("migrate_duration" + getUserId(), 0)
    }

    fun setMigrateFinish(finish: Int) {
        sharedPreferences.edit().putInt("migrate_finish" + getUserId(), finish).apply()
    }

    fun getMigrateFinish(): Int {
        return sharedPreferences.getInt("migrate_finish" + getUserId(), 0)
    }


    fun setWifiDecodeTip(type: Int) {
        sharedPreferences.edit().putInt("wifidecodetip_" + getUserId(), type).apply()
    }

    fun getWifiDecodeTip(): Int {
        return sharedPreferences.getInt("wifidecodetip_" + getUserId(), 0)
    }

    fun setConnectPenType(type: String) {
        sharedPreferences.edit().putString("connect_pen_type", type).apply()
    }

    /**
     * The key joins the active device address and the current user id with no separator, so each
     * pen and user pair keeps its own value, read back as 0 when unset.
     */
    fun setDeviceUserInt(value: Int) {
        sharedPreferences.edit().putInt(HardwareFacade.getActiveDeviceAddress() + obtainInstance().getUserId(), value).apply()
    }

    fun getDeviceUserInt(): Int {
        return sharedPreferences.getInt(HardwareFacade.getActiveDeviceAddress() + obtainInstance().getUserId(), 0)
    }

    /**
     * Written by the forceOffline property setter; false until set.
     */
    fun isOffline(): Boolean {
        return sharedPreferences.getBoolean("offline", false)
    }

    fun setLanguageCode(language: String) {
        val userid = obtainInstance().getUserId()
        sharedPreferences.edit().putString("language_code_$userid", language).apply()
    }

    /**
     * Falls back to LanguageManager's default language code when the current user stored none.
     */
    fun getLanguageCode(): String {
        val userid = obtainInstance().getUserId()
        return sharedPreferences.getString("language_code_$userid", LanguageManager.getDefaultLanguage().code)!!
    }


    /**
     * Stores the list as one Gson JSON array string under "UPDATE_SYNC", replacing any earlier
     * list.
     */
    fun setUpdateSyncList(list: ArrayList<Int>) {
        sharedPreferences.edit().putString("UPDATE_SYNC", Gson().toJson(list).toString()).apply()
    }

    /**
     * Parses the stored JSON array and maps each id to itself; a missing or empty string gives an
     * empty SparseArray. Duplicates collapse and keys come back in ascending order, e.g. stored
     * [5,3,5] yields keys 3 and 5.
     */
    fun getUpdateSyncList(): SparseArray<Int> {
        val retList = ArrayList<Int>()
        val ret = SparseArray<Int>()
        val json = sharedPreferences.getString("UPDATE_SYNC", "")
        if (TextUtils.isEmpty(json)) {
            return ret
        }
        val type = object : TypeToken<List<Int>>() {}.type
        val list = Gson().fromJson<ArrayList<Int>>(json, type)
        list.forEach {
            ret.put(it, it)
        }
        return ret
    }

    /**
     * Starts as Locale.CHINA; getSystemLocale returns it as it stands.
     */
    private var systemLocale: Locale = Locale.CHINA

    fun getSystemLocale(): Locale {
        return systemLocale
    }

    fun setGlobalLanguage(index: Int) {
        sharedPreferences.edit().putInt("GLOBAL_LANGUAGE", index).apply()
    }

    fun getGlobalLanguage(): Int {
        return sharedPreferences.getInt("GLOBAL_LANGUAGE", 0)
    }

    /**
     * Takes the user id explicitly and only ever stores 1, so getUpdateDefaultSession returns 1
     * once this ran for that id, else 0.
     */
    fun setUpdateDefaultSession(userid: String) {
        sharedPreferences.edit().putInt("update_default_session$userid", 1).apply()
    }

    fun getUpdateDefaultSession(userid:String): Int {
        return sharedPreferences.getInt("update_default_session$userid", 0)
    }

    fun setUserAgreeProtocol() {
        sharedPreferences.edit().putInt("USER_AGREE_Protocol", 1).apply()
    }

    fun getUserAgreeProtocol(): Int {
        return sharedPreferences.getInt("USER_AGREE_Protocol", 0)
    }

    fun setPenAutoConnect(enable: Int) {
        sharedPreferences.edit().putInt("PEN_AUTO_CONNECT", enable).apply()
    }

    fun getPenAutoConnect(): Int {
        return sharedPreferences.getInt("PEN_AUTO_CONNECT", 0)
    }

    /**
     * Uses the language string itself as the key, so each language has its own 0/1 mark in the
     * shared key space.
     */
    fun markTransferLanguage(transferLanguage: String) {
        sharedPreferences.edit().putInt(transferLanguage, 1).apply()
    }

    fun getTransferLanguageFlag(transferLanguage: String): Int {
        return sharedPreferences.getInt(transferLanguage, 0)
    }

    fun setExpireAiMark() {
        sharedPreferences.edit().putInt("EXPIRE_AI_MARK", 1).apply()
    }

    fun getExpireAiMark(): Int {
        return sharedPreferences.getInt("EXPIRE_AI_MARK", 0)
    }


    /**
     * index is the number persisted by setPhoneRecFormat; the format label is fetched once, when
     * the enum constants are created, and outputType is what the recording service is given.
     */
    enum class PhoneRecFormat(val index: Int, val format: String, val outputType: PhoneRecordService.OutputFormat) {
        PHONE_REC_FORMAT_MP3(0, TimeUtils.getString(R.string.rec_format_mp3), PhoneRecordService.OutputFormat.Mp3),
        PHONE_REC_FORMAT_WAV(1, TimeUtils.getString(R.string.rec_format_wav), PhoneRecordService.OutputFormat.Wav);

        companion object {
            /**
             * Linear scan over the constants; returns null for any index that matches none.
             */
            fun findByIndex(index:Int): PhoneRecFormat? {
                PhoneRecFormat.values().forEach {
                    if (index == it.index) {
                        return it
                    }
                }
               return null
            }
        }
    }

    fun setPhoneRecFormat(type: Int) {
        sharedPreferences.edit().putInt("phone_rec_format" + getUserId(), type).apply()
    }

    /**
     * An unknown stored index, e.g. 7, falls back to the first constant, PHONE_REC_FORMAT_MP3, as
     * does an unset value of 0.
     */
    fun getPhoneRecFormat(): PhoneRecFormat {
        return PhoneRecFormat.findByIndex(sharedPreferences.getInt("phone_rec_format" + getUserId(), 0))
                ?: PhoneRecFormat.values().get(0)
    }

    /**
     * index is the number persisted by setPhoneRecChannel; channelType maps it to PhoneRecord's
     * channel type.
     */
    enum class PhoneRecChannel(val index: Int, val channel: String, val channelType: PhoneRecord.ChannelType) {
        PHONE_REC_CHANNEL_MONO(0, TimeUtils.getString(R.string.rec_channel_mono), PhoneRecord.ChannelType.Mono),
        PHONE_REC_CHANNEL_TWO_CHANNEL(1, TimeUtils.getString(R.string.rec_channel_two_channel), PhoneRecord.ChannelType.Stereo);

        companion object {
            fun findByIndex(index:Int): UserManager.PhoneRecChannel? {
                UserManager.PhoneRecChannel.values().forEach {
                    if (index == it.index) {
                        return it
                    }
                }
                return null
            }
        }
    }

    fun setPhoneRecChannel(type: Int) {
        sharedPreferences.edit().putInt("phone_rec_channel" + getUserId(), type).apply()
    }

    /**
     * Unknown or unset indexes resolve to the first constant, PHONE_REC_CHANNEL_MONO.
     */
    fun getPhoneRecChannel(): PhoneRecChannel {
        return PhoneRecChannel.findByIndex(sharedPreferences.getInt("phone_rec_channel" + getUserId(), 0))
                ?: PhoneRecChannel.values().get(0)
    }

    fun setNotHintSaveCloud(show: Int) {
        sharedPreferences.edit().putInt("not_hint_save_cloud" + getUserId(), show).apply()
    }

    fun getNotHintSaveCloud(): Int {
        return sharedPreferences.getInt("not_hint_save_cloud" + getUserId(), 0)
    }

    fun setStickUser(show: Boolean) {
        sharedPreferences.edit().putBoolean("stick_user" + getUserId(), show).apply()
    }

    fun isStickUser(): Boolean {
        return sharedPreferences.getBoolean("stick_user" + getUserId(), false)
    }

    fun setD1StickUser(show: Boolean) {
        sharedPreferences.edit().putBoolean("d1_stick_user" + getUserId(), show).apply()
    }

    fun setConnectSn(sn: String) {
        sharedPreferences.edit().putString("CONNECT_SN", sn).apply()
    }

    fun getConnectSn(): String {
        return sharedPreferences.getString("CONNECT_SN", "")!!
    }

    fun setLaughApplauseRecognize(recognize: Boolean) {
        sharedPreferences.edit().putBoolean("laugh_applause_recognize" + getUserId(), recognize).apply()
    }

    fun isLaughApplauseRecognize(): Boolean {
        // Defaults to true, so recognition is on for a user who never changed it.
        return sharedPreferences.getBoolean("laugh_applause_recognize" + getUserId(), true)
    }

    /**
     * The ids are kept as one opaque string per user; no parsing happens here.
     */
    fun setHintedRemoteIds(ids: String) {
        sharedPreferences.edit().putString(hintedRemoteIdsKeyPrefix + getUserId(), ids).apply()
    }

    fun getHintedRemoteIds(): String {
        return sharedPreferences.getString(hintedRemoteIdsKeyPrefix + getUserId(), "")!!
    }

    /**
     * The file name is used directly as the key, default false.
     */
    fun setFileFlag(fileName: String, flag: Boolean) {
        sharedPreferences.edit().putBoolean(fileName, flag).apply()
    }

    fun getFileFlagValue(fileName: String): Boolean {
        return sharedPreferences.getBoolean(fileName, false)
    }


    fun setUpdateFirmwareSessionId(sessionId: Int) {
        sharedPreferences.edit().putInt(updateFirmwareSessionIdKey + getUserId(), sessionId).apply()
    }

    fun getUpdateFirmwareSessionId(): Int {
        // -1 means no firmware update session was stored for the current user.
        return sharedPreferences.getInt(updateFirmwareSessionIdKey + getUserId(), -1)
    }

    // The same settings under the names and property forms the callers use. The JVM names of the
    // accessors keep them apart from the getX/setX functions above.
    var token: String @JvmName("tokenProp") get() = getToken()
        @JvmName("tokenProp") set(v) = setToken(v)
    /**
     * Read-only aliases: values come from the functions above, so they follow the current user id
     * on every access.
     */
    val userToken: String @JvmName("userTokenProp") get() = getToken()
    val userId: String @JvmName("userIdProp") get() = getUserId()
    val userId2: String @JvmName("userId2Prop") get() = getUserId()
    val authUserId: String get() = getUserId()
    val loginId: String get() = getUserId()
    var username: String @JvmName("usernameProp") get() = getUsername()
        @JvmName("usernameProp") set(v) = setUsername(v, getUserId())
    val userName: String @JvmName("userNameProp") get() = getUsername()
    var active: Int @JvmName("activeProp") get() = getActive()
        @JvmName("activeProp") set(v) = setActive(v)
    var isActive: Int get() = getActive()
        @JvmName("isActiveProp") set(v) = setActive(v)
    var userActive: Int @JvmName("userActiveProp") get() = getActive()
        @JvmName("userActiveProp") set(v) = setActive(v)
    var frontSize: Int @JvmName("frontSizeProp") get() = getFrontSize()
        @JvmName("frontSizeProp") set(v) = setFrontSize(v)
    var fontSize: Int @JvmName("fontSizeProp") get() = getFrontSize()
        @JvmName("fontSizeProp") set(v) = setFrontSize(v)
    var penModel: String @JvmName("penModelProp") get() = getPenModel()
        @JvmName("penModelProp") set(v) = setPenModel(v)
    var ifLight: Int @JvmName("ifLightProp") get() = getIfLight()
        @JvmName("ifLightProp") set(v) = setIfLight(v)
    var wifiDecode: Int @JvmName("wifiDecodeProp") get() = getWifiDecode()
        @JvmName("wifiDecodeProp") set(v) = setWifiDecode(v)
    var recType: Int @JvmName("recTypeProp") get() = getRecType()
        @JvmName("recTypeProp") set(v) = setRecType(v)
    var recordType: Int @JvmName("recordTypeProp") get() = getRecType()
        @JvmName("recordTypeProp") set(v) = setRecType(v)
    var recMode: Int @JvmName("recModeProp") get() = getRecMode()
        @JvmName("recModeProp") set(v) = setRecMode(v)
    var recordMode: Int @JvmName("recordModeProp") get() = getRecMode()
        @JvmName("recordModeProp") set(v) = setRecMode(v)
    var microphoneMode: Int @JvmName("microphoneModeProp") get() = getRecMode()
        @JvmName("microphoneModeProp") set(v) = setRecMode(v)
    var sortType: Int @JvmName("sortTypeProp") get() = getSortType()
        @JvmName("sortTypeProp") set(v) = setSortType(v)
    var forbiddenCityVersion: String @JvmName("forbiddenCityVersionProp") get() = getForbiddenCityVersion()
        @JvmName("forbiddenCityVersionProp") set(v) = setForbiddenCityVersion(v)
    var bindId: String @JvmName("bindIdProp") get() = getBindId()
        @JvmName("bindIdProp") set(v) = setBindId(v)
    val snId: String @JvmName("snIdProp") get() = getSnId()
    val sn: String get() = getConnectSn()
    val connectSn: String @JvmName("connectSnProp") get() = getConnectSn()
    var connected: Boolean get() = isConnected()
        @JvmName("connectedProp") set(v) = setConnected(v)
    /**
     * Its getter would compile to isConnected(), the same as the function above, so it is renamed
     * to isConnectedProp.
     */
    val isConnected: Boolean @JvmName("isConnectedProp") get() = isConnected()
    var autoSave: Int @JvmName("autoSaveProp") get() = getAutoSave()
        @JvmName("autoSaveProp") set(v) = setAutoSave(v)
    var autoDel: Int @JvmName("autoDelProp") get() = getAutoDel()
        @JvmName("autoDelProp") set(v) = setAutoDel(v)
    var autoDelFile: Int get() = getAutoDel()
        set(v) = setAutoDel(v)
    var translateSource: String @JvmName("translateSourceProp") get() = getTranslateSource()
        @JvmName("translateSourceProp") set(v) = setTranslateSource(v)
    var translateDest: String @JvmName("translateDestProp") get() = getTranslateDest()
        @JvmName("translateDestProp") set(v) = setTranslateDest(v)
    val translaterSource: String get() = getTranslateSource()
    val translaterDest: String get() = getTranslateDest()
    /**
     * No getter function exists for this key, so the getter reads it directly with default false.
     */
    var isC1User: Boolean get() = sharedPreferences.getBoolean(isC1UserKey, false)
        set(v) = setIsC1User(v)
    var isFirstLogin: Boolean @JvmName("isFirstLoginProp") get() = isFirstLogin()
        @JvmName("isFirstLoginProp") set(v) = setFirstLogin(v)
    val isLaughApplauseRecognize: Boolean @JvmName("isLaughApplauseRecognizeProp") get() = isLaughApplauseRecognize()
    var supportOtg: Boolean get() = isSupportOtg()
        @JvmName("supportOtgProp") set(v) = setSupportOtg(v)
    val isSupportOtg: Boolean @JvmName("isSupportOtgProp") get() = isSupportOtg()
    var hintedRemoteIds: String @JvmName("hintedRemoteIdsProp") get() = getHintedRemoteIds()
        @JvmName("hintedRemoteIdsProp") set(v) = setHintedRemoteIds(v)
    var languageCode: String @JvmName("languageCodeProp") get() = getLanguageCode()
        @JvmName("languageCodeProp") set(v) = setLanguageCode(v)
    val recognizeLanguage: String get() = getLanguageCode()
    var pltSwitch: Int @JvmName("pltSwitchProp") get() = getPltSwitch()
        @JvmName("pltSwitchProp") set(v) = setPltSwitch(v)
    var lastAppVersion: AppUpdateBean? @JvmName("lastAppVersionProp") get() = getLastAppVersion()
        @JvmName("lastAppVersionProp") set(v) = setLastAppVersion(v)
    var transcodeObject: String @JvmName("transcodeObjectProp") get() = getTranscodeObject()
        @JvmName("transcodeObjectProp") set(v) = setTranscodeObject(v)
    var updateFirmwareSessionId: Int @JvmName("updateFirmwareSessionIdProp") get() = getUpdateFirmwareSessionId()
        @JvmName("updateFirmwareSessionIdProp") set(v) = setUpdateFirmwareSessionId(v)
    var connectModel: String @JvmName("connectModelProp") get() = getConnectModel()
        @JvmName("connectModelProp") set(v) = setConnectModel(v)
    val fbcConfigData2: LiveData<String> @JvmName("fbcConfigData2Prop") get() = fbcConfigData
    /** The session ids waiting for sync, each mapped to itself. */
    val taskCounts: SparseArray<Int> get() = getUpdateSyncList()
    /**
     * Rebuilt from the SparseArray keys on each read, so the list is deduplicated and sorted;
     * setting [5,3,5] reads back as [3,5].
     */
    var updateSyncList: ArrayList<Int> @JvmName("updateSyncListProp") get() = getUpdateSyncList().let { l -> ArrayList((0 until l.size()).map { l.keyAt(it) }) }
        @JvmName("updateSyncListProp") set(v) = setUpdateSyncList(v)
    /**
     * Same list as updateSyncList; the setter writes through setUpdateSyncList.
     */
    var updateToSync: ArrayList<Int> get() = updateSyncList
        set(v) = setUpdateSyncList(v)
    /**
     * The setter writes the "offline" key directly; isOffline reads it back.
     */
    var forceOffline: Boolean get() = isOffline()
        set(v) = sharedPreferences.edit().putBoolean("offline", v).apply()
    /**
     * The key joins user id and connected SN, so changing either user or pen selects a different
     * stored value.
     */
    var deviceRemoteId: Int @JvmName("deviceRemoteIdProp") get() = getDeviceRemoteId()
        @JvmName("deviceRemoteIdProp") set(v) = sharedPreferences.edit().putInt("device_remote_id" + getUserId() + getConnectSn(), v).apply()
    /** Set while the app is in the background. */
    private var inBackground = false
    /**
     * Only records the flag in memory; it is not persisted and resets to false with a new process.
     */
    fun setInBackground(background: Boolean) {
        inBackground = background
    }

    /**
     * Writes only the token key; unlike saveLogin it leaves the user id and the LiveData
     * untouched.
     */
    fun setToken(token: String) = sharedPreferences.edit().putString(tokenKey, token).apply()
    fun getUserToken() = getToken()
    fun getUserId2() = getUserId()
    fun getUserName() = getUsername()
    fun getUserActive() = getActive()
    fun getFontSize() = getFrontSize()
    fun getTextSize() = getFrontSize()
    fun recordType() = getRecType()
    fun recordMode() = getRecMode()
    fun lightSwitch() = getIfLight()
    fun autoDelete() = getAutoDel()
    /** Per-user hours after which the pen powers itself off (0 = never), as the server last accepted. */
    fun updateAutoPowerOffHours(hours: Int) = sharedPreferences.edit().putInt("autopoweroff_" + getUserId(), hours).apply()
    /**
     * Returns 0 when the current user stored no hours.
     */
    fun autoPowerOffHours() = sharedPreferences.getInt("autopoweroff_" + getUserId(), 0)
    fun getPrivacyAgreeState() = getUserAgreeProtocol()
    /**
     * Same effect as saveLogin, including the LiveData re-post.
     */
    fun saveUser(token: String, userId: String) = saveLogin(token, userId)
    /** Keeps the login status; revoking the agreement stores 0 before the app exits. */
    fun setLoginStatus(status: Int) = sharedPreferences.edit().putInt("login_status", status).apply()
    fun saveUserName(name: String, userid: String) = setUsername(name, userid)
    fun savePassportUser(sgid: String, account: String, userid: String, uniqname: String) = savePassport(sgid, account, userid, uniqname)
    fun saveLastAppVersion(bean: AppUpdateBean?) = setLastAppVersion(bean)
    fun saveSn(sn: String) = setConnectSn(sn)
    fun saveTranslaterSource(source: String) = setTranslateSource(source)
    fun saveTranslaterDest(dest: String) = setTranslateDest(dest)
    fun getTranslateFromLanguage() = getTranslateSource()
    fun setTranslateFromLanguage(language: String) = setTranslateSource(language)
    fun getTranslateToLanguage() = getTranslateDest()
    fun setTranslateToLanguage(language: String) = setTranslateDest(language)
    fun setOtgConnected(connected: Boolean) = setConnectedOtg(connected)
    /**
     * True when the stored sync list holds at least one id; it parses the JSON on every call.
     */
    fun hasPendingSync() = getUpdateSyncList().size() > 0
    /** Per-user sync state (1 = sync still pending when the home screen paused). */
    fun setSyncState(state: Int) = sharedPreferences.edit().putInt("sync_state" + getUserId(), state).apply()
    /** Per-user member level; 0 until a level is stored under "member_level". */
    fun getMemberLevel() = sharedPreferences.getInt("member_level" + getUserId(), 0)
    /** The newest recording id listed by the connected pen, kept per user and per pen (its SN). */
    fun getDeviceRemoteId() = sharedPreferences.getInt("device_remote_id" + getUserId() + getConnectSn(), 0)
    /**
     * Per user; false until setOtgModelUploaded(true) runs for that user id.
     */
    fun isOtgModelUploaded() = sharedPreferences.getBoolean("otg_model_uploaded" + getUserId(), false)
    fun setOtgModelUploaded(uploaded: Boolean) = sharedPreferences.edit().putBoolean("otg_model_uploaded" + getUserId(), uploaded).apply()
    /** Session ids, comma separated, whose introduction was shown. */
    fun getIntroduceSessionIds(): String = sharedPreferences.getString("introduce_session_ids" + getUserId(), "") ?: ""
    fun saveIntroduceSessionIds(ids: String) = sharedPreferences.edit().putString("introduce_session_ids" + getUserId(), ids).apply()
    val introduceSessionIds: String @JvmName("introduceSessionIdsProp") get() = getIntroduceSessionIds()
    /**
     * Read as an int with default 0, separate from the comma-separated string under
     * "introduce_session_ids".
     */
    fun getIntroduceSessionId() = sharedPreferences.getInt("introduce_session_id" + getUserId(), 0)
    /**
     * Per-user string, "" when missing; saveIntroduceIds overwrites it whole.
     */
    fun getIntroduceIds(): String = sharedPreferences.getString("introduce_ids" + getUserId(), "") ?: ""
    fun saveIntroduceIds(ids: String) = sharedPreferences.edit().putString("introduce_ids" + getUserId(), ids).apply()
}
