/*
 * Lets the user pick a place from a paged list and returns the choice to the caller as a result
 * intent. onCreate parses the ORIGINAL_ADDRESS extra and asks PoiSearchViewModel for data. The two
 * LiveData observers feed PoiSearchAdapter.updateData, which pins the original address as the
 * first entry for normal results but not for search results. pageIndex, totalPages and searchKey
 * are shared by the text watcher, the refresh and load-more listeners and the observers; pageIndex
 * == 0 decides whether a result replaces or extends the list. Adapter clicks fill the select*
 * fields, which the finish button writes into the result; a connectivity receiver is registered in
 * onCreate and unregistered in onDestroy.
 */
package com.evrovan.teemo.translatepen.business.shorthand.view

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.support.constraint.ConstraintLayout
import android.support.v7.app.AppCompatDelegate
import android.support.v7.util.DiffUtil
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.google.gson.Gson
import com.evrovan.teemo.log.util.hide
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.log.util.setStatusBar
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.log.util.show
import com.evrovan.teemo.translatepen.bean.PoiData
import com.evrovan.teemo.translatepen.bean.PoiJson
import com.evrovan.teemo.translatepen.bean.PoisearchData
import com.evrovan.teemo.translatepen.bean.clone
import com.evrovan.teemo.translatepen.business.BaseActivity
import com.evrovan.teemo.translatepen.business.shorthand.viewmodel.PoiSearchViewModel
import com.evrovan.teemo.translatepen.common.OnItemClickListener
import com.evrovan.teemo.translatepen.common.view.SuperEasyRefreshLayout
import com.evrovan.teemo.translatepen.util.NetworkUtils
import com.evrovan.teemo.translatepen.util.ToastUtil
import kotlinx.android.synthetic.main.activity_poisearch.*

class PoiSearchActivity: BaseActivity() {

    companion object {

        /**
         * Puts the JSON under ORIGINAL_ADDRESS, the key onCreate reads back and parses as PoiJson;
         * the result extras reach the caller only when it starts this activity for a result.
         */
        fun createIntent(context: Context, json: String) : Intent{

            return Intent(context, PoiSearchActivity::class.java)

                    .apply { putExtra("ORIGINAL_ADDRESS", json)  }
        }
    }

    // Zero-based page of the current list: reset to 0 by text edits and refresh, raised by
    // load-more, and compared with 0 by the observers to choose replace or append.
    private var pageIndex: Int = 0
    // Page count from the most recent LiveData value; load-more stops once pageIndex reaches it.
    private var totalPages = 0
    // Set only by the adapter click listener and read by the finish button; picking the top row
    // overwrites selectName only, so the coordinates and address keep their earlier values.
    private var selectLongitude = 0.0
    private var selectLatitude = 0.0
    // Parsed from the intent extra and passed to the adapter for non-search results, where it
    // becomes the pre-selected first entry.
    private var originalAddress: PoiJson? = null
    // Latest text of the search field; refresh and load-more reuse it so paging stays in the same
    // query.
    private var searchKey = ""
    private var selectName = ""
    private var selectAddress =""

    lateinit var viewModel: PoiSearchViewModel
    lateinit var adapter: PoiSearchAdapter

    private val mainHandler = MainHandler(Looper.getMainLooper())

    class MainHandler(looper: Looper) : Handler(looper) {

        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)

            when (msg?.what) {
            }

        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        setContentView(R.layout.activity_poisearch)
        // Paired with unregisterNetworkReceiver in onDestroy, so it must run once per activity
        // instance.
        registerNetworkReceiver()
        setStatusBar(this, Color.WHITE, "light")

        val origJson = intent.getStringExtra("ORIGINAL_ADDRESS")
        logDebug(this,"ORIGINAL_ADDRESS = $origJson")
        // If the extra is absent, Gson returns null and the list is shown without a pinned
        // original entry.
        originalAddress = Gson().fromJson(origJson, PoiJson::class.java)

        viewModel = ViewModelProviders.of(this).get(PoiSearchViewModel::class.java)
        // Runs before the observers are attached; LiveData still delivers its latest value when an
        // observer becomes active, so this first result is not lost.
        viewModel.loadPoiData(this)

        rv_poisearch.layoutManager = LinearLayoutManager(this)
        adapter = PoiSearchAdapter(this)
        rv_poisearch.adapter = adapter

        // Enters search mode; the network toast only warns and does not stop the switch, and
        // srl_poi is re-anchored below the search header so the list stays under the visible
        // header.
        cl_poisearch_entry.setOnClickListener {
            //此处添加搜索的界面
            if (!NetworkUtils.isNetworkAvailable()) {
                ToastUtil.showWithDuration(this, getString(R.string.net_error_when_get_address), Toast.LENGTH_SHORT)
            }
            hide(cl_poisearch_entryheader)
            show(cl_poisearch_searchheader)
            showKeyboard(et_poisearch)
            (srl_poi.layoutParams as ConstraintLayout.LayoutParams).topToBottom = R.id.cl_poisearch_searchheader
        }
        // Clearing the text fires afterTextChanged first, which resets pageIndex and reloads page
        // 0 with an empty key; then the entry header and layout anchor are restored.
        tv_poisearch_cancle.setOnClickListener {
            et_poisearch.setText("")
            show(cl_poisearch_entryheader)
            hide(cl_poisearch_searchheader)
            (srl_poi.getLayoutParams() as  ConstraintLayout.LayoutParams).topToBottom = R.id.cl_poisearch_entryheader
            hideKeyboard()
        }
        // Closing goes through onBackPressed, so the caller gets an empty POI_SEARCH rather than
        // the current selection.
        tv_poisearch_close.setOnClickListener {
            onBackPressed()
        }

        // Returns the current selection as four extras; if nothing was clicked, selectName is
        // empty and both coordinates are 0.0.
        tv_poisearch_finish.setOnClickListener {
            val intent = Intent()
            logDebug(this,"finish selectKey = $selectName , selectLongitude = $selectLongitude , selectLatitude = $selectLatitude , selectAddress =$selectAddress")
            intent.putExtra("POI_SEARCH", selectName)
            intent.putExtra("POI_LONGITUDE", selectLongitude)
            intent.putExtra("POI_LATITUDE", selectLatitude)
            intent.putExtra("POI_ADDRESS", selectAddress)
            setResult(Activity.RESULT_OK,intent)
            finish()
        }

        // Every change, including setText("") from the cancel and clear buttons, triggers a fresh
        // page-0 load with the new key.
        et_poisearch.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {  }

                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {  }

                override fun afterTextChanged(p0: Editable?) {
                    if (p0 != null) {
                        searchKey = p0.toString()
                        if (searchKey.length > 0) {
                            show(iv_poisearch_clear)
                        } else {
                            hide(iv_poisearch_clear)
                        }
                        pageIndex = 0
                        viewModel.loadPoiData(this@PoiSearchActivity, 0, searchKey)
                    }
                }
            })

        // Goes through the text watcher, so clearing also hides this icon and reloads page 0.
        iv_poisearch_clear.setOnClickListener {
            et_poisearch.setText("")
        }



        // After a 1000 ms delay the spinner stops and the page advances only while below
        // totalPages; with totalPages = 3 and pageIndex = 2, pageIndex becomes 3, no load happens
        // and the "no more" toast shows, and every later pull just shows the toast.
        srl_poi.setOnLoadMoreListener (object : SuperEasyRefreshLayout.OnLoadMoreListener{
            override fun onLoadMore() {
                Handler().postDelayed({
                    srl_poi.finishLoadMore()
                    if (pageIndex < totalPages) {
                        pageIndex++
                    }
                    if (pageIndex < totalPages) {
                        viewModel.loadPoiData(this@PoiSearchActivity, pageIndex, searchKey)
                    } else {
                        Toast.makeText(application, getString(R.string.not_more), Toast.LENGTH_SHORT).show()
                    }
                }, 1000)

            }

        })

        srl_poi.setOnRefreshListener(object :SuperEasyRefreshLayout.OnRefreshListener{
            override fun onRefresh() {
                // After 2000 ms the spinner stops and the list restarts from page 0 with the
                // current search key.
                Handler().postDelayed({
                    srl_poi.setRefreshing(false)
                    pageIndex = 0
                    viewModel.loadPoiData(this@PoiSearchActivity, 0, searchKey)
                },2000)
            }
        })
        // Normal results: replaces the list when pageIndex is 0 and appends otherwise, with the
        // original address pinned; an empty page shows the server error toast.
        viewModel.poiLiveData.observe(this, Observer {
            if (it != null) {
                logDebug(this,"totalPage = ${it.pageCount}")
                totalPages = it.pageCount
                adapter.updateData(it.pois,originalAddress,pageIndex==0)
                if (it.pois.size == 0) {
                    ToastUtil.showWithDuration(this,getString(R.string.server_error_when_get_address), Toast.LENGTH_SHORT)
                }
            }
        })

        // Search results pass no original address and set isSearch, so nothing is pinned and an
        // empty result shows no toast.
        viewModel.searchLiveData.observe(this, Observer {
            if (it != null) {
                logDebug(this,"totalPage = ${it.pageCount}")
                totalPages = it.pageCount
                adapter.updateData(it.pois, null, pageIndex==0,true)
            }
        })

        // A null item means the top row was tapped; only in search mode (entry header hidden,
        // search header shown) does a tap finish immediately, otherwise it just records the choice
        // for the finish button.
        adapter.clickListener = object : OnItemClickListener<PoiData>{
            override fun onItemClick(t: PoiData?) {
                if (t == null) {
                    logDebug(this@PoiSearchActivity,"select NULL")
                    selectName = "NULL"
                    if (!cl_poisearch_entryheader.isShown) {
                        if (cl_poisearch_searchheader.isShown) {
                            hideKeyboard()
                            tv_poisearch_finish.callOnClick()
                        }
                    }
                } else {
                    logDebug(this@PoiSearchActivity, "select poi : selectKey = ${t.name} ,selectLongitude = ${t.longitude}" +
                            " ,selectLatitude = ${t.latitude} ,selectAddress = ${t.address}")
                    selectName = t.name
                    selectLongitude = t.longitude
                    selectLatitude = t.latitude
                    selectAddress = t.address
                    if (!cl_poisearch_entryheader.isShown) {
                        if (cl_poisearch_searchheader.isShown) {
                            hideKeyboard()
                            tv_poisearch_finish.callOnClick()
                        }
                    }
                }

            }

        }

    }

    // Always RESULT_OK; the caller can tell a cancel apart only by the empty POI_SEARCH value.
    override fun onBackPressed() {
        logDebug(this,"cancle poi search")
        setResult(Activity.RESULT_OK,Intent().putExtra("POI_SEARCH", ""))
        finish()
    }

    // Adapter position 0 is a fixed top row, and data[i] is shown at position i + 1; data holds
    // clones of what updateData receives.
    class PoiSearchAdapter(private val context: Context, private val data: ArrayList<PoiData> = ArrayList()): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * Returned by getItemViewType for position 0; every other position uses itemViewType.
         */
        private var topViewType = 0
        private val itemViewType = 1
        /**
         * True when the top row counts as selected; it drives nullImage and is cleared by any item
         * tap.
         */
        private var topChecked = false
        /**
         * Must be assigned before the first tap, since both row listeners call it directly; the
         * activity assigns it at the end of onCreate.
         */
        lateinit var clickListener: OnItemClickListener<PoiData>

        class PoiSearchViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val nameView = itemView.findViewById<TextView>(R.id.tv_poisearch_poi)
            val addressView = itemView.findViewById<TextView>(R.id.tv_poisearch_poi_detail)
            val selectView = itemView.findViewById<ImageView>(R.id.iv_poisearch_select)
            val itemLayout = itemView.findViewById<ConstraintLayout>(R.id.cl_poisearch_item)
        }

        class PoiSearchTopViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
            private val nullText = itemView.findViewById<TextView>(R.id.tv_poisearch_null)
            val topLayout = itemView.findViewById<ConstraintLayout>(R.id.cl_poisearch_top)
            val nullImage = itemView.findViewById<ImageView>(R.id.iv_poisearch_null)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            if (viewType == topViewType) {
                return PoiSearchTopViewHolder(LayoutInflater.from(context).inflate(R.layout.item_poisearch_top,parent,false))
            }
            return PoiSearchViewHolder(LayoutInflater.from(context).inflate(R.layout.item_poisearch,parent,false))
        }

        override fun getItemCount(): Int {
            // One extra slot for the top row, so an empty list still shows that row.
            return data.size + 1
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
          if (holder is PoiSearchViewHolder) {
              //第0个位置留给头部，所以要减1
              val position = position - 1
              val data = data[position]
              holder.addressView.text = data.address
              holder.nameView.text = data.name
              if (data.isSeleted) {
                  show(holder.selectView)
              } else {
                  hide(holder.selectView)
              }

              // Clears every other selection so at most one item is marked, then rebinds all rows
              // so the check icons and top row refresh before the activity is told.
              holder.itemLayout.setOnClickListener {

                  for (poi in this.data) {
                      poi.isSeleted = false
                  }
                  this.data[position].isSeleted = true
                  topChecked = false
                  notifyDataSetChanged()
                  clickListener.onItemClick(this.data[position])
              }
          } else if (holder is PoiSearchTopViewHolder) {
              // The empty-state image shows when the top row is selected or there is no data; it
              // is hidden only when an item can be selected and the top row is not.
              if (!topChecked && data.isNotEmpty()) {
                  hide(holder.nullImage)
              } else {
                  show(holder.nullImage)
              }

              // Unmarks every item and reports null, which the activity treats as selecting the
              // top row.
              holder.topLayout.setOnClickListener {
                  for (poi in this.data) {
                      poi.isSeleted = false
                  }
                  topChecked = true
                  notifyDataSetChanged()
                  clickListener.onItemClick(null)
              }
          }
        }

        override fun getItemViewType(position: Int): Int {
            if (position == 0) {
                return topViewType
            } else {
                return itemViewType
            }
        }

        //originalPoiJson 是根据地址获取到的需要设置在第一位的位置
        fun updateData(newData: ArrayList<PoiData>, originalPoiJson: PoiJson? , isFirstPage: Boolean = false, isSearch:Boolean = false) {
            // Items are copied with clone() so selection flags set here are kept apart from the
            // list the caller passed in.
            logDebug(this,newData.size.toString())
            val copyData = ArrayList<PoiData>(newData.size)

            for (poi in newData) {
                copyData.add(poi.clone())
            }
            //用DiffUtil比较新旧数据，经纬度相同视为同一项
            DiffUtil.calculateDiff(object : DiffUtil.Callback() {
                override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                   return data[oldItemPosition].longitude == newData[newItemPosition].longitude &&
                            data[oldItemPosition].latitude == newData[newItemPosition].latitude
                }

                override fun getOldListSize(): Int {
                    return data.size
                }

                override fun getNewListSize(): Int {
                    return newData.size
                }

                override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                    val oldOne = data[oldItemPosition]
                    val newOne = copyData[newItemPosition]
                    return (oldOne.name == newOne.name)&&(oldOne.address == newOne.address)&&(oldOne.isSeleted == newOne.isSeleted)
                }
            }).dispatchUpdatesTo(this)

            // A first page replaces the list: for normal results a non-null original is inserted
            // at index 0 already selected, and a null original leaves the top row checked; search
            // results leave it unchecked.
            if (isFirstPage) {
                data.clear()
                //搜索结果不添加原始地址
                if(!isSearch) {
                    if (originalPoiJson != null) {
                        data.add(0,PoiData(originalPoiJson.name,originalPoiJson.longitude, originalPoiJson.latitude, originalPoiJson.address, true))
                        topChecked = false
                    } else {
                        topChecked = true
                    }
                } else {
                    topChecked = false
                }
            }

            // Runs on every non-search page, dropping items whose name equals the original's so
            // the pinned entry is not listed twice.
            if (originalPoiJson != null && !isSearch){
                copyData.removeAll { originalPoiJson.name == it.name }
            }
            data.addAll(copyData)
            notifyDataSetChanged()

        }

    }

    // Focus must be enabled and taken before showSoftInput, or the input method has no focused
    // view to attach to.
    private fun showKeyboard(search: EditText) {

        search.isFocusable = true
        search.isFocusableInTouchMode = true
        search.requestFocus()
        val inputManager = search.context
                .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        inputManager.showSoftInput(search, 0)
    }

    // Uses the search field's window token; HIDE_NOT_ALWAYS does not close a keyboard the user
    // opened explicitly.
    private fun hideKeyboard() {
        val manager = getSystemService(Context.INPUT_METHOD_SERVICE)
        (manager as InputMethodManager).hideSoftInputFromWindow(et_poisearch.windowToken,InputMethodManager.HIDE_NOT_ALWAYS)

    }

    // Only reacts to CONNECTIVITY_ACTION, showing a toast when the network is lost and just
    // logging when it is back.
    private  val networkReceiver = object : BroadcastReceiver() {
        override fun onReceive(p0: Context?, p1: Intent?) {
            val action = p1?.action
            if (action == ConnectivityManager.CONNECTIVITY_ACTION) {
               if (!NetworkUtils.isNetworkAvailable()) {
                   logDebug(this,"networkAvailable = ${NetworkUtils.isNetworkAvailable()} ")
                   ToastUtil.showWithDuration(this@PoiSearchActivity, getString(R.string.net_error_when_get_address), Toast.LENGTH_SHORT)
               } else {
                   logDebug(this,"networkAvailable = ${NetworkUtils.isNetworkAvailable()} ")
               }
            }
        }

    }

    private fun registerNetworkReceiver() {
        val intentFilter = IntentFilter()
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        registerReceiver(networkReceiver, intentFilter)
    }

    private fun unregisterNetworkReceiver() {
        unregisterReceiver(networkReceiver)
    }

    // Balances the registration in onCreate so the receiver does not outlive the activity.
    override fun onDestroy() {
        super.onDestroy()
        unregisterNetworkReceiver()
    }


}
