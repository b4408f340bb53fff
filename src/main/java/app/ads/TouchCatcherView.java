/*
 * Fills a scroll view with the promotion list held by MyApplication: for each group named in
 * getGroupOrder, a bold heading and then one tappable row per item with icon, title and
 * description. Groups with no items are left out. init builds the content and must run once, since
 * a ScrollView takes only one direct child. Every touch on the list is also reported to the
 * listener: a down as a start, an up or cancel as an end.
 */
package app.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import co.garlara.sdk.MyApplication;
import co.garlara.sdk.ads.AdSize;

import java.util.List;

/**
 * The scrolling more-games list: a title for each promotion group, in the order of the JSON, and a
 * row for each of its apps. Touches are reported to the listener.
 */
public class TouchCatcherView extends ScrollView {
	public interface TouchListener {
		void onTouchStart();

		void onTouchEnd();
	}

	private final TouchListener listener;

	public TouchCatcherView(Context context, TouchListener listener) {
		super(context);
		this.listener = listener;
	}

	public void init() {
		LinearLayout list = new LinearLayout(getContext());
		list.setOrientation(LinearLayout.VERTICAL);
		MyApplication app = MyApplication.getInstance();
		for (String group : app.getGroupOrder()) {
			// Order follows getGroupOrder; a name with no entry in getPromotionGroups is skipped
			// like an empty group.
			List<AdItem> items = app.getPromotionGroups().get(group);
			if (items == null || items.isEmpty()) {
				continue;
			}
			TextView title = new TextView(getContext());
			title.setText(group);
			title.setTextColor(Color.BLACK);
			title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			title.setTextSize(18);
			title.setPadding(dp(12), dp(8), dp(12), dp(4));
			list.addView(title);
			for (AdItem item : items) {
				list.addView(buildRow(item));
			}
		}
		addView(list);
	}

	private View buildRow(final AdItem item) {
		LinearLayout row = new LinearLayout(getContext());
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setPadding(dp(12), dp(4), dp(12), dp(4));
		ImageView icon = new ImageView(getContext());
		// Uses only an icon that is already cached; otherwise the pptp_more_icon drawable, or id 0
		// when that resource does not exist.
		Bitmap bitmap = item.imageUrl == null ? null : AdUtils.loadBitmap(AdUtils.cacheName(item.imageUrl));
		if (bitmap != null) {
			icon.setImageBitmap(bitmap);
		} else {
			icon.setImageResource(ResourceHelper.getResourceId(getContext(), "pptp_more_icon"));
		}
		row.addView(icon, new LinearLayout.LayoutParams(dp(56), dp(56)));
		LinearLayout texts = new LinearLayout(getContext());
		texts.setOrientation(LinearLayout.VERTICAL);
		texts.setPadding(dp(10), 0, 0, 0);
		TextView name = new TextView(getContext());
		name.setText(item.title);
		name.setTextColor(Color.BLACK);
		name.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		texts.addView(name);
		TextView desc = new TextView(getContext());
		desc.setText(item.description);
		desc.setTextColor(Color.DKGRAY);
		texts.addView(desc);
		row.addView(texts);
		row.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the item's action link with its market value and counts one click.
				AdUtils.openLink(getContext(), item.action, item.market);
				AdStats.recordClick();
			}
		});
		return row;
	}

	/**
	 * Scales by display density: 56 at density 1.5 gives 84 px, truncated toward zero.
	 */
	private int dp(int value) {
		return (int) (value * AdSize.getDensity());
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			listener.onTouchStart();
		} else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			listener.onTouchEnd();
		}
		// Touches are reported before normal dispatch and are always passed on, so scrolling and
		// row clicks still work.
		return super.dispatchTouchEvent(ev);
	}
}
