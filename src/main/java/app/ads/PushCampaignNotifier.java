/*
 * Decides whether an ad campaign should be shown and then posts it as a system notification,
 * either plain or built from one of two custom layouts. dispatch is the entry point: it checks
 * shouldShow, makes sure an APK campaign's file exists on disk by downloading it first, and then
 * calls one of three show methods based on push.type. After showing, it stores the show time
 * through app.getConfig() and appends an entry to a properties file in saveRecord. shouldShow
 * reads that stored time back to space out later campaigns. The static downloading map and icon
 * arrays are shared by every instance in the process.
 */
package app.ads;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.RemoteViews;

import co.garlara.sdk.MyApplication;
import co.garlara.sdk.p.BaseApplication;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Random;

/**
 * Each instance holds the application, context and notification service taken from the Context
 * given to the constructor; all show methods need them to be set.
 */
public class PushCampaignNotifier {

	/**
	 * Six fixed-width digits, so comparing two of these strings as text gives the same order as
	 * comparing the days within one century.
	 */
	private static DateFormat dayFormat = new SimpleDateFormat("yyMMdd");
	/**
	 * Formats the stored last show time into the readable date that is saved next to it.
	 */
	private static DateFormat timeFormat = new SimpleDateFormat("yyyy/MM/dd/HH:mm:ss");
	/**
	 * Filled once by the first constructor call: it holds the "pptp_push_five_star" resource id if
	 * that resource exists, otherwise it is an empty array.
	 */
	public static Integer[] starIcons = null;
	/**
	 * iconType 0 and 1 pick one of these two platform drawables at random as the status bar icon.
	 */
	public static final int[] defaultIcons = { android.R.drawable.star_on,
			android.R.drawable.ic_input_add };
	/**
	 * Compared against push.type in dispatch; a campaign with any other type value gets no
	 * notification.
	 */
	public static int TYPE_SIMPLE = 0;
	public static int TYPE_REMOTE = 1;
	public static int TYPE_REMOTE_PUSH = 2;
	
	/**
	 * Maps a campaign to true while its APK download is running, so a second dispatch for the same
	 * campaign does not start another download. The map is synchronized because the download runs
	 * in a Runnable handed to app.post.
	 */
	public static Map<PushCampaign, Boolean> downloading;
	
	
	protected MyApplication app;
	private Context context;
	private NotificationManager notificationManager;

	/**
	 * app, context and notificationManager are only set when the application context is a
	 * MyApplication. The static map and the star icons are created by the first instance and
	 * reused by later ones.
	 */
	public PushCampaignNotifier(Context context) {
		if (context.getApplicationContext() instanceof MyApplication) { 
			app = (MyApplication) context.getApplicationContext();
			this.context = context;
			notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		if (downloading == null) {
			downloading = Collections.synchronizedMap(new HashMap<PushCampaign, Boolean>());
		}
		if (starIcons == null) {
			List<Integer> tmp = new ArrayList<Integer>();
			int icon = ResourceHelper.getResourceId(context,"pptp_push_five_star");
			if (icon != 0) {
				tmp.add(icon);
			}
			starIcons = tmp.toArray(new Integer[0]);
		}
	}
	
	/*
	 * Not shown after the end date, within the minimum interval since the
	 * last shown push, or when a target app is already installed.
	 */
	private boolean shouldShow(PushCampaign push) {
		//endDate
		String currentDate = dayFormat.format(new Date());
		// An empty endDate means the campaign has no end. Otherwise it is compared as a yyMMdd
		// string, so any day after endDate blocks the campaign and endDate itself still passes.
		if(!TextUtils.isEmpty(AdConfig.endDate) && (currentDate.compareTo(AdConfig.endDate)>0)){
			return false;
		}
		long lastShowTime = app.getConfig().getLastShowTime(); 
		// Elapsed time and minInterval are both in milliseconds. For example, with minInterval
		// 3,600,000 and only 1,800,000 ms since the last show, nothing is shown.
		if(System.currentTimeMillis() - lastShowTime < AdConfig.minInterval){
			return false;
		}
		if (push.urls != null && push.urls.length > 0) {
			for (int index = 0; index < push.urls.length; index++) {
				if (push.urls[index].startsWith("market://details?id=")) {
					String pname = Uri.parse(push.urls[index]).getQueryParameter("id");
					if (app.isPackageInstalled(pname)) {
						return false;
					}
				}
			}
		}
		if (push.packageNames != null) {
			for (int i = 0; i < push.packageNames.length; i++) {
				// Empty entries are skipped so that blank slots in the array never count as an
				// installed app.
				if (TextUtils.isEmpty(push.packageNames[i])) {
					continue;
				}
				if (app.isPackageInstalled(push.packageNames[i])) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Uses the platform's default notification layout, so only the title, text, icon and click
	 * intent come from the campaign.
	 */
	private void showSimpleNotification(PushCampaign push) {
		Notification notification = new Notification();
		notification.icon = android.R.drawable.star_on;
		// star_on stays as the icon when iconType is outside 0 to 3, or when it is 2 and starIcons
		// is empty. Type 0 sets a random default icon in the finally block whether or not the
		// package lookup succeeds.
		if (push.iconType == 0) {
			String pName = app.getPackageName();
			try {
			    app.getPackageManager().getPackageInfo(pName, 0);
			} catch (NameNotFoundException e) {
			    e.printStackTrace();
			} finally {
			    Random r = new Random();
			    notification.icon = defaultIcons[r.nextInt(defaultIcons.length)];
			}
		} else if (push.iconType == 1) {
			Random r = new Random();
			notification.icon = defaultIcons[r.nextInt(defaultIcons.length)];
		} else if (push.iconType == 2) {
		    if(starIcons!=null && starIcons.length>0){
		        int num = starIcons.length;
		        Random ran=new Random();       
		        notification.icon = starIcons[ran.nextInt(num)];
		    }
		} else if (push.iconType == 3) {
			String pName = app.getPackageName();
			try {
				PackageInfo pi = app.getPackageManager().getPackageInfo(pName, 0);
				notification.icon = pi.applicationInfo.icon;
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		notification.tickerText = push.title;
		notification.when = System.currentTimeMillis();
		notification.defaults = Notification.DEFAULT_SOUND;
		// Auto cancel removes the notification once it is tapped. The flags are ORed in so that
		// any bits set earlier are kept.
		notification.flags |= Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;
		Intent intent = null;
		// APK campaigns open the package installer on the file that dispatch downloaded. The path
		// is built the same way as in dispatch, so the two must stay in step.
		if (push.isApk) {
			intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.parse("file://" + new File(MyApplication.netImageDir + File.separator + push.name + ".apk")),
				"application/vnd.android.package-archive");
		} else if (push.linkType == 1 && push.urls.length > 0) {
			if (!TextUtils.isEmpty(push.urls[0]) && push.urls[0].startsWith("market://")) {
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(push.urls[0]));
				if (push.marketMode == 0) {
					if (MarketUtils.isVendingInstalled(BaseApplication.getInstance())) {
						intent.setComponent(app.getPackageManager().getLaunchIntentForPackage("com.android.vending")
								.getComponent());

					} else if (AdUtils.isAppInstalled(BaseApplication.getInstance(), "com.mobile.indiapp")) {
						intent.setPackage("com.mobile.indiapp");
					}

				} else if (push.marketMode == 1) {
					if (AdUtils.isAppInstalled(BaseApplication.getInstance(), "com.mobile.indiapp")) {
						intent.setPackage("com.mobile.indiapp");
					}
				}
			} else {
				// For a China locale the second URL is used when there are at least two. With urls
				// of length 1, every locale opens urls[0].
				if (Locale.getDefault().equals(Locale.CHINA)) {
					if (push.urls.length >= 2) {
						intent = new Intent(Intent.ACTION_VIEW, Uri.parse(push.urls[1]));
					} else {
						intent = new Intent(Intent.ACTION_VIEW, Uri.parse(push.urls[0]));
					}
				} else {
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse(push.urls[0]));
				}
			}
		} else {
			// Any other campaign simply opens this app's own launch activity.
			intent = app.getPackageManager().getLaunchIntentForPackage(
					app.getPackageName());
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		// Request code 100 with FLAG_CANCEL_CURRENT replaces an earlier pending intent made with
		// the same code. This way the newest campaign's target is the one that fires.
		notification.contentIntent = PendingIntent.getActivity(
				context, 100, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		notification.setLatestEventInfo(context, push.title, push.text,
				notification.contentIntent);
		// push.id is the notification id, so a later campaign with the same id replaces the one
		// already shown.
		notificationManager.notify(push.id, notification);
	}

	/**
	 * Appends one entry to the "cfg" properties file: the key is the current time in milliseconds
	 * and the value is push.packageName. Two saves in the same millisecond share a key, so the
	 * second overwrites the first. Properties does not accept a null value.
	 */
	public void saveRecord(PushCampaign push) {
	
		File f = new File(MyApplication.gameConfigDir + File.separator + "cfg");
		try {
			// The existing entries are loaded and closed before the output stream is opened,
			// because opening it truncates the file. The whole set is then written back together
			// with the new entry.
			if (f.exists()) {
				FileInputStream fileIns = new FileInputStream(f);
				Properties properties = new Properties();
				properties.load(fileIns);
				fileIns.close();
				FileOutputStream fileOuts = new FileOutputStream(f);
				properties.setProperty(System.currentTimeMillis() + "",
						push.packageName);
				properties.store(fileOuts, "");
				fileOuts.close();
			} else {
				Properties properties = new Properties();
				FileOutputStream fileOuts = new FileOutputStream(f);
				properties.setProperty(System.currentTimeMillis() + "", push.packageName);
				properties.store(fileOuts, "cfg");
				fileOuts.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns without any effect when shouldShow refuses the campaign. An APK campaign whose file
	 * is missing is downloaded and then dispatched again; all other cases show the notification
	 * right away.
	 */
	public void dispatch(final PushCampaign push) {
		if (!shouldShow(push)) {
			return;
		}
	
		if (push.isApk) {
			File f = new File(MyApplication.netImageDir + File.separator
					+ push.name + ".apk");
			if (!f.exists()) {
				// A null entry means no download was ever started and false means the last one
				// ended, so only true blocks a new attempt.
				if (downloading.get(push) != null && downloading.get(push)) {
					return;
				}
				// The flag is set before the Runnable is posted, so a dispatch call made while the
				// download is pending also returns early.
				downloading.put(push, true);
				// Download the apk first, then dispatch again once it exists
				app.post(new Runnable() {
					@Override
					public void run() {
						// An installable package is taken over HTTPS only
						if (!TextUtils.isEmpty(push.apkUrl) 
								&& push.apkUrl.startsWith("https://")) { 
							// Stays false unless the whole body of an HTTP 200 response was
							// written. A non-200 code or any IOException leads to the partial file
							// being deleted in finally.
							boolean result = false;
							try {
								URL url = new URL(push.apkUrl);
								HttpURLConnection conn = (HttpURLConnection) url
								.openConnection();
								// Only the connect step is bounded at 10 seconds; reading the body
								// has no timeout set here.
								conn.setConnectTimeout(10 * 1000);
								if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
									InputStream is = conn.getInputStream();
									FileOutputStream fos = new FileOutputStream(
											MyApplication.netImageDir + File.separator + push.name
											+ ".apk");
									BufferedInputStream bis = new BufferedInputStream(is);
									byte[] buffer = new byte[1024];
									int len = 0;
									while ((len = bis.read(buffer)) != -1) {
										fos.write(buffer, 0, len);
									}
									fos.flush();
									fos.close();
									is.close();
									result = true;
								}
							} catch (MalformedURLException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							} finally {
								// The flag is cleared on both success and failure, so a later
								// dispatch can start the download again after a failed attempt.
								downloading.put(push, false);
								if (!result) {
									File file = new File(MyApplication.netImageDir + File.separator + push.name
											+ ".apk");
									try{
										file.delete();
									}catch(Exception e){
									}
								
								}
							}
							// The second dispatch runs shouldShow again and, now that the file
							// exists, goes on to the show branch.
							if (result) {
								dispatch(push);
							}
						}
					}
				});
				return;
			}else{		
				if (push.type == TYPE_SIMPLE) {
					showSimpleNotification(push);
				} else if (TYPE_REMOTE == push.type) {
					showRemoteNotification(push);
				} else if (TYPE_REMOTE_PUSH == push.type) {
					showPushNotification(push);
				}
				
				// The time is stored first and then read back, so the saved date string is
				// formatted from exactly the value that shouldShow will compare against. This
				// happens even when push.type matches none of the three types.
				app.getConfig().setLastShowTime(System.currentTimeMillis());
				long lastShow = app.getConfig().getLastShowTime();
				app.getConfig().setLastShowDate(timeFormat.format(new Date(lastShow)));
				
				saveRecord(push);
			}
		} else {
			// Campaigns that are not APKs do not need a file, so they are shown without any
			// download step.
			if (push.type == TYPE_SIMPLE) {
				showSimpleNotification(push);
			} else if (TYPE_REMOTE == push.type) {
				showRemoteNotification(push);
			} else if (TYPE_REMOTE_PUSH == push.type) {
				showPushNotification(push);
			}
			
			app.getConfig().setLastShowTime(System.currentTimeMillis());
			long lastShow = app.getConfig().getLastShowTime();
			app.getConfig().setLastShowDate(timeFormat.format(new Date(lastShow)));
			
			saveRecord(push);		
		}
	}
	/**
	 * Fills the "pptp_notification" layout with the title, the text and an image, and uses it as
	 * the notification's content view. Choosing the icon and the intent follows the same rules as
	 * showSimpleNotification.
	 */
	public void showRemoteNotification(PushCampaign push) {
		Notification notification = new Notification();
		RemoteViews contentView = new RemoteViews(context.getPackageName(),
				ResourceHelper.getLayoutId(context, "pptp_notification"));
		notification.contentView = contentView;
		notification.icon = android.R.drawable.star_on;
		if (push.iconType == 0) {
			String pName = app.getPackageName();
			try {
			    app.getPackageManager().getPackageInfo(pName, 0);
			} catch (NameNotFoundException e) {
			    e.printStackTrace();
			} finally {
			    Random r = new Random();
			    notification.icon = defaultIcons[r.nextInt(defaultIcons.length)];
			}
		} else if (push.iconType == 1) {
			Random r = new Random();
			notification.icon = defaultIcons[r.nextInt(defaultIcons.length)];
		} else if (push.iconType == 2) {
		    if(starIcons!=null && starIcons.length>0){
		        int num = starIcons.length;
		        Random ran=new Random();       
		        notification.icon = starIcons[ran.nextInt(num)];
		    }
		} else if (push.iconType == 3) {
			String pName = app.getPackageName();
			try {
				PackageInfo pi = app.getPackageManager().getPackageInfo(pName, 0);
				notification.icon = pi.applicationInfo.icon;
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		notification.tickerText = push.title;
		notification.when = System.currentTimeMillis();
		notification.defaults = Notification.DEFAULT_SOUND;
		notification.flags |= Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;
		contentView.setTextViewText(ResourceHelper.getViewId(context,"tv_name"), push.title);
		contentView.setTextViewText(ResourceHelper.getViewId(context,"tv_explain"), push.text);
		Bitmap bitmap = null;
		String fileName = "img-" + push.imageUrl.hashCode();
		int slash = push.imageUrl.lastIndexOf('/');
		if (slash > 0) {
			fileName = "img-" + push.imageUrl.substring(slash + 1).hashCode();
		}
		// A cached bitmap is only tried for linkType 1 campaigns; any error while loading it falls
		// through to the fallback icon.
		if (push.linkType == 1) {
			try {
				bitmap = AdUtils.loadBitmap(fileName);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (bitmap != null) {
			contentView.setImageViewBitmap(ResourceHelper.getViewId(context,"iv_icon"), bitmap);
		} else {
		    // Falls back to the "ic_launcher_push" resource and then to this app's own icon. If
		    // both lookups fail, the resource id passed on stays 0.
		    int iconRes = ResourceHelper.getResourceId(context,"ic_launcher_push");
		    if(iconRes == 0){
		    	String pName = app.getPackageName();
		    	try {
					PackageInfo pi = app.getPackageManager().getPackageInfo(pName, 0);
					iconRes = pi.applicationInfo.icon;
				} catch (NameNotFoundException e) {
					e.printStackTrace();
				}
		    }
			contentView.setImageViewResource(ResourceHelper.getViewId(context,"iv_icon"),iconRes);
		}

		Intent intent = null; 
		if (push.isApk) {
			intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.parse("file://" + new File(MyApplication.netImageDir + File.separator + push.name + ".apk")),
						"application/vnd.android.package-archive");
		} else if(push.urls.length > 0) {
		// Here a linkType other than 1 opens this app, the same as a campaign with no URLs.
		if (push.linkType == 1) {
				if (!TextUtils.isEmpty(push.urls[0]) && push.urls[0].startsWith("market://")) {
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse(push.urls[0]));
					if (push.marketMode == 0) {
						if (MarketUtils.isVendingInstalled(BaseApplication.getInstance())) {
							intent.setComponent(app.getPackageManager().getLaunchIntentForPackage("com.android.vending")
									.getComponent());

						} else if (AdUtils.isAppInstalled(BaseApplication.getInstance(), "com.mobile.indiapp")) {
							intent.setPackage("com.mobile.indiapp");
						}
					} else if (push.marketMode == 1) {
						if (AdUtils.isAppInstalled(BaseApplication.getInstance(), "com.mobile.indiapp")) {
							intent.setPackage("com.mobile.indiapp");
						}
					}
				} else {
					if (Locale.getDefault().equals(Locale.CHINA)) {
						if (push.urls.length >= 2) {
							intent = new Intent(Intent.ACTION_VIEW,Uri.parse(push.urls[1]));
						} else {
							intent = new Intent(Intent.ACTION_VIEW,Uri.parse(push.urls[0]));
						}
					} else {
						intent = new Intent(Intent.ACTION_VIEW, Uri.parse(push.urls[0]));
					}
				}

			} else {
				intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
		} else {
			intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		// With request code 0 and no flags, an existing pending intent that matches this intent is
		// reused as it is.
		notification.contentIntent = PendingIntent.getActivity(context, 0,
				intent, 0);
		notificationManager.notify(push.id, notification);
	}
	
	 /**
	  * Works like showRemoteNotification but uses the "pptp_push_notify" layout, which shows only
	  * the title. The web-link intents also get FLAG_ACTIVITY_NEW_TASK here.
	  */
	 public void showPushNotification(PushCampaign push){
         Notification notification = new Notification();
         RemoteViews contentView = new RemoteViews(context.getPackageName(),
                         ResourceHelper.getLayoutId(context,"pptp_push_notify"));
         notification.contentView = contentView;
         notification.icon = android.R.drawable.star_on;
         if (push.iconType == 0) {
                 String pName = app.getPackageName();
                 try {
                     app.getPackageManager().getPackageInfo(pName, 0);
                 } catch (NameNotFoundException e) {
                     e.printStackTrace();
                 } finally {
                     Random r = new Random();
                     notification.icon = defaultIcons[r.nextInt(defaultIcons.length)];
                 }
         } else if (push.iconType == 1) {
                 Random r = new Random();
                 notification.icon = defaultIcons[r.nextInt(defaultIcons.length)];
         } else if (push.iconType == 2) {
             if(starIcons!=null && starIcons.length>0){
                 int num = starIcons.length;
                 Random ran=new Random();       
                 notification.icon = starIcons[ran.nextInt(num)];
             }
         } else if (push.iconType == 3) {
                 String pName = app.getPackageName();
                 try {
                         PackageInfo pi = app.getPackageManager().getPackageInfo(pName, 0);
                         notification.icon = pi.applicationInfo.icon;
                 } catch (NameNotFoundException e) {
                         e.printStackTrace();
                 }
         }
         notification.tickerText = push.title;
         notification.when = System.currentTimeMillis();
         notification.defaults = Notification.DEFAULT_SOUND;
         notification.flags |= Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;
         // No text view is filled in this layout, so push.text does not appear in this kind of
         // notification.
         contentView.setTextViewText(ResourceHelper.getViewId(context,"textView"), push.title);
         Bitmap bitmap = null;
         String fileName = "img-" + push.imageUrl.hashCode();
         int slash = push.imageUrl.lastIndexOf('/');
         if (slash > 0) {
                 fileName = "img-" + push.imageUrl.substring(slash + 1).hashCode();
         }
         if (push.linkType == 1) {
                 try {
                         bitmap = AdUtils.loadBitmap(fileName);
                 } catch (Exception e) {
                         e.printStackTrace();
                 }
         }
         if (bitmap != null) {
                 contentView.setImageViewBitmap(ResourceHelper.getViewId(context,"iv_icon"), bitmap);
         } else {
             int iconRes = ResourceHelper.getResourceId(context,"ic_launcher_push");
             if(iconRes == 0){
             	String pName = app.getPackageName();
             	try {
 					PackageInfo pi = app.getPackageManager().getPackageInfo(pName, 0);
 					iconRes = pi.applicationInfo.icon;
 				} catch (NameNotFoundException e) {
 					e.printStackTrace();
 				}
             }
         	contentView.setImageViewResource(ResourceHelper.getViewId(context,"iv_icon"),iconRes);
         }

         Intent intent = null; 
         if (push.isApk) {
         		intent = new Intent(Intent.ACTION_VIEW);
         		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         		intent.setDataAndType(Uri.parse("file://" + new File(MyApplication.netImageDir + File.separator + push.name + ".apk")),
     						"application/vnd.android.package-archive");
         } else if(push.urls.length > 0) {
	         if (push.linkType == 1) {
					if (!TextUtils.isEmpty(push.urls[0]) && push.urls[0].startsWith("market://")) {
						intent = new Intent(Intent.ACTION_VIEW, Uri.parse(push.urls[0]));
						if (push.marketMode == 0) {
							if (MarketUtils.isVendingInstalled(BaseApplication.getInstance())) {
								intent.setComponent(app.getPackageManager().getLaunchIntentForPackage("com.android.vending")
										.getComponent());

							} else if (AdUtils.isAppInstalled(BaseApplication.getInstance(), "com.mobile.indiapp")) {
								intent.setPackage("com.mobile.indiapp");
							}
						} else if (push.marketMode == 1) {
							if (AdUtils.isAppInstalled(BaseApplication.getInstance(), "com.mobile.indiapp")) {
								intent.setPackage("com.mobile.indiapp");
							}
						}
					} else {
						if (Locale.getDefault().equals(Locale.CHINA)) {
							if (push.urls.length >= 2) {
								intent = new Intent(Intent.ACTION_VIEW,Uri.parse(push.urls[1]));
								 intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							} else {
								intent = new Intent(Intent.ACTION_VIEW,Uri.parse(push.urls[0]));
								 intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							}
						} else {
							intent = new Intent(Intent.ACTION_VIEW, Uri.parse(push.urls[0]));
							 intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						}
					}

	         } else {
					intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	         }
         } else {
				intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         }
         // Shares request code 0 with showRemoteNotification, so the two methods can end up with
         // the same pending intent when their intents match.
         notification.contentIntent = PendingIntent.getActivity(context, 0,
                         intent, 0);
         notificationManager.notify(push.id, notification);
	 }
}
