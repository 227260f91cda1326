/*
 * Holds the app's languages and fields, starting from one built-in Chinese language and one
 * default field, and replaces them from a loaded config. loadConfigAsync queues a task on a
 * one-thread executor that runs reloadConfig. That method picks the stored JSON or the bundled
 * asset, asks the server for a newer version, then swaps the lookup maps. The swap and every
 * lookup method lock the same object, so readers see either the seed tables or the loaded ones,
 * never a mix.
 */
package com.evrovan.teemo.translatepen.business.pay

import android.content.Context
import android.text.TextUtils
import com.google.gson.Gson
import com.evrovan.teemo.translatepen.App
import java.util.HashMap
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

object LanguageManager {

    /**
     * One worker and an unbounded queue run tasks in order, so reloadConfig never overlaps itself;
     * the idle worker exits after one second.
     */
    private val executor =
        ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS, LinkedBlockingQueue(), ConfigThreadFactory).apply {
            allowCoreThreadTimeOut(true)
        }

    val defaultField = Field(
        code = "default",
        name = "通用",
        shortName = "通用"
    )

    val defaultLanguage = Language(
        code = "zh-cmn-Hans-CN",
        name = "中文(普通话)",
        shortName = "中文",
        shortShortName = "中",
        applauseDesc = "掌声",
        laughterDesc = "笑声",
        fields = listOf("default"),
        flags = listOf("outline", "speaker", "applause", "a-word", "interpret", "correct", "ai-mark")
    )
    private val defaultConfig = LanguageConfig(
        languages = listOf(defaultLanguage),
        fields = listOf(defaultField),
        version = "0"
    )

    /**
     * Read and written only on the executor thread. It is set once the first reload returns, and
     * after that any queued or later task returns without reloading.
     */
    private var loading = false

    private var currentConfig = defaultConfig

    private var fieldsByCode = mapOf(defaultField.code to defaultField)

    private var languagesByCode = mapOf(defaultLanguage.code to defaultLanguage)

    fun loadConfigAsync() {
        executor.execute(ConfigLoadTask)
    }

    private fun reloadConfig() {
        var config: LanguageConfig? = null
        var version: Float? = null

        val localConfigJson = LanguageConfigStore.getLanguageConfig()
        // Leaves config or version null when the stored JSON is empty, unparseable or has a
        // non-numeric version. A config that parses but has a bad version keeps config set and
        // leaves version null.
        run {
            config = if (!TextUtils.isEmpty(localConfigJson)) {
                try {
                    Gson().fromJson(localConfigJson, LanguageConfig::class.java)
                } catch (throwable: Throwable) {
                    return@run
                }
            } else {
                return@run
            }
            version = try {
                config!!.version.toFloat()
            } catch (throwable: Throwable) {
                return@run
            }
        }


        // Fall back to the bundled asset when the stored config is missing, unreadable or older than 1.4
        if (config == null || version == null || 1.4f > version!!) {
            val application = App.application!!
            val json = readAssetConfig(application)
            config = Gson().fromJson(json, LanguageConfig::class.java)

            // Overwrites the store with the asset text, so the next load reads it instead of the
            // older stored copy.
            LanguageConfigStore.saveLanguageConfig(json)
            version = config!!.version.toFloat()
        }

        val resultConfig = try {
            // Sends the local version as a Float string, so 1.4f goes out as "1.4".
            val response = PayApi.getTransOrderApi().requestConfig(version!!.toString())
            if (response?.isSuccessful == true) {
                val json = response.body()?.string()
                val serverConfigResp = Gson().fromJson(json, ConfigResponse::class.java)
                if (serverConfigResp.status.code == "SUCCESS") {
                    val serverConfigJson = serverConfigResp.config
                    val serverConfig = Gson().fromJson(serverConfigJson, LanguageConfig::class.java)
                    // Only a strictly newer server version replaces the local config and is
                    // stored. With local 1.4, server "1.5" switches and server "1.4" keeps local.
                    // A failed HTTP status, a non-SUCCESS code or any exception from the request
                    // or JSON parsing also falls back to the local config.
                    if (serverConfig != null && serverConfig.version.toFloat() > version!!) {
                        LanguageConfigStore.saveLanguageConfig(serverConfigJson)
                        serverConfig
                    } else {
                        config
                    }
                } else {
                    config
                }
            } else {
                config
            }
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
            config
        }

        // Built outside the lock; a repeated code keeps the last entry in list order.
        val languageFields = HashMap<String, Field>().apply {
            resultConfig?.fields?.forEach {
                this[it.code] = it
            }
        }

        val languages = HashMap<String, Language>().apply {
            resultConfig?.languages?.forEach {
                this[it.code] = it
            }
        }
        // Replaces both maps and the config under the monitor that the @Synchronized methods use,
        // so no reader pairs new languages with old fields.
        synchronized(this) {
            fieldsByCode = languageFields
            languagesByCode = languages
            if (resultConfig != null) {
                currentConfig = resultConfig
            }
        }
    }

    private object ConfigLoadTask : Runnable {
        override fun run() {
            if (loading) {
                return
            }
            reloadConfig()
            loading = true
        }
    }

    @Synchronized
    fun getLanguage(languageCode: String): Language? {
        return languagesByCode[languageCode]
    }
    @Synchronized
    fun getField(fieldCode: String): Field? {
        return fieldsByCode[fieldCode]
    }

    @Synchronized
    fun getLanguages(): List<Language> {
        return currentConfig.languages
    }

    /**
     * Keeps the order of the language's field codes and skips codes with no known field. An
     * unknown language gives an empty list, and each call builds a new list.
     */
    @Synchronized
    fun getFieldsForLanguage(languageCode: String): List<Field> {
        return ArrayList<Field>().apply {
            languagesByCode[languageCode]?.fields?.forEach {
                fieldsByCode[it]?.apply {
                    add(this)
                }
            }
        }

    }

    @Synchronized
    @JvmName("defaultLanguage")
    fun getDefaultLanguage(): Language {
        // getValue throws NoSuchElementException if a loaded config lacks this code; the seed map
        // contains it.
        return languagesByCode.getValue("zh-cmn-Hans-CN")
    }

    @Synchronized
    @JvmName("defaultField")
    fun getDefaultField(): Field {
        // Same rule for the "default" field code.
        return fieldsByCode.getValue("default")
    }
    @Synchronized
    fun supportsSmooth(code: String): Boolean {
        // Each supports check is an exact match on one flag string, and an unknown code or a
        // language without flags gives false.
        return languagesByCode[code]?.flags?.contains("smooth") ?: false
    }

    @Synchronized
    fun supportsAiMark(code: String): Boolean {
        return languagesByCode[code]?.flags?.contains("ai-mark") ?: false
    }

    @Synchronized
    fun supportsOutline(code: String): Boolean {
        return languagesByCode[code]?.flags?.contains("outline") ?: false
    }

    @Synchronized
    fun supportsApplause(code: String): Boolean {
        return languagesByCode[code]?.flags?.contains("applause") ?: false
    }

    @Synchronized
    fun supportsDialect(code: String): Boolean {
        return languagesByCode[code]?.flags?.contains("dialect") ?: false
    }

    @Synchronized
    fun supportsFreeTransfer(code: String): Boolean {
        return languagesByCode[code]?.flags?.contains("free-transfer") ?: false
    }

    @Synchronized
    fun supportsMinority(code: String): Boolean {
        return languagesByCode[code]?.flags?.contains("minority") ?: false
    }

    @Synchronized
    fun supportsSpeaker(code: String): Boolean {
        return languagesByCode[code]?.flags?.contains("speaker") ?: false
    }

    private fun readAssetConfig(context: Context): String {
        val assets = context.assets
        val stream = assets.open("language_config_1.4")
        // Reads as many bytes as available() reports in a single read call; String(ByteArray) then
        // decodes them as UTF-8.
        val buffer = ByteArray(stream.available())
        stream.read(buffer)
        stream.close()
        return String(buffer)
    }

    private object ConfigThreadFactory : ThreadFactory {
        override fun newThread(r: Runnable): Thread {
            return Thread(r, "load-language-config")
        }
    }

}
