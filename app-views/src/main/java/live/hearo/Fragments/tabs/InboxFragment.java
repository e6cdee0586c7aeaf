/*
 * Drives the chat inbox tab of a joined event: it binds the layout, shows an event-dependent
 * header (share link or community info) and lets the user send text, emoji and photo messages.
 * Outgoing messages go to ChatRepo and are also appended locally through ChatViewModel.addNewChat,
 * while the ChatViewModel chat list LiveData feeds a reverse-ordered ChatAdapter built in
 * refreshContent. Editing reuses the same input box: editChat stores the chat in editingChat, and
 * the next sendMessage routes the text to ChatRepo.editChat instead of creating a message. Photos
 * come from a camera or gallery intent, are uploaded to S3 through a TransferUtility and, once
 * complete, are posted as file attachments. Touch handlers across the screen reset the TabFragment
 * control timer and collapse the keyboard and emoji panel.
 */
package live.hearo.Fragments.tabs;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.URLUtil;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.anandwana001.ogtagparser.LinkSourceContent;
import com.anandwana001.ogtagparser.LinkViewCallback;
import com.anandwana001.ogtagparser.OgTagParser;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

import live.hearo.Activity.MainActivity;
import live.hearo.Adapter.ChatAdapter;
import live.hearo.Adapter.EmojiAdapter;
import live.hearo.Fragments.BaseFragment;
import live.hearo.Fragments.CommunityEventFragment;
import live.hearo.Fragments.TabFragment;
import live.hearo.Fragments.auth.EmojiRepository;
import live.hearo.Fragments.chat.ChatRepo;
import live.hearo.Model.chat.Attachments;
import live.hearo.Model.chat.Chat;
import live.hearo.Model.chat.ChatMessage;
import live.hearo.Model.event.EventData;
import live.hearo.Prefs.AppHelper;
import live.hearo.Prefs.Tracking;
import live.hearo.Prefs.UserPrefs;
import live.hearo.R;
import live.hearo.Utils.FileUtils;
import live.hearo.Utils.HearoUtils;
import live.hearo.Utils.Hosts;
import live.hearo.Utils.ImageUtils;
import live.hearo.Utils.JSON;
import live.hearo.databinding.FragmentInboxBinding;
import live.hearo.viewmodel.ChatViewModel;
import live.hearo.viewmodel.JoinedEventViewModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * mActivity, isFragmentActive, requestFullScreen, exitFullScreen, hideKeyboard,
 * requestFocusForView and hideProgressBar are used without a local definition, so they come from
 * BaseFragment; binding is created in onCreateView and every other method here assumes it exists.
 */
public class InboxFragment extends BaseFragment {
    /**
     * Both request codes start the camera and picker intents and route their results in
     * onActivityResult, so they must stay distinct from each other and from 103, which that method
     * treats as the crop result.
     */
    private static final int REQUEST_TAKE_PHOTO = 101;
    private static final int REQUEST_PICK_IMAGE = 102;
    ChatAdapter chatAdapter;
    FragmentInboxBinding binding;
    /**
     * Non-null only while an existing message is being edited; sendMessage consumes it and sets it
     * back to null after one send.
     */
    Chat editingChat;
    /**
     * Replaced on every refreshContent call; onLayoutChange, scrollToBottom and the list observer
     * read whichever instance is current.
     */
    LinearLayoutManager linearLayoutManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToParent is false because the fragment manager attaches the returned root view
        // itself.
        binding = FragmentInboxBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The observers registered here and below use the view lifecycle owner, so they stop
        // delivering when the fragment's view is destroyed.
        setUpShareLink();
        // The emoji panel starts hidden; only the emoji icon shows it, while focus, touches on the
        // list and the item touch listener hide it again.
        binding.lvEmoji.setVisibility(View.GONE);

        binding.chatEditText.setOnEditorActionListener(this::onEditorAction);
        binding.inboxRecyclerView.addOnLayoutChangeListener(this::onLayoutChange);
        binding.chatEditText.setOnFocusChangeListener(this::onFocusChange);
        // The share link layout and community info layout are mutually exclusive: a community
        // event shows lvCommunityInfo and hides shareLinkLayout, any other event does the reverse.
        // onFocusChange applies the same rule when the edit text loses focus, so both places must
        // change together.
        JoinedEventViewModel.getInstance().getData().observe(getViewLifecycleOwner(), data -> {
            binding.tvEventName.setText(data.getName() + " " + mActivity.getString(R.string.community));
            if (data.isCommunityEvent()) {
                binding.shareLinkLayout.setVisibility(View.GONE);
                binding.lvCommunityInfo.setVisibility(View.VISIBLE);
            } else {
                binding.shareLinkLayout.setVisibility(View.VISIBLE);
                binding.lvCommunityInfo.setVisibility(View.GONE);
            }
        });

        // The watcher only recolours the send button; sending is triggered by the button, the Done
        // action or sendEmoji.
        binding.chatEditText.addTextChangedListener(textWatcher);
        // Must run before anything reads linearLayoutManager; the layout change listener added
        // above only fires after a layout pass, by which time this has run.
        refreshContent();

        // Returning false lets the touch continue to child views; the listener only keeps the tab
        // controls alive.
        binding.parentLayout.setOnTouchListener((v, event) -> {
            bringControlUi();
            return false;
        });

        // Returning false keeps normal scrolling working while the emoji panel, focus and
        // full-screen state are reset on every touch.
        binding.inboxRecyclerView.setOnTouchListener((v, event) -> {
            binding.lvEmoji.setVisibility(View.GONE);
            requestFullScreen();
            binding.chatEditText.clearFocus();
            bringControlUi();
            return false;
        });
        binding.inboxRecyclerView.setOnClickListener(view -> {
            requestFullScreen();
            binding.chatEditText.clearFocus();
            bringControlUi();
        });
        binding.sendButton.setOnClickListener(v -> sendMessage());
        binding.photoLibraryButton.setOnClickListener(v -> imagePicker());
        binding.emojiIcon.setOnClickListener(v -> {
            binding.lvEmoji.setVisibility(View.VISIBLE);
            hideKeyboard();
        });
        binding.communityInfo.setOnClickListener(v -> {
            CommunityEventFragment communityEventFragment = CommunityEventFragment.Companion.newInstance();
            FragmentTransaction fragmentTransaction = mActivity.getSupportFragmentManager().beginTransaction();
            // The community event screen is added on top of the activity's
            // R.id.activity_splash_screen container; commitAllowingStateLoss lets the commit go
            // through even after the activity saved its state, at the cost of not being restored
            // with it.
            fragmentTransaction.add(R.id.activity_splash_screen, communityEventFragment, "CommunityEventFragment");
            fragmentTransaction.commitAllowingStateLoss();
        });
        // Hidden here; the event data observer in setUpShareLink shows it again for community
        // events once data is delivered.
        binding.communityInfo.setVisibility(View.GONE);

        setUpReactionList();
        // Item touch listeners see each gesture before the RecyclerView handles it. On a tap
        // (ACTION_UP while the list is idle) with the keyboard or emoji panel open, the panel and
        // keyboard are closed and true is returned, which consumes the gesture so the tap does not
        // reach the item. An ACTION_UP that ends a scroll has a non-idle state and passes through.
        RecyclerView.OnItemTouchListener touchHandler = new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
                bringControlUi();
                if (e.getAction() == MotionEvent.ACTION_UP && recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                    if (MainActivity.mContext.isKeyboardVisble() || binding.lvEmoji.getVisibility() == View.VISIBLE) {
                        binding.lvEmoji.setVisibility(View.GONE);
                        requestFullScreen();
                        binding.chatEditText.clearFocus();
                        return true;
                    }
                }
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {
                bringControlUi();
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
            }
        };
        binding.inboxRecyclerView.addOnItemTouchListener(touchHandler);
    }

    private void setUpShareLink() {
        JoinedEventViewModel joinedEventViewModel = JoinedEventViewModel.getInstance();
        LiveData<String> shareLinkLive = joinedEventViewModel.getShareLink();
        if (shareLinkLive.getValue() != null) {
            binding.shareLinkText.setText(shareLinkLive.getValue().replace("https://", ""));
        } else {
            binding.shareLinkText.setText("invite.example/");
        }
        shareLinkLive.observe(getViewLifecycleOwner(), s -> binding.shareLinkText.setText(s.replace("https://", "")));
        joinedEventViewModel.getData().observe(getViewLifecycleOwner(), data -> {
            if (data.isCommunityEvent()) {
                binding.communityInfo.setVisibility(View.VISIBLE);
            } else {
                binding.communityInfo.setVisibility(View.GONE);
            }
        });
        binding.shareLinkText.setOnClickListener(view -> shareLinkTextClick());
        binding.shareButton.setOnClickListener(view -> inviteShareClick());
    }

    private void shareLinkTextClick() {
        JoinedEventViewModel joinedEventViewModel = JoinedEventViewModel.getInstance();
        // The link is read synchronously right after updateShareLinkTab, so it is whatever the
        // LiveData holds at that moment; a null or blank link makes the click do nothing.
        joinedEventViewModel.updateShareLinkTab();
        LiveData<String> shareLinkLive = joinedEventViewModel.getShareLink();
        String shareUrl = shareLinkLive.getValue();
        if (shareUrl != null && shareUrl.trim().length() > 0) {
            Tracking.shareLinkCopied();
            ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Copied Text", shareUrl);
            // The clipboard write and confirmation alert need an active fragment, while the
            // tracking call above has already fired either way.
            if (clipboard != null && isFragmentActive()) {
                clipboard.setPrimaryClip(clip);
                HearoUtils.showAlertBox(getString(R.string.copy_clipboard_title), getString(R.string.copy_clipboard_decs));
            }
        }
    }

    private void inviteShareClick() {
        JoinedEventViewModel joinedEventViewModel = JoinedEventViewModel.getInstance();
        joinedEventViewModel.updateShareLinkTab();
        LiveData<String> shareLinkLive = joinedEventViewModel.getShareLink();
        String shareUrl = shareLinkLive.getValue();
        // Like shareLinkTextClick, a null or blank link does nothing; otherwise the link is copied
        // and a system chooser is opened, with no isFragmentActive check and no alert.
        if (shareUrl != null && shareUrl.trim().length() > 0) {
            Tracking.shareLinkShared();
            ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Copied Text", shareUrl);
            if (clipboard != null) {
                clipboard.setPrimaryClip(clip);
            }
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareUrl);
            sendIntent.setType("text/plain");
            mActivity.startActivity(Intent.createChooser(sendIntent, "Share With"));
        }
    }

    private void bringControlUi() {
        // Does nothing when no TabFragment exists; otherwise resetting its timer keeps the tab
        // controls visible while the user interacts.
        TabFragment fragment = HearoUtils.getExistingFragment(TabFragment.class);
        if (fragment != null) {
            fragment.resetTabUiTimer();
        }
    }

    /**
     * Unknown keys map to null and are ignored. The emoji goes through sendMessage(String), so if
     * an edit is pending it replaces the edited message's text instead of being sent as a new
     * message.
     */
    public void sendEmoji(String key) {
        if (!isFragmentActive()) {
            return;
        }
        String emoji = EmojiRepository.Companion.getEmojiIcon(key);
        if (emoji != null) {
            sendMessage(emoji);
        }
    }

    private boolean onEditorAction(View view, int actionId, KeyEvent event) {
        boolean handled = false;
        // Only the Done action is handled; it returns true even for blank text so the IME's
        // default handling does not run, and false for any other action.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            requestFullScreen();
            if (!binding.chatEditText.getText().toString().trim().isEmpty()) {
                sendMessage();
            }
            handled = true;
        }
        return handled;
    }

    private void onLayoutChange(View view, int l, int t, int r, int b, int oldL, int oldT, int oldR, int oldB) {
        // b < oldB means the list's bottom edge moved up, for example when the keyboard opens.
        // With a reversed layout, positions 0 and 1 sit at the bottom; if one of them is the first
        // visible item, the list scrolls by the lost height to keep the newest messages in view,
        // e.g. a bottom going from 1800 to 1200 scrolls by 600 pixels.
        if (b < oldB) {
            if (linearLayoutManager.findFirstVisibleItemPosition() < 2) {
                binding.inboxRecyclerView.scrollBy(0, oldB - b);
            }
        }
    }

    private void onFocusChange(View v, boolean hasFocus) {
        JoinedEventViewModel joinedEventViewModel = JoinedEventViewModel.getInstance();
        EventData eventData = joinedEventViewModel.getData().getValue();
        // Focus changes before event data arrives are ignored, leaving the panels as they are.
        if (eventData == null) {
            return;
        }
        // Gaining focus hides the emoji panel and both header panels and exits full screen to make
        // room for typing; losing focus restores the panel that matches the event type and returns
        // to full screen.
        if (hasFocus) {
            binding.lvEmoji.setVisibility(View.GONE);
            exitFullScreen();
            binding.shareLinkLayout.setVisibility(View.GONE);
            binding.lvCommunityInfo.setVisibility(View.GONE);
        } else {
            if (eventData.isCommunityEvent()) {
                binding.shareLinkLayout.setVisibility(View.GONE);
                binding.lvCommunityInfo.setVisibility(View.VISIBLE);
            } else {
                binding.shareLinkLayout.setVisibility(View.VISIBLE);
                binding.lvCommunityInfo.setVisibility(View.GONE);
            }
            requestFullScreen();
        }
    }

    private void setUpReactionList() {

        // The grid's column count comes from HearoUtils.calculateNoOfColumns; the shared
        // EmojiAdapter instance is attached and fetchEmoji is started to fill it.
        int numberOfColumns = HearoUtils.calculateNoOfColumns(38);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), numberOfColumns, GridLayoutManager.VERTICAL, false);
        binding.emojiRecyclerView.setLayoutManager(gridLayoutManager);
        binding.emojiRecyclerView.setAdapter(EmojiAdapter.getInstance());
        EmojiRepository.Companion.fetchEmoji();
    }

    /**
     * Parses the page's Open Graph tags through OgTagParser and, when the callback delivers them,
     * builds a chat with a "social" attachment carrying the url, images, title and description
     * under messageId, sends it and appends it locally.
     */
    private void getVideoInformation(String url, String messageId) {
        OgTagParser parser = new OgTagParser();
        parser.execute(url, new LinkViewCallback() {
            @Override
            public void onBeforeLoading() {
            }

            @Override
            public void onAfterLoading(LinkSourceContent linkSourceContent) {
                // Both an og title and at least one image are required; otherwise no preview
                // message is created.
                if (linkSourceContent.getOgTitle().isEmpty() || linkSourceContent.getImages().isEmpty()) {
                    return;
                }
                Chat chat = new Chat();
                chat.setType("message");
                ChatMessage chatMessage = new ChatMessage();
                // Uses the id passed in by sendMessage, so the preview carries the same uuid as
                // the text message it describes.
                chatMessage.setUuid(messageId);
                chatMessage.setText(url);

                chat.setMessage(chatMessage);
                ArrayList<Attachments> attachments = new ArrayList<>();
                Attachments attachment = new Attachments();
                attachment.setUrl(url);
                attachment.setImage(linkSourceContent.getImages());
                attachment.setDescription(linkSourceContent.getOgDescription());
                attachment.setTitle(linkSourceContent.getOgTitle());
                attachment.setType("social");

                attachments.add(attachment);
                chatMessage.setAttachments(attachments);

                try {
                    // If the stringify output cannot be parsed or lacks a message object, the
                    // JSONException skips sendChat, but the chat is still added locally below.
                    JSONObject jsonObject = new JSONObject(JSON.stringify(chat));
                    JSONObject msgObject = jsonObject.getJSONObject("message");
                    msgObject.remove("edited");
                    ChatRepo.Companion.getInstance().sendChat(chatMessage);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The sender name is set only on the local Chat used for display, after the
                // message has been handed to ChatRepo.
                String senderName = UserPrefs.getMyUserName();
                chat.setSenderName(senderName);
                ChatViewModel.Companion.getInstance().addNewChat(chat);
            }
        });
    }

    private void sendMessage() {
        // The raw text is passed on; trimming and the empty check happen in the overload.
        String message = binding.chatEditText.getText().toString();
        sendMessage(message);
    }

    private void sendMessage(String message) {
        // Whitespace-only text is dropped without clearing the input box.
        if (!message.trim().isEmpty()) {
            // The existing message is changed in place and marked edited, then sent through
            // editChat; any exception is only printed and the UI goes on to clear the box and
            // re-add the chat. A URL text also triggers a preview, keyed by getId rather than a
            // new uuid.
            if (editingChat != null) {
                editingChat.getMessage().text = message;
                editingChat.getMessage().edited = true;
                try {
                    ChatRepo.Companion.getInstance().editChat(editingChat.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                binding.chatEditText.setText("");
                ChatViewModel.Companion.getInstance().addNewChat(editingChat);

                if (URLUtil.isValidUrl(message)) {
                    getVideoInformation(message, editingChat.getMessage().getId());
                }
                // Clearing the field ends edit mode, so the next send creates a new message.
                editingChat = null;
            } else {
                Chat chat = new Chat();
                chat.setType("message");
                ChatMessage chatMessage = new ChatMessage();
                chatMessage.setText(message);
                // The random uuid identifies the new message and is reused for its link preview.
                String messageId = UUID.randomUUID().toString();
                chatMessage.setUuid(messageId);
                chatMessage.userId = UserPrefs.getMyUserId();
                chat.setMessage(chatMessage);
                try {
                    JSONObject jsonObject = new JSONObject(JSON.stringify(chat));
                    JSONObject msgObject = jsonObject.getJSONObject("message");
                    msgObject.remove("edited");
                    ChatRepo.Companion.getInstance().sendChat(chatMessage);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                binding.chatEditText.setText("");
                String senderName = UserPrefs.getMyUserName();
                chat.setSenderName(senderName);
                ChatViewModel.Companion.getInstance().addNewChat(chat);
                Tracking.sentTextMessage("new");

                // The message is first shown as plain text; any preview arrives later as a
                // separate chat from the parser callback.
                if (URLUtil.isValidUrl(message)) {
                    getVideoInformation(message, messageId);
                }
                // Only new messages scroll the list; edits leave the position unchanged.
                scrollToBottom();
            }
        }
    }

    private void scrollToBottom() {
        // With a reversed layout position 0 is drawn at the bottom, so both calls move the list to
        // its bottom end.
        binding.inboxRecyclerView.scrollToPosition(0);
        linearLayoutManager.scrollToPosition(0);
    }

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // The button turns gray when the trimmed text is empty and blue otherwise, matching
            // the check sendMessage applies.
            if (binding.chatEditText.getText().toString().trim().isEmpty()) {
                binding.sendButton.setBackgroundResource(R.drawable.circle_send_gray);
            } else {
                binding.sendButton.setBackgroundResource(R.drawable.circle_send_blue);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

    /**
     * Enters edit mode by putting the message text in the box, focusing it and moving the cursor
     * to the end; a null text skips the selection step.
     */
    public void editChat(Chat chat) {
        editingChat = chat;
        binding.chatEditText.setText(chat.getMessage().text);
        requestFocusForView(binding.chatEditText);
        if (chat.getMessage().text != null) {
            binding.chatEditText.setSelection(chat.getMessage().text.length());
        }
    }

    public void refreshContent() {
        // reverseLayout is true, so index 0 is drawn at the bottom and the list grows upward.
        linearLayoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, true);
        binding.inboxRecyclerView.setLayoutManager(linearLayoutManager);
        binding.inboxRecyclerView.setHasFixedSize(true);
        binding.inboxRecyclerView.setVisibility(View.VISIBLE);
        // A fresh empty adapter is set on every call; the observer below fills it.
        chatAdapter = new ChatAdapter(new ArrayList<>());
        binding.inboxRecyclerView.setAdapter(chatAdapter);
        // refreshContent runs from onActivityCreated and from every onResume, so observers already
        // tied to the view lifecycle owner on this LiveData are removed first to keep exactly one.
        ChatViewModel.Companion.getInstance().getChatList().removeObservers(getViewLifecycleOwner());
        ChatViewModel.Companion.getInstance().getChatList().observe(getViewLifecycleOwner(), dataList -> {
            chatAdapter.setData(dataList);
            // The list scrolls only when it is non-empty and the user is already at the bottom:
            // position 0 visible, or -1 when nothing is laid out yet. If the user has scrolled up
            // so the first visible item is 5, new data does not move the view.
            if (dataList.size() > 0 && (linearLayoutManager.findFirstCompletelyVisibleItemPosition() <= 0 && linearLayoutManager.findFirstVisibleItemPosition() <= 0)) {
                scrollToBottom();
            }
        });
    }

    private void chatItemClick(Chat chat) {
        System.out.println("InboxFragment.chatItemClick " + chat);
    }

    @Override
    public void onResume() {
        // Enters full screen, redraws the current adapter, cancels every notification this app has
        // posted, then rebuilds the list through refreshContent before calling super.
        requestFullScreen();
        RecyclerView.Adapter adapter = binding.inboxRecyclerView.getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        NotificationManagerCompat.from(mActivity).cancelAll();
        refreshContent();
        super.onResume();
    }

    void imagePicker() {
        // The dialog and intents need a live activity, so a destroyed activity or inactive
        // fragment makes this a no-op.
        if (mActivity == null || mActivity.isDestroyed() || !isFragmentActive()) {
            return;
        }
        // Without storage permission it asks for it under MainActivity's request code and returns
        // without showing the picker.
        if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MainActivity.STORAGE_PERMISSION_FOR_GALLARY);
            return;
        }
        if (!isFragmentActive()) {
            return;
        }
        // The click handler tells the options apart by their string labels, so the two string
        // resources must differ.
        final CharSequence[] options = {MainActivity.mContext.getString(R.string.pick_from_camera_roll), MainActivity.mContext.getString(R.string.take_picture)};

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.style.AppCompatAlertDialogStyle);
        builder.setItems(options, (dialog, item) -> {
            if (MainActivity.mContext != null) {
                if (options[item].equals(getString(R.string.take_picture))) {
                    Intent cameraIntent;
                    // If building or starting the camera intent throws, the error is only printed
                    // and nothing is started.
                    try {
                        cameraIntent = ImageUtils.getCameraIntent(MainActivity.mContext);
                        startActivityForResult(cameraIntent, REQUEST_TAKE_PHOTO);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (options[item].equals(MainActivity.mContext.getString(R.string.pick_from_camera_roll))) {
                    Intent intent = ImageUtils.getPickerIntent(MainActivity.mContext);
                    startActivityForResult(intent, REQUEST_PICK_IMAGE);
                }
            }
        });

        builder.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive while the activity or fragment is gone are dropped, though super is
        // still called.
        if (mActivity != null && !mActivity.isDestroyed() && isFragmentActive()) {
            if (requestCode == REQUEST_TAKE_PHOTO || requestCode == REQUEST_PICK_IMAGE) {
                if (resultCode == Activity.RESULT_OK) {
                    String path;
                    if (requestCode == REQUEST_TAKE_PHOTO) {
                        // The camera result is read from temp_capture_image.jpeg in the external
                        // cache directory; the result intent is not used, and if that file is
                        // absent nothing is uploaded.
                        Uri uri = Uri.fromFile(new File(mActivity.getExternalCacheDir(), "temp_capture_image.jpeg"));
                        File f = new File(uri.getPath());
                        if (f.exists()) {
                            uploadAvatar(f);
                        }
                    } else if (requestCode == REQUEST_PICK_IMAGE) {
                        if (data != null && data.getData() != null) {
                            Uri originalUri = data.getData();
                            // The gallery uri is resolved to a file path through FileUtils; a null
                            // path or a missing file is ignored.
                            path = new FileUtils().getPathFromUri(mActivity, originalUri);
                            if (path != null) {
                                File f = new File(path);
                                if (f.exists()) {
                                    uploadAvatar(f);
                                }
                            }
                        }
                    }
                }
            } else if (requestCode == 103) {
                // Result of the crop screen
                if (data != null) {
                    // UCrop.getOutput reads the cropped image's uri from the result intent; the
                    // file must exist before it is uploaded.
                    final Uri resultUri = UCrop.getOutput(data);
                    if (resultUri != null && resultUri.getPath() != null) {
                        File file = new File(resultUri.getPath());
                        if (file.exists()) {
                            uploadAvatar(file);
                        }
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Uploads the file to the key attachments/<uuid>.jpeg in a bucket chosen by
     * AppHelper.isStaging, builds the matching public url through Hosts.url and, once the transfer
     * completes, posts a chat whose only content is a "file" attachment with that url.
     */
    public void uploadAvatar(File file) {
        TransferObserver observer;
        String url;
        // The random name keeps uploads from overwriting each other; the same name appears in both
        // the S3 key and the url, so the two must change together.
        String imageName = UUID.randomUUID().toString();
        if (AppHelper.isStaging) {
            observer = AppHelper.getTransferUtility(MainActivity.mContext).upload("example-bucket-east", "attachments/" + imageName + ".jpeg", file);
            url = Hosts.url("https://bucket-east.example/attachments/" + imageName + ".jpeg");
        } else {
            observer = AppHelper.getTransferUtility(MainActivity.mContext).upload("example-bucket-west", "attachments/" + imageName + ".jpeg", file);
            url = Hosts.url("https://bucket-west.example/attachments/" + imageName + ".jpeg");
        }
        // A final copy is needed so the anonymous listener can capture the url.
        final String postImageUrl = url;
        observer.setTransferListener(new TransferListener() {
            @Override
            public void onStateChanged(int i, TransferState transferState) {
                // Only the COMPLETED state acts; if the fragment is inactive at that moment, the
                // file stays uploaded but no message is posted.
                if (transferState == TransferState.COMPLETED && isFragmentActive()) {
                    // This uuid serves as both the message uuid and the attachment's file name.
                    String messageId = UUID.randomUUID().toString();
                    // Post the uploaded image as a chat attachment
                    Chat chat = new Chat();
                    chat.setType("message");
                    ChatMessage chatMessage = new ChatMessage();
                    chatMessage.setUuid(messageId);
                    chat.setMessage(chatMessage);
                    ArrayList<Attachments> attachments = new ArrayList<>();
                    Attachments attachment = new Attachments();
                    attachment.setFilename(messageId);
                    attachment.setUrl(postImageUrl);
                    attachment.setType("file");
                    attachments.add(attachment);
                    chatMessage.setAttachments(attachments);

                    // Image messages carry no text, only the attachment.
                    ChatRepo.Companion.getInstance().sendChat(chatMessage);
                    String senderName = UserPrefs.getMyUserName();
                    chat.setSenderName(senderName);
                    ChatViewModel.Companion.getInstance().addNewChat(chat);
                    // Counted under the same "new" text-message tracking event as typed messages.
                    Tracking.sentTextMessage("new");
                }
            }

            @Override
            public void onProgressChanged(int i, long l, long l1) {
            }

            @Override
            public void onError(int i, Exception e) {
                // The progress bar is hidden before the active check; the failure alert is shown
                // only while the fragment is active.
                hideProgressBar();
                if (!isFragmentActive()) {
                    return;
                }
                final AlertDialog dialog = new AlertDialog.Builder(mActivity).create();
                dialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ok",
                        (dialog1, which) -> dialog1.cancel());
                dialog.setMessage(getString(R.string.avatar_upload_failed));
                dialog.show();
            }
        });
    }
}
