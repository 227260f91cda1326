/*
 * Shows a non-cancelable guide dialog whose pages and page dots depend on the pen model passed in
 * through the fragment arguments. setModelArguments stores the model string, and onCreateView
 * reads it back to pick a layout, build the pages with createPages and hand them to
 * DialogPagerAdapter on the ViewPager. A page-change listener then keeps the indicator images in
 * step with the current page. For the three-dot layouts, it also shows the close text only on the
 * last page. The dialog closes when the user taps the first indicator or the close text, and only
 * the close text also notifies the listener set through setOnCloseListener.
 */
package com.evrovan.teemo.translatepen.business.guide

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.app.DialogFragment
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.support.v7.widget.CardView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.log.util.show
import com.evrovan.teemo.log.util.hide
import com.evrovan.teemo.log.util.dip2px
import com.evrovan.teemo.translatepen.hardware.PenConfigCompat

/**
 * Call setModelArguments before showing this dialog, because onCreateView reads the model only
 * once and an unset model yields no pages.
 */
class ViewPagerDialog : DialogFragment() {
    /**
     * Invoked only from the close text's click, after dismiss(). A tap on guide_indicator1 closes
     * the dialog without reaching it.
     */
    private var closeListener: View.OnClickListener? = null
    private var viewCache: HashMap<Any, Any>? = null

    /**
     * Holds a single listener, so a later call replaces an earlier one.
     */
    fun setOnCloseListener(listener: View.OnClickListener) {
        closeListener = listener
    }

    /**
     * Starts as "" and may become null when the arguments lack the model key. Both values match
     * none of the model checks below, so they get the default layout and an empty page list.
     */
    private var penModel: String? = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The field is only overwritten when an arguments bundle exists; without one, penModel
        // keeps its initial value.
        arguments?.let {
            val penModel = arguments?.getString("bundle_key_pen_model")
            this.penModel = penModel
        }
        // For example, "c2_525" inflates dialog_viewpager_more, while "c1", "c2" or "tr2" inflate
        // dialog_viewpager. The view is inflated with attachToRoot false, so it is returned rather
        // than added to the container here.
        val rootView = inflater.inflate(if (penModel == "c1_max" || penModel == "c2_525") {
            R.layout.dialog_viewpager_more
        } else {
            R.layout.dialog_viewpager
        }, container, false)

        // The card's height is set to 400 (passed through dip2px) by editing its layout params in
        // place. This takes effect because rootView has not been laid out yet.
        if (penModel == "c1_max") {
            val cardView = rootView.findViewById<CardView>(R.id.card_guide)
            val lp = cardView.layoutParams
            lp.height = dip2px(context!!, 400.0f)
        }
        // The page list is built once per view creation. Its size also decides below which
        // position counts as the last page.
        val viewpagers = createPages()
        val adapter = DialogPagerAdapter(viewpagers)
        rootView.findViewById<ViewPager>(R.id.dialog_viewpager).adapter = adapter

        rootView.findViewById<ImageView>(R.id.guide_indicator1).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dismiss()
            }
        })
        // The adapter is also a page-change listener. Because it is added before the indicator
        // listener, it is notified of each page change first.
        rootView.findViewById<ViewPager>(R.id.dialog_viewpager).addOnPageChangeListener(adapter)
        rootView.findViewById<ViewPager>(R.id.dialog_viewpager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // The two branches mirror the two layouts: five dots using ic_guide_* drawables for
            // "c1_max" and "c2_525", and three dots using guide_indicator_* drawables otherwise. A
            // position outside the listed cases leaves every dot unchanged.
            override fun onPageSelected(position: Int) {
                if (penModel == "c1_max" || penModel == "c2_525") {
                    when (position) {
                        0 -> {
                            rootView.findViewById<ImageView>(R.id.guide_indicator1).setImageResource(R.drawable.ic_guide_selected)
                            rootView.findViewById<ImageView>(R.id.guide_indicator2).setImageResource(R.drawable.ic_guide_disable)
                            rootView.findViewById<ImageView>(R.id.guide_indicator3).setImageResource(R.drawable.ic_guide_disable)
                            rootView.findViewById<ImageView>(R.id.guide_indicator4).setImageResource(R.drawable.ic_guide_disable)
                            rootView.findViewById<ImageView>(R.id.guide_indicator5).setImageResource(R.drawable.ic_guide_disable)
                        }

                        1 -> {
                            rootView.findViewById<ImageView>(R.id.guide_indicator1).setImageResource(R.drawable.ic_guide_disable)
                            rootView.findViewById<ImageView>(R.id.guide_indicator2).setImageResource(R.drawable.ic_guide_selected)
                            rootView.findViewById<ImageView>(R.id.guide_indicator3).setImageResource(R.drawable.ic_guide_disable)
                            rootView.findViewById<ImageView>(R.id.guide_indicator4).setImageResource(R.drawable.ic_guide_disable)
                            rootView.findViewById<ImageView>(R.id.guide_indicator5).setImageResource(R.drawable.ic_guide_disable)
                        }

                        2 -> {
                            rootView.findViewById<ImageView>(R.id.guide_indicator1).setImageResource(R.drawable.ic_guide_disable)
                            rootView.findViewById<ImageView>(R.id.guide_indicator2).setImageResource(R.drawable.ic_guide_disable)
                            rootView.findViewById<ImageView>(R.id.guide_indicator3).setImageResource(R.drawable.ic_guide_selected)
                            rootView.findViewById<ImageView>(R.id.guide_indicator4).setImageResource(R.drawable.ic_guide_disable)
                            rootView.findViewById<ImageView>(R.id.guide_indicator5).setImageResource(R.drawable.ic_guide_disable)
                        }

                        3 -> {
                            rootView.findViewById<ImageView>(R.id.guide_indicator1).setImageResource(R.drawable.ic_guide_disable)
                            rootView.findViewById<ImageView>(R.id.guide_indicator2).setImageResource(R.drawable.ic_guide_disable)
                            rootView.findViewById<ImageView>(R.id.guide_indicator3).setImageResource(R.drawable.ic_guide_disable)
                            rootView.findViewById<ImageView>(R.id.guide_indicator4).setImageResource(R.drawable.ic_guide_selected)
                            rootView.findViewById<ImageView>(R.id.guide_indicator5).setImageResource(R.drawable.ic_guide_disable)
                        }

                        4 -> {
                            rootView.findViewById<ImageView>(R.id.guide_indicator1).setImageResource(R.drawable.ic_guide_disable)
                            rootView.findViewById<ImageView>(R.id.guide_indicator2).setImageResource(R.drawable.ic_guide_disable)
                            rootView.findViewById<ImageView>(R.id.guide_indicator3).setImageResource(R.drawable.ic_guide_disable)
                            rootView.findViewById<ImageView>(R.id.guide_indicator4).setImageResource(R.drawable.ic_guide_disable)
                            rootView.findViewById<ImageView>(R.id.guide_indicator5).setImageResource(R.drawable.ic_guide_selected)
                        }
                    }
                } else {
                    // For "c1", only positions 0 and 1 occur, because createPages makes at most
                    // two pages and the third dot is hidden further down.
                    when (position) {
                        0 -> {
                            rootView.findViewById<ImageView>(R.id.guide_indicator1).setImageResource(R.drawable.guide_indicator_selected)
                            rootView.findViewById<ImageView>(R.id.guide_indicator2).setImageResource(R.drawable.guide_indicator_unselected)
                            rootView.findViewById<ImageView>(R.id.guide_indicator3).setImageResource(R.drawable.guide_indicator_unselected)
                        }

                        1 -> {
                            rootView.findViewById<ImageView>(R.id.guide_indicator1).setImageResource(R.drawable.guide_indicator_unselected)
                            rootView.findViewById<ImageView>(R.id.guide_indicator2).setImageResource(R.drawable.guide_indicator_selected)
                            rootView.findViewById<ImageView>(R.id.guide_indicator3).setImageResource(R.drawable.guide_indicator_unselected)
                        }

                        2 -> {
                            rootView.findViewById<ImageView>(R.id.guide_indicator1).setImageResource(R.drawable.guide_indicator_unselected)
                            rootView.findViewById<ImageView>(R.id.guide_indicator2).setImageResource(R.drawable.guide_indicator_unselected)
                            rootView.findViewById<ImageView>(R.id.guide_indicator3).setImageResource(R.drawable.guide_indicator_selected)
                        }
                    }
                    // For example, "c2" with three pages shows the close text at position 2 and
                    // hides it at positions 0 and 1. With an empty page list the last index is -1,
                    // which no position equals.
                    if (position == viewpagers.size - 1) {
                        show(rootView.findViewById<TextView>(R.id.tv_home_guide_colose))
                    } else {
                        hide(rootView.findViewById<TextView>(R.id.tv_home_guide_colose))
                    }
                }
            }

        })

        // The dialog is dismissed before the listener runs, and the listener receives the clicked
        // close view.
        rootView.findViewById<TextView>(R.id.tv_home_guide_colose).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dismiss()
                closeListener?.onClick(v)

            }

        })

        // "c1" builds at most two pages, so the third dot is removed. GONE also frees its space in
        // the row.
        if (penModel == "c1") {
            rootView.findViewById<ImageView>(R.id.guide_indicator3).visibility = View.GONE
        }

        //设置背景透明
        dialog.window?.setBackgroundDrawable(ColorDrawable(0))
        // Together with setCancelable(false), this blocks closing by back press or by touching
        // outside. The dismiss paths set up above remain the only ways out.
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        return rootView
    }

    /**
     * Builds one page per guide step: "c1" gets 2, "c2" and "tr2" get 3, "c1_max" and "c2_525" get
     * 5. Any other model gives an empty list. Images and texts come from the connected pen (PenConfigCompat),
     * not from penModel, so the page count stops at the number of guide images that pen has.
     */
    private fun createPages(): List<View> {
        // Each branch inflates a fresh view per page. An unmatched model falls through the when,
        // so the list stays empty.
        val list = mutableListOf<View>()
        when (penModel) {
            "c1" -> {
                for (i in 0 until minOf(2, PenConfigCompat.getGuideImages(null).size)) {
                    // Inflating with a null parent means the item root's own layout_ attributes
                    // are not applied. Child views still get their params from the item's root
                    // layout.
                    val v = LayoutInflater.from(context).inflate(R.layout.dialog_viewpager_item, null, false)
                    v.findViewById<ImageView>(R.id.dialog_imageview).setImageResource(PenConfigCompat.getGuideImages(null)[i])
                    v.findViewById<TextView>(R.id.tv_guide_title).text = context?.getString(PenConfigCompat.getGuideTitles(null)[i])
                    v.findViewById<TextView>(R.id.tv_guide_content).text = context?.getString(PenConfigCompat.getGuideTexts(null)[i])
                    list.add(v)
                }
            }

            "c1_max" -> {
                for (i in 0 until minOf(5, PenConfigCompat.getGuideImages(null).size)) {
                    val v = LayoutInflater.from(context).inflate(R.layout.dialog_viewpager_item_more, null, false)
                    v.findViewById<ImageView>(R.id.dialog_imageview).setImageResource(PenConfigCompat.getGuideImages(null)[i])
                    // Only "c1_max" resizes the image. WRAP_CONTENT lets the image's own drawable
                    // size decide the view size instead of the layout's values.
                    v.findViewById<ImageView>(R.id.dialog_imageview).layoutParams.width = ConstraintLayout.LayoutParams.WRAP_CONTENT
                    v.findViewById<ImageView>(R.id.dialog_imageview).layoutParams.height = ConstraintLayout.LayoutParams.WRAP_CONTENT
                    v.findViewById<TextView>(R.id.tv_guide_title).text = context?.getString(PenConfigCompat.getGuideTitles(null)[i])
                    v.findViewById<TextView>(R.id.tv_guide_content).text = context?.getString(PenConfigCompat.getGuideTexts(null)[i])
                    list.add(v)
                }
            }

            "c2" -> {
                for (i in 0 until minOf(3, PenConfigCompat.getGuideImages(null).size)) {
                    val v = LayoutInflater.from(context).inflate(R.layout.dialog_viewpager_item, null, false)
                    v.findViewById<ImageView>(R.id.dialog_imageview).setImageResource(PenConfigCompat.getGuideImages(null)[i])
                    v.findViewById<TextView>(R.id.tv_guide_title).text = context?.getString(PenConfigCompat.getGuideTitles(null)[i])
                    v.findViewById<TextView>(R.id.tv_guide_content).text = context?.getString(PenConfigCompat.getGuideTexts(null)[i])
                    list.add(v)
                }
            }
            "c2_525" -> {
                for (i in 0 until minOf(5, PenConfigCompat.getGuideImages(null).size)) {
                    val v = LayoutInflater.from(context).inflate(R.layout.dialog_viewpager_item_more, null, false)
                    v.findViewById<ImageView>(R.id.dialog_imageview).setImageResource(PenConfigCompat.getGuideImages(null)[i])
                    v.findViewById<TextView>(R.id.tv_guide_title).text = context?.getString(PenConfigCompat.getGuideTitles(null)[i])
                    v.findViewById<TextView>(R.id.tv_guide_content).text = context?.getString(PenConfigCompat.getGuideTexts(null)[i])
                    // Here the title is re-anchored: topToTop = 0 is ConstraintLayout's parent id.
                    // The title's top is therefore pinned to the page top with a 289 margin passed
                    // through dip2px.
                    val lp = v.findViewById<TextView>(R.id.tv_guide_title).layoutParams as ConstraintLayout.LayoutParams
                    lp.topToTop = 0
                    lp.topMargin = dip2px(context!!, 289f)
                    list.add(v)
                }
            }
            "tr2" -> {
                for (i in 0 until minOf(3, PenConfigCompat.getGuideImages(null).size)) {
                    val v = LayoutInflater.from(context).inflate(R.layout.dialog_viewpager_item, null, false)
                    v.findViewById<ImageView>(R.id.dialog_imageview).setImageResource(PenConfigCompat.getGuideImages(null)[i])
                    v.findViewById<TextView>(R.id.tv_guide_title).text = context?.getString(PenConfigCompat.getGuideTitles(null)[i])
                    v.findViewById<TextView>(R.id.tv_guide_content).text = context?.getString(PenConfigCompat.getGuideTexts(null)[i])
                    list.add(v)
                }
            }
        }
        // The order of this list is the ViewPager's page order, so index i shows guide image,
        // title and text i.
        return list
    }

    fun clearViewCache() {
        viewCache?.clear()
    }

    /**
     * The base teardown runs first, and then the cache is emptied. The safe call makes this a
     * no-op while viewCache is null.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }


    companion object {
        /**
         * This is the fully qualified class name, which getClassName returns to callers.
         */
        private var className = "com.evrovan.teemo.translatepen.business.guide.ViewPagerDialog"

        fun getClassName(): String
                = className


        /**
         * The instance is returned without arguments. Pair it with setModelArguments, or the
         * dialog opens with the default layout and no pages.
         */
        fun newInstance(): ViewPagerDialog {
            return ViewPagerDialog()
        }

        /**
         * This replaces the fragment's whole arguments bundle with one holding only the model
         * string. A null fragment is silently ignored.
         */
        fun setModelArguments(fragment: Fragment?, type: String) {
            val bundle = Bundle()
            bundle.putString("bundle_key_pen_model", type)
            fragment?.arguments = bundle
        }
    }

}
