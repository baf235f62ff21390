/*
 * On the handler's thread, passes the picked image Uri to the fragment, then dismisses the loading
 * indicator.
 */
package app.search;

class ImageLoadRunnable implements Runnable {

    final ImageLoadThread thread;

    ImageLoadRunnable(ImageLoadThread thread) {
        this.thread = thread;
    }

    @Override
    public void run() {
        thread.fragment.handleSelectedImage(thread.uri);
        thread.indicator.dismiss();
    }
}
