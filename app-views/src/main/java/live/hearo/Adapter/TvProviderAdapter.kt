/*
 * Lists TV providers by name and, on tap, saves the chosen provider's mso value and name in
 * PrefsManager. When a video URL was given, it also asks an existing PrimeTimeListFragment to open
 * its web view for that provider and go full screen.
 */
package live.hearo.Adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import live.hearo.Fragments.PrimeTimeListFragment
import live.hearo.Model.tv.ExtractorMvpd
import live.hearo.Prefs.PrefsManager
import live.hearo.Utils.HearoUtils
import live.hearo.databinding.ItemTvProviderBinding

class TvProviderAdapter(private val tvList: List<ExtractorMvpd>,private val videoUrl: String?) : RecyclerView.Adapter<TvProviderAdapter.ViewHolder>() {
    
    /**
     * Inner so that the click handler can read tvList and videoUrl from the adapter.
     */
    inner class ViewHolder(var binding: ItemTvProviderBinding) : RecyclerView.ViewHolder(binding.root) {
        init {
            binding.parentLayout.setOnClickListener {
                onClickItem()
            }
        }

        private fun onClickItem() {
            val position = bindingAdapterPosition
            // Clicks that land while the row has no adapter position, for example during removal,
            // are ignored; this also keeps tvList[position] in range.
            if (position == RecyclerView.NO_POSITION) return
            val prefsManager = PrefsManager()
            prefsManager.tvProviderId = tvList[position].mso
            prefsManager.tvProviderName = tvList[position].name

            // Without a video URL only the preferences are saved, and nothing else happens if the
            // fragment is not already present.
            if(videoUrl != null) {
                val primeTimeFragment: PrimeTimeListFragment? = HearoUtils.getExistingFragment(PrimeTimeListFragment::class.java)
                if (primeTimeFragment != null) {
                    primeTimeFragment.openPrimeTimeWebFragment(tvList[position])
                    primeTimeFragment.requestFullScreen()
                }
            }
        }
    }
    override fun getItemCount(): Int {
        return tvList.size
    }

    
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(ItemTvProviderBinding.inflate(LayoutInflater.from(parent.context), parent,false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.binding.providerName.text  = tvList[position].name
    }
}
