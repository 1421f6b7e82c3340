package cn.jiguang.verifysdk.q;

import android.content.Context;

/**
 * Background video of the auth page: fills its parent whatever the video's aspect ratio.
 */
public class VideoView extends android.widget.VideoView {

    public VideoView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The video's own size is ignored and the size the parent offers is taken, so the video is
        // stretched. An UNSPECIFIED spec gives 0.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
    }
}
