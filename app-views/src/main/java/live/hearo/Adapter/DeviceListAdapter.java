/*
 * Shows the devices in a DeviceList, one row each, with a label, the platform and an "enabled" or
 * "disabled" text. removeItem sends a delete request for the device and drops the row at once,
 * without waiting for the reply.
 */
package live.hearo.Adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import live.hearo.App.HearoApp;
import live.hearo.Model.device.DeviceData;
import live.hearo.Model.device.DeviceList;
import live.hearo.databinding.ItemDeviceListBinding;
import live.hearo.network.retrofit.MakeConnection;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DeviceListAdapter extends RecyclerView.Adapter<DeviceListAdapter.ViewHolder> {

    private final DeviceList deviceList;

    public DeviceListAdapter(DeviceList deviceList) {
        this.deviceList = deviceList;
    }

    @Override
    public int getItemCount() {
        return deviceList.getData().size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ItemDeviceListBinding binding = ItemDeviceListBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        return new ViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The label falls back to the device id when the description is null, empty or only
        // whitespace. For example, a description of "  " trims to length 0, so the row shows the
        // id instead.
        String description = deviceList.getData().get(position).getDescription();
        if(description == null || description.trim().length() == 0) {
            holder.binding.deviceName.setText(deviceList.getData().get(position).getId());
        } else {
            holder.binding.deviceName.setText(description);
        }
        holder.binding.platform.setText(deviceList.getData().get(position).getPlatform());
        // These are literal strings, not string resources, so they are not localized.
        holder.binding.enableView.setText(deviceList.getData().get(position).isEnabled() ? "enabled" : "disabled");
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ItemDeviceListBinding binding;

        ViewHolder(ItemDeviceListBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

    }

    /**
     * The id is read for the request before the entry is removed from the list. The call is
     * asynchronous and both callbacks are empty, so a failed delete still removes the row locally.
     */
    public void removeItem(int position) {
        MakeConnection.execute(HearoApp.getApiClient().deleteDevice(deviceList.getData().get(position).getId()), new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {

            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {

            }
        });
        deviceList.getData().remove(position);
        notifyItemRemoved(position);
    }



}
