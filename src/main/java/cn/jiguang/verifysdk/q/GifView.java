/*
 * Decodes a GIF resource into a Movie and redraws it on every animation frame. The frame is chosen
 * from the time elapsed since the first draw, and it is scaled to the view's size. setGifImage
 * restarts playback from the beginning.
 */
package cn.jiguang.verifysdk.q;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.view.View;

import java.io.InputStream;

/**
 * Background GIF of the auth page: plays the frames of a drawable resource, stretched to the view.
 */
public class GifView extends View {
    private Movie movie;
    private long startTime;

    public GifView(Context context) {
        super(context);
        // Movie draws only on a software canvas.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void setGifImage(int resId) {
        InputStream in = getResources().openRawResource(resId);
        movie = Movie.decodeStream(in);
        startTime = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        // A startTime of 0 marks the clip as not started, so the first draw after setGifImage
        // starts the clock.
        if (startTime == 0) {
            startTime = now;
        }
        // A GIF that reports no duration loops every 1000 ms. For example, with a duration of 800
        // and 2000 ms elapsed, the frame at 400 is played.
        int duration = movie.duration() > 0 ? movie.duration() : 1000;
        movie.setTime((int) ((now - startTime) % duration));
        canvas.save();
        canvas.scale(getWidth() / (float) movie.width(), getHeight() / (float) movie.height());
        movie.draw(canvas, 0, 0);
        canvas.restore();
        postInvalidateOnAnimation();
    }
}
