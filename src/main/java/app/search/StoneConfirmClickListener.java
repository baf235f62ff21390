/*
 * On confirm, passes three values to BidListFragment.showTermDiscount: the stone type, the picked
 * item's text and the sale type value of the bid term at the same position.
 */
package app.search;

import android.content.DialogInterface;

import app.action.ActionDialog;

class StoneConfirmClickListener implements DialogInterface.OnClickListener {
    final StoneSelectionListener listener;
    final ActionDialog.ActionItem item;
    final int position;

    StoneConfirmClickListener(StoneSelectionListener listener, ActionDialog.ActionItem item, int position) {
        this.listener = listener;
        this.item = item;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // position indexes the static bidTermsList, so that list must still hold more than
        // position entries when confirm is pressed.
        listener.bidListFragment.showTermDiscount(listener.stoneType, item.text, BidListFragment.bidTermsList.get(position).getSaleTYPEVALUE());
    }
}
