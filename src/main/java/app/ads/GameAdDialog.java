/*
 * Shows a full-screen interstitial ad built from an image already cached on disk. The constructor
 * picks one of three layouts from the ad type, the AdSize flags and a random draw. Each builder
 * resolves the ad: either from the image and click URL passed in, or from MyApplication's primary
 * ad (the image layout may use ActivityHolder.pendingAd instead). It then checks the AdConfig
 * expiry date and the cache file, builds the views, and reports onAdReceive or onAdFailed to the
 * AdCloseListener. onCreate installs the built layout, and starts an auto-close timer only when
 * the image layout succeeded. Exit buttons, the timers and back presses all end in close(), which
 * reports onAdClosed once and dismisses.
 */
package app.ads;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.garlara.sdk.MyApplication;
import co.garlara.sdk.ads.AdSize;
import co.garlara.sdk.ads.canvas.listener.OnMoreListener;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Generic ad display dialog supporting multiple layout styles
 */
public class GameAdDialog extends Dialog {
	/**
	 * Must be non-null, since the constructor and every builder call it without a check;
	 * moreListener is checked before use and may be null.
	 */
	private AdCloseListener adListener;
	private OnMoreListener moreListener;
	
	/**
	 * Delay before scheduleAutoClose closes the dialog; 8 gives an 8000 ms timer. The image and
	 * featured builders overwrite it with the ad's duration only when the ad came from
	 * MyApplication.
	 */
	private int autoCloseSeconds = 8;
	/**
	 * Stays null when adType is "0", because no builder runs in that case.
	 */
	private RelativeLayout contentLayout = null;
	/**
	 * Set only by the framed and featured builders; onBackPressed treats null as the plain image
	 * layout and closes at once.
	 */
	private RelativeLayout adContainer = null;
	/**
	 * Only buildImageLayout sets this to true, after the cache file is found, so only that layout
	 * ever gets the auto-close timer.
	 */
	private boolean imageReady = false;
	private String imageUrl;
	private String fallbackUrl;
	private AdDialogInfo currentAd;
	/**
	 * Guards close() so onAdClosed fires once even when a timer and a button both close the
	 * dialog.
	 */
	private boolean closeNotified = false;
	
	/**
	 * Six-digit yyMMdd strings sort in the same order as the dates they stand for within one
	 * century, which is what the string comparison against AdConfig.expireDate relies on.
	 */
	private static DateFormat dateFormat = new SimpleDateFormat("yyMMdd");

	/**
	 * imageUrl and fallbackUrl form an explicit ad: when imageUrl is non-null the builders skip
	 * MyApplication and use fallbackUrl as the click target. The layout is built here, so listener
	 * callbacks can fire before the dialog is shown.
	 */
	public GameAdDialog(Context context,String adType, OnMoreListener moreListener, AdCloseListener adListener, String imageUrl, String fallbackUrl) {
		super(context, ResourceHelper.getStyleId(context, "dialog_splash"));
		this.adListener = adListener;
		this.moreListener = moreListener;
		this.imageUrl = imageUrl;
		this.fallbackUrl = fallbackUrl;
		
		imageReady = false;

		// Type "0" reports failure immediately and builds nothing. "1" and any unknown type choose
		// only by AdSize, while "2" also mixes in randomness for small portrait screens.
		if(adType.equalsIgnoreCase("0")){
			this.adListener.onAdFailed(null);
		}
		else if(adType.equalsIgnoreCase("1")){
			
				if(AdSize.isLarge){
					if(AdSize.isLandscape()){
						this.contentLayout = buildFeaturedLayout(context);
					}else{
						this.contentLayout = buildFramedLayout(context);
					}
				}else{
					this.contentLayout = buildImageLayout( context);
				}
		}
		else if(adType.equalsIgnoreCase("2")){
				if(AdSize.isLarge){
					if(AdSize.isLandscape()){
						this.contentLayout = buildFeaturedLayout(context);
					}else{
						this.contentLayout = buildFramedLayout(context);
					}
				}else if(AdSize.isLandscape()){
					this.contentLayout = buildFeaturedLayout(context);
				}else{
					// About 30 percent of draws get the image-only layout, namely values below
					// 3000 out of randomInt(10000); the rest get the framed one.
					if(RandomUtils.randomInt(10000)<3000){
						this.contentLayout = buildImageLayout( context);
					}
					else{
						this.contentLayout = buildFramedLayout( context);
					}
				}
			}
			else{
				if(AdSize.isLarge){
					this.contentLayout = buildFramedLayout(context);
				}else{
					this.contentLayout = buildImageLayout(context);
				}
			}

		// Only buildImageLayout reads pendingAd, so clearing it after building keeps a later
		// dialog from showing the same queued ad again.
		ActivityHolder.pendingAd = null;
	}

	/**
	 * Full-bleed image layout. The cached image becomes the layout background and clicking
	 * anywhere on it opens the ad. A random badge and a small exit button are laid on top of it.
	 * On any early return or exception it reports onAdFailed and returns an empty layout, and
	 * imageReady stays false.
	 */
	private RelativeLayout buildImageLayout(Context context) {
		RelativeLayout mainLayout = new RelativeLayout(context);
		try {
			String url = null;
			String targetUrl;
			int imageSize = 70;
			// A queued pendingAd takes priority over asking MyApplication for its primary ad; this
			// precedence exists only in this builder.
			if(imageUrl==null){
				if(ActivityHolder.pendingAd==null){
					currentAd = MyApplication.getInstance().pickPrimaryAd();
				}
				else{
					currentAd = ActivityHolder.pendingAd;
				}
			
				if(currentAd==null || currentAd.imageUrl==null){
					adListener.onAdFailed(null);
					return mainLayout;
				}
				
				// Past the expiry day the ad is refused. A null or empty expireDate disables the
				// check.
				String currentDate = dateFormat.format(new Date());
				if(AdConfig.expireDate!=null && !"".equals(AdConfig.expireDate) && currentDate.compareTo(AdConfig.expireDate)>0){
					adListener.onAdFailed(null);
					return mainLayout;
				}
			
				if(currentAd!=null && currentAd.imageUrl!=null){
					// The cache file is named by a hash. When the URL has a '/' after index 0,
					// only the part after the last '/' is hashed, so "a/b.png" maps to "img-" plus
					// the hash of "b.png". Otherwise the whole URL's hash is used.
					url = MyApplication.netImageDir + File.separator + "img-" + currentAd.imageUrl.hashCode();
					int divIndex = currentAd.imageUrl.lastIndexOf('/');
					if (divIndex > 0) {
						String fileName = currentAd.imageUrl.substring(divIndex + 1);
						url = MyApplication.netImageDir + File.separator + "img-" + fileName.hashCode();
					}
				}
				
				// A missing cache file counts as a failure; nothing is downloaded here.
				if(TextUtils.isEmpty(url) || !new File(url).exists()){
					adListener.onAdFailed(null);
					return mainLayout;
				}
				
				targetUrl = currentAd.clickUrl;
			}
			else{
				url = MyApplication.netImageDir + File.separator + "img-" + this.imageUrl.hashCode();
				int divIndex = imageUrl.lastIndexOf('/');
				if (divIndex > 0) {
					String fileName = imageUrl.substring(divIndex + 1);
					url = MyApplication.netImageDir + File.separator + "img-" + fileName.hashCode();
				}
				
				if(TextUtils.isEmpty(url) || !new File(url).exists()){
					adListener.onAdFailed(null);
					return mainLayout;
				}
				
				// For an explicit image, fallbackUrl is the click target and currentAd stays null,
				// so the click handler passes null as the second fallback.
				targetUrl = this.fallbackUrl;
			}
			
			// Only a MyApplication ad supplies a duration. An explicit image keeps the default of
			// 8 seconds.
			if (currentAd != null) {
				autoCloseSeconds = currentAd.duration;
			}
			imageReady = true;

			if (AdSize.isLandscape()) {
				Matrix matrix = new Matrix(); // 创建操作图片用的 Matrix 对象
				Bitmap bitmap = BitmapFactory.decodeFile(url);
				float scaleWidth = 1; // 缩放比例
				float scaleHeight = 1; // 缩放比例
				matrix.postScale(scaleWidth, scaleHeight); // 设置缩放比例
				// Turning the bitmap a quarter turn counterclockwise lets portrait artwork fill a
				// landscape screen. The unit scale before it leaves the size unchanged.
				matrix.postRotate(-90);
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				mainLayout.setBackgroundDrawable(new BitmapDrawable(bitmap));
			} else {
				mainLayout.setBackgroundDrawable(new BitmapDrawable(BitmapFactory.decodeFile(url)));
			}

			final String clickUrl = targetUrl;
			mainLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// currentAd is read at click time, so the handler sees whatever ad this dialog
					// resolved.
					AdUtils.openClick(context, clickUrl, currentAd == null ? null : currentAd.fallbackUrl);
					AdStats.recordClick();
				}
			});
			
			// Badge is 70 dp square, converted to pixels with the screen density.
			RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
					(int) (imageSize * AdSize.getDensity()),
					(int) (imageSize * AdSize.getDensity()));
			ImageView logoView = new ImageView(context);
			
			// In landscape the badge bitmap gets the same quarter turn as the background and sits
			// on the left, which is where the portrait top-right corner lands after that rotation.
			if (AdSize.isLandscape()) {
				Matrix matrix = new Matrix();
				matrix.postScale(1, 1);
				matrix.postRotate(-90);
				imageParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				mainLayout.addView(logoView, imageParams);
				String drawableName;
				// The badge is drawn at random from three drawables.
				switch(RandomUtils.randomInt(3)){
					case 0: drawableName = "pptp_dialog_de_new";
					 break;
					case 1: drawableName = "pptp_dialog_de_hot";
					 break;
					case 2: drawableName = "pptp_dialog_de_free";
					 break;
					default:
						drawableName = null;
						break;
				}
				Bitmap bitmap = ((BitmapDrawable) MyApplication.getInstance()
						.getResources().getDrawable(ResourceHelper.getResourceId(context, drawableName))).getBitmap();
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
						bitmap.getHeight(), matrix, true);
				logoView.setImageBitmap(bitmap);
			} else {
				imageParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				mainLayout.addView(logoView, imageParams);
				switch(RandomUtils.randomInt(3)){
				case 0: logoView.setBackgroundResource(ResourceHelper.getResourceId(context,"pptp_dialog_de_new"));
				 break;
				case 1: logoView.setBackgroundResource(ResourceHelper.getResourceId(context,"pptp_dialog_de_hot"));
				 break;
				case 2: logoView.setBackgroundResource(ResourceHelper.getResourceId(context,"pptp_dialog_de_free"));
				 break;
				default:
					break;
				}
			}

			// imageSize is reused for the 30 dp exit button.
			imageSize = 30;
			RelativeLayout.LayoutParams exitParams = new RelativeLayout.LayoutParams(
					(int) (imageSize * AdSize.getDensity()),
					(int) (imageSize * AdSize.getDensity()));

			// In landscape the exit button goes to the bottom-left, the rotated position of the
			// portrait top-left corner.
			if (AdSize.isLandscape()) {
				exitParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			} else {
				exitParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			}

			ImageButton exitView = new ImageButton(context);
			// The exit icon is a random numbered variant of the "pptp_button_x_" drawable.
			exitView.setBackgroundResource(ResourceHelper.getResourceId(context, "pptp_button_x_" + RandomUtils.randomInt(4)));
			mainLayout.addView(exitView, exitParams);
			exitView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					close();
				}
			});
			
			// Success is reported only after every view is attached, so onAdReceive means the
			// layout is complete.
			adListener.onAdReceive();
		} catch (Exception e) {
			adListener.onAdFailed(null);
		}
		return mainLayout;
	}
	
	/**
	 * Image inside a decorative frame over a translucent dark backdrop. It does not read
	 * pendingAd, and it never changes autoCloseSeconds or imageReady, so no auto-close timer is
	 * started for it. Resolution and failure reporting follow the same steps as buildImageLayout.
	 */
	private RelativeLayout buildFramedLayout(Context context) {
		RelativeLayout mainLayout = new RelativeLayout(context);

		try {
			String url = null;
			String targetUrl;
			if(imageUrl==null){
				currentAd = MyApplication.getInstance().pickPrimaryAd();
			
				if(currentAd==null || currentAd.imageUrl==null){
					adListener.onAdFailed(null);
					return mainLayout;
				}
				
				// Logs the chosen ad's id under the "GameAD" tag.
				AdLogger.log("Show Self:" + currentAd.id, "GameAD");
				
				String currentDate = dateFormat.format(new Date());
				if(AdConfig.expireDate!=null && !"".equals(AdConfig.expireDate) && currentDate.compareTo(AdConfig.expireDate)>0){
					adListener.onAdFailed(null);
					return mainLayout;
				}
			
				if(currentAd!=null && currentAd.imageUrl!=null){
					url = MyApplication.netImageDir + File.separator + "img-" + currentAd.imageUrl.hashCode();
					int divIndex = currentAd.imageUrl.lastIndexOf('/');
					if (divIndex > 0) {
						String fileName = currentAd.imageUrl.substring(divIndex + 1);
						url = MyApplication.netImageDir + File.separator + "img-" + fileName.hashCode();
					}
				}
				
				if(TextUtils.isEmpty(url) || !new File(url).exists()){
					adListener.onAdFailed(null);
					return mainLayout;
				}
				targetUrl = currentAd.clickUrl;
			}
			else{
				url = MyApplication.netImageDir + File.separator + "img-" + this.imageUrl.hashCode();
				int divIndex = imageUrl.lastIndexOf('/');
				if (divIndex > 0) {
					String fileName = imageUrl.substring(divIndex + 1);
					url = MyApplication.netImageDir + File.separator + "img-" + fileName.hashCode();
				}
				
				if(TextUtils.isEmpty(url) || !new File(url).exists()){
					adListener.onAdFailed(null);
					return mainLayout;
				}
				
				targetUrl = this.fallbackUrl;
			}
			
			// 0x80000000 is black at about half opacity, so the game stays visible behind the
			// frame.
			mainLayout.setBackgroundColor(0x80000000);

			RelativeLayout.LayoutParams containerParam = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.FILL_PARENT);

			adContainer = new RelativeLayout(context);
			mainLayout.addView(adContainer, containerParam);

			RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
			// Inset for the frame: 90 by 81 dp on large screens, 15 by 27 dp otherwise.
			if (AdSize.isLarge) {
				imageParams.setMargins(
						(int) (90 * AdSize.getDensity()),
						(int) (81 * AdSize.getDensity()),
						(int) (90 * AdSize.getDensity()),
						(int) (81 * AdSize.getDensity()));
			} else {
				imageParams.setMargins(
						(int) (15 * AdSize.getDensity()),
						(int) (27 * AdSize.getDensity()),
						(int) (15 * AdSize.getDensity()),
						(int) (27 * AdSize.getDensity()));
			}
			
			RelativeLayout adImageFrame = new RelativeLayout(context);
			// The frame background is a random choice among the numbered "pptp_dialog_f_"
			// drawables.
			adImageFrame.setBackgroundResource(ResourceHelper.getResourceId(context,"pptp_dialog_f_" + RandomUtils.randomInt(6)) );
			adContainer.addView(adImageFrame, imageParams);
			
			RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
			ImageView imageView = new ImageView(context);
			adImageFrame.addView(imageView, contentParams);
			// View.setBackground exists only from API 16, so older devices use the deprecated
			// setter.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				imageView.setBackground(AdUtils.toDrawable(BitmapFactory.decodeFile(url)));
			} else {
				imageView.setBackgroundDrawable(new BitmapDrawable(BitmapFactory.decodeFile(url)));
			}
			final String clickUrl = targetUrl;
			imageView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View arg0) {
					AdUtils.openClick(context, clickUrl, currentAd == null ? null : currentAd.fallbackUrl);
					AdStats.recordClick();
				}
			});

			RelativeLayout.LayoutParams logoParams = new RelativeLayout.LayoutParams((int) (70 * AdSize.getDensity()), (int) (70 * AdSize.getDensity()));
			logoParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			ImageView logoView = new ImageView(context);
			adImageFrame.addView(logoView, logoParams);
			switch (RandomUtils.randomInt(3)) {
				case 0:
					logoView.setBackgroundResource(ResourceHelper.getResourceId(context, "pptp_dialog_de_new"));
					break;
				case 1:
					logoView.setBackgroundResource(ResourceHelper.getResourceId(context, "pptp_dialog_de_hot"));
					break;
				case 2:
					logoView.setBackgroundResource(ResourceHelper.getResourceId(context, "pptp_dialog_de_free"));
					break;
			}

			int imageSize = 30;

			ImageButton exitView = new ImageButton(context);
			exitView.setBackgroundResource(ResourceHelper.getResourceId(context, "pptp_button_x_" + RandomUtils.randomInt(4)));
			RelativeLayout.LayoutParams exitParams = new RelativeLayout.LayoutParams((int) (imageSize * AdSize.getDensity()), (int) (imageSize * AdSize.getDensity()));

			// Six placements for the exit button, alternating right and left edges with differing
			// margins.
			switch (RandomUtils.randomInt(6)) {
			case 0:
				exitParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				exitParams.setMargins(0, (int) (20 * AdSize.getDensity()), (int) (10 * AdSize.getDensity()), 0);
				break;
			case 1:
				exitParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				exitParams.setMargins(10, (int) (20 * AdSize.getDensity()), 0, 0);
				break;
			case 2:
				exitParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				exitParams.setMargins(0, 0, 0, 0);
				break;
			case 3:
				exitParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				exitParams.setMargins(0, 0, 0, 0);
				break;
			case 4:
				exitParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				exitParams.setMargins(0, (int) (5 * AdSize.getDensity()), (int) (5 * AdSize.getDensity()), 0);
				break;
			case 5:
				exitParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				exitParams.setMargins((int) (5 * AdSize.getDensity()), (int) (5 * AdSize.getDensity()), 0, 0);
				break;
			}

			adContainer.addView(exitView, exitParams);

			exitView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// On API 20 and below, the close fades the container out and waits 700 ms so
					// the animation can play before close(). Newer versions close at once.
					if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
						adContainer.startAnimation(new FadeOutAnimation());
						scheduleQuickClose();
					} else {
						close();
					}
				}
			});
			
			adListener.onAdReceive();
		} catch (Exception e) {
			adListener.onAdFailed(null);
		}
		
		// This runs after the try block, so it also applies when building failed: on API 20 and
		// below, roughly half of openings fade in, depending on whether the current millisecond is
		// even.
		if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH && System.currentTimeMillis() % 2 == 0){
			mainLayout.startAnimation(new FadeInAnimation());
		}
		return mainLayout;
	}

	/**
	 * Side-by-side layout meant for landscape. The framed image sits on the left; on the right is
	 * a text column with a title, a tagline, stars, a get button and, when more games exist, a
	 * more button. An exit button sits at the container's top-right. Resolution and failure
	 * reporting match the other builders.
	 */
	private RelativeLayout buildFeaturedLayout(Context context) {
		RelativeLayout mainLayout = new RelativeLayout(context);

		try {
			String url = null;
			String targetUrl;
			String btnText = "Featured Game";
			if(imageUrl==null){
				currentAd = MyApplication.getInstance().pickPrimaryAd();
			
				if(currentAd==null || currentAd.imageUrl==null){
					adListener.onAdFailed(null);
					return mainLayout;
				}
			
				
				String currentDate = dateFormat.format(new Date());
				if(AdConfig.expireDate!=null && !"".equals(AdConfig.expireDate) && currentDate.compareTo(AdConfig.expireDate)>0){
					adListener.onAdFailed(null);
					return mainLayout;
				}
			
				if(currentAd!=null && currentAd.imageUrl!=null){
					url = MyApplication.netImageDir + File.separator + "img-" + currentAd.imageUrl.hashCode();
					int divIndex = currentAd.imageUrl.lastIndexOf('/');
					if (divIndex > 0) {
						String fileName = currentAd.imageUrl.substring(divIndex + 1);
						url = MyApplication.netImageDir + File.separator + "img-" + fileName.hashCode();
					}
				}
				
				if(TextUtils.isEmpty(url) || !new File(url).exists()){
					adListener.onAdFailed(null);
					return mainLayout;
				}
				
				targetUrl = currentAd.clickUrl;
				// The title and duration come from the ad only on this path; an explicit image
				// keeps "Featured Game" and the 8-second default.
				btnText = currentAd.title;
				autoCloseSeconds = currentAd.duration;
			}
			else{
				url = MyApplication.netImageDir + File.separator + "img-" + this.imageUrl.hashCode();
				int divIndex = imageUrl.lastIndexOf('/');
				if (divIndex > 0) {
					String fileName = imageUrl.substring(divIndex + 1);
					url = MyApplication.netImageDir + File.separator + "img-" + fileName.hashCode();
				}
				
				if(TextUtils.isEmpty(url) || !new File(url).exists()){
					adListener.onAdFailed(null);
					return mainLayout;
				}
				
				targetUrl = this.fallbackUrl;
			}

			// 0xD5303030 is a dark grey at about 84 percent opacity.
			mainLayout.setBackgroundColor(0xD5303030);

			RelativeLayout.LayoutParams containerParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);

			adContainer = new RelativeLayout(context);
			mainLayout.addView(adContainer, containerParam);

			RelativeLayout.LayoutParams rootParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.FILL_PARENT);
			rootParam.addRule(RelativeLayout.CENTER_HORIZONTAL);

			LinearLayout rootView = new LinearLayout(context);
			rootView.setGravity(Gravity.CENTER);
			rootView.setOrientation(LinearLayout.HORIZONTAL);
			adContainer.addView(rootView, rootParam);

			// The text column is 7/8 of the image width. For example, a screen height of 1000 gives
			// 700 px for the image and 700*7/8 = 612 px (integer division) for the text.
			int leftWidth = (int) (0.7 * AdSize.getScreenHeight());

			LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(leftWidth, LinearLayout.LayoutParams.FILL_PARENT);
			RelativeLayout adImageFrame = new RelativeLayout(context);
			adImageFrame.setBackgroundResource(ResourceHelper.getResourceId(context,"pptp_dialog_f_" + RandomUtils.randomInt(6)) );
			rootView.addView(adImageFrame, imageParams);

			RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
			ImageView imageView = new ImageView(context);
			adImageFrame.addView(imageView, contentParams);
			imageView.setBackgroundDrawable(new BitmapDrawable(BitmapFactory.decodeFile(url)));
			final String clickUrl = targetUrl;
			imageView.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View arg0) {
					AdUtils.openClick(context, clickUrl, currentAd == null ? null : currentAd.fallbackUrl);
					AdStats.recordClick();
				}
			});

			RelativeLayout.LayoutParams logoParams = new RelativeLayout.LayoutParams((int) (45 * AdSize.getDensity()), (int) (45 * AdSize.getDensity()));
			logoParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			ImageView logoView = new ImageView(context);
			adImageFrame.addView(logoView, logoParams);
			switch(RandomUtils.randomInt(3)){
				case 0: logoView.setBackgroundResource(ResourceHelper.getResourceId(context,"pptp_dialog_de_new"));
					break;
				case 1: logoView.setBackgroundResource(ResourceHelper.getResourceId(context,"pptp_dialog_de_hot"));
					break;
				case 2: logoView.setBackgroundResource(ResourceHelper.getResourceId(context,"pptp_dialog_de_free"));
					break;
			}

			LinearLayout.LayoutParams textViewParam = new LinearLayout.LayoutParams(leftWidth * 7 / 8, LinearLayout.LayoutParams.WRAP_CONTENT);
			LinearLayout textRoot = new LinearLayout(context);
			textRoot.setGravity(Gravity.CENTER);
			textRoot.setOrientation(LinearLayout.VERTICAL);
			rootView.addView(textRoot, textViewParam);

			TextView titleText = new TextView(context);
			titleText.setText(btnText);
			titleText.setTextColor(Color.WHITE);
			titleText.setTextSize(22);
			titleText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC));
			titleText.setGravity(Gravity.CENTER);
			textRoot.addView(titleText);

			// textParams is shared by the tagline and the star image, so both get a 10 dp top margin.
			LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			textParams.setMargins(0, (int) (10 * AdSize.getDensity()), 0, 0);
			TextView subText = new TextView(context);
			// The tagline is picked at random from three fixed strings.
			switch(RandomUtils.randomInt(3)){
				case 0: subText.setText("Come on,play with your friends!!");
					break;
				case 1: subText.setText("Wow,can you break the record?");
					break;
				case 2: subText.setText("Oh,Your friends break a new record!!");
					break;
				default:
					break;
			}
			subText.setTextColor(Color.WHITE);
			subText.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
			subText.setTextSize(14);
			subText.setGravity(Gravity.CENTER);
			textRoot.addView(subText, textParams);

			ImageView scoreView = new ImageView(context);
			scoreView.setBackgroundResource(ResourceHelper.getResourceId(context, "pptp_dialog_five_stars"));
			textRoot.addView(scoreView, textParams);

			LinearLayout.LayoutParams buttonRowParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			buttonRowParams.setMargins(0, (int) (35 * AdSize.getDensity()), 0, 0);
			LinearLayout btnRoot = new LinearLayout(context);
			btnRoot.setGravity(Gravity.CENTER);
			btnRoot.setOrientation(LinearLayout.HORIZONTAL);
			textRoot.addView(btnRoot, buttonRowParams);

			// The get button opens the same click target as tapping the image; its listener is
			// attached further down.
			ImageButton downloadBtn = new ImageButton(context);

			downloadBtn.setImageResource(ResourceHelper.getResourceId(context, "pptp_button_get"));
			downloadBtn.setBackgroundColor(Color.TRANSPARENT);
			btnRoot.addView(downloadBtn);
			// The "more" button is added only when MoreGamesDialog reports ads. Its click does
			// nothing without a moreListener.
			if(MoreGamesDialog.hasAds()){
				ImageButton moreBtn = new ImageButton(context);
				moreBtn.setImageResource(ResourceHelper.getResourceId(context, "pptp_button_more"));
				moreBtn.setBackgroundColor(Color.TRANSPARENT);
				btnRoot.addView(moreBtn);
				moreBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if(moreListener!=null){
							moreListener.onMoreClick();
						}
					}
				});
			}

			// The exit button is placed on adContainer, not inside the frame, so it pins to the
			// container's top-right corner.
			ImageButton exitBtn = new ImageButton(context);
			exitBtn.setBackgroundResource(ResourceHelper.getResourceId(context, "pptp_button_x_" + RandomUtils.randomInt(4)));

			RelativeLayout.LayoutParams exitParam = new RelativeLayout.LayoutParams(
					(int) (30 * AdSize.getDensity()), (int) (30 * AdSize.getDensity()));
			exitParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			adContainer.addView(exitBtn, exitParam);

			downloadBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					AdUtils.openClick(context, clickUrl, currentAd == null ? null : currentAd.fallbackUrl);
					AdStats.recordClick();
				}
			});

			exitBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// The two reads of the clock are separate, so the fade can be skipped even on
					// the delayed path. Either way the dialog closes, after 700 ms or at once.
					if(System.currentTimeMillis() % 2 == 0){
						if(System.currentTimeMillis() % 2 == 0){
							adContainer.startAnimation(new FadeOutAnimation());
						}
						scheduleQuickClose();
					}else{
						close();
					}
				}
			});
			
			adListener.onAdReceive();
		} catch (Exception e) {
			adListener.onAdFailed(null);
		}
		
		if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH && System.currentTimeMillis() % 2 == 0){
			mainLayout.startAnimation(new FadeInAnimation());
		}
		return mainLayout;
	}

	/**
	 * Starts a one-shot timer that calls close() after autoCloseSeconds. Nothing is scheduled when
	 * the value is zero or negative. The task runs on the Timer's own thread, and any exception
	 * from close() is dropped.
	 */
	public void scheduleAutoClose() {
		if(autoCloseSeconds>0){
			TimerTask task = new TimerTask() {
	
				@Override
				public void run() {
					try {
						close();
					} catch (Exception e) {
					}
				}
			};
	
			Timer timer = new Timer();
			timer.schedule(task, autoCloseSeconds * 1000);
		}
	}

	/**
	 * Closes after a fixed 700 ms, long enough for a fade-out started just before. Exceptions in
	 * the task are dropped.
	 */
	public void scheduleQuickClose() {
		TimerTask task = new TimerTask() {

			@Override
			public void run() {
				try {
					close();
				} catch (Exception e) {
				}
			}
		};

		Timer timer = new Timer();
		timer.schedule(task, 700);
	}
	
	/**
	 * synchronized, so a timer thread and a UI click cannot both pass the closeNotified check.
	 * dismiss() still runs on every call, while the listener is told only once.
	 */
	public synchronized void close(){
		if(!closeNotified){
			adListener.onAdClosed();
			closeNotified = true;
		}
		this.dismiss();
	}

	/**
	 * setContentView needs the layout the constructor already built; the auto-close timer starts
	 * here, when the dialog is created, not when the ad was resolved.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		RelativeLayout.LayoutParams containerParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		this.setContentView(this.contentLayout, containerParam);
		
		if(this.imageReady){
			scheduleAutoClose();
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event){
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
			// A back press that comes within a random 1000 to 2999 ms of
			// ActivityHolder.lastBackTime returns false without dispatching, so onBackPressed is
			// not reached. Other keys fall through.
			if (System.currentTimeMillis() - ActivityHolder.lastBackTime < (RandomUtils.randomInt(2000) + 1000)) {
				return false;
			}
			// Setting -1 makes every later press pass the check, since the elapsed time becomes
			// the full current clock value.
			ActivityHolder.lastBackTime = -1;
		}
		
		return super.dispatchKeyEvent(event);
	}
	
	/**
	 * adContainer is null for the image layout, or when a builder failed before creating it; those
	 * close at once.
	 */
	@Override
	public void onBackPressed(){
		if(this.adContainer==null){
			this.close();
		}
		else{
			// On API 20 and below, back behaves like the framed exit button, except that the fade
			// only happens on an even millisecond. The close still follows 700 ms later.
			if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH){
				if(System.currentTimeMillis() % 2 == 0){
					adContainer.startAnimation(new FadeOutAnimation());
				}
				scheduleQuickClose();
			}
			else{
				this.close();
			}
		}
	}
	
}
