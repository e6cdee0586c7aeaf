/*
 * Lets the user pick an app language from a fixed list shown in a RecyclerView. Each row tap
 * stores the choice in PrefsManager at once and rebinds every row, and each bind reads the stored
 * value again, so the ticks always follow the preferences and not state kept in the adapter.
 * Submit recreates the activity so the stored language can take effect, while back only removes
 * the fragment.
 */
package live.hearo.Fragments

import android.content.Intent
import android.content.res.Resources
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import java.util.Locale

import live.hearo.Activity.MainActivity
import live.hearo.App.HearoApp
import live.hearo.Prefs.PrefsManager
import live.hearo.R
import live.hearo.databinding.FragmentAppLanguageBinding
import live.hearo.databinding.ItemLanguageBinding

class AppLanguageFragment : BaseFragment() {

    lateinit var binding: FragmentAppLanguageBinding

    companion object {
        fun newInstance() = AppLanguageFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        binding = FragmentAppLanguageBinding.inflate(inflater, container, false)
        return binding.root
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Index 0 is the system entry: its code is never read, and tapping it stores null. The
        // other entries are language tags for Locale.forLanguageTag, which keeps region subtags
        // such as "419" or "BR".
        val languages = arrayListOf(
            "system",
            "ar",
            "en",
            "de",
            "es-419",
            "fr",
            "ms-MY",
            "pt-BR",
            "tr"
        )

        val adapter = LanguageAdapter(languages)
        binding.recyclerview.adapter = adapter


        binding.recyclerview.layoutManager = LinearLayoutManager(context)
        val dividerItemDecoration =
            DividerItemDecoration(context, RecyclerView.VERTICAL).apply {
                setDrawable(
                    ColorDrawable(ContextCompat.getColor(requireContext(), R.color.dark_gray))
                )
            }
        binding.recyclerview.addItemDecoration(dividerItemDecoration)
        // The list size never changes after creation, since the nine codes are fixed here.
        binding.recyclerview.setHasFixedSize(true)


        binding.submitButton.setOnClickListener {
            submitClick()
        }

        binding.backButton.setOnClickListener {
            closeFragment()
        }

    }

    /**
     * Without a given PrefsManager the adapter makes its own, and it both reads ticks and writes
     * choices through that one instance.
     */
    class LanguageAdapter(val languages: List<String>, val prefsManager: PrefsManager = PrefsManager()) :
        RecyclerView.Adapter<LanguageAdapter.Holder>() {


        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            return Holder(
                ItemLanguageBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
            )
        }

        override fun onBindViewHolder(holder: Holder, position: Int) {
            // The system row is ticked exactly when no app language is stored.
            if (position == 0) {
                holder.binding.name.text =
                    HearoApp.getAppContext().getString(R.string.system_language)

                // Resources.getSystem() holds the device configuration, not the app's, so this row
                // names the device locale even when an app language is stored.
                val localeName =
                    Resources.getSystem().configuration.locale //return current locale
                // The locale is named in its own language, matching the second line of the other
                // rows.
                holder.binding.localizeName.text = localeName.getDisplayName(localeName)

                holder.binding.tickIcon.visibility =
                    if (prefsManager.getAppLanguage() != null) View.GONE else View.VISIBLE
            } else {
                val code = languages[position]
                // Region subtags stay in the display name, so "pt-BR" shows as Portuguese with
                // Brazil rather than plain Portuguese.
                val language = Locale.forLanguageTag(code)

                // Each row shows the English name above the name in that language itself.
                val displayName = language.getDisplayName(Locale.ENGLISH)
                holder.binding.name.text = displayName
                holder.binding.localizeName.text = language.getDisplayName(language)
                // The match is an exact string comparison, so a stored value not in this list
                // ticks no row at all, not even the system row.
                holder.binding.tickIcon.visibility =
                    if (code == prefsManager.getAppLanguage()) View.VISIBLE else View.GONE
            }
        }

        override fun getItemCount(): Int {
            return languages.size
        }

        inner class Holder(var binding: ItemLanguageBinding) :
            RecyclerView.ViewHolder(binding.root) {

            init {
                binding.parentLayout.setOnClickListener {
                    click()
                }
            }

            /**
             * The choice is saved on tap, before submit.
             */
            fun click() {
                val position = bindingAdapterPosition
                // A holder that is detached or waiting for a rebind has no adapter position, and a
                // tap on it is ignored.
                if (position == RecyclerView.NO_POSITION) return
                // Row 0 maps to null, so a tap there clears the stored language and the system row
                // becomes the ticked one.
                val lang = if (position == 0) {
                    null
                } else {
                    languages[position]
                }
                prefsManager.setAppLanguage(lang)

                // The whole list is rebound because both the old and the new tick rows change.
                notifyDataSetChanged()
            }
        }
    }


    private fun closeFragment() {
        // A plain commit throws if the activity has already saved its state, so this runs only
        // from the back button while the fragment is active.
        mActivity.supportFragmentManager.beginTransaction().remove(this).commit()
    }


    private fun submitClick() {
        // Submit only recreates the activity. Back leaves the stored language as it is.
        activity?.recreate()
    }

    /**
     * Restarts MainActivity by finishing the current activity and starting a fresh instance
     * through an explicit intent.
     */
    private fun setLocale() {
        val intent = Intent(activity, MainActivity::class.java)
        activity?.finish()
        startActivity(intent)
    }

    override fun onDestroy() {
        // The full-screen request runs on every destroy, whether the fragment leaves through back
        // or through the recreated activity.
        requestFullScreen()
        super.onDestroy()
    }

}
