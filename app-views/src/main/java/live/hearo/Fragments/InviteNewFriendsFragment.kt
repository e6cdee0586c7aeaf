/*
 * Lets the user pick phone contacts and open an SMS app with the share link addressed to them.
 * When the view is created it either asks for READ_CONTACTS or loads contacts on a background
 * thread. Loading drops duplicate normalized numbers and hands the list to a ContactsAdapter on
 * the UI thread. Submit collects the adapter's selected contacts into one smsto address, puts the
 * share link in the body and removes the fragment. The fragment does not reload the list itself
 * after a permission grant; fetchContactList is public so it can be called once permission is
 * granted.
 */
package live.hearo.Fragments

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.ContactsContract
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import live.hearo.Adapter.ContactsAdapter
import live.hearo.Activity.MainActivity
import live.hearo.Model.contact.Contact
import live.hearo.databinding.FragmentInviteNewFriendsBinding
import live.hearo.viewmodel.JoinedEventViewModel

class InviteNewFriendsFragment : BaseFragment() {

    lateinit var binding: FragmentInviteNewFriendsBinding

    private var contactsAdapter: ContactsAdapter? = null
    /**
     * Filled on the worker thread and then given to the adapter on the UI thread.
     */
    private val adapterList = arrayListOf<Contact>()

    override
    fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentInviteNewFriendsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())

        if (ContextCompat.checkSelfPermission(
                requireContext(), Manifest.permission.READ_CONTACTS
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // Asks through the host activity, so the result goes to the activity under
            // CONTACT_PERMISSION_CODE; the list stays empty until fetchContactList runs.
            ActivityCompat.requestPermissions(
                requireContext() as Activity,
                arrayOf(Manifest.permission.READ_CONTACTS), MainActivity.CONTACT_PERMISSION_CODE
            )
        } else {
            fetchContactList()
        }

        binding.backButton.setOnClickListener {
            closeFragment()
        }
        binding.submitButton.setOnClickListener {
            sentMessage()
        }
    }

    fun fetchContactList() {
        // The contacts query runs off the main thread so it does not block the UI.
        Thread {
            val projection = arrayOf(
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
            )

            // Rows come sorted by display name, so the list is alphabetical. A null cursor, such
            // as when the fragment is detached, ends the thread without setting an adapter.
            val cursor = activity?.contentResolver?.query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                projection,
                null,
                null,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC"
            ) ?: return@Thread

            // Only the normalized number and display name are read; rows with no normalized number
            // are skipped.
            val phoneIndex =
                cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER)
            val nameIndex =
                cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)

            // Tracks numbers already added so each one is listed only once
            val numbersMap = HashMap<String, Boolean>()

            while (cursor.moveToNext()) {
                val number = cursor.getString(phoneIndex)
                if (number.isNullOrEmpty()) {
                    continue
                }

                val contact = Contact()
                contact.number = cursor.getString(phoneIndex)
                contact.name = cursor.getString(nameIndex)

                // A number shows once, under the first name in sort order; if "Ann" and "Bob"
                // share +15550100, only Ann is listed.
                if (numbersMap[contact.number] != true) {
                    numbersMap[contact.number] = true
                    adapterList.add(contact)
                }
            }

            cursor.close()

            // The adapter is attached on the UI thread; if the activity is gone, the list is never
            // shown.
            activity?.runOnUiThread {
                contactsAdapter = ContactsAdapter(adapterList)
                binding.recyclerView.adapter = contactsAdapter
            }
        }.start()
    }

    override fun onDestroy() {
        requestFullScreen()
        super.onDestroy()
    }

    private fun sentMessage() {
        // selectedList is null before contacts load, so nothing is sent and the fragment just
        // closes.
        val selectedList = contactsAdapter?.selectedList
        if (selectedList != null && selectedList.isNotEmpty()) {
            // The share link is read from the view model's current LiveData value; if it is null,
            // sms_body is null.
            val messageText = JoinedEventViewModel.getInstance().getShareLink().value as String?
            var numbers = StringBuilder()

            for (contact in selectedList) {
                numbers.append(contact.number)
                numbers.append("; ")
            }

            try {
                val smsIntent = Intent(Intent.ACTION_VIEW)
                // dropLast(2) removes the trailing "; "; for example, "+1555; +1666; " becomes
                // "smsto:+1555; +1666".
                smsIntent.data = Uri.parse("smsto:" + numbers.toString().dropLast(2))
                smsIntent.putExtra("sms_body", messageText)
                startActivity(smsIntent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        closeFragment()
    }

    private fun closeFragment() {
        // commit() schedules the removal rather than doing it at once.
        mActivity.supportFragmentManager.beginTransaction().remove(this).commit()
    }

    companion object {

        fun newInstance(): InviteNewFriendsFragment {
            return InviteNewFriendsFragment()
        }
    }
}
