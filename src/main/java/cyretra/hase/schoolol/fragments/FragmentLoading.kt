/*
 * Shows a progress bar for three seconds, then clears the back stack and opens FragmentMenu. A
 * CountDownTimer ticks every 30 ms and raises the bar by one per tick. The timer is cancelled when
 * the view is destroyed, so no later tick or finish runs.
 */
package cyretra.hase.schoolol.fragments

import android.os.Bundle
import android.os.CountDownTimer
import android.widget.ProgressBar
import cyretra.hase.schoolol.BaseFragment
import cyretra.hase.schoolol.R

class FragmentLoading : BaseFragment(R.layout.fragment_loading) {
    private var timer: CountDownTimer? = null

    override fun setListeners() {
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        var i = 0

        timer = (object : CountDownTimer(3000, 30) {

            override fun onFinish() {
                fragmentLoader?.clearBackStack()
                fragmentLoader?.loadFragment(FragmentMenu())
            }

            override fun onTick(millisUntilFinished: Long) {
                // i counts ticks from 0; 3000 ms at 30 ms steps gives about 100 ticks, so the
                // bar's maximum decides how full it gets.
                view!!.findViewById<ProgressBar>(R.id.pb).progress = i++
            }
        }).start()

    }

    override fun onDestroyView() {
        timer?.cancel()
        super.onDestroyView()
    }

}
