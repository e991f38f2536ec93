/*
 * Unlike the library's view, inflates nothing; setting the listener just posts one callback.
 */
package android.support.wearable.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the wearable support library's WatchViewStub: a FrameLayout whose layout holds its
 * content, so it tells its listener once, on the main thread, that the content is there.
 */
public class WatchViewStub extends FrameLayout {
    public interface OnLayoutInflatedListener {
        void onLayoutInflated(WatchViewStub stub);
    }

    public WatchViewStub(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnLayoutInflatedListener(final OnLayoutInflatedListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onLayoutInflated(this));
    }
}
