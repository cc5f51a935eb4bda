/*
 * Keeps a queue of Messages for RadioService. Every control method becomes a command whose what is
 * the RadioCommands ordinal; it is sent at once when the Messenger exists, and otherwise it is
 * queued and the bind is started. When the binding completes, the queue is flushed in order and
 * onBindRadioService runs. A receiver registered for the whole life of the screen updates the
 * static playing flag from state broadcasts and forwards them and metadata to the abstract
 * callbacks. Control methods also set the static station id and flag themselves before the service
 * confirms.
 */
package com.calteto.syrifen_kernel.ui.activities;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.viewbinding.ViewBinding;

import com.calteto.syrifen_kernel.LibCore;
import com.calteto.syrifen_kernel.model.Attributes;
import com.calteto.syrifen_kernel.model.apiResponseUsers.UsersMetadata;
import com.calteto.syrifen_kernel.radio_service.RadioCommands;
import com.calteto.syrifen_kernel.radio_service.RadioService;
import com.calteto.syrifen_kernel.ui.fragments.tabs.RadioInteractorFragment;
import com.calteto.syrifen_kernel.ui.presenters.BasePresenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A screen that drives RadioService: it binds with a Messenger, sends RadioCommands and turns the
 * service's state and metadata broadcasts into the on... callbacks.
 */
public abstract class RadioInteractorActivity<P extends BasePresenter, B extends ViewBinding> extends BaseActivity<P, B> {

    /**
     * Broadcast actions this screen listens for; the receiver sets sIsPlaying from them before
     * calling the matching callback.
     */
    public static final String ACTION_PLAYBACK_STARTED = "com.calteto.syrifen_kernel.ACTION_PLAYBACK_STARTED";
    public static final String ACTION_PLAYBACK_PAUSED = "com.calteto.syrifen_kernel.ACTION_PLAYBACK_PAUSED";
    public static final String ACTION_PLAYBACK_RESUME = "com.calteto.syrifen_kernel.ACTION_PLAYBACK_RESUME";
    public static final String ACTION_PLAYBACK_ERROR = "com.calteto.syrifen_kernel.ACTION_PLAYBACK_ERROR";

    private static final String TAG = "RadioInteractor";
    /**
     * Bundle keys for a podcast URL and a position in ms, written by podcastData.
     */
    private static final String PODCAST_URL = "PODCAST_URL";
    private static final String PODCAST_TIME = "PODCAST_TIME";

    /**
     * Shared by every screen of the process (of sStateOwner, the application): the station last
     * sent to the service and whether it plays, as the last command or state broadcast told.
     */
    private static Object sStateOwner;
    private static String sPlayingStationId;
    private static boolean sIsPlaying;

    /** The station set last. */
    protected UsersMetadata mUsersMetadata;
    /**
     * Set on connection and cleared on disconnect or destroy; while it is null, commands are
     * queued.
     */
    private Messenger mRadioMessenger;
    /**
     * True from a successful bindService call until onDestroy unbinds, so startRadio never binds
     * twice. After a disconnect it stays true, so queued commands wait for the system to
     * reconnect.
     */
    private boolean mIsBindRequested;
    private boolean mIsReceiverRegistered;
    /**
     * Commands given while no Messenger exists, kept in the order they were given.
     */
    private final List<Message> mPendingCommands = new ArrayList<>();

    private final ServiceConnection mRadioConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // A null binder leaves the messenger unset, so commands keep queuing.
            if (service == null) {
                return;
            }
            mRadioMessenger = new Messenger(service);
            // Commands given before the binding completed go out first, in order.
            List<Message> pending = new ArrayList<>(mPendingCommands);
            // The queue is emptied before sending, so anything onBindRadioService sends goes
            // straight to the messenger and nothing is sent twice.
            mPendingCommands.clear();
            for (Message message : pending) {
                send(message);
            }
            onBindRadioService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mRadioMessenger = null;
        }
    };

    private final BroadcastReceiver mRadioReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            // A metadata broadcast may carry song info, album art or both; each extra that is
            // present calls its own callback.
            if (action.equals(RadioService.METADATA_ACTION)) {
                if (intent.hasExtra(RadioService.METADATA)) {
                    onSongInfoUpdated(intent.getStringExtra(RadioService.METADATA));
                }
                if (intent.hasExtra(RadioService.METADATA_ALBUM_ART)) {
                    onSongAlbumArtUpdated(intent.getStringExtra(RadioService.METADATA_ALBUM_ART));
                }
                return;
            }
            switch (action) {
                case ACTION_PLAYBACK_STARTED:
                    sIsPlaying = true;
                    onPlaybackStarted();
                    break;
                case ACTION_PLAYBACK_RESUME:
                    sIsPlaying = true;
                    onPlaybackResume();
                    break;
                case ACTION_PLAYBACK_PAUSED:
                    sIsPlaying = false;
                    onPlaybackPaused();
                    break;
                case ACTION_PLAYBACK_ERROR:
                    sIsPlaying = false;
                    onPlaybackError();
                    break;
                // sIsPlaying is left unchanged here; only onSlowOrLowInternet is told.
                case RadioInteractorFragment.ACTION_PLAYBACK_NO_INTERNET:
                    onSlowOrLowInternet();
                    break;
                case RadioInteractorFragment.ACTION_PLAYBACK_NONE:
                    // The service reports that nothing is playing; only the flag changes, and no
                    // callback runs.
                    sIsPlaying = false;
                    break;
                case RadioService.STATION_CHANGE_ACTION:
                    // A media browser picked another station: it is now the one playing.
                    sPlayingStationId = intent.getStringExtra(RadioService.UPDATED_STATION_ID);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The static state is reset when this screen's Application object differs from the one
        // that last set it, so values tied to another application instance are not carried over.
        if (sStateOwner != getApplication()) {
            sStateOwner = getApplication();
            sPlayingStationId = null;
            sIsPlaying = false;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_PLAYBACK_STARTED);
        filter.addAction(ACTION_PLAYBACK_PAUSED);
        filter.addAction(ACTION_PLAYBACK_RESUME);
        filter.addAction(ACTION_PLAYBACK_ERROR);
        filter.addAction(RadioInteractorFragment.ACTION_PLAYBACK_NONE);
        filter.addAction(RadioInteractorFragment.ACTION_PLAYBACK_NO_INTERNET);
        filter.addAction(RadioService.METADATA_ACTION);
        filter.addAction(RadioService.STATION_CHANGE_ACTION);
        // RECEIVER_NOT_EXPORTED limits the receiver to broadcasts from this app; it stays
        // registered until onDestroy, so paused screens still get updates.
        ContextCompat.registerReceiver(this, mRadioReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        mIsReceiverRegistered = true;
    }

    @Override
    protected void onDestroy() {
        // Unregistering a receiver that isn't registered throws IllegalArgumentException, hence
        // the flag.
        if (mIsReceiverRegistered) {
            unregisterReceiver(mRadioReceiver);
            mIsReceiverRegistered = false;
        }
        if (mIsBindRequested) {
            // Unbinds only when a bind succeeded; queued commands are dropped, since no connection
            // will deliver them.
            unbindService(mRadioConnection);
            mIsBindRequested = false;
            mRadioMessenger = null;
        }
        mPendingCommands.clear();
        super.onDestroy();
    }

    /** The station the next play command is for. */
    protected void setStation(UsersMetadata station) {
        mUsersMetadata = station;
    }

    /**
     * Binds to RadioService once, handing it the current station so its fields are set before any
     * command. Nothing plays until a command is sent; onBindRadioService follows the binding.
     */
    protected void startRadio() {
        if (mIsBindRequested) {
            return;
        }
        Intent intent = new Intent(this, RadioService.class);
        // If no station is set yet, the intent goes without station extras.
        putStationExtras(intent, mUsersMetadata);
        // bindService returns false when the service can't be bound; the flag then stays false, so
        // a later command tries again.
        mIsBindRequested = bindService(intent, mRadioConnection, Context.BIND_AUTO_CREATE);
        if (!mIsBindRequested) {
            Log.e(TAG, "startRadio: RadioService could not be bound");
        }
    }

    /**
     * Pauses the given station when it is the one playing, resumes it when it is the one paused,
     * and otherwise plays it.
     */
    protected void playOrPauseRadio(UsersMetadata station) {
        if (station == null) {
            return;
        }
        setStation(station);
        // Example: with A playing, a tap on A pauses it; with A paused, A resumes without
        // resending its stream; a tap on B makes B the playing station and sends PLAY with B's
        // fields. A station with a null id always gets PLAY.
        if (station.getId() != null && station.getId().equals(sPlayingStationId)) {
            if (sIsPlaying) {
                pauseAudio();
            } else {
                sendCommand(RadioCommands.RESUME, null, null);
                // The flag is set when RESUME is sent, before the service confirms; the next state
                // broadcast overwrites it.
                sIsPlaying = true;
            }
            return;
        }
        // Set before the command goes out, so a second tap before the service answers pauses
        // instead of playing again.
        sPlayingStationId = station.getId();
        sIsPlaying = true;
        sendCommand(RadioCommands.PLAY, stationMap(station), null);
    }

    /** Asks the service to broadcast its current state again. */
    protected void updateState() {
        sendCommand(RadioCommands.UPDATE_STATE, null, null);
    }

    protected void goToLive() {
        sIsPlaying = true;
        sendCommand(RadioCommands.GO_LIVE, null, null);
    }

    /**
     * Plays an episode (or the station stream) at the given position in ms. 0 starts from the
     * beginning; -1 first saves the position of the episode being left.
     */
    protected void goToPlayPodcast(String url, long time) {
        sIsPlaying = true;
        // The URL and position travel in the message's data Bundle, not in obj.
        sendCommand(RadioCommands.PLAY_PODCAST, null, podcastData(url, time));
    }

    /** Saves the position of the episode being left, then plays the next one at the given ms. */
    protected void goToNextPodcast(String url, long time) {
        sIsPlaying = true;
        sendCommand(RadioCommands.NEXT, null, podcastData(url, time));
    }

    protected void pauseAudio() {
        sIsPlaying = false;
        sendCommand(RadioCommands.PAUSE, null, null);
    }

    protected void seekForward() {
        sendCommand(RadioCommands.FORWARD, null, null);
    }

    protected void seekReverse() {
        sendCommand(RadioCommands.REVERSE, null, null);
    }

    /** Opens the now playing screen of the station that plays (or was last set here). */
    protected void startPlayingActivity() {
        // Falls back to the station set on this screen when no station id has been sent or
        // broadcast, and does nothing when neither is known.
        String stationId = sPlayingStationId;
        if (stationId == null && mUsersMetadata != null) {
            stationId = mUsersMetadata.getId();
        }
        if (stationId == null) {
            return;
        }
        startActivity(NowPlayingActivity.getCallingIntent(this, stationId, true));
    }

    protected abstract void onBindRadioService();

    protected abstract void onPlaybackStarted();

    protected abstract void onPlaybackResume();

    protected abstract void onPlaybackPaused();

    protected abstract void onPlaybackError();

    protected abstract void onSlowOrLowInternet();

    protected abstract void onSongInfoUpdated(String songInfo);

    protected abstract void onSongAlbumArtUpdated(String url);

    private void sendCommand(RadioCommands command, Object obj, Bundle data) {
        // Message.obtain takes a message from the shared pool; what carries the command's ordinal,
        // so the service decodes it by its position in RadioCommands.
        Message message = Message.obtain(null, command.ordinal());
        // obj carries the station map for PLAY and is null for every other command.
        message.obj = obj;
        if (data != null) {
            message.setData(data);
        }
        if (mRadioMessenger == null) {
            // Sent once the service is bound.
            mPendingCommands.add(message);
            // startRadio returns at once if a bind is already requested, so repeated commands
            // before connection only add to the queue.
            startRadio();
            return;
        }
        send(message);
    }

    private void send(Message message) {
        try {
            mRadioMessenger.send(message);
        } catch (RemoteException e) {
            Log.e(TAG, "send: " + e.getMessage());
        }
    }

    private static Bundle podcastData(String url, long time) {
        Bundle data = new Bundle();
        data.putString(PODCAST_URL, url);
        data.putLong(PODCAST_TIME, time);
        return data;
    }

    /**
     * Without attributes, only the id and group are put; any value may be null.
     */
    private static Map<String, String> stationMap(UsersMetadata station) {
        Map<String, String> map = new HashMap<>();
        Attributes attributes = station.getAttributes();
        if (attributes != null) {
            map.put(RadioService.STATION_URL, attributes.getStream());
            map.put(RadioService.STATION_NAME, attributes.getStationName());
            map.put(RadioService.STATION_SCHOOL, attributes.getStationSchool());
            map.put(RadioService.STATION_LOGO, attributes.getStationLogo());
        }
        map.put(RadioService.STATION_ID, station.getId());
        // The station group comes from LibCore, not from the station.
        map.put(RadioService.STATION_GROUP, LibCore.getCore().getStationGroup());
        return map;
    }

    /**
     * Copies the same fields as stationMap into the bind intent as string extras; a null station
     * adds nothing.
     */
    private static void putStationExtras(Intent intent, UsersMetadata station) {
        if (station == null) {
            return;
        }
        for (Map.Entry<String, String> entry : stationMap(station).entrySet()) {
            intent.putExtra(entry.getKey(), entry.getValue());
        }
    }
}
