package app.search;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.nordalin.shivamjewels.Activity.MainActivity;
import com.nordalin.shivamjewels.R;
import common.ItemClickListener;
import model.LinkType;

/**
 * Detail screen for one stone: shows its labelled attributes and lets the user pan, pinch-zoom and
 * rotate an ImageView through a Matrix that is reapplied after every touch event.
 */
public class StoneDetailFragment3 extends Fragment implements View.OnTouchListener, View.OnClickListener, ItemClickListener {

    MainActivity mainActivity;
    private LinkType linkType;

    Double offerPrice;

    private ImageView playButton;

    private WebView webView;

    private LinearLayout contentLayout;

    private TextView stoneIdLabel;
    private TextView captionLabel;
    private TextView detailLabel;
    private ImageView certificateImage;
    private TextView messageText;

    private TextView caratLabel;
   private TextView shapeLabel;
   private TextView colorLabel;
   private TextView clarityLabel;
    private TextView cutLabel;
    private TextView polishLabel;
    private TextView symLabel;
    private TextView labLabel;
    private TextView reportLabel;
    private TextView floLabel;

    private Matrix imageMatrix = new Matrix();
    private Matrix savedMatrix = new Matrix();
    /**
     * 0 = idle, 1 = one-finger drag, 2 = pinch; set in onTouch and read on ACTION_MOVE.
     */
    private int interactionMode = 0;
    private PointF lastPoint = new PointF();
    private PointF midPoint = new PointF();
    private float currentScale = 1f;
    private float dragX = 0f;
    private float currentAngle = 0f;
    /**
     * Finger positions captured at the second touch, ordered x0, x1, y0, y1; null whenever no
     * multi-touch gesture is in progress, which turns rotation off.
     */
    private float[] matrixValues = null;

    private String videoLink = "";
    private String plottingUrl = "";
    private String detailUrl = "";
    private String videoUrl = "";
    private String currentLink ="";
    private String video360Url = "";


    private boolean hasVideo = true;
    private boolean hasVideo2 = false;
    private boolean hasSaveVideo = false;



    private Context context;


    private String cachedDownloadUrl = "";

    private float zoomScale = 1f;

    /**
     * Returns null instead of throwing, so callers must check the result before use.
     */
    protected Uri parseUri(String url) {
        try {
            return Uri.parse(url);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Scales the certificate image as a view property rather than through imageMatrix, so it does
     * not interact with the drag/pinch state in onTouch.
     */
    private class StoneZoomListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Scale factors multiply; for example 1.0 after pinches of 2.0 and then 1.5 gives 3.0.
            zoomScale *= detector.getScaleFactor();
            zoomScale = Math.max(0.1f, Math.min(zoomScale, 10f)); // Clamp value between 0.1 and 10
            certificateImage.setScaleX(zoomScale);
            certificateImage.setScaleY(zoomScale);
            return true;
        }
    }


    @SuppressLint({"ClickableViewAccessibility", "SetTextI18n"})
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {

        // Labels are reloaded from resources so they follow a locale change without recreating the
        // view; context and every label must already be set or this throws.
        stoneIdLabel.setText(context.getResources().getString(R.string.stone_id));
        caratLabel.setText(context.getResources().getString(R.string.carat_title));
        shapeLabel.setText(context.getResources().getString(R.string.shapeTitle));
        colorLabel.setText(context.getResources().getString(R.string.colorTilte));
        clarityLabel.setText(context.getResources().getString(R.string.clarityTilte));
        cutLabel.setText(context.getResources().getString(R.string.cut));
        polishLabel.setText(context.getResources().getString(R.string.polish));
        symLabel.setText(context.getResources().getString(R.string.sym));
        labLabel.setText(context.getResources().getString(R.string.lab));
        reportLabel.setText(context.getResources().getString(R.string.report));
        floLabel.setText(context.getResources().getString(R.string.flo));
        // Only the message matching the current link type is replaced; any other type keeps the
        // old text.
        if (linkType.equals(LinkType.videoLink)) {
            messageText.setText(context.getResources().getString(R.string.vidNotFound));
        } else if (linkType.equals(LinkType.imageLink)) {
            messageText.setText(context.getResources().getString(R.string.imgNotFound));
        } else if (linkType.equals(LinkType.pdfLink)) {
            messageText.setText(context.getResources().getString(R.string.certiNotFound));
        }

        super.onConfigurationChanged(newConfig);
    }


    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ImageView view = (ImageView) v;

        String vidlink;
        // Masking drops the pointer index bits, so ACTION_POINTER_DOWN/UP match for any finger,
        // not just the first.
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Each drag starts from a snapshot; moves rebuild from it plus the total offset
                // instead of accumulating per-event deltas.
                savedMatrix.set(imageMatrix);
                lastPoint.set(event.getX(), event.getY());
                interactionMode = 1;
                matrixValues = null;
                break;

            case MotionEvent.ACTION_UP:
                interactionMode = 0;
                matrixValues = null;
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                // currentScale here holds the initial finger spacing in pixels, not a scale
                // factor; pinch only starts if the fingers are more than 10 px apart, which avoids
                // dividing by a near-zero spacing later.
                currentScale = getPinchSpacing(event);
                if (currentScale > 10f) {
                    savedMatrix.set(imageMatrix);
                    computeMidpoint(midPoint, event);
                    interactionMode = 2;
                }

                matrixValues = new float[4];
                matrixValues[0] = event.getX(0);
                matrixValues[1] = event.getX(1);
                matrixValues[2] = event.getY(0);
                matrixValues[3] = event.getY(1);
                // dragX holds the starting rotation angle, the base that later angles are measured
                // against.
                dragX = getRotationAngle(event);
                break;
                // Lifting any one finger ends the gesture entirely; it does not fall back to a
                // one-finger drag.
                case MotionEvent.ACTION_POINTER_UP:
                interactionMode = 0;
                matrixValues = null;
                break;

            case MotionEvent.ACTION_MOVE:
                if (interactionMode == 1) {
                    imageMatrix.set(savedMatrix);
                    float dx = event.getX() - lastPoint.x;
                    float dy = event.getY() - lastPoint.y;
                    imageMatrix.postTranslate(dx, dy);
                    // A drag on the inclusion image also switches the shown video: the normal
                    // video when hasVideo is set, otherwise the 360 video when hasVideo2 is set.
                    if (v.getId() == R.id.inclusionImageView) {
                        if (hasVideo) {
                            if (hasVideo2) {
                                playButton.setVisibility(View.VISIBLE);
                                playButton.setImageResource(R.drawable.ic_video_m);
                            } else {
                                playButton.setVisibility(View.GONE);
                            }
                            hasSaveVideo = true;
                            currentLink = videoUrl;
                            vidlink = videoLink;
                            showVideoNotFocusable(vidlink);
                        }else{
                            hasSaveVideo =false;
                        if (hasVideo2) {
                            if (hasVideo) {
                                playButton.setImageResource(R.drawable.ic_vid360);
                                playButton.setVisibility(View.VISIBLE);
                            } else {
                                playButton.setVisibility(View.GONE);
                            }
                            vidlink = video360Url;
                            currentLink=vidlink;
                            showVideoNotFocusable(vidlink);
                        } }
                    }
                } else if (interactionMode == 2) {
                    float spacing = getPinchSpacing(event);
                    if (spacing > 10f) {
                        imageMatrix.set(savedMatrix);
                        // Ratio of current to initial spacing; for example 300 px now over 150 px
                        // at start scales by 2 about the midpoint.
                        float scale = spacing / currentScale;
                        imageMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
                    }
                    if (matrixValues != null) {
                        // Rotation is applied only while three pointers are down.
                        if (event.getPointerCount() == 3) {

                            currentAngle = getRotationAngle(event);
                            final float angle = currentAngle - dragX;

                            float[] values = new float[9];
                            imageMatrix.getValues(values);
                            float dx = values[Matrix.MTRANS_X];
                            float dy = values[Matrix.MTRANS_Y];
                            float scaleX = values[Matrix.MSCALE_X];
                            // Pivot is the view centre shifted by the current translation, using
                            // MSCALE_X for both axes; after a rotation MSCALE_X also carries the
                            // cosine term, so the pivot moves with the angle.
                            dx = dx + (view.getWidth() / 2 * scaleX);
                            dy = dy + (view.getHeight() / 2 * scaleX);
                            imageMatrix.postRotate(angle, dx, dy);
                        }
                    }
                }
                break;
        }

        view.setImageMatrix(imageMatrix);
        return true;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Throws ClassCastException if the host activity is not a MainActivity.
        mainActivity = (MainActivity) getActivity();
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

}
