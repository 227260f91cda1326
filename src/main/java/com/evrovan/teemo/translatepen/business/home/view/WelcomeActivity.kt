/*
 * Shows a full-screen splash made of up to three animated panels, then opens HomeActivity.
 * onCreate picks the path. A locale other than Locale.CHINA goes straight to navToMain. With no
 * stored token, all three panels play in sequence, each one started by a handler post 1600 ms into
 * the previous one. With a token, one randomly chosen panel plays alone. The playWelcomeStyle
 * methods share the handler and randomTexts, the last animation to run calls navToMain from its
 * end listener, and onDestroy drops any pending posts.
 */
package com.evrovan.teemo.translatepen.business.home.view

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.constraint.ConstraintLayout
import android.text.TextUtils
import android.view.Window
import android.view.WindowManager
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import com.evrovan.teemo.log.util.hide
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.log.util.show
import com.evrovan.teemo.translatepen.business.BaseActivity
import com.evrovan.teemo.translatepen.manager.LoginService
import com.evrovan.teemo.translatepen.manager.UserListener
import com.evrovan.teemo.translatepen.manager.UserManager
import com.evrovan.teemo.translatepen.room.User
import com.evrovan.teemo.translatepen.util.LocaleUtil
import com.evrovan.teemo.translatepen.util.ThreadUtil
import org.json.JSONObject
import java.util.Locale
import java.util.Random

class WelcomeActivity : BaseActivity() {
    /**
     * Set only on the no-token path, with three distinct captions taken from textDrawables.
     * Indexes 0, 1 and 2 label panels 1, 2 and 3. Every call with finishToMain false reads it, so
     * it must be filled before playWelcomeStyle1(false) runs.
     */
    lateinit var randomTexts: List<Int>
    /**
     * Pool of seven captions from which the sequential splash draws three.
     */
    private val textDrawables: List<Int> = listOf(
            R.drawable.text_welcome_ink,
            R.drawable.text_welcome_light,
            R.drawable.text_welcome_road,
            R.drawable.text_welcome_study,
            R.drawable.text_welcome_victory,
            R.drawable.text_welcome_work,
            R.drawable.text_welcome_writer
    )

    /**
     * For a panel played alone, bgImagesN and textImagesN at the same index form a fixed pair;
     * e.g. index 1 for panel 1 gives bg_welcome1_2 with text_welcome_light.
     */
    private val bgImages1 = intArrayOf(R.drawable.bg_welcome1_1, R.drawable.bg_welcome1_2, R.drawable.bg_welcome1_3)
    private val textImages1 = intArrayOf(R.drawable.text_welcome_road, R.drawable.text_welcome_light, R.drawable.text_welcome_light)
    private val bgImages2 = intArrayOf(R.drawable.bg_welcome2_1, R.drawable.bg_welcome2_2, R.drawable.bg_welcome2_3)
    private val textImages2 = intArrayOf(R.drawable.text_welcome_study, R.drawable.text_welcome_victory, R.drawable.text_welcome_writer)
    private val bgImages3 = intArrayOf(R.drawable.bg_welcome3_1, R.drawable.bg_welcome3_2, R.drawable.bg_welcome3_3)
    private val textImages3 = intArrayOf(R.drawable.text_welcome_ink, R.drawable.text_welcome_writer, R.drawable.text_welcome_work)

    /**
     * Bound to the main looper so the delayed panel switches run on the UI thread; onDestroy can
     * remove them through this handler.
     */
    private val handler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //去除标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE)
//全屏显示
        window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_welcome)
        val locale = LocaleUtil.currentLocale()
        // Any locale other than Locale.CHINA skips the splash; the return stops the code below
        // from starting animations on an activity that is already finishing.
        if(locale != Locale.CHINA ){
            navToMain()
            return
        }

        if (TextUtils.isEmpty(UserManager.getInstance().token)) {
            // A shuffled copy of the seven captions, of which the first three are kept, so no
            // caption repeats within one run.
            randomTexts = textDrawables.shuffled().take(3)
            //播放第一组动画
            playWelcomeStyle1(false)
        } else {
            // nextInt(3) yields 0 to 2, and the +1 maps it onto the three branches with equal
            // chance.
            when (Random().nextInt(3) + 1) {
                1 -> {
                    playWelcomeStyle1(true)
                }
                2 -> {
                    playWelcomeStyle2(true)
                }

                3 -> {
                    playWelcomeStyle3(true)
                }
            }
        }

    }

    override fun onDestroy() {
        // Removes the pending postDelayed steps of the sequence, so no next panel starts or calls
        // findViewById after the activity is destroyed.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    fun loginWithWeixin() {
        ThreadUtil.runInBackground{
            LoginService.INSTANCE.loginWithJson(this, "weixin", JSONObject("""{"tiny_avatar":null,"uniqname":"测试用户","gender":1,"open_id":"OPEN_ID_PLACEHOLDER","city":"","isNew":"false","userid":"USER_ID_PLACEHOLDER@weixin.sohu.com","uid":"USER_ID_PLACEHOLDER","large_avatar":null,"province":"","sgunionid":"SG_UNION_ID_PLACEHOLDER","sgid":"SGID_PLACEHOLDER","sec_mobile":"130xxxxx000","mid_avatar":null}"""),
                    object : UserListener{
                        override fun onUserChanged(user: User) {
                        }

                        override fun onSettingChanged(msg: String, code: String) {
                        }
                    })
        }

    }

    /**
     * 播放第一组开屏动画
     * @param finishToMain 直接全部播放完，进main
     */
    private fun playWelcomeStyle1(finishToMain: Boolean){
        // When panel 1 plays alone, one shared index keeps background and caption matched and the
        // other two panels are hidden. In sequence mode each background is picked on its own and
        // the caption comes from randomTexts[0].
        if (finishToMain) {
            val randomIndex = Random().nextInt(3)
            findViewById<ImageView>(R.id.tv_welcome1).setImageResource(textImages1.get(randomIndex))
            findViewById<ImageView>(R.id.iv_welcome1).setImageResource(bgImages1.get(randomIndex))
            findViewById<ConstraintLayout>(R.id.cl_welcome_2).hide()
            findViewById<ConstraintLayout>(R.id.cl_welcome_3).hide()
        } else {
            findViewById<ImageView>(R.id.iv_welcome1).setImageResource(bgImages1.get(Random().nextInt(3)))
            findViewById<ImageView>(R.id.iv_welcome2).setImageResource(bgImages2.get(Random().nextInt(3)))
            findViewById<ImageView>(R.id.iv_welcome3).setImageResource(bgImages3.get(Random().nextInt(3)))
            findViewById<ImageView>(R.id.tv_welcome1).setImageResource(randomTexts[0])
        }

        val animatorSet = AnimatorSet()
        // All animators run together for 1800 ms on a linear curve: the panel dims to 0.8 and the
        // background zooms by 10%. In sequence mode the caption also fades to 0.1, so it is nearly
        // gone when panel 2 takes over.
        if (finishToMain) {
            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(findViewById<ConstraintLayout>(R.id.cl_welcome_1), "alpha", 1.0f, 0.8f),
                    ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.iv_welcome1), "scaleX", 1.0f, 1.1f),
                    ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.iv_welcome1), "scaleY", 1.0f, 1.1f)
            )
        } else {
            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(findViewById<ConstraintLayout>(R.id.cl_welcome_1), "alpha", 1.0f, 0.8f),
                    ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.tv_welcome1), "alpha", 1.0f, 0.1f),
                    ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.iv_welcome1), "scaleX", 1.0f, 1.1f),
                    ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.iv_welcome1), "scaleY", 1.0f, 1.1f)
            )
        }
        animatorSet.duration = 1800
        animatorSet.interpolator = LinearInterpolator()
        animatorSet.start()
        animatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                //还原
                findViewById<ConstraintLayout>(R.id.cl_welcome_1).clearAnimation()
                findViewById<ImageView>(R.id.iv_welcome1).clearAnimation()
                findViewById<ImageView>(R.id.tv_welcome1).clearAnimation()

                // Only the panel played alone leaves from here; in sequence mode panel 3
                // navigates.
                if (finishToMain) {
                    navToMain()
                }
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {

            }
        })

        //outAnimate
        if (!finishToMain) {
            // Fires 200 ms before this 1800 ms animation ends, so panel 2 starts while panel 1 is
            // still fading. Panel 2's caption is set just before it plays.
            handler.postDelayed({
                findViewById<ImageView>(R.id.tv_welcome2).setImageResource(randomTexts[1])
                playWelcomeStyle2(false)
            }, 1600)
        }
    }

    /**
     * 播放第二组开屏动画
     * @param finishToMain 直接全部播放完，进main
     */
    private fun playWelcomeStyle2(finishToMain: Boolean){

        // Playing alone, panel 2 is shown explicitly with a matched background and caption, and
        // the other panels are hidden.
        if (finishToMain) {
            val randomIndex = Random().nextInt(3)
            findViewById<ImageView>(R.id.tv_welcome2).setImageResource(textImages2.get(randomIndex))
            findViewById<ImageView>(R.id.iv_welcome2).setImageResource(bgImages2.get(randomIndex))
            findViewById<ConstraintLayout>(R.id.cl_welcome_1).hide()
            findViewById<ConstraintLayout>(R.id.cl_welcome_2).show()
            findViewById<ConstraintLayout>(R.id.cl_welcome_3).hide()
        }
        val animatorSet = AnimatorSet()
        // Here the background slides right by 72 px instead of zooming; sequence mode again adds
        // the caption fade.
        if (finishToMain) {
            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(findViewById<ConstraintLayout>(R.id.cl_welcome_2), "alpha", 1.0f, 0.8f),
                    ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.iv_welcome2), "translationX", 0f, 72f)
            )
        } else {
            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(findViewById<ConstraintLayout>(R.id.cl_welcome_2), "alpha", 1.0f, 0.8f),
                    ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.tv_welcome2), "alpha", 1.0f, 0.1f),
                    ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.iv_welcome2), "translationX", 0f, 72f)
            )
        }

        animatorSet.duration = 1800
        animatorSet.interpolator = LinearInterpolator()
        animatorSet.start()
        // Raises panel 2 above its siblings in the same parent, so it covers panel 1 during the
        // 200 ms they overlap.
        findViewById<ConstraintLayout>(R.id.cl_welcome_2).bringToFront()
        animatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {
                //还原
                findViewById<ConstraintLayout>(R.id.cl_welcome_2).clearAnimation()
                findViewById<ImageView>(R.id.iv_welcome2).clearAnimation()
                findViewById<ImageView>(R.id.tv_welcome2).clearAnimation()

                if (finishToMain) {
                    navToMain()
                }
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {

            }
        })

        //outAnimate
        if (!finishToMain) {
            // The same 1600 ms hand-off as panel 1, here to panel 3 with randomTexts[2] as its
            // caption.
            handler.postDelayed({
                findViewById<ImageView>(R.id.tv_welcome3).setImageResource(randomTexts[2])
                playWelcomeStyle3(false)
            }, 1600)
        }
    }

    /**
     * 播放第三组开屏动画
     * @param finishToMain 直接全部播放完，进main
     */
    private fun playWelcomeStyle3(finishToMain: Boolean){

        // Playing alone, panel 3 is shown with a matched pair and the other two panels are hidden.
        if (finishToMain) {
            val randomIndex = Random().nextInt(3)
            findViewById<ImageView>(R.id.tv_welcome3).setImageResource(textImages3.get(randomIndex))
            findViewById<ImageView>(R.id.iv_welcome3).setImageResource(bgImages3.get(randomIndex))
            findViewById<ConstraintLayout>(R.id.cl_welcome_1).hide()
            findViewById<ConstraintLayout>(R.id.cl_welcome_2).hide()
            findViewById<ConstraintLayout>(R.id.cl_welcome_3).show()
        }
        val animatorSet = AnimatorSet()
        // The background slides down by 80 px while the panel dims.
        if (finishToMain) {
            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(findViewById<ConstraintLayout>(R.id.cl_welcome_3), "alpha", 1.0f, 0.8f),
                    ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.iv_welcome3), "translationY", 0f, 80f)
            )
        } else {
            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(findViewById<ConstraintLayout>(R.id.cl_welcome_3), "alpha", 1.0f, 0.8f),
                    ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.tv_welcome3), "alpha", 1.0f, 0.1f),
                    ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.iv_welcome3), "translationY", 0f, 80f)
            )
        }

        // 1600 ms in sequence mode, so the full splash takes about 1600 + 1600 + 1600 = 4800 ms
        // before navToMain. Played alone, it lasts 1800 ms like the other panels.
        animatorSet.duration = if (finishToMain) 1800 else 1600
        animatorSet.interpolator = LinearInterpolator()
        animatorSet.start()
        findViewById<ConstraintLayout>(R.id.cl_welcome_3).bringToFront()
        animatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {
                //还原
                findViewById<ImageView>(R.id.iv_welcome3).clearAnimation()
                findViewById<ConstraintLayout>(R.id.cl_welcome_3).clearAnimation()
                findViewById<ImageView>(R.id.tv_welcome3).clearAnimation()

                // Unlike panels 1 and 2, panel 3 navigates whatever the mode, because it is always
                // the last one to play.
                navToMain()
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {

            }
        })
    }

    private fun navToMain(){
        // The isFinishing guard makes a second call do nothing once the activity is already
        // finishing.
        if (isFinishing) return
        startActivity(HomeActivity.createIntent(this))
        // Finishing the splash removes it from the back stack, so Back from the home screen does
        // not return here.
        finish()
    }

    companion object

}
