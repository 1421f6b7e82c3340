// Stand-in for the ad SDK (com.bytedance.sdk.openadsdk): the placeholder every ad shows, a solid
// coloured block with the word AD, a corner button (skip, close or dislike), and the app download
// that a click on an ad starts.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

class AdView extends FrameLayout {

    /** The interaction type the SDK hands to click and show listeners: the ad downloads an app. */
    static final int TYPE_DOWNLOAD = 4;
    private static final int[] COLORS = {0xFF1E88E5, 0xFF43A047, 0xFFF4511E, 0xFF8E24AA};
    private static final int FALLBACK_SIZE = 300;
    private static int nextColor;

    private final int wantWidth;
    private final int wantHeight;
    Runnable onShow;
    Runnable onHide;

    AdView(Context context, int wantWidth, int wantHeight) {
        super(context);
        this.wantWidth = wantWidth;
        this.wantHeight = wantHeight;
        recolor();
        TextView word = new TextView(context);
        word.setText("AD");
        word.setTextColor(Color.WHITE);
        word.setTextSize(32);
        word.setTypeface(Typeface.DEFAULT_BOLD);
        word.setOnClickListener(v -> performClick());
        addView(word, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    void recolor() {
        setBackgroundColor(COLORS[nextColor++ % COLORS.length]);
    }

    TextView corner(String text, OnClickListener listener) {
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(0x66000000);
        button.setPadding(16, 8, 16, 8);
        button.setOnClickListener(listener);
        addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        return button;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Seen once the caller's code that put it in the window has finished.
        if (onShow != null) {
            post(onShow);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(onShow);
        if (onHide != null) {
            onHide.run();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(spec(widthMeasureSpec, wantWidth), spec(heightMeasureSpec, wantHeight));
    }

    private static int spec(int spec, int want) {
        int mode = MeasureSpec.getMode(spec);
        int size = MeasureSpec.getSize(spec);
        if (mode == MeasureSpec.EXACTLY) {
            return spec;
        }
        if (want <= 0) {
            want = mode == MeasureSpec.AT_MOST ? size : FALLBACK_SIZE;
        }
        return MeasureSpec.makeMeasureSpec(mode == MeasureSpec.AT_MOST ? Math.min(want, size) : want, MeasureSpec.EXACTLY);
    }

    /** The advertised app's download after a click: progress, done, installed. */
    static void download(final TTAppDownloadListener listener) {
        if (listener == null) {
            return;
        }
        Handler handler = new Handler(Looper.getMainLooper());
        final long total = 4 << 20;
        final String fileName = "ad_app.apk";
        final String appName = "AD app";
        listener.onIdle();
        for (int i = 1; i <= 4; i++) {
            final long done = total * i / 4;
            handler.postDelayed(() -> listener.onDownloadActive(total, done, fileName, appName), i * 100L);
        }
        handler.postDelayed(() -> listener.onDownloadFinished(total, fileName, appName), 500);
        handler.postDelayed(() -> listener.onInstalled(fileName, appName), 600);
    }
}
