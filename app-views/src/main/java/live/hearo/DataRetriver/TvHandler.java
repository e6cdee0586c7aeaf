/*
 * Opens the sign-in screen that matches a login's type, for a URL that needs the user to sign in.
 * Each known type gets its own fragment, built from the URL and the login. That fragment is added
 * over the splash-screen container under a tag named after its class.
 */
package live.hearo.DataRetriver;

import androidx.fragment.app.FragmentTransaction;

import live.hearo.Activity.MainActivity;
import live.hearo.Fragments.PasswordLoginFragment;
import live.hearo.Fragments.PrimeTimeListFragment;
import live.hearo.Fragments.WebLoginFragment;
import live.hearo.Model.LoginsData;
import live.hearo.R;

public class TvHandler {
    /**
     * The type must be non-null, because equals is called on it, and any type other than
     * "primetime", "password" or "cookies" opens nothing. Using add rather than replace stacks the
     * sign-in fragment over whatever the container already holds. commitAllowingStateLoss lets the
     * commit go through even after the activity has saved its state.
     */
    public void openSignInHandlingFragment(String signInUrl, LoginsData mLogin) {
        if (mLogin.getType().equals("primetime")) {
            PrimeTimeListFragment primeTimeListFragment = PrimeTimeListFragment.newInstance(signInUrl, mLogin);
            FragmentTransaction fragmentTransaction = MainActivity.mContext.getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.activity_splash_screen, primeTimeListFragment, "PrimeTimeListFragment");
            fragmentTransaction.commitAllowingStateLoss();

        } else if (mLogin.getType().equals("password")) {
            PasswordLoginFragment passwordLoginFragment = PasswordLoginFragment.newInstance(signInUrl, mLogin);
            FragmentTransaction fragmentTransaction = MainActivity.mContext.getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.activity_splash_screen, passwordLoginFragment, "PasswordLoginFragment");
            fragmentTransaction.commitAllowingStateLoss();
        } else if (mLogin.getType().equals("cookies")) {
            WebLoginFragment webLoginFragment = WebLoginFragment.newInstance(signInUrl, mLogin);
            FragmentTransaction fragmentTransaction = MainActivity.mContext.getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.activity_splash_screen, webLoginFragment, "WebLoginFragment");
            fragmentTransaction.commitAllowingStateLoss();
        }
    }
}
