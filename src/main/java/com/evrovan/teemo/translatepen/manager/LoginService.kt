/*
 * Logs a user in by first checking in with a passport sgid through RecordManager and then calling
 * APIManager.loginPassport with the speech id and access token that check-in returns. Three entry
 * points feed this chain from a JSON result, a remote user object or a PassportLoginData. On
 * success the returned user gets its ids rewritten, is stored through the user DAO and mirrored
 * into UserManager and App before payment is initialised and the listener is told. Either failure
 * is routed to onSettingChanged. A first login also pushes user info back once, and that outcome
 * is only logged.
 */
package com.evrovan.teemo.translatepen.manager

import android.content.Context
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.analytics.APIManager
import com.evrovan.teemo.translatepen.aidl.server.User as RemoteUser
import com.evrovan.teemo.translatepen.bean.PassportLoginData
import org.json.JSONObject

class LoginService {

    /**
     * Reads fields with optString, so a missing key yields an empty string instead of throwing.
     * The avatar stays empty unless large_avatar is present.
     */
    fun loginWithJson(context: Context, phone:String, result: JSONObject, callback: UserListener){
        val sgid = result.optString("sgid")
        val userid = result.optString("userid")
        val uniqname = result.optString("uniqname")
        val sgunionid = result.optString("sgunionid")
        var avatar = ""
        if(result.has("large_avatar")){
            avatar = result.optString("large_avatar")
        }
        // On success checkIn supplies the account info and access token, and every later step
        // depends on both. On failure only a message arrives.
        RecordManager.getInstance().checkIn(sgid, { userInfo, accessToken ->
            APIManager.getInstance().loginPassport(context, phone, userInfo.userSpeechId, sgid, userid, uniqname, avatar, accessToken,
                { user,isFirst,isNext ->
                    val oldUserId = user.userId
                    // oldUserId was read before this block overwrites userId, so bindId later
                    // receives the id loginPassport returned rather than the speech id.
                    user.sgunionid = sgunionid
                    user.pstSgid = sgid
                    // From here on the stored user, the saved login and App all use the speech id
                    // from check-in.
                    user.userId = userInfo.userSpeechId
                    user.nickName = userInfo.nickname
                    App.getInstance()?.userId = userInfo.userSpeechId

                    // The user is persisted and UserManager updated before onUserChanged, so the
                    // listener sees completed state.
                    RecordManager.getInstance().userDao.insertUser(user)
                    UserManager.getInstance().saveLogin(user.token, user.userId)
                    UserManager.getInstance().bindId = oldUserId
                    UserManager.getInstance().isActive = user.active

                    // isFirstLogin takes isNext. isFirst is used only to decide whether user info
                    // is pushed back below.
                    UserManager.getInstance().isFirstLogin = isNext
                    UserManager.getInstance().setUsername(user.nickName, user.userId)
                    // The second passport argument is always an empty string here.
                    UserManager.getInstance().savePassport(user.pstSgid, "", user.pstUserId, user.pstUniqName)
                    // Any nonzero flag counts as true, so 1 or 2 set it and only 0 clears it.
                    UserManager.getInstance().isC1User = userInfo.is_2019_c1_user != 0
                    RecordManager.getInstance().initPayment()
                    callback.onUserChanged(user)

                    // This runs after the listener is notified and uses the token saved just
                    // above. Its result is logged and never reaches the callback.
                    if(isFirst){
                        APIManager.getInstance().updateUserInfo(context, UserManager.getInstance().token, user
                            , {
                                logDebug(this, "login first update userInfo success $it")
                            }, {
                                logDebug(this, "login first update userInfo fail $it")
                            })
                    }
                }, {msg, code ->
                    callback.onSettingChanged(msg, code)
                })
        }, {
            // Check-in failures are reported with code "0", while loginPassport failures forward
            // their own code.
            callback.onSettingChanged(it, "0")
        })
    }

    /**
     * Takes name and icon straight from the remote user and does not overwrite nickName, so the
     * name from loginPassport's user is kept and saved.
     */
    fun loginWithRemoteUser(context: Context, phone:String, remoteUser: RemoteUser, callback: UserListener){
        RecordManager.getInstance().checkIn(remoteUser.sgid, { userInfo, accessToken ->
            APIManager.getInstance().loginPassport(context, phone, userInfo.userSpeechId, remoteUser.sgid, remoteUser.userId, remoteUser.userName, remoteUser.userIcon, accessToken,
                { user, isFirst, isNext ->
                    val oldUserId = user.userId
                    // The remote user's uniqueId fills sgunionid.
                    user.sgunionid = remoteUser.uniqueId
                    user.pstSgid = remoteUser.sgid
                    user.userId = userInfo.userSpeechId
                    App.getInstance()?.userId = userInfo.userSpeechId

                    RecordManager.getInstance().userDao.insertUser(user)
                    UserManager.getInstance().saveLogin(user.token, user.userId)
                    UserManager.getInstance().bindId = oldUserId
                    UserManager.getInstance().isActive = user.active

                    UserManager.getInstance().isFirstLogin = isNext
                    UserManager.getInstance().setUsername(user.nickName, user.userId)
                    UserManager.getInstance().savePassport(user.pstSgid, "", user.pstUserId, user.pstUniqName)
                    UserManager.getInstance().isC1User = userInfo.is_2019_c1_user != 0
                    RecordManager.getInstance().initPayment()
                    callback.onUserChanged(user)

                    if(isFirst){
                        APIManager.getInstance().updateUserInfo(context, UserManager.getInstance().token, user
                            , {
                                logDebug(this, "login first update userInfo success $it")
                            }, {
                                logDebug(this, "login first update userInfo fail $it")
                            })
                    }
                }, {msg, code ->
                    callback.onSettingChanged(msg, code)
                })
        }, {
            callback.onSettingChanged(it, "0")
        })
    }

    /**
     * Unlike the other two entry points, this one can take its avatar from the check-in result.
     */
    fun loginWithPassport(context: Context, data: PassportLoginData, callback: UserListener){
        val sgid = data.sgid
        val pstuserid = data.pstuserid
        val uniqname = data.uniqname
        val sgunionid = data.sgunionid
        // A null or empty headpic becomes "", so the check after check-in sees one empty form.
        var avatar = if(data.headpic.isNullOrEmpty())"" else data.headpic
        RecordManager.getInstance().checkIn(sgid, { userInfo, accessToken ->
            // Without a passport head picture, fall back to the account's avatar
            if (avatar.isNullOrEmpty()) {
                avatar = userInfo.avatar_url
            }
            // data.type goes in the argument slot where the other entry points pass the phone.
            APIManager.getInstance().loginPassport(context, data.type, userInfo.userSpeechId, sgid, pstuserid, uniqname, avatar, accessToken,
                { user, isFirst, isNext ->
                    val oldUserId = user.userId
                    user.sgunionid = sgunionid
                    user.pstSgid = sgid
                    user.userId = userInfo.userSpeechId
                    user.nickName = userInfo.nickname
                    App.getInstance()?.userId = userInfo.userSpeechId

                    RecordManager.getInstance().userDao.insertUser(user)
                    UserManager.getInstance().saveLogin(user.token, user.userId)
                    UserManager.getInstance().bindId = oldUserId
                    UserManager.getInstance().isActive = user.active

                    UserManager.getInstance().isFirstLogin = isNext
                    UserManager.getInstance().setUsername(user.nickName, user.userId)
                    UserManager.getInstance().savePassport(user.pstSgid, "", user.pstUserId, user.pstUniqName)
                    UserManager.getInstance().isC1User = userInfo.is_2019_c1_user != 0
                    RecordManager.getInstance().initPayment()
                    callback.onUserChanged(user)

                    if(isFirst){
                        APIManager.getInstance().updateUserInfo(context, UserManager.getInstance().token, user
                            , {
                                logDebug(this, "login first update userInfo success $it")
                            }, {
                                logDebug(this, "login first update userInfo fail $it")
                            })
                    }
                }, {msg, code ->
                    callback.onSettingChanged(msg, code)
                })
        }, {
            // As in the other entry points, a check-in failure skips loginPassport entirely.
            callback.onSettingChanged(it, "0")
        })
    }

    companion object{

        /**
         * Built on first access under a lock, so concurrent callers share one instance.
         */
        val INSTANCE: LoginService by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            LoginService()
        }

    }
}
