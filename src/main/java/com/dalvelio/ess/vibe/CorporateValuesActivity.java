/*
 * Shows a fixed corporate values screen from its layout under an action bar title, with no other
 * behaviour or state.
 */
package com.dalvelio.ess.vibe;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dalvelio.ess.R;
import com.dalvelio.ess.vibe.setting.Utils;

public class CorporateValuesActivity extends AppCompatActivity
{
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    Utils.setupActionBar("Acme Corporate Values",this);
    setContentView(R.layout.activity_corporatevalues);
  }
}
