package com.nordalin.shivamjewels.ViewFile;

import app.util.CircleLoaderView;
import app.util.CircleLoaderView2;
import app.util.LineSpinnerView;

/**
 * Maps MKLoader's "type" attribute to its drawing; an absent type (-1) gives the line spinner.
 */
public class LoaderFactory {

    public static final int LINE_SPINNER = 0;
    public static final int CIRCLES = 1;
    public static final int ROTATING_CIRCLES = 2;

    public static CircleView createLoader(int type) {
        switch (type) {
            case CIRCLES:
                return new CircleLoaderView();
            case ROTATING_CIRCLES:
                return new CircleLoaderView2();
            case LINE_SPINNER:
            default:
                return new LineSpinnerView();
        }
    }
}
