/*
 * Holds the views of one recording row in the home list. It looks each view up by id once, when
 * the holder is built, so binding code can reach the views directly on every reuse. The row sits
 * inside a SwipeLayout. Its groups cover the title, date and summary text, speed-up progress, the
 * swipe actions (save, download, edit title, delete), up to three preview images, and upload and
 * download state. The holder has no logic of its own and only exposes these references.
 */
package com.evrovan.teemo.translatepen.business.home.view.adapter

import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.daimajia.swipe.SwipeLayout
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.business.home.view.HomeTagView
import com.evrovan.teemo.translatepen.business.shorthand.view.TextScrollView
import com.evrovan.teemo.translatepen.common.view.RecyclableLottieAnimationView

class RecordItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
    /**
     * findViewById returns null for an id that is not in the inflated layout. These properties
     * have platform types, so a missing view fails only when code uses it.
     */
    val swipeLayout = itemView.findViewById<SwipeLayout>(R.id.sl_home_item)
    private val editLayout = itemView.findViewById<LinearLayout>(R.id.ll_home_item_edit)
    val title = itemView.findViewById<TextView>(R.id.tv_home_item_title)
    val summary = itemView.findViewById<TextView>(R.id.tv_home_item_summary)
    val transcribeProcess = itemView.findViewById<TextView>(R.id.tv_home_item_transwrite_process)
    val date = itemView.findViewById<TextView>(R.id.tv_home_item_date)
    /**
     * Each type argument must match the view declared in the row layout, otherwise the cast fails
     * with a ClassCastException.
     */
    val itemLayout = itemView.findViewById<LinearLayout>(R.id.cl_home_item)
    val cardLayout = itemView.findViewById<ConstraintLayout>(R.id.cl_home_card)
    val transcribeButton = itemView.findViewById<TextView>(R.id.btn_transcribe)
    val duration = itemView.findViewById<TextView>(R.id.tv_home_item_duration)

    /**
     * Recording, upload and download each have a separate Lottie animation view.
     */
    val recordingAnimation = itemView.findViewById<RecyclableLottieAnimationView>(R.id.gif_home_item_recording)
    val uploadAnimation = itemView.findViewById<RecyclableLottieAnimationView>(R.id.lottie_home_item_upload)
    val downloadAnimation = itemView.findViewById<RecyclableLottieAnimationView>(R.id.lottie_home_item_down)
    val selectImage = itemView.findViewById<ImageView>(R.id.iv_home_item_select)
    val address = itemView.findViewById<TextView>(R.id.tv_home_item_address)
    val tagView = itemView.findViewById<HomeTagView>(R.id.fv_home_item_tag)
    ///加速相关
    val speedScrollView = itemView.findViewById<TextScrollView>(R.id.trans_speed)
    /**
     * The speed-up group pairs a scrolling progress text with a button image and an in-progress
     * image.
     */
    val speedLayout = itemView.findViewById<RelativeLayout>(R.id.cl_trans_speed)
    val accelerateButton = itemView.findViewById<ImageView>(R.id.trans_acclerate_button)
    val acceleratingImage = itemView.findViewById<ImageView>(R.id.trans_acclerating)
    //滑动栏
    val saveLayout = itemView.findViewById<LinearLayout>(R.id.ll_home_item_save)
    val downloadLayout = itemView.findViewById<LinearLayout>(R.id.ll_home_item_download)
    val editTitleLayout = itemView.findViewById<LinearLayout>(R.id.ll_home_item_edittitle)
    val deleteLayout = itemView.findViewById<LinearLayout>(R.id.ll_home_item_del)
    //图片
    val imageContainer = itemView.findViewById<ConstraintLayout>(R.id.cl_home_item_imageviews)
    /**
     * There are three fixed preview slots inside imageContainer.
     */
    val image1 = itemView.findViewById<ImageView>(R.id.iv_home_item_img1)
    val image2 = itemView.findViewById<ImageView>(R.id.iv_home_item_img2)
    val image3 = itemView.findViewById<ImageView>(R.id.iv_home_item_img3)
    ///image
    val uploadImage = itemView.findViewById<ImageView>(R.id.iv_item_upload)
    val downloadImage = itemView.findViewById<ImageView>(R.id.iv_item_download)

}
