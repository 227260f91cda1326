/*
 * Holds the list screen's state as LiveData for the activity: the rows, a failure message, a
 * loading flag and the tapped position. Every update uses postValue, so it reaches observers later
 * on the main thread.
 */
package com.evrovan.teemo.translatepen.business.home.view

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData

import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.analytics.APIManager
import com.evrovan.teemo.translatepen.bean.CareerDatail
import com.evrovan.teemo.translatepen.manager.UserManager
import com.evrovan.teemo.translatepen.util.TimeUtils

class ListSelectViewModel(application:Application):AndroidViewModel(application) {
    val careers = MutableLiveData<ArrayList<CareerDatail>>()
    val errorMessage = MutableLiveData<String>()
    val loading = MutableLiveData<Boolean>()
    val selectedPosition = MutableLiveData<Int>()
    /**
     * Loading turns true here, but only a failure sets it false. A success just posts the list,
     * and the careers observer closes the dialog.
     */
    fun loadCareers(){
        loading.postValue(true)
        val succ: (list: ArrayList<CareerDatail>) -> Unit = { list ->
            careers.postValue(list)
        }
        val failed:(String) -> Unit = {msg -> errorMessage.postValue(msg)
            loading.postValue(false)}
        APIManager.getInstance().getCareerList(getApplication(), UserManager.getInstance().token,succ,failed)
    }

    fun loadGenders(){
        // Genders are two local entries with ids 1 and 2, and loading is left untouched.
        val gList = arrayListOf<CareerDatail>()
        val g1 = CareerDatail(1, TimeUtils.getString(R.string.male))
        val g2 = CareerDatail(2, TimeUtils.getString(R.string.female))
        gList.add(g1)
        gList.add(g2)
        careers.postValue(gList)
    }

    fun selectPosition(position: Int){
        selectedPosition.postValue(position)
    }
}
