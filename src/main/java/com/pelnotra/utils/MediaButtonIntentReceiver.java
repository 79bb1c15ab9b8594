/*
 * Turns media button key presses into an "action.ACTION_TOGGLE" start command for PlayerService,
 * but only while the service has an instance.
 */
package com.pelnotra.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.Toast;

import com.pelnotra.mp3download.PlayerService;

public class MediaButtonIntentReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The toast shows for every broadcast, before the action is checked.
        Toast.makeText(context,"Received!",Toast.LENGTH_SHORT).show();
        if (!Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            return;
        }

        KeyEvent keyEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

        if (keyEvent == null) {
            return;
        }

        // Only the key-down event triggers the toggle, so one press toggles once; the broadcast is
        // still aborted for both key-down and key-up.
        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            if(PlayerService.getInstance() != null) {
                Intent playIntent = new Intent(context, PlayerService.class);
                playIntent.setAction("action.ACTION_TOGGLE");
                context.startService(playIntent);
            }
        }
        abortBroadcast();
    }
}
