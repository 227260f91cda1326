/*
 * Hosts the audio picking screen. It sets the layout and a light status bar, titles the header and
 * places one AudioImportingFragment in audio_importing_root. The back arrow and the back key both
 * just finish the activity.
 */
package com.evrovan.teemo.translatepen.business.filetrans.importoutermedia.pick

import android.os.Bundle
import android.support.v4.app.Fragment
import android.widget.ImageView
import android.widget.TextView
import com.evrovan.teemo.log.util.setStatusBar
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.business.filetrans.base.BaseActivityWithFileReceiverAware
import com.evrovan.teemo.translatepen.business.filetrans.fragments.FragmentFinder

class AudioImportingActivity : BaseActivityWithFileReceiverAware() {

    lateinit var audioImportingFragment: AudioImportingFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.content_audio_importing)
        setStatusBar(-1, "light")
        val headerTitle = findViewById<TextView>(R.id.header_tv_title)
        headerTitle.text = getString(R.string.import_title)
        findViewById<ImageView>(R.id.iv_header_left).setOnClickListener {
            onBackPressed()
        }
        // Reuses a fragment already present under AudioImportingFragment.TAG, as after recreation,
        // rather than building another. The factory is used only when none exists.
        audioImportingFragment = FragmentFinder.findOrCreateFragment(supportFragmentManager, AudioImportingFragment.TAG, AudioImportingFragmentFactory()) as AudioImportingFragment
        // Only a fresh fragment is added, because adding one that is already attached throws.
        if (!audioImportingFragment.isAdded) {
            supportFragmentManager.beginTransaction()
                    .add(R.id.audio_importing_root, audioImportingFragment, AudioImportingFragment.TAG)
                    .commit()
        }
    }

    override fun onBackPressed() {
        // Finishes directly instead of calling super, so nothing on the back stack is popped
        // first.
        this@AudioImportingActivity.finish()
    }

    companion object {
    }

    class AudioImportingFragmentFactory : FragmentFinder.FragmentCreator<Fragment> {
        override fun create(): Fragment {
            return this.createFragment()
        }

        private fun createFragment(): AudioImportingFragment {
            return AudioImportingFragment()
        }
    }
}
