/*
 * Shows one session's text, rendered from HTML with inline images, and saves the whole scrolled
 * content to the gallery as one PNG. onCreate reads the sessionId and sessionType extras that
 * buildIntent sets, asks the ViewModel to load that session, and fills the title and content views
 * from its two LiveData fields. The header's right button draws the scroll view into a bitmap on
 * the UI thread. It then saves the bitmap on a background thread and returns to the UI thread to
 * toast the result and close the loading dialog. A layout listener warns once the text reaches 500
 * lines.
 */
package com.evrovan.teemo.translatepen.business.share

import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.text.Html
import android.text.TextUtils
import android.view.Gravity
import android.view.ViewTreeObserver
import android.widget.ScrollView
import android.widget.Toast
import com.afollestad.materialdialogs.MaterialDialog
import com.evrovan.teemo.log.util.getScreenWidth
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.log.util.setStatusBar
import com.evrovan.teemo.log.util.show
import com.evrovan.teemo.log.util.getLoadingDialog
import com.evrovan.teemo.log.util.toast
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.business.BaseActivity
import com.evrovan.teemo.translatepen.manager.TranslatePenFiles
import com.evrovan.teemo.translatepen.room.SessionType
import com.evrovan.teemo.translatepen.util.FileUtils2
import com.evrovan.teemo.translatepen.util.ThreadUtil
import kotlinx.android.synthetic.main.activity_preview.*
import java.io.File
import java.io.FileNotFoundException

/**
 *  分享长图预览页面
 */
class PreviewActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_preview)
        setStatusBar(this, Color.WHITE, "light")
        header_tv_title.text = getString(R.string.preview_picture)
        iv_header_right.show()
        iv_header_right.setImageResource(R.drawable.selector_share_img)
        // A missing extra gives session id 0.
        val sessionId = intent.getIntExtra("sessionId", 0)
        // valueOf throws unless the extra is present and exactly names a SessionType constant, as
        // buildIntent's caller must ensure.
        val sessionType = SessionType.valueOf(intent.getStringExtra("sessionType"))
        logDebug("sessionId=$sessionId, sessionType=$sessionType")
        if (sessionType == SessionType.Simultaneous) {
            tv_content.gravity = Gravity.CENTER_HORIZONTAL
        }

        // The provider keeps one ViewModel across configuration changes, but loadSession still
        // runs on every onCreate and reloads from the database.
        val model = ViewModelProviders.of(this).get(ViewModel::class.java)
        model.loadSession(sessionId, sessionType)
        model.contentLiveData.observe(this, android.arch.lifecycle.Observer {
            if (it != null) {
                // Html calls this getter once for each img tag, passing its src attribute. The
                // ViewModel fills src with the image id, and an empty src gives an invisible
                // placeholder.
                tv_content.text = Html.fromHtml(it, Html.ImageGetter {
                    if (TextUtils.isEmpty(it)) {
                        ColorDrawable(Color.TRANSPARENT)
                    } else {
                        // The getter throws if App has no instance.
                        val file = TranslatePenFiles.getImageFile(App.getInstance()!!.userId, sessionId, it!!)
                        val uri = FileUtils2.getUriForFile(this, file)
                        var drawable: Drawable
                        try {
                            // use closes the stream. A missing file throws FileNotFoundException,
                            // which the catch below turns into a transparent placeholder.
                            drawable = contentResolver.openInputStream(uri).use { Drawable.createFromStream(it, uri.toString()) }
                            // Scaled to the view width: a 1080px-wide view and a 500px-wide image give
                            // ratio 2.16, so the bounds are 1080 wide. Before layout the screen width is used.
                            val viewWidth = if (scroll_view.width > 0) scroll_view.width else getScreenWidth(this)
                            var ratio = viewWidth.toFloat() / drawable.intrinsicWidth
                            // Height uses the same ratio to keep the aspect. A 500x300 image at
                            // ratio 2.16 gets 1080x648 bounds.
                            drawable?.setBounds(0, 0, (drawable.intrinsicWidth * ratio).toInt(), (drawable.intrinsicHeight * ratio).toInt())
                        } catch (e: FileNotFoundException) {
                            e.printStackTrace()
                            drawable = ColorDrawable(Color.TRANSPARENT)
                        }
                        drawable
                    }
                }, null)
            }
        })
        // A null title, posted when the session is not found, leaves the title view unchanged.
        model.titleLiveData.observe(this, android.arch.lifecycle.Observer {
            if (it != null) {
                tv_title.text = it
            }
        })
        iv_header_left.setOnClickListener {
            finish()
        }

        val message=getString(R.string.preview_save_imag)
        // One dialog is created and reused for every save click.
        val progressdialog:MaterialDialog=getLoadingDialog(this,message)
        iv_header_right.setOnClickListener {
            progressdialog.show()
            // Views must be drawn on the UI thread, so the bitmap is built here and only the
            // saving moves to the background.
            var bitmap = drawScrollViewBitmap(scroll_view)
            ThreadUtil.runInBackground {
                val saveSuccess=saveBitmapToGallery(this, bitmap)
                // Toasts and dialog dismissal must run on the UI thread.
                runOnUiThread {
                    if (saveSuccess) {
                        toast(getString(R.string.preview_saveimg_sucess))
                    } else {
                        toast(getString(R.string.preview_saveimg_fail))
                    }
                    progressdialog.dismiss()
                }
            }
        }

          // The listener is never removed and fires on every layout pass, so the warning shows
          // again on each pass that finds 500 or more lines.
          tv_content.viewTreeObserver.addOnGlobalLayoutListener(object:ViewTreeObserver.OnGlobalLayoutListener{
              override fun onGlobalLayout() {
                  val lineCount=tv_content.lineCount
                  if (lineCount >= 500) {
                      Toast.makeText(this@PreviewActivity, getString(R.string.lines_limit), Toast.LENGTH_SHORT).show()
                  }
              }

          })

    }



    //生成bitmap
    private fun drawScrollViewBitmap(scrollView: ScrollView): Bitmap {
        // The height sums the children's heights, so it covers all scrolled content, not only the
        // visible part. Width is the screen width, not the view's width. createBitmap throws if
        // the summed height is 0. ARGB_4444 uses 2 bytes per pixel, so a 1080x5000 bitmap takes
        // about 10.8 MB.
        var height = 0
        val childCount = scrollView.childCount
        for (i in 0 until childCount) {
            val child = scrollView.getChildAt(i)
            height += child.height
        }
        val screenWidth=getScreenWidth(this)
        val bitmap = Bitmap.createBitmap(screenWidth, height, Bitmap.Config.ARGB_4444)
        val canvas = Canvas(bitmap)
        // The background colour is painted first, so transparent parts of the views come out in
        // that colour, not black.
        canvas.drawColor(Color.parseColor("#f2f7fa"))
        scrollView.draw(canvas)
        return bitmap
    }

    //保存到系统相册
    private fun saveBitmapToGallery(context: Context, bitmap: Bitmap): Boolean {

        // The public DCIM directory is created with mkdir if it does not exist.
        val sdCard = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
        if (!sdCard.exists()) {
            //判断sd卡上的文件夹是否存在
            sdCard.mkdir()//没有的话就创建
        }
        // The name comes from the current milliseconds, for example 1500000000000.png.
        val nowSystemTime = System.currentTimeMillis() //创建图片名称
        val imagePath = "$nowSystemTime.png"
        // This method writes nothing to this path itself; the path serves only to build the scan
        // broadcast URI below.
        val file = File(sdCard, imagePath)

        try {
            // A failed insert (null) or FileNotFoundException yields false; any other exception
            // propagates to the caller.
            MediaStore.Images.Media.insertImage(context.contentResolver, bitmap, imagePath, null) ?: return false//保存到gallery
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
           return false
        }

        // Asks the media scanner to index the file URI built from the path above.
        context.sendBroadcast(Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file.absolutePath)))

        return true
    }


    companion object {
        /**
         * sessionType must be the exact name of a SessionType constant, because onCreate parses it
         * with valueOf.
         */
        fun buildIntent(context: Context, sessionId: Int, sessionType: String): Intent {
            val intent = Intent(context, PreviewActivity::class.java)
            intent.putExtra("sessionId", sessionId)
            intent.putExtra("sessionType", sessionType)
            return intent
        }
    }
}
