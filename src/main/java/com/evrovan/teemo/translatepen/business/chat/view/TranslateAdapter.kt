/*
 * Shows a chat-style list of translations in a RecyclerView, with an optional title row first and
 * a footer row last. Both extra rows are placeholder Translate entries that updateItems inserts
 * into the list. getItemViewType picks the row kind from position and isSource, onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder fills translation rows using the shared
 * session and playState fields. A tap passes the row's Translate to the constructor listener, and
 * a long press opens a one-button popup whose click removes the row and passes it to the delete
 * listener.
 */
package com.evrovan.teemo.translatepen.business.chat.view

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.BitmapDrawable
import android.support.constraint.ConstraintLayout
import android.support.v7.util.DiffUtil
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.evrovan.teemo.log.util.dip2px
import com.evrovan.teemo.log.util.hide
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.log.util.logInfo
import com.evrovan.teemo.log.util.show
import com.evrovan.teemo.translatepen.Op
import com.evrovan.teemo.translatepen.Page
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.Tag
import com.evrovan.teemo.translatepen.analytics.APIManager
import com.evrovan.teemo.translatepen.manager.KeyValuePair
import com.evrovan.teemo.translatepen.manager.LanguageManager
import com.evrovan.teemo.translatepen.room.Translate
import com.evrovan.teemo.translatepen.room.cloneTranslate

import java.util.ArrayList

/**
 * items is expected to hold the placeholder rows added by updateItems, because binding and view
 * types treat the last position as the footer and, when sessionTitle is not empty, position 0 as
 * the title.
 */
class TranslateAdapter(private val context: Context,private val inflater : LayoutInflater, private val sessionTitle: String, private var items: ArrayList<Translate> = ArrayList(), private val listener: (Translate) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if(position == 0&&!TextUtils.isEmpty(sessionTitle)){
            holder as TtitleHolder
            holder.titleText.text = sessionTitle
            return
        }
        // The last position is the footer placeholder and has nothing to bind.
        if(position +1 == itemCount){
            return
        }
        val item = items[position]
        holder as MyHolder

        // The session key picks one row by id, and that row shows its source text followed by the
        // session value.
        holder.sourceText.text = if(item.id == session?.key ){
            StringBuilder(item.from).append(session?.value).toString()
        }else{
            item.from
        }

        // isSource 1 marks a right-side row, matching view type A, so the right-hand loading
        // animation is used.
        if (item.isSource == 1) {
            Glide.with(context).load(R.drawable.translate_loading_right).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(holder.loadingIcon)
        } else {
            Glide.with(context).load(R.drawable.translate_loading_left).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(holder.loadingIcon)
        }

        // An empty source text marks a row that is still waiting, so only the loading icon shows
        // until text arrives.
        if(TextUtils.isEmpty(holder.sourceText.text)){
            holder.sourceText.hide()
            holder.loadingIcon.show()
            holder.divider.hide()
            holder.playIcon.hide()
        }else{
            holder.sourceText.show()
            holder.loadingIcon.hide()
            holder.divider.show()
            // The play icon appears only when text is present and the target language is not in
            // ttsNotSupport.
            if(!LanguageManager.ttsNotSupport.contains(item.toLanguage)){
                holder.playIcon.show()
            }else{
                holder.playIcon.hide()
            }
        }

        // The static icon is set on every bind so a recycled holder that last showed the playing
        // animation is reset. The block below replaces it only for the row now playing.
        holder.playIcon.setImageResource(
                if(item.isSource == 1){
                    R.drawable.icon_play_right_4
                }else{
                    R.drawable.icon_play_left_4
                }
        )
        playState?.let {
            // The playing item is matched by remoteId, not by object, and only while status is
            // START. Other statuses keep the static icon.
            if(playState?.translate?.remoteId == item.remoteId && playState?.status  == ChatViewModel.PlayerStatus.START){
                val drawable = when(item.isSource){
                    1 ->{
                        R.drawable.anim_play_right_drawable
                    }else -> R.drawable.anim_play_left_drawable
                }
                holder.playIcon.setImageResource(drawable)
                (holder.playIcon.drawable as AnimationDrawable).start()
            }
            // Gives the let block an explicit Unit result, which is not used.
            Unit
        }
        holder.translateText.text = item.to
        holder.itemView.tag = item
        holder.itemView.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View) {
                APIManager.getInstance().sendPingback(page = Page.tr_translate_dialog.name, tag = Tag.click_play_button.name, op = Op.click.name)
                // Uses the translate stored in the row's tag, which follows the row when it moves.
                listener.invoke(holder.itemView.tag as Translate)
            }
        })
        holder.itemView.setOnLongClickListener(object :View.OnLongClickListener{
            override fun onLongClick(v: View): Boolean {
                // If the content block is clipped, the popup is anchored to the whole row instead,
                // so it is placed from the row's edges.
                if(holder.contentLayout.isPartiallyHidden()){
                    showPopupWindow(holder.itemView, holder.itemView.tag as Translate)
                }else{
                    showPopupWindow(holder.contentLayout, holder.itemView.tag as Translate)
                }
                return true
            }
        })

    }

    /**
     * Returns true when the view is off screen or clipped. A visible rect smaller than the
     * measured size counts as hidden, so measured height 200 with visible height 120 gives true.
     */
    private fun View.isPartiallyHidden(): Boolean {
        val rect = Rect()
        var isVisible = getGlobalVisibleRect(rect)
        if(isVisible&&(rect.width() < this.measuredWidth || rect.height() <this.measuredHeight)) {
            isVisible = false
        }

        return !isVisible
    }

    private var popupWindow : PopupWindow? = null
    /**
     * setDeleteListener must be called before any popup click, or reading this lateinit field
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var deleteListener : (Translate) -> Unit
    fun setDeleteListener(listener : (Translate) -> Unit){
        this.deleteListener = listener
    }

    private fun showPopupWindow(anchorView : View, translate: Translate){
        // One popup is created lazily and reused for every row. Its size is 60 by 43 dp converted
        // to pixels.
        if(popupWindow == null){
            val width = dip2px(anchorView.context, 60F)
            val height = dip2px(anchorView.context, 43F)
            val contentView = inflater.inflate(R.layout.pop, null)
            popupWindow =  PopupWindow(contentView, width,height)
            popupWindow!!.isOutsideTouchable = true
            popupWindow!!.setBackgroundDrawable(BitmapDrawable())
        }
        // Dismissing first lets the same window be shown again at the new anchor.
        if(popupWindow!!.isShowing){
            popupWindow!!.dismiss()
        }
        // The click listener is replaced on each show so it captures the Translate of the row most
        // recently long-pressed.
        popupWindow!!.contentView.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                popupWindow!!.dismiss()
                // Removes the row from items, notifies removal and rebinding of the following
                // rows, then hands the translate to deleteListener.
                val pos = items.indexOf(translate)
                if (pos >= 0) items.removeAt(pos)
                this@TranslateAdapter.logInfo("pos=" + pos + " translate=" + translate.toString() + ", items.size=" + items.size)
                notifyItemRemoved(pos)
                notifyItemRangeChanged(pos, items.size)
                deleteListener.invoke(translate)
            }

        })
        // showAsDropDown places the popup below the anchor's bottom-left corner. offX centres it,
        // so an anchor of 300 px and a popup of 180 px give 60. offY moves it up by the anchor's
        // height plus its own, so it sits just above the anchor.
        val offX = (anchorView.width - popupWindow!!.width) / 2
        val offY =  -anchorView.height -popupWindow!!.height
        popupWindow!!.showAsDropDown(anchorView, offX, offY)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // View types are TranslateType ordinals from getItemViewType, and any other value falls
        // back to the left layout.
        return if(viewType == TranslateType.TITLE.ordinal){
            val view = inflater.inflate(R.layout.item_chat_title, parent,false)
            TtitleHolder(view)
        }else if (viewType ==TranslateType.B.ordinal) {
            val view = inflater.inflate(R.layout.item_chat_left, parent, false)
            MyHolder(view)
        } else if (viewType == TranslateType.A.ordinal) {
            val view = inflater.inflate(R.layout.item_chat_right, parent, false)
            MyHolder(view)
        } else if(viewType == TranslateType.FOOTTER.ordinal){
            val view = inflater.inflate(R.layout.item_chat_footer, parent,false)
            FooterViewHolder(view)
        }else{
            val view = inflater.inflate(R.layout.item_chat_left, parent,false)
            MyHolder(view)
        }
    }


    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * The title check runs before the footer check. After both, isSource 1 maps to A (right
     * layout) and anything else maps to B (left layout).
     */
    override fun getItemViewType(position: Int): Int {
        if(position == 0 && !TextUtils.isEmpty(sessionTitle)){
            return TranslateType.TITLE.ordinal
        }
        if(position +1 == itemCount){
            return TranslateType.FOOTTER.ordinal
        }
        return if (items[position].isSource == 1) {
            TranslateType.A.ordinal
        } else {
            TranslateType.B.ordinal
        }
    }

    /**
     * newItems is changed in place: the placeholder is inserted at index 0 when a title is set and
     * always appended, so the caller's list grows.
     */
    fun updateItems(newItems: ArrayList<Translate>) {
        // Placeholder entry used for the title row and the footer row
        val footTranslate = Translate("",0,0,0,"","","","",0,"")
        if(!TextUtils.isEmpty(sessionTitle)){
            newItems.add(0, footTranslate)
        }
        newItems.add(footTranslate)
        // items ends up holding the cloneTranslate results, while the diff below compares against
        // newItems itself.
        val copyList : ArrayList<Translate> = arrayListOf()
        newItems.forEach {
            copyList.add(it.cloneTranslate())
        }
        // Rows match by id, and a matched row is rebound only when equals reports a change. The
        // old side is items as it was before this call.
        val result = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize(): Int {
                return items.size
            }

            override fun getNewListSize(): Int {
                return newItems.size
            }

            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                return items[oldItemPosition] == newItems[newItemPosition]
            }

            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                return items[oldItemPosition].id == newItems[newItemPosition].id
            }
        })
        result.dispatchUpdatesTo(this)
        items.clear()
        items.addAll(copyList)
    }

    /**
     * This field is read only in onBindViewHolder. setPlayState does not notify, so the caller
     * must trigger a rebind for the icon to change.
     */
    private var playState: ChatViewModel.PlayInfo? = null
    fun setPlayState(playState: ChatViewModel.PlayInfo?){
        this.playState = playState
    }

    /**
     * A is a right-side row (isSource 1) and B is a left-side row. The ordinals serve as view type
     * ids.
     */
    enum class TranslateType {
        A,B,FOOTTER,TITLE
    }

    private var session : KeyValuePair? = null
    fun setSession(session: KeyValuePair?) {
        this.session = session
        // Rebinds every row so the row whose id matches the new key gains or loses the appended
        // value.
        if(items.isNotEmpty()){
            notifyDataSetChanged()
        }
    }

    class MyHolder(view: View) : RecyclerView.ViewHolder(view) {
        val sourceText = view.findViewById<TextView>(R.id.tv_source)
        val translateText = view.findViewById<TextView>(R.id.tv_translate)
        val playIcon = view.findViewById<ImageView>(R.id.iv_play)
        val loadingIcon = view.findViewById<ImageView>(R.id.iv_loading)
        val divider = view.findViewById<View>(R.id.line)
        /**
         * Long press checks whether this block is clipped to choose the popup anchor.
         */
        val contentLayout: View = view.findViewById<ConstraintLayout>(R.id.cl_content)
    }

    class TtitleHolder(view: View):RecyclerView.ViewHolder(view){
        val titleText = view.findViewById<TextView>(R.id.chat_title)
    }

    class FooterViewHolder(view: View): RecyclerView.ViewHolder(view)

    private var sessionId : Int? = null
    fun refreshLoading(sessionId: Int){
        this.sessionId = sessionId
        // position ends as the last index whose remoteId equals sessionId, because
        // return@forEachIndexed only ends the current lambda call. With no match it stays -1 and
        // nothing is notified.
        var position = -1
        items.forEachIndexed { index, translate ->
            if(sessionId == translate.remoteId){
                position = index
                return@forEachIndexed
            }
        }
        logDebug("refreshLoading position=" +position +" sessionId=" + sessionId)
        if(position >= 0){
            notifyItemChanged(position)
        }
    }
}
