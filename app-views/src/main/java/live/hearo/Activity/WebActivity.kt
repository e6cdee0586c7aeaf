/*
 * Shows the web page named by the "url" intent extra in an embedded WebView, titles the toolbar
 * with that address's host name, and closes the screen from the back button.
 */
package live.hearo.Activity

import android.os.Bundle
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import java.net.URL
import live.hearo.databinding.ActivityWebBinding

class WebActivity: AppCompatActivity() {
    private lateinit var binding: ActivityWebBinding
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityWebBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val url = intent.getStringExtra("url")
        if (url != null) {
            // A plain WebViewClient keeps links the user follows inside this WebView instead of
            // handing them to another app.
            binding.webView.webViewClient = WebViewClient()
            binding.webView.loadUrl(url)
            // Only the host part of the address becomes the title, so paths and query strings are
            // not shown in the toolbar.
            val hostUrl = URL(url)
            binding.toolbarTitle.text = hostUrl.host
        }

        binding.backButton.setOnClickListener { finish() }
    }
}
