/*
 * Shows a vertical list of titled sections, each row hosting its own nested RecyclerView. Each
 * bind picks the child adapter from the section type: "circle" sections use BrowserChildAdapter,
 * in a wrapping flexbox layout when wrap is set, and all others use SectionsChildAdapter in a
 * horizontal list. A new child adapter is created on every bind.
 */
package live.hearo.Adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;

import java.util.List;

import live.hearo.Activity.MainActivity;
import live.hearo.Model.sections.SectionsMetaData;
import live.hearo.databinding.ItemSectionsBinding;

public class SectionsAdapter extends RecyclerView.Adapter<SectionsAdapter.ViewHolder> {

    private final List<SectionsMetaData> mSectionList;

    public SectionsAdapter(List<SectionsMetaData> sectionList) {
        this.mSectionList = sectionList;
    }

    @Override
    public int getItemCount() {
        return mSectionList.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ItemSectionsBinding sectionsBinding = ItemSectionsBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        return new ViewHolder(sectionsBinding);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        SectionsMetaData sectionData = mSectionList.get(position);
        // A null or blank name shows an empty title. Any other name is uppercased with the default
        // locale, so "top picks" shows as "TOP PICKS".
        if(sectionData.getName() != null && sectionData.getName().trim().length() > 0) {
            holder.binding.titleView.setText(sectionData.getName().toUpperCase());
        } else {
            holder.binding.titleView.setText("");
        }
        // Holders are recycled, so one that got a flexbox for an earlier wrapped section is first
        // reset to a horizontal list. This way only the current section decides the layout.
        if(holder.binding.recyclerview.getLayoutManager() instanceof FlexboxLayoutManager) {
            holder.binding.recyclerview.setLayoutManager(new LinearLayoutManager(MainActivity.mContext, LinearLayoutManager.HORIZONTAL, false));
        }
        // A null type falls through to SectionsChildAdapter.
        if(sectionData.getType() != null && sectionData.getType().equals("circle")) {
            if(sectionData.wrap) {
                FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(MainActivity.mContext);
                flexboxLayoutManager.setJustifyContent(JustifyContent.FLEX_START);
                holder.binding.recyclerview.setLayoutManager(flexboxLayoutManager);
            }
            holder.binding.recyclerview.setAdapter(new BrowserChildAdapter(sectionData));
        } else {
            holder.binding.recyclerview.setAdapter(new SectionsChildAdapter(sectionData));
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        ItemSectionsBinding binding;

        ViewHolder(ItemSectionsBinding sectionsBinding) {
            super(sectionsBinding.getRoot());
            binding = sectionsBinding;
            // The horizontal layout is set once per holder here, and onBindViewHolder replaces it
            // only when it is a flexbox.
            binding.recyclerview.setLayoutManager(new LinearLayoutManager(MainActivity.mContext, LinearLayoutManager.HORIZONTAL, false));
        }

    }

}
