// Stand-in for the ad SDK (com.bytedance.sdk.openadsdk): the video ad player. The "video" is the
// placeholder, playing for PLAY_MILLIS; SKIP before the end skips it, CLOSE (or back) after the
// end closes it; a tap on the ad is a click on its download bar.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

public class AdVideoActivity extends Activity {

    static final int PLAY_MILLIS = 3000;
    static VideoAd pending;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private VideoAd ad;
    private TextView button;
    private boolean shown;
    private boolean complete;
    private final Runnable played = () -> {
        complete = true;
        button.setText("CLOSE");
        ad.onComplete();
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ad = pending;
        pending = null;
        if (ad == null) {
            finish();
            return;
        }
        AdView view = new AdView(this, -1, -1);
        view.setOnClickListener(v -> {
            ad.onBarClick();
            AdView.download(ad.downloadListener);
        });
        button = view.corner("SKIP", v -> close());
        setContentView(view);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ad != null && !shown) {
            shown = true;
            ad.onShow();
            handler.postDelayed(played, PLAY_MILLIS);
        }
    }

    @Override
    public void onBackPressed() {
        close();
    }

    private void close() {
        if (isFinishing()) {
            return;
        }
        if (!complete) {
            handler.removeCallbacks(played);
            ad.onSkip();
        }
        ad.onClose();
        finish();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(played);
        super.onDestroy();
    }
}
