/*
 * Callback base with empty default methods, so subclasses override only the events they need.
 */
package app.ads;

import android.widget.RelativeLayout;

public abstract class AdListener {
    public void onLoaded() {
    }

    public void onFailed() {
    }

    public void onViewReady(RelativeLayout view) {
    }

    public void onClicked() {
    }
}
