/*
 * Lists the user's registered devices from the getDeviceList API, with swipe left to remove one
 * and a back button. The list is fetched once, when the view is created; there is no refresh.
 * Swipe drawing works like the watch-history screen: the helper's callbacks move only each row's
 * viewForeground child and leave the rest of the row in place. Removing a row is left to
 * DeviceListAdapter.removeItem.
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
import live.hearo.Adapter.DeviceListAdapter;
import live.hearo.App.HearoApp;
import live.hearo.Model.device.DeviceList;
import live.hearo.databinding.FragmentRegisteredDevicesBinding;
import live.hearo.network.retrofit.MakeConnection;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegisteredDevicesFragment extends BaseFragment {
    FragmentRegisteredDevicesBinding binding;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentRegisteredDevicesBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Row changes do not resize the recycler, which lets it skip a relayout when items change.
        binding.deviceRecyclerview.setHasFixedSize(true);
        binding.deviceRecyclerview.setLayoutManager(new LinearLayoutManager(mActivity));
        // The request is sent before the swipe helper is attached, but its answer comes back
        // through the callback, and the helper is attached to the recycler regardless of whether
        // an adapter exists yet.
        getDeviceList();
        enableSwipeToDeleteAndUndo();
        binding.backButton.setOnClickListener(v -> closeFragment());
    }

    // Get device list and set to recyclerview.
    private void getDeviceList() {
        MakeConnection.execute(HearoApp.getApiClient().getDeviceList(), new Callback<DeviceList>() {
            @Override
            public void onResponse(@NonNull Call<DeviceList> call, @NonNull Response<DeviceList> response) {
                if (response.isSuccessful()) {
                    DeviceList payload = response.body();
                    if (payload != null && payload.getData() != null) {
                        // An empty list sets no adapter, so the screen stays blank; the adapter
                        // gets the whole DeviceList rather than just its data.
                        if (payload.getData().size() != 0)
                            binding.deviceRecyclerview.setAdapter(new DeviceListAdapter(payload));
                    } else if (payload != null && payload.getMessage() != null) {
                        MainActivity.mContext.showNetworkAlertDialog(payload.getMessage());
                    }
                }
            }

            // Failures are ignored, leaving the list empty with no message.
            @Override
            public void onFailure(@NonNull Call<DeviceList> call, @NonNull Throwable t) {
            }
        });
    }

    // Close device fragment.
    public void closeFragment() {
        requestFullScreen();
        // Uses commit, not commitAllowingStateLoss, so closing after the activity has saved its
        // state throws IllegalStateException.
        mActivity.getSupportFragmentManager()
                .beginTransaction()
                .remove(this)
                .commit();
    }

    // swipe to delete
    private void enableSwipeToDeleteAndUndo() {
        // Drag directions 0 turn off reordering and only left swipes are allowed; onMove returning
        // false matches that.
        ItemTouchHelper.SimpleCallback swipeToDeleteCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
                // The adapter's removeItem decides what removing a device does; this callback only
                // supplies the position.
                int position = viewHolder.getAdapterPosition();
                DeviceListAdapter adapter = (DeviceListAdapter) binding.deviceRecyclerview.getAdapter();
                if (adapter != null) {
                    adapter.removeItem(position);
                }
            }

            @Override
            public void onChildDrawOver(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX,
                                        float dY, int actionState, boolean isCurrentlyActive) {
                // Each callback casts to DeviceListAdapter.ViewHolder, so the helper works only
                // while that adapter fills the list.
                DeviceListAdapter.ViewHolder myViewHolder = (DeviceListAdapter.ViewHolder) viewHolder;
                final View foregroundView = myViewHolder.binding.viewForeground;
                getDefaultUIUtil().onDrawOver(c, recyclerView, foregroundView, dX, dY, actionState, isCurrentlyActive);
            }

            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder viewHolder1) {
                return false;
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                // ItemTouchHelper passes a null holder when the selection ends, hence the check
                // before the cast.
                if (viewHolder != null) {
                    final View foregroundView = ((DeviceListAdapter.ViewHolder) viewHolder).binding.viewForeground;

                    getDefaultUIUtil().onSelected(foregroundView);
                }
            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                final View foregroundView = ((DeviceListAdapter.ViewHolder) viewHolder).binding.viewForeground;

                // Resets the foreground child once the swipe has finished or been cancelled.
                getDefaultUIUtil().clearView(foregroundView);
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState,
                                    boolean isCurrentlyActive) {
                DeviceListAdapter.ViewHolder holder = (DeviceListAdapter.ViewHolder) viewHolder;
                final View foregroundView = holder.binding.viewForeground;
                // Only the foreground child is translated by dX, so the row beneath it stays put
                // while it slides.
                getDefaultUIUtil().onDraw(c, recyclerView, foregroundView, dX, dY, actionState, isCurrentlyActive);
            }
        };

        ItemTouchHelper itemTouchhelper = new ItemTouchHelper(swipeToDeleteCallback);
        itemTouchhelper.attachToRecyclerView(binding.deviceRecyclerview);
    }
}
