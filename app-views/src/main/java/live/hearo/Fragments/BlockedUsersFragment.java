/*
 * Shows the signed-in user's blocked accounts in a vertical list fetched from the API client's
 * blocked-users call, with a placeholder view when there is nothing to show. Once the activity is
 * created, the list is set up, the request is started and a left-swipe handler is attached. The
 * adapter is installed only when a non-empty result arrives, so the swipe handler has to cope with
 * having no adapter. A swipe slides only each row's foreground view and passes the row position to
 * the adapter for removal, while the back button removes the fragment after asking for full
 * screen.
 */
package live.hearo.Fragments;

import android.graphics.Canvas;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import live.hearo.Activity.MainActivity;
import live.hearo.Adapter.BlockedUserAdapter;
import live.hearo.App.HearoApp;
import live.hearo.Model.user.Users;
import live.hearo.databinding.FragmentBlockedUsersBinding;
import live.hearo.network.retrofit.MakeConnection;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BlockedUsersFragment extends BaseFragment {

    /**
     * Set in onCreateView and read by every later callback, including the network callbacks that
     * run after getDeviceList returns.
     */
    FragmentBlockedUsersBinding binding;
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        binding = FragmentBlockedUsersBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        binding.userRecyclerview.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mActivity);
        binding.userRecyclerview.setLayoutManager(mLayoutManager);

        binding.noUserView.setVisibility(View.GONE);
        binding.userRecyclerview.setVisibility(View.GONE);

        binding.userRecyclerview.setVisibility(View.VISIBLE);
        // The request is asynchronous, so the list stays empty until onResponse installs an
        // adapter.
        getDeviceList();
        enableSwipeToDeleteAndUndo();
        binding.backButton.setOnClickListener(v -> {
            requestFullScreen();
            // commitAllowingStateLoss lets the removal go through even after the activity has
            // saved its state, though the change may then be lost on restore.
            mActivity.getSupportFragmentManager().beginTransaction().remove(BlockedUsersFragment.this).commitAllowingStateLoss();
        });
    }

    // Swiping an item to the left removes it from the adapter
    private void enableSwipeToDeleteAndUndo() {
        // Drag flags 0 and swipe flag LEFT mean rows cannot be reordered and only a leftward swipe
        // reaches onSwiped.
        ItemTouchHelper itemTouchhelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
            @Override
            public boolean onMove(final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder, final RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(@NonNull final RecyclerView.ViewHolder viewHolder, int swipeDir) {
                // The position is read from the holder at swipe time; when no adapter has been
                // set, the null check below skips removal.
                final int position = viewHolder.getAdapterPosition();
                BlockedUserAdapter adapter = (BlockedUserAdapter) binding.userRecyclerview.getAdapter();
                if (adapter != null) {
                    adapter.removeItem(position);
                }
            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // Each holder is cast to BlockedUserAdapter.ViewHolder, so these callbacks only
                // fit a list backed by that adapter. Resetting just viewForeground puts the slid
                // layer back at rest.
                final View foregroundView = ((BlockedUserAdapter.ViewHolder) viewHolder).binding.viewForeground;

                getDefaultUIUtil().clearView(foregroundView);
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                // ItemTouchHelper passes a null holder when the interaction goes idle, and the
                // guard keeps the cast from running on null.
                if (viewHolder != null) {
                    final View foregroundView = ((BlockedUserAdapter.ViewHolder) viewHolder).binding.viewForeground;
                    getDefaultUIUtil().onSelected(foregroundView);
                }
            }

            @Override
            public void onChildDrawOver(Canvas c, RecyclerView recyclerView,
                                        RecyclerView.ViewHolder viewHolder, float dX, float dY,
                                        int actionState, boolean isCurrentlyActive) {

                View foregroundView = ((BlockedUserAdapter.ViewHolder) viewHolder).binding.viewForeground;
                getDefaultUIUtil().onDrawOver(c, recyclerView, foregroundView, dX, dY,
                        actionState, isCurrentlyActive);
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                    float dX, float dY, int actionState, boolean isCurrentlyActive) {
                // Passing viewForeground instead of the whole item moves only that layer by dX, so
                // whatever sits behind it in the row is revealed as the swipe grows.
                View foregroundView = ((BlockedUserAdapter.ViewHolder) viewHolder).binding.viewForeground;
                getDefaultUIUtil().onDraw(c, recyclerView, foregroundView, dX, dY,
                        actionState, isCurrentlyActive);
            }
        });
        itemTouchhelper.attachToRecyclerView(binding.userRecyclerview);
    }

    private void getDeviceList() {
        MakeConnection.execute(HearoApp.getApiClient().getBlockedUsers(), new Callback<Users>() {
            @Override
            public void onResponse(@NotNull Call<Users> call, @NotNull Response<Users> response) {
                if (response.isSuccessful()) {
                    Users mUsers = response.body();

                    // The list is shown only when the body, its data and a non-zero result count
                    // are all present. For example, a body whose data holds zero results falls
                    // through to the placeholder branch.
                    if (mUsers != null && mUsers.getData() != null && mUsers.getData().getResults().size() != 0) {
                        binding.userRecyclerview.setAdapter(new BlockedUserAdapter(mUsers));
                        binding.noUserView.setVisibility(View.GONE);
                        binding.progressBar.setVisibility(View.GONE);
                        binding.userRecyclerview.setVisibility(View.VISIBLE);
                    } else {
                        // A body with no data but with a message has that message shown in the
                        // main activity's network alert dialog before the placeholder appears.
                        if (mUsers != null && mUsers.getData() == null && mUsers.getMessage() != null) {
                            MainActivity.mContext.showNetworkAlertDialog(mUsers.getMessage());
                        }
                        binding.noUserView.setVisibility(View.VISIBLE);
                        binding.progressBar.setVisibility(View.GONE);
                        binding.userRecyclerview.setVisibility(View.GONE);
                    }
                } else {
                    // An unsuccessful HTTP response and a transport failure in onFailure both end
                    // in the same placeholder state, with no message shown.
                    binding.noUserView.setVisibility(View.VISIBLE);
                    binding.progressBar.setVisibility(View.GONE);
                    binding.userRecyclerview.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(@NotNull Call<Users> call, @NotNull Throwable t) {
                binding.noUserView.setVisibility(View.VISIBLE);
                binding.userRecyclerview.setVisibility(View.GONE);
                binding.progressBar.setVisibility(View.GONE);

            }
        });
    }
}
