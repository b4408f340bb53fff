/*
 * Creates a GameAdDialog on load(), records through a Handler whether it has reported an ad, and
 * shows it on demand. The dialog's callbacks are posted as message codes 101 (received), 102
 * (failed) and 103 (closed), and handleMessage sets loaded on 101 before forwarding each code to
 * the listener. show() does nothing until load() has run and a 101 message has been handled.
 * showConfirmDialog is a separate static helper that opens a link after the user confirms.
 */
package app.ads;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import co.garlara.sdk.ads.canvas.listener.OnMoreListener;

/**
 * Wraps a GameAdDialog and passes its callbacks through the main-thread handler to a
 * single listener.
 */
public class GameAdManager {
	private Activity activity;

	private AdCloseListener listener = null;
	private Dialog dialog;
	private boolean loaded = false;
	/**
	 * A no-argument Handler binds to the Looper of the thread that constructs this manager, so the
	 * callbacks are delivered on that thread.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// A received ad can be shown whether or not anyone listens
			if (msg.what == 101)
				loaded = true;
			if (listener == null)
				return;

			// Only codes 101 to 103 are forwarded; any other code is ignored.
			switch (msg.what) {
			case 101:
				listener.onAdReceive();
				AdLogger.log("G7: Load Success", "GameAD");
				break;
			case 102:
				listener.onAdFailed(null);
				AdLogger.log("G7: Load Failed", "GameAD");
				break;
			case 103:
				listener.onAdClosed();
				AdLogger.log("G7: Closed", "GameAD");
				break;
			}
		}

	};
	private OnMoreListener moreListener;
	private String placement = "0";
	private String imageUrl;
	private String fallbackUrl;

	public GameAdManager(Activity activity, String placementId,
			OnMoreListener moreListener, String imageUrl, String fallbackUrl) {
		this.activity = activity;
		this.placement = placementId;
		this.moreListener = moreListener;
		// An empty imageUrl clears the fallback URL as well, so the dialog receives both as null.
		if (TextUtils.isEmpty(imageUrl)) {
			this.imageUrl = null;
			this.fallbackUrl = null;
		} else {
			this.imageUrl = imageUrl;
			this.fallbackUrl = fallbackUrl;
		}
	}

	public static void showConfirmDialog(final Activity activity,
			AdDialogInfo info) {
		final String url = info.clickUrl;
		final int action = info.adType;
		// The button labelled "OK" opens clickUrl with adType as the action, and the one labelled
		// "Cancel" only dismisses the dialog.
		new AlertDialog.Builder(activity).setTitle(info.title)
				.setMessage(info.message)
				.setNegativeButton("OK", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						AdUtils.openLink(activity, url, action);
					}
				})
				.setPositiveButton("Cancel",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create().show();
	}

	/**
	 * Each call replaces the dialog and resets loaded until the dialog reports code 101.
	 */
	public void load() {
		AdLogger.log("G7: Load Ad", "GameAD");
		loaded = false;
		dialog = new GameAdDialog(activity, placement, moreListener,
				new AdCloseListener() {
					@Override
					public void onAdClosed() {
						AdStats.recordClose();
						handler.sendEmptyMessage(103);
					}

					@Override
					public void onAdFailed(AdError error) {
						handler.sendEmptyMessage(102);
					}

					@Override
					public void onAdReceive() {
						handler.sendEmptyMessage(101);
					}

				}, imageUrl, fallbackUrl);
	}

	public void setListener(AdCloseListener listener) {
		this.listener = listener;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		// Skipped silently unless a dialog exists and has reported 101; a shown ad records the
		// show and stamps ActivityHolder.lastShowTime.
		if (dialog != null && isLoaded()) {
			AdStats.recordShow();
			dialog.show();
			ActivityHolder.lastShowTime = System.currentTimeMillis();
		}
	}
}
