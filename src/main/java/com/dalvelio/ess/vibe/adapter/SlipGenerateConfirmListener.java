/*
 * Runs when the user confirms OPD slip generation and opens OPDSlipActivity for the dependent
 * whose card is held by the row listener.
 */
package com.dalvelio.ess.vibe.adapter;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.dalvelio.ess.vibe.OPDSlipActivity;

class SlipGenerateConfirmListener implements DialogInterface.OnClickListener{
    final DependentRowClickListener listener;
    final View view;

    SlipGenerateConfirmListener(DependentRowClickListener listener, View view){
        this.listener = listener;
        this.view = view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(view.getContext(), OPDSlipActivity.class);
        // The extras "RelCode" and "RelText" carry the card's relation and object id, and the
        // receiving activity reads them by these keys.
        intent.putExtra("RelCode", listener.card.getRelation());
        intent.putExtra("RelText", listener.card.getObjectId());
        // The tapped row's context starts the activity.
        view.getContext().startActivity(intent);
    }
}
