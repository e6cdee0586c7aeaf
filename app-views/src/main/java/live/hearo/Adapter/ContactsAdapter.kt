/*
 * Shows contacts with a checkbox each and keeps the checked ones in the public selectedList for
 * callers to read. A tap on the checkbox or on the row both end in validateList, which adds or
 * removes contacts by phone number. Binding restores each checkbox from selectedList, so recycled
 * rows show the right state.
 */
package live.hearo.Adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import live.hearo.Model.contact.Contact
import live.hearo.databinding.ItemContactBinding

class ContactsAdapter(private val adapterList: List<Contact>) : RecyclerView.Adapter<ContactsAdapter.ViewHolder>() {

    val selectedList = ArrayList<Contact>()

    override fun getItemCount(): Int {
        return adapterList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            ItemContactBinding.inflate(
                LayoutInflater.from(parent.context), parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = adapterList[position]
        // A row counts as checked if any selected contact has the same number, so two rows sharing
        // a number show the same state.
        val value = selectedList.any { data.number == it.number }
        println("onBindViewHolder:value ${value}")
        holder.binding.selectCheckBox.isChecked = value
        holder.binding.phoneNumber.text = data.number
        holder.binding.userName.text = data.name
    }

    inner class ViewHolder(var binding: ItemContactBinding) : RecyclerView.ViewHolder(binding.root) {
        init {
            // The checkbox has already toggled itself when this runs, so isChecked holds the new
            // state.
            binding.selectCheckBox.setOnClickListener {
                if (absoluteAdapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                val data = adapterList[absoluteAdapterPosition]
                validateList(data, binding.selectCheckBox.isChecked)
            }
            binding.parentLayout.setOnClickListener {
                onParentClick()
            }
        }

        private fun onParentClick() {
            if (absoluteAdapterPosition == RecyclerView.NO_POSITION) return
            // A row tap flips the box in code, and setting isChecked this way does not fire the
            // checkbox's click listener, so validateList is called here directly.
            binding.selectCheckBox.isChecked = !binding.selectCheckBox.isChecked
            validateList(adapterList[absoluteAdapterPosition], binding.selectCheckBox.isChecked)
        }
    }

    /**
     * Adding does not check for an existing entry. Removal matches by number and drops only the
     * first matching entry.
     */
    private fun validateList(contact: Contact, checkStatus: Boolean) {
        if (checkStatus) {
            selectedList.add(contact)
        } else {
            val index = selectedList.indexOfFirst {
                contact.number == it.number
            }
            if (index >= 0)
                selectedList.removeAt(index)
        }
    }
}
