/*
 * Builds a promotional banner inside this RelativeLayout from the application's promotion list.
 * load() copies the promotions and checks AdConfig.bannerMode. It then calls either showSingleAd,
 * which shows one random app with icon, title, description and a call-to-action button, or
 * showIconAd, which shows a strip of four random app icons plus a "more" button. Both methods
 * rebuild the child views from scratch, report onAdReceive to the optional listener, and slide the
 * layout in when bannerMode is "1". Both show methods rely on load() having filled apps first.
 */
package app.ads;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.garlara.sdk.MyApplication;
import co.garlara.sdk.ads.AdSize;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class BannerAdView extends RelativeLayout {
	/**
	 * Context for every child view created here and for the links opened on click.
	 */
	private Activity activity;
	/**
	 * Optional callback target; every call site checks for null first, so a banner without a
	 * listener works silently.
	 */
	private AdCloseListener listener = null;
	/**
	 * Cleared at the start of load() and by reset(), and set true once load() reaches a display
	 * branch, including when showIconAd throws and the exception is swallowed.
	 */
	private boolean loaded = false;
	/**
	 * Filled by load() before either show method runs; both index into it and rely on load()
	 * having rejected an empty list.
	 */
	private List<AdItem> apps = null;

	public BannerAdView(Activity activity) {
		super(activity);
		this.activity = activity;

	}

	@SuppressWarnings("deprecation")
	private void showSingleAd() {
		// Clearing first makes repeated loads replace the previous banner instead of stacking a
		// second one under it.
		this.removeAllViews();

		RelativeLayout adLayout = new RelativeLayout(activity);
		adLayout.setBackgroundColor(Color.WHITE);
		final ImageView adImageView = new ImageView(activity);

		final TextView titleView = new TextView(activity);
		titleView.setGravity(Gravity.CENTER_VERTICAL);
		titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		titleView.setTextColor(Color.BLACK);

		final TextView descView = new TextView(activity);
		descView.setGravity(Gravity.TOP);
		descView.setTextColor(Color.BLACK);

		// Set in the size branches below; the final else covers the standard size and any other
		// banner size value.
		LayoutParams adLP = null;
		LayoutParams ivLP = null;
		LayoutParams tvLP = null;
		LayoutParams btnLP = null;

		// Each size class sets its own banner, icon, text and button sizes, all multiplied by
		// AdSize.getDensity(). For example, a scale of 2.0 makes the 728 landscape banner 800 by 144
		// pixels.
		if (AdSize.getBannerSize() == AdSize.AdBannerSize.ADSIZE_UNIT_468) {
			if (AdSize.isLandscape()) {
				adLP = new LayoutParams((int) (AdSize.getDensity() * 320),
						(int) (AdSize.getDensity() * 50));
			} else {
				adLP = new LayoutParams(LayoutParams.FILL_PARENT,
						(int) (AdSize.getDensity() * 60));
			}
			ivLP = new LayoutParams((int) (AdSize.getDensity() * 50),
					(int) (AdSize.getDensity() * 50));
			tvLP = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.FILL_PARENT);
			titleView.setTextSize(12);
			descView.setTextSize(12);
			tvLP.leftMargin = (int) (AdSize.getDensity() * 48);
			btnLP = new LayoutParams((int) (AdSize.getDensity() * 110),
					LayoutParams.FILL_PARENT);
		} else if (AdSize.getBannerSize() == AdSize.AdBannerSize.ADSIZE_UNIT_728) {
			if (AdSize.isLandscape()) {
				adLP = new LayoutParams((int) (AdSize.getDensity() * 400),
						(int) (AdSize.getDensity() * 72));
			} else {
				adLP = new LayoutParams(LayoutParams.FILL_PARENT,
						(int) (AdSize.getDensity() * 72));
			}
			ivLP = new LayoutParams((int) (AdSize.getDensity() * 72),
					(int) (AdSize.getDensity() * 72));
			tvLP = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.FILL_PARENT);
			titleView.setTextSize(15);
			descView.setTextSize(15);
			tvLP.leftMargin = (int) (AdSize.getDensity() * 72);
			btnLP = new LayoutParams((int) (AdSize.getDensity() * 144),
					LayoutParams.FILL_PARENT);
		} else {
			// 标准
			if (AdSize.isLandscape()) {
				adLP = new LayoutParams((int) (AdSize.getDensity() * 320),
						(int) (AdSize.getDensity() * 50));
			} else {
				adLP = new LayoutParams(LayoutParams.FILL_PARENT,
						(int) (AdSize.getDensity() * 50));
			}
			ivLP = new LayoutParams((int) (AdSize.getDensity() * 50),
					(int) (AdSize.getDensity() * 50));
			tvLP = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			titleView.setTextSize(10);
			descView.setTextSize(10);
			tvLP.leftMargin = (int) (AdSize.getDensity() * 50);
			btnLP = new LayoutParams((int) (AdSize.getDensity() * 100),
					LayoutParams.FILL_PARENT);
		}
		// The icon sits on the left edge; only in landscape does it get a 2-unit margin on the
		// left, top and bottom.
		ivLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		if (AdSize.isLandscape()) {
			ivLP.setMargins(
					(int) (AdSize.getDensity() * 2),
					(int) (AdSize.getDensity() * 2),
					0,
					(int) (AdSize.getDensity() * 2));
		}

		// Only the outer layout is sized by adLP; the icon, text column and button are positioned
		// inside it by their own rules.
		this.addView(adLayout, adLP);

		// Pick a App
		Random random = new Random();
		// nextInt(size) yields 0 to size-1, so with 5 promotions the index is 0 to 4.
		int index = random.nextInt(apps.size());
		final AdItem item = apps.get(index);

		try {
			// The cache key hashes only the file name after the last '/', or the whole URL when
			// there is none past position 0; for ".../a/icon.png" the key is "img-" plus
			// "icon.png".hashCode(). showIconAd builds the same key, and any failure here leaves
			// the icon blank.
			String icon_key = "img-" + item.imageUrl.hashCode();
			if (item.imageUrl.lastIndexOf('/') > 0)
				icon_key = "img-"
						+ item.imageUrl.substring(item.imageUrl
								.lastIndexOf('/') + 1).hashCode();
			Bitmap iconBitmap = AdUtils.loadBitmap(icon_key);
			adImageView.setImageBitmap(iconBitmap);
		} catch (Exception e) {
		}
		titleView.setText(item.title);
		descView.setText(item.description);

		// A click first tells the listener the ad is closed, then opens the app's link and counts
		// the click.
		adLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onAdClosed();
				}

				AdUtils.openLink(activity, item.action, item.market);
				AdStats.recordClick();
			}
		});
		adLayout.addView(adImageView, ivLP);
		LinearLayout tvLayout = new LinearLayout(activity);
		tvLayout.setOrientation(LinearLayout.VERTICAL);
		// Title and description both get weight 1, so they split the text column's height equally.
		LinearLayout.LayoutParams titleLP = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
		titleLP.weight = 1.0f;
		titleLP.setMargins((int) (AdSize.getDensity() * 8),
				(int) (AdSize.getDensity() * 8), 0, 0);
		tvLayout.addView(titleView, titleLP);
		LinearLayout.LayoutParams descLP = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
		descLP.weight = 1.0f;
		descLP.setMargins((int) (AdSize.getDensity() * 8),
				(int) (AdSize.getDensity() * 3), 0,
				(int) (AdSize.getDensity() * 8));
		tvLayout.addView(descView, descLP);
		adLayout.addView(tvLayout, tvLP);

		LinearLayout btnBackground = new LinearLayout(activity);
		btnBackground.setBackgroundColor(Color.parseColor("#65b436"));
		// The button fills the full banner height at the width chosen for the size class and is
		// pinned to the right edge.
		btnLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		btnBackground.setGravity(Gravity.CENTER);
		TextView btnTextView = new TextView(activity);
		btnTextView.setTextColor(Color.WHITE);
		btnTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		// RandomUtils.randomInt(3) + 1 selects one of the three button labels, cases 1 to 3.
		switch (RandomUtils.randomInt(3) + 1) {
		case 1:
			btnTextView.setText("Install Now");
			break;
		case 2:
			btnTextView.setText("Download It");
			break;
		case 3:
			btnTextView.setText("Get It Free");
			break;
		}
		btnTextView.setTextSize(17);
		LinearLayout.LayoutParams btnTextLP = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		btnBackground.addView(btnTextView, btnTextLP);
		adLayout.addView(btnBackground, btnLP);

		// Success is reported only after the whole view tree is attached.
		AdLogger.log("G7: Load Success", "BannerAD");
		if (listener != null) {
			listener.onAdReceive();
		}
		if (AdConfig.bannerMode.equalsIgnoreCase("1")) {
			Animation anim = AdUtils.createAnimation(600, 104);
			adLayout.startAnimation(anim);
		}
	}

	@SuppressWarnings("deprecation")
	private void showIconAd() {
		// Pick Icons
		final List<ImageView> iconsView = new ArrayList<ImageView>();
		iconsView.add(new ImageView(activity));
		iconsView.add(new ImageView(activity));
		iconsView.add(new ImageView(activity));
		iconsView.add(new ImageView(activity));
		// Asks for four indices in the inclusive range 0 to size-1; load() calls this only when
		// apps holds at least 4 entries. On null the previous banner stays, because removeAllViews
		// has not run yet.
		int[] array = AdUtils.randomIndices(0, apps.size() - 1, 4);
		if (array == null) {
			AdLogger.log("G7: Load Failed:Icon Array is null", "BannerAD");
			if (listener != null)
				listener.onAdFailed(null);
			return;
		}

		// Each icon gets its own click handler bound to its item; if loading one icon throws, that
		// icon stays blank with no handler while the others are unaffected.
		for (int i = 0; i < 4; i++) {
			final AdItem item = apps.get(array[i]);
			try {
				String icon_key = "img-" + item.imageUrl.hashCode();
				if (item.imageUrl.lastIndexOf('/') > 0)
					icon_key = "img-"
							+ item.imageUrl.substring(item.imageUrl
									.lastIndexOf('/') + 1).hashCode();
				Bitmap iconBitmap = AdUtils.loadBitmap(icon_key);
				iconsView.get(i).setImageBitmap(iconBitmap);
				iconsView.get(i).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						AdUtils.openLink(activity, item.action, item.market);
						AdStats.recordClick();
					}
				});
			} catch (Exception e) {
			}
		}

		// Old views are removed only after the icons are prepared, so the early failure return
		// above leaves the previous banner in place.
		this.removeAllViews();

		RelativeLayout adLayout = new RelativeLayout(activity);
		adLayout.setBackgroundColor(Color.parseColor("#F0F0F0"));
		LayoutParams adLP, btnLP;
		LinearLayout.LayoutParams ivLP;
		if (AdSize.getBannerSize() == AdSize.AdBannerSize.ADSIZE_UNIT_468) {
			if (AdSize.isLandscape()) {
				adLP = new LayoutParams((int) (AdSize.getDensity() * 320),
						(int) (AdSize.getDensity() * 50));
			} else {
				// Portrait uses WRAP_CONTENT width here, unlike the full width in showSingleAd,
				// and the CENTER_HORIZONTAL rule below centers the strip.
				adLP = new LayoutParams(LayoutParams.WRAP_CONTENT,
						(int) (AdSize.getDensity() * 50));
			}
			ivLP = new LinearLayout.LayoutParams((int) (AdSize.getDensity() * 42),
					(int) (AdSize.getDensity() * 42));
		} else if (AdSize.getBannerSize() == AdSize.AdBannerSize.ADSIZE_UNIT_728) {
			if (AdSize.isLandscape()) {
				adLP = new LayoutParams((int) (AdSize.getDensity() * 400),
						(int) (AdSize.getDensity() * 72));
			} else {
				adLP = new LayoutParams(LayoutParams.WRAP_CONTENT,
						(int) (AdSize.getDensity() * 72));
			}
			ivLP = new LinearLayout.LayoutParams((int) (AdSize.getDensity() * 64),
					(int) (AdSize.getDensity() * 64));
		} else {
			if (AdSize.isLandscape()) {
				adLP = new LayoutParams((int) (AdSize.getDensity() * 320),
						(int) (AdSize.getDensity() * 50));
			} else {
				adLP = new LayoutParams(LayoutParams.WRAP_CONTENT,
						(int) (AdSize.getDensity() * 50));
			}
			ivLP = new LinearLayout.LayoutParams((int) (AdSize.getDensity() * 42),
					(int) (AdSize.getDensity() * 42));
		}
		// A single ivLP instance is shared by all four icons, so they all get these margins.
		ivLP.setMargins((int) (AdSize.getDensity() * 6),
				(int) (AdSize.getDensity() * 4), (int) (AdSize.getDensity() * 4),
				(int) (AdSize.getDensity() * 3));

		adLP.addRule(RelativeLayout.CENTER_HORIZONTAL);

		this.addView(adLayout, adLP);

		LinearLayout iconWDLayout = new LinearLayout(activity);
		iconWDLayout.setOrientation(LinearLayout.HORIZONTAL);

		for (ImageView view : iconsView) {
			iconWDLayout.addView(view, ivLP);
		}
		RelativeLayout.LayoutParams wdLP = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		wdLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		wdLP.addRule(RelativeLayout.CENTER_IN_PARENT);
		wdLP.leftMargin = (int) (AdSize.getDensity() * 3);
		adLayout.addView(iconWDLayout, wdLP);

		ImageView btnButton = new ImageView(activity);
		btnLP = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		btnButton.setImageResource(ResourceHelper.getResourceId(activity,
				"pptp_banner_more"));
		// This button opens the more-games screen rather than one app, and records no click.
		btnButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityHolder.openMoreGames(activity);
			}
		});
		btnLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		btnLP.addRule(RelativeLayout.CENTER_VERTICAL);
		adLayout.addView(btnButton, btnLP);

		// Same success path as showSingleAd: log, notify, then optionally animate.
		AdLogger.log("G7: Load Success", "BannerAD");
		if (listener != null) {
			listener.onAdReceive();
		}
		if (AdConfig.bannerMode.equalsIgnoreCase("1")) {
			Animation anim = AdUtils.createAnimation(600, 104);
			adLayout.startAnimation(anim);
		}
	}

	public void load() {
		// Cleared first so any failure return below leaves the banner marked as not loaded.
		loaded = false;
		// A fresh list each call picks up the current promotions.
		apps = new ArrayList<AdItem>();
		apps.addAll(MyApplication.getInstance().getPromotions());

		if (apps == null || apps.size() == 0) {
			AdLogger.log("G7: Load Failed:appList size is 0", "BannerAD");
			if (listener != null)
				listener.onAdFailed(null);
			return;
		}

		// bannerMode "0" turns banners off, "3" forces the single ad, and any other value chooses
		// at random below.
		if (AdConfig.bannerMode.equalsIgnoreCase("0")) {
			AdLogger.log("G7: Load Failed:Banner exe close", "BannerAD");
			if (listener != null)
				listener.onAdFailed(null);
			return;
		}

		if (AdConfig.bannerMode.equalsIgnoreCase("3")) {
			showSingleAd();
		} else {
			// nextInt() can be negative, but a negative odd value gives -1 for % 2, still not 0;
			// for example -3 goes to the else branch, so the two branches are about equally
			// likely.
			int randomValue = new Random().nextInt();
			if (randomValue % 2 == 0) {
				showSingleAd();
			} else {
				// Fewer than four promotions cannot fill the icon strip, so the single ad is used
				// instead.
				if (apps.size() < 4) {
					showSingleAd();
				} else {
					// Exceptions from showIconAd are swallowed without a failure callback, and
					// loaded is still set true below.
					try {
						showIconAd();
					} catch (Exception e) {

					}
				}
			}
		}
		loaded = true;
	}

	public void reset(Activity mActivity){
		// Clears the banner; a later load() rebuilds it.
		this.removeAllViews();
		loaded = false;
	}
}
