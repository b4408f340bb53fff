/*
 * Lays out one native ad as a row: a 48 dp icon, a title over a text line that takes the spare
 * width, and a button. The view starts hidden. The constructor asks the subclass's loadAd for an
 * ad, and isReady asks again while none has come. show places the view, fills the row from the ad,
 * wires clicks and makes it visible. destroy drops the ad, so the next isReady loads a fresh one.
 */
package app.ads;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.garlara.sdk.ads.AdSize;

/**
 * The view of one network's native ad: icon, title, text and a call-to-action button. Each
 * network's adapter says where its ad comes from; an ad is {title, text, icon url, call to action,
 * click url}.
 */
public abstract class NativeAdapter extends RelativeLayout {
	protected final Activity activity;
	/**
	 * Indices: 0 title, 1 text, 2 icon url, 3 button label, 4 click url; null while no ad is held.
	 */
	private String[] ad;
	private final ImageView icon;
	private final TextView title;
	private final TextView text;
	private final Button action;

	protected NativeAdapter(Activity activity) {
		super(activity);
		this.activity = activity;
		LinearLayout row = new LinearLayout(activity);
		row.setOrientation(LinearLayout.HORIZONTAL);
		icon = new ImageView(activity);
		row.addView(icon, new LinearLayout.LayoutParams((int) (48 * AdSize.getDensity()), (int) (48 * AdSize.getDensity())));
		LinearLayout texts = new LinearLayout(activity);
		texts.setOrientation(LinearLayout.VERTICAL);
		title = new TextView(activity);
		title.setTextColor(Color.BLACK);
		text = new TextView(activity);
		text.setTextColor(Color.DKGRAY);
		texts.addView(title);
		texts.addView(text);
		// Width 0 with weight 1 gives the text column whatever width the icon and button leave.
		row.addView(texts, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		action = new Button(activity);
		row.addView(action);
		addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		setVisibility(View.GONE);
		ad = loadAd();
	}

	/**
	 * One ad from the network, or null when it has none.
	 */
	protected abstract String[] loadAd();

	public boolean isReady() {
		if (ad == null) {
			ad = loadAd();
		}
		return ad != null;
	}

	public void prepare(int top, int left, int right, int bottom, ViewGroup container) {
		setMinimumWidth(right - left);
		setMinimumHeight(bottom - top);
	}

	public void show(int top, int left, int right, int bottom) {
		// Placement only happens when the layout params are RelativeLayout's; otherwise the
		// content is still filled and shown.
		if (getLayoutParams() instanceof RelativeLayout.LayoutParams) {
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
			lp.width = right - left;
			lp.height = bottom - top;
			lp.leftMargin = left;
			// A bottom-aligned view is offset from the screen's bottom edge: screen height 1920
			// and bottom 1800 give a bottom margin of 120.
			if (lp.getRules()[ALIGN_PARENT_BOTTOM] != 0) {
				lp.bottomMargin = AdSize.getScreenHeight() - bottom;
			} else {
				lp.topMargin = top;
			}
			setLayoutParams(lp);
		}
		setBackgroundColor(ActivityHolder.bgColor);
		// The ad is read without a check, so show expects isReady to have returned true.
		title.setText(ad[0]);
		text.setText(ad[1]);
		if (!TextUtils.isEmpty(ad[2])) {
			AdImageLoader.loadBackground(activity, icon, ad[2]);
		}
		action.setText(ad[3]);
		OnClickListener open = new OnClickListener() {
			@Override
			public void onClick(View v) {
				AdUtils.openClick(activity, ad[4], null);
				AdStats.recordClick();
			}
		};
		// One listener serves both the row and the button, so either opens ad[4] and counts a
		// single click.
		setOnClickListener(open);
		action.setOnClickListener(open);
		setVisibility(View.VISIBLE);
		AdStats.recordShow();
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void destroy() {
		ad = null;
	}
}
