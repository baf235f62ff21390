/*
 * Handles an ActionDialog for one stone type inside BidListFragment. Cancelling just dismisses
 * that dialog, while picking an item raises a second alert. That alert's confirm listener receives
 * this object with the picked item and position, and its cancel listener only cancels the alert.
 */
package app.search;

import android.content.DialogInterface;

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
        AlertDialog.Builder builder = new AlertDialog.Builder(bidListFragment.requireActivity());
        builder.setTitle(UiUtils.createFontSpan(bidListFragment.requireActivity(), "Confirm Request"));
        builder.setMessage(UiUtils.createFontSpan(bidListFragment.requireActivity(), "By changing this the E-Bid results would get refreshed. Your selected stones would get reset"));
        builder.setCancelable(false);

        builder.setPositiveButton("CONFIRM", new StoneConfirmClickListener(this, item, position));

        builder.setNegativeButton("CANCEL", new StoneCancelClickListener(this));

        //Showing the alert dialog
        AlertDialog alert = builder.create();
        alert.show();
        alert.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(UiUtils.loadDefaultFont(bidListFragment.requireActivity()));
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTypeface(UiUtils.loadDefaultFont(bidListFragment.requireActivity()));
    }
}
