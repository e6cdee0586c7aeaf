/*
 * Shows the user's watch history, taken from the user-details API, in a list with pull to refresh,
 * swipe left to delete an entry, a clear-all button and a close button. getContentEvents runs when
 * the view is created and on each refresh. On a successful response with data it replaces the
 * adapter, and it stops the refresh spinner in both callbacks. Swipe drawing moves only the row's
 * viewForeground view. Clearing empties the list at once and sends deleteAllWatchHistory without
 * looking at the reply.
 */
package live.hearo.Fragments;

import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import live.hearo.Activity.MainActivity;
import live.hearo.Adapter.RecentVideoAdapter;
import live.hearo.App.HearoApp;
import live.hearo.Model.user.User;
import live.hearo.R;
import live.hearo.databinding.FragmentRecentVideoBinding;
import live.hearo.network.retrofit.MakeConnection;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RecentVideoFragment extends BaseFragment {
    FragmentRecentVideoBinding binding;

    public static RecentVideoFragment newInstance() {
        return new RecentVideoFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentRecentVideoBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getContentEvents();

        binding.swipeRefreshLayout.setColorSchemeColors(Color.WHITE);
        binding.swipeRefreshLayout.setProgressBackgroundColorSchemeColor(getResources().getColor(R.color.gradient));
        // The same request method serves pull to refresh, so each pull sends a new request and, on
        // success, builds a new adapter.
        binding.swipeRefreshLayout.setOnRefreshListener(this::getContentEvents);

        binding.recyclerview.setLayoutManager(new LinearLayoutManager(getContext()));

        enableSwipeToDeleteAndUndo();
        binding.clearButton.setOnClickListener((View v) -> clearButtonClick());
        binding.closeButton.setOnClickListener((View v) -> closeClick());
    }

    private void getContentEvents() {
        MakeConnection.execute(HearoApp.getApiClient().getMyUserDetails(), new Callback<User>() {
            @Override
            public void onResponse(@NonNull Call<User> call, @NonNull Response<User> response) {
                // An unsuccessful HTTP response only stops the spinner. A body whose data has no
                // watch history keeps the current list. A body without data shows its message, if
                // any, in a dialog.
                if (response.isSuccessful()) {
                    User payload = response.body();
                    if (payload != null && payload.getData() != null) {
                        if (payload.getData().getWatchHistory() != null)
                            binding.recyclerview.setAdapter(new RecentVideoAdapter(payload.getData().getWatchHistory()));
                    } else if (payload != null && payload.getMessage() != null) {
                        MainActivity.mContext.showNetworkAlertDialog(payload.getMessage());
                    }
                }
                // Outside the success check so the spinner stops for every response, including
                // error codes.
                binding.swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(@NonNull Call<User> call, @NonNull Throwable t) {
                binding.swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    private void enableSwipeToDeleteAndUndo() {
        // Drag directions 0 turn off drag reordering and only left swipes are allowed; onMove
        // returning false matches that.
        ItemTouchHelper.SimpleCallback swipeToDeleteCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
                // The position goes straight to the adapter's removeItem, which decides what
                // deleting an entry does.
                int position = viewHolder.getAdapterPosition();
                RecentVideoAdapter adapter = (RecentVideoAdapter) binding.recyclerview.getAdapter();
                if (adapter != null) {
                    adapter.removeItem(position);
                }
            }

            @Override
            public void onChildDrawOver(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                // Every callback casts to RecentVideoAdapter.ItemHolder, so this helper works only
                // while that adapter's holders fill the list.
                RecentVideoAdapter.ItemHolder myViewHolder = (RecentVideoAdapter.ItemHolder) viewHolder;
                final View foregroundView = myViewHolder.binding.viewForeground;
                // Passing the foreground child instead of the whole item view makes the default
                // translation slide only that child, while the rest of the row stays in place.
                getDefaultUIUtil().onDrawOver(c, recyclerView, foregroundView, dX, dY, actionState, isCurrentlyActive);
            }

            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder viewHolder1) {
                return false;
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                // ItemTouchHelper passes a null holder when the selection ends, so the check
                // avoids a cast on null.
                if (viewHolder != null) {
                    final View foregroundView = ((RecentVideoAdapter.ItemHolder) viewHolder).binding.viewForeground;

                    getDefaultUIUtil().onSelected(foregroundView);
                }
            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                final View foregroundView = ((RecentVideoAdapter.ItemHolder) viewHolder).binding.viewForeground;

                // Resets the foreground child's translation once the swipe has finished or been
                // cancelled.
                getDefaultUIUtil().clearView(foregroundView);
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                RecentVideoAdapter.ItemHolder holder = (RecentVideoAdapter.ItemHolder) viewHolder;
                final View foregroundView = holder.binding.viewForeground;

                getDefaultUIUtil().onDraw(c, recyclerView, foregroundView, dX, dY, actionState, isCurrentlyActive);
            }
        };

        ItemTouchHelper itemTouchhelper = new ItemTouchHelper(swipeToDeleteCallback);
        itemTouchhelper.attachToRecyclerView(binding.recyclerview);
    }

    public void closeClick() {
        mActivity.getSupportFragmentManager()
                .beginTransaction()
                .remove(this)
                .commitAllowingStateLoss();
    }

    public void clearButtonClick() {
        // The local list is cleared before the request and whatever the server replies; a later
        // refresh shows what the server then returns.
        binding.recyclerview.setAdapter(new RecentVideoAdapter(new ArrayList<>()));
        MakeConnection.execute(HearoApp.getApiClient().deleteAllWatchHistory(), new Callback<Object>() {
            @Override
            public void onResponse(@NonNull Call<Object> call, @NonNull Response<Object> response) {
            }

            @Override
            public void onFailure(@NonNull Call<Object> call, @NonNull Throwable t) {
            }
        });
    }
}
