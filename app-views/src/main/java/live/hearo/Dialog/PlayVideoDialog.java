/*
 * Dialog that offers to play an event's video. The constructor builds the window and shows it at
 * once, and the play button closes the dialog and asks VideoDisplayFragment to open the stored
 * event.
 */
package live.hearo.Dialog;

import android.app.Dialog;
import android.view.Window;
import android.view.WindowManager;

import butterknife.ButterKnife;
import butterknife.OnClick;

import live.hearo.Activity.MainActivity;
import live.hearo.Fragments.VideoDisplayFragment;
import live.hearo.Model.event.EventData;
import live.hearo.R;

public class PlayVideoDialog extends Dialog {

	private EventData mEventData;

	public PlayVideoDialog(EventData eventData) {
		super(MainActivity.mContext);
		setContentView(R.layout.dialog_play_video);
		Window window = getWindow();
		if (window != null) {
			window.setBackgroundDrawableResource(R.drawable.curved_rec_white);
			MainActivity.mContext.requestWindowFullScreen(window);
		}
		ButterKnife.bind(this);
		mEventData = eventData;
		show();
	}

	@Override
	public void show() {
		Window window = getWindow();
		if (window != null) {
			// The window is not focusable while super.show runs, and the flag is cleared right
			// after; if there is no window, nothing is shown.
			window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
			super.show();
			window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		}
	}

	@OnClick(R.id.play_button) void playClick() {
		// cancel runs first so the dialog is gone before the video screen opens.
		cancel();
		VideoDisplayFragment.checkAndOpen(mEventData);
	}
}
