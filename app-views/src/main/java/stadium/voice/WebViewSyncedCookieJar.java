/*
 * Lets an OkHttp client share cookies with the WebView CookieManager: the manager's cookie string
 * for a URL is parsed into OkHttp cookies for each request, and response cookies are written back
 * per URL. Built with cookieHeaderPresent true, it supplies no cookies so an explicit Cookie
 * header stands alone.
 */
package stadium.voice;

import android.util.Log;
import android.webkit.CookieManager;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

class WebViewSyncedCookieJar implements CookieJar {

  boolean cookieHeaderPresent;

  WebViewSyncedCookieJar(boolean cookieHeaderPresent)
  {
    this.cookieHeaderPresent = cookieHeaderPresent;
  }

  @Override
  public List<Cookie> loadForRequest(HttpUrl url) {
    List<Cookie> cookieList = new ArrayList<>();

    if (cookieHeaderPresent)
    {
      Log.d("EXTRACTORS", "Skipping loading cookies for request 'Cookie' header present");
      return cookieList;
    }

    // getCookie returns the cookies matching the URL as one string, or null when there are none.
    String cookieString = CookieManager.getInstance().getCookie( url.toString() );
    if( cookieString != null ) {
      // Splitting on ';' turns "a=1; b=2" into "a=1" and " b=2", each parsed alone for the URL.
      String[] cookieArray = cookieString.split( ";" );
      for( int index = 0; index < cookieArray.length; ++index ) {
        Cookie cookie = Cookie.parse(url, cookieArray[index]);
        // Cookie.parse returns null for a malformed pair, which is skipped.
        if (cookie != null) {
          cookieList.add(cookie);
        }
      }
    }
    return cookieList;
  } 

  @Override
  public void saveFromResponse(HttpUrl url, List<Cookie> cookieList) {
    CookieManager manager = CookieManager.getInstance();
    for (Cookie cookie : cookieList) {
      String cookieString = cookie.toString();
      // toString gives the cookie in Set-Cookie form, so its attributes go to the manager along
      // with name and value.
      manager.setCookie(url.toString(), cookieString);
    }
  }
}
