/*
 * Shows the now-playing screen for one station, whose id comes from the launching intent and is
 * looked up through RealmManager. For most stations it builds a native player: logo, circular
 * action menu, volume bar, poll and contest cards and a pinned chat message, with an optional
 * video ad before the rest of setup. Two special ids, BigDeals and BigDeals1, get a WebView that
 * loads the station's stream attribute as a page instead. Playback callbacks from the base class
 * drive the play/pause button, the track name, the logo's progress animation and a delayed go-live
 * prompt. Poll and contest events arrive through view callbacks, are posted onto mHandler and
 * redrawn from the mPollInfo, mContestInfo and myAnswer fields; closed cards are remembered as id
 * sets in shared preferences. The drawer holds account, language, sleep-timer and wake-up alarm
 * actions, which schedule AlarmManager broadcasts and start radio services.
 */
package com.calteto.syrifen_kernel.ui.activities;
import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.ComponentCaller;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.os.LocaleListCompat;
import androidx.core.view.GravityCompat;
import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.firebase.messaging.FirebaseMessaging;
import com.calteto.syrifen_kernel.DaggerCore;
import com.calteto.syrifen_kernel.LibCore;
import com.calteto.syrifen_kernel.R;
import com.calteto.syrifen_kernel.databinding.ActivityNowPlayingBinding;
import com.calteto.syrifen_kernel.managers.NavigationManager;
import com.calteto.syrifen_kernel.managers.PopupUtils;
import com.calteto.syrifen_kernel.managers.PreferencesManager;
import com.calteto.syrifen_kernel.managers.RealmManager;
import com.calteto.syrifen_kernel.model.APIResponsePollInfo.APIResponsePollInfo;
import com.calteto.syrifen_kernel.model.APIResponsePollInfo.Answer;
import com.calteto.syrifen_kernel.model.APIResponsePollInfo.Datum;
import com.calteto.syrifen_kernel.model.APIResponsePollInfo.Datum_;
import com.calteto.syrifen_kernel.model.APIResponseQuestMyAnswer.APIResponseGetMyAnswer;
import com.calteto.syrifen_kernel.model.ApiITuneResponse;
import com.calteto.syrifen_kernel.model.Attributes;
import com.calteto.syrifen_kernel.model.PinMessageResponse;
import com.calteto.syrifen_kernel.model.PodcastTimeData;
import com.calteto.syrifen_kernel.model.Video;
import com.calteto.syrifen_kernel.model.VideoAds;
import com.calteto.syrifen_kernel.model.albumart.AlbumArtResponse;
import com.calteto.syrifen_kernel.model.apiResponseActivate.ApiResponseActivateData;
import com.calteto.syrifen_kernel.model.apiResponseMessage.ApiResponseLastPinMessage;
import com.calteto.syrifen_kernel.model.apiResponseMessage.ApiResponseMessages;
import com.calteto.syrifen_kernel.model.apiResponseMessage.Message;
import com.calteto.syrifen_kernel.model.apiResponseUsers.UsersMetadata;
import com.calteto.syrifen_kernel.model.apipodcast.PodcastChannel;
import com.calteto.syrifen_kernel.model.apipodcast.TempDataHolder;
import com.calteto.syrifen_kernel.radio_service.RadioService;
import com.calteto.syrifen_kernel.rest.ApiManager;
import com.calteto.syrifen_kernel.rest.RequestStreamReportMessages;
import com.calteto.syrifen_kernel.rest.requests.RequestActivateUser;
import com.calteto.syrifen_kernel.toggles.GlobalAppToggle;
import com.calteto.syrifen_kernel.ui.customviews.CircleMenuLayout;
import com.calteto.syrifen_kernel.ui.customviews.LogoView;
import com.calteto.syrifen_kernel.ui.fragments.ChatFragment;
import com.calteto.syrifen_kernel.ui.fragments.tabs.HomeFragment;
import com.calteto.syrifen_kernel.ui.presenters.NowPlayingPresenter;
import com.calteto.syrifen_kernel.ui.views.ChatView;
import com.calteto.syrifen_kernel.ui.views.NowPlayingView;
import com.calteto.syrifen_kernel.utils.AnalyticsHelper;
import com.calteto.syrifen_kernel.utils.ChatSocketHelper;
import com.calteto.syrifen_kernel.utils.IcyMetadataParser;
import com.calteto.syrifen_kernel.utils.TextDrawable;
import com.calteto.syrifen_kernel.utils.Utils;
import com.calteto.syrifen_kernel.wake_up_alarm.AlarmReceiver;
import com.calteto.syrifen_kernel.wake_up_alarm.RadioServiceAlarmManager;
import com.calteto.syrifen_kernel.wake_up_alarm.RadioServiceAtopStream;

import io.reactivex.observers.DisposableObserver;
import io.realm.RealmList;
import io.realm.RealmResults;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.Timer;

import javax.inject.Inject;

import retrofit2.Response;

/**
 * One object serves as the circular menu's click listener, the presenter's view, the chat socket's
 * view, the in-app update listener and the audio focus listener. Because of that, callbacks from
 * all of these read and write the same fields: mStation, mPollInfo, mContestInfo, myAnswer, pollId
 * and the ad player.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class NowPlayingActivity extends RadioInteractorActivity<NowPlayingPresenter, ActivityNowPlayingBinding> implements CircleMenuLayout.OnMenuItemClickListener, NowPlayingView, ChatView, InstallStateUpdatedListener, AudioManager.OnAudioFocusChangeListener {

    // Intent extra key for the station id. getCallingIntent writes it, and handleArgs reads it
    // back before the base onCreate runs.
    private static final String ARG_STATION = "com.calteto.syrifen_kernel.ARG_STATION";
    // Intent extra flag. onBindRadioService reads it: when true the activity only syncs with the
    // current service state, and otherwise it starts or toggles playback of mStation.
    private static final String IS_PLAYING = "is_playing";
    // Request code for the CALL_PHONE permission that the phone menu item asks for.
    // onRequestPermissionsResult matches on the same value, so both places must stay in step.
    private static final int REQUEST_CODE_ASK_PERMISSIONS = 2;

    // Static, so it is shared across every instance of this activity. onCreate sets it to true for
    // stations whose id is not BigDeals; nothing in this class resets it.
    public static boolean CheckVideoPlay;

    // Each TAG value is stored in the circular menu map by setUpCircularMenu and comes back as the
    // action string in onItemClick. A tag with no matching case in that switch does nothing when
    // tapped.
    private static final String TAG_PLAYER = "PLAYER";
    private static final String TAG_SHOP = "SHOP";
    private static final String TAG_CHAT = "CHAT";
    private static final String TAG_CORN = "CORN";
    private static final String TAG_STREAM = "STREAM";
    private static final String TAG_NEWS = "NEWS";
    // This field is not static, but it is final and initialised with a string literal, so it is
    // still a compile-time constant and may serve as a switch case label in onItemClick.
    private final String TAG_WHATSAPP = "WHATSAPP";
    private static final String NEWS_TWO = "NEWS_TWO";
    private static final String TAG_SPORT = "TAG_SPORT";
    private static final String TAG_BOB = "TAG_BOB";
    private static final String TAG_DEALS = "TAG_DEALS";
    private static final String TAG_PODCAST = "PODCAST";
    private static final String TAG_TWITTER = "TWITTER";
    private static final String TAG_INSTAGRAM = "INSTAGRAM";
    private static final String TAG_FACEBOOK = "FACEBOOK";
    private static final String TAG_TIKTOK = "TIKTOK";
    private static final String TAG_WINE_CALENDAR = "WINE_CALENDAR";

    private static final String TAG_YOUTUBE = "YOUTUBE";
    private static final String TAG_PHONE = "PHONE";
    // Public, unlike the other tags. It selects the podcast-link action, which clears the stored
    // podcast list before opening the podcast screen.
    public static final String TAG_PODCAST_LINK = "TAG_PODCAST_LINK";
    private static final String TAG_BLOG = "BLOG";
    private static final String TAG_INFO = "INFO";
    private static final String TAG_CALENDAR = "CALENDAR";
    private static final String TAG_DONATION = "DONATION";
    private static final String TAG_WEATHER = "WEATHER";
    private static final String TAG_RADIO_CHART = "RADIO_CHART";
    private static final String TAG_TRAFFIC = "TRAFFIC";
    private static final String TAG_ENTERTAINMENT = "ENTERTAINMENT";
    // settingUpdata fills this from the resources of the package named by applicationId. It stays
    // empty when the lookup fails, and setUpCircularMenu then leaves out the WhatsApp item, as it
    // also does for the literal text "null".
    private String WHATSAPP_NUMBER = "";


    // Static, so it keeps the last value any instance read in settingUpdata. The donation item is
    // added only when this is neither empty nor "null", except for the one station id that always
    // gets it.
    private static String DONATION_LINK = "";
    // Fallback page for the weather item whenever the app-specific weather resource branch is not
    // taken.
    private static final String WEATHER_LINK = "https://weather.com";
    private static final String RADIO_CHART_LINK = "https://www.charts.example/";

    private static final String TAG = "NowPlayingActivity";

    // onPlaybackPaused posts the go-live prompt through this handler and runnable.
    // onPlaybackStarted and onPlaybackResume remove the pending runnable, so a pause followed by a
    // quick resume never shows the prompt.
    private Handler handlerGoLive;
    Runnable runnablegoLive;
    // Drives the logo ring from 0 to 360 degrees. The two flags are written only by the animator's
    // listeners, and the playback callbacks use them to decide between start, resume and pause.
    private ObjectAnimator mProgressAnimation;
    private boolean mIsProgressAnimPaused;
    private boolean mIsProgressAnimStarted;

    // Flips only when a menu animation ends, so it stays at its old value while an expand or
    // collapse is still running.
    private boolean mMenuExpanded;
    // Id, kept as text, of the poll or contest the presenter is asked about. It is reassigned by
    // the poll and contest setup methods and passed to getPollData and the vote calls.
    private String pollId;
    // Station ids and the two links that the podcast item chooses between in one app package. They
    // are assigned in settingUpdata, so they are null until that has run.
    private String[] stationIds;
    // The user's last fetched answer data. The update callbacks use it to decide whether the user
    // has already voted, and a null value is treated as not voted.
    private APIResponseGetMyAnswer myAnswer;
    private APIResponsePollInfo mPollInfo;
    private String stationLink1, stationLink2;
    // Set after poll results have been drawn. From then on, expanding the poll card shows a close
    // button instead of the up arrow.
    private boolean checkPollsAnswer = false;
    private boolean checkContestsAnswer = false;
    // Set only when a station-change broadcast arrives. onDestroy unregisters
    // stationChangeReceiver only when this is true.
    private boolean checkStationChange = false;
    private APIResponsePollInfo mContestInfo;
    // ExoPlayer for the pre-roll video ad. It is null whenever no ad is playing, and the timer
    // callbacks and onAudioFocusChange check for that.
    private ExoPlayer player = null;
    // Events from presenters and sockets are posted here to run on the thread this handler's
    // looper belongs to. settingUpdata and the station-change receiver replace it with a handler
    // bound to the calling thread's looper.
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private int selectedItems = 0;
    // Subscriptions that onDestroy disposes if they are still active. Nothing in this class
    // assigns them.
    private DisposableObserver<Response<AlbumArtResponse>> getAlbumArt;

    private String songInfos;
    private UsersMetadata mStation;
    private DisposableObserver<Response<ApiITuneResponse>> searchAPiTunes;

    /**
     * Read when the activity instance is created and again on each resume, and cleared on logout.
     * onPollUpdated, onPollAnswered and the answer-change callbacks use this stored value, while
     * onContestUpdateListener asks RealmManager again on every event.
     */
    boolean isUserLoggedIn = RealmManager.realmManager().isUserLoggedIn();
    // Sentinel returned by userAlreadyVoted when no answer is flagged as the user's. Because of
    // this, an answer id of 0 would be read as not voted.
    private final int NO_VOTED = 0;
    // Set by requestAudioFocus and used by releaseAdsView to abandon focus, so an ad must have
    // requested focus before releaseAdsView runs. result keeps the outcome of the last focus
    // request.
    private AudioManager audioManager;
    int result;
    // Request code passed to startUpdateFlowForResult, and matched in the three-argument
    // onActivityResult.
    private final int MY_REQUEST_CODE = 500;
    // Podcast channels and the indices of the current channel and episode. onRestart loads them
    // from TempDataHolder and Realm, and the podcast skip buttons move episodePosition. seconds
    // holds the whole seconds left on the ad countdown.
    RealmResults<PodcastChannel> podcastChannels;
    int seconds, episodePosition, podcastPosition;

    AppUpdateManager appUpdateManager;

    // Injected by DaggerCore in onCreate, so any code that reads the toggles has to run after that
    // inject call.
    @Inject
    GlobalAppToggle mGlobalAppToggle;
    // Ad countdown. remainingSeconds actually holds milliseconds, the value of the last tick, so
    // restartCountdownTimer can continue from that point.
    CountDownTimer countDownTimer;
    long remainingSeconds;
    Timer timer = new Timer();
    String responseContent;

    // Package whose resources supply links, phone numbers and icons. It is read through
    // getResourcesForApplication, which also works when this is another installed package.
    String applicationId = LibCore.getCore().getAppId();
    // Separate from audioManager. This one serves only the volume seek bar and its observer.
    private AudioManager mAudioManager;
    // Counts stream errors in onPlaybackError. The fourth failure sends a stream report, and the
    // other failures schedule a retry.
    private int playerFailerCount = 0;
    /**
     * The total height includes the contest card, and contestCardHeight holds the card's last measured
     * height.
     */
    public int height = 10;
    public int contestCardHeight;
    public int pollCardHeight;
    // Flipped on every pause and every error callback, so it alternates and does not directly
    // track the current state.
    private boolean isPaused = false;

    // Keeps the volume seek bar in sync with the system music volume
    private final ContentObserver volumeObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // mAudioManager is null until setUpVolumeBar first runs in onStart. Settings changes
            // that arrive before that are ignored.
            if (mAudioManager != null) {
                int streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                if (binding != null) {
                    binding.seekBar.setProgress(streamVolume);
                }
            }
        }
    };

    // Registered in settingUpdata for "station_change_action" as not exported, so only broadcasts
    // from this app reach it. It reloads the station by id and reruns the same setup steps as a
    // normal start.
    private final BroadcastReceiver stationChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String stationId = intent.getStringExtra("updated_station_id");
            mStation = RealmManager.realmManager().getStationById(stationId);
            setStation(mStation);
            // This flag controls whether onDestroy unregisters the receiver.
            checkStationChange = true;
            // A Handler built with no argument uses the looper of the current thread. onReceive
            // runs on the main thread, so later posts still land on the UI thread.
            mHandler = new Handler();
            if (mStation != null) {
                // Replaces the static chat socket helper with one for the new station's chat id.
                // onResume, called just below, then attaches this activity as its view.
                HomeFragment.mChatSocketHelper = new ChatSocketHelper(mStation.getAttributes().getStationChatId());
            }
            setUpToolbar();
            setUpLogoView();
            setUpData();
            setUpCircularMenu();
            // Calls onResume directly to refresh the user header, the ad view and the album art
            // for the new station.
            onResume();
        }
    };

    // Attached to the ad player only. When the player first reaches READY, playLocalAds starts the
    // countdown, and when playback ENDS the ad is closed, which also runs the deferred screen
    // setup.
    Player.Listener playbackStateListener = new Player.Listener() {
        @Override
        public void onPlaybackStateChanged(int playbackState) {
            if (playbackState == Player.STATE_READY) {
                playLocalAds();
            } else if (playbackState == Player.STATE_ENDED) {
                mCloseVideoAd();
            }
        }

        @Override
        public void onPlayerError(PlaybackException error) {
            Player.Listener.super.onPlayerError(error);
            // When an ad fails to play, the close button is shown so the user can still dismiss
            // the ad and reach the rest of the screen.
            if (binding.videoLayout.closeVideoAd.getVisibility() == View.GONE) {
                binding.videoLayout.closeVideoAd.setVisibility(View.VISIBLE);
            }
        }
    };

    // Builds the intent that starts this screen. stationId must match an id that RealmManager can
    // look up, or mStation stays null and most of onCreate is skipped.
    public static Intent getCallingIntent(Context context, String stationId, boolean isPlaying) {
        Intent i = new Intent(context, NowPlayingActivity.class);
        i.putExtra(ARG_STATION, stationId);
        i.putExtra(IS_PLAYING, isPlaying);
        return i;
    }

    // Setup order matters here. The station is resolved before the base onCreate, toggles are
    // injected before any code reads them, and then one of two paths runs: the native player, or
    // the WebView for BigDeals and BigDeals1.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Reads the station from the intent and passes it to the base class before super.onCreate
        // runs.
        handleArgs();
        super.onCreate(savedInstanceState);
        setSupportActionBar(binding.toolbar);
        // Clears the saved channel and episode pair that onRestart uses to resume a podcast, so a
        // fresh screen does not resume an old selection.
        TempDataHolder.getInstance().getIntPair().clear();
        // Starts in radio mode, so the playback callbacks update the main play/pause button
        // instead of the podcast controls.
        PreferencesManager.setPodcastPlayPause(this, false);
        // Must come before enableWhatsAppIcon, setupMenuDrawer and settingUpdata, because all
        // three read mGlobalAppToggle.
        DaggerCore.getComponent().inject(this);
        // Wires the drawer menu items; this is needed on both the native and the WebView path.
        onclickLisner();
        if (mStation != null) {
            // Both BigDeals and BigDeals1 take the WebView branch below, while every other id gets
            // the native player.
            if (!mStation.getId().equals("BigDeals") && !mStation.getId().equals("BigDeals1")) {
                enableWhatsAppIcon();
                setupMenuDrawer();

                binding.webViewPlayer.socialWebView.setVisibility(View.GONE);
                // When video ads are enabled and the station has at least one video, only the ad
                // is started here. settingUpdata, which starts the radio and builds the menu, runs
                // later from releaseAdsView when the ad ends or is closed. Without a video it runs
                // right away.
                if (mStation.getAttributes().isEnableVideoAds()) {
                    if (mStation.getAttributes().getVideo() != null && !mStation.getAttributes().getVideo().getVideoList().isEmpty()) {
                        if (mStation != null)
                            initializePlayer();
                    } else {
                        settingUpdata();
                    }
                } else {
                    settingUpdata();
                }


                // Calls the activation API only when a user is logged in; the method returns
                // without doing anything otherwise.
                implementedActiveUserApi(mStation);
                callPushApi();
                if (!(mStation.getId().equals("BigDeals"))) {
                    CheckVideoPlay = true;
                    // When the flag is false, cached pins are always cleared and fetched again.
                    // When it is true, a stored pin for this chat id is shown at once, and the
                    // server is asked only when there is none.
                    if (!Utils.isPinnedMessageImplemented) {
                        RealmManager.realmManager().deleteAllPinMessages();
                        getPresenter().getPinnedMessages(this, mStation.getAttributes().getStationChatId());
                    } else {
                        // The pin is cached per station chat id, so switching stations finds no
                        // pin and fetches a new one.
                        if (RealmManager.realmManager().getPinnedMessage(mStation.getAttributes().getStationChatId()) == null) {
                            RealmManager.realmManager().deleteAllPinMessages();
                            getPresenter().getPinnedMessages(this, mStation.getAttributes().getStationChatId());
                        } else {
                            PinMessageResponse pinnedMessage = RealmManager.realmManager().getPinnedMessage(mStation.getAttributes().getStationChatId());
                            if (pinnedMessage != null) {
                                onPinnedMessage(pinnedMessage);
                            }
                        }
                    }
                }

                // Loads contest data, which then leads into poll loading through the presenter
                // callbacks.
                handlePolls();
            } else {
                // WebView path. It shows the social web view, enables JavaScript and DOM storage,
                // and loads the station's stream attribute as a page.
                binding.webViewPlayer.socialWebView.setVisibility(View.VISIBLE);
                WebSettings webSettings = binding.webViewPlayer.socialViewHomeScreen.getSettings();
                webSettings.setJavaScriptEnabled(true);
                webSettings.setDomStorageEnabled(true);
                webSettings.setLoadsImagesAutomatically(true);
                webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                // Allows an https page to load http subresources, which the WebView would
                // otherwise block.
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

                // Links that start with http stay in this WebView. Any other scheme is handed to
                // an external app, and a failure there is only logged.
                binding.webViewPlayer.socialViewHomeScreen.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                        String url = request.getUrl().toString();
                        Log.d("WebView", "Navigating to: " + url);

                        // Web links stay inside the WebView
                        if (url.startsWith("http")) {
                            view.loadUrl(url);
                            return true;
                        }

                        // Otherwise hand the link to an external app
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            // Clearing the component and selector means the intent is resolved
                            // only by its action, category and URI, so it cannot be forced to a
                            // specific component.
                            intent.setComponent(null);
                            intent.setSelector(null);
                            view.getContext().startActivity(intent);
                        } catch (Exception e) {
                            Log.e("WebView", "Can't handle URL: " + url, e);
                        }
                        // Returns true in every case, so the WebView never tries to load a
                        // non-http URL itself.
                        return true;
                    }
                });

                // The stream attribute is loaded as a web page here, not played as audio.
                binding.webViewPlayer.socialViewHomeScreen.loadUrl(mStation.getAttributes().getStream());

                // The WebView path only needs the toolbar and the colours and names. No radio,
                // menu or polls are set up.
                setUpToolbar();
                setUpData();

            }
        }


        // Registered on both paths. It wires the pinned-card, menu centre, share, play/pause and
        // go-live buttons.
        onclick();

    }

    // Runs only for one specific app package. For two station ids it swaps the Twitter item for
    // WhatsApp, and for every other station it does the reverse. This must happen before
    // setUpCircularMenu reads those toggles.
    private void enableWhatsAppIcon() {
        if (getPackageName().equals("com.syrifen.icab")) {
            if (mStation.getId().equals("kfzx") || mStation.getId().equals("kchx")) {
                mGlobalAppToggle.setIsTwitterEnabled(false);
                mGlobalAppToggle.setIsWhatsappEnable(true);
            } else {
                mGlobalAppToggle.setIsTwitterEnabled(true);
                mGlobalAppToggle.setIsWhatsappEnable(false);
            }
        }

    }

    // Hides drawer entries whose toggles are off, wires the menu icon to open or close the drawer,
    // and hooks keyboard hiding into drawer movement.
    private void setupMenuDrawer() {
        if (!mGlobalAppToggle.isFavTabEnabled())
            findViewById(R.id.favorites_menu_item).setVisibility(View.GONE);
        if (!mGlobalAppToggle.isInternationallyTabEnabled())
            findViewById(R.id.international_menu_item).setVisibility(View.GONE);
        if (!mGlobalAppToggle.isAutoPlayMenuItemEnabled())
            findViewById(R.id.auto_play_menu_item).setVisibility(View.GONE);
        if (!mGlobalAppToggle.isFollowMenuItemEnabled())
            findViewById(R.id.follow_menu_item).setVisibility(View.GONE);

        // Toggles the drawer: if it is open it closes, otherwise it opens from the start edge.
        binding.menuIcon.setOnClickListener(v -> {
            if (binding.drawerLayout.isDrawerOpen(GravityCompat.START)) {
                binding.drawerLayout.closeDrawer(GravityCompat.START);
            } else
                binding.drawerLayout.openDrawer(GravityCompat.START);
        });
        // The alarm switch is set from the saved preference, so it matches an alarm scheduled in
        // an earlier session.
        binding.navHeader.wakeUpIconSwitch.setChecked(PreferencesManager.isAlarmEnabled(this));
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, binding.drawerLayout, binding.toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                Utils.hideKeyboard(drawerView);
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                // Hides the keyboard as the drawer passes the middle of its slide, in the 0.5 to
                // 0.6 range of the offset, before it is fully open.
                if (slideOffset > .5 && slideOffset < .6) {
                    Utils.hideKeyboard(drawerView);
                }
            }
        };

        binding.drawerLayout.addDrawerListener(actionBarDrawerToggle);
        // Returns false so the tapped item is not shown as selected; the drawer is closed in
        // either case.
        binding.navView.setNavigationItemSelectedListener(item -> {
            item.setChecked(false);
            // close drawer when item is tapped
            binding.drawerLayout.closeDrawer(GravityCompat.START);


            return false;
        });

        // Syncs the toggle's indicator with the drawer's current open or closed state.
        actionBarDrawerToggle.syncState();
    }

    // Requests audio focus for the video ad. On API 26 and above it makes the legacy request first
    // and then a second request through AudioFocusRequest, and result keeps the second response;
    // below API 26 the legacy request is made twice.
    public void requestAudioFocus() {
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Legacy focus request for the music stream. Its result is overwritten by the branch
        // below.
        result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build();
        // AudioFocusRequest needs API 26. With delayed gain accepted, the request may also return
        // AUDIOFOCUS_REQUEST_DELAYED, which initializePlayer treats as not granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AudioFocusRequest focusRequest =
                    new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                            .setAudioAttributes(audioAttributes)
                            .setAcceptsDelayedFocusGain(true)
                            .setOnAudioFocusChangeListener(this)
                            .build();

            result = audioManager.requestAudioFocus(focusRequest);
        } else {
            result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    // Plays the first video of the station's ad list without controls. Precondition: mStation has
    // a non-empty video list, which onCreate checks first.
    @SuppressLint("ClickableViewAccessibility")
    private void initializePlayer() {
        requestAudioFocus();
        // The player is built even if focus is refused. It is then never given media, and
        // releaseAdsView still releases it.
        player = new ExoPlayer.Builder(this).build();
        // Only when focus is granted does the ad start, show the ads view and log the display.
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            // Only the first video is played. requireNonNull fails fast if that entry is null.
            String url = Objects.requireNonNull(mStation.getAttributes().getVideo().getVideoList().get(0)).getVideo();
            MediaItem mediaItem = MediaItem.fromUri(url);
            player.addListener(playbackStateListener);
            player.setMediaItem(mediaItem);
            player.prepare();
            player.setPlayWhenReady(true);
            player.play();
            binding.videoLayout.adsView.setVisibility(View.VISIBLE);
            binding.videoLayout.videoPlayingScreen.setPlayer(player);
            binding.videoLayout.videoPlayingScreen.setUseController(false);
            // Identifier of the first video ad, if any
            Optional<String> videoIdentifier = Optional.ofNullable(mStation)
                    .map(UsersMetadata::getAttributes)
                    .map(Attributes::getVideo)
                    .map(VideoAds::getVideoList)
                    .filter(videoList -> !videoList.isEmpty())
                    .map(videoList -> videoList.get(0))
                    .map(Video::getVideoIdentifier);

            // Logs an empty identifier when the first video has none, so the display event is
            // always sent.
            if (mStation != null) {
                if (videoIdentifier.isPresent()) {
                    String identifier = videoIdentifier.get();
                    AnalyticsHelper.videoDisplay(this, mStation.getId(), identifier);
                } else {
                    AnalyticsHelper.videoDisplay(this, mStation.getId(), "");
                }
            }
            // Runs on every touch event on the ad surface. It opens the first video's link and
            // logs a click, and returns false so the touch is not consumed.
            binding.videoLayout.videoPlayingScreen.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (mStation != null && mStation.getAttributes() != null && mStation.getAttributes().getVideo() != null && mStation.getAttributes().getVideo().getVideoList() != null && !mStation.getAttributes().getVideo().getVideoList().isEmpty()) {

                        Video video = mStation.getAttributes().getVideo().getVideoList().get(0);
                        if (video != null && video.getLink() != null) {
                            String url = video.getLink();
                            Uri uri;

                            // Prepend https:// when the link has no scheme
                            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                                uri = Uri.parse("https://" + url);
                            } else {
                                uri = Uri.parse(url);
                            }

                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                // The link is started only when some activity can handle it;
                                // otherwise a warning is logged and nothing opens.
                                if (intent.resolveActivity(getPackageManager()) != null) {
                                    startActivity(intent);
                                    if (video.getVideoIdentifier() != null) {
                                        AnalyticsHelper.videoClick(NowPlayingActivity.this, mStation.getId(), video.getVideoIdentifier());
                                    } else {
                                        AnalyticsHelper.videoClick(NowPlayingActivity.this, mStation.getId(), "");
                                    }
                                } else {
                                    Log.w(TAG, "No activity found to handle URI: " + uri.toString());
                                }
                            } catch (ActivityNotFoundException e) {
                            }
                        }
                    }
                    // Returning false leaves the touch unconsumed for the player view.
                    return false;
                }
            });

        }
    }


    // The base class is torn down first. Then, for any station except BigDeals (or when there is
    // no station), the ad player is released, the banner timer is stopped, subscriptions are
    // disposed and listeners are unregistered.
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the id BigDeals skips this cleanup.
        if (mStation == null || !mStation.getId().equals("BigDeals")) {
            if (player != null) {
                player.stop();
                player.release();
                player = null;
            }
            stopBannerTimer();

            if (getAlbumArt != null && !getAlbumArt.isDisposed())
                getAlbumArt.dispose();

            if (searchAPiTunes != null && !searchAPiTunes.isDisposed())
                searchAPiTunes.dispose();

            // Unregisters the receiver only after a station change has been seen, as tracked by
            // checkStationChange.
            if (checkStationChange)
                unregisterReceiver(stationChangeReceiver);

            if (appUpdateManager != null)
                appUpdateManager.unregisterListener(this);
        }
    }

    // The main setup for the native player. It sizes the logo, checks for app updates, reads the
    // WhatsApp number and donation link from resources, starts the radio, fills in colours and
    // text, builds the menu and registers the station-change receiver.
    private void settingUpdata() {
        setUpLogoView();
        checkUpdate();

        // A missing string resource makes getIdentifier return 0, and getString then throws, which
        // is caught. For example, an app with no whatsapp_number string keeps WHATSAPP_NUMBER
        // empty, and the WhatsApp item stays hidden.
        try {
            PackageManager pm = getPackageManager();
            Resources appResources = null;
            appResources = pm.getResourcesForApplication(applicationId);

            try {
                // Two station ids read their own number resource. Every other id uses the shared
                // one.
                switch (mStation.getId()) {
                    case "kfzx":
                        WHATSAPP_NUMBER = appResources.getString(appResources.getIdentifier("whatsapp_number_kfzx", "string", applicationId));
                        break;
                    case "kchx":
                        WHATSAPP_NUMBER = appResources.getString(appResources.getIdentifier("whatsapp_number_kchx", "string", applicationId));
                        break;
                    default:
                        WHATSAPP_NUMBER = appResources.getString(appResources.getIdentifier("whatsapp_number", "string", applicationId));
                        break;
                }
            } catch (Exception e) {
            }

            // Read outside the inner try, so a failed number lookup does not stop this one. If
            // getResourcesForApplication itself fails, neither value is set.
            DONATION_LINK = appResources.getString(appResources.getIdentifier("donation_link", "string", applicationId));
        } catch (Exception e) {
        }

        // Rebinds mHandler to the current thread's looper before the later setup posts anything to
        // it.
        mHandler = new Handler();
        setGlobalToggle();
        setUpToolbar();
        // startRadio comes from the base class and is called before the menu and data are built.
        startRadio();
        setUpData();
        setUpCircularMenu();

        //Add action for receiver
        IntentFilter iF = new IntentFilter();
        // Registered on every run of this method, including the one that releaseAdsView triggers
        // after an ad.
        iF.addAction("station_change_action");
        ContextCompat.registerReceiver(this, stationChangeReceiver, iF, ContextCompat.RECEIVER_NOT_EXPORTED);

        // Ids for which the podcast item in one app package opens stationLink1 instead of
        // stationLink2.
        stationIds = new String[]{"jack bsr", "power bsr", "kmsd bsr", "kdio bsr", "b103 bsr", "star981"};
        stationLink1 = "http://www.station-one.example/live-stream-sports/";
        stationLink2 = "https://station-two.example/live-stream-sports/";
    }

    // Forces the YouTube and Instagram toggles for two station school names. Every other station
    // keeps whatever the toggles already hold.
    private void setGlobalToggle() {
        if (mStation.getAttributes().getStationSchool().equals("90.5 KLEC-FM")) {

            mGlobalAppToggle.setmIsYoutubeEnabled(true);
            mGlobalAppToggle.setmIsInstagramEnabled(true);
        } else if (mStation.getAttributes().getStationSchool().equals("105.1 KZQD-FM")) {
            mGlobalAppToggle.setmIsYoutubeEnabled(false);
            mGlobalAppToggle.setmIsInstagramEnabled(false);
        }
    }

    // Asks the store for update info and starts an immediate update flow when one is available.
    // The listener registered here receives install state changes until onDestroy unregisters it.
    private void checkUpdate() {
        //In app update
        appUpdateManager = AppUpdateManagerFactory.create(this);

        // The check runs asynchronously. startUpdate then waits a further four seconds before
        // opening the flow.
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
            Log.e("InAppUpdateInAppUpdate", "InAppUpdate: " + appUpdateInfo.updateAvailability());
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                startUpdate(appUpdateInfo, AppUpdateType.IMMEDIATE);
            }
        });

        // Listener to track update state
        appUpdateManager.registerListener(this);

    }

    // Handles only the update flow's request code, and only logs an OK result.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Requests other than MY_REQUEST_CODE are left to the base call above.
        if (requestCode == MY_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                Log.e("NowPlayingActivity", "onActivityResult11: " + resultCode);
            }
        }
    }


    @Override
    protected NowPlayingPresenter createPresenter() {
        return new NowPlayingPresenter();
    }

    // Registers the volume observer, which onStop removes again, and creates and connects the chat
    // socket only when no helper exists yet for any station.
    @Override
    public void onStart() {
        super.onStart();

        // Paired with the unregister in onStop, so each start registers the observer exactly once.
        setUpVolumeBar();

        // The helper is static on HomeFragment, so an existing connection from another screen is
        // reused instead of being replaced.
        if (HomeFragment.mChatSocketHelper == null && mStation != null) {
            try {
                HomeFragment.mChatSocketHelper = new ChatSocketHelper(
                        mStation.getAttributes().getStationChatId());
                HomeFragment.mChatSocketHelper.connect(this, this);
            } catch (Exception e) {
            }
        }
    }

    // Stops volume updates while the screen is not visible.
    @Override
    public void onStop() {
        super.onStop();
        getApplicationContext().getContentResolver().unregisterContentObserver(volumeObserver);
    }


    @Override
    protected void onPause() {
        super.onPause();
        stopBannerTimer();
    }

    // Refreshes everything that can change while the screen is away: the user header, the banner
    // ad, the chat view binding, the cached login state and the album art.
    @Override
    protected void onResume() {
        super.onResume();

        // Switches the drawer header between signed-in and signed-out views.
        handleUser();

        // Passes the toggle values and mStation to the base class's banner ad handling.
        toggleAdView(mGlobalAppToggle.ismIsNimbusBannerAdsEnable(), mStation, mGlobalAppToggle.ismIsNimbusAdsMobEnable());

        if (HomeFragment.mChatSocketHelper != null)
            HomeFragment.mChatSocketHelper.setChatView(this, this);

        // Refreshes the cached login flag that the poll and contest callbacks read.
        isUserLoggedIn = RealmManager.realmManager().isUserLoggedIn();

        //glide image
        if (mGlobalAppToggle.ismIsAlbumArtToggle()) {
            // Utils.songAlbumArt is static. When it is null, the station logo is loaded instead,
            // and the image is shown in both cases.
            if (Utils.songAlbumArt != null) {
                binding.stationLogoImageView.setVisibility(View.VISIBLE);
                Glide.with(this).load(Utils.songAlbumArt).into(binding.stationLogoImageView);
            } else {
                binding.stationLogoImageView.setVisibility(View.VISIBLE);
                Glide.with(this).load(mStation.getAttributes().getStationLogo()).into(binding.stationLogoImageView);
            }
        }
    }

    // Sends the push token to the API when it has changed since it was last saved. When it is
    // unchanged, it sends the token again only if this station's entry in the saved notification
    // map is "0".
    private void callPushApi() {
        FirebaseMessaging.getInstance().getToken()
                .addOnSuccessListener(fcmToken ->
                {
                    // The new token is saved before the call, so the next launch sees it as
                    // unchanged.
                    if (!Objects.equals(fcmToken, PreferencesManager.getFcmToken(NowPlayingActivity.this)))
                    {
                        PreferencesManager.setSaveFcmToken(NowPlayingActivity.this, fcmToken);
                        ApiResponseActivateData user = RealmManager.realmManager().getUser();
                        if (user!=null)
                        {
                            String userId = user.getId();
                            // Slashes in the user id become underscores, for example "a/b" becomes
                            // "a_b". With no logged-in user, a random number string is sent as the
                            // id.
                            if (userId.contains("/"))
                                userId = userId.replace('/', '_');
                            ApiManager.callPushApi(NowPlayingActivity.this, PreferencesManager.getFcmToken(NowPlayingActivity.this), userId,
                                    LibCore.getCore().getStationGroup(), mStation);
                        }
                        else
                        {
                            ApiManager.callPushApi(NowPlayingActivity.this, PreferencesManager.getFcmToken(NowPlayingActivity.this), Utils.getRandomNumberString(),
                                    LibCore.getCore().getStationGroup(), mStation);
                        }
                    }
                    else
                    {
                        // A missing map or a missing station entry sends nothing when the token is
                        // unchanged.
                        HashMap<String, String> notificationMap = PreferencesManager.getHashMap(NowPlayingActivity.this);
                        if (notificationMap != null && notificationMap.containsKey(mStation.getAttributes().getStationName()))
                        {
                            // Only the exact value "0" for this station name triggers a call.
                            if (Objects.equals(notificationMap.get(mStation.getAttributes().getStationName()), "0"))
                            {
                                ApiResponseActivateData user = RealmManager.realmManager().getUser();
                                if (user!=null)
                                {
                                    String userId = user.getId();
                                    if (userId.contains("/"))
                                        userId = userId.replace('/', '_');
                                    ApiManager.callPushApi(NowPlayingActivity.this, PreferencesManager.getFcmToken(NowPlayingActivity.this), userId,
                                            LibCore.getCore().getStationGroup(), mStation);
                                }
                                else
                                {
                                    ApiManager.callPushApi(NowPlayingActivity.this, PreferencesManager.getFcmToken(NowPlayingActivity.this), Utils.getRandomNumberString(),
                                            LibCore.getCore().getStationGroup(), mStation);
                                }
                            }
                        }
                    }
                });
    }

    @Override
    public ActivityNowPlayingBinding getViewBinding() {
        return ActivityNowPlayingBinding.inflate(getLayoutInflater());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_now_playing;
    }

    // Called once the radio service is bound. If the launcher said the radio was already playing,
    // only the UI state is synced; otherwise playback of mStation is started or toggled.
    @Override
    protected void onBindRadioService() {
        if (getIntent().getBooleanExtra(IS_PLAYING, false))
            updateState();
        else
            playOrPauseRadio(mStation);
    }

    // For the WebView stations, back first walks the page history, and leaves the screen only when
    // there is no history left.
    @Override
    public void onBackPressed() {
        if (mStation.getId().equals("BigDeals") || mStation.getId().equals("BigDeals1")) {

            if (binding.webViewPlayer.socialViewHomeScreen.canGoBack()) {
                binding.webViewPlayer.socialViewHomeScreen.goBack();
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    // Routes a circular menu tap. Some cases open a link or screen right away. Others set
    // itemAction, which is sent to the action screen after the switch. itemAnalyticAction, when
    // set, is shown as a short toast.
    @Override
    public void onItemClick(View view, String action) {
        String itemAction = null;
        String itemAnalyticAction = null;

        // Resources of applicationId supply most links. If that package is not found, the error is
        // only printed and appResources stays null.
        Resources appResources = null;
        try {
            appResources = getPackageManager().getResourcesForApplication(applicationId);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Cases for link resources call getIdentifier and getString with no guard, so the named
        // string must exist in applicationId's resources.
        switch (action) {
            case TAG_CHAT: {
                AnalyticsHelper.trackWheelChat(this, mStation.getId());
                itemAction = CircleMenuActionActivity.ACTION_CHAT;
                // When a poll is loaded, the chat screen also receives the first poll id as a
                // string.
                if (mPollInfo != null) {

                    NavigationManager.getInstance().sendToCalendarScreenWithPool(this, itemAction, mStation, mPollInfo.getData().get(0).getId() + "");
                } else {
                    NavigationManager.getInstance().sendToCalendarScreen(this, itemAction, mStation);
                }

                break;
            }
            case TAG_CALENDAR: {
                // One app package opens a calendar web page directly; every other package goes to
                // the schedule action screen.
                if (getApplicationContext().getPackageName().equals("com.syrifen.mediaOne")) {
                    Intent link = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://media-group.example/contests-events/calendar/"));

                    startActivity(link);

                } else {
                    AnalyticsHelper.trackWheelSchedule(this, mStation.getId());
                    itemAction = CircleMenuActionActivity.ACTION_SHOW_CALENDAR;
                }

                break;
            }

            case TAG_INFO: {
                AnalyticsHelper.trackWheelInfo(this, mStation.getId());
                itemAction = CircleMenuActionActivity.ACTION_SHOW_INFO;
                break;
            }

            case TAG_FACEBOOK: {
                AnalyticsHelper.trackWheelFacebook(this, mStation.getId());
                itemAction = CircleMenuActionActivity.ACTION_FACEBOOK;
                itemAnalyticAction = "Facebook";
                break;
            }
            // Only this one station id opens the link; for other stations the item does nothing.
            case TAG_TIKTOK: {
                if (mStation.getId().equals("kghfhd")) {
                    Intent link = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://www.tiktok.com/@station-one"));
                    startActivity(link);
                }
                break;
            }
            // Reads the link from a string resource and opens it with whatever app handles the
            // URL.
            case TAG_WINE_CALENDAR: {
                int wine_calendar_link = appResources.getIdentifier("wine_calendar_link", "string", applicationId);
                Intent link = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(appResources.getString(wine_calendar_link)));
                startActivity(link);
                break;
            }
            case TAG_INSTAGRAM: {
                if(getApplicationContext().getPackageName().equals("com.syrifen.knel")){
                    Intent link = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://auction-one.example/"));
                    startActivity(link);
                } else {
                    // Tries the app's URI scheme first. When no activity handles it, startActivity
                    // throws, and the catch falls back to the in-app Instagram screen with a
                    // toast.
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("instagram://user?username=" + mStation.getAttributes().getInstagram().getUsername()));
                        startActivity(intent);
                    } catch (Exception e) {
                        // Analytics is recorded only on this fallback path, not when the external
                        // app opens.
                        AnalyticsHelper.trackWheelInstagram(this, mStation.getId());
                        itemAction = CircleMenuActionActivity.ACTION_INSTAGRAM;
                        itemAnalyticAction = "Instagram";
                    }
                }
                break;
            }
            case TAG_TWITTER: {
                if(getApplicationContext().getPackageName().equals("com.syrifen.knel")){

                    Intent link = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://station-two.example/"));
                    startActivity(link);

                } else {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("twitter://user?screen_name=" + mStation.getAttributes().getTwitter().getUsername()));
                        startActivity(intent);
                    } catch (Exception e) {
                        AnalyticsHelper.trackWheelTwitter(this, mStation.getId());
                        itemAction = CircleMenuActionActivity.ACTION_TWITTER;
                        itemAnalyticAction = "Twitter";
                    }
                }

                    break;
            }
            // One package reads its weather link from resources; every other package uses
            // WEATHER_LINK. Both open in the in-app web view.
            case TAG_WEATHER: {

                if(getApplicationContext().getPackageName().equals("com.syrifen.mediaOne")){
                    int weather_service_link = appResources.getIdentifier("weather_service_link", "string", applicationId);
                    String weatherLink = appResources.getString(weather_service_link);
                    NavigationManager.getInstance().sendToWebViewWithLink(this, CircleMenuActionActivity.ACTION_LINK, weatherLink, mStation);

                } else {
                        NavigationManager.getInstance().sendToWebViewWithLink(this, CircleMenuActionActivity.ACTION_LINK, WEATHER_LINK, mStation);
                    }
                break;
            }
            // One package has a fixed news link. For the rest, two station ids override the
            // news_link resource, and every other id uses it.
            case TAG_NEWS: {
                if (getApplicationContext().getPackageName().equals("com.federatedinteractive.mnc")) {
                    NavigationManager.getInstance().sendToWebViewWithLink(this, CircleMenuActionActivity.ACTION_LINK, "https://news-one.example/", mStation);
                } else {
                    // Looked up before the switch, but read only in the default branch.
                    int news_link = appResources.getIdentifier("news_link", "string", applicationId);
                    String newsLink;
                    // Some stations have their own news site instead of the configured link
                    switch (mStation.getId()) {
                        case "kxta": {
                            newsLink = "http://news-three.example/";
                            break;
                        }
                        case "kxta hd3": {
                            newsLink = "http://news-two.example/";
                            break;
                        }
                        default: {
                            newsLink = appResources.getString(news_link);
                            break;
                        }
                    }
                    NavigationManager.getInstance().sendToWebViewWithLink(this, CircleMenuActionActivity.ACTION_LINK, newsLink, mStation);
                }
                break;
            }
            // The second news item, which one package adds alongside its own news icon, opens the
            // help_wanted link.
            case NEWS_TWO:
                int help_wanted = appResources.getIdentifier("help_wanted", "string", applicationId);
                String helpWantedLink = appResources.getString(help_wanted);
                NavigationManager.getInstance().sendToWebViewWithLink(getApplicationContext(), CircleMenuActionActivity.ACTION_LINK, helpWantedLink, mStation);
                break;
          // If CALL_PHONE is not granted, it asks, showing the rationale dialog first when the
          // system says to. If it is granted, the call popup dials "+" followed by the station
          // phone.
          case TAG_PHONE:{
              AnalyticsHelper.trackWheelPhone(this, mStation.getId());
              // A grant returns through onRequestPermissionsResult with
              // REQUEST_CODE_ASK_PERMISSIONS, which then shows the call popup.
              if (ActivityCompat.checkSelfPermission(this,
                      android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                  if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.CALL_PHONE)) {
                      PopupUtils.showPermissionRationaleDialog(this, getString(R.string.need_access_message),
                              (dialog, which) -> ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CALL_PHONE}, REQUEST_CODE_ASK_PERMISSIONS));
                  } else {
                      ActivityCompat.requestPermissions(this,
                              new String[]{android.Manifest.permission.CALL_PHONE}, REQUEST_CODE_ASK_PERMISSIONS);
                      Toast.makeText(this, R.string.must_grant_call_permission, Toast.LENGTH_LONG).show();
                  }
              } else {
                  PopupUtils.showCallPopup(this, mStation, (dialog, which) -> Utils.callPhone(this, "+" + mStation.getAttributes().getStationPhone()));
                  itemAnalyticAction = "Phone";
              }
          }

                break;
            // The shop item opens the action screen with ACTION_SPORT.
            case TAG_SHOP:
                itemAction = CircleMenuActionActivity.ACTION_SPORT;
                break;
            case TAG_BLOG:{
                int blog_link = appResources.getIdentifier("blog_link", "string", applicationId);
                String blogLink = appResources.getString(blog_link);
                NavigationManager.getInstance().sendToWebViewWithLink(this, CircleMenuActionActivity.ACTION_LINK, blogLink, mStation);

                break;
            }
            // Tries to open the YouTube link with an external app. If that throws, the same link
            // opens in the in-app web view.
            case TAG_YOUTUBE:{
                    int youtube_link = appResources.getIdentifier("youtube_link", "string", applicationId);
                try {
                    Intent youTubeExplicitIntent =
                        new Intent(Intent.ACTION_VIEW,
                                Uri.parse(appResources.getString(youtube_link)));
                        startActivity(youTubeExplicitIntent);

                } catch (Exception e) {
                    String yTLink = appResources.getString(youtube_link);
                    NavigationManager.getInstance().sendToWebViewWithLink(getApplicationContext(), CircleMenuActionActivity.ACTION_LINK, yTLink, mStation);

                }

                break;
            } case TAG_PODCAST:
                if(getApplicationContext().getPackageName().equals("com.stone.radio")){
                    // Podcast item: one package opens one of two sports-stream links, chosen by
                    // whether the station id is in stationIds; another package opens a fixed
                    // podcast page; everyone else gets the podcast action screen. The break inside
                    // each early branch skips the later ones.
                    AnalyticsHelper.trackWheelPodcast(this, mStation.getId());
                    String selectedPodcast;
                    // For example, a station id in stationIds opens stationLink1, and any other id
                    // opens stationLink2.
                    if (Arrays.asList(stationIds).contains(mStation.getId())){
                        selectedPodcast = stationLink1;}
                    else
                        selectedPodcast = stationLink2;
                    Intent link = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(selectedPodcast));

                    startActivity(link);

                    break;
                } else
                if(getApplicationContext().getPackageName().equals("com.syrifen.mediaOne")){
                AnalyticsHelper.trackWheelPodcast(this, mStation.getId());
                Intent link = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://media-group.example/podcasts"));

                startActivity(link);

                    break;
            } else {
                    AnalyticsHelper.trackWheelPodcast(this, mStation.getId());
                    itemAction = CircleMenuActionActivity.ACTION_PODCAST;
                    itemAnalyticAction = "Podcast";
                }
                break;
            // Clears the stored podcast list so the podcast-link screen starts from freshly loaded
            // data.
            case TAG_PODCAST_LINK:
                AnalyticsHelper.trackWheelPodcast(this, mStation.getId());
                // Deletion happens before navigation, which runs after the switch.
                RealmManager.realmManager().deletePodcastList();
                itemAction = CircleMenuActionActivity.ACTION_PODCAST_LINK;
                itemAnalyticAction = "Podcast";
                break;
            case TAG_STREAM:
                itemAction = CircleMenuActionActivity.ACTION_STREAM;
                break;
            case TAG_ENTERTAINMENT:{
                int entertainment_link = appResources.getIdentifier("entertainment_link", "string", applicationId);
                String eLink = appResources.getString(entertainment_link);
                NavigationManager.getInstance().sendToWebViewWithLink(getApplicationContext(), CircleMenuActionActivity.ACTION_LINK, eLink, mStation);

                break;
            }
            case TAG_TRAFFIC:{
                if(getApplicationContext().getPackageName().equals("com.syrifen.norfolkne")){
                    // Opens the traffic link in the external browser
                    Intent link = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://traffic-one.example/"));
                    startActivity(link);
                } else {
                    int traffic_link = appResources.getIdentifier("traffic_link", "string", applicationId);
                    String tLink = appResources.getString(traffic_link);
                    NavigationManager.getInstance().sendToWebViewWithLink(this, CircleMenuActionActivity.ACTION_LINK, tLink, mStation);
                }
                break;
            }
                case TAG_DONATION:
                    NavigationManager.getInstance().sendToWebViewWithLink(getApplicationContext(), CircleMenuActionActivity.ACTION_LINK, DONATION_LINK, mStation);
                    break;
            // Builds a WhatsApp send link with the number read in settingUpdata. Both branches
            // open that same URL; the package check only decides which branch runs.
            case TAG_WHATSAPP: {
                String url = "https://api.whatsapp.com/send?phone=" + WHATSAPP_NUMBER;
                // getPackageInfo throws NameNotFoundException when the package is absent, which
                // selects the catch branch.
                PackageManager pm = getPackageManager();
                try {
                    // Throws when WhatsApp is not installed
                    pm.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES);
                    Intent waIntent = new Intent(Intent.ACTION_VIEW);
                    waIntent.setData(Uri.parse(url));
                    startActivity(waIntent);

                } catch (PackageManager.NameNotFoundException e) {

                    Intent link = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(url));
                    startActivity(link);
                }
                break;
            }
            case TAG_CORN:
                // The name is looked up under LibCore's app id, while the string is still read
                // from appResources.
                int corn_link = appResources.getIdentifier("corn_link", "string", LibCore.getCore().getAppId());
                String cLink = appResources.getString(corn_link);
                NavigationManager.getInstance().sendToWebViewWithLink(getApplicationContext(), CircleMenuActionActivity.ACTION_LINK, cLink, mStation);
                break;
            case TAG_SPORT:
                // Same lookup split as CORN: the name comes from LibCore's app id and the string
                // from appResources.
                int sport_link = appResources.getIdentifier("sport_link", "string", LibCore.getCore().getAppId());
                String sLink = appResources.getString(sport_link);
                NavigationManager.getInstance().sendToWebViewWithLink(getApplicationContext(), CircleMenuActionActivity.ACTION_LINK, sLink, mStation);
                break;
            case TAG_DEALS:
                int deals_link = appResources.getIdentifier("deals_link", "string", applicationId);
                String dealsLink = appResources.getString(deals_link);
                NavigationManager.getInstance().sendToWebViewWithLink(getApplicationContext(), CircleMenuActionActivity.ACTION_LINK, dealsLink, mStation);
                break;
            // One station id opens an archive page in the in-app web view; every other id opens a
            // chart page externally. Each branch breaks on its own.
            case TAG_RADIO_CHART:
                AnalyticsHelper.trackWheelRadioChart(this, mStation.getId());
                    if (mStation.getId().equals("ksrqfm")) {
                        AnalyticsHelper.trackWheelRadioChart(this, mStation.getId());
                        String archiveLink = "https://archive-one.example/archives/";
                        NavigationManager.getInstance().sendToWebViewWithLink(getApplicationContext(), CircleMenuActionActivity.ACTION_LINK, archiveLink, mStation);
                        break;
                    } else {
                        Intent link = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://charts.example/"));
                    startActivity(link);
                    break;
                        }
            case TAG_BOB:
                itemAction = CircleMenuActionActivity.ACTION_BOB;
                break;
            case TAG_PLAYER:
                int player_link = appResources.getIdentifier("player_link", "string", applicationId);
                String pLink = appResources.getString(player_link);

                NavigationManager.getInstance().sendToWebViewWithLink(this, CircleMenuActionActivity.ACTION_LINK, pLink, mStation);

                break;
        }

        // The chat screen has already been opened above
        if (itemAction != null && !itemAction.equalsIgnoreCase(CircleMenuActionActivity.ACTION_CHAT)) {
            NavigationManager.getInstance().sendToCalendarScreen(this, itemAction, mStation);
        }

        // The toast shows the analytic label (Facebook, Instagram, Twitter, Phone or Podcast), not
        // an error.
        if (itemAnalyticAction != null) {
            Toast.makeText(this, itemAnalyticAction, Toast.LENGTH_SHORT).show();
        }
    }

    // Called by the base class when the stream starts. In radio mode it cancels a pending go-live
    // prompt, hides it and enables the pause button. The track name and the logo ring are updated
    // in both modes.
    @Override
    protected void onPlaybackStarted() {
        // While a podcast is playing, the podcast controls own the buttons, so this block is
        // skipped.
        if (!PreferencesManager.isPodcastPlayPause(this)){
            // A go-live prompt still pending from a pause is dropped now that the stream plays.
            if (handlerGoLive != null) handlerGoLive.removeCallbacks(runnablegoLive);
            binding.goLiveLayout.setVisibility(View.GONE);

        // Re-enables the button that onPlaybackError disabled.
        enablePlayPauseButton();
        binding.playPauseButton.setImageResource(R.drawable.pause);

        }
        // Uses the last song title when there is one. Otherwise, for a school "School" and a name
        // "Name", it shows "School : Name".
        binding.trackName.setText(Objects.requireNonNullElseGet(Utils.songInfo, () -> mStation.getAttributes().getStationSchool() + " : " + mStation.getAttributes().getStationName()));
        // The first start creates the ring animation. Later starts only resume it if it was
        // paused, so it never restarts from zero.
        if (mIsProgressAnimStarted) {
            if (mIsProgressAnimPaused) {
                mProgressAnimation.resume();
            }
        } else {
            startProgressAnimation();
        }
    }

    // Same as onPlaybackStarted, except that the go-live layout keeps whatever visibility it
    // already has.
    @Override
    protected void onPlaybackResume() {
        if (!PreferencesManager.isPodcastPlayPause(this)){
            if (handlerGoLive != null) handlerGoLive.removeCallbacks(runnablegoLive);
            // Both branches leave the visibility as it was: visible stays visible and anything
            // else becomes gone.
            if(binding.goLiveLayout.getVisibility() == View.VISIBLE)
                binding.goLiveLayout.setVisibility(View.VISIBLE);
            else
                binding.goLiveLayout.setVisibility(View.GONE);
        enablePlayPauseButton();
        binding.playPauseButton.setImageResource(R.drawable.pause);
        }
        binding.trackName.setText(Objects.requireNonNullElseGet(Utils.songInfo, () -> mStation.getAttributes().getStationSchool() + " : " + mStation.getAttributes().getStationName()));
        if (mIsProgressAnimStarted) {
            if (mIsProgressAnimPaused) {
                mProgressAnimation.resume();
            }
        } else {
            startProgressAnimation();
        }
    }

    // In radio mode it shows the play icon, stops metadata polling and schedules the go-live
    // prompt three seconds later if it is hidden. In both modes it shows the paused text and
    // pauses the logo ring.
    @Override
    protected void onPlaybackPaused() {
        if (!PreferencesManager.isPodcastPlayPause(this)){
        enablePlayPauseButton();
        binding.playPauseButton.setImageResource(R.drawable.play);
        // Toggles rather than sets, so its value depends on how many pause and error events have
        // occurred.
        isPaused = !isPaused;
        IcyMetadataParser.stopRetrieving();
        // A new handler is created on each pause, so onPlaybackStarted can only cancel the
        // runnable posted to the most recent one.
        handlerGoLive = new Handler(Looper.getMainLooper());
        // Only schedules the prompt when it is not already visible.
        if (binding.goLiveLayout.getVisibility() == View.GONE) {
            runnablegoLive = () -> runOnUiThread(() -> {
                if (binding != null) {
                    binding.goLiveLayout.setVisibility(View.VISIBLE);
                }
            });
            handlerGoLive.postDelayed(runnablegoLive, 3000);
        }
        }
        // Shows the school name followed by the paused text in both modes.
        binding.trackName.setText(mStation.getAttributes().getStationSchool() + getString(R.string.station_paused));
        // Only an animation that has started and is running is paused.
        if (mIsProgressAnimStarted && !mIsProgressAnimPaused) {
            mProgressAnimation.pause();
        }
    }

    // Counts failures. Each failure schedules a retry through goToLive after ten seconds, except
    // the one seen when three failures are already counted, which sends a stream alert instead.
    // For example, failures one to three retry, the fourth reports, and the fifth retries again.
    // The button is then disabled.
    @Override
    protected void onPlaybackError() {
        try {
            // Equality, not at-least, so the report is sent once, when the counter goes from 3 to
            // 4.
            if (playerFailerCount == 3) {
                playerFailerCount++;
                  // The app name is looked up by resource name in this package and passed into the
                  // user agent that is sent with the report.
                  getPresenter().triggerStreamAlertApi(this, mStation.getAttributes().getAlias(), new RequestStreamReportMessages("android", Utils.getUserAgent(this, getString(getResources().getIdentifier("app_name", "string", getPackageName())))));
            }else {
                // The retry runs through a fresh main-looper handler, ten seconds later.
                playerFailerCount++;
                Log.e("onPlaybackError", "onPlaybackError: "+playerFailerCount);
                android.os.Handler handler = new android.os.Handler(Looper.getMainLooper());
                handler.postDelayed(this::goToLive, 10000);
            }
        } catch (Exception ignored) {
        }
        // Greys out the button until playback starts again.
        disablePlayPauseButton();
        IcyMetadataParser.stopRetrieving();
        // Keeps the pause icon even though playback has failed.
        binding.playPauseButton.setImageResource(R.drawable.pause);
        isPaused = !isPaused;
    }

    // Delegates the low-connectivity case to the shared error popup.
    @Override
    protected void onSlowOrLowInternet() {
        PopupUtils.showNoNetworkError(this);
    }

    // Routes permission results. REQUEST_CODE_ASK_PERMISSIONS opens the call popup when the
    // permission is granted.
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS:
                // grantResults can be empty when the request is interrupted, so the length is
                // checked before the first result is read.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    PopupUtils.showCallPopup(this, mStation, (dialog, which) -> Utils.callPhone(this, mStation.getAttributes().getStationPhone()));
                } else {
                    Toast.makeText(this, getString(R.string.permission_denied), Toast.LENGTH_SHORT).show();
                }
                break;
            case 22:
                // The notification permission asked for in request_notification_permission.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showWakeUpTimePicker();
                }
                break;
            default:
                // Any request code other than 2 or 22 is passed on to the base class.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

  // Stores the title in the static Utils.songInfo so that later track-name refreshes, on this
  // screen or another instance, show it too.
  @Override
  protected void onSongInfoUpdated(String title) {
    Utils.songInfo = title;
    binding.trackName.setText(title);
  }

  /**
   * Updates the song album art.
   */
  @Override
  protected void onSongAlbumArtUpdated(String url) {
    // A null URL means there is no art for the current song, so the station logo is shown instead.
    if (url != null) {
      binding.stationLogoImageView.setVisibility(View.VISIBLE);
      Glide.with(this).load(url).into(binding.stationLogoImageView);
    } else {
      // Saving the logo URL as songAlbumArt makes onResume show the logo rather than stale art.
      Utils.songAlbumArt = mStation.getAttributes().getStationLogo();
      binding.stationLogoImageView.setVisibility(View.VISIBLE);
      Glide.with(this).load(mStation.getAttributes().getStationLogo()).into(binding.stationLogoImageView);
    }
  }

  // Wires the main buttons: close and open for the pinned card, the menu centre, share, play/pause
  // and go-live.
  private void onclick() {
    binding.fixedItemLayout.close.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        closeClick();
      }
    });
    binding.fixedItemLayout.fixedItemLayoutTwo.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        djPostClicked();
      }
    });
    binding.circleMenuCenter.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onMenuCenterClicked();
      }
    });
    binding.share.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onShareButtonClicked();
      }
    });
    binding.playPauseButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onPlayPauseButtonClicked();
      }
    });
    // Go-live behaves differently in radio mode and in podcast mode.
    binding.goLiveLayout.setOnClickListener(v -> onGoLiveButtonClicked());
  }

  // In radio mode it hides the prompt, restores the main play button and returns to the live
  // stream. In podcast mode it leaves podcast mode, restores the radio controls and logo, and
  // plays the station stream from the live edge.
  private void onGoLiveButtonClicked() {
    long recentPosition;
    // Read once, so the branch follows the mode at the moment of the tap.
    boolean isPodcastPlayPause = PreferencesManager.isPodcastPlayPause(this);

    // In radio mode, the podcast controls are swapped back only if they are showing.
    if (!isPodcastPlayPause) {
      binding.goLiveLayout.setVisibility(View.GONE);
      if (binding.playPausePodcastView.getVisibility() == View.VISIBLE) {
        binding.playPausePodcastView.setVisibility(View.GONE);
        binding.playPauseButton.setVisibility(View.VISIBLE);

      }
      goToLive();
    } else {
      // The logo is rebuilt because podcast playback may have replaced what the logo view shows.
      if (binding.playPausePodcastView.getVisibility() == View.VISIBLE) {
        binding.playPausePodcastView.setVisibility(View.GONE);
        binding.playPauseButton.setVisibility(View.VISIBLE);
        binding.goLiveLayout.setVisibility(View.GONE);
        setUpLogoView();

      }
      // Cleared before playing, so the playback callbacks go back to updating the radio controls.
      PreferencesManager.setPodcastPlayPause(this, false);
      // A position of -1 is passed to goToPlayPodcast along with the station stream URL.
      recentPosition = -1L;

      String url = mStation.getAttributes().getStream();
      goToPlayPodcast(url, recentPosition);
      // Drops the saved podcast selection so that onRestart does not resume it.
      TempDataHolder.getInstance().getIntPair().clear();

    }
  }

  // Hides the pinned chat card until onPinnedMessage shows it again.
  private void closeClick() {
    binding.fixedItemLayout.fixedItemLayoutTwo.setVisibility(View.GONE);
  }

  // Opens the action screen in chat mode through the icon-click intent, passing only the station
  // id.
  public void djPostClicked() {
    // Navigate to Chat
    startActivity(CircleMenuActionActivity.getCallingIntentWithIconClick(this, CircleMenuActionActivity.ACTION_CHAT, mStation.getId()));
  }

  // Toggles the circular menu. While it is open, the playback, go-live and share controls are
  // hidden.
  public void onMenuCenterClicked() {
    // Disabled until the animation listener re-enables it, so taps during an animation cannot
    // start a second toggle.
    binding.circleMenuCenter.setEnabled(false);
    if (mMenuExpanded) {
      collapseMenu();
      binding.circleMenuCenter.setImageResource(R.drawable.go);
      AnalyticsHelper.trackStationHideWheel(this, mStation.getId());
      // After closing, only the control that fits the current mode comes back.
      boolean isPlayPause = PreferencesManager.isPodcastPlayPause(this);
      if (!isPlayPause)
        binding.playPauseButton.setVisibility(View.VISIBLE);
      if (isPlayPause)
        binding.goLiveLayout.setVisibility(View.VISIBLE);

      binding.share.setVisibility(View.VISIBLE);

    } else {
      // Expansion finishes with a rotation, and only then is mMenuExpanded set.
      expandMenu();
      binding.circleMenuCenter.setImageResource(R.drawable.close);
      AnalyticsHelper.trackStationShowWheel(this, mStation.getId());
      // While the wheel is open, the playback, go-live and share controls are hidden. Closing it
      // restores play/pause only when no podcast is playing, and go-live only when one is.
      binding.playPauseButton.setVisibility(View.GONE);
      binding.goLiveLayout.setVisibility(View.GONE);
      binding.share.setVisibility(View.GONE);

    }
  }

  // Shares a plain-text invitation that contains the station name, the app name and the share
  // link, through the system chooser.
  public void onShareButtonClicked() {
    // The link comes from LibCore and is appended at the end of the message.
    String appLink = LibCore.getCore().getShareLink();
    AnalyticsHelper.trackStationShowShare(this, mStation.getId());
    Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
    sharingIntent.setType("text/plain");
    String shareBody = "Hey! I'm listening to " + mStation.getAttributes().getStationName() + " " + getString(R.string.
      app_name) + ". Join me " + appLink;
    sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
    startActivity(Intent.createChooser(sharingIntent, "Share"));
  }

  // Delegates to the base class with the current station, which plays or pauses it.
  public void onPlayPauseButtonClicked() {
    playOrPauseRadio(mStation);
  }

  // If the intent has no station extra, mStation stays null, and the station-specific setup in
  // onCreate is skipped.
  private void handleArgs() {
    Intent intent = getIntent();
    // The id is looked up in Realm. An unknown id gives null, which is passed on to setStation as
    // it is.
    if (intent.hasExtra(ARG_STATION)) {
      UsersMetadata station = RealmManager.realmManager().getStationById(intent.getStringExtra(ARG_STATION));
      mStation = station;
      setStation(station);
    }
  }

  // Switches to podcast controls and podcast mode. The play/pause tag starts as "play", meaning
  // audio is playing, so the first tap pauses.
  private void podcastViewVisible() {
    binding.playPausePodcastView.setVisibility(View.VISIBLE);
    binding.btnPlayPause.setImageResource(R.drawable.pause);
    binding.playPauseButton.setVisibility(View.GONE);
    binding.goLiveLayout.setVisibility(View.VISIBLE);
    // Podcast mode makes the radio playback callbacks leave the main controls alone.
    PreferencesManager.setPodcastPlayPause(this, true);
    // The tag holds the state that the next tap leaves: "play" pauses and "pause" plays.
    binding.btnPlayPause.setTag("play");
    binding.btnPlayPause.setOnClickListener(v -> {
      if (binding.btnPlayPause.getTag().equals("play")) {
        binding.btnPlayPause.setImageResource(R.drawable.play);
        binding.btnPlayPause.setTag("pause");
        pauseAudio();
      } else {
        binding.btnPlayPause.setImageResource(R.drawable.pause);
        binding.btnPlayPause.setTag("play");
        playOrPauseRadio(mStation);
      }
    });
    // Seeking forward and backward is handled by the base class.
    binding.btnForward.setOnClickListener(v -> {
      seekForward();
    });
    binding.btnPrevious.setOnClickListener(v -> {
      // The button first checks that the saved channel index is valid and that the channel has
      // episodes, and it returns early otherwise. Without that check, the get calls below could
      // fail.
      if (!Optional.ofNullable(podcastChannels)
          .filter(channels -> this.podcastPosition >= 0 && this.podcastPosition < channels.size())  // Check that the podcast index is valid
          .map(channels -> channels.get(this.podcastPosition))  // Get the channel at the podcast position
          .map(PodcastChannel::getEpisodes)  // Get the episodes directly from the PodcastChannel object
          .filter(episodes -> !episodes.isEmpty())  // Ensure there are episodes
          .isPresent()) {
        return;
      }

      // Step to the previous episode
      this.episodePosition = (this.episodePosition < Optional.ofNullable(podcastChannels)
          .map(channels -> channels.get(this.podcastPosition))
          .map(PodcastChannel::getEpisodes)
          .map(episodes -> episodes.size())
          .orElse(0) - 1) ? this.episodePosition + 1 : 0;  // Advance the index or wrap around to 0

      // By this point the index has moved up by one, wrapping to 0 at the last episode. For
      // example, with five episodes, index 2 becomes 3 and index 4 becomes 0. The episode at the
      // new index is then played from its saved position.
      Optional.ofNullable(podcastChannels)
          .map(channels -> channels.get(this.podcastPosition))  // Get the channel at the podcast position
          .map(PodcastChannel::getEpisodes)
          .filter(episodes -> this.episodePosition < episodes.size())  // Ensure episode index is valid
          .map(episodes -> episodes.get(this.episodePosition))  // Get previous episode
          .map(episode -> episode.getAudioUrl())  // Get previous episode's audio URL
          .filter(url -> !url.isEmpty())  // Ensure URL is not empty
          .ifPresent(audioUrl -> {
            // When there is no saved time for that URL, it plays from 0.
            long lastPlayedPosition = Optional.ofNullable(RealmManager.realmManager().getValueDataById(audioUrl))
                .map(PodcastTimeData::getTime)
                .orElse(0L);  // Default to 0 if no saved position is found
            goToNextPodcast(audioUrl, lastPlayedPosition);  // Play previous podcast with the last played position
          });
    });
    // Moves the index down by one and plays that episode. At index 0 it does nothing, so there is
    // no wrap-around in this direction. For example, index 3 becomes 2.
    binding.btnNext.setOnClickListener(v -> {
      // The index is only lowered when it is above 0.
      if (this.episodePosition > 0) {
        this.episodePosition--;  // Decrement if greater than 0
      } else {
        return;  // If episodePosition is 0, do nothing
      }

      // Get the next episode's URL
      String audioUrl = Optional.ofNullable(podcastChannels)
          .filter(channels -> this.podcastPosition < channels.size()) // Ensure the podcast index is within the channels
          .map(channels -> channels.get(this.podcastPosition)) // Get the channel based on podcast position
          .map(PodcastChannel::getEpisodes) // Get episodes list from the channel
          .filter(episodes -> this.episodePosition < episodes.size() && this.episodePosition >= 0) // Ensure valid index
          .map(episodes -> episodes.get(this.episodePosition)) // Get the episode based on episode position
          .map(episode -> episode.getAudioUrl()) // Extract the audio URL from the episode
          .orElse(""); // Fallback to an empty string if anything is missing

      // An empty URL, caused by a missing channel, a bad index or a missing URL, plays nothing.
      if (!audioUrl.isEmpty()) {
        // Retrieve the saved time data using the audioUrl
        PodcastTimeData timeData = RealmManager.realmManager().getValueDataById(audioUrl);
        long lastPlayedPosition;

        // Resumes from the saved position, or starts at 0 when none was saved.
        if (timeData != null) {
          // If time data exists, get the saved time
          lastPlayedPosition = timeData.getTime();
          goToNextPodcast(audioUrl, lastPlayedPosition);
        } else {
          // Play next podcast from the beginning if time data is null
          goToNextPodcast(audioUrl, 0L);
        }
      }
    });
    // Backward seek is handled by the base class.
    binding.btnBackward.setOnClickListener(view -> {
      seekReverse();
    });
  }

  // The reverse of podcastViewVisible for the visible controls, but it does not change the
  // podcast-mode preference.
  private void podcastViewInvisible() {
    binding.playPausePodcastView.setVisibility(View.GONE);
    binding.playPauseButton.setVisibility(View.VISIBLE);
    binding.goLiveLayout.setVisibility(View.GONE);
  }

  // The parameter shadows the field of the same name. The activation request carries the station
  // chat id and the user's JWT.
  private void implementedActiveUserApi(UsersMetadata mStation) {
    // The JWT is only read from the user meta when a user is logged in.
    String jwt = isUserLoggedIn ? RealmManager.realmManager().getUserMeta().getJwt() : "";
    if (isUserLoggedIn) {
      getPresenter().getUserActivate(this, new RequestActivateUser(mStation.getAttributes().getStationChatId(), jwt));
    }
  }

  // Resets the toolbar to a menu icon with no title, shows the favourite star where the toggles
  // allow, and wires the favourite and close buttons.
  private void setUpToolbar() {
    // Clears items left from an earlier station before the toolbar is set up again.
    binding.toolbar.getMenu().clear();
    Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
    Objects.requireNonNull(getSupportActionBar()).setHomeAsUpIndicator(R.drawable.ic_menu_white);
    Objects.requireNonNull(getSupportActionBar()).setDisplayShowTitleEnabled(false);
    binding.navHeader.userName.setVisibility(View.GONE);

    // The star is drawn only for aggregator apps or apps with favourites, and never for BigDeals.
    if (mGlobalAppToggle.isAgregator() || mGlobalAppToggle.isFavTabEnabled()) {
      if (!mStation.getId().equals("BigDeals")) {
        setStarIcon(mStation);
      }
    }
    // Stores the flipped favourite state first and then redraws the star, so both the icon and the
    // analytics branch see the new value.
    binding.favoriteIcon.setOnClickListener(v -> {
      RealmManager.realmManager().setFavorite(this,
        mStation, !mStation.getAttributes().isFavorite());
      setStarIcon(mStation);
      if (mStation.getAttributes().isFavorite()) {
        AnalyticsHelper.trackStationAddToFavorites(this, mStation.getId());
        AnalyticsHelper.formEventWithId(this, AnalyticsHelper.FAVORITE_SHOW_EVENT, mStation.getId());
        AnalyticsHelper.formEventTotalActvity(AnalyticsHelper.TOTAL_ACTIVITY_EVENT, AnalyticsHelper.STATION_FAV);
      } else {
        AnalyticsHelper.trackStationRemoveFromFavorites(this, mStation.getId());
      }
    });
    binding.closeIcon.setOnClickListener(v -> onBackPressed());
  }

  // Starts the marquee on the two name views and shows a filled or outlined star for the station's
  // favourite state. The filled case also logs an engagement event.
  private void setStarIcon(UsersMetadata mStation) {
    binding.stationSchoolName.setSelected(true); // for scrolling text
    binding.stationName.setSelected(true); // for scrolling text
    // The star is visible in both branches; only its image differs.
    if (mStation.getAttributes().isFavorite()) {
      binding.favoriteIcon.setImageResource(R.drawable.fx_star_filled);
      binding.favoriteIcon.setVisibility(View.VISIBLE);
      AnalyticsHelper.formEventEngUserSubEvent(AnalyticsHelper.ENGAGED_LISTENERS_EVENT, AnalyticsHelper.STATION_FAV, mStation.getAttributes().getStationName());
    } else {
      binding.favoriteIcon.setImageResource(R.drawable.fx_star_outline_white);
      binding.favoriteIcon.setVisibility(View.VISIBLE);
    }
  }


    // Sizes and centres the logo once the logo view has its size, then loads the image for the
    // station, either a bundled drawable for certain ids or the remote logo URL.
    private void setUpLogoView() {
        getIntent().getBooleanExtra(IS_PLAYING, false);
        // Size and center the station logo once the logo view has been laid out
        binding.logoView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Runs after layout, so the width and height are real sizes rather than 0.
                int width = binding.logoView.getWidth();
                int height = binding.logoView.getHeight();
                // The logo's side length is a fraction of the view width.
                float logoWidth = LogoView.LOGO_SIZE_PERCENTAGE * width * 0.63f;
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) binding.stationLogoImageView.getLayoutParams();
                layoutParams.height = (int) logoWidth;
                layoutParams.width = (int) logoWidth;
                // Centres the square on both axes. For example, a 300-pixel logo in a 1000 by 800
                // view gets margins of 350 on the left and 250 on top.
                layoutParams.setMargins((int) (width * 0.5f - logoWidth / 2), (int) (height * 0.5f - logoWidth / 2), 0, 0);
                binding.stationLogoImageView.setLayoutParams(layoutParams);
                // Both images share one LayoutParams object, so they always have the same size and
                // position.
                binding.stationLogoImageViewArt.setLayoutParams(layoutParams);

                if (mStation != null) {
                    // Matches exact station ids. Some cases use generated R.drawable ids; others
                    // find a drawable by name with getIdentifier, which returns 0 when the name is
                    // missing.
                    switch (mStation.getId()) {
                        case "TDUCK" -> {
                            int resId = getResources().getIdentifier("tduck_logo", "drawable", getPackageName());
                            Glide.with(binding.stationLogoImageView)
                                    .load(resId)
                                    .into(binding.stationLogoImageView);
                        }
                        case "HOT EASY" -> {
                            Glide.with(binding.stationLogoImageView)
                                    .load(R.drawable.easy)
                                    .into(binding.stationLogoImageView);
                        }
                        case "HOT CLUB" -> {
                            Glide.with(binding.stationLogoImageView)
                                    .load(R.drawable.club)
                                    .into(binding.stationLogoImageView);
                        }
                        case "HOT ROCK" -> {
                            Glide.with(binding.stationLogoImageView)
                                    .load(R.drawable.rock)
                                    .into(binding.stationLogoImageView);
                        }
                        case "HOT TREFFERS" -> {
                            Glide.with(binding.stationLogoImageView)
                                    .load(R.drawable.funk)
                                    .into(binding.stationLogoImageView);
                        }

                        case "Opry 100 Radio" -> {
                            Glide.with(binding.stationLogoImageView)
                                    .load(getResources().getIdentifier("opry_logo", "drawable", getPackageName()))
                                    .into(binding.stationLogoImageView);
                        }
                        case "KHKA Honolulu, HI" -> {
                            Glide.with(binding.stationLogoImageView)
                                    .load(R.drawable.cbs_logo)
                                    .into(binding.stationLogoImageView);
                        }
                        case "Hometown 1", "Hometown 2", "Hometown 3" -> {
                            int local_path = getResources().getIdentifier("small_logo", "drawable", getPackageName());
                            Glide.with(binding.stationLogoImageView)
                                    .load(local_path)
                                    .into(binding.stationLogoImageView);
                        }
                        case "Route 650" -> {
                            Glide.with(binding.stationLogoImageView)
                                    .load(getResources().getIdentifier("route",
                                            "drawable", getPackageName()))
                                    .into(binding.stationLogoImageView);
                        }

                        case "Legends of Country Radio" -> {
                            Glide.with(binding.stationLogoImageView)
                                    .load(getResources().getIdentifier("legends_of_country",
                                            "drawable", getPackageName()))
                                    .into(binding.stationLogoImageView);
                        }

                        case "HOT GOLD" -> {

                            int resId = getResources().getIdentifier("gold", "drawable", getPackageName());
                            Glide.with(binding.stationLogoImageView)
                                    .load(resId)
                                    .into(binding.stationLogoImageView);

                        }

                        case "TAVN Free-Form" -> {

                            int resId = context.getResources().getIdentifier("tavn_free_form", "drawable", context.getPackageName());

                            Glide.with(binding.stationLogoImageView)
                                    .load(resId)
                                    .into(binding.stationLogoImageView);

                        }
                        // Every other station loads its logo URL.
                        default -> {

                            Glide.with(NowPlayingActivity.this)
                                    .load(mStation.getAttributes().getStationLogo())
                                    .into(binding.stationLogoImageView);

                        }
                    }
                }
                // Removed after the first layout so that the sizing and loading run once.
                binding.logoView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    // Builds the circular menu as a map from drawable id to tag, in the order these checks run,
    // then positions the menu and its centre button after layout.
    private void setUpCircularMenu() {
        binding.circleMenuCenter.setImageResource(R.drawable.go);

        binding.circularMenu.setWillNotDraw(false);
        // Keys are drawable ids, so when two items use the same drawable, the later put replaces
        // the tag but keeps the first entry's position. For example, when both podcast toggles are
        // on, the podcast icon opens TAG_PODCAST_LINK.
        HashMap<Integer, String> pairs = new LinkedHashMap<>(7);

        // Each item is added only when its toggle is on. Some items also depend on the station id
        // or the app package.
        if (mGlobalAppToggle.isChatEnabled()) {
            pairs.put(R.drawable.chat, TAG_CHAT);
        }
        if (mGlobalAppToggle.isCalendarEnabled()) {
            pairs.put(R.drawable.calendar, TAG_CALENDAR);
        }

        if (mGlobalAppToggle.isWineCalendarEnabled()) {
            pairs.put(R.drawable.calendar_wave, TAG_WINE_CALENDAR);
        }

        if (mGlobalAppToggle.isPhoneEnabled()) {
            pairs.put(R.drawable.phone, TAG_PHONE);
        }

        if (mGlobalAppToggle.isInfoEnabled()) {
            pairs.put(R.drawable.info, TAG_INFO);
        }
        if (mGlobalAppToggle.isFacebookEnabled()) {
            pairs.put(R.drawable.facebook, TAG_FACEBOOK);
        }
        // This station id gets a TikTok item further down instead of Twitter.
        if (mGlobalAppToggle.isTwitterEnabled() && !mStation.getId().equals("kghfhd")) {
            if (getApplicationContext().getPackageName().equals("com.syrifen.knel")) {
                pairs.put(R.drawable.web_link_ic, TAG_TWITTER);
            } else {
                pairs.put(R.drawable.twitter, TAG_TWITTER);
            }
        }

        if (mGlobalAppToggle.isInstagramEnabled()) {
            if (getApplicationContext().getPackageName().equals("com.syrifen.knel")) {
                pairs.put(R.drawable.ic_shop_card, TAG_INSTAGRAM);
            } else {
                pairs.put(R.drawable.instagram, TAG_INSTAGRAM);
            }
        }

        if (mGlobalAppToggle.isPodcastsEnabled()) {
            if (getApplicationContext().getPackageName().equals("com.stone.radio")) {
                pairs.put(R.drawable.video, TAG_PODCAST);
            } else {
                pairs.put(R.drawable.ic_podcast_vector_24dp, TAG_PODCAST);
            }
        }

        // Reuses the podcast drawable, so it replaces TAG_PODCAST when both are present.
        if (mStation.getAttributes().isEnablePodcast()) {
            pairs.put(R.drawable.ic_podcast_vector_24dp, TAG_PODCAST_LINK);
        }
        if (mGlobalAppToggle.isWeatherEnabled()) {
            pairs.put(R.drawable.ic_weather_vector_24dp, TAG_WEATHER);
        }

        // One station id always gets the chart item, even with the toggle off.
        if (mGlobalAppToggle.isRadioEnabled() || mStation.getId().equals("ksrqfm")) {
            pairs.put(R.drawable.ic_radio_vector_24dp, TAG_RADIO_CHART);
        }
        if (mGlobalAppToggle.isYoutubeEnabled()) {
            pairs.put(R.drawable.youtube, TAG_YOUTUBE);
        }


        if (mGlobalAppToggle.isNewsEnabled()) {
            // Two packages use the news drawable, one adds a news icon from its own resources plus
            // the second news item, and the rest use the web-link icon.
            if (getApplicationContext().getPackageName().equals("com.federatedinteractive.mnc") || getApplicationContext().getPackageName().equals("com.syrifen.mediaOne")) {
                pairs.put(R.drawable.news, TAG_NEWS);
            } else {
                // For this package the news icon comes from the resources of LibCore's app id.
                if (getPackageName().equals("com.syrifen.ourhometown")) {
                    int id = 0;
                    Resources res = null;
                    try {
                        res = getPackageManager().getResourcesForApplication(LibCore.getCore().getAppId());
                    } catch (PackageManager.NameNotFoundException e) {
                    }
                    id = res.getIdentifier("ic_news", "drawable", LibCore.getCore().getAppId());
                    // getIdentifier returns 0 when the drawable is missing, and in that case no
                    // news item is added.
                    if (id != 0) {
                        pairs.put(id, TAG_NEWS);
                    }
                    // NEWS_TWO is added whether or not the icon above was found.
                    pairs.put(R.drawable.news, NEWS_TWO);
                } else {
                    pairs.put(R.drawable.web_link_ic, TAG_NEWS);
                }
            }
        }

        // Only this station id gets the TikTok item.
        if (mStation.getId().equals("kghfhd")) {
            pairs.put(R.drawable.tiktok, TAG_TIKTOK);
        }

        // This station id gets the shop item later, after the bob item, instead of here.
        if (mGlobalAppToggle.isShopEnabled() && !mStation.getId().equals("ksrx")) {
            pairs.put(R.drawable.ic_shop_card, TAG_SHOP);
        }

        if (mGlobalAppToggle.isTrafficEnabled()) {
            if (getApplicationContext().getPackageName().equals("com.federatedinteractive.mnc")) {
                pairs.put(R.drawable.cup, TAG_TRAFFIC);
            } else if (getApplicationContext().getPackageName().equals("com.syrifen.norfolkne")) {
                pairs.put(R.drawable.big, TAG_TRAFFIC);
            } else {
                pairs.put(R.drawable.ic_traffic, TAG_TRAFFIC);
            }
        }
        if (mGlobalAppToggle.isBlogEnabled()) {
            pairs.put(R.drawable.ic_blog, TAG_BLOG);
        }
        if (mGlobalAppToggle.isPlayerEnabled()) {
            pairs.put(R.drawable.ic_player, TAG_PLAYER);
        }

        // The stream drawable depends on the package. In one package only five station ids get the
        // item at all.
        if (mGlobalAppToggle.isStreamEnabled()) {
            if (getApplicationContext().getPackageName().equals("com.syrifen.fmtheriver")) {
                pairs.put(R.drawable.ic_stream_river, TAG_STREAM);
            } else if (getApplicationContext().getPackageName().equals("com.syrifen.medialogic")) {
                // Any other station id in that package gets no stream item.
                if (mStation.getId().equals("katr") ||
                        mStation.getId().equals("knec") ||
                        mStation.getId().equals("kftm") ||
                        mStation.getId().equals("krdz") ||
                        mStation.getId().equals("kstc")) {
                    pairs.put(R.drawable.sports, TAG_STREAM);
                }
            } else if (getApplicationContext().getPackageName().equals("com.syrifen.espnhonolulu.app")) {
                pairs.put(R.drawable.sports, TAG_STREAM);
            } else if (getApplicationContext().getPackageName().equals("com.a1051.player") || getApplicationContext().getPackageName().equals("com.syrifen.lakeland") || getApplicationContext().getPackageName().equals("com.wbgz.radioplayer")) {
                pairs.put(R.drawable.big, TAG_STREAM);
            } else {
                pairs.put(R.drawable.ic_stream, TAG_STREAM);
            }
        }
        // The item needs both the toggle and a usable number; the number stays empty when its
        // resource is missing.
        if (mGlobalAppToggle.isWhatsappEnable()) {
            // Both the literal text "null" and an empty number are rejected.
            if (!WHATSAPP_NUMBER.isEmpty() && !WHATSAPP_NUMBER.equals("null")) {
                pairs.put(R.drawable.ic_whatsapp, TAG_WHATSAPP);
            }
        }

        if (mGlobalAppToggle.ismIsDonationEnable()) {
            if (!DONATION_LINK.isEmpty() && !DONATION_LINK.equals("null")) {
                pairs.put(R.drawable.dollar, TAG_DONATION);
            }
        }

        // Added for this station id even when DONATION_LINK is empty.
        if (mStation.getId().equals("ksrqfm")) {
            pairs.put(R.drawable.dollar, TAG_DONATION);
        }

        // For this station id the bob and shop items are added together. The shop key was skipped
        // above, so it is placed here, after bob.
        if (mGlobalAppToggle.ismIsBobEnabled() && mStation.getId().equals("ksrx")) {
            pairs.put(R.drawable.bs_circle, TAG_BOB);
            pairs.put(R.drawable.ic_shop_card, TAG_SHOP);
        }
        if (mGlobalAppToggle.ismIsDealsEnable()) {
            pairs.put(R.drawable.big, TAG_DEALS);
        }
        if (mGlobalAppToggle.ismIsCornToggle()) {
            pairs.put(R.drawable.corn_krxt, TAG_CORN);
        }

        if (mGlobalAppToggle.ismIsEntertainmentToggle()) {
            pairs.put(R.drawable.entertainment_krxt, TAG_ENTERTAINMENT);
        }
        if (mGlobalAppToggle.ismIsSportsEnable()) {
            if (getPackageName().equals("com.syrifen.krxt.app")) {
                pairs.put(R.drawable.ic_football, TAG_SPORT);
            } else {
                pairs.put(R.drawable.sports, TAG_SPORT);
            }
        }

        // Hands over the finished map and sets this activity as the receiver for item taps.
        binding.circularMenu.setMenuItemsImages(pairs);
        binding.circularMenu.setMenuItemClickListener(this);

        // Once the player controls have been laid out, the menu's top margin is set so that its
        // centre lines up with the controls, measured from the bottom of the app bar.
        binding.playerControlView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int[] location = new int[2];
                binding.playerControlView.getLocationOnScreen(location);

                int[] locationOnScreenToolbar = new int[2];
                binding.toolbar.getLocationOnScreen(locationOnScreenToolbar);

                // For example, controls at y=900 with height 200, a radius of 400, a toolbar at
                // y=50 and an app bar of height 150 give 900 + 100 - 200 - 200 = 600.
                int topMarginCircularMenu = location[1]
                        + binding.playerControlView.getHeight() / 2
                        - binding.circularMenu.getRadius() / 2
                        - (locationOnScreenToolbar[1] + binding.appBarLayout.getHeight());

                FrameLayout.LayoutParams layoutParamsCircularMenu = (FrameLayout.LayoutParams) binding.circularMenu.getLayoutParams();
                layoutParamsCircularMenu.setMargins(0, topMarginCircularMenu, 0, 0);
                binding.circularMenu.setLayoutParams(layoutParamsCircularMenu);
                // Removed after the first pass so the margin is set once.
                binding.playerControlView.getViewTreeObserver().removeOnGlobalLayoutListener(this);


            }
        });


        // Places the centre button at the same top as positionView, relative to the bottom of the
        // app bar, and makes it a square as tall as positionView.
        binding.positionView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int[] locationOnScreenToolbar = new int[2];
                binding.toolbar.getLocationOnScreen(locationOnScreenToolbar);
                int[] locationOnScreen = new int[2];
                binding.positionView.getLocationOnScreen(locationOnScreen);

                int height = binding.positionView.getHeight();

                // For example, positionView at y=700 with a toolbar at y=50 and an app bar of 150
                // gives a margin of 500.
                int topMarginCircularMenuCenter = (locationOnScreen[1]
                        - (locationOnScreenToolbar[1] + binding.appBarLayout.getHeight()));

                var layoutParams = (FrameLayout.LayoutParams) binding.circleMenuCenter.getLayoutParams();
                layoutParams.setMargins(0, topMarginCircularMenuCenter, 0, 0);
                // Uses the height for both sides so the button stays square.
                layoutParams.width = height;
                layoutParams.height = height;
                binding.circleMenuCenter.setLayoutParams(layoutParams);

                binding.playerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });


    }


    // Applies the station's theme colour to the toolbar, the app bar, the player background, the
    // logo ring and the status bar, and fills in the school, station and track names.
    private void setUpData() {
        if (mStation != null) {
            var mStationAttributes = mStation.getAttributes();
            if (mStationAttributes != null) {
                // Color.parseColor throws IllegalArgumentException for text it cannot parse, so
                // the theme must be a colour string such as "#RRGGBB".
                int color = Color.parseColor(mStationAttributes.getStationTheme());
                binding.toolbar.setBackgroundColor(color);
                binding.appBarLayout.setBackgroundColor(color);
                binding.playerView.setBackgroundColor(color);

                binding.stationSchoolName.setText(mStationAttributes.getStationSchool());

                // BigDeals shows no station name.
                if (mStation.getId().equals("BigDeals")) {
                    binding.stationName.setText("");
                } else {
                    binding.stationName.setText(mStationAttributes.getStationName());

                }
                binding.trackName.setSelected(true);
                binding.trackName.setText(Objects.requireNonNullElseGet(Utils.songInfo, () -> mStation.getAttributes().getStationSchool() + " : " + mStation.getAttributes().getStationName()));
                binding.logoView.setProgressColor(color);

                // The status bar gets a darker variant of the theme colour.
                changeStatusBarColor(getDarkVariant(color));
            }
        }
    }

    // Creates an endless 30-second sweep of the logo ring from 0 to 360 degrees. Its listeners
    // keep the started and paused flags that the playback callbacks check.
    private void startProgressAnimation() {
        // The property name must match a setter on the logo view, because ObjectAnimator calls it
        // by that name.
        mProgressAnimation = ObjectAnimator.ofInt(binding.logoView, "progressAngle", 0, 360);
        // One full turn takes 30,000 ms; with linear timing that is 12 degrees per second.
        mProgressAnimation.setDuration(30000);
        mProgressAnimation.setInterpolator(new LinearInterpolator());
        mProgressAnimation.setRepeatMode(ValueAnimator.RESTART);
        mProgressAnimation.setRepeatCount(ValueAnimator.INFINITE);
        // Only the start event matters; it marks the animation as created so the callbacks resume
        // it later instead of making a new one.
        mProgressAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                mIsProgressAnimStarted = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // Pause and resume keep mIsProgressAnimPaused in step with the animator, so a second pause
        // or resume is skipped.
        mProgressAnimation.addPauseListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationPause(Animator animation) {
                super.onAnimationPause(animation);
                mIsProgressAnimPaused = true;
            }

            @Override
            public void onAnimationResume(Animator animation) {
                super.onAnimationResume(animation);
                mIsProgressAnimPaused = false;
            }
        });
        mProgressAnimation.start();
    }

    // Shrinks the menu from full size to nothing about its centre in 200 ms, then hides it,
    // re-enables the centre button and marks the menu as closed.
    private void collapseMenu() {
        // Both axes scale from 1 to 0, relative to the view's own centre.
        ScaleAnimation s = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        s.setInterpolator(new DecelerateInterpolator());
        s.setDuration(200);
        s.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // INVISIBLE rather than GONE, so the menu keeps its layout space and the margins
                // set earlier.
                binding.circularMenu.setVisibility(View.INVISIBLE);
                // Re-enabled only now, matching the disable in onMenuCenterClicked.
                binding.circleMenuCenter.setEnabled(true);
                mMenuExpanded = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        binding.circularMenu.startAnimation(s);
    }

    // Shows the menu and scales it up from nothing in 200 ms. When that ends, it rotates from
    // minus the menu's angle delay back to 0 over 300 ms, and only then marks the menu as open and
    // re-enables the centre button.
    private void expandMenu() {
        // Grows from 0 to 1 on both axes about the centre.
        ScaleAnimation s = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        s.setInterpolator(new AccelerateInterpolator());
        s.setDuration(200);
        s.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Starts turned back by the angle delay and ends at rest, so the items appear to
                // swing into place.
                RotateAnimation rotateAnimation = new RotateAnimation(-binding.circularMenu.getAngleDelay(), 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                rotateAnimation.setInterpolator(new DecelerateInterpolator());
                rotateAnimation.setDuration(300);
                // fillAfter keeps the final angle once the animation is over.
                rotateAnimation.setFillAfter(true);
                rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        binding.circleMenuCenter.setEnabled(true);
                        mMenuExpanded = true;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                binding.circularMenu.startAnimation(rotateAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Made visible before the animation starts so the scale-up can be seen.
        binding.circularMenu.setVisibility(View.VISIBLE);
        binding.circularMenu.startAnimation(s);
    }

    // Full opacity together with enabled; the matching disable below dims the button to 60
    // percent.
    private void enablePlayPauseButton() {
        binding.playPauseButton.setEnabled(true);
        binding.playPauseButton.setAlpha(1F);
    }

    // Used after a stream error, so the button cannot be tapped until playback restarts.
    private void disablePlayPauseButton() {
        binding.playPauseButton.setEnabled(false);
        binding.playPauseButton.setAlpha(0.6f);
    }

    // Matches the seek bar's range and position to the music stream and registers volumeObserver,
    // so that changes made elsewhere move the bar. Only drags by the user write the volume back.
    private void setUpVolumeBar() {
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Watches all system settings and their descendants, which includes volume changes. The
        // onStop call removes it again.
        this.getApplicationContext().getContentResolver().registerContentObserver(android.provider.Settings.System.CONTENT_URI, true, volumeObserver);
        int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // The bar's range is the stream's own steps, so progress values are volume indices, not
        // percentages.
        binding.seekBar.setMax(maxVolume);
        binding.seekBar.setProgress(currentVolume);
        binding.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Changes made in code, such as the observer's setProgress, have fromUser false,
                // so they do not set the volume again.
                if (fromUser) {
                    // The flag means no sound or vibration is played when the volume changes.
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    // Inflates one result row: the title, "N%" and two weighted bars whose widths split the row in
    // proportion. For example, 30 percent gives weights of 30 and 70.
    private View createPollAnsweredView(int percentage, String title) {
        View view = LayoutInflater.from(this).inflate(R.layout.poll_already_voted_layout, null, false);
        TextView pollItemTitle = view.findViewById(R.id.item_title);
        TextView pollPercentage = view.findViewById(R.id.percentage);
        pollItemTitle.setText(title);
        pollPercentage.setText(percentage + "%");
        // Width 0 with a weight lets the LinearLayout share the row between the dark and light
        // parts.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, percentage);
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 100 - percentage);

        view.findViewById(R.id.percentage_dark).setLayoutParams(lp);
        view.findViewById(R.id.percentage_light).setLayoutParams(lp1);
        return view;
    }

    // Finds the answer with the same id as the poll item and returns its rounded share of votes.
    // It returns 0 when there are no votes or no answer matches.
    private int calcPercentage(Datum_ pollItem, List<Answer> answers, double votes) {
        int percentage;
        // Guards the division. An empty answer list totals 0, so every row shows 0 percent.
        if (votes == 0) return 0;
        for (Answer answer : answers) {
            if (answer.getId() == pollItem.getId()
            ) {
                // For example, 3 of 8 votes gives 37.5, which rounds to 38. Each row is rounded on
                // its own, so three rows at 1 of 3 show 33 each and total 99.
                percentage = (int) Math.round(100 * (answer.getVotesCount() / votes));
                return percentage;
            }
        }
        return 0;
    }

    // Returns the id of the first answer flagged as the user's. It returns NO_VOTED when none is
    // flagged, or when the list is empty.
    private int userAlreadyVoted(List<Answer> answers) {
        for (Answer answer : answers
        ) {
            if (answer.isUserAnswered()) {
                return answer.getId();
            }
        }
        // Reached only when no answer is flagged.
        return NO_VOTED;
    }

    // Toggles the poll card with its tag: "arrow_up" means collapsed, "arrow_down" means expanded,
    // and "close" means the results are shown with a close button. The tag must be set before the
    // first click, because it is read without a null check.
    private void handlePollOnClick() {
        binding.pollViewLayout.pollView.setOnClickListener(view -> {
            // Any tag other than "arrow_up", including "close", takes the collapse branch.
            if (view.getTag().toString().equalsIgnoreCase("arrow_up")) {
                binding.pollViewLayout.answersContainer.setVisibility(View.VISIBLE);
                view.setTag("arrow_down");
                // Expanding the poll collapses an open contest card, unless the contest is showing
                // its good-luck message.
                if ((binding.contestViewLayout.contestView.getTag().equals("arrow_down") || binding.contestViewLayout.contestView.getTag().equals("close")) && binding.contestViewLayout.goodLuckText.getVisibility() == View.GONE) {
                    if (binding.contestViewLayout.enterToWin.getText().equals(getString(R.string.enter_to_win))) {
                        binding.contestViewLayout.contestPrize.setVisibility(View.VISIBLE);
                        binding.contestViewLayout.contestPrize.setSingleLine(true);
                        binding.contestViewLayout.enterContestButton.setVisibility(View.GONE);
                    } else {
                        binding.contestViewLayout.contestAnswersContainer.setVisibility(View.GONE);
                    }
                    AnalyticsHelper.trackContestCollapse(this, mStation.getId());
                    binding.contestViewLayout.contestExpand.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.poll_arrow_down));
                    binding.contestViewLayout.contestView.setTag("arrow_up");
                }
                // Once results are shown, the expand arrow becomes a close button.
                if (checkPollsAnswer) {
                    setPollCloseButton();
                } else {
                    binding.pollViewLayout.pollExpand.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.poll_arrow_up));
                }
            } else {
                // Makes the expand icon unclickable, which turns off the close-button action until
                // the card is expanded again.
                binding.pollViewLayout.pollExpand.setClickable(false);
                binding.pollViewLayout.answersContainer.setVisibility(View.GONE);
                AnalyticsHelper.trackPollCollapse(this, mStation.getId());
                binding.pollViewLayout.pollExpand.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.poll_arrow_down));
                view.setTag("arrow_up");
            }
        });
    }

    // Sets the contest card's toggle. A contest with questions shows and hides its answer list; an
    // entry-only contest shows the full prize and the enter button when expanded and a one-line
    // prize when collapsed. Precondition: mContestInfo holds at least one datum.
    private void handleContestOnClick() {
        // Only the first datum is read, so the first entry is treated as the current contest.
        if (mContestInfo.getData().get(0).getAttributes().hasQuestions()) {
            binding.contestViewLayout.contestView.setOnClickListener(view -> {
                if (view.getTag().toString().equalsIgnoreCase("arrow_up")) {
                    // Opening the contest collapses an open poll card unless the good-luck text is
                    // showing.
                    if ((binding.pollViewLayout.pollView.getTag().equals("arrow_down") || binding.pollViewLayout.pollView.getTag().equals("close")) && binding.contestViewLayout.goodLuckText.getVisibility() == View.GONE) {
                        binding.pollViewLayout.answersContainer.setVisibility(View.GONE);
                        AnalyticsHelper.trackPollCollapse(this, mStation.getId());
                        binding.pollViewLayout.pollExpand.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.poll_arrow_down));
                        binding.pollViewLayout.pollView.setTag("arrow_up");
                    }
                    view.setTag("arrow_down");
                    binding.contestViewLayout.contestAnswersContainer.setVisibility(View.VISIBLE);
                    // After a vote, expanding shows the close button instead of the up arrow.
                    if (checkContestsAnswer) {
                        setContestCloseButton();
                        AnalyticsHelper.trackContestExpandVoting(this, mStation.getId());
                    } else {
                        binding.contestViewLayout.contestExpand.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.poll_arrow_up));
                        AnalyticsHelper.trackContestExpandResults(this, mStation.getId());
                    }
                } else {
                    binding.contestViewLayout.contestAnswersContainer.setVisibility(View.GONE);
                    AnalyticsHelper.trackContestCollapse(this, mStation.getId());
                    binding.contestViewLayout.contestExpand.setClickable(false);
                    binding.contestViewLayout.contestExpand.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.poll_arrow_down));
                    view.setTag("arrow_up");
                }
            });
        } else {
            // Entry-only contest: there is no answer list, only the prize text and the enter
            // button.
            binding.contestViewLayout.contestView.setOnClickListener(view -> {
                if (view.getTag().toString().equalsIgnoreCase("arrow_up")) {
                    if ((binding.pollViewLayout.pollView.getTag().equals("arrow_down") || binding.pollViewLayout.pollView.getTag().equals("close")) && binding.contestViewLayout.goodLuckText.getVisibility() == View.GONE) {
                        binding.pollViewLayout.answersContainer.setVisibility(View.GONE);
                        AnalyticsHelper.trackPollCollapse(this, mStation.getId());
                        binding.pollViewLayout.pollExpand.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.poll_arrow_down));
                        binding.pollViewLayout.pollView.setTag("arrow_up");
                    }
                    view.setTag("arrow_down");
                    // Expanding lets the prize wrap over several lines.
                    binding.contestViewLayout.contestPrize.setVisibility(View.VISIBLE);
                    binding.contestViewLayout.contestPrize.setSingleLine(false);
                    binding.contestViewLayout.enterContestButton.setVisibility(View.VISIBLE);
                    binding.contestViewLayout.contestExpand.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.poll_arrow_up));
                    AnalyticsHelper.trackContestExpandResults(this, mStation.getId());
                } else {
                    // Collapsing keeps the prize visible, but on a single line.
                    AnalyticsHelper.trackContestCollapse(this, mStation.getId());
                    binding.contestViewLayout.contestPrize.setVisibility(View.VISIBLE);
                    binding.contestViewLayout.contestPrize.setSingleLine(true);
                    binding.contestViewLayout.enterContestButton.setVisibility(View.GONE);
                    binding.contestViewLayout.contestExpand.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.poll_arrow_down));
                    view.setTag("arrow_up");
                }
            });
        }
    }

    // Returns a listener whose view tag decides what is sent. An answer, a Datum_, sends a poll
    // response when isPoll is true. A contest, a Datum, sends a contest entry. A vote is logged in
    // every case.
    public View.OnClickListener contestItemClick(boolean isPoll) {
        return view -> {
            // Question contests tag their answer buttons with Datum_, while entry-only contests
            // tag the enter button with the Datum.
            if (view.getTag() instanceof Datum_) {
                Datum_ pollItem = (Datum_) view.getTag();
                // With a Datum_ tag and isPoll false, nothing is sent, but the vote is still
                // logged below.
                if (isPoll) {
                    getPresenter().sendPollResponse(this, pollItem, mContestInfo, pollId);
                }

            } else {
                // Any tag that is not a Datum_ is cast to Datum, so other tag types would throw
                // ClassCastException.
                Datum pollItem = (Datum) view.getTag();
                getPresenter().sendEnterPollContestResponse(this, pollItem, mContestInfo, mStation, pollId);

            }
            AnalyticsHelper.trackContestVote(this, mStation.getId());

        };

    }

    // Each answer button carries its Datum_ as the tag, and the tap sends that answer for
    // mPollInfo under the current pollId.
    public View.OnClickListener pollItemClick() {
        return view -> {
            Datum_ pollItem = (Datum_) view.getTag();
            AnalyticsHelper.trackPollVote(this, mStation.getId());
            getPresenter().sendPollResponse(this, pollItem, mPollInfo, pollId);
        };
    }


    // Signed-out users who tap an answer get the sign-in or sign-up dialog instead of voting.
    private View.OnClickListener pollItemLoggedOutClick() {
        return view -> showAuthDialog();
    }

    // Either choice opens the auth screen and then closes this activity, so returning starts it
    // again.
    private void showAuthDialog() {
        PopupUtils.showChatAuthDialog(this, new PopupUtils.ChatAuthDialogActionListener() {
            @Override
            public void onSignUpClicked() {
                NavigationManager.getInstance().sendToSignUp(NowPlayingActivity.this);
                // finish runs after navigation has been requested, so the auth screen replaces
                // this one.
                finish();
            }

            @Override
            public void onSignInClicked() {
                NavigationManager.getInstance().sendToSignIn(NowPlayingActivity.this, "null");
                finish();
            }
        });
    }

    // Shows the poll card. The question comes from the last datum without a contest id, since each
    // such datum overwrites the text.
    private void showPollView(APIResponsePollInfo pollInfo) {
        binding.pollViewLayout.pollView.setVisibility(View.VISIBLE);
        // Contest entries, which have a contest id, are skipped.
        for (Datum polls : pollInfo.getData()
        ) {
            if (polls.getAttributes().getContestId() == null) {
                binding.pollViewLayout.pollQuestion.setText(polls.getAttributes().getTitle());
            }
        }
        binding.pollViewLayout.pollExpand.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.poll_arrow_down));
    }

    // Shows the contest card, counts its measured height into height once it is laid out, and sets
    // the prize from the first datum.
    private void showContestView(APIResponsePollInfo contestInfo) {
        // Made visible before the listener is added, so the next layout pass measures it.
        binding.contestViewLayout.contestView.setVisibility(View.VISIBLE);
        binding.contestViewLayout.contestView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The height field counts the contest card exactly once. On the first
                        // layout the measured height is added. On a later one the old contestCardHeight is
                        // taken out before the new one goes in. For example, a height of 100 with
                        // a 50-pixel card gives 150, and if the card is later measured at 70 it
                        // gives 150 - 50 + 70 = 170.
                        if (contestCardHeight == 0) {
                            contestCardHeight = binding.contestViewLayout.contestView.getHeight();
                            height += contestCardHeight;
                        } else {
                            height -= contestCardHeight;
                            contestCardHeight = binding.contestViewLayout.contestView.getHeight();
                            height += contestCardHeight;
                        }
                        Log.d("contestht", "two" + contestCardHeight);
                        binding.contestViewLayout.contestView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
        // The prize always comes from the first datum, just as the contest checks use it.
        binding.contestViewLayout.contestPrize.setText(contestInfo.getData().get(0).getAttributes().getPrize());
        binding.contestViewLayout.contestExpand.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.poll_arrow_down));

    }

    // Shows a poll with signed-out answer buttons, unless the user has closed this poll before.
    // The closed check uses the first datum's id, and the question uses the last datum with no
    // contest id.
    @Override
    public void setUpPollInfoLoggedOut(APIResponsePollInfo pollInfo) {
        SharedPreferences appSharedPref = PreferencesManager.getSharedPreferences(this);
        // Ids of polls closed with the close button. closePoll adds to this set.
        Set<String> closePollSet = appSharedPref.getStringSet("com.syrifen.CLOSE_POLLS", new HashSet<>());
        // Ids are compared as text, the same as closePoll stores them, for example "42".
        if (!closePollSet.contains(String.valueOf(pollInfo.getData().get(0).getId()))) {
            mPollInfo = pollInfo;
            Datum datum = null;
            // The last non-contest datum wins when there are several.
            for (Datum polls : pollInfo.getData()
            ) {
                if (polls.getAttributes().getContestId() == null) {
                    datum = polls;
                }
            }
            if (datum != null) {
                showPollView(pollInfo);
                setupPollInfoNotVoted(datum, false);
                handlePollOnClick();
                // pollId is set only when a poll datum was found.
                pollId = String.valueOf(datum.getId());
            }
        }
    }

    // Opens the store's update flow four seconds after the check succeeds, posting through
    // mHandler. The result returns to onActivityResult under MY_REQUEST_CODE.
    private void startUpdate(AppUpdateInfo appUpdateInfo, int mode) {
        // The delay runs on mHandler, so the flow starts on that handler's thread.
        mHandler.postDelayed(() -> {
            try {
                appUpdateManager.startUpdateFlowForResult(
                    appUpdateInfo,
                    mode,
                    this,
                    MY_REQUEST_CODE);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        }, 4000);
    }

    // Install state updates: once a download completes, the restart snackbar is shown; a cancel is
    // only logged.
    @Override
    public void onStateUpdate(InstallState state) {
        if (state.installStatus() == InstallStatus.DOWNLOADED) {
            flexibleUpdateDownloadCompleted();
        } else if (state.installStatus() == InstallStatus.CANCELED) {
            Log.e("NowPlayingActivity", "onStateUpdate: Canceled");
        }
    }

    // Shows a snackbar that stays until acted on; its RESTART action calls completeUpdate, which
    // installs the downloaded update.
    private void flexibleUpdateDownloadCompleted() {
        Snackbar snackbar =
            Snackbar.make(findViewById(R.id.playerView), "An update has just been downloaded.", Snackbar.LENGTH_INDEFINITE);
        // completeUpdate restarts the app to finish the install.
        snackbar.setAction("RESTART", view -> appUpdateManager.completeUpdate());
        snackbar.setActionTextColor(Color.WHITE);
        snackbar.show();
    }


    // Signed-out contest setup. mContestInfo is stored even when the argument is null. A contest
    // the user has not closed is shown with signed-out buttons; entry-only contests, and closed
    // ones, also load their poll.
    @Override
    public void setUpContestInfoLoggedOut(APIResponsePollInfo contestPollInfo) {
        // Ids of contests closed with the close button, compared as text.
        Set<String> closedContests = PreferencesManager.getSharedPreferences(this).getStringSet("com.syrifen.CLOSED_CONTESTS", new HashSet<>());
        // Stored before the null check, so a null argument clears the current contest.
        mContestInfo = contestPollInfo;
        if (contestPollInfo != null) {
            if (!closedContests.contains(String.valueOf(contestPollInfo.getData().get(0).getId()))) {
                showContestView(contestPollInfo);
                contestPollInfo.getData().get(0).getAttributes().hasQuestions();
                // An entry-only contest has no questions, so the separate poll is loaded with the
                // contest's id as pollId.
                if (!contestPollInfo.getData().get(0).getAttributes().hasQuestions()) {
                    pollId = String.valueOf(mContestInfo.getData().get(0).getId());
                    // When the flag is false, poll data is fetched for pollId. When it is true,
                    // the presenter is asked to supply its local poll data.
                    if (!Utils.isPollListImplemented) {
                        getPresenter().getPollData(this, mStation, String.valueOf(pollId));
                    } else {
                        getPresenter().setPollData(this);
                    }
                }
                setupContestInfoNotVoted(contestPollInfo.getData().get(0), false);
                handleContestOnClick();
            } else {
                // A closed contest still sets pollId and loads poll data, so the poll card can
                // appear without it.
                pollId = String.valueOf(contestPollInfo.getData().get(0).getId());
                if (!Utils.isPollListImplemented) {
                    getPresenter().getPollData(this, mStation, String.valueOf(pollId));
                } else {
                    getPresenter().setPollData(this);
                }

            }
        }
    }


    // Signed-in poll setup from a poll and the user's answers. It shows results if the user voted,
    // and answer buttons if not, unless this poll has been closed.
    @Override
    public void setUpLoggedInUser(APIResponseGetMyAnswer myAnswer, APIResponsePollInfo pollInfo) {
        // The closed check uses the first datum's id, as in every other closed-poll check.
        Set<String> closedPolls = PreferencesManager.getSharedPreferences(this).getStringSet("com.syrifen.CLOSE_POLLS", new HashSet<>());
        if (!closedPolls.contains(String.valueOf(pollInfo.getData().get(0).getId()))) {
            mPollInfo = pollInfo;
            this.myAnswer = myAnswer;
            Datum pollDatum = null;
            // As elsewhere, the last datum without a contest id becomes the poll.
            for (Datum datum : pollInfo.getData()) {
                {
                    if (datum.getAttributes().getContestId() == null)
                        pollDatum = datum;
                }
            }
            if (pollDatum != null) {
                showPollView(pollInfo);
                handlePollOnClick();
                // A null myAnswer means a total of 0 and NO_VOTED, so the not-voted buttons are
                // drawn.
                double calTotal = myAnswer == null ? 0 : calTotalVotes(myAnswer.getMeta().getAnswers());
                int answerVotedId = myAnswer == null ? NO_VOTED : userAlreadyVoted(myAnswer.getMeta().getAnswers());
                // A result of 0 means the user has not voted, or no answer of theirs is known. Any
                // other value is the id of the answer they chose.
                if (answerVotedId == NO_VOTED) {
                    setupPollInfoNotVoted(pollDatum, true);
                } else {
                    // The total is the sum of votes over the user's answer list, and each row's
                    // share is taken from that list.
                    setUpPollInfoYesVotedNew(answerVotedId, pollInfo, myAnswer.getMeta().getAnswers(), calTotal);
                }
            }
        }
    }

    // Rebuilds the results list: a header row, then one row per answer with its percentage, with
    // the user's choice drawn in the highlight colour. It then marks the poll as answered so
    // expanding shows the close button.
    private void setUpPollInfoYesVotedNew(int answerVotedId, APIResponsePollInfo pollInfo, RealmList<Answer> answeredPolls, double calTotal) {
        binding.pollViewLayout.pollItemsPreVote.setVisibility(View.GONE);
        // Clears old rows so a redraw does not duplicate them.
        binding.pollViewLayout.pollItemsAfterVote.removeAllViews();
        View headers = LayoutInflater.from(this).inflate(R.layout.poll_already_voted_headers, null, false);
        binding.pollViewLayout.pollItemsAfterVote.addView(headers);
        Datum pollData = null;
        for (Datum datum : pollInfo.getData()) {
            {
                if (datum.getAttributes().getContestId() == null)
                    pollData = datum;
            }
        }
        if (pollData == null)
            return;
        binding.pollViewLayout.pollQuestion.setText(pollData.getAttributes().getTitle());
        // Rows follow the order of the poll's answers, not the order of the vote data.
        for (Datum_ answers : pollData.getRelations().getAnswers().getData()) {
            View answerView = createPollAnsweredView(calcPercentage(answers, answeredPolls, calTotal), answers.getAttributes().getTitle());
            // The highlight matches on answer id.
            if (answerVotedId == answers.getId()) {
                View answeredPluss = answerView.findViewById(R.id.percentage_dark);
                answeredPluss.setBackgroundColor(ContextCompat.getColor(this, R.color.poll_already_answered_mine));
            }
            binding.pollViewLayout.pollItemsAfterVote.addView(answerView);
        }
        // From now on, handlePollOnClick shows the close button when the card is expanded.
        checkPollsAnswer = true;
        binding.pollViewLayout.pollItemsAfterVote.setVisibility(View.VISIBLE);
    }

    // Shows poll results straight from pollInfo. It picks the first datum whose state equals 2 and
    // has no contest id, and does nothing if none matches.
    @Override
    public void setUpLoggedInUser(APIResponsePollInfo pollInfo) {
        this.mPollInfo = pollInfo;
        Datum pollData = null;
        // Unlike the other loops, this one stops at the first match.
        for (Datum datum : pollInfo.getData()) {
            {
                // Both conditions must hold, so a poll with any other state value is not shown
                // here.
                if (datum.getAttributes().getState() == 2 && datum.getAttributes().getContestId() == null) {
                    pollData = datum;
                    break;
                }
            }
        }
        if (pollData != null) {
            binding.pollViewLayout.pollView.setVisibility(View.VISIBLE);
            binding.pollViewLayout.pollExpand.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.poll_arrow_down));
            handlePollOnClick();
            // The total and the user's choice both come from pollInfo's own meta answers.
            double calTotal = calTotalVotes(pollInfo.getMeta().getAnswers());
            int answerVotedId = userAlreadyVoted(pollInfo.getMeta().getAnswers());
            setUpPollInfoYesVoted(answerVotedId, pollInfo, calTotal);
            // setUpPollInfoYesVoted draws rows for its own choice of datum, the last one without a
            // contest id. The rows are then cleared and rebuilt from the state-2 datum found
            // above.
            binding.pollViewLayout.pollItemsPreVote.setVisibility(View.GONE);
            binding.pollViewLayout.pollItemsAfterVote.removeAllViews();
            View headers = LayoutInflater.from(this).inflate(R.layout.poll_already_voted_headers, null, false);
            binding.pollViewLayout.pollItemsAfterVote.addView(headers);
            binding.pollViewLayout.pollQuestion.setText(pollData.getAttributes().getTitle());
            // Percentages are computed against the same meta answers and the same total.
            for (Datum_ answers : pollData.getRelations().getAnswers().getData()) {
                View answerView = createPollAnsweredView(calcPercentage(answers, pollInfo.getMeta().getAnswers(), calTotal), answers.getAttributes().getTitle());
                if (answerVotedId == answers.getId()) {
                    View answeredPluss = answerView.findViewById(R.id.percentage_dark);
                    answeredPluss.setBackgroundColor(ContextCompat.getColor(this, R.color.poll_already_answered_mine));
                }
                binding.pollViewLayout.pollItemsAfterVote.addView(answerView);
            }
            checkPollsAnswer = true;
            binding.pollViewLayout.pollItemsAfterVote.setVisibility(View.VISIBLE);
        }
    }


    // Signed-in contest setup. The card shows results when the user has an answer, has entered, or
    // answerId is not -1, and shows buttons otherwise. Poll data is then loaded in every case.
    // Callers pass -1 when they have no answer id.
    @Override
    public void setUpContestLoggedInUser(APIResponseGetMyAnswer myAnswer, APIResponsePollInfo pollInfo, int answerId) {
        Set<String> closedContest = PreferencesManager.getSharedPreferences(this).getStringSet("com.syrifen.CLOSED_CONTESTS", new HashSet<>());
        // With a null pollInfo, nothing is drawn, but poll data is still requested with the
        // existing pollId.
        if (pollInfo != null) {
            // Closed contests still set pollId, but are not drawn.
            if (!closedContest.contains(String.valueOf(pollInfo.getData().get(0).getId()))) {
                mContestInfo = pollInfo;
                this.myAnswer = myAnswer;
                showContestView(pollInfo);
                // && binds tighter than ||, so a non-null myAnswer with a recorded choice is one
                // condition, and entry or an answerId other than -1 are the others.
                if (myAnswer != null && userAlreadyVoted(myAnswer.getMeta().getAnswers()) != NO_VOTED
                        || hasUserEnteredContest(pollInfo) || answerId != -1) {
                    // By default the total is the number of users who entered. Contests with
                    // questions use the stored answer's vote total instead, for example three
                    // answers with 2, 5 and 3 votes give 10.
                    double calTotal = pollInfo.getData().get(0).getRelations().getUsers().getData().size();
                    // Only question contests with a known answer switch the total from the count
                    // of entered users to the sum of answer votes.
                    if (myAnswer != null && pollInfo.getData().get(0).getAttributes().hasQuestions()) {
                        calTotal = calTotalVotes(myAnswer.getMeta().getAnswers());
                        // The user's answers are copied into the contest's meta so that
                        // calcPercentage reads them.
                        try {
                            pollInfo.getMeta().setAnswers(myAnswer.getMeta().getAnswers());
                        } catch (Exception e) {
                            // If setting the answers throws, the meta is written to Realm under
                            // CONTEST_LIST and the contest is re-read from there.
                            RealmManager.realmManager().updateContestData(myAnswer.getMeta(), NowPlayingPresenter.CONTEST_LIST);
                            pollInfo = RealmManager.realmManager().getContestData(NowPlayingPresenter.CONTEST_LIST);
                        }
                    }
                    // With no answers, an empty list is passed, so no row is highlighted.
                    setUpContestInfoYesVoted(userAlreadyVoted(myAnswer == null ? new ArrayList<>() : myAnswer.getMeta().getAnswers()), pollInfo, calTotal);
                } else {
                    // Signed-in buttons, so taps send votes or entries instead of opening the auth
                    // dialog.
                    setupContestInfoNotVoted(pollInfo.getData().get(0), true);
                }
                // The contest id becomes pollId before the poll data request below.
                pollId = String.valueOf(pollInfo.getData().get(0).getId());
                handleContestOnClick();
            } else {
                // Keeps pollId pointing at the closed contest so the poll request still has an id.
                pollId = String.valueOf(pollInfo.getData().get(0).getId());
            }
        }
        // Runs for every call, even when pollInfo is null or closed, so the poll card is always
        // refreshed.
        if (!Utils.isPollListImplemented) {
            getPresenter().getPollData(this, mStation, String.valueOf(pollId));
        } else {
            getPresenter().setPollData(this);
        }
    }

    // True when the contest's user list holds the logged-in user's username. Precondition: a user
    // is stored, because getUser's result is used without a null check.
    private boolean hasUserEnteredContest(APIResponsePollInfo pollInfo) {
        ApiResponseActivateData user = RealmManager.realmManager().getUser();
        // A missing user relation counts as not entered.
        return pollInfo.getData().get(0).getRelations().getUsers() != null && pollInfo.getData().get(0).getRelations().getUsers().getData().contains(user.getAttributes().getUsername());
    }


    // Posted to mHandler. The refetch uses the current pollId, not the stopped datum.
    @Override
    public void onPollStopped(Datum datum) {
        // The datum is passed along, but handlePolls ignores it.
        mHandler.post(() -> handlePolls(datum));
    }

    // Both contest start and end reload the contest data from the presenter.
    @Override
    public void onContestEndedListener(Datum datum) {
        mHandler.post(() -> {
            handleContest();
        });
    }

    // Same reload as the end event, so a new contest replaces the card.
    @Override
    public void onContestStartedListener(Datum datum) {
        mHandler.post(() -> {
            handleContest();
        });
    }

    // Applies a live update to the shown contest or poll: the first datum is replaced, saved to
    // Realm, and the card is redrawn. The login state is read fresh on each event.
    @Override
    public void onContestUpdateListener(Datum datum) {
        mHandler.post(() -> {
            // The update must be of type "contest" and match the first contest datum's id.
            // Otherwise the poll branch is tried.
            if (mContestInfo != null && datum.getType().equals("contest") && mContestInfo.getData().get(0).getId() == datum.getId()) {
                mContestInfo.getData().set(0, datum);
                // Saves the updated contest under CONTEST_LIST, so the cached copy that
                // handlePolls can reuse stays current.
                RealmManager.realmManager().savePollData(mContestInfo, NowPlayingPresenter.CONTEST_LIST);
                // Asked on every event, so a logout since the last resume is seen here.
                if (RealmManager.realmManager().isUserLoggedIn()) {
                    if (myAnswer == null) {
                        setupContestInfoNotVoted(datum, true);
                    } else {
                        int answerId = userAlreadyVoted(myAnswer.getMeta().getAnswers());
                        double calTotal = calTotalVotes(myAnswer.getMeta().getAnswers());
                        if (answerId == NO_VOTED) {
                            setupContestInfoNotVoted(datum, true);
                        } else {
                            setUpContestInfoYesVoted(answerId, mContestInfo, calTotal);
                        }
                    }
                } else {
                    setUpContestInfoLoggedOut(mContestInfo);
                }
            } else if (mPollInfo != null && mPollInfo.getData().get(0).getId() == datum.getId()) {
                // The poll branch does not check the type; a matching id is enough.
                mPollInfo.getData().set(0, datum);
                RealmManager.realmManager().savePollData(mPollInfo, NowPlayingPresenter.POLL_LIST);
                if (RealmManager.realmManager().isUserLoggedIn()) {
                    if (myAnswer == null) {
                        setupPollInfoNotVoted(datum, true);
                    } else {
                        int answerId = userAlreadyVoted(myAnswer.getMeta().getAnswers());
                        double calTotal = calTotalVotes(myAnswer.getMeta().getAnswers());
                        if (answerId == NO_VOTED) {
                            setupPollInfoNotVoted(datum, true);
                        } else {
                            setUpPollInfoYesVoted(answerId, mPollInfo, calTotal);
                        }
                    }
                } else {
                    setUpPollInfoLoggedOut(mPollInfo);
                }
            }
        });
    }

    // Same handling as onContestUpdateListener, but nothing is saved to Realm, and the cached
    // isUserLoggedIn field decides between signed-in and signed-out drawing.
    @Override
    public void onPollUpdated(Datum datum) {
        mHandler.post(() -> {
            // Only the first datum of each list is compared and replaced.
            if (mContestInfo != null && datum.getType().equals("contest") && mContestInfo.getData().get(0).getId() == datum.getId()) {
                mContestInfo.getData().set(0, datum);
                // This cached flag is refreshed in onResume and cleared on logout.
                if (isUserLoggedIn) {
                    if (myAnswer == null) {
                        setupContestInfoNotVoted(datum, true);
                    } else {
                        int answerId = userAlreadyVoted(myAnswer.getMeta().getAnswers());
                        double calTotal = calTotalVotes(myAnswer.getMeta().getAnswers());
                        if (answerId == NO_VOTED) {
                            setupContestInfoNotVoted(datum, true);
                        } else {
                            setUpContestInfoYesVoted(answerId, mContestInfo, calTotal);
                        }
                    }
                } else {
                    setUpContestInfoLoggedOut(mContestInfo);
                }
            } else if (mPollInfo != null && mPollInfo.getData().get(0).getId() == datum.getId()) {
                // Replaces the poll's first datum in memory only.
                mPollInfo.getData().set(0, datum);
                if (isUserLoggedIn) {
                    if (myAnswer == null) {
                        setupPollInfoNotVoted(datum, true);
                    } else {
                        int answerId = userAlreadyVoted(myAnswer.getMeta().getAnswers());
                        double calTotal = calTotalVotes(myAnswer.getMeta().getAnswers());
                        if (answerId == NO_VOTED) {
                            setupPollInfoNotVoted(datum, true);
                        } else {
                            setUpPollInfoYesVoted(answerId, mPollInfo, calTotal);
                        }
                    }
                } else {
                    setUpPollInfoLoggedOut(mPollInfo);
                }
            }
        });
    }

    /**
     * Whether the shown contest links a poll and it has this id. An entry-only contest links none.
     */
    private boolean isContestPoll(int pollId) {
        return mContestInfo != null && mContestInfo.getData().get(0).getRelations().getPoll() != null
                && mContestInfo.getData().get(0).getRelations().getPoll().getData().getId() == pollId;
    }

    // Applies a new set of answers to the matching contest poll or poll. The stored myAnswer
    // decides whether the user has voted, and the new answers give the totals. If the stored
    // answers show no vote, the card is not redrawn.
    @Override
    public void onPollAnswered(APIResponseGetMyAnswer myAnswer) {

        // The answer's poll id is read inside the posted task, on mHandler's thread.
        mHandler.post(() -> {
            // Contest polls are checked first, so an id that matches both goes to the contest.
            if (isContestPoll(myAnswer.getData().get(0).getAttributes().getPollId())) {
                // The new answers replace the contest meta that calcPercentage reads.
                mContestInfo.getMeta().setAnswers(myAnswer.getMeta().getAnswers());

                if (isUserLoggedIn) {
                    // this.myAnswer is the stored field, which differs from the callback's
                    // parameter of the same name.
                    if (this.myAnswer == null) {
                        setupContestInfoNotVoted(mContestInfo.getData().get(0), true);
                    } else {
                        int answerId = userAlreadyVoted(this.myAnswer.getMeta().getAnswers());
                        // The total comes from the new answers, so the percentages reflect the
                        // latest counts.
                        double calTotal = calTotalVotes(myAnswer.getMeta().getAnswers());
                        if (answerId != NO_VOTED) {
                            setUpContestInfoYesVoted(answerId, mContestInfo, calTotal);
                        }
                    }
                } else {
                    setUpContestInfoLoggedOut(mContestInfo);
                }
            } else if (mPollInfo != null && myAnswer.getData().get(0).getAttributes().getPollId() == mPollInfo.getData().get(0).getId()) {
                // Same steps for a standalone poll whose first datum id matches.
                mPollInfo.getMeta().setAnswers(myAnswer.getMeta().getAnswers());
                if (isUserLoggedIn) {
                    if (this.myAnswer == null) {
                        setupPollInfoNotVoted(mPollInfo.getData().get(0), true);
                    } else {
                        int answerId = userAlreadyVoted(this.myAnswer.getMeta().getAnswers());
                        double calTotal = calTotalVotes(myAnswer.getMeta().getAnswers());
                        if (answerId != NO_VOTED) {
                            setUpPollInfoYesVoted(answerId, mPollInfo, calTotal);
                        }
                    }
                } else {
                    setUpPollInfoLoggedOut(mPollInfo);
                }
            }
        });
    }

    // Renames an answer in place in the matching contest poll or poll, then redraws it through the
    // full setup method for the current login state.
    @Override
    public void onPollAnswerUpdated(Datum_ datum_) {
        mHandler.post(() -> {
            // isContestPoll also returns false when the contest has no linked poll.
            if (isContestPoll(datum_.getAttributes().getPollId())) {
                // Stops at the first id match; only the title is copied over.
                for (Datum_ data : mContestInfo.getData().get(0).getRelations().getPoll().getData().getRelations().getAnswers().getData()) {

                    if (data.getId() == datum_.getId()) {
                        data.getAttributes().setTitle(datum_.getAttributes().getTitle());
                        break;
                    }
                }

                // -1 tells setUpContestLoggedInUser that there is no answer id from the caller.
                if (isUserLoggedIn) {
                    setUpContestLoggedInUser(myAnswer, mContestInfo, -1);
                } else {
                    setUpContestInfoLoggedOut(mContestInfo);
                }

            } else if (mPollInfo != null && mPollInfo.getData().get(0).getId() == datum_.getAttributes().getPollId()) {
                // Same rename for a standalone poll, matched by its first datum id.
                for (Datum_ data : mPollInfo.getData().get(0).getRelations().getAnswers().getData()) {
                    if (data.getId() == datum_.getId()) {
                        data.getAttributes().setTitle(datum_.getAttributes().getTitle());
                        break;
                    }
                }
                if (isUserLoggedIn) {
                    setUpLoggedInUser(myAnswer, mPollInfo);
                } else {
                    setUpPollInfoLoggedOut(mPollInfo);
                }
            }
        });

    }

    // Removes an answer by id from the matching contest poll or poll, then redraws. An unknown id
    // removes nothing, but the card is still redrawn.
    @Override
    public void onPollAnswerDeleted(Datum_ datum_) {
        mHandler.post(() -> {
            // Contest polls take precedence over a standalone poll with the same id.
            if (isContestPoll(datum_.getAttributes().getPollId())) {
                Datum_ deletedAnswer = null;
                for (Datum_ data : mContestInfo.getData().get(0).getRelations().getPoll().getData().getRelations().getAnswers().getData()) {
                    if (data.getId() == datum_.getId()) {
                        deletedAnswer = data;
                        break;
                    }
                }
                // The search finishes before the removal, so the list is not changed while it is
                // being iterated.
                if (deletedAnswer != null) {
                    mContestInfo.getData().get(0).getRelations().getPoll().getData().getRelations().getAnswers().getData().remove(deletedAnswer);
                }

                if (isUserLoggedIn) {
                    setUpContestLoggedInUser(myAnswer, mContestInfo, -1);
                } else {
                    setUpContestInfoLoggedOut(mContestInfo);
                }
            } else if (mPollInfo != null && mPollInfo.getData().get(0).getId() == datum_.getAttributes().getPollId()) {
                // Same removal for the standalone poll.
                Datum_ deletedAnswer = null;
                for (Datum_ data : mPollInfo.getData().get(0).getRelations().getAnswers().getData()) {
                    if (data.getId() == datum_.getId()) {
                        deletedAnswer = data;
                        break;
                    }
                }
                if (deletedAnswer != null) {
                    mPollInfo.getData().get(0).getRelations().getAnswers().getData().remove(deletedAnswer);
                }
                if (isUserLoggedIn) {
                    setUpLoggedInUser(myAnswer, mPollInfo);
                } else {
                    setUpPollInfoLoggedOut(mPollInfo);
                }
            }
        });
    }

    // Appends a new answer to the matching contest poll or poll and redraws it.
    @Override
    public void onPollAnswerCreated(Datum_ datum_) {
        mHandler.post(() -> {
            // The extra checks keep a missing contest or missing contest data from reaching
            // isContestPoll's get(0).
            if (mContestInfo != null && mContestInfo.getData() != null && isContestPoll(datum_.getAttributes().getPollId())) {
                // Added at the end, so the new answer appears last.
                mContestInfo.getData().get(0).getRelations().getPoll().getData().getRelations().getAnswers().getData().add(datum_);
                if (isUserLoggedIn) {
                    setUpContestLoggedInUser(myAnswer, mContestInfo, -1);
                } else {
                    setUpContestInfoLoggedOut(mContestInfo);
                }
            } else if (mPollInfo != null && mPollInfo.getData().get(0).getId() == datum_.getAttributes().getPollId()) {
                // Same append for the standalone poll.
                mPollInfo.getData().get(0).getRelations().getAnswers().getData().add(datum_);
                if (isUserLoggedIn) {
                    setUpLoggedInUser(myAnswer, mPollInfo);
                } else {
                    setUpPollInfoLoggedOut(mPollInfo);
                }

            }
        });
    }

    // Fills the pinned-message card with a round initials image, the author's name and the message
    // text. The text is the sanitized version when the profanity filter is on. Nothing is shown
    // when any level of the data is missing.
    @Override
    public void onPinnedMessage(PinMessageResponse response) {

        // Guards each level down to the message; the user and the name are used without checks.
        if (response.getData() != null && response.getData().getAttributes() != null && response.getData().getAttributes().getMessage() != null) {
            // The initials come from the upper-cased name, and a null result skips the image.
            String name = Utils.getInitialsText(response.getData().getAttributes().getMessage().getUser().getName().toUpperCase());
            if (name != null) {
                TextDrawable drawable = TextDrawable.builder()
                        .buildRound(name, Color.parseColor("#AAAAAA"));
                binding.fixedItemLayout.fixedChatImage.setImageDrawable(drawable);
            }

            binding.fixedItemLayout.fixedChatName.setText(response.getData().getAttributes().getMessage().getUser().getName());
            // The decode step is applied to whichever text is chosen.
            binding.fixedItemLayout.fixedChatMessage.setText(
                    PreferencesManager.isProfanityFilterSet(this) ?
                            ChatFragment.decode(response.getData().getAttributes().getMessage().getSanitizedText()) :
                            ChatFragment.decode(response.getData().getAttributes().getMessage().getText())
            );

            binding.fixedItemLayout.fixedItemLayoutTwo.setVisibility(View.VISIBLE);
            // Measures the card with no limits so its natural size is known at once.
            binding.fixedItemLayout.fixedItemLayoutTwo.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        }
    }

    // Called when there is no active poll; only the card is hidden.
    @Override
    public void noActivePolls() {
        binding.pollViewLayout.pollView.setVisibility(View.GONE);
    }

    // The same for contests.
    @Override
    public void noActiveContest() {
        binding.contestViewLayout.contestView.setVisibility(View.GONE);
    }

    // Posted like the other socket events, and it refetches with the current pollId.
    @Override
    public void onPollStarted(Datum data) {
        mHandler.post(() -> handlePolls(data));
    }

    // Ignores its argument and refetches poll data for the current pollId.
    private void handlePolls(Datum data) {
        getPresenter().getPollData(this,mStation, String.valueOf(pollId));
    }

    // Starts loading polls and contests. It returns when there is no station or chat id; otherwise
    // it fetches contests from the server, or uses the cached contest list.
    private void handlePolls() {
        // Without a chat id there is nothing to load.
        if (mStation == null || mStation.getAttributes().getStationChatId() == null) {
            return;
        }
        // When the flag is false, stored poll data is deleted and contests are fetched again.
        if (!Utils.isContestImplemented) {
            RealmManager.realmManager().deletePollData();
            getPresenter().getContestData(this, mStation, null);
        } else {
            // The cached contest list under CONTEST_LIST is passed to the presenter; if there is
            // none, nothing loads here.
            APIResponsePollInfo contestData = RealmManager.realmManager().getContestData(NowPlayingPresenter.CONTEST_LIST);
            if (contestData != null) {
                getPresenter().setContestDataLocal(this, contestData);
            }
        }
    }

    // Sums votesCount over all answers as a double; for example, an empty list gives 0, which
    // makes calcPercentage return 0 for every row.
    private double calTotalVotes(List<Answer> answersData) {
        double totalVotes = 0;
        for (Answer item : answersData) {
            totalVotes += item.getVotesCount();
        }
        return totalVotes;
    }

    // Shows poll results for the last non-contest datum in pollInfo, with the user's answer
    // highlighted. The percentages use pollInfo's meta answers and the given total.
    private void setUpPollInfoYesVoted(int answerId, APIResponsePollInfo pollInfo, double totalVotes) {
        binding.pollViewLayout.pollItemsPreVote.setVisibility(View.GONE);
        binding.pollViewLayout.pollItemsAfterVote.removeAllViews();
        View titleView = LayoutInflater.from(this).inflate(R.layout.poll_already_voted_headers, null, false);
        binding.pollViewLayout.pollItemsAfterVote.addView(titleView);

        Datum pollInfoData = null;
        // The last non-contest datum wins.
        for (Datum item : pollInfo.getData()) {
            if (item.getAttributes().getContestId() == null) {
                pollInfoData = item;
            }
        }
        // With no poll datum, only the header row stays in the list.
        if (pollInfoData == null) return;
        binding.pollViewLayout.pollQuestion.setText(pollInfoData.getAttributes().getTitle());

        // One row per answer of the chosen poll, in its own order.
        for (Datum_ item : pollInfoData.getRelations().getAnswers().getData()) {
            View answerItemView = createPollAnsweredView(calcPercentage(item, pollInfo.getMeta().getAnswers(), totalVotes), item.getAttributes().getTitle());
            if (answerId == item.getId()) {
                answerItemView.findViewById(R.id.percentage_dark).setBackgroundColor(ContextCompat.getColor(this, R.color.poll_already_answered_mine));
            }
            binding.pollViewLayout.pollItemsAfterVote.addView(answerItemView);
        }
        // Marks the poll as answered, so that expanding it shows the close button.
        checkPollsAnswer = true;
        binding.pollViewLayout.pollItemsAfterVote.setVisibility(View.VISIBLE);
    }

    // Changes the expand icon into a close button whose tap hides the poll and remembers it as
    // closed.
    private void setPollCloseButton() {
        // The "close" tag makes the next card tap take the collapse branch.
        binding.pollViewLayout.pollView.setTag("close");
        binding.pollViewLayout.answersContainer.setVisibility(View.VISIBLE);
        binding.pollViewLayout.pollExpand.setImageResource(R.drawable.ic_close_blue);
        binding.pollViewLayout.pollExpand.setVisibility(View.VISIBLE);
        binding.pollViewLayout.pollExpand.setClickable(true);
        // The listener stays until handlePollOnClick makes the icon unclickable.
        binding.pollViewLayout.pollExpand.setOnClickListener(view -> {
            closePoll();
        });
    }

    private void closePoll() {
        // Copy the stored set: the instance returned by getStringSet must not be modified
        Set<String> pollsList = new HashSet<>(PreferencesManager.getSharedPreferences(this).getStringSet("com.syrifen.CLOSE_POLLS", new HashSet<>()));
        // Stored as the text form of the first datum's id, which is the same key every closed-poll
        // check uses.
        pollsList.add(String.valueOf(mPollInfo.getData().get(0).getId()));

        // apply writes in the background; the in-memory preferences change at once.
        PreferencesManager.getSharedPreferences(this).edit().putStringSet("com.syrifen.CLOSE_POLLS", pollsList).apply();
        binding.pollViewLayout.pollView.setVisibility(View.GONE);
        // Keeps the stored layout height in step with the hidden poll by subtracting the poll
        // view's height, so pollCardHeight must hold that height before the poll is closed.
        height -= pollCardHeight;
    }

    // Shows contest results. A question contest gets its question and answer rows with the user's
    // choice highlighted. An entry-only contest hides the prize and entry controls, shows the
    // good-luck and contact texts, and turns the arrow into a close button.
    private void setUpContestInfoYesVoted(int answerId, APIResponsePollInfo pollInfo, double totalVotes) {
        binding.contestViewLayout.contestItemsPreVote.setVisibility(View.GONE);
        binding.contestViewLayout.contestItemsAfterVote.removeAllViews();
        View titleView = LayoutInflater.from(this).inflate(R.layout.poll_already_voted_headers, null, false);
        binding.contestViewLayout.contestItemsAfterVote.addView(titleView);

        // A question contest reads its question and answers from the linked poll, not from the
        // contest datum.
        if (pollInfo.getData().get(0).getAttributes().hasQuestions()) {
            binding.contestViewLayout.enterToWin.setText(R.string.vote_to_win);
            binding.contestViewLayout.contestQuestion.setText(pollInfo.getData().get(0).getRelations().getPoll().getData().getAttributes().getTitle());

            for (Datum_ item : pollInfo.getData().get(0).getRelations().getPoll().getData().getRelations().getAnswers().getData()) {
                View answerItemView = createPollAnsweredView(calcPercentage(item, pollInfo.getMeta().getAnswers(), totalVotes), item.getAttributes().getTitle());
                // The contest highlight uses its own colour, which differs from the poll's.
                if (answerId == item.getId()) {
                    answerItemView.findViewById(R.id.percentage_dark).setBackgroundColor(ContextCompat.getColor(this, R.color.contest_already_answered_mine));
                }
                binding.contestViewLayout.contestItemsAfterVote.addView(answerItemView);
            }
        } else {
            // The good-luck text being visible is the state that the poll toggle checks before
            // collapsing the contest card.
            binding.contestViewLayout.enterToWin.setVisibility(View.GONE);
            binding.contestViewLayout.contestPrize.setVisibility(View.GONE);
            binding.contestViewLayout.goodLuckText.setVisibility(View.VISIBLE);
            binding.contestViewLayout.contestContactText.setVisibility(View.VISIBLE);
            binding.contestViewLayout.enterContestButton.setVisibility(View.GONE);
            setContestCloseButton();
        }
        // After this, expanding the contest shows the close button.
        checkContestsAnswer = true;
        binding.contestViewLayout.contestItemsAfterVote.setVisibility(View.VISIBLE);
    }

    // Changes the contest's expand icon into a close button, which hides the contest and adds its
    // id to the closed-contests set.
    private void setContestCloseButton() {
        binding.contestViewLayout.contestView.setTag("close");
        binding.contestViewLayout.contestExpand.setImageResource(R.drawable.ic_close_blue);
        binding.contestViewLayout.contestExpand.setVisibility(View.VISIBLE);
        binding.contestViewLayout.contestExpand.setClickable(true);
        binding.contestViewLayout.contestExpand.setOnClickListener(view -> {
            closeContest();
        });
    }

    private void closeContest() {
        // Copy the stored set: the instance returned by getStringSet must not be modified
        Set<String> closedContests = new HashSet<>(PreferencesManager.getSharedPreferences(this).getStringSet("com.syrifen.CLOSED_CONTESTS", new HashSet<>()));
        // Stored as the text form of the first datum's id, which is what the contest setup methods
        // compare against.
        closedContests.add(String.valueOf(mContestInfo.getData().get(0).getId()));

        // Saved asynchronously with apply; later reads in this process already see the new set.
        PreferencesManager.getSharedPreferences(this).edit().putStringSet("com.syrifen.CLOSED_CONTESTS", closedContests).apply();
        binding.contestViewLayout.contestView.setVisibility(View.GONE);
    }

    // Draws one button per answer, with the answer as the tag. Signed-in taps vote, and signed-out
    // taps open the auth dialog.
    private void setupPollInfoNotVoted(Datum pollsInfo, boolean loggedIn) {
        binding.pollViewLayout.pollItemsAfterVote.setVisibility(View.GONE);
        // Clears old buttons so a redraw does not add duplicates.
        binding.pollViewLayout.pollItemsPreVote.removeAllViews();
        binding.pollViewLayout.pollQuestion.setText(pollsInfo.getAttributes().getTitle());

        // A poll with no answers relation shows only its question.
        if (pollsInfo.getRelations().getAnswers() != null) {
            for (Datum_ item : pollsInfo.getRelations().getAnswers().getData()) {
                Button answerItem = new Button(this);
                answerItem.setBackground(ContextCompat.getDrawable(this, R.drawable.poll_item_background));
                answerItem.setText(item.getAttributes().getTitle());
                answerItem.setTextColor(ContextCompat.getColor(this, R.color.fx_blue));
                answerItem.setAllCaps(false);
                // The tag is the Datum_ that pollItemClick reads back.
                answerItem.setTag(item);
                // The listener is fixed when the buttons are built, so a later login needs a
                // redraw.
                answerItem.setOnClickListener(loggedIn ? pollItemClick() : pollItemLoggedOutClick());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.poll_info_bottom_margin);
                answerItem.setLayoutParams(params);
                binding.pollViewLayout.pollItemsPreVote.addView(answerItem);
            }
        }
        binding.pollViewLayout.pollItemsPreVote.setVisibility(View.VISIBLE);
    }

    // Shows the contest's vote options. A question contest gets one button per answer of its
    // linked poll. An entry-only contest prepares the enter button with the contest as its tag but
    // keeps it hidden until the card is expanded.
    private void setupContestInfoNotVoted(Datum contestData, boolean loggedIn) {
        binding.contestViewLayout.contestItemsAfterVote.setVisibility(View.GONE);
        binding.contestViewLayout.contestItemsPreVote.removeAllViews();
        // The prize text is refreshed on every redraw.
        binding.contestViewLayout.contestPrize.setText(contestData.getAttributes().getPrize());

        // Question contests read their question and answers from the linked poll.
        if(contestData.getAttributes().hasQuestions()) {
            binding.contestViewLayout.enterToWin.setText(R.string.vote_to_win);
            binding.contestViewLayout.contestQuestion.setText(contestData.getRelations().getPoll().getData().getAttributes().getTitle());

            for (Datum_ item : contestData.getRelations().getPoll().getData().getRelations().getAnswers().getData()) {
                Button answerItem = new Button(this);
                answerItem.setBackground(ContextCompat.getDrawable(this, R.drawable.contest_item_background));
                answerItem.setText(item.getAttributes().getTitle());
                answerItem.setTextColor(ContextCompat.getColor(this, R.color.contest));
                answerItem.setAllCaps(false);
                answerItem.setTag(item);
                // hasQuestions is true here, so signed-in taps send poll votes through
                // contestItemClick.
                answerItem.setOnClickListener(loggedIn ? contestItemClick(contestData.getAttributes().hasQuestions()) : pollItemLoggedOutClick());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.poll_info_bottom_margin);
                answerItem.setLayoutParams(params);
                binding.contestViewLayout.contestItemsPreVote.addView(answerItem);
            }
        } else {
            // The Datum tag makes contestItemClick send a contest entry.
            binding.contestViewLayout.enterContestButton.setTag(contestData);
            binding.contestViewLayout.enterContestButton.setOnClickListener(loggedIn ? contestItemClick(contestData.getAttributes().hasQuestions()) : pollItemLoggedOutClick());
            // Hidden here; handleContestOnClick shows it when the card is expanded.
            binding.contestViewLayout.enterContestButton.setVisibility(View.GONE);
        }
        binding.contestViewLayout.contestItemsPreVote.setVisibility(View.VISIBLE);
    }

    // Starts the ad's on-screen countdown once the player is ready. The timer text's visibility
    // acts as a once-only guard, because READY can be reported more than once.
    private void playLocalAds() {
        // The close button exists from the start, but it is only shown by the conditions below.
        binding.videoLayout.closeVideoAd.setOnClickListener(v -> mCloseVideoAd());
        // A second READY after the timer started does nothing.
        if (binding.videoLayout.timerText.getVisibility() != View.VISIBLE) {
            binding.videoLayout.timerText.setVisibility(View.VISIBLE);

            // Despite its name this holds milliseconds. ExoPlayer reports a negative sentinel when
            // the duration is not known yet.
            remainingSeconds = player.getDuration();
            // An unknown duration shows the close button at once, since no countdown point can be
            // worked out.
            if (remainingSeconds < -1) {
                binding.videoLayout.closeVideoAd.setVisibility(View.VISIBLE);
            }
            // Ticks every second for the ad's duration.
            countDownTimer = new CountDownTimer(remainingSeconds, 1000) {

                public void onTick(long millisUntilFinished) {
                    // Once the player has been released, the timer cancels itself.
                    if (player != null) {
                        remainingSeconds = millisUntilFinished;
                        // The cast applies to the milliseconds before the division, which
                        // truncates; for example, 29,400 ms gives 29.
                        seconds = (int) millisUntilFinished / 1000;
                        // Ads longer than 21 seconds become closable 10 seconds in
                        if (player.getDuration() > 21000 && seconds == ((player.getDuration() / 1000) - 10)) {
                            binding.videoLayout.closeVideoAd.setVisibility(View.VISIBLE);
                        }
                        // Formats minutes and seconds with two digits each; for example, 75
                        // seconds becomes "01:15".
                        binding.videoLayout.timerText.setText(String.format(Locale.US, "%02d:%02d", ((seconds) / 60), (seconds) % 60));
                    } else countDownTimer.cancel();
                }

                public void onFinish() {
                    // Closes the ad only when the last tick left seconds at 0.
                    if (seconds == 0) {
                        mCloseVideoAd();
                    }
                }
            };
            countDownTimer.start();
        }
    }

    // On return to the screen, it resumes the ad player and its countdown. In radio mode with a
    // saved podcast selection, it plays that podcast from its saved position and switches to the
    // podcast controls.
    @Override
    protected void onRestart() {
        super.onRestart();
        // The countdown continues from the milliseconds left at the last tick.
        if (player != null) {
            player.play();
            restartCountdownTimer();
        }

        // Runs only when not already in podcast mode.
        if (!PreferencesManager.isPodcastPlayPause(this)) {
            // Both indices must be zero or more; podcast screens elsewhere store a selection here.
            if(TempDataHolder.getInstance().getIntPair().getFirst() > -1 && TempDataHolder.getInstance().getIntPair().getSecond() > -1) {
            // Toggles the menu, so whether it opens or closes depends on its current state.
            onMenuCenterClicked();

            // Reads all channels from Realm so the indices can be resolved.
            podcastChannels = RealmManager.realmManager().getAllPodcastChannels();
                podcastPosition = TempDataHolder.getInstance().getIntPair().getFirst();
            episodePosition = TempDataHolder.getInstance().getIntPair().getSecond();

            // Each value falls back to empty text when an index is out of range or a field is
            // missing.
            String podcastUrl = Optional.ofNullable(podcastChannels)
                    .filter(channels -> podcastPosition < channels.size())
                    .map(channels -> channels.get(podcastPosition))
                    .map(PodcastChannel::getEpisodes)
                    .filter(episodes -> episodePosition < episodes.size())
                    .map(episodes -> episodes.get(episodePosition))
                    .map(episode -> episode.getAudioUrl()).orElse("");
            String songTitle = Optional.ofNullable(podcastChannels)
                    .filter(channels -> podcastPosition < channels.size())
                    .map(channels -> channels.get(podcastPosition))
                    .map(PodcastChannel::getEpisodes)
                    .filter(episodes -> episodePosition < episodes.size())
                    .map(episodes -> episodes.get(episodePosition))
                    .map(episode -> episode.getTitle()).orElse("");
            String songSubtitle = Optional.ofNullable(podcastChannels)
                    .filter(channels -> podcastPosition < channels.size())
                    .map(channels -> channels.get(podcastPosition))
                    .map(PodcastChannel::getEpisodes)
                    .filter(episodes -> episodePosition < episodes.size())
                    .map(episodes -> episodes.get(episodePosition))
                    .map(episode -> episode.getSubtitle()).orElse("");
                    // Reloads the station from Realm and passes it to the base class before
                    // playing.
                    mStation = RealmManager.realmManager().getStationById(mStation.getId());
            setStation(mStation);
            // An empty URL leaves the screen in radio mode.
            if (!podcastUrl.isEmpty()) {
                setUpLogoView();
                PodcastTimeData podcastTimeData = RealmManager.realmManager().getValueDataById(podcastUrl);
                // Stored in the static song info, for example "Title : Subtitle", so the track
                // name shows the episode.
                Utils.songInfo = songTitle + " : " + songSubtitle;
                // Starts from the saved position, or from 0 when none was saved.
                if(podcastTimeData != null){
                    goToPlayPodcast(podcastUrl, podcastTimeData.getTime());
                }
                else{
                    goToPlayPodcast (podcastUrl, 0L);
                }
                // Sets podcast mode and shows the podcast controls.
                podcastViewVisible();
            }
            }

        }
    }

    // Restarts the ad countdown from the remaining milliseconds saved by the last tick, with the
    // same close-button and finish rules as playLocalAds.
    private void restartCountdownTimer() {
        // Unlike playLocalAds, the ticks here do not check for a null player.
        countDownTimer = new CountDownTimer(remainingSeconds, 1000) {

            public void onTick(long millisUntilFinished) {
                remainingSeconds = millisUntilFinished;
                seconds = (int) millisUntilFinished / 1000;
                if (player.getDuration() > 21000 && seconds == ((player.getDuration() / 1000) - 10)) {
                    binding.videoLayout.closeVideoAd.setVisibility(View.VISIBLE);
                }
                binding.videoLayout.timerText.setText(String.format(Locale.US, "%02d:%02d", ((seconds) / 60), (seconds) % 60));
            }

            public void onFinish() {
                if (seconds == 0) {
                    mCloseVideoAd();
                }
            }
        };
        countDownTimer.start();
    }

    // Public entry point used by the player listener, the close button and the countdown's finish.
    public void mCloseVideoAd() {
        releaseAdsView();
    }

    // Ends the ad: hides it, abandons audio focus, cancels the countdown, releases the player,
    // turns off the video-ad toggle, and then runs settingUpdata, the station setup that onCreate
    // left for after the ad.
    private void releaseAdsView() {
        binding.videoLayout.adsView.setVisibility(View.GONE);
        // Uses the manager set in requestAudioFocus, which every ad start calls before this can
        // run.
        audioManager.abandonAudioFocus(this);
        // Cancelled before the player is released, so no tick reads a player that is gone.
        if (countDownTimer != null) countDownTimer.cancel();
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        // Turned off so the video ad is not played again.
        if(mGlobalAppToggle.ismIsNimbusVideoAdsEnable())
            mGlobalAppToggle.setmIsNimbusVideoAdsEnable(false);
        // Every call runs the full setup, including registering the receiver again.
        settingUpdata();
    }

    // Pauses the ad on a permanent focus loss and resumes it on gain. Transient losses are
    // ignored.
    @Override
    public void onAudioFocusChange(int focusChange) {
        // Only the ad player reacts; radio playback is not handled here.
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            if (player != null) player.pause();
        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            if (player != null) {
                if (player != null) player.play();
            }
        }
    }

    // Treats a socket error with a payload as a signed-out session: it logs out locally and on the
    // server, and records the logout.
    @Override
    public void onSocketError(@NonNull Object[] response) {
        mHandler.post(() -> {

            // Does nothing when no user meta is stored.
            if (RealmManager.realmManager().getUserMeta() != null) {
                // The JWT is read before the local logout clears it, so the server logout still
                // has a token.
                String jwt = RealmManager.realmManager().getUserMeta().getJwt();
                RealmManager.realmManager().logout();
                isUserLoggedIn = false;
                AnalyticsHelper.trackUserLogOut(this);
                getPresenter().logout(this, jwt);
            }
        });
    }

    // Text socket errors are ignored on this screen.
    @Override
    public void onSocketError(String message) {

    }

    @Override
    public void onSocketDisconnect() {
    }

    @Override
    public void onMessagesFetched(ApiResponseMessages apiResponseMessages) {

    }

    @Override
    public void onNewMessagesFetched(ApiResponseMessages apiResponseMessages) {

    }

    @Override
    public void onDJPostLoaded(ApiResponseLastPinMessage apiResponseLastPinMessage) {

    }

    // Saves the current user's own chat messages that carry media, for this station's chat. Every
    // other message, and any message that arrives while the activity is finishing, is ignored.
    @Override
    public void onNewMessageReceived(@NonNull Message message, boolean isUserMessage) {
        // Returns at once when the chat API flag is off.
        if (!Utils.isChatApiImplemented) return;

        if (!message.getType().equals("message")) return;

        if (isFinishing()) return;

        // Only messages with media are kept.
        if (message.getAttributes().getMedia().isEmpty()) return;

        if (RealmManager.realmManager().getUser() == null) return;

        String uid = RealmManager.realmManager().getUser().getId();

        if (uid == null) return;

        // The save is posted to the UI thread.
        if (message.getAttributes().getUser().getId().equals(uid))
            runOnUiThread(() -> RealmManager.realmManager().saveSingleMessage(message, mStation.getAttributes().getStationChatId()));
    }

    @Override
    public void onResetChat() {

    }

    @Override
    public void onFailedToSendMessage() {

    }

    // Reloads contest data for the current station.
    private void handleContest() {
        getPresenter().getContestData(this, mStation, null);
    }

    // Shows the signed-in header (name, avatar, settings and logout) or the signed-in/sign-up
    // entry, based on the stored login state.
    private void handleUser() {
        if (RealmManager.realmManager().isUserLoggedIn()) {
            binding.navHeader.accountSettingsMenuItem.setVisibility(View.VISIBLE);
            ApiResponseActivateData user = RealmManager.realmManager().getUser();

            // Capitalises each name part; for example, "ann" and "lee" become "Ann Lee".
            String userName = Utils.capitalizeFirstLetter(user.getAttributes().getFirstName()) + " " + Utils.capitalizeFirstLetter(user.getAttributes().getLastName());
            binding.navHeader.userName.setText(userName);
            binding.navHeader.userName.setVisibility(View.VISIBLE);
            binding.navHeader.userImage.setVisibility(View.VISIBLE);
            binding.navHeader.logoutMenuItem.setVisibility(View.VISIBLE);
            binding.navHeader.signInSignupMenuItem.setVisibility(View.GONE);

            // Loads the avatar from its URL into the header image.
            Glide.with(this).load(user.getAttributes().getAvatar()).into(binding.navHeader.userImage);
        } else {
            binding.navHeader.accountSettingsMenuItem.setVisibility(View.GONE);
            binding.navHeader.logoutMenuItem.setVisibility(View.GONE);
            binding.navHeader.userName.setVisibility(View.GONE);
            binding.navHeader.userImage.setVisibility(View.GONE);
            binding.navHeader.signInSignupMenuItem.setVisibility(View.VISIBLE);
        }
    }

    // Opens the language picker and closes the drawer.
    private void languageMenuClicked() {

        showLanguageDialog();
        binding.drawerLayout.closeDrawer(GravityCompat.START);

    }

    // Builds a single-choice language dialog from two parallel arrays, removing two entries
    // depending on the package. The saved language is preselected, and on save the choice is
    // stored and applied as the app locale.
    private void showLanguageDialog() {
        String[] labels = getResources().getStringArray(R.array.language_array);
        String[] values = getResources().getStringArray(R.array.language_value);

        ArrayList<String> label = new ArrayList<>(Arrays.asList(labels));
        ArrayList<String> value = new ArrayList<>(Arrays.asList(values));

        // The higher index is always removed first, so the lower index still points at the same
        // entry. For example, [a,b,c,d,e] minus 3 and then 2 gives [a,b,e]. Both arrays need at
        // least four entries.
        if (getApplicationContext().getPackageName().equals("com.syrifen.cfak")) {
            // Labels and values are removed at the same indices, so the two lists stay aligned.
            label.remove(3);
            label.remove(2);

            value.remove(3);
            value.remove(2);

            values = value.toArray(new String[0]);
            labels = label.toArray(new String[0]);

        } else if (getApplicationContext().getPackageName().equals("com.syrifen.am1660kradio")) {
            // This package keeps entries 0 and 3 onward.
            label.remove(2);
            label.remove(1);

            value.remove(2);
            value.remove(1);

            values = value.toArray(new String[0]);
            labels = label.toArray(new String[0]);

        } else {
            // All other packages keep entries 0, 2 and 4 onward.
            label.remove(3);
            label.remove(1);

            value.remove(3);
            value.remove(1);

            values = value.toArray(new String[0]);
            labels = label.toArray(new String[0]);

        }

        // Determine currently selected item
        for (int i = 0; i < values.length; i++) {
            // If no value matches, selectedItems keeps its earlier value, which starts at 0.
            if (values[i].equals(RealmManager.realmManager().getStringValue())) {
                selectedItems = i;
                break;
            }
        }

        // A final copy so the button lambda can capture it.
        String[] finalValues = values;
        // Use a ContextThemeWrapper
        Context contextThemeWrapper = new ContextThemeWrapper(this, R.style.AlertDialogTheme);

        // The wrapper applies the dialog theme without changing this activity's theme.
        AlertDialog.Builder builder = new AlertDialog.Builder(contextThemeWrapper);
        builder.setTitle(R.string.language)
                .setPositiveButton(getString(R.string.save), (dialog, which) -> {
                    // Saves the chosen value and applies it as the locale for the whole app.
                    RealmManager.realmManager().saveLanguage(finalValues[selectedItems]);
                    LocaleListCompat appLocale = LocaleListCompat.forLanguageTags(finalValues[selectedItems]);

                    // AppCompat may recreate activities to apply the new locale.
                    runOnUiThread(() -> AppCompatDelegate.setApplicationLocales(appLocale));

                    dialog.dismiss();

                })
                .setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.dismiss())
                .setSingleChoiceItems(labels, selectedItems, (dialog, which) -> selectedItems = which);

        builder.create().show();
    }

    // Wires the drawer items. The wake-up item asks to cancel an active alarm, or else asks for
    // notification permission before opening the time picker.
    private void onclickLisner() {


        binding.navHeader.languageMenuItem.setOnClickListener(v -> languageMenuClicked());
        binding.navHeader.helpMenuItem.setOnClickListener(v -> helpClick());
        binding.navHeader.signIn.setOnClickListener(v -> signInClick());

        // The saved alarm flag decides between the cancel dialog and the new-alarm flow.
        binding.navHeader.wakeMenuItem.setOnClickListener(v -> {
            // When the flag is on, the only option offered is to turn the alarm off.
            if (PreferencesManager.isAlarmEnabled(this)) {
                showConfirmationDialog();
            } else {
                request_notification_permission();
            }
        });

        // The sleep timer opens a dialog that picks hours and minutes.
        binding.navHeader.sleepMenuItem.setOnClickListener(v -> showTimePickerDialog(this));

        binding.navHeader.signUp.setOnClickListener(v -> signUpClick());
        binding.navHeader.logoutMenuItem.setOnClickListener(v -> logoutClick());
        binding.navHeader.accountSettingsMenuItem.setOnClickListener(v -> settingsClick());
        binding.navHeader.favoritesMenuItem.setOnClickListener(v -> favoritesClick());
        binding.navHeader.autoPlayMenuItem.setOnClickListener(v -> autoPlayClick());
        binding.navHeader.followMenuItem.setOnClickListener(v -> followClick());




    }

    // Shows an hours-and-minutes sleep timer, from 0 to 6 hours. On OK it rejects 0:00, caps 6
    // hours at 6:00, logs the choice, and starts the stop-stream service with the delay in
    // milliseconds.
    public void showTimePickerDialog(Context context) {
        // Themed with the date-picker dialog style.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.dialog_date_picker);

        // 1. Create Horizontal Layout for Number Pickers and Labels
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setPadding(40, 40, 40, 40);
        layout.setGravity(Gravity.CENTER); // Centers the contents

        // 2. Hour Number Picker
        NumberPicker hourPicker = new NumberPicker(context);
        // Hours run from 0 to 6, matching the 6-hour cap.
        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(6);
        // Two-digit labels; for example, 3 shows as "03".
        String[] hourDisplayedValues = new String[7];
        for (int i = 0; i <= 6; i++) {
            hourDisplayedValues[i] = String.format("%02d", i);
        }
        hourPicker.setDisplayedValues(hourDisplayedValues);
        // The default selection is 0 hours and 1 minute.
        hourPicker.setValue(0);

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            hourPicker.setTextColor(ContextCompat.getColor(context, R.color.black));
        }

        // Label for Hour
        TextView hourLabel = new TextView(context);
        hourLabel.setText("hr");
        hourLabel.setTextSize(18);
        hourLabel.setPadding(10, 0, 40, 0);
        hourLabel.setGravity(Gravity.CENTER_VERTICAL);

        // 3. Minute Number Picker
        NumberPicker minutePicker = new NumberPicker(context);
        // Minutes run from 0 to 59.
        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(59);
        String[] minuteDisplayedValues = new String[60];
        for (int i = 0; i < 60; i++) {
            minuteDisplayedValues[i] = String.format("%02d", i);
        }
        minutePicker.setDisplayedValues(minuteDisplayedValues);
        // Starts at 1 minute so the default is not 0:00.
        minutePicker.setValue(1);

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            minutePicker.setTextColor(ContextCompat.getColor(context, R.color.black));
        }

        // Label for Minute
        TextView minuteLabel = new TextView(context);
        minuteLabel.setText("min");
        minuteLabel.setTextSize(18);
        minuteLabel.setPadding(10, 0, 0, 0);
        minuteLabel.setGravity(Gravity.CENTER_VERTICAL);

        // **Value Change Listeners to Swap Labels**
        hourPicker.setOnValueChangedListener((picker, oldVal, newVal) -> {
            // 0 or 1 hours reads "hr", and more reads "hrs".
            if (newVal <= 1) {
                hourLabel.setText("hr");
            } else if (newVal == 6) {
                // Choosing 6 hours moves minutes back to 0.
                minutePicker.setValue(0);
                hourLabel.setText("hrs");
            } else {
                hourLabel.setText("hrs");
            }
        });

        // 0 or 1 minutes reads "min", and more reads "mins".
        minutePicker.setOnValueChangedListener((picker, oldVal, newVal) -> {
            if (newVal <= 1) {
                minuteLabel.setText("min");
            } else {
                minuteLabel.setText("mins");
            }
        });

        // Add Views to Layout
        layout.addView(hourPicker);
        layout.addView(hourLabel);
        layout.addView(minutePicker);
        layout.addView(minuteLabel);

        // Set the Layout in AlertDialog
        alertDialogBuilder.setView(layout);

        // OK Button
        alertDialogBuilder.setPositiveButton("OK", (dialog, which) -> {
            // Values are read when OK is tapped, not as they change.
            int hours = hourPicker.getValue();
            int minutes = minutePicker.getValue();

            // 0:00 shows a message and starts nothing.
            if (hours == 0 && minutes == 0) {
                Toast.makeText(context, "Choose between 1 to 6 hrs", Toast.LENGTH_LONG).show();
            } else {
                // Minutes picked after choosing 6 hours are dropped; for example, 6:30 becomes
                // 6:00.
                if (hours == 6 && minutes > 0) {
                    minutes = 0;
                }

                // The formatted duration is only used for analytics.
                String selected = PopupUtils.formatDuration(hours, minutes);
                // sleep timer selected
                AnalyticsHelper.setSleepTimeSelected(this, selected, mUsersMetadata.getId());

                // For example, 1 hour 30 minutes gives 5,400,000 ms.
                long millis = getMillisFromSelection(hours, minutes);
                // The service receives the delay as the STOP_AFTER extra.
                Intent intent = new Intent(context, RadioServiceAtopStream.class);
                intent.putExtra("STOP_AFTER", millis);
                // From API 26, startForegroundService is used.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ContextCompat.startForegroundService(context, intent);
                } else {
                    context.startService(intent);
                }
            }

        });

        // Cancel Button
        alertDialogBuilder.setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss());

        // Show Dialog
        alertDialogBuilder.create().show();
    }





    // Opens the help screen.
    private void helpClick() {
        NavigationManager.getInstance().sendToHelp(this);
    }

    // The text "null" is passed as the sign-in screen's second argument.
    private void signInClick() {
        NavigationManager.getInstance().sendToSignIn(this, "null");
    }

    private void signUpClick() {
        NavigationManager.getInstance().sendToSignUp(this);
    }

    // After confirmation, it logs out locally and on the server, records the event and refreshes
    // the header.
    private void logoutClick() {
        PopupUtils.showLogoutOption(this, getString(R.string.logout_message), (dialog, which) -> {
            // The JWT is read before logout clears the stored user meta.
            String jwt = RealmManager.realmManager().getUserMeta().getJwt();
            RealmManager.realmManager().logout();
            isUserLoggedIn = false;
            AnalyticsHelper.trackUserLogOut(this);
            getPresenter().logout(this, jwt);
            handleUser();
        });
    }

    // Asks before turning the alarm off. Yes clears the flag, unticks the switch and cancels the
    // alarm; No just closes the dialog.
    private void showConfirmationDialog() {
        new AlertDialog.Builder(this, R.style.AlertDialogTheme)
                .setTitle("Confirm")
                .setMessage("Are you sure you want to turn off this Alarm?")
                .setPositiveButton("Yes", (dialog, which) -> {
                    // Handle logic when "Yes" is clicked
                    PreferencesManager.setAlarmEnable(this, false);
                    // The switch is unticked right away; cancelAlarm clears the flag again.
                    binding.navHeader.wakeUpIconSwitch.setChecked(false);
                    // Cancels the broadcast, stops the alarm service and removes its notification.
                    cancelAlarm(this);
                })
                .setNegativeButton("No", (dialog, which) -> {
                    dialog.dismiss();

                })
                .setCancelable(false)
                .show();
    }
    // Opens a 12-hour time picker set to the current time. The chosen time is moved to the next
    // day if it has already passed, logged, scheduled as an exact alarm, and passed as a delay in
    // milliseconds to the alarm service.
    public void showWakeUpTimePicker() {
        int hour, minute;

        // Get current time as default
        final Calendar calendar = Calendar.getInstance();
        // The picker opens at the current hour and minute.
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);

        // Create and show TimePickerDialog
        TimePickerDialog timePickerDialog = new TimePickerDialog(this, (view, hourOfDay, minute1) -> {
            // Format time to 12-hour with AM/PM
            int hour12 = hourOfDay % 12;
            // Hour 0 shows as 12 AM, 12 as 12 PM, and 13 as 1 PM.
            hour12 = (hour12 == 0) ? 12 : hour12; // Adjust 0 to 12 for midnight
            // Hours from 12 to 23 are PM.
            String amPm = (hourOfDay >= 12) ? "PM" : "AM";
            String selectedTime = hour12 + ":" + String.format("%02d", minute1) + " " + amPm;

            // Get current time in milliseconds
            Calendar currentTime = Calendar.getInstance();
            // Now is the reference for both the day shift and the delay.
            long currentMillis = currentTime.getTimeInMillis();

            // Get selected time in milliseconds for the next upcoming day if needed
            Calendar selectedTimeCalendar = (Calendar) currentTime.clone();
            selectedTimeCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            selectedTimeCalendar.set(Calendar.MINUTE, minute1);
            selectedTimeCalendar.set(Calendar.SECOND, 0);
            selectedTimeCalendar.set(Calendar.MILLISECOND, 0);

            // If selected time is before current time, move to the next day
            if (selectedTimeCalendar.before(currentTime)) {
                // For example, 7:00 picked at 8:00 becomes 7:00 tomorrow, a delay of 23 hours.
                selectedTimeCalendar.add(Calendar.DAY_OF_MONTH, 1); // Set to the next day
            }

            // Seconds and milliseconds were zeroed, so the alarm falls on the whole minute.
            long selectedMillis = selectedTimeCalendar.getTimeInMillis();

            // Calculate the difference between selected time and current time
            long difference = selectedMillis - currentMillis;

            // The analytics event records the formatted 12-hour time.
            AnalyticsHelper.setWakeUpAlarm(this, selectedTime, mStation.getId());

            // scheduleAlarm repeats the next-day check on its own calendar.
            scheduleAlarm(this, hourOfDay, minute1);

            // Pass the difference to showNotification
            showNotification(difference);

        }, hour, minute, false); // false means 12-hour format

        // The title is set before the dialog is shown.
        timePickerDialog.setTitle("Select Wake Up Time");
        timePickerDialog.show();
    }

    // Opens the account settings screen.
    public void settingsClick() {
        NavigationManager.getInstance().sendToSettings(this);
    }


    // Starts the alarm service with the delay until the alarm as the duration extra, in
    // milliseconds.
    private void showNotification(long millis) {

        Intent serviceIntent = new Intent(this, RadioServiceAlarmManager.class);
        // The extra is a long holding the delay in milliseconds.
        serviceIntent.putExtra("duration",millis);
        // Foreground start from API 26, as the platform requires.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ContextCompat.startForegroundService(context, serviceIntent);
        } else {
            context.startService(serviceIntent);
        }

    }

    // Creates a high-importance notification channel on API 26 and above, then sets an exact
    // wake-up alarm for the next occurrence of hour:minute. It then saves the alarm flag and ticks
    // the switch.
    public void scheduleAlarm(Context context, int hour, int minute) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel name contains the raw numbers; for example, 7 and 5 give "Alarm Set at
            // 7:5". The channel id stays the same.
            NotificationChannel notificationChannel = new NotificationChannel("radio_fx_12", "Alarm Set at " + hour + ":" + minute, NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // Starts from now, so only the time of day is replaced.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        // Milliseconds are not zeroed here, so the alarm may fall up to one second after the whole
        // minute.
        calendar.set(Calendar.SECOND, 0);

        // If the time has already passed today, schedule for the next day
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            // A time at or before now moves to the same time tomorrow.
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }

        // Create PendingIntent for the alarm
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, getAlarmIntent(), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // The request code is 0 and getAlarmIntent always targets the same receiver, so a new
        // alarm replaces the old one. FLAG_UPDATE_CURRENT refreshes the station extras.
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            // Fires exactly at the set time, even in idle mode, and wakes the device.
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
            // The flag and the switch are set only when the alarm was actually scheduled.
            PreferencesManager.setAlarmEnable(this, true);

            binding.navHeader.wakeUpIconSwitch.setChecked(true);
        }
    }

    // Rebuilds a PendingIntent that matches the one scheduleAlarm used (same receiver, request
    // code 0) so that AlarmManager can cancel it. It then stops the alarm service, removes
    // notification 1 and clears the flag.
    public void cancelAlarm(Context context) {
        // Create PendingIntent to identify the alarm to be canceled
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, getAlarmIntent(), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Get AlarmManager and cancel the alarm
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // AlarmManager matches PendingIntents by target and request code; the extras are not
        // compared.
        if (alarmManager != null) {
            alarmManager.cancel(pendingIntent);
        }
        // Stops the alarm service started by showNotification.
        context.stopService(new Intent(context, RadioServiceAlarmManager.class));
        // Cancel the notification
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            // Notification id 1 is cancelled.
            notificationManager.cancel(1);
        }
        // Clears the flag that the wake-up menu item checks.
        PreferencesManager.setAlarmEnable(context, false);
    }






    // Opens the action screen on the favourites view for the current station.
    private void favoritesClick() {
        NavigationManager.getInstance().sendToCalendarScreen(this,CircleMenuActionActivity.ACTION_FAV_SCREEN,mStation);
    }

    // Turns hours and minutes into milliseconds; for example, 2 hours 15 minutes gives 7,200,000 +
    // 900,000 = 8,100,000.
    private long getMillisFromSelection(int hours, int minutes) {
        // The long literal makes the last multiplication long. With at most 6 hours, the int part
        // is at most 21,600 before it is multiplied.
        long hoursMillis = hours * 60 * 60 * 1000L;
        long minutesMillis = minutes * 60 * 1000L;
        return hoursMillis + minutesMillis;
    }

    // Builds the broadcast intent for AlarmReceiver, with a bundle of the current station's
    // stream, name, school, logo, id and group, plus the single-station flag, so the alarm can
    // start this station.
    private Intent getAlarmIntent() {
        Intent intent = new Intent(this, AlarmReceiver.class);
        Bundle bundle = new Bundle();
        // All values are read at scheduling time, so a later station change does not update an
        // existing alarm.
        bundle.putString(RadioService.STATION_URL, mStation.getAttributes().getStream());
        // Tells the receiver whether the app runs as a single station.
        bundle.putBoolean(RadioService.STATION_TYPE, mGlobalAppToggle.isSingleStation());
        bundle.putString(RadioService.STATION_NAME, mStation.getAttributes().getStationName());
        bundle.putString(RadioService.STATION_SCHOOL, mStation.getAttributes().getStationSchool());
        bundle.putString(RadioService.STATION_LOGO, mStation.getAttributes().getStationLogo());
        bundle.putString(RadioService.STATION_ID, mStation.getId());
        bundle.putString(RadioService.STATION_GROUP, LibCore.getCore().getStationGroup());
        // The whole bundle travels under one extra key.
        intent.putExtra(RadioService.STATION_BUNDLE_ID, bundle);

        return intent;
    }

    // Flips the auto-play checkbox and saves its new state under "auto_play".
    private void autoPlayClick() {
        // The checkbox is flipped first, so the saved value is the new state.
        binding.navHeader.autoPlayMenuItemCb.setChecked(!binding.navHeader.autoPlayMenuItemCb.isChecked());
        // apply saves in the background.
        PreferencesManager.getSharedPreferences(this).edit().putBoolean("auto_play", binding.navHeader.autoPlayMenuItemCb.isChecked()).apply();
    }

    // Signed-in users go to the followed-shows screen. Signed-out users get a dialog offering
    // sign-in or sign-up, and the drawer closes.
    private void followClick() {
        // Login is checked fresh, not through the cached flag.
        if (RealmManager.realmManager().isUserLoggedIn()) {
            NavigationManager.getInstance().sendToCalendarScreen(this,CircleMenuActionActivity.ACTION_FOLLOW_SCREEN,mStation);
        } else {
            // The dialog is skipped when the activity is already destroyed.
            if (!isDestroyed()) {
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AlertDialogTheme));

                builder.setTitle(null)
                        .setMessage(R.string.sign_in_to_shows_following)
                        .setPositiveButton(R.string.sign_in, (dialog, which) -> NavigationManager.getInstance().sendToSignIn(this, "null"))
                        .setNegativeButton(R.string.sign_up, (dialog, which) -> NavigationManager.getInstance().sendToSignUp(this));
                builder.show();
            }
            // Closes the drawer whether or not the dialog was shown.
            binding.drawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    // From API 33, notification permission is needed first. If it is missing, the request goes out
    // with code 22 and onRequestPermissionsResult opens the picker when it is granted. Otherwise
    // the picker opens at once.
    private void request_notification_permission() {
        // Below API 33 the permission is not requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // A granted permission skips the request.
            if (checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                // Permission not granted, request it

                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 22);

            } else {
                // Permission already granted
                showWakeUpTimePicker();
            }
        } else {
            // For devices below Android 13, notification permission isn't required
            showWakeUpTimePicker();
        }
    }

    // For request code 22, an OK result opens the wake-up time picker; other codes only reach the
    // base implementation.
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data, @NonNull ComponentCaller caller) {
        super.onActivityResult(requestCode, resultCode, data, caller);
        // Code 22 is the same code that request_notification_permission uses.
        if (requestCode == 22) {
            if (resultCode == Activity.RESULT_OK) {
                showWakeUpTimePicker();
            }
        }
    }
}
