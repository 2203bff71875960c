package com.dalvelio.ess.vibe.adapter;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.c_2;

import com.dalvelio.ess.vibe.api.DetailCard;

class DependentRowClickListener implements View.OnClickListener {
    final DetailCard card;

    DependentRowClickListener(DependentsAdapter adapter, DetailCard card){
        this.card = card;
    }

    @Override
    public void onClick(View view) {
        c_2.a_2 builder;

        if(card.getSelectedValue() == null || card.getSelectedValue().equalsIgnoreCase("null")){
            builder = new c_2.a_2(view.getContext());

            builder.b("Generate OPD");
            builder.a("Are you sure you want to generate OPD slip for " + card.getImageUrl() + "?");
            builder.a("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            builder.c("Confirm", new SlipGenerateConfirmListener(this, view));
        } else {
            builder = new c_2.a_2(view.getContext());
            builder.a(card.getImageUrl() + "! Your OPD slip is already generated. Slip No. is " + card.getSelectedValue());

            builder.b("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }


        builder.c();
    }
}
