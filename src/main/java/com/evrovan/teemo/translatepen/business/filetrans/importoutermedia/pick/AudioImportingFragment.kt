/*
 * Lists device audio from MediaStoreAudioLoader for the user to pick and hands the chosen files on
 * for import. initViews wires the adapter, the loader's LiveData and the import button, then shows
 * a loading dialog that the first delivered result closes. The adapter's selection count enables
 * or disables the import button. Pressing import checks storage permissions and asks for them on
 * API 23 and up. It then turns each selected entity's path into a file Uri and passes the list to
 * FileReceiverManager.
 */
package com.evrovan.teemo.translatepen.business.filetrans.importoutermedia.pick

import android.Manifest
import android.arch.lifecycle.Observer
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.evrovan.teemo.log.util.logWarn
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.business.filetrans.base.BaseMVPFragment
import com.evrovan.teemo.translatepen.business.filetrans.importoutermedia.FileReceiverManager
import com.evrovan.teemo.translatepen.business.filetrans.lifecycle.DialogVisibilityListener
import com.evrovan.teemo.translatepen.util.PermissionRequester

class AudioImportingFragment : BaseMVPFragment() {

    private lateinit var recyclerView: RecyclerView
    private lateinit var importButton: TextView
    private var loadingDialog: MaterialDialog? = null

    var adapter: MediaStoreAudioAdapter? = null

    private lateinit var presenter: MediaStoreAudioLoader

    override fun getLayoutId(): Int {
        return R.layout.fragment_audio_importing
    }

    /**
     * Matched in onRequestPermissionsResult to recognise the answer to this fragment's own
     * request.
     */
    private val permissionRequestCode = 0x1080

    override fun initViews(rootView: View) {
        recyclerView = rootView.findViewById(R.id.audio_importing_recycler_view)
        importButton = rootView.findViewById(R.id.audio_importing_perform_importing_action)

        adapter = MediaStoreAudioAdapter()
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.setWillNotDraw(false)

        val presented = MediaStoreAudioLoader(context!!)
        presenter = presented
        presented.resultData.observe(this, Observer { list ->
            if (list != null) {
                // Compares ids by position: old ids [4, 7] and new ids [4, 9] differ at index 1,
                // so setData runs, and a size change alone also triggers it. An identical id order
                // skips the redraw.
                val oldList = adapter!!.entities

                // Only if the data changed, refresh the adapter
                var same = (oldList.size == list.size)
                if (same) {
                    for (index in list.indices) {
                        val newEntity = list[index]
                        val oldEntity = oldList[index]
                        if (newEntity.id == oldEntity.id) {
                            // same entity
                        } else {
                            same = false
                            break
                        }
                    }
                }
                if (!same) {
                    adapter!!.setData(list)
                }
            }

            // Runs on every delivery, a null list included, so the loading dialog closes after the
            // first result.
            hideLoading()

        })

        importButton.setOnClickListener {
            if (ContextCompat.checkSelfPermission(activity!!, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(activity!!, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                importSelectedFiles()
                return@setOnClickListener
            }

            // Below API 23 permissions are granted at install, so the import goes ahead without
            // asking.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE), permissionRequestCode)
                return@setOnClickListener
            } else {
                importSelectedFiles()
            }
        }
        adapter!!.selectedCountData.observe(this, selectionObserver)

        showLoading(getString(R.string.loading_))
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == permissionRequestCode) {
            // Only the first result, the write permission, decides. A denial or an empty result
            // from a cancelled request shows the permission advice instead.
            if (
            grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                importSelectedFiles()
                return
            } else {
                PermissionRequester().showPermissionAdvice(activity!!, 2)
            }
        }
    }

    private fun importSelectedFiles() {
        // An empty selection yields null, so nothing is handed to FileReceiverManager.
        val selected = adapter?.let {
            if (it.selectedIds.size == 0) {
                return@let null
            }
            it.copySelectedEntities()
        }
        selected?.let {
            val list = mutableListOf<Uri>()
            it.forEach {
                val uri = it.data
                val transUri = toFileUri(uri)
                if (transUri == null) {
                    logWarn("importFile uri is null")
                } else {
                    list.add(transUri)
                }
            }
            // Uris whose conversion returned null are logged and left out, so the list may be
            // shorter than the selection.
            FileReceiverManager.getInstance().handleTransferFile(list)
        }
    }

    private val selectionObserver = Observer<Int> {
        if (it != null) {
            // A count of zero disables the button, and any other count enables it.
            importButton.isEnabled = (it != 0)
        }
    }

    override fun performDestroyView() {
        // Detaches the selection observer registered in initViews so it stops touching
        // importButton once the view is gone.
        adapter!!.selectedCountData.removeObserver(selectionObserver)
    }

    fun toFileUri(path: String): Uri? {
        return Uri.parse("file://${path}")
    }

    override fun getPresenter(): DialogVisibilityListener {
        return presenter
    }

    fun showLoading(msg: String) {
        // Builds the dialog lazily as an indeterminate, non-cancelable progress dialog. A later
        // call reuses it and only updates the message.
        if (loadingDialog == null) {
            loadingDialog = MaterialDialog.Builder(activity!!).content(msg).progress(true, 0).cancelable(false).build()
        }
        loadingDialog?.setCancelable(false)
        loadingDialog?.setContent(msg)
        loadingDialog?.show()
    }

    fun hideLoading() {
        loadingDialog?.dismiss()
        // Clearing the field makes the next showLoading build a fresh dialog.
        loadingDialog = null
    }

    companion object {
        val TAG = "audio_importing_fragment"
    }
}
