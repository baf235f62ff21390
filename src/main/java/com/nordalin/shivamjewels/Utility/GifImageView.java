/*
 * Plays an animated image resource by decoding it into a Movie and redrawing it against a clock.
 * setImageResource decodes the stream and requests layout so onMeasure can adopt the movie's own
 * size. Each onDraw then maps elapsed uptime onto a position in the movie's loop, draws that frame
 * and invalidates the view, so frames keep coming for as long as a movie is set.
 */
package com.nordalin.shivamjewels.Utility;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

public class GifImageView extends View {

    private Movie movie;
    private long movieStart = 0;
    private int currentFrameTime = 0;
    private int resourceId;

    @SuppressLint("NewApi")
    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Forces a software layer so that Movie.draw renders onto a canvas that is not
        // hardware-accelerated.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    private void drawFrame(Canvas canvas) {
        canvas.save();
        movie.setTime(currentFrameTime);
        movie.draw(canvas, 0, 0);
        canvas.restore();
    }

    private void updateFrameTime() {
        long time = SystemClock.uptimeMillis();
        // Zero means the clock has not started. The first drawn frame fixes the start time, and
        // nothing resets it, so a later image carries on from the same clock.
        if (movieStart == 0) { // first time
            movieStart = time;
        }
        int dur = movie.duration();
        // Guards the modulo below against a zero duration by looping over one second instead.
        if (dur == 0) {
            dur = 1000;
        }
        // Wraps the elapsed time into the loop: 2500 ms elapsed on a 1000 ms movie gives frame
        // time 500.
        currentFrameTime = (int) ((time - movieStart) % dur);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie != null) {
            updateFrameTime();
            drawFrame(canvas);
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width, height;
        // Uses the movie's intrinsic size and ignores the parent's measure specs.
        if (movie != null) {
            width = movie.width();
            height = movie.height();
        } else {
            width = getSuggestedMinimumWidth();
            height = getSuggestedMinimumHeight();
        }

        setMeasuredDimension(width, height);
    }

    public void setImageResource(int resId) {
        this.resourceId = resId;

        try (InputStream is = getResources().openRawResource(resourceId)) {
            movie = Movie.decodeStream(is);
        } catch (IOException ignored) {
            // The stream has already been decoded; a failure while closing it changes nothing.
        }
        requestLayout();
    }
}
