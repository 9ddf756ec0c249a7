/*
 * Hosts the language settings screen and rebuilds itself when the configuration changes. On a
 * configuration change it finishes every other live activity in ttActivities. It then starts a
 * fresh copy of itself with the same extras and finishes this one, with transitions turned off.
 */
package com.sollaro.android.currencyconverter.settings;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.sollaro.android.currencyconverter.R;
import com.sollaro.android.currencyconverter.TTActivity;

public class SettingsActivity extends TTActivity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The fragment is added only when the inflated layout has the content frame.
    if (this.findViewById(R.id.tt_content_frame) != null) {
      replaceFragment(new SettingsFragment());
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Suppresses the enter transition, so the self-restart in onConfigurationChanged looks
    // seamless.
    overridePendingTransition(0, 0);
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    if (newConfig != null) {
      try {
        // Any exception while walking the list is swallowed, so the restart below still runs.
        for (TTActivity activity : ttActivities) {
          if (!activity.isDestroyed()) {
            if (activity != this) {
              activity.finish();
            }
          }
        }
      }
      catch (Exception e) {

      }

      // The current intent's extras are carried over, so the new instance opens with the same
      // arguments.
      Intent reStart = new Intent(this, SettingsActivity.class).putExtras(getIntent().getExtras());
      // No animation, so the restart does not visibly flicker.
      reStart.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
      startActivity(reStart);
      // Turning off the transitions here and in onResume hides the swap of instances.
      overridePendingTransition(0, 0);
      finish();
    }
  }
}
