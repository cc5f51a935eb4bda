package com.calteto.syrifen_kernel.ui.fragments.tabs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.calteto.syrifen_kernel.ui.activities.RadioInteractorActivity;

/**
 * A fragment that follows RadioService's playback state broadcasts while it is started. The two
 * states below are the ones the service sends besides the activity's four.
 */
public abstract class RadioInteractorFragment extends Fragment {

    public static final String ACTION_PLAYBACK_NONE = "com.calteto.syrifen_kernel.ACTION_PLAYBACK_NONE";
    public static final String ACTION_PLAYBACK_NO_INTERNET = "com.calteto.syrifen_kernel.ACTION_PLAYBACK_NO_INTERNET";

    private final BroadcastReceiver mStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                onPlaybackStateChanged(action);
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter();
        filter.addAction(RadioInteractorActivity.ACTION_PLAYBACK_STARTED);
        filter.addAction(RadioInteractorActivity.ACTION_PLAYBACK_PAUSED);
        filter.addAction(RadioInteractorActivity.ACTION_PLAYBACK_RESUME);
        filter.addAction(RadioInteractorActivity.ACTION_PLAYBACK_ERROR);
        filter.addAction(ACTION_PLAYBACK_NONE);
        filter.addAction(ACTION_PLAYBACK_NO_INTERNET);
        ContextCompat.registerReceiver(requireContext(), mStateReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onStop() {
        requireContext().unregisterReceiver(mStateReceiver);
        super.onStop();
    }

    /** Called with the ACTION_PLAYBACK_* action of each state the service broadcasts. */
    protected abstract void onPlaybackStateChanged(String action);
}
