/*
 * Handles an ActionDialog for one stone type inside BidListFragment. Cancelling just dismisses
 * that dialog, while picking an item raises a second alert. That alert's confirm listener receives
 * this object with the picked item and position, and its cancel listener only cancels the alert.
 */
package app.search;

import androidx.appcompat.app.AlertDialog;

import app.action.ActionDialog;
import app.util.UiUtils;

/**
 * Asks for confirmation before applying the item picked in an action dialog
 */
class StoneSelectionListener implements ActionDialog.ActionDialogListener {
    /**
     * Package-visible so StoneConfirmClickListener can reach the fragment and stone type through this
     * listener.
     */
    final BidListFragment bidListFragment;
    final String stoneType;

    StoneSelectionListener(BidListFragment bidListFragment, String stoneType) {
        this.bidListFragment = bidListFragment;
        this.stoneType = stoneType;
    }

    @Override
    public void onCancelled(ActionDialog dialog) {
        dialog.dismiss();
    }

    /**
     * The ActionDialog is not dismissed here; the new alert is shown while it remains.
     */
    @Override
    public void onItemSelected(ActionDialog dialog, final ActionDialog.ActionItem item, final int position) {
        //Creating an alertdialog builder
        AlertDialog.Builder builder = new AlertDialog.Builder(bidListFragment.q());
        builder.o(UiUtils.createFontSpan(bidListFragment.q(), "Confirm Request"));
        builder.g(UiUtils.createFontSpan(bidListFragment.q(), "By changing this the E-Bid results would get refreshed. Your selected stones would get reset"));
        builder.d(false);

        builder.m("CONFIRM", new StoneConfirmClickListener(this, item, position));

        builder.i("CANCEL", new StoneCancelClickListener(this));

        //Showing the alert dialog
        AlertDialog alert = builder.a();
        alert.show();
        alert.m(-1).setTypeface(UiUtils.loadDefaultFont(bidListFragment.q()));
        alert.m(-2).setTypeface(UiUtils.loadDefaultFont(bidListFragment.q()));
    }
}
