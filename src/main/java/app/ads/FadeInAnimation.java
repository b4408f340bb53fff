/*
 * Fades a view from fully transparent to opaque over 700 milliseconds.
 */
package app.ads;

import android.view.animation.AlphaAnimation;

public class FadeInAnimation extends AlphaAnimation {
	public FadeInAnimation() {
		super(0f, 1f);
		setDuration(700);
	}
}
