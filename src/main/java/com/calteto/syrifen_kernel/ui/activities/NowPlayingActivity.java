package com.calteto.syrifen_kernel.ui.activities;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.view.GravityCompat;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.calteto.syrifen_kernel.DaggerCore;
import com.calteto.syrifen_kernel.LibCore;
import com.calteto.syrifen_kernel.R;
import com.calteto.syrifen_kernel.databinding.ActivityNowPlayingBinding;
import com.calteto.syrifen_kernel.managers.PreferencesManager;
import com.calteto.syrifen_kernel.managers.RealmManager;
import com.calteto.syrifen_kernel.model.APIResponsePollInfo.APIResponsePollInfo;
import com.calteto.syrifen_kernel.model.APIResponseQuestMyAnswer.APIResponseGetMyAnswer;
import com.calteto.syrifen_kernel.model.ApiITuneResponse;
import com.calteto.syrifen_kernel.model.Attributes;
import com.calteto.syrifen_kernel.model.PinMessageResponse;
import com.calteto.syrifen_kernel.model.Video;
import com.calteto.syrifen_kernel.model.VideoAds;
import com.calteto.syrifen_kernel.model.albumart.AlbumArtResponse;
import com.calteto.syrifen_kernel.model.apiResponseUsers.UsersMetadata;
import com.calteto.syrifen_kernel.model.apipodcast.PodcastChannel;
import com.calteto.syrifen_kernel.model.apipodcast.TempDataHolder;
import com.calteto.syrifen_kernel.toggles.GlobalAppToggle;
import com.calteto.syrifen_kernel.ui.customviews.CircleMenuLayout;
import com.calteto.syrifen_kernel.ui.fragments.tabs.HomeFragment;
import com.calteto.syrifen_kernel.ui.presenters.NowPlayingPresenter;
import com.calteto.syrifen_kernel.ui.views.ChatView;
import com.calteto.syrifen_kernel.ui.views.NowPlayingView;
import com.calteto.syrifen_kernel.utils.AnalyticsHelper;
import com.calteto.syrifen_kernel.utils.ChatSocketHelper;
import com.calteto.syrifen_kernel.utils.Utils;

import io.reactivex.observers.DisposableObserver;
import io.realm.RealmResults;
import java.util.Objects;
import java.util.Optional;
import java.util.Timer;

import javax.inject.Inject;

import retrofit2.Response;

public class NowPlayingActivity extends RadioInteractorActivity<NowPlayingPresenter, ActivityNowPlayingBinding> implements CircleMenuLayout.OnMenuItemClickListener, NowPlayingView, ChatView, InstallStateUpdatedListener, AudioManager.OnAudioFocusChangeListener {

    private static final String ARG_STATION = "com.calteto.syrifen_kernel.ARG_STATION";
    private static final String IS_PLAYING = "is_playing";
    private static final int REQUEST_CODE_ASK_PERMISSIONS = 2;

    public static boolean CheckVideoPlay;

    private static final String TAG_PLAYER = "PLAYER";
    private static final String TAG_SHOP = "SHOP";
    private static final String TAG_CHAT = "CHAT";
    private static final String TAG_CORN = "CORN";
    private static final String TAG_STREAM = "STREAM";
    private static final String TAG_NEWS = "NEWS";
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
    public static final String TAG_PODCAST_LINK = "TAG_PODCAST_LINK";
    private static final String TAG_BLOG = "BLOG";
    private static final String TAG_INFO = "INFO";
    private static final String TAG_CALENDAR = "CALENDAR";
    private static final String TAG_DONATION = "DONATION";
    private static final String TAG_WEATHER = "WEATHER";
    private static final String TAG_RADIO_CHART = "RADIO_CHART";
    private static final String TAG_TRAFFIC = "TRAFFIC";
    private static final String TAG_ENTERTAINMENT = "ENTERTAINMENT";
    private String WHATSAPP_NUMBER = "";


    private static String DONATION_LINK = "";
    private static final String WEATHER_LINK = "https://weather.com";
    private static final String RADIO_CHART_LINK = "https://www.charts.example/";

    private static final String TAG = "NowPlayingActivity";

    private Handler handlerGoLive;
    Runnable runnablegoLive;
    private ObjectAnimator mProgressAnimation;
    private boolean mIsProgressAnimPaused;
    private boolean mIsProgressAnimStarted;

    private boolean mMenuExpanded;
    private String pollId;
    private String[] stationIds;
    private APIResponseGetMyAnswer myAnswer;
    private APIResponsePollInfo mPollInfo;
    private String stationLink1, stationLink2;
    private boolean checkPollsAnswer = false;
    private boolean checkContestsAnswer = false;
    private boolean checkStationChange = false;
    private APIResponsePollInfo mContestInfo;
    private ExoPlayer player = null;
    private Handler mHandler;
    private int selectedItems = 0;
    private DisposableObserver<Response<AlbumArtResponse>> getAlbumArt;

    private String songInfos;
    private UsersMetadata mStation;
    private DisposableObserver<Response<ApiITuneResponse>> searchAPiTunes;

    boolean isUserLoggedIn = RealmManager.realmManager().isUserLoggedIn();
    private final int NO_VOTED = 0;
    private AudioManager audioManager;
    int result;
    private final int MY_REQUEST_CODE = 500;
    RealmResults<PodcastChannel> podcastChannels;
    int seconds, episodePosition, podcastPosition;

    AppUpdateManager appUpdateManager;

    @Inject
    GlobalAppToggle mGlobalAppToggle;
    CountDownTimer countDownTimer;
    long remainingSeconds;
    Timer timer = new Timer();
    String responseContent;

    String applicationId = LibCore.getCore().getAppId();
    private AudioManager mAudioManager;
    private int playerFailerCount = 0;
    public int height = 10;
    public int height2;
    public int height3;
    private boolean isPaused = false;

    // Keeps the volume seek bar in sync with the system music volume
    private final ContentObserver volumeObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Skips the update until the audio manager is set and the view binding exists.
            if (mAudioManager != null) {
                int streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                if (binding != null) {
                    binding.seekBar.setProgress(streamVolume);
                }
            }
        }
    };

    private final BroadcastReceiver stationChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A station change reloads the station and rebuilds the chat socket with its chat id.
            // It then redoes toolbar, logo, data and menu setup, and calls onResume() to repeat
            // the resume-time work.
            String stationId = intent.getStringExtra("updated_station_id");
            mStation = RealmManager.realmManager().getStationById(stationId);
            setStation(mStation);
            // onDestroy() unregisters this receiver only when this flag is true.
            checkStationChange = true;
            mHandler = new Handler();
            if (mStation != null) {
                // The chat helper is replaced only when the new id resolves to a station.
                // Otherwise the old socket helper stays.
                HomeFragment.mChatSocketHelper = new ChatSocketHelper(mStation.getAttributes().getStationChatId());
            }
            setUpToolbar();
            setUpLogoView();
            setUpData();
            setUpCircularMenu();
            onResume();
        }
    };

    Player.Listener playbackStateListener = new Player.Listener() {
        @Override
        public void onPlaybackStateChanged(int playbackState) {
            // Local ads start once the video is ready to play. When the video finishes, the ad
            // view is closed.
            if (playbackState == Player.STATE_READY) {
                playLocalAds();
            } else if (playbackState == Player.STATE_ENDED) {
                mCloseVideoAd();
            }
        }

        @Override
        public void onPlayerError(PlaybackException error) {
            Player.Listener.super.onPlayerError(error);
            // On a playback error the close button is shown, so the ad can still be dismissed.
            if (binding.videoLayout.closeVideoAd.getVisibility() == View.GONE) {
                binding.videoLayout.closeVideoAd.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * The station id and playing flag travel as extras under ARG_STATION and IS_PLAYING.
     */
    public static Intent getCallingIntent(Context context, String stationId, boolean isPlaying) {
        Intent i = new Intent(context, NowPlayingActivity.class);
        i.putExtra(ARG_STATION, stationId);
        i.putExtra(IS_PLAYING, isPlaying);
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // handleArgs() runs before super.onCreate(), so whatever it reads from the intent extras
        // is already set when the base class setup runs.
        handleArgs();
        super.onCreate(savedInstanceState);
        setSupportActionBar(binding.toolbar);
        // Shared temporary pairs are cleared each time this screen is created.
        TempDataHolder.getInstance().getIntPair().clear();
        // Podcast playback state is reset to paused whenever the screen opens.
        PreferencesManager.setPodcastPlayPause(this, false);
        DaggerCore.getComponent().inject(this);
        onclickLisner();
        if (mStation != null) {
            // Stations "BigDeals" and "BigDeals1" skip the player, drawer, polls and pinned
            // messages. They show the station's stream attribute in a WebView instead.
            if (!mStation.getId().equals("BigDeals") && !mStation.getId().equals("BigDeals1")) {
                enableWhatsAppIcon();
                setupMenuDrawer();

                binding.webViewPlayer.socialWebView.setVisibility(View.GONE);
                // The video ad plays only when ads are enabled and the list has at least one
                // video. In every other case settingUpdata() runs straight away instead.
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


                implementedActiveUserApi(mStation);
                callPushApi();
                // Inside this branch the id is never "BigDeals", so this block always runs here.
                if (!(mStation.getId().equals("BigDeals"))) {
                    CheckVideoPlay = true;
                    // If the flag is off, the pin cache is always refreshed from the server. If it
                    // is on, the cached pin for this chat id is reused, and a fetch happens only
                    // when none is stored.
                    if (!Utils.isPinnedMessageImplemented) {
                        RealmManager.realmManager().deleteAllPinMessages();
                        getPresenter().getPinnedMessages(this, mStation.getAttributes().getStationChatId());
                    } else {
                        if (RealmManager.realmManager().getPinnedMessage(mStation.getAttributes().getStationChatId()) == null) {
                            // All pins are cleared before fetching, so the cache holds only the
                            // current chat's pin.
                            RealmManager.realmManager().deleteAllPinMessages();
                            getPresenter().getPinnedMessages(this, mStation.getAttributes().getStationChatId());
                        } else {
                            PinMessageResponse pinMessageResponse1 = RealmManager.realmManager().getPinnedMessage(mStation.getAttributes().getStationChatId());
                            if (pinMessageResponse1 != null) {
                                onPinnedMessage(pinMessageResponse1);
                            }
                        }
                    }
                }

                handlePolls();
            } else {
                binding.webViewPlayer.socialWebView.setVisibility(View.VISIBLE);
                WebSettings webSettings = binding.webViewPlayer.socialViewHomeScreen.getSettings();
                webSettings.setJavaScriptEnabled(true);
                webSettings.setDomStorageEnabled(true);
                webSettings.setLoadsImagesAutomatically(true);
                webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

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
                            // Clearing component and selector lets the system pick among browsable
                            // handlers rather than any explicit target carried by the parsed URI.
                            intent.setComponent(null);
                            intent.setSelector(null);
                            view.getContext().startActivity(intent);
                        } catch (Exception e) {
                            // With no handler, the failure is only logged. Returning true below
                            // still keeps the WebView from trying to load the link itself.
                            Log.e("WebView", "Can't handle URL: " + url, e);
                        }
                        return true;
                    }
                });

                binding.webViewPlayer.socialViewHomeScreen.loadUrl(mStation.getAttributes().getStream());

                setUpToolbar();
                setUpData();

            }
        }


        onclick();

    }

    private void enableWhatsAppIcon() {
        // Only in this one package do stations kfzx and kchx show WhatsApp instead of Twitter,
        // with every other station the reverse. Other packages keep their toggles as they are.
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

    private void setupMenuDrawer() {
        // Each drawer entry whose toggle is off is hidden.
        if (!mGlobalAppToggle.isFavTabEnabled())
            findViewById(R.id.favorites_menu_item).setVisibility(View.GONE);
        if (!mGlobalAppToggle.isInternationallyTabEnabled())
            findViewById(R.id.international_menu_item).setVisibility(View.GONE);
        if (!mGlobalAppToggle.isAutoPlayMenuItemEnabled())
            findViewById(R.id.auto_play_menu_item).setVisibility(View.GONE);
        if (!mGlobalAppToggle.isFollowMenuItemEnabled())
            findViewById(R.id.follow_menu_item).setVisibility(View.GONE);

        binding.menuIcon.setOnClickListener(v -> {
            if (binding.drawerLayout.isDrawerOpen(GravityCompat.START)) {
                binding.drawerLayout.closeDrawer(GravityCompat.START);
            } else
                binding.drawerLayout.openDrawer(GravityCompat.START);
        });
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
                // Hides the keyboard as the drawer passes the middle of its slide. A fast swipe
                // can skip the 0.5 to 0.6 band, which onDrawerOpened() covers.
                if (slideOffset > .5 && slideOffset < .6) {
                    Utils.hideKeyboard(drawerView);
                }
            }
        };

        binding.drawerLayout.addDrawerListener(actionBarDrawerToggle);
        binding.navView.setNavigationItemSelectedListener(item -> {
            item.setChecked(false);
            // close drawer when item is tapped
            binding.drawerLayout.closeDrawer(GravityCompat.START);


            // Returning false leaves the tapped item unselected in the navigation view.
            return false;
        });

        // Aligns the toolbar drawer icon with the drawer's current open or closed state.
        actionBarDrawerToggle.syncState();
    }

    /**
     * Leaves the outcome of the last focus request in result. From Android O on, delayed gain is
     * accepted, so result can be AUDIOFOCUS_REQUEST_DELAYED. initializePlayer() only starts the ad
     * on AUDIOFOCUS_REQUEST_GRANTED, so a delayed grant leaves the ad unplayed.
     */
    public void requestAudioFocus() {
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build();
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

    @SuppressLint("ClickableViewAccessibility")
    private void initializePlayer() {
        requestAudioFocus();
        // The player is built even when focus is refused. It then holds no media, and onDestroy()
        // still releases it.
        player = new ExoPlayer.Builder(this).build();
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            // Only the first video in the list is played. requireNonNull throws
            // NullPointerException if that first entry is null.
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

            if (mStation != null) {
                if (videoIdentifier.isPresent()) {
                    String identifier = videoIdentifier.get();
                    AnalyticsHelper.videoDisplay(this, mStation.getId(), identifier);
                } else {
                    AnalyticsHelper.videoDisplay(this, mStation.getId(), "");
                }
            }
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
                                // The click is recorded in analytics only when an activity was
                                // found and started.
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
                    // Returning false lets the player view go on handling the touch.
                    return false;
                }
            });

        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // For "BigDeals" none of this cleanup runs, since that station only uses the WebView.
        // "BigDeals1" still goes through it.
        if (mStation == null || !mStation.getId().equals("BigDeals")) {
            if (player != null) {
                player.release();
                player.stop();
                player = null;
            }
            stopBannerTimer();

            // Pending requests are disposed so their results are not delivered after the activity
            // is destroyed.
            if (getAlbumArt != null && !getAlbumArt.isDisposed())
                getAlbumArt.dispose();

            if (searchAPiTunes != null && !searchAPiTunes.isDisposed())
                searchAPiTunes.dispose();

            if (checkStationChange)
                unregisterReceiver(stationChangeReceiver);

            // The update listener is removed only if an update manager was created.
            if (appUpdateManager != null)
                appUpdateManager.unregisterListener(this);
        }
    }
}
