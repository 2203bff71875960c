/*
 * Handles the post button: runs the controller's validateForm with the stored activity and starts
 * an UpdateProfileTask only when it returns true.
 */
package com.dalvelio.ess.vibe.profile;

import android.app.Activity;
import android.view.View;

class UpdateClickListener implements View.OnClickListener {

    final EmployeeProfileController controller;
    final Activity activity;
    final String epi;

    UpdateClickListener(EmployeeProfileController controller, Activity activity, String epi) {
        this.controller =controller;
        this.activity = activity;
        this.epi = epi;
    }

    @Override
    public void onClick(View view) {
        if(controller.validateForm(activity)){
            new UpdateProfileTask(this).execute();
        }
    }
}
