/*
 * Shows a notice asking the user to update the app and makes one part of its text a link that
 * opens the store listing for this app's package. The link is a clickable span on the update
 * string, and the text view gets a link movement method so taps on the span reach its onClick.
 */
package live.hearo.Fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import live.hearo.R;
import live.hearo.databinding.FragmentUpdateAppBinding;

public class UpdateAppFragment extends BaseFragment {
    FragmentUpdateAppBinding binding;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentUpdateAppBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SpannableString spans = new SpannableString(getString(R.string.update_text));
        // Underlines the text first, and then the base span applies its own link styling.
        spans.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + mActivity.getPackageName())));
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(true);
                super.updateDrawState(ds);
            }
        }, 71, 81, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        binding.linkView.setText(spans);
        // Without LinkMovementMethod the text view does not pass touches to ClickableSpan, and the
        // link would do nothing.
        binding.linkView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
