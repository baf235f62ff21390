/*
 * Single-method callback that receives a list of PlaceOffer items.
 */
package app.callback;

import com.nordalin.shivamjewels.Entity.PlaceOffer;

import java.util.ArrayList;

public interface OfferChangeListener {
    void onOffersChanged(ArrayList<PlaceOffer> offers);
}
