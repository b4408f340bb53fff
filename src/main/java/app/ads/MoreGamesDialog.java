/*
 * Builds a full-screen dialog, themed by the style named "dialog_splash", whose content is a white
 * vertical column: a header background with a title image, then a TouchCatcherView filling the
 * rest. The static hasAds check reads a server config value and the application's promotion groups
 * and group order to decide whether there is anything to show. The touch listener only flips the
 * touching flag, and the back key closes the ad through AdManager before dismissing.
 */
package app.ads;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import co.garlara.sdk.MyApplication;
import co.garlara.sdk.ads.AdSize;
import co.garlara.sdk.p.BaseApplication;

import java.util.List;
import java.util.Map;

public class MoreGamesDialog extends Dialog {

	private Context context;
	/**
	 * Set to true by onTouchStart and back to false by onTouchEnd in the listener built in
	 * buildLayout.
	 */
	private boolean touching = false;
	
	public MoreGamesDialog(Context context) {
		super(context, ResourceHelper.getStyleId(context, "dialog_splash"));
		this.context = context;
	}
	
	// An empty or "1" "more_ctrl" value enables the list; it also needs groups and an order.
	public static boolean hasAds() {
        String s = AdUtils.getServerConfig(BaseApplication.getInstance(),
                "more_ctrl");
        if (TextUtils.isEmpty(s) || "1".equals(s)) {
        	try {
        		Map<String, List<AdItem>> groups = MyApplication.getInstance().getPromotionGroups();
        		// If getGroupOrder returns null, toArray throws, and the catch below turns that
        		// into false.
        		String[] order = MyApplication.getInstance().getGroupOrder().toArray(new String[0]);
        		if (groups != null && groups.size() != 0) {
        			if (order != null && order.length != 0) {
        				return true;
        			}
        		}
        	} catch(Exception e) {
        		// Any exception while reading groups or order counts as having no ads rather than
        		// failing the caller.
        		return false;
        	}
        }
        return false;
    }
	
	@Override
	public void onBackPressed() {
		// The ad is closed before the dialog goes, so leaving with the back key also ends it.
		AdManager.closeAd();
		dismiss();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		setContentView(this.buildLayout(), lp);
	}
	
	public LinearLayout buildLayout(){
		LinearLayout ll = new LinearLayout(context);
		// The header sits above the touch view.
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setBackgroundColor(Color.WHITE);
		RelativeLayout header = new RelativeLayout(context);
		ll.addView(header, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		header.setBackgroundResource(ResourceHelper.getResourceId(context, "pptp_more_title"));
		ImageView txt = new ImageView(context);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		// The 12 is scaled by AdSize density to pixels, so at density 2.0 the left margin is 24
		// px.
		lp.setMargins((int)(12.0F * AdSize.getDensity()), 0, 0, 0);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		txt.setBackgroundResource(ResourceHelper.getResourceId(context, "pptp_more_text"));
		header.addView(txt, lp);
		TouchCatcherView tv = new TouchCatcherView(getContext(),
                new TouchCatcherView.TouchListener() {

                    @Override
                    public void onTouchStart() {
                        touching = true;
                    }

                    @Override
                    public void onTouchEnd() {
                        touching = false;
                    }
                });
		tv.init();
		// MATCH_PARENT height in the vertical column gives the touch view all the space left below
		// the header.
		ll.addView(tv, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
		return ll;
	}
	
}
