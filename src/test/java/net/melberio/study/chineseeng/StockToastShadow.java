/*
 * Replaces Toast.makeText in tests that list this class in their Config shadows. Robolectric
 * builds the toast as usual, then the platform's stock text view is attached, so getView returns a
 * layout whose first child is the message.
 */
package net.melberio.study.chineseeng;

import android.content.Context;
import android.widget.Toast;
import android.widget.ToastPresenter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Android gives a text toast its stock view, a LinearLayout holding the message TextView, for apps
 * that target 29 or lower; Robolectric's ShadowToast builds none. This one does what Android does.
 */
@Implements(Toast.class)
public class StockToastShadow extends ShadowToast {

    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        Toast toast = ShadowToast.makeText(context, text, duration);
        toast.setView(ToastPresenter.getTextToastView(context, text));
        return toast;
    }
}
