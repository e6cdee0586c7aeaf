/*
 * Contact screen that offers three ways to reach support: an email draft opened through a chooser,
 * and two external links that are opened with ACTION_VIEW. The click listeners are set in
 * onActivityCreated, which runs after onCreateView has set the binding. The back button removes
 * this fragment directly.
 */
package live.hearo.Fragments

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import live.hearo.R
import live.hearo.databinding.FragmentContactUsBinding
import live.hearo.handler.DiscordReportHandler

class ContactUsFragment : BaseFragment() {

    lateinit var binding: FragmentContactUsBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FragmentContactUsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        binding.backButton.setOnClickListener {
            requestFullScreen()
            mActivity!!.supportFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
        }

        binding.lvEmail.setOnClickListener { emailClick() }
        binding.lvTwitter.setOnClickListener { twitterClick() }
        binding.lvDiscord.setOnClickListener { discordClick() }
    }

    private fun emailClick() {
        // ACTION_SENDTO with a bare mailto: URI limits the targets to email apps. The recipient,
        // subject and body are sent as extras.
        val intent = Intent(Intent.ACTION_SENDTO).apply {
            data = Uri.parse("mailto:")
            putExtra(Intent.EXTRA_EMAIL, arrayOf("help@support.example"))
            putExtra(Intent.EXTRA_SUBJECT, getString(R.string.do_you_need_help))
            // The leading newline leaves room for the user's message above the platform data.
            putExtra(Intent.EXTRA_TEXT, "\n${DiscordReportHandler.getPlatformData()}")
        }
        // createChooser shows the app picker every time, even when there is a default email app.
        mActivity.startActivity(Intent.createChooser(intent, "Send email..."))
    }

    private fun discordClick() {
        // The URL comes from a string resource, so the link can be changed without changing this
        // code.
        val intent = (Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.discord_link))))
        startActivity(intent)
    }

    private fun twitterClick() {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.twitter_link)))
        startActivity(intent)
    }

    companion object {
        fun newInstance(): ContactUsFragment {
            return ContactUsFragment()
        }
    }
}
