/*
 * Shows a single-choice list, either careers fetched through ListSelectViewModel or two fixed
 * gender entries, and returns the chosen entry to the caller. The caller's extras pick the
 * category and the current choice. onCreate wires MyAdapter, starts the matching load and observes
 * the view model's LiveData, which feeds rows into the adapter. A row tap and the back icon both
 * go through exitWithResult, which packs the choice into the result and finishes.
 */
package com.evrovan.teemo.translatepen.business.home.view

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.v7.util.DiffUtil
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.evrovan.teemo.log.util.WrapLinearLayoutManager
import com.evrovan.teemo.log.util.getLoadingDialog
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.log.util.setStatusBar
import com.evrovan.teemo.log.util.toast
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.bean.CareerDatail
import com.evrovan.teemo.translatepen.business.BaseActivity
import kotlinx.android.synthetic.main.activity_listselect.*

class ListSelectActivity : BaseActivity() {
    lateinit var listViewModel: ListSelectViewModel
    var selectStr: String = ""
    var careerId = 0
    lateinit var cateGory:String
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_listselect)
        setStatusBar()
        // Both extras must be present, because assigning a missing (null) extra to these non-null
        // properties throws.
        cateGory = intent.getStringExtra("category")
        selectStr = intent.getStringExtra("selectStr")
        listViewModel = ViewModelProviders.of(this).get(ListSelectViewModel::class.java)
        val loadingDialog = getLoadingDialog(this,getString(R.string.loading))
        loadingDialog.show()


        // A tap stores the entry's name and id in the fields that exitWithResult reads, posts the
        // position for the highlight, then exits at once.
        val myAdapter = MyAdapter { careerDetail: CareerDatail, position: Int ->
            selectStr = careerDetail.name
            careerId = careerDetail.id
            listViewModel.selectPosition(position)
            exitWithResult()
        }


        rv_listselect_list.layoutManager = WrapLinearLayoutManager(this)
        rv_listselect_list.adapter = myAdapter
        // Any other category leaves the title unset and starts no load, so the loading dialog
        // stays up.
        if(cateGory == "career"){
            tv_listselect_title.text = getString(R.string.career)
            listViewModel.loadCareers()
        }else if(cateGory == "gender"){
            tv_listselect_title.text = getString(R.string.gender)
            listViewModel.loadGenders()
        }
        // The previous choice is marked by name before any rows exist, and MyAdapter matches the
        // name as rows are bound later.
        if(!TextUtils.isEmpty(selectStr)){
            myAdapter.setSelectedName(selectStr)
        }
        listViewModel.careers.observe(this, object :Observer<ArrayList<CareerDatail>>{
            override fun onChanged(careers: ArrayList<CareerDatail>?) {
                careers?.let {
                    c -> logDebug(this@ListSelectActivity,"observe size = ${c.size}")
                    loadingDialog.dismiss()
                     myAdapter.updateData(c)
                    myAdapter.notifyDataSetChanged()
                }

            }
        })

        // A failed career request ends the loading and says why.
        listViewModel.loading.observe(this, Observer { if (it == false) loadingDialog.dismiss() })
        listViewModel.errorMessage.observe(this, Observer { it?.let { msg -> toast(msg) } })

        iv_listselect_back.setOnClickListener {
            exitWithResult()
        }
        listViewModel.selectedPosition.observe(this,object :Observer<Int>{
            override fun onChanged(p: Int?) {
                myAdapter.setSelectedPosition(p)
            }

        })
    }

    // Careers return code 1002 plus careerId, and genders return code 1001 with only the name. Any
    // other category sets no result. On back without a tap, selectStr is still the incoming value
    // and careerId is still 0.
    private fun exitWithResult(){
        var intent = Intent()
        intent.putExtra("selectresult",selectStr)
        if(cateGory == "career"){
            intent.putExtra("careerId",careerId)
            setResult(1002,intent)
        }else if(cateGory == "gender"){
            setResult(1001,intent)
        }
        finish()

    }

    companion object


    class MyAdapter(private var mDataset:ArrayList<CareerDatail> = arrayListOf(),var onClick:(careerDetail:CareerDatail,position:Int)->Unit) : RecyclerView.Adapter<MyAdapter.SimpleViewHolder>() {
        /**
         * -1 matches no row until a position is posted, and a null from the observer also matches
         * none.
         */
        private var selectedPosition:Int? = -1
        private var selectedName:String = ""
        fun setSelectedPosition(p:Int?){
            selectedPosition = p
            notifyDataSetChanged()
        }

        fun setSelectedName(str:String){
            selectedName = str
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SimpleViewHolder {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.item_layout_list, parent, false)
            return SimpleViewHolder(v)
        }

        override fun onBindViewHolder(viewHolder: SimpleViewHolder, position: Int) {
            val item = mDataset[position]
            viewHolder.tv_title.text = item.name
            // A row is marked if it is the tapped position or if its name equals the incoming
            // name, so two rows can show the arrow. For example, an incoming name at row 0 and a
            // tap on row 2 mark both.
            if(position == selectedPosition || selectedName.equals(item.name)){
                viewHolder.arrow.visibility = View.VISIBLE
            }else{
                viewHolder.arrow.visibility = View.INVISIBLE
            }
            viewHolder.itemView.setOnClickListener {
                onClick(item,position)
            }
        }

        override fun getItemCount(): Int {
            return mDataset.size
        }

        class SimpleViewHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var tv_title = itemView.findViewById<TextView>(R.id.tv_title)
            var arrow = itemView.findViewById<ImageView>(R.id.iv_arrow)
        }

        /**
         * Each item is copied so the adapter keeps its own objects. The old and new lists are then
         * diffed while mDataset still holds the old rows: items are the same when their ids match,
         * and contents are the same when id and name both match. The copies are swapped in only
         * after dispatching. For example, old ids [1,2] and new ids [2,3] give one removal and one
         * insertion, and id 2 is unchanged.
         */
        fun updateData(_newData:ArrayList<CareerDatail>){
            val tmp = ArrayList<CareerDatail>( _newData.size)
            _newData.forEach {
                tmp.add(it.copy())
            }
            val diffUtil = DiffUtil.calculateDiff(object : DiffUtil.Callback(){
                override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                    return mDataset[oldItemPosition].id == tmp[newItemPosition].id
                }

                override fun getOldListSize(): Int {
                    return mDataset.size
                }

                override fun getNewListSize(): Int {
                    return tmp.size
                }

                override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean{
                    val a= mDataset[oldItemPosition]
                    val b = tmp[newItemPosition]
                    return (a.id == b.id &&  a.name == b.name)
                }


            })

            diffUtil.dispatchUpdatesTo(this)
            mDataset.clear()
            mDataset.addAll(tmp)
        }



    }
}
