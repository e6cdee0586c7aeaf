/*
 * Clears a page's localStorage by loading its URL in an off-screen WebView with JavaScript and DOM
 * storage on, running a clear script on the first history update, then calling the JavaScript
 * resolve function. A 30-second timer calls resolve instead if no clear has started by then.
 */
package stadium.voice;

import android.content.Context;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashSet;

import org.liquidplayer.javascript.JSValue;

class ClearLocalStorage {
	String mDomain;//URL of the page whose local storage is cleared
	JSValue mResolve;
	WebView mWebView;
	WebViewClient mWebViewClient;
	boolean mCleared;
	private static String mClearLocalStorageScript = "function _clearage() {\n" +
	"window.localStorage.clear();\n" +
	"}\n"+
	"_clearage()\n";
	/**
	 * Keeps each pending instance reachable until resolve is called; an entry is removed just
	 * before that call in both the script callback and the timer.
	 */
	private static HashSet<ClearLocalStorage> mClearList = new HashSet<>();

	public ClearLocalStorage(Context context, String domain, JSValue resolve){
		mDomain = domain;
		mResolve = resolve;
		mClearList.add(this);
		mWebView = new WebView(context);
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		mWebViewClient =     	new WebViewClient(){
			@Override
			public void doUpdateVisitedHistory(final WebView webview, String url, boolean isReload) {
				if(!mCleared){
					// Set before the script runs, so later history updates and the timer both skip
					// clearing and resolving.
					mCleared = true;//don't run twice
					mWebView.evaluateJavascript(mClearLocalStorageScript, new ValueCallback<String>() {
						@Override
						public void onReceiveValue(String s) {
							mClearList.remove(ClearLocalStorage.this);
							mResolve.toFunction().call(mResolve.toFunction().getThis());
						}
					});
				}
				super.doUpdateVisitedHistory(webview, url, isReload);
			}
		};
		mWebView.setWebViewClient(mWebViewClient);
		mWebView.loadUrl(mDomain);
		new java.util.Timer().schedule(
		new java.util.TimerTask() {
			@Override
			public void run() {
				if(!mCleared){
					mClearList.remove(ClearLocalStorage.this);
					mResolve.toFunction().call(mResolve.toFunction().getThis());
				}
			}
		},
		30000
		);
	}

}
