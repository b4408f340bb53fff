/*
 * Builds the exit-confirmation overlay entirely in code, choosing one of four layouts once, in the
 * constructor, from a style code and the screen orientation. Every size is a dp value multiplied
 * by AdSize.getDensity() and truncated to whole pixels. Content comes from static sources:
 * MoreGamesDialog.hasAds() decides whether a More button is shown, SplashDialog supplies either a
 * list of promoted apps or a single splash ad, and ResourceHelper resolves drawables by name.
 * Button clicks go to the three listeners stored by the constructor before any build method runs,
 * while ad clicks go through AdUtils.openAd.
 */
package app.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.garlara.sdk.ads.AdSize;
import co.garlara.sdk.ads.canvas.listener.OnExitListener;
import co.garlara.sdk.ads.canvas.listener.OnMoreListener;
import co.garlara.sdk.ads.canvas.listener.OnNoListener;

import java.util.List;

/**
 * Each build method adds its finished tree to this view with addView. Calling another build method
 * after construction would stack a second full-size tree on top of the first instead of replacing
 * it.
 */
public class ExitDialogView extends RelativeLayout {
	
	/**
	 * Callbacks for the exit, cancel and more buttons; any of them may be null, and every handler
	 * checks before calling. The handlers read these fields when clicked, not when built, so the
	 * listeners must be assigned before the switch below.
	 */
	private OnExitListener exitListener;
	private OnNoListener noListener;
	private OnMoreListener moreListener;
	
	/**
	 * The style code picks the layout: 101 is the plain prompt, 102 lists promoted apps and 103
	 * shows the splash ad. Any other value adds no children, so the view stays empty.
	 */
	public ExitDialogView(final Context context,int style,OnExitListener exitListener,OnNoListener noListener,OnMoreListener moreListener) {
		super(context);
		this.exitListener = exitListener;
		this.noListener = noListener;
		this.moreListener = moreListener;
		
		// The switch has no default branch, so an unknown style simply leaves this view with no
		// children.
		switch(style){
			case 101:
				buildSimpleDialog(context);
				break;
			case 102:
				buildItemDialog(context);
				break;
			case 103:
				// Style 103 depends on orientation: landscape gets the side-by-side fullscreen
				// layout, and any other orientation gets the stacked banner layout.
				if(AdSize.isLandscape()) {
					buildFullscreenDialog(context);
				} else {
					buildBannerDialog(context);
				}
				
				break;
		}
	}
	
	public void buildSimpleDialog(Context context) {
		// The outer parent fills this view, and the fixed-size shell is centred inside it, so the
		// dialog sits in the middle of whatever area this view is given.
		final RelativeLayout parent = new RelativeLayout(context);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		
		final RelativeLayout shell = new RelativeLayout(context);
		shell.setBackgroundResource(ResourceHelper.getResourceId(context, "pptp_dialog_background"));
		
		// The shell is 320 by 160 dp; at density 1.5 that is 480 by 240 pixels, with the cast
		// dropping any fraction.
		LayoutParams shellLayout = new LayoutParams((int)(320 * AdSize.getDensity()), (int)(160 * AdSize.getDensity()));
		shellLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
		parent.addView(shell, shellLayout);
		
		// The prompt box is 50 dp tall and centred in the shell; with TOP gravity the text sits at
		// the top of that box, slightly above the shell's centre line.
		LayoutParams textViewParams = new LayoutParams(LayoutParams.WRAP_CONTENT, (int)(50 * AdSize.getDensity()));
		textViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		TextView textView = new TextView(context);
		textView.setText("Are you sure to exit?");
		textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		textView.setTextColor(Color.BLACK);
		textView.setTextSize(18);
		textView.setGravity(Gravity.TOP);
		
		shell.addView(textView, textViewParams);
		
		// The button row fills the shell minus 20 dp on the left, right and bottom, and its BOTTOM
		// gravity pins the buttons to the lower edge, under the prompt.
		LayoutParams linearLayoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		linearLayoutParams.setMargins((int)(20 * AdSize.getDensity()), 0, (int)(20 * AdSize.getDensity()), (int)(20 * AdSize.getDensity()));
		
		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		linearLayout.setGravity(Gravity.BOTTOM);
		
		shell.addView(linearLayout, linearLayoutParams);
		
		// One params object with weight 1 is shared by every button in the row, so two or three
		// buttons split the width equally; changing it changes all of them.
		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		buttonParams.weight = 1;
		
		ImageButton ok = new ImageButton(context);
		ok.setImageResource(ResourceHelper.getResourceId(context, "pptp_button_ok"));
		ok.setBackgroundColor(Color.TRANSPARENT);
		
		linearLayout.addView(ok, buttonParams);
		
		// More is added only when MoreGamesDialog reports ads. Without it, the row holds two
		// equal-weight buttons instead of three.
		if(MoreGamesDialog.hasAds()) {
			ImageButton more = new ImageButton(context);
			more.setImageResource(ResourceHelper.getResourceId(context, "pptp_button_more"));
			more.setBackgroundColor(Color.TRANSPARENT);
			
			linearLayout.addView(more, buttonParams);
			more.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(moreListener != null) {
						moreListener.onMoreClick();
					}
				}
			});
		}
		
		ImageButton no = new ImageButton(context);
		no.setImageResource(ResourceHelper.getResourceId(context, "pptp_button_no"));
		no.setBackgroundColor(Color.TRANSPARENT);
		
		linearLayout.addView(no, buttonParams);
		
		// A transparent 50 dp square in the shell's top-right corner acts as an invisible close
		// target and is wired below to the same cancel callback as No.
		LayoutParams noViewParams = new LayoutParams((int)(50 * AdSize.getDensity()), (int)(50 * AdSize.getDensity()));
		noViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		
		Button noView = new Button(context);
		noView.setBackgroundColor(Color.TRANSPARENT);

		shell.addView(noView, noViewParams);
		
		// The tree is attached before the listeners are set; the order does not matter, because
		// the handlers only run on later clicks.
		addView(parent,layoutParams);
		
		// Only in this layout does OK finish ActivityHolder.currentActivity itself, and it does so
		// before notifying the exit listener; the other layouts only call the listener.
		ok.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ActivityHolder.currentActivity.finish();
				if(exitListener != null) {
					exitListener.onExitEvent();
				}
			}
		});
		
		no.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(noListener != null) {
					noListener.onCancelEvent();
				}
			}
		});
		
		// The hidden corner target behaves exactly like No.
		noView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(noListener != null) {
					noListener.onCancelEvent();
				}
			}
		});
	}
	
	/**
	 * Shows one or two promoted apps above the exit prompt. The shell height depends on how many
	 * apps are shown.
	 */
	public void buildItemDialog(Context context) {
		RelativeLayout parent = new RelativeLayout(context);
		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		
		// The list must be non-empty: exactly one app takes the single-item path, and any other
		// size takes the two-item path, which draws two indices from AdUtils.randomIndices over
		// the full index range.
		List<AdItem> promotedApps = SplashDialog.getPromotedApps();
		AdItem app1,app2;
		// heightRatio does two jobs: it is the number of dp removed from the shell height, and
		// later a value of 0 means a second item row is drawn.
		int heightRatio = 0;
		if(promotedApps.size() == 1) {
			app1 = promotedApps.get(0);
			app2 = null;
			heightRatio = 90;
		} else {
			int[] indices = AdUtils.randomIndices(0, promotedApps.size() - 1, 2);
			app1 = promotedApps.get(indices[0]);
			app2 = promotedApps.get(indices[1]);
		}
		
		RelativeLayout shell = new RelativeLayout(context);
		shell.setBackgroundResource(ResourceHelper.getResourceId(context, "pptp_dialog_background"));
		// With two apps, the shell is 320 by (320 - 0) = 320 dp; with one app, it is 320 by (320 -
		// 90) = 230 dp, which drops exactly one 90 dp item row.
		LayoutParams shellParams = new LayoutParams((int)(320 * AdSize.getDensity()), (int)((320-heightRatio) * AdSize.getDensity()));
		shellParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		parent.addView(shell, shellParams);
		
		RelativeLayout item1Shell = new RelativeLayout(context);
		item1Shell.setBackgroundResource(ResourceHelper.getResourceId(context, "pptp_dialog_itembg"));
		LayoutParams item1ShellParams = new LayoutParams((int)(280 * AdSize.getDensity()), (int)(90 * AdSize.getDensity()));
		// The first row is 280 dp wide, 20 dp from each side of the 320 dp shell, and starts 35 dp
		// below the shell top.
		item1ShellParams.setMargins((int)(20 * AdSize.getDensity()), (int)(35 * AdSize.getDensity()), (int)(20 * AdSize.getDensity()), 0);
		shell.addView(item1Shell, item1ShellParams);

		LayoutParams item1FreeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		item1FreeParams.addRule(RelativeLayout.CENTER_VERTICAL);
		item1FreeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		// The icon is 60 dp with a 10 dp margin. Title and description start 85 dp from the left,
		// which is 10 + 60 dp of icon plus a 15 dp gap.
		LayoutParams item1IconParams = new LayoutParams((int)(60 * AdSize.getDensity()), (int)(60 * AdSize.getDensity()));
		item1IconParams.setMargins((int)(10 * AdSize.getDensity()), (int)(10 * AdSize.getDensity()), (int)(10 * AdSize.getDensity()), 0);

		LayoutParams item1TitleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		item1TitleParams.setMargins((int)(85 * AdSize.getDensity()), (int)(10 * AdSize.getDensity()), 0, 0);

		LayoutParams item1DescriptionParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The description also keeps 85 dp from the right and is forced to a single line, so long
		// text is cut off instead of wrapping into the Free button on the right edge.
		item1DescriptionParams.setMargins((int)(85 * AdSize.getDensity()), (int)(40 * AdSize.getDensity()), (int)(85 * AdSize.getDensity()), 0);

		ImageButton item1Free = new ImageButton(context);
		item1Free.setImageResource(ResourceHelper.getResourceId(context, "pptp_button_free"));
		item1Free.setBackgroundColor(Color.TRANSPARENT);

		item1Shell.addView(item1Free, item1FreeParams);
		// The package name and market type are copied into final locals when the dialog is built,
		// so the Free click opens the app that was shown even if the AdItem changes later.
		final String packageName1 = app1.pname;
		final int type1 = app1.market;
		item1Free.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AdUtils.openAd(context, packageName1, type1);
			}
		});

		ImageView item1Icon = new ImageView(context);
		try {
			// cached icons are keyed by the hash of the file name in the image URL
			String imgPath = "img-" + app1.imageUrl.hashCode();
			// Requiring sep > 0 means a URL with no slash, or with only a leading one, keeps the
			// hash of the whole URL. For example, "a/b/icon.png" has its last slash at index 3, so
			// the key becomes "img-" plus the hash of "icon.png".
			int sep = app1.imageUrl.lastIndexOf('/');
			if(sep > 0) {
				String imgName = app1.imageUrl.substring(sep + 1);
				imgPath = "img-" + imgName.hashCode();
			}
			
			// A null bitmap means no cached file for this key, so the packaged placeholder icon is
			// shown instead.
			Bitmap bitmap = AdUtils.loadBitmap(imgPath);
			if(bitmap != null) {
				item1Icon.setImageBitmap(bitmap);
			} else {
				item1Icon.setImageResource(ResourceHelper.getResourceId(context, "pptp_more_icon"));
			}
			
		}catch(Exception e) {
			
		}
		// If the key building or loading throws, for example on a null imageUrl, the exception is
		// swallowed and the icon is still added, just without an image.
		item1Shell.addView(item1Icon, item1IconParams);

		TextView item1Title = new TextView(context);
		item1Title.setText(app1.title);
		item1Title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		item1Title.setTextColor(Color.WHITE);
		item1Title.setTextSize(16);
		item1Shell.addView(item1Title, item1TitleParams);

		TextView item1Description = new TextView(context);
		item1Description.setText(app1.description);
		item1Description.setSingleLine();
		item1Description.setTextColor(Color.WHITE);
		item1Description.setTextSize(12);
		item1Shell.addView(item1Description, item1DescriptionParams);

		/************************************************************* case 2: For two items *******/
		if(heightRatio == 0) {
			RelativeLayout item2Shell = new RelativeLayout(context);
			item2Shell.setBackgroundResource(ResourceHelper.getResourceId(context, "pptp_dialog_itembg"));
			LayoutParams item2ShellParams = new LayoutParams((int)(280 * AdSize.getDensity()), (int)(90 * AdSize.getDensity()));
			// The second row's 130 dp top margin is 35 dp (first row offset) plus 90 dp (first row
			// height) plus a 5 dp gap.
			item2ShellParams.setMargins((int)(20 * AdSize.getDensity()), (int)(130 * AdSize.getDensity()), (int)(20 * AdSize.getDensity()), 0);
			shell.addView(item2Shell, item2ShellParams);

			LayoutParams item2TitleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			item2TitleParams.setMargins((int)(85 * AdSize.getDensity()), (int)(10 * AdSize.getDensity()), 0, 0);

			LayoutParams item2DescriptionParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			item2DescriptionParams.setMargins((int)(85 * AdSize.getDensity()), (int)(40 * AdSize.getDensity()), (int)(85 * AdSize.getDensity()), 0);

			ImageButton item2Free = new ImageButton(context);
			item2Free.setImageResource(ResourceHelper.getResourceId(context, "pptp_button_free"));
			item2Free.setBackgroundColor(Color.TRANSPARENT);

			// The Free and icon layout params are shared with the first row, so both rows place
			// these views identically; editing either params object moves both rows.
			item2Shell.addView(item2Free, item1FreeParams);
			final String packageName2 = app2.pname;
			final int type2 = app2.market;
			item2Free.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					AdUtils.openAd(context, packageName2, type2);
				}
			});

			ImageView item2Icon = new ImageView(context);
			try {
				String imgPath = "img-" + app2.imageUrl.hashCode();
				int sep = app2.imageUrl.lastIndexOf('/');
				if(sep > 0) {
					String imgName = app2.imageUrl.substring(sep + 1);
					imgPath = "img-" + imgName.hashCode();
				}
				
				Bitmap bitmap = AdUtils.loadBitmap(imgPath);
				if(bitmap != null) {
					item2Icon.setImageBitmap(bitmap);
				} else {
					item2Icon.setImageResource(ResourceHelper.getResourceId(context, "pptp_more_icon"));
				}
				
			}catch(Exception e) {
				
			}
			item2Shell.addView(item2Icon, item1IconParams);

			TextView item2Title = new TextView(context);
			item2Title.setText(app2.title);
			item2Title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			item2Title.setTextColor(Color.WHITE);
			item2Title.setTextSize(16);
			item2Shell.addView(item2Title, item2TitleParams);

			TextView item2Description = new TextView(context);
			item2Description.setText(app2.description);
			item2Description.setSingleLine();
			item2Description.setTextColor(Color.WHITE);
			item2Description.setTextSize(12);
			item2Shell.addView(item2Description, item2DescriptionParams);
		}

		// The prompt is anchored to the shell bottom, 45 dp up, so it stays just above the button
		// row whichever shell height was chosen.
		LayoutParams textViewParams = new LayoutParams(LayoutParams.WRAP_CONTENT, (int)(50 * AdSize.getDensity()));
		textViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		textViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		textViewParams.setMargins(0, 0, 0, (int)(45 * AdSize.getDensity()));

		TextView textView = new TextView(context);
		textView.setText("Are you sure to exit?");
		textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		textView.setTextColor(Color.BLACK);
		textView.setTextSize(18);

		shell.addView(textView, textViewParams);

		LayoutParams linearLayoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		// Here the bottom margin is 10 dp instead of 20, leaving room for the prompt's 45 dp
		// offset above the buttons.
		linearLayoutParams.setMargins((int)(20 * AdSize.getDensity()), 0, (int)(20 * AdSize.getDensity()), (int)(10 * AdSize.getDensity()));

		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		linearLayout.setGravity(Gravity.BOTTOM);

		shell.addView(linearLayout, linearLayoutParams);

		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		buttonParams.weight = 1;

		ImageButton ok = new ImageButton(context);
		ok.setImageResource(ResourceHelper.getResourceId(context, "pptp_button_ok"));
		ok.setBackgroundColor(Color.TRANSPARENT);

		linearLayout.addView(ok, buttonParams);
		
		if(MoreGamesDialog.hasAds()) {
			ImageButton more = new ImageButton(context);
			more.setImageResource(ResourceHelper.getResourceId(context, "pptp_button_more"));
			more.setBackgroundColor(Color.TRANSPARENT);
			
			linearLayout.addView(more, buttonParams);
			more.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(moreListener != null) {
						moreListener.onMoreClick();
					}
				}
			});
		}

		ImageButton no = new ImageButton(context);
		no.setImageResource(ResourceHelper.getResourceId(context, "pptp_button_no"));
		no.setBackgroundColor(Color.TRANSPARENT);

		linearLayout.addView(no, buttonParams);

		LayoutParams noViewParams = new LayoutParams((int)(50 * AdSize.getDensity()), (int)(50 * AdSize.getDensity()));
		noViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		Button noView = new Button(context);
		noView.setBackgroundColor(Color.TRANSPARENT);

		shell.addView(noView, noViewParams);
	
		addView(parent,params);
		
		// OK here only notifies the exit listener; closing the activity is left to that listener.
		ok.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(exitListener != null) {
					exitListener.onExitEvent();
				}
			}
		});
		
		no.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(noListener != null) {
					noListener.onCancelEvent();
				}
			}
		});
		
		noView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(noListener != null) {
					noListener.onCancelEvent();
				}
			}
		});
	}
	
	public void buildBannerDialog(final Context context) {
		RelativeLayout parent = new RelativeLayout(context);
		// The top byte of the ARGB colour is alpha, so this is a partly transparent dark-grey
		// backdrop over the full view.
		parent.setBackgroundColor(0xd5303030);
		
		LayoutParams wrapParent = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		
		LayoutParams imageParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		imageParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		
		ImageView appTitle = new ImageView(context);
		appTitle.setImageResource(ResourceHelper.getResourceId(context, "pptp_app_title_exit"));
		
		parent.addView(appTitle, imageParams);
		
		// The button bar is a 48 dp strip pinned to the bottom of the backdrop.
		LayoutParams linearLayoutParams = new LayoutParams(LayoutParams.FILL_PARENT, (int)(48 * AdSize.getDensity()));
		linearLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		
		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		parent.addView(linearLayout, linearLayoutParams);
		
		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		buttonParams.weight = 1;
		// The margins are shared by all buttons, so each weighted button gets 15 dp of horizontal
		// and 5 dp of vertical padding inside the 48 dp bar.
		buttonParams.setMargins((int)(15*AdSize.getDensity()), (int)(5*AdSize.getDensity()), (int)(15*AdSize.getDensity()), (int)(5*AdSize.getDensity()));
		
		ImageButton ok = new ImageButton(context);
		ok.setImageResource(ResourceHelper.getResourceId(context, "pptp_button_ok"));
		ok.setBackgroundColor(Color.TRANSPARENT);
		
		linearLayout.addView(ok, buttonParams);
		
		if(MoreGamesDialog.hasAds()) {
			ImageButton more = new ImageButton(context);
			more.setImageResource(ResourceHelper.getResourceId(context, "pptp_button_more"));
			more.setBackgroundColor(Color.TRANSPARENT);
			
			linearLayout.addView(more, buttonParams);
			more.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(moreListener != null) {
						moreListener.onMoreClick();
					}
				}
			});
		}
		
		ImageButton no = new ImageButton(context);
		no.setImageResource(ResourceHelper.getResourceId(context, "pptp_button_no"));
		no.setBackgroundColor(Color.TRANSPARENT);
		
		linearLayout.addView(no, buttonParams);
		
		LayoutParams fParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		// The frame fills the backdrop minus these margins. The bottom margins (81 dp on large
		// screens, 55 dp otherwise) are both larger than the 48 dp button bar, so the frame stops
		// above the buttons.
		if(AdSize.isLarge) {
			fParams.setMargins((int)(90*AdSize.getDensity()), (int)(81*AdSize.getDensity()), (int)(90*AdSize.getDensity()), (int)(81*AdSize.getDensity()));
		} else {
			fParams.setMargins((int)(30*AdSize.getDensity()), (int)(55*AdSize.getDensity()), (int)(30*AdSize.getDensity()), (int)(55*AdSize.getDensity()));
		}
		
		RelativeLayout f = new RelativeLayout(context);
		// The frame background is chosen from pptp_dialog_f_<n>, with n taken from
		// RandomUtils.randomInt(6). Each call can show a different frame.
		f.setBackgroundResource(ResourceHelper.getResourceId(context, "pptp_dialog_f_" + RandomUtils.randomInt(6)));
		parent.addView(f, fParams);
		
		LayoutParams adParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		
		ImageView img = new ImageView(context);
		f.addView(img, adParams);
		// The splash image is decoded from the file at the splash ad's imagePath on every build,
		// on the calling thread, and shown as the background of an image view that fills the
		// frame.
		Drawable dimg = new BitmapDrawable(BitmapFactory.decodeFile(SplashDialog.getSplashAd().imagePath));
		img.setBackgroundDrawable(dimg);
		
		LayoutParams badgeParams = new LayoutParams((int)(70*AdSize.getDensity()), (int)(70*AdSize.getDensity()));
		badgeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		
		ImageView badge = new ImageView(context);
		f.addView(badge, badgeParams);
		// The badge is added first and given its background afterwards. Only results 0, 1 and 2
		// set one, so any other value leaves a blank 70 dp square in the frame's top-right corner.
		switch(RandomUtils.randomInt(3)) {
			case 0:
				badge.setBackgroundResource(ResourceHelper.getResourceId(context, "pptp_dialog_de_new"));
				break;
			case 1:
				badge.setBackgroundResource(ResourceHelper.getResourceId(context, "pptp_dialog_de_hot"));
				break;
			case 2:
				badge.setBackgroundResource(ResourceHelper.getResourceId(context, "pptp_dialog_de_free"));
				break;
		}
		
		addView(parent, wrapParent);
		
		ok.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(exitListener != null) {
					exitListener.onExitEvent();
				}
			}
		});
		
		no.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(noListener != null) {
					noListener.onCancelEvent();
				}
			}
		});
		
		// The handler fetches the splash ad again at click time, so it opens whatever SplashDialog
		// returns then, which may differ from the image decoded at build time.
		img.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AdDialogInfo info = SplashDialog.getSplashAd();
				AdUtils.openAd(context, info.packageName, info.adType, info.source);
			}
		});
	}
	
	public void buildFullscreenDialog(final Context context) {
		RelativeLayout parent = new RelativeLayout(context);
		// This is the same translucent dark backdrop as in the banner layout.
		parent.setBackgroundColor(0xd5303030);
		
		LayoutParams parentParams = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		
		RelativeLayout parentRel = new RelativeLayout(context);
		
		parent.addView(parentRel, parentParams);
		
		// The horizontal row wraps its content and is centred, so the ad frame and info column sit
		// together in the middle of the screen, with equal space on both sides.
		RelativeLayout.LayoutParams relParent = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT
		);
		
		relParent.addRule(RelativeLayout.CENTER_HORIZONTAL);
		
		LinearLayout ll = new LinearLayout(context);
		ll.setGravity(Gravity.CENTER);
		ll.setOrientation(LinearLayout.HORIZONTAL);
		parentRel.addView(ll, relParent);
		
		// Both columns are sized from the screen height instead of the width. For example, a
		// 720-pixel height gives resw = (int)(720 * 0.7) = 504 pixels for the ad frame.
		int resw = (int) (AdSize.getScreenHeight() * 0.7);
		LinearLayout.LayoutParams bodyLayout = new LinearLayout.LayoutParams(resw, LayoutParams.FILL_PARENT);
		
		RelativeLayout leftLayout = new RelativeLayout(context);
		leftLayout.setBackgroundResource(ResourceHelper.getResourceId(context, "pptp_dialog_f_" + RandomUtils.randomInt(6)));
		ll.addView(leftLayout, bodyLayout);
		
		RelativeLayout.LayoutParams fParams = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT
			);
		ImageView img = new ImageView(context);
		leftLayout.addView(img, fParams);
		Drawable dimg = new BitmapDrawable(BitmapFactory.decodeFile(SplashDialog.getSplashAd().imagePath));
		img.setBackgroundDrawable(dimg);
		img.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AdDialogInfo info = SplashDialog.getSplashAd();
				AdUtils.openAd(context, info.packageName, info.adType, info.source);
			}
		});
		
		RelativeLayout.LayoutParams badgeParams = new RelativeLayout.LayoutParams(
				(int)(45 * AdSize.getDensity()), (int)(45 * AdSize.getDensity()) ) ;
		badgeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		
		ImageView badge = new ImageView(context);
		leftLayout.addView(badge, badgeParams);
		switch(RandomUtils.randomInt(3)) {
			case 0:
				badge.setBackgroundResource(ResourceHelper.getResourceId(context, "pptp_dialog_de_new"));
				break;
			case 1:
				badge.setBackgroundResource(ResourceHelper.getResourceId(context, "pptp_dialog_de_hot"));
				break;
			case 2:
				badge.setBackgroundResource(ResourceHelper.getResourceId(context, "pptp_dialog_de_free"));
				break;
		}
		
		// The integer expression resw * 7 / 8 multiplies first and then divides, so 504 gives 441
		// pixels for the info column.
		LinearLayout.LayoutParams adLayoutParams = new LinearLayout.LayoutParams(resw * 7/8, LayoutParams.FILL_PARENT);
		
		LinearLayout adLayout = new LinearLayout(context);
		adLayout.setOrientation(LinearLayout.VERTICAL);
		ll.addView(adLayout, adLayoutParams);
		
		// With weight 1 and FILL_PARENT height, the top and bottom holders, which share this
		// params object, split the column's height into equal halves.
		LinearLayout.LayoutParams topHolderParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		topHolderParams.weight = 1;
		
		RelativeLayout topHolder = new RelativeLayout(context);
		// BOTTOM gravity pushes the title, slogan, stars and buttons down against the column's
		// midline.
		topHolder.setGravity(Gravity.BOTTOM);
		adLayout.addView(topHolder, topHolderParams);
		
		LinearLayout.LayoutParams infoParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		
		LinearLayout infoLayout = new LinearLayout(context);
		infoLayout.setGravity(Gravity.CENTER);
		infoLayout.setOrientation(LinearLayout.VERTICAL);
		
		topHolder.addView(infoLayout, infoParams);
		
		TextView titleView = new TextView(context);
		titleView.setText(SplashDialog.getSplashAd().title);
		titleView.setTextColor(Color.WHITE);
		titleView.setTextSize(22);
		titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC));
		titleView.setGravity(Gravity.CENTER);
		
		infoLayout.addView(titleView);
		
		LinearLayout.LayoutParams sloganParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		sloganParams.setMargins(0, (int)(10*AdSize.getDensity()), 0, 0);
		
		TextView sloganView = new TextView(context);
		// The slogan is chosen per build from RandomUtils.randomInt(3). Only 0, 1 and 2 set any
		// text, so another value leaves the slogan empty while its 10 dp top margin is kept.
		switch(RandomUtils.randomInt(3)) {
			case 0:
				sloganView.setText("Come on,play with your friends!!");
				break;
			case 1:
				sloganView.setText("Wow,can you break the record?");
				break;
			case 2:
				sloganView.setText("Oh,Your friends break a new record!!");
				break;
		}
		sloganView.setTextColor(Color.WHITE);
		sloganView.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
		sloganView.setTextSize(14);
		sloganView.setGravity(Gravity.CENTER);
		infoLayout.addView(sloganView, sloganParams);
		
		ImageView stars = new ImageView(context);
		stars.setBackgroundResource(ResourceHelper.getResourceId(context, "pptp_dialog_five_stars"));
		// The stars image reuses the slogan params, so it gets the same wrap size and 10 dp gap
		// above it.
		infoLayout.addView(stars, sloganParams);
		
		LinearLayout.LayoutParams buttonLayout = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		buttonLayout.setMargins(0, (int)(20*AdSize.getDensity()), 0, 0);
		
		LinearLayout buttonLayoutll = new LinearLayout(context);
		buttonLayoutll.setGravity(Gravity.CENTER);
		buttonLayoutll.setOrientation(LinearLayout.HORIZONTAL);
		infoLayout.addView(buttonLayoutll, buttonLayout);
		
		ImageButton get = new ImageButton(context);
		get.setBackgroundColor(Color.TRANSPARENT);
		get.setImageResource(ResourceHelper.getResourceId(context, "pptp_button_get"));
		buttonLayoutll.addView(get);
		
		if(MoreGamesDialog.hasAds()) {
			ImageButton more = new ImageButton(context);
			more.setBackgroundColor(Color.TRANSPARENT);
			more.setImageResource(ResourceHelper.getResourceId(context, "pptp_button_more"));
			buttonLayoutll.addView(more);
			
			more.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(moreListener != null) {
						moreListener.onMoreClick();
					}
				}
			});
		}
		
		// Get opens the current splash ad, just like a click on the image; More, when present,
		// goes to the more listener.
		get.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AdDialogInfo info = SplashDialog.getSplashAd();
				AdUtils.openAd(context, info.packageName, info.adType, info.source);
			}
		});
		
		RelativeLayout bottomHolder = new RelativeLayout(context);
		// The bottom holder reuses the weighted params so it takes the lower half of the info
		// column.
		adLayout.addView(bottomHolder, topHolderParams);
		
		LayoutParams biParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		biParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		biParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// OK and No are centred at the bottom of the lower half, 20 dp above the edge. This layout
		// has no hidden corner close target, so No is the only way to cancel.
		biParams.setMargins(0, 0, 0, (int)(20*AdSize.getDensity()));
		
		LinearLayout bottomHolderll = new LinearLayout(context);
		bottomHolderll.setGravity(Gravity.CENTER);
		bottomHolderll.setOrientation(LinearLayout.HORIZONTAL);
		bottomHolder.addView(bottomHolderll, biParams);
		
		ImageButton ok = new ImageButton(context);
		ok.setBackgroundColor(Color.TRANSPARENT);
		ok.setImageResource(ResourceHelper.getResourceId(context, "pptp_button_ok"));
		bottomHolderll.addView(ok);
		
		ImageButton no = new ImageButton(context);
		no.setBackgroundColor(Color.TRANSPARENT);
		no.setImageResource(ResourceHelper.getResourceId(context, "pptp_button_no"));
		bottomHolderll.addView(no);
		
		ok.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(exitListener != null) {
					exitListener.onExitEvent();
				}
			}
		});
		
		no.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(noListener != null) {
					noListener.onCancelEvent();
				}
			}
		});
		
		RelativeLayout.LayoutParams tipsViewParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tipsViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		tipsViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// The prompt is anchored 85 dp above the bottom of the lower half, which places it above
		// the OK and No row that sits 20 dp up.
		tipsViewParams.setMargins(0, 0, 0, (int)(85*AdSize.getDensity()));
		
		TextView tipsView = new TextView(context);
		tipsView.setText("Are you sure to exit?");
		tipsView.setGravity(Gravity.CENTER);
		tipsView.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
		tipsView.setTextColor(Color.GRAY);
		tipsView.setTextSize(16);
		// This second setGravity replaces the CENTER value set three lines earlier, so the text
		// ends up aligned to the top of its own box.
		tipsView.setGravity(Gravity.TOP);
		
		bottomHolder.addView(tipsView, tipsViewParams);
		
		// Only the backdrop is attached to this view; everything else reaches the screen through
		// it, so the tree must be complete or added to before this call to be shown as a unit.
		addView(parent, parentParams);
	}

}
