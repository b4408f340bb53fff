/*
 * Shows the exit dialog in one of three modes chosen in onCreate: 101 default, 102 a list of
 * promoted apps, 103 a splash image. A showType of "0" forces the default mode, "2" tries the
 * splash ad, and any other value picks the splash or promotion path at random. The chosen splash
 * ad and the promoted list live in static fields shared by every instance and are readable through
 * the static getters. ExitDialogView receives the mode and listeners and draws the content; both
 * Back and that view's cancel call noListener and then dismiss.
 */
package app.ads;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import co.garlara.sdk.MyApplication;
import co.garlara.sdk.ads.canvas.listener.OnExitListener;
import co.garlara.sdk.ads.canvas.listener.OnMoreListener;
import co.garlara.sdk.ads.canvas.listener.OnNoListener;

import java.io.File;
import java.util.List;
import java.util.Random;

public class SplashDialog extends Dialog {

    // 101 default
    // 102 promotion list
    // 103 splash image
    private int mode = 101;

    /**
     * Static, so the last picked ad stays readable through getSplashAd after the dialog closes.
     */
    private static AdDialogInfo splashAd = null;
    /**
     * Filled by the first checkPromotedApps call that finds it null, then reused by later dialogs
     * without refreshing.
     */
    private static List<AdItem> promotedApps = null;

    private Context context;
    private OnMoreListener moreListener;
    private String showType;
    private OnExitListener exitListener;
    private OnNoListener noListener;


    public SplashDialog(Context context, String showType, OnExitListener exitListener, OnMoreListener moreListener, OnNoListener onNoListener) {
        super(context, ResourceHelper.getStyleId(context, "dialog_splash"));
        this.context = context;
        this.exitListener = exitListener;
        this.moreListener = moreListener;
        this.showType = showType;
        this.noListener = onNoListener;
    }

    public static List<AdItem> getPromotedApps() {
        return promotedApps;
    }

    public static AdDialogInfo getSplashAd() {
        return splashAd;
    }

    private void setModeDefault() {
        mode = 101;
    }

    /**
     * Only the first call fetches promotions; later calls reuse the filtered list and only set the
     * mode from its size.
     */
    private void checkPromotedApps() {

        if (promotedApps == null) {
            promotedApps = MyApplication.getInstance().getPromotions();

            for (int i = 0; i < promotedApps.size(); i++) {
                // If getPackageInfo succeeds, the app is installed and is dropped; the exception
                // for a missing package keeps it. The index steps back after a removal so the next
                // entry, which has shifted into this slot, is not skipped.
                try {
                    context.getPackageManager().getPackageInfo(promotedApps.get(i).pname, 0);
                    promotedApps.remove(i);
                    i--;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        if (promotedApps != null && promotedApps.size() > 0) {
            mode = 102;
        } else {
            setModeDefault();
        }
    }

    private void loadSplashAd() {

        String imgPath = null;
        try {
            // Any exception while picking leaves splashAd null, which sends the dialog down the
            // promotion path.
            splashAd = MyApplication.getInstance().pickPrimaryAd();
        } catch (Exception e) {
            splashAd = null;
        }

        if (splashAd != null && splashAd.imageUrl != null) {

            // File name is the hash code of the part after the last '/' of the image URL, or of the whole URL
            imgPath = MyApplication.netImageDir + File.separator + "img-"
                    + splashAd.imageUrl.hashCode();


            int index = splashAd.imageUrl.lastIndexOf('/');
            if (index > 0) {
                String imgName = splashAd.imageUrl.substring(index + 1);

                imgPath = MyApplication.netImageDir + File.separator + "img-"
                        + imgName.hashCode();
            }
        }

        // Mode 103 needs the image already on disk; a missing file falls back to promotions, which
        // fall back to the default when the list is empty.
        if (splashAd != null && !TextUtils.isEmpty(imgPath) && new File(imgPath).exists()) {
            splashAd.imagePath = imgPath;
            mode = 103;
        } else {
            checkPromotedApps();
        }
    }

    @Override
    public void onBackPressed() {
        noListener.onCancelEvent();
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (showType.equalsIgnoreCase("0")) {
            setModeDefault();
        } else if (showType.equalsIgnoreCase("2")) {
            loadSplashAd();
        } else {
            // nextInt may be negative, but a zero remainder still marks a multiple. Ints divisible
            // by 2 or 3 make up two thirds of all values, so about two thirds of calls take the
            // splash path: 9 goes to the splash ad and 7 to promotions.
            int random = new Random().nextInt();

            if (random % 2 == 0 || random % 3 == 0) {
                loadSplashAd();
            } else {
                checkPromotedApps();
            }
        }

        // The mode must be settled before this point because ExitDialogView receives it at
        // construction; its cancel listener notifies noListener and then dismisses the dialog.
        setContentView(new ExitDialogView(context, mode, exitListener, new OnNoListener() {
            @Override
            public void onCancelEvent() {
                noListener.onCancelEvent();
                dismiss();
            }
        }, moreListener));
    }
}
