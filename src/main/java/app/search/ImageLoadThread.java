/*
 * Runs off the main thread and counts through an empty loop. It then posts an ImageLoadRunnable to
 * the fragment's handler, so the image is handled and the indicator dismissed on the handler's
 * thread.
 */
package app.search;

import android.net.Uri;

import app.util.LoadingIndicator;

class ImageLoadThread extends Thread {

    final PersonalDetailsFragment fragment;
    final Uri uri;
    final LoadingIndicator indicator;

    ImageLoadThread(PersonalDetailsFragment fragment, Uri uri, LoadingIndicator indicator) {
        this.fragment = fragment;
        this.uri = uri;
        this.indicator = indicator;
    }

    @Override
    public void run() {
        for (int i = 0; i < 10000; i++) {

        }
        fragment.handler.post(new ImageLoadRunnable(this));
    }
}
