/*
 * Builds the on-screen banner from an AdBannerData whose load has already run. The constructor
 * lays out the child views, makes the whole banner clickable through data.callback.onClicked, then
 * hands itself to data.callback.onViewReady, so callback must already be set. The layout is a
 * white RelativeLayout with the icon pinned left, a two-line text column in the middle and a
 * fixed-width call-to-action block pinned right. All sizes follow the banner size unit from AdSize
 * and are scaled by screen density.
 */
package app.ads;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.garlara.sdk.ads.AdSize;

public class AdBannerView extends RelativeLayout {

    public AdBannerView(final Activity activity, final AdBannerData data) {
        super(activity);

        buildLayout(activity, data);

        // The listener sits on the banner itself, so a tap on any child that does not consume
        // clicks reaches onClicked.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                data.callback.onClicked();
            }
        });

        // Called last, once layout and click handling are in place, so the receiver gets a
        // finished view.
        data.callback.onViewReady(this);
    }

    private void buildLayout(Activity activity, AdBannerData data) {

        RelativeLayout.LayoutParams params;
        RelativeLayout.LayoutParams iconParams;
        RelativeLayout.LayoutParams textParams;
        RelativeLayout.LayoutParams clickParams;

        setBackgroundColor(Color.WHITE);

        ImageView iconImage = new ImageView(activity);

        TextView title = new TextView(activity);
        title.setGravity(Gravity.CENTER_VERTICAL);
        title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        title.setTextColor(Color.BLACK);

        TextView desc = new TextView(activity);
        desc.setGravity(Gravity.TOP);
        desc.setTextColor(Color.BLACK);

        // Each branch sets the banner, icon, text and button sizes for one size unit. For
        // ADSIZE_UNIT_468 on a phone at density 2.0, the banner is 640 by 100 px, the icon is 100
        // px square and the button is 220 px wide; off a phone the banner fills its parent's width
        // at 60 dp tall.
        if (AdSize.getBannerSize() == AdSize.AdBannerSize.ADSIZE_UNIT_468) {
            params = AdSize.isPhone() ? new RelativeLayout.LayoutParams((int) (320 * AdSize.getDensity()), (int) (50 * AdSize.getDensity()))
                    : new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (60 * AdSize.getDensity()));

            iconParams = new RelativeLayout.LayoutParams((int) (50 * AdSize.getDensity()), (int) (50 * AdSize.getDensity()));
            textParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);

            title.setTextSize(12.0f);
            desc.setTextSize(12.0f);

            // The right margin equals the button width, so the text column ends where the button
            // begins; the left margin places it beside the icon.
            textParams.leftMargin = (int) (48 * AdSize.getDensity());
            textParams.rightMargin = (int) (110 * AdSize.getDensity());

            clickParams = new RelativeLayout.LayoutParams((int) (110 * AdSize.getDensity()), LayoutParams.MATCH_PARENT);
        } else if (AdSize.getBannerSize() == AdSize.AdBannerSize.ADSIZE_UNIT_728) {
            params = AdSize.isPhone() ? new RelativeLayout.LayoutParams((int) (400 * AdSize.getDensity()), (int) (72 * AdSize.getDensity()))
                    : new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (72 * AdSize.getDensity()));

            iconParams = new RelativeLayout.LayoutParams((int) (72 * AdSize.getDensity()), (int) (72 * AdSize.getDensity()));
            textParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);

            title.setTextSize(15.0f);
            desc.setTextSize(15.0f);

            textParams.leftMargin = (int) (72 * AdSize.getDensity());
            textParams.rightMargin = (int) (144 * AdSize.getDensity());

            clickParams = new RelativeLayout.LayoutParams((int) (144 * AdSize.getDensity()), LayoutParams.MATCH_PARENT);
        } else {
            // Any other size unit falls back to a 50 dp tall layout with 10 sp text; only this
            // branch wraps the text column's height instead of matching the parent.
            params = AdSize.isPhone() ? new RelativeLayout.LayoutParams((int) (320 * AdSize.getDensity()), (int) (50 * AdSize.getDensity()))
                    : new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (50 * AdSize.getDensity()));

            iconParams = new RelativeLayout.LayoutParams((int) (50 * AdSize.getDensity()), (int) (50 * AdSize.getDensity()));
            textParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

            title.setTextSize(10.0f);
            desc.setTextSize(10.0f);

            textParams.leftMargin = (int) (50 * AdSize.getDensity());
            textParams.rightMargin = (int) (100 * AdSize.getDensity());

            clickParams = new RelativeLayout.LayoutParams((int) (100 * AdSize.getDensity()), LayoutParams.MATCH_PARENT);
        }

        iconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // On phones the icon gets a 2 dp inset on its left, top and bottom.
        if (AdSize.isPhone()) {
            iconParams.setMargins((int) (2 * AdSize.getDensity()), (int) (2 * AdSize.getDensity()), 0, (int) (2 * AdSize.getDensity()));
        }

        // Set on the banner itself, so a parent that adds this view without its own params uses
        // these sizes.
        setLayoutParams(params);

        title.setText(data.headline);
        desc.setText(data.body);

        addView(iconImage, iconParams);

        LinearLayout innerLayout = new LinearLayout(activity);
        innerLayout.setOrientation(LinearLayout.VERTICAL);

        // Title and description each have weight 1 in a vertical LinearLayout, so they split the
        // column's height equally.
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);

        titleParams.weight = 1.0f;
        titleParams.setMargins((int) (8 * AdSize.getDensity()), (int) (6 * AdSize.getDensity()), 0, 0);

        innerLayout.addView(title, titleParams);

        LinearLayout.LayoutParams descParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);

        descParams.weight = 1.0f;
        descParams.setMargins((int) (8 * AdSize.getDensity()), (int) (3 * AdSize.getDensity()), 0, (int) (5 * AdSize.getDensity()));

        innerLayout.addView(desc, descParams);

        addView(innerLayout, textParams);

        // The title is held to one line and the description to two, each ending in an ellipsis
        // when the text is too long.
        title.setLines(1);
        title.setEllipsize(TextUtils.TruncateAt.END);

        desc.setLines(2);
        desc.setEllipsize(TextUtils.TruncateAt.END);

        LinearLayout clickLayout = new LinearLayout(activity);
        clickLayout.setBackgroundColor(Color.parseColor("#65b436"));

        clickParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        clickLayout.setGravity(Gravity.CENTER);

        TextView clickText = new TextView(activity);
        clickText.setTextColor(Color.WHITE);
        clickText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        clickText.setText(data.ctaText);
        clickText.setTextSize(17.0f);

        clickLayout.addView(clickText, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // Added after the text column, the button block draws above it where the two meet.
        addView(clickLayout, clickParams);

        // The icon image comes from trackingUrl, the same URL that AdBannerData.load pre-caches.
        AdImageLoader.loadBackground(activity, iconImage, data.trackingUrl);

        // The close layout exists only when closeIconUrl was set during load. It is anchored
        // bottom-left over the icon.
        if (data.closeLayout != null) {
            RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams((int) (15 * AdSize.getDensity()), (int) (15 * AdSize.getDensity()));

            closeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            closeParams.setMargins((int) (2 * AdSize.getDensity()), 0, 0, (int) (2 * AdSize.getDensity()));

            // Added last, so the close button draws over every other child.
            addView(data.closeLayout, closeParams);
        }
    }
}
