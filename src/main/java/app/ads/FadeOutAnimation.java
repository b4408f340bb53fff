/*
 * Fades a view to transparent over 700 ms and holds that end state.
 */
package app.ads;

import android.view.animation.AlphaAnimation;

public class FadeOutAnimation extends AlphaAnimation {
	public FadeOutAnimation() {
		super(1f, 0f);
		setDuration(700);
		setFillAfter(true);
	}
}
