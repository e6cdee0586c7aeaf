/*
 * Holds the list of section thumbnails for a browse screen and fills it from extractor data.
 * loadData creates an ExtractorInstance whose onExtractor callback parses the services JSON into a
 * ProviderModel and publishes its data list, which observers read through getBrowserList.
 */
package live.hearo.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import java.util.List;

import live.hearo.Activity.MainActivity;
import live.hearo.Model.sections.ProviderModel;
import live.hearo.Model.sections.SectionsThumbData;
import live.hearo.Utils.JSON;
import live.hearo.extractors.ExtractorInstance;

import stadium.voice.Extractors;

public class FeaturedEventViewModel extends ViewModel {

    private final MutableLiveData<List<SectionsThumbData>> liveBrowseList = new MutableLiveData<>();

    @SuppressWarnings("unused")
    public FeaturedEventViewModel() {

    }

    public LiveData<List<SectionsThumbData>> getBrowserList() {
        return liveBrowseList;
    }


    public void loadData() {
        new ExtractorInstance() {
            @Override
            public void onExtractor(Extractors extractors) {
                ProviderModel providerModel = JSON.parse(extractors.services(), ProviderModel.class);
                // The list is published only when parsing produced a model with non-null data, so
                // a failed parse leaves the previous value, or null, in place.
                if (providerModel != null && providerModel.getData() != null)
                    liveBrowseList.setValue(providerModel.getData());
            }
        };
    }

    /**
     * ViewModelProvider returns the same instance for the same owner and class, so every caller
     * scoped to MainActivity.mContext shares this list.
     */
    public static FeaturedEventViewModel getInstance() {
        ViewModelProvider provider = new ViewModelProvider(MainActivity.mContext);
        return provider.get(FeaturedEventViewModel.class);
    }

}
