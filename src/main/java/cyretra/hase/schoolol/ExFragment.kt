/*
 * Builds a purchase screen with a looping background video, a price text, two document links and a
 * start button. The text is filled whenever cranberry.mutableLiveData emits product details, with
 * the price inserted three times. If the text contains the support URL, that part becomes a
 * clickable link that opens it with ACTION_VIEW. The start button launches the billing flow for
 * the same product details, or shows a toast if none have arrived yet.
 */
package cyretra.hase.schoolol

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import android.widget.VideoView
import androidx.fragment.app.Fragment
import com.android.billingclient.api.BillingFlowParams

class ExFragment : Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = layoutInflater.inflate(R.layout.qrot_fragment, container, false)
        val videoView: VideoView = view.findViewById(R.id.proton)
        // looping background video from the raw resources
        val uri = Uri.parse("android.resource://" + context!!.packageName + "/" + R.raw.background)
        videoView.setVideoURI(uri)
        // Looping is set on the prepared MediaPlayer before start, so playback restarts at the end
        // instead of stopping.
        videoView.setOnPreparedListener {
            it.isLooping = true
            videoView.start()
        }
        val oloTexto = view.findViewById<TextView>(R.id.oloTexto)
        val poltlt = view.findViewById<TextView>(R.id.poltlt)
        val terclc = view.findViewById<TextView>(R.id.terclc)
        val teStart = view.findViewById<TextView>(R.id.teStart)
        // Observing with viewLifecycleOwner stops updates once the view is destroyed, so the
        // captured TextViews are not touched after that.
        cranberry.mutableLiveData.observe(viewLifecycleOwner, u@ {
            val text = "${getString(R.string.fs1)} ${it.price} ${getString(R.string.fs2)} ${it.price} ${getString(R.string.fs3)} ${it.price} ${getString(R.string.fs4)}"
            oloTexto.text = text
            val indexOfL = text.indexOf("https://support.google.com/googleplay/answer/7018481?co=GENIE.Platform%3DAndroid&hl=en_US")
            // If the URL is not in the text, the text stays plain.
            if (indexOfL == -1) return@u
            val spannable = SpannableString(text)
            val clickableSpan1 = object : ClickableSpan() {
                override fun onClick(widget: View) {
                    val intent = Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://support.google.com/googleplay/answer/7018481?co=GENIE.Platform%3DAndroid&hl=en_US")
                    )
                    startActivity(intent)
                }
            }
            // The span starts where the URL begins, and its end offset is a fixed constant rather
            // than derived from the URL string.
            spannable.setSpan(clickableSpan1, indexOfL, indexOfL + 89, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan.
            oloTexto.movementMethod = LinkMovementMethod()
            oloTexto.text = spannable
        })
        // Applies the same linking to whatever text the layout set before any product details
        // arrive.
        val text = oloTexto.text.toString()
        val indexOfL = text.indexOf("https://support.google.com/googleplay/answer/7018481?co=GENIE.Platform%3DAndroid&hl=en_US")
        if (indexOfL != -1) {
            val spannable = SpannableString(text)
            val clickableSpan1 = object : ClickableSpan() {
                override fun onClick(widget: View) {
                    val intent = Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://support.google.com/googleplay/answer/7018481?co=GENIE.Platform%3DAndroid&hl=en_US")
                    )
                    startActivity(intent)
                }
            }
            spannable.setSpan(clickableSpan1, indexOfL, indexOfL + 89, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            oloTexto.movementMethod = LinkMovementMethod()
            oloTexto.text = spannable
        }

        poltlt.setOnClickListener {
            // The policy and terms views each open their page in an external viewer.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://docs.example/policy"))
            startActivity(intent)
        }

        terclc.setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://docs.example/terms"))
            startActivity(intent)
        }

        teStart.setOnClickListener {
            // Guards the !! below, so a tap before the details load only shows a toast.
            if (cranberry.mutableLiveData.value == null) {
                Toast.makeText(context, "Error.", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            cranberry.billingClient.launchBillingFlow(activity!!, BillingFlowParams.newBuilder()
                .setSkuDetails(cranberry.mutableLiveData.value!!).build())
        }
        return view
    }
}
