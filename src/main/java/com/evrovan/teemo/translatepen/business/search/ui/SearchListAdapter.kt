/*
 * A RecyclerView adapter for search results that reuses the record list rows but keeps a pairList
 * of session and FTS entity next to mDataset, in the same order, so each row can show its FTS
 * summary. filterPairs or filterSessions load results, store the trimmed keywords, sort both lists
 * by the user's sortType and hand the sessions to setData. clearSearch empties both lists. Title,
 * summary and address text go through highlightText, which trims long text so the first match
 * stays visible and colors the keyword and segment matches. deleteCheckArray and showSpeedUpDialog
 * change both lists on the main thread and rely on their positions lining up.
 */
package com.evrovan.teemo.translatepen.business.search.ui

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.log.util.logVerbose
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.business.home.view.adapter.RecordItemActions
import com.evrovan.teemo.translatepen.business.home.view.adapter.RecordItemViewHolder
import com.evrovan.teemo.translatepen.business.home.view.adapter.RecordListAdapter
import com.evrovan.teemo.translatepen.business.search.fts.FtsEntity
import com.evrovan.teemo.translatepen.business.search.fts.FtsUtil
import com.evrovan.teemo.translatepen.business.search.repository.Punctuation
import com.evrovan.teemo.translatepen.manager.UserManager
import com.evrovan.teemo.translatepen.room.Session
import java.util.Comparator
import java.util.Locale

/**
 * keywords may be null or empty, and highlightText then returns an empty string for every field it
 * formats.
 */
class SearchListAdapter constructor(private var keywords: String?, private val activity:Activity, mListener:RecordItemActions,
                                    dataset:ArrayList<Session> = ArrayList(), mainView:View): RecordListAdapter(activity,mListener,dataset,mainView) {
    /**
     * Entry i describes the same session as mDataset row i: formatSummary reads it by adapter
     * position, and showSpeedUpDialog uses an index found in mDataset.
     */
    private val pairList = ArrayList<Pair<Session?,FtsEntity>>()
    override fun deleteCheckArray(remoteId:Int, notify:Boolean){
        super.deleteCheckArray(remoteId, notify)
        // Both lists drop every entry with this remoteId, so they stay aligned. A pair whose
        // session is null makes the !! throw on the UI thread.
        activity.runOnUiThread {
            pairList.also{
                val iterator = it.iterator()
                while(iterator.hasNext()){
                    val item = iterator.next()
                    if(remoteId == item.first!!.remoteId){
                        iterator.remove()
                    }
                }
            }
            mDataset.also {
                val iterator = it.iterator()
                while (iterator.hasNext()) {
                    val next = iterator.next()
                    if (remoteId == next.remoteId) {
                        iterator.remove()
                    }
                }
            }
            // Removed positions are not tracked, so the whole list is redrawn.
            notifyDataSetChanged()
        }
    }

    override fun formatTitle(viewHolder: RecordItemViewHolder, title: String, isNew:Boolean): CharSequence {
        return highlightText(viewHolder, title, viewHolder.title.getWidth(), viewHolder.title, isNew)
    }

    override fun formatSummary(viewHolder: RecordItemViewHolder, summary: String, position: Int): CharSequence {
        // The summary passed in is ignored and the FTS summary for this position is shown instead,
        // so pairList must hold at least position + 1 entries.
        val ftsSummary = pairList.get(position).let{
            it.second.summary
        }
        return highlightText(viewHolder, ftsSummary, viewHolder.summary.getWidth(), viewHolder.summary, false)
    }

    override fun formatAddress(viewHolder: RecordItemViewHolder, address: String, position: Int): CharSequence {
        // The width given to highlightText is the address view's width minus 20dp converted to
        // pixels.
        return highlightText(viewHolder, address, viewHolder.address.getWidth()- dpToPx(activity,20f), viewHolder.address, false)
    }

    override fun getRecyclerView(): RecyclerView {
        return mainView.findViewById<RecyclerView>(R.id.search_recycler_view)
    }

    override fun processTags(viewHolder: RecordItemViewHolder, list: List<String>, position:Int):List<String>{
        return setSearchLabel(viewHolder, list)
    }

    /**
     * The tag list comes back unchanged; the only effect is passing non-empty keywords to the tag
     * view.
     */
    private fun setSearchLabel(holder: RecordItemViewHolder, tags:List<String>):List<String>{
        keywords.also {
            if (!TextUtils.isEmpty(keywords)) {
                holder.tagView.setSearchlaber(keywords!!)
            }
        }
        return tags
    }

    /**
     * Returns "" when there are no keywords or no content. Text that fits the width is kept whole.
     * Wider text is trimmed in front of the first match. If nothing matches, the original content
     * comes back, with its newlines and without spans. The result gets orange spans for
     * whole-keyword matches and then for segment matches.
     */
    private fun highlightText(holder: RecordItemViewHolder, content:String, summaryWidth:Int, summaryView:TextView, isNew:Boolean):CharSequence{
        if (TextUtils.isEmpty(keywords)) {
            logVerbose(this,"search ui content is empty")
            return ""
        }
        summaryView.setEllipsize(TextUtils.TruncateAt.END)
        val keywordsLC = keywords!!.toLowerCase(Locale.ENGLISH)
        // Newlines become spaces so the width measured below is that of one line of text.
        var contentFinal = content.replace('\n', ' ')
        logVerbose(this, "search ui originReplaceWithSpace:" + contentFinal.substring(0, if(contentFinal.length > 30) 30 else contentFinal.length))
        if (TextUtils.isEmpty(contentFinal)) {
            logVerbose(this,"search ui content is empty")
            return ""
        }

        logVerbose(this,"search ui check seg available begin")
        // If segmentation gives null, the whole keyword is used as the only segment. An empty list
        // means only whole-keyword matches get colored.
        var segResults = FtsUtil.getSegmentationResult(keywordsLC) ?: arrayListOf(keywordsLC)
        if(segResults.isEmpty()){
            logVerbose(this,"search ui check seg available finished, no seg result")
        }else{
            logVerbose(this,"search ui check seg available finished, count:${segResults.size}")
        }
        val contentLC = contentFinal.toLowerCase(Locale.ENGLISH)
        val index: Int
        val textWidth = summaryView.getPaint().measureText(contentFinal)
        logDebug(this,"search ui width:$textWidth, content:$contentFinal")
        var sWidth = summaryWidth
        // A width of 0 falls back to the summary dimension. When isNew is set, the title-new
        // dimension replaces the width in either case.
        if(0 == sWidth) {
            sWidth = holder.itemView.resources.getDimension(R.dimen.home_list_item_summary_width).toInt()
            logVerbose(this,"search ui summaryWidth is 0, adjust summaryWidth to $sWidth")
        }
        if(isNew){
            sWidth = holder.itemView.resources.getDimension(R.dimen.home_list_item_title_new_width).toInt()
            logVerbose(this,"search ui isNew, adjust summaryWidth to $sWidth")
        }
        // 将findindex 剪掉
        var isTrimedAtFront:Boolean
        if (textWidth > sWidth) {
            logVerbose(this, "search ui width is wider than summaryWidth")
            // The whole keyword is searched for first. Without it, the first segment in
            // segmentation order that occurs is used, not the earliest position in the text. The
            // index from the lowercase copy is then used to cut contentFinal.
            index = contentLC.indexOf(keywordsLC,0)
                .let {
                    if(-1 == it) {
                        var segmentIndex = -1
                        for(segment in segResults){
                            segmentIndex = contentLC.indexOf(segment,0)
                            if(-1 != segmentIndex) {
                                break
                            }
                        }
                        segmentIndex
                    } else {
                        it
                    }
                }

            if (-1 == index) {
                logVerbose(this,"search ui none of word is contained, return origin")
                return content
            } else {
                // Keeps 5 characters before the match. For example, a match at index 12 shows
                // "..." plus the text from index 7. The row ellipsizes at its end (bindTags sets
                // that after this), so the text is trimmed here for the match to stay in view.
                if (5 < index) {
                    logVerbose(this,"search ui index is bigger than ELLIPSE_INDEX")
                    isTrimedAtFront = true
                    contentFinal = "..." + contentFinal.subSequence(index - 5, contentFinal.length)
                } else {
                    isTrimedAtFront = false
                    logVerbose(this,"search ui index is not bigger than ELLIPSE_INDEX")
                }
            }
        } else {
            logVerbose(this,"search ui width is not wider than summaryWidth")
            isTrimedAtFront = false
        }

        // The text may now start with "...", so it is lowercased again for the match indices to
        // fit the spannable.
        val contentFinalLC = contentFinal.toLowerCase(Locale.ENGLISH)

        val spannable = SpannableString(contentFinal)
        var matchIndex = 0
        // Each search starts after the previous match, so matches do not overlap. For example,
        // "aa" in "aaaa" colors 0–2 and 2–4.
        while (matchIndex != -1 && matchIndex < contentFinalLC.length) {
            matchIndex = contentFinalLC.indexOf(keywordsLC, matchIndex)
            if (matchIndex != -1) {
                spannable.setSpan(ForegroundColorSpan(ContextCompat.getColor(activity, R.color._ff7b11)),
                    matchIndex,
                    matchIndex + keywordsLC.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                matchIndex += keywordsLC.length
            }
        }
        // Segments found in Punctuation.punctuation are not highlighted.
        segLoop@ for(segment in segResults){
            if(Punctuation.punctuation.contains(segment)) {
                continue@segLoop
            }
            // Starting at 3 on trimmed text means the added "..." prefix is never matched.
            var searchFrom = if(isTrimedAtFront) 3 else 0
            while(searchFrom < contentFinalLC.length) {
                val matchStart = contentFinalLC.indexOf(segment, searchFrom)
                if (-1 == matchStart) {
                    break
                }
                // Advancing past the match keeps the loop from finding the same occurrence again.
                searchFrom = matchStart + segment.length
                // A stretch that the whole keyword already highlights is not highlighted again.
                if (spannable.getSpans(matchStart, searchFrom, ForegroundColorSpan::class.java).any { spannable.getSpanStart(it) <= matchStart && spannable.getSpanEnd(it) >= searchFrom }) {
                    continue
                }
                spannable.setSpan(ForegroundColorSpan(ContextCompat.getColor(activity, R.color._ff7b11)),
                    matchStart,
                    matchStart + segment.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        return spannable
    }

    /**
     * Posted to the main looper. It finds the last mDataset index with this session's remoteId and
     * does nothing if none matches. It copies the session's summary and labels into that row's FTS
     * entity, then replaces both the pair and the dataset entry with the new session.
     */
    fun showSpeedUpDialog(session:Session){
        val mainHandler = Handler(Looper.getMainLooper())
        mainHandler.post {
            if (mDataset.size > 0) {
                var findIndex = -1
                var found = -1
                for (item in mDataset) {
                    findIndex += 1
                    if (item.remoteId == session.remoteId) {
                        found = findIndex
                    }
                }
                if (found == -1) {
                    return@post
                }
                pairList.get(found).let {
                    it.second.summary = session.summary
                    it.second.label = session.labels
                }
                pairList.set(found, pairList.get(found).let {
                    Pair(session, it.second)
                })
                mDataset.set(found, session)
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Empty keywords clear the search. Otherwise the keywords are trimmed of spaces and control
     * characters, pairList takes the new results, and the sessions are taken from the pairs in the
     * same order. sortType 1 sorts by remoteId and sortType 2 by updatedAt, both descending; any
     * other value keeps the input order.
     */
    fun filterPairs(list:List<Pair<Session?,FtsEntity>>, keywords:String){
        if(TextUtils.isEmpty(keywords)){
            clearSearch()
            return
        }
        this.keywords = keywords.trim { it <= ' ' }
        pairList.clear()
        pairList.addAll(list)

        val sessions = ArrayList<Session>().also {ret->
            for(i in list){
                ret.add(i.first!!)
            }
        }
        if (UserManager.getInstance().sortType == 1) {
            if (sessions.size > 1) {
                // Sessions and pairs are sorted by the same key. Kotlin's sortWith is stable, so
                // ties keep the input order in both lists and rows stay aligned with pairList.
                sessions.sortWith(SessionIdDescComparator())
            }
            if(pairList.size > 1){
                pairList.sortWith(PairSessionIdDescComparator())
            }
        } else if (UserManager.getInstance().sortType == 2) {
            if (sessions.size > 1) {
                sessions.sortWith(SessionUpdatedAtDescComparator())
            }
            if (pairList.size > 1) {
                pairList.sortWith(PairUpdatedAtDescComparator())
            }
        }
        super.setData(sessions, UserManager.getInstance().sortType == 2)
    }

    fun filterSessions(list: List<Session>, keywords: String) {
        if (TextUtils.isEmpty(keywords)) {
            clearSearch()
            return
        }
        // Only the sessions the search found stay, and pairList is refilled in their order, so
        // formatSummary reads each row's own FTS summary.
        val sessions = ArrayList(list.filter { s -> pairList.any { it.first?.remoteId == s.remoteId } })
        // The keywords are trimmed the same way as in filterPairs.
        this.keywords = keywords.trim { it <= ' ' }
        if (UserManager.getInstance().sortType == 1) {
            if (sessions.size > 1) {
                sessions.sortWith(SessionIdDescSortComparator())
            }
        } else if (UserManager.getInstance().sortType == 2) {
            if (sessions.size > 1) {
                sessions.sortWith(SessionUpdatedAtDescComparator())
            }
        }
        // Each pair gets the new session object but keeps the FTS entity it already had.
        val pairs = sessions.map { s -> Pair<Session?, FtsEntity>(s, pairList.first { it.first?.remoteId == s.remoteId }.second) }
        pairList.clear()
        pairList.addAll(pairs)
        super.setData(sessions, UserManager.getInstance().sortType == 2)
    }

    /**
     * keywords become "", so highlightText returns "" until a new search sets them.
     */
    fun clearSearch(){
        keywords = ""
        pairList.clear()
        mDataset.clear()
        notifyDataSetChanged()
    }

    /**
     * Negating both values gives descending order. For example, remoteIds 3 and 7 compare as -3
     * and -7, so 7 comes first.
     */
    private class SessionIdDescComparator<T> : Comparator<T> {
        override fun compare(o1: T, o2: T): Int {
            return compareValues(-(o1 as Session).remoteId, -(o2 as Session).remoteId)
        }
    }

    /**
     * A pair with a null session makes the !! throw during the sort.
     */
    private class PairSessionIdDescComparator<T> : Comparator<T> {
        override fun compare(o1: T, o2: T): Int {
            return compareValues(-(o1 as Pair<Session?,FtsEntity>).first!!.remoteId, -(o2 as Pair<Session?,FtsEntity>).first!!.remoteId)
        }
    }

    /**
     * Newer updatedAt values come first, and a null session throws as above.
     */
    private class PairUpdatedAtDescComparator<T> : Comparator<T> {
        override fun compare(o1: T, o2: T): Int {
            return compareValues(-(o1 as Pair<Session?,FtsEntity>).first!!.updatedAt, -(o2 as Pair<Session?,FtsEntity>).first!!.updatedAt)
        }
    }

    /**
     * Orders sessions the same way as SessionIdDescComparator; filterSessions is the only place it
     * is used.
     */
    private class SessionIdDescSortComparator<T> : Comparator<T> {
        override fun compare(o1: T, o2: T): Int {
            return compareValues(-(o1 as Session).remoteId, -(o2 as Session).remoteId)
        }
    }

    /**
     * filterPairs and filterSessions both use it for sortType 2, so the newest updatedAt comes
     * first.
     */
    private class SessionUpdatedAtDescComparator<T> : Comparator<T> {
        override fun compare(o1: T, o2: T): Int {
            return compareValues(-(o1 as Session).updatedAt, -(o2 as Session).updatedAt)
        }
    }
}
