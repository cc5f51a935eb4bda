/*
 * Picks one fragment from the launching intent's action and places it in the single container. It
 * then acts as the listener for the favourites list and the event screens that fragment hosts.
 * Callers build the intent through the getCallingIntent factories, which always set the action and
 * station id and may add one more extra. Choosing a favourite replaces this screen with now
 * playing, choosing an event stacks its detail on top, and the reminder dialog saves or removes a
 * stored reminder and its alarm together.
 */
package com.calteto.syrifen_kernel.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.viewbinding.ViewBinding;

import com.calteto.syrifen_kernel.R;
import com.calteto.syrifen_kernel.managers.PopupUtils;
import com.calteto.syrifen_kernel.managers.RealmManager;
import com.calteto.syrifen_kernel.model.apiResponseEventsList.Event;
import com.calteto.syrifen_kernel.model.apiResponseUsers.UsersMetadata;
import com.calteto.syrifen_kernel.ui.adapters.events.EventWrapper;
import com.calteto.syrifen_kernel.ui.fragments.ChatFragment;
import com.calteto.syrifen_kernel.ui.fragments.LinkFragment;
import com.calteto.syrifen_kernel.ui.fragments.PodcastListFragment;
import com.calteto.syrifen_kernel.ui.fragments.SocialMediaFragment;
import com.calteto.syrifen_kernel.ui.fragments.StationEventsFragment;
import com.calteto.syrifen_kernel.ui.fragments.StationInfoFragment;
import com.calteto.syrifen_kernel.ui.fragments.UserListFragment;
import com.calteto.syrifen_kernel.ui.fragments.event.EventDetailFragment;
import com.calteto.syrifen_kernel.ui.fragments.event.EventReminder;
import com.calteto.syrifen_kernel.ui.fragments.event.ShowsFollowingFragment;
import com.calteto.syrifen_kernel.ui.fragments.tabs.TabsFragment;
import com.calteto.syrifen_kernel.ui.presenters.BasePresenter;
import com.calteto.syrifen_kernel.utils.AlarmHelper;
import com.calteto.syrifen_kernel.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * The screen a station's wheel item (or a drawer entry) opens, chosen by the intent's action:
 * chat, schedule, info, the three feeds, podcasts, stream, shop and the like, favourites, followed
 * shows; web pages show in a LinkFragment.
 */
public class CircleMenuActionActivity extends BaseActivity<BasePresenter, ViewBinding> implements
        UserListFragment.FragmentInteractionListener, ShowsFollowingFragment.FollowingEventsFragmentInteractionListener,
        EventDetailFragment.OnFragmentInteractionListener {

    /**
     * Intent actions; createFragment maps each one to a fragment, and several share one fragment
     * class that is told which action opened it.
     */
    public static final String ACTION_CHAT = "com.calteto.syrifen_kernel.ACTION_CHAT";
    public static final String ACTION_SHOW_CALENDAR = "com.calteto.syrifen_kernel.ACTION_SHOW_CALENDAR";
    public static final String ACTION_SHOW_INFO = "com.calteto.syrifen_kernel.ACTION_SHOW_INFO";
    public static final String ACTION_FACEBOOK = "com.calteto.syrifen_kernel.ACTION_FACEBOOK";
    public static final String ACTION_TWITTER = "com.calteto.syrifen_kernel.ACTION_TWITTER";
    public static final String ACTION_INSTAGRAM = "com.calteto.syrifen_kernel.ACTION_INSTAGRAM";
    public static final String ACTION_PODCAST = "com.calteto.syrifen_kernel.ACTION_PODCAST";
    public static final String ACTION_PODCAST_LINK = "com.calteto.syrifen_kernel.ACTION_PODCAST_LINK";
    public static final String ACTION_STREAM = "com.calteto.syrifen_kernel.ACTION_STREAM";
    public static final String ACTION_SPORT = "com.calteto.syrifen_kernel.ACTION_SPORT";
    public static final String ACTION_BOB = "com.calteto.syrifen_kernel.ACTION_BOB";
    public static final String ACTION_LINK = "com.calteto.syrifen_kernel.ACTION_LINK";
    public static final String ACTION_FAV_SCREEN = "com.calteto.syrifen_kernel.ACTION_FAV_SCREEN";
    public static final String ACTION_FOLLOW_SCREEN = "com.calteto.syrifen_kernel.ACTION_FOLLOW_SCREEN";

    /**
     * Extra keys; createFragment reads ARG_STATION_ID and ARG_LINK.
     */
    public static final String ARG_STATION_ID = "com.calteto.syrifen_kernel.ARG_STATION_ID";
    public static final String ARG_POLL_ID = "com.calteto.syrifen_kernel.ARG_POLL_ID";
    public static final String ARG_LINK = "com.calteto.syrifen_kernel.ARG_LINK";
    /** Set when the screen was opened from a station's icon rather than from its wheel. */
    public static final String ARG_ICON_CLICK = "com.calteto.syrifen_kernel.ARG_ICON_CLICK";

    /**
     * Base factory: every other getCallingIntent variant starts from this intent and adds one
     * extra, relying on putExtra returning the same Intent so the calls chain.
     */
    public static Intent getCallingIntent(Context context, String action, String stationId) {
        Intent intent = new Intent(context, CircleMenuActionActivity.class);
        intent.setAction(action);
        intent.putExtra(ARG_STATION_ID, stationId);
        return intent;
    }

    public static Intent getCallingIntentWithIconClick(Context context, String action, String stationId) {
        return getCallingIntent(context, action, stationId).putExtra(ARG_ICON_CLICK, true);
    }

    public static Intent getCallingIntentWithPollId(Context context, String action, String stationId, String pollId) {
        return getCallingIntent(context, action, stationId).putExtra(ARG_POLL_ID, pollId);
    }

    public static Intent getCallingIntentWithLink(Context context, String action, String stationId, String link) {
        return getCallingIntent(context, action, stationId).putExtra(ARG_LINK, link);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the fragment already in the container, so
        // one is created only on first launch; adding it again would stack a second copy.
        if (savedInstanceState == null) {
            Fragment fragment = createFragment(getIntent());
            // An unknown or missing action, or a link action without a link, leaves the container
            // empty.
            if (fragment != null) {
                mFragmentManager.beginTransaction()
                        .replace(R.id.circle_menu_action_container, fragment)
                        .commit();
            }
        }
    }

    private Fragment createFragment(Intent intent) {
        String action = intent.getAction();
        String stationId = intent.getStringExtra(ARG_STATION_ID);
        // Checked before the switch, since switching on a null String throws NullPointerException.
        if (action == null) {
            return null;
        }
        switch (action) {
            case ACTION_LINK:
                // Without a link there is nothing to show, so null is returned.
                return intent.getStringExtra(ARG_LINK) != null ? LinkFragment.newInstance(intent.getStringExtra(ARG_LINK)) : null;
            case ACTION_CHAT:
                return ChatFragment.newInstance(stationId);
            case ACTION_SHOW_CALENDAR:
                return StationEventsFragment.newInstance(stationId);
            case ACTION_FACEBOOK:
            case ACTION_TWITTER:
            case ACTION_INSTAGRAM:
                // The action itself is passed on, so one fragment class serves all three networks.
                return SocialMediaFragment.newInstance(action, stationId);
            case ACTION_PODCAST:
            case ACTION_PODCAST_LINK:
                return PodcastListFragment.newInstance(stationId);
            case ACTION_FAV_SCREEN:
                return UserListFragment.newInstance(TabsFragment.StationType.FAVORITE_STATIONS);
            case ACTION_FOLLOW_SCREEN:
                return new ShowsFollowingFragment();
            case ACTION_SHOW_INFO:
            case ACTION_STREAM:
            case ACTION_SPORT:
            case ACTION_BOB:
                // The info, stream, sport and ACTION_BOB actions likewise share
                // StationInfoFragment, which is told the action.
                return StationInfoFragment.newInstance(action, stationId);
            default:
                return null;
        }
    }

    // ---- the favourites list: a station opens in now playing, in place of the one shown ----

    @Override
    public void play(UsersMetadata usersMetadata) {
        Utils.setSocketAndOtherApiCallNull();
        // Opens the chosen station's now playing screen and finishes this one, so back does not
        // return to the favourites list.
        startActivity(nowPlaying(usersMetadata));
        finish();
    }

    @Override
    public void onListItemIconClicked(UsersMetadata usersMetadata) {
        Utils.setSocketAndOtherApiCallNull();
        // startActivities builds a two-screen stack with now playing under the station's chat, so
        // back from chat lands on now playing; the chat intent carries ARG_ICON_CLICK.
        startActivities(new Intent[]{nowPlaying(usersMetadata), getCallingIntentWithIconClick(this, ACTION_CHAT, usersMetadata.getId())});
        finish();
    }

    private Intent nowPlaying(UsersMetadata station) {
        // With FLAG_ACTIVITY_CLEAR_TOP, a NowPlayingActivity already in the task is brought
        // forward and every screen above it is closed, instead of a second copy being stacked.
        return NowPlayingActivity.getCallingIntent(this, station.getId(), false).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    @Override
    public void sendToPromotionUrl() {
        // The favourites list shows no promotion banner.
    }

    // ---- events (the schedule, the followed shows) ----

    @Override
    public void showEventDetails(EventWrapper eventWrapper, UsersMetadata owningUser) {
        // Replaces the list in the same container and adds the change to the back stack, so back
        // pops the detail and shows the list again.
        mFragmentManager.beginTransaction()
                .replace(R.id.circle_menu_action_container, EventDetailFragment.getInstance(eventWrapper, owningUser))
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void showReminderDialog(EventWrapper eventWrapper, UsersMetadata owningUser) {
        Event event = eventWrapper.getEvent();
        // Formatted as two-digit day and month, then twelve-hour time with its AM/PM marker, in
        // the device locale; hh alone would be ambiguous without aa.
        String time = new SimpleDateFormat("dd.MM hh:mm aa", Locale.getDefault()).format(eventWrapper.getEventDate().getTime());
        // The dialog's callback receives the minutes in advance and a repeat flag; a minutes value
        // of zero removes the reminder instead of saving one.
        PopupUtils.showReminderDialog(this, event.getAttributes().getTitle(), time, (minsInAdvance, repeat) -> {
            String eventId = String.valueOf(event.getId());
            if (minsInAdvance == 0) {
                // The stored reminder and the scheduled alarm are both removed under the same id
                // string, so neither outlives the other.
                RealmManager.realmManager().deleteEventReminder(eventId);
                AlarmHelper.deleteAlarm(this, eventId);
                return;
            }
            // The owning station is used when the caller passes it; otherwise it is looked up in
            // Realm by the event's owner, and may still be null.
            UsersMetadata station = owningUser != null ? owningUser : RealmManager.realmManager().getStationById(event.getAttributes().getOwner());
            // repeat is an int from the dialog, and any non-zero value means repeat; if no station
            // was found, the literal name No is stored.
            EventReminder reminder = new EventReminder.Builder().atTime(eventWrapper.getEventDate()).inAdvance(minsInAdvance)
                    .withEvent(event).shouldRepeat(repeat != 0)
                    .forStation(station != null ? station.getAttributes().getStationName() : "No").build();
            RealmManager.realmManager().saveEventReminder(reminder);
            AlarmHelper.setAlarm(this, reminder);
        });
    }

    @Override
    protected BasePresenter createPresenter() {
        // No presenter: this screen does its work directly in the listener methods.
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_circle_menu_action;
    }

    @Override
    public ViewBinding getViewBinding() {
        // No view binding; the layout is given by getLayoutId.
        return null;
    }
}
