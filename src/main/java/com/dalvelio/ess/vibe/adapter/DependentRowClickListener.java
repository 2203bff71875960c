/*
 * Handles a tap on a dependent row by showing one of two dialogs, chosen by whether the card
 * already has an OPD slip number. With no slip, a confirmation dialog is built whose Confirm
 * button passes this listener and the tapped view to SlipGenerateConfirmListener, which reads card
 * from here. With a slip, an information dialog shows the existing number.
 */
package com.dalvelio.ess.vibe.adapter;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.dalvelio.ess.vibe.api.DetailCard;

class DependentRowClickListener implements View.OnClickListener {
    /**
     * SlipGenerateConfirmListener reads this field, so it is package-visible.
     */
    final DetailCard card;

    DependentRowClickListener(DependentsAdapter adapter, DetailCard card){
        this.card = card;
    }

    @Override
    public void onClick(View view) {
        AlertDialog.Builder builder;

        // A slip number that is null, or the literal text "null" in any case, counts as no slip
        // yet. Any other value is shown as the existing number.
        if(card.getSlipNo() == null || card.getSlipNo().equalsIgnoreCase("null")){
            builder = new AlertDialog.Builder(view.getContext());

            builder.setTitle("Generate OPD");
            builder.setMessage("Are you sure you want to generate OPD slip for " + card.getDependentName() + "?");
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            builder.setPositiveButton("Confirm", new SlipGenerateConfirmListener(this, view));
        } else {
            builder = new AlertDialog.Builder(view.getContext());
            builder.setMessage(card.getDependentName() + "! Your OPD slip is already generated. Slip No. is " + card.getSlipNo());

            builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }


        // Both branches only configure the builder, and this single show call displays whichever
        // dialog was built.
        builder.show();
    }
}
