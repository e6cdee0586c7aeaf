/*
 * Lists login providers. Each row shows an optional thumbnail, the provider name, and either a
 * tick for a signed-in provider or an arrow for one that is not. Tapping a row creates an
 * ExtractorInstance, and its onExtractor callback does the work. For a signed-in provider it opens
 * ProviderLogoutFragment. Otherwise it sends a login request and, if the reply parses into login
 * data, opens the sign-in handling fragment through TvHandler.
 */
package live.hearo.Adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import live.hearo.Activity.MainActivity;
import live.hearo.DataRetriver.TvHandler;
import live.hearo.Fragments.ProviderLogoutFragment;
import live.hearo.Model.LoginsData;
import live.hearo.Model.LoginsModel;
import live.hearo.R;
import live.hearo.Utils.JSON;
import live.hearo.databinding.ItemLoginsBinding;
import live.hearo.extractors.ExtractorInstance;

import stadium.voice.Extractors;

public class LoginsAdapter extends RecyclerView.Adapter<LoginsAdapter.ViewHolder> {

    /**
     * The list is used as given. The count and the tap handler both read it live, by position.
     */
    private final List<LoginsData> mLoginsData;

    public LoginsAdapter(List<LoginsData> loginsData) {
        this.mLoginsData = loginsData;
    }

    @Override
    public int getItemCount() {
        return mLoginsData.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ItemLoginsBinding loginsBinding = ItemLoginsBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        return new ViewHolder(loginsBinding);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bind(mLoginsData.get(position));
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        ItemLoginsBinding binding;

        ViewHolder(ItemLoginsBinding loginsBinding) {
            super(loginsBinding.getRoot());
            this.binding = loginsBinding;
        }

        private void bind(LoginsData loginsData) {
            // A null thumbnail hides the image view entirely so the row collapses to the name.
            if (loginsData.thumbnail != null) {
                binding.loginThumbnail.setVisibility(View.VISIBLE);
                Glide.with(MainActivity.mContext)
                     .load(loginsData.thumbnail)
                     .into(binding.loginThumbnail);
            } else {
                binding.loginThumbnail.setVisibility(View.GONE);
            }
            binding.name.setText(loginsData.getName());
            // Exactly one of the two icons is visible: the tick when signed in, the arrow
            // otherwise.
            binding.tickIcon.setVisibility(loginsData.isSignedIn() ? View.VISIBLE : View.GONE);
            binding.tickNextIcon.setVisibility(loginsData.isSignedIn() ? View.GONE : View.VISIBLE);
            // The listener is replaced on every bind. click captures no row data of its own and
            // looks up the position when tapped.
            binding.parentLayout.setOnClickListener(view -> click());
        }

        void click() {
            // The instance is created only for its onExtractor callback. The row is looked up
            // when it is tapped, so the callback acts on that row even if the holder is rebound
            // before the extractors arrive.
            int position = getBindingAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            final LoginsData tappedData = mLoginsData.get(position);
            new ExtractorInstance() {
                @Override
                public void onExtractor(Extractors extractors) {
                    LoginsData loginsData = tappedData;
                    if (loginsData.isSignedIn()) {
                        ProviderLogoutFragment fragment = ProviderLogoutFragment.newInstance(loginsData);
                        FragmentTransaction fr = MainActivity.mContext.getSupportFragmentManager().beginTransaction();
                        // The fragment is added on top of the activity_splash_screen container.
                        // commitAllowingStateLoss lets the transaction go ahead even after the
                        // activity has saved its state, at the cost of it possibly not being
                        // restored.
                        fr.add(R.id.activity_splash_screen, fragment, "ProviderLogoutFragment");
                        fr.commitAllowingStateLoss();
                    } else {
                        // The request carries the provider id, and the reply is a JSON string. If
                        // it fails to parse, or carries no login data, nothing opens and no
                        // message is shown.
                        extractors.login_request(loginsData.getId(), loginData -> {
                            LoginsModel loginsModel = JSON.parse(loginData, LoginsModel.class);
                            if(loginsModel != null && loginsModel.getLoginData() != null) {
                                TvHandler tvHandler = new TvHandler();
                                tvHandler.openSignInHandlingFragment(null, loginsModel.getLoginData());
                            }
                        });
                    }
                }
            };
        }

    }
}
