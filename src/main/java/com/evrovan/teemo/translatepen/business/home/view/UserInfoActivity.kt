/*
 * Lets the user edit a nickname and avatar, and hands both back to the caller through setResult.
 * onCreate reads the user id, name and first-edit flag from the Intent built by newIntent. It then
 * asks UserInfoViewModel for the profile and fills the screen from its LiveData. Changing the
 * avatar runs a chain of activity results: the camera or album result goes to cropImage, and the
 * crop result uploads the file through the view model and writes the returned URL into the local
 * UserDao row. headPath, headChanged and nickName are shared state that the back paths turn into
 * the result Intent.
 */
package com.evrovan.teemo.translatepen.business.home.view

import android.Manifest
import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.bumptech.glide.Glide
import com.evrovan.teemo.log.util.getLoadingDialog
import com.evrovan.teemo.log.util.hide
import com.evrovan.teemo.log.util.logError
import com.evrovan.teemo.log.util.logVerbose
import com.evrovan.teemo.log.util.setStatusBar
import com.evrovan.teemo.log.util.show
import com.evrovan.teemo.log.util.toast
import com.evrovan.teemo.translatepen.Page
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.Tag
import com.evrovan.teemo.translatepen.business.BaseActivity
import com.evrovan.teemo.translatepen.common.view.AnimatedPopupWindow
import com.evrovan.teemo.translatepen.manager.UserManager
import com.evrovan.teemo.translatepen.pingback.PingbackManager
import com.evrovan.teemo.translatepen.room.MyDatabase
import com.evrovan.teemo.translatepen.room.User
import com.evrovan.teemo.translatepen.room.UserDao
import com.evrovan.teemo.translatepen.util.TimeUtils
import kotlinx.android.synthetic.main.activity_userinfo.*
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

class UserInfoActivity : BaseActivity() {

    private val TAG = "UserInfoActivity"
    /**
     * Request codes for startActivityForResult. onActivityResult branches on them, so each must
     * stay distinct.
     */
    private val requestSelect = 100
    private val requestAlbum = 200
    private val requestCamera = 300
    private val requestCrop = 400
    /**
     * Opened on first use. In this class that only happens after a successful save or an upload
     * callback, so simply viewing the profile never touches the database.
     */
    val userDao: UserDao by lazy {
        MyDatabase.getDatabase(application).userDao()
    }
    lateinit var viewModel: UserInfoViewModel
    /**
     * Set only by the userInfo observer. The save button and both back paths check isInitialized
     * because the profile may not have arrived yet.
     */
    lateinit var user: User
    var userId = ""
        private set
    private var userName = ""
    private var firstEdit = false
    /**
     * Mirrors the view model's uploadSuccess. While it is false, leaving the screen reports the
     * stored head instead of headPath.
     */
    var headChanged = false
    /**
     * Replaced with a timestamped name each time the camera option is used. The camera result
     * rebuilds the photo path from it under the external storage root.
     */
    var picName = "userpic.png" //select avatar pic name
    private var photoUri: Uri? = null
    /**
     * Path of the crop output. It is set in cropImage before the crop starts, so it can name a
     * file that was never written or never uploaded.
     */
    var headPath = ""
    /**
     * Set only after a successful save. The back paths return it, so it stays empty if the user
     * leaves without saving.
     */
    var nickName = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_userinfo)
        setStatusBar(this, Color.WHITE, "light")
        header_tv_title.text = getString(R.string.userinfo_basic_information)
        iv_header_right.hide()
        viewModel = ViewModelProviders.of(this).get(UserInfoViewModel::class.java)
        userId = intent.getStringExtra("userid")
        userName = intent.getStringExtra("username")
        firstEdit = intent.getBooleanExtra("firstedit", false)
        TimeUtils.initEditText(et_userinfo_nickname,this)
        // The name passed in the extras is shown at once. It is replaced when userInfo delivers
        // the fetched profile.
        viewModel.refreshUserInfo()
        if (!TextUtils.isEmpty(userName)) et_userinfo_nickname.setText(userName)

        tv_userinfo_save.setOnClickListener {
            // Taps are ignored until the profile has loaded, because the update sends the whole
            // User object.
            if (!::user.isInitialized) return@setOnClickListener
            user.nickName = et_userinfo_nickname.text.toString()
            if (TextUtils.isEmpty(user.nickName)) {
                var string = getString(R.string.userinfo_input_nickname)
                toast(string)
                return@setOnClickListener
            }

            // The callback flag tells whether the update worked. Only on true is the name copied
            // into UserManager and the local row, and the activity then closes with the new name
            // and head as its result. On false the screen stays open.
            viewModel.updateUserInfo(user) {
                if (it) {
                    nickName = user.nickName
                    UserManager.getInstance().setUsername(user.nickName, userId)
                    userDao.updateUserProfile(user.nickName, user.gender, user.careerId, user.career, user.head, userId)
                    val intent = Intent()
                    intent.putExtra("username", user.nickName)
                    intent.putExtra("headpic", user.head)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            }
        }
        iv_userinfo_edit_clear.setOnClickListener {
            et_userinfo_nickname.setText("")
        }
        et_userinfo_nickname.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(cs: CharSequence?, arg1: Int, arg2: Int, arg3: Int) {

            }

            override fun onTextChanged(cs: CharSequence?, arg1: Int, arg2: Int, arg3: Int) {

            }

            override fun afterTextChanged(edt: Editable?) {
                //Enable the save button and set its color only when a nickname is entered
                tv_userinfo_save.isEnabled = et_userinfo_nickname.text.length > 0
                if (tv_userinfo_save.isEnabled) {
                    tv_userinfo_save.setTextColor(Color.parseColor("#ffffff"))
                } else {
                    tv_userinfo_save.setTextColor(Color.parseColor("#C1C1C7"))
                }
                // edt holds the same text as the field, so the clear icon shows while there is at
                // least one character.
                if (edt!!.length > 0) {
                    iv_userinfo_edit_clear.show()
                } else {
                    iv_userinfo_edit_clear.hide()
                }
            }
        })

        viewModel.userInfo.observe(this, Observer {
            if (it != null) {
                user = it
                et_userinfo_nickname.setText(it.nickName)
                // Names longer than 20 characters are cut to their first 20 with the cursor placed
                // after them. For example, a 25-character name shows characters 0 to 19 with the
                // cursor at 20.
                if (it.nickName.length > 20) {
                    et_userinfo_nickname.setText(it.nickName.substring(0, 20))
                    et_userinfo_nickname.setSelection(20)
                } else {
                    et_userinfo_nickname.setSelection(it.nickName.length)
                }

                // Empty heads and the literal text "null" are skipped, so neither is passed to
                // Glide as a source.
                if (!TextUtils.isEmpty(it.head) && "null" != it.head)
                    Glide.with(this)
                            .load(it.head)
                            .into(iv_userinfo_head)
            }
        })

        var string = getString(R.string.uploading)
        var uploading = getLoadingDialog(this, string)
        // The dialog shows while loading is true and is dismissed when it turns false.
        viewModel.loading.observe(this, ProgressDialogObserver(uploading))

        viewModel.errorMessage.observe(this, Observer {
            if (it != null) {
                toast(it)
            }
        })
        // Shows the local file before any upload finishes. The view model's avatarPath is assigned
        // in the album and crop branches of onActivityResult.
        viewModel.avatarPathData.observe(this, Observer {
            var file = File(it)
            Glide.with(this)
                    .load(file)
                    .into(iv_userinfo_head)
        })

        viewModel.uploadSuccess.observe(this, Observer {
            // A null value leaves headChanged as it was.
            if (it != null) headChanged = it
        })
        et_userinfo_nickname.setOnFocusChangeListener { v, hasFocus ->
            if (!hasFocus) {   //hide the soft keyboard once the box loses focus
                // On API levels above 10, setShowSoftInputOnFocus(false) is called by reflection
                // so that refocusing the field no longer raises the keyboard. Lower levels clear
                // the input type instead. In both cases the keyboard is then hidden.
                if (Build.VERSION.SDK_INT > 10) {
                    val method = EditText::class.java.getMethod(
                            "setShowSoftInputOnFocus",
                            Boolean::class.java)
                    method.setAccessible(true)
                    method.invoke(et_userinfo_nickname, false)
                } else {
                    et_userinfo_nickname!!.inputType = InputType.TYPE_NULL
                }
                val manager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                manager.hideSoftInputFromWindow(et_userinfo_nickname!!.windowToken, 0)
            }
        }

        // A new chooser popup is built on every tap and shown at the bottom of the root layout, 10
        // pixels in from the left.
        iv_userinfo_head.setOnClickListener {
            hideSoftKeyboard()
            var popwindow = createPicChoiceDialog()
            popwindow.showAtLocation(cl_userinfoparent, Gravity.BOTTOM, 10, 0)
        }
        cl_userinfoparent.setOnClickListener {
            hideSoftKeyboard()
        }

        iv_header_left.setOnClickListener {
            val intent = Intent()
            // Same result as onBackPressed, except it is also sent when the profile has not
            // loaded. For example, after a crop whose upload never reported success, headChanged
            // is false, so user.head is returned instead of the crop path.
            if ((TextUtils.isEmpty(headPath) || !headChanged) && ::user.isInitialized) headPath = user.head
            logVerbose("picpath======" + headPath)
            intent.putExtra("username", nickName)
            intent.putExtra("headpic", headPath)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    /**
     * Holds only the dialog, not the activity. A null value leaves the dialog as it is.
     */
    private class ProgressDialogObserver(val dialog: MaterialDialog) : Observer<Boolean> {
        override fun onChanged(t: Boolean?) {
            showProgress(t)
        }

        fun showProgress(b: Boolean?) {
            when {
                b == true -> dialog.show()
                b == false -> dialog.dismiss()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Logs a page view on every resume, not just on the first show.
        PingbackManager.getInstance(this).pingPage(Page.tr_me_center, Tag.tr_me_page_nickname_show)
    }

    companion object {
        /**
         * Builds the Intent whose extras onCreate reads, so the keys here and there must match.
         */
        fun newIntent(context: Context, userid: String, username: String, firstEdit: Boolean): Intent {
            val intent = Intent(context, UserInfoActivity::class.java)
            intent.putExtra("userid", userid)
            intent.putExtra("username", username)
            intent.putExtra("firstedit", firstEdit)
            return intent
        }
    }

    private fun hideSoftKeyboard() {
        val manager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        manager.hideSoftInputFromWindow(et_userinfo_nickname!!.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
    }


    override fun onBackPressed() {
        val intent = Intent()
        // Without a loaded profile no result is set, so the caller gets the default
        // RESULT_CANCELED.
        if (::user.isInitialized) {
            if (TextUtils.isEmpty(headPath) || !headChanged) headPath = user.head
            logVerbose("picpath======" + headPath)
            intent.putExtra("username", nickName)
            intent.putExtra("headpic", headPath)
            setResult(Activity.RESULT_OK, intent)
        }
        finish()
    }

    /**
     * create pic choice dialog
     */
    private fun createPicChoiceDialog(): AnimatedPopupWindow {
        // Each option dismisses the popup once it has launched its activity.
        val mPopupWindow = AnimatedPopupWindow(this)
        val inflate = layoutInflater.inflate(R.layout.dialog_pic_choice, null)
        mPopupWindow.setContentView(inflate)
        inflate.findViewById<TextView>(R.id.tv_userinfo_camera).setOnClickListener {
            val current = Build.VERSION.SDK_INT
            val takephoto = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            // If external storage is not mounted, the camera starts without EXTRA_OUTPUT and
            // picName keeps its previous value.
            if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                // The name has one-second resolution, so two captures in the same second share a
                // file.
                val format = SimpleDateFormat("yyyy_MM_dd_HH_mm_ss")
                picName = "${format.format(Date())}.png"
                val photoFile = File(Environment.getExternalStorageDirectory(), picName)
                if (current < 24) { //low than android 7.0
                    photoUri = Uri.fromFile(photoFile)
                    takephoto.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
                } else {
                    val values = ContentValues(1)
                    // The DATA column holds the absolute path. The camera branch of
                    // onActivityResult rebuilds that same path from picName and crops the file the
                    // camera wrote through this URI.
                    values.put(MediaStore.Images.Media.DATA, photoFile.absolutePath)
                    // requestPermissions is asynchronous, so the camera is not opened until the
                    // option is used again with the permission granted.
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 0)
                        var string = getString(R.string.turnon_storage_permission)
                        toast(string)
                        return@setOnClickListener
                    }
                    photoUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                    takephoto.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
                }
            }
            startActivityForResult(takephoto, requestCamera)
            mPopupWindow.dismiss()
        }
        inflate.findViewById<TextView>(R.id.tv_userinfo_album).setOnClickListener {
            // Unlike the camera option, the picker is launched whether or not the permission
            // request is still pending.
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(
                        this,
                        arrayOf<String>(android.Manifest.permission.READ_EXTERNAL_STORAGE),
                        0
                )
            }
            val pickphoto = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            pickphoto.type = "image/*"
            startActivityForResult(pickphoto, requestAlbum)
            mPopupWindow.dismiss()
        }
        mPopupWindow.update()
        return mPopupWindow
    }

    fun getMediaUri(context: Context, imageFile: File): Uri {
        val uri: Uri? = null
        val filePath = imageFile.absolutePath
        val cursor = context.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                arrayOf(MediaStore.Images.Media._ID),
                MediaStore.Images.Media.DATA + "=? ",
                arrayOf(filePath),
                null)
        if (cursor != null && cursor.moveToFirst()) {
            val index = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID))
            cursor.close()
            val baseUri = Uri.parse("content://media/external/images/media")
            return Uri.withAppendedPath(baseUri, "" + index)
        }
        cursor?.close()
        if (imageFile.exists()) {
            val values = ContentValues()
            values.put(MediaStore.Images.Media.DATA, filePath)
            return context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
        }
        return uri!!
    }

    /**
     * Sends the crop output to a new millisecond-timestamped JPEG under temp in external storage,
     * creating that folder if needed. headPath is set before the launch so the crop branch can
     * find the output. The extras ask for a 1:1 square scaled to 300 by 300 pixels.
     */
    fun cropImage(localPath: String) {
        logVerbose("Original picPath======" + localPath)
        val file = File(localPath)
        headPath = Environment.getExternalStorageDirectory().toString() + "/temp/" + System.currentTimeMillis() + ".jpg"
        val cutfile = File(headPath)
        if (!cutfile.getParentFile().exists()) {
            cutfile.getParentFile().mkdirs()
        }
        val intent = Intent("com.android.camera.action.CROP")
        // From API 24 the source is a MediaStore content URI from getMediaUri, since file URIs
        // cannot be shared there. Lower levels use a plain file URI.
        if (Build.VERSION.SDK_INT >= 24) {
            intent.setDataAndType(getMediaUri(this, file), "image/*")
        } else {
            intent.setDataAndType(Uri.fromFile(file), "image/*")
        }
        intent.putExtra("crop", "true")
        intent.putExtra("aspectX", 1)
        intent.putExtra("aspectY", 1)
        intent.putExtra("outputX", 300)
        intent.putExtra("outputY", 300)
        intent.putExtra("return-data", true)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cutfile))
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString())
        intent.putExtra("noFaceDetection", true)
        startActivityForResult(intent, requestCrop)

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        if (requestCode == requestSelect) {
            val result = intent?.getStringExtra("selectresult")
            if (!TextUtils.isEmpty(result)) {
                // These result codes choose which field selectresult fills: 1001 sets gender, and
                // 1002 sets career, with careerId defaulting to 0 when absent.
                if (resultCode == 1001) {
                    user!!.gender = result!!
                } else if (resultCode == 1002) {
                    user!!.careerId = intent!!.getIntExtra("careerId", 0)
                    user!!.career = result!!
                }
            }
        } else if (requestCode == requestCamera) {
            // Rebuilds the path the camera wrote from picName, as set when the camera option was
            // chosen.
            cropImage(Environment.getExternalStorageDirectory().toString() + "/" + picName)
        } else if (requestCode == requestAlbum) {
            val dataUri = intent?.data
            if (dataUri == null) return
            val filePathColumn = arrayOf(MediaStore.Images.Media.DATA)
            // Resolves the picked content URI to a filesystem path through the DATA column. If
            // that column is null, nothing is cropped.
            val cursor = contentResolver.query(dataUri, filePathColumn, null, null, null)
            cursor!!.moveToFirst()
            val columnIndex = cursor.getColumnIndex(filePathColumn[0])
            val picPath: String? = cursor.getString(columnIndex)
            cursor.close()
            if (picPath == null) return
            viewModel.avatarPath = picPath
            cropImage(picPath)
        } else if (requestCode == requestCrop) {
            val file = File(headPath)
            // A missing file at headPath means the crop wrote no output. The user gets a toast and
            // no upload starts.
            if (!file.exists()) {
                var string = getString(R.string.file_not_exist)
                toast(string)
            } else {
                try {
                    viewModel.avatarPath = headPath
                    // The callback receives the uploaded URL, stores it in user.head and writes
                    // the profile to the local row. headChanged is set separately through the
                    // uploadSuccess observer. The try only catches exceptions thrown while
                    // starting the upload, and logs them.
                    viewModel.uploadAvatar(headPath) {
                        logVerbose("upload pic success url =====" + it)
                        user.head = it
                        userDao.updateUserProfile(user.nickName, user.gender, user.careerId, user.career,
                                user.head, userId)
                    }
                } catch (e: Exception) {
                    logError(e.message.toString())
                }
            }
        }
    }


}
