package com.calteto.syrifen_kernel.ui.activities;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Toast;
import androidx.core.app.ActivityCompat;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.calteto.syrifen_kernel.LibCore;
import com.calteto.syrifen_kernel.R;
import com.calteto.syrifen_kernel.databinding.ActivityNowPlayingBinding;
import com.calteto.syrifen_kernel.managers.NavigationManager;
import com.calteto.syrifen_kernel.managers.PopupUtils;
import com.calteto.syrifen_kernel.managers.PreferencesManager;
import com.calteto.syrifen_kernel.managers.RealmManager;
import com.calteto.syrifen_kernel.model.APIResponsePollInfo.APIResponsePollInfo;
import com.calteto.syrifen_kernel.model.APIResponsePollInfo.Datum;
import com.calteto.syrifen_kernel.model.apiResponseUsers.UsersMetadata;
import com.calteto.syrifen_kernel.rest.RequestStreamReportMessages;
import com.calteto.syrifen_kernel.ui.customviews.CircleMenuLayout;
import com.calteto.syrifen_kernel.ui.presenters.NowPlayingPresenter;
import com.calteto.syrifen_kernel.ui.views.ChatView;
import com.calteto.syrifen_kernel.ui.views.NowPlayingView;
import com.calteto.syrifen_kernel.utils.AnalyticsHelper;
import com.calteto.syrifen_kernel.utils.IcyMetadataParser;
import com.calteto.syrifen_kernel.utils.Utils;
import java.util.Arrays;
import java.util.Objects;

@SuppressWarnings({"unchecked", "rawtypes"})
public class NowPlayingActivity extends RadioInteractorActivity<NowPlayingPresenter, ActivityNowPlayingBinding> implements CircleMenuLayout.OnMenuItemClickListener, NowPlayingView, ChatView, InstallStateUpdatedListener, AudioManager.OnAudioFocusChangeListener {

    String applicationId;
    private ObjectAnimator mProgressAnimation;
    private boolean mIsProgressAnimStarted;
    private boolean mIsProgressAnimPaused;
    private UsersMetadata mStation;
    private APIResponsePollInfo mPollInfo;
    private String WHATSAPP_NUMBER;
    private static String DONATION_LINK = "";
    private boolean isPaused;
    Runnable runnablegoLive;
    private Handler handlerGoLive;
    private int playerFailerCount;

    private String stationLink1;
    private String stationLink2;
    private String [] stationIds ;

    @Override
    public void onItemClick(View view, String action) {
        String itemAction = null;
        String itemAnalyticAction = null;

        // Link strings are read from the resources of the package named by applicationId, so each
        // looked-up name must exist there. getIdentifier returns 0 for a missing name.
        Resources resources2 = null;
        try {
            resources2 = getPackageManager().getResourcesForApplication(applicationId);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        switch (action) {
            case "CHAT": {
                AnalyticsHelper.trackWheelChat(this, mStation.getId());
                itemAction = "com.calteto.syrifen_kernel.ACTION_CHAT";
                if (mPollInfo != null) {

                    // Needs a non-empty poll data list whenever mPollInfo is set. The id of its
                    // first Datum is passed as a string.
                    NavigationManager.getInstance().sendToCalendarScreenWithPool(this, itemAction, mStation, ((Datum) mPollInfo.getData().get(0)).getId() + "");
                } else {
                    NavigationManager.getInstance().sendToCalendarScreen(this, itemAction, mStation);
                }

                break;
            }
            case "CALENDAR": {
                if (getApplicationContext().getPackageName().equals("com.syrifen.mediaOne")) {
                    Intent link = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://media-group.example/contests-events/calendar/"));

                    startActivity(link);

                } else {
                    AnalyticsHelper.trackWheelSchedule(this, mStation.getId());
                    itemAction = "com.calteto.syrifen_kernel.ACTION_SHOW_CALENDAR";
                }

                break;
            }

            case "INFO": {
                AnalyticsHelper.trackWheelInfo(this, mStation.getId());
                itemAction = "com.calteto.syrifen_kernel.ACTION_SHOW_INFO";
                break;
            }

            case "FACEBOOK": {
                AnalyticsHelper.trackWheelFacebook(this, mStation.getId());
                itemAction = "com.calteto.syrifen_kernel.ACTION_FACEBOOK";
                itemAnalyticAction = "Facebook";
                break;
            }
            case "TIKTOK": {
                if (mStation.getId().equals("kghfhd")) {
                    Intent link = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://www.tiktok.com/@station-one"));
                    startActivity(link);
                }
                break;
            }
            case "WINE_CALENDAR": {
                int wine_calendar_link = resources2.getIdentifier("wine_calendar_link", "string", applicationId);
                Intent link = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(resources2.getString(wine_calendar_link)));
                startActivity(link);
                break;
            }
            case "INSTAGRAM": {
                if(getApplicationContext().getPackageName().equals("com.syrifen.knel")){
                    Intent link = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://auction-one.example/"));
                    startActivity(link);
                } else {
                    // Tries the Instagram app's own scheme first. If starting it throws, the
                    // generic Instagram screen is used instead, and only that path is tracked.
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("instagram://user?username=" + mStation.getAttributes().getInstagram().getUsername()));
                        startActivity(intent);
                    } catch (Exception e) {
                        AnalyticsHelper.trackWheelInstagram(this, mStation.getId());
                        itemAction = "com.calteto.syrifen_kernel.ACTION_INSTAGRAM";
                        itemAnalyticAction = "Instagram";
                    }
                }
                break;
            }
            case "TWITTER": {
                if(getApplicationContext().getPackageName().equals("com.syrifen.knel")){

                    Intent link = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://station-two.example/"));
                    startActivity(link);

                } else {
                    // Same pattern as Instagram: the app scheme first, then the generic Twitter
                    // screen, tracked only on that path.
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("twitter://user?screen_name=" + mStation.getAttributes().getTwitter().getUsername()));
                        startActivity(intent);
                    } catch (Exception e) {
                        AnalyticsHelper.trackWheelTwitter(this, mStation.getId());
                        itemAction = "com.calteto.syrifen_kernel.ACTION_TWITTER";
                        itemAnalyticAction = "Twitter";
                    }
                }

                    break;
            }
            case "WEATHER": {

                if(getApplicationContext().getPackageName().equals("com.syrifen.mediaOne")){
                    int weather_service_link = resources2.getIdentifier("weather_service_link", "string", applicationId);
                    String weatherLink = resources2.getString(weather_service_link);
                    NavigationManager.getInstance().sendToWebViewWithLink(this, "com.calteto.syrifen_kernel.ACTION_LINK", weatherLink, mStation);

                } else {
                        NavigationManager.getInstance().sendToWebViewWithLink(this, "com.calteto.syrifen_kernel.ACTION_LINK", "https://weather.com", mStation);
                    }
                break;
            }
            case "NEWS": {
                if (getApplicationContext().getPackageName().equals("com.federatedinteractive.mnc")) {
                    NavigationManager.getInstance().sendToWebViewWithLink(this, "com.calteto.syrifen_kernel.ACTION_LINK", "https://news-one.example/", mStation);
                } else {
                    int news_link = resources2.getIdentifier("news_link", "string", applicationId);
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
                            newsLink = resources2.getString(news_link);
                            break;
                        }
                    }
                    NavigationManager.getInstance().sendToWebViewWithLink(this, "com.calteto.syrifen_kernel.ACTION_LINK", newsLink, mStation);
                }
                break;
            }
            case "NEWS_TWO":
                int help_wanted = resources2.getIdentifier("help_wanted", "string", applicationId);
                String helpWantedLink = resources2.getString(help_wanted);
                NavigationManager.getInstance().sendToWebViewWithLink(getApplicationContext(), "com.calteto.syrifen_kernel.ACTION_LINK", helpWantedLink, mStation);
                break;
          case "PHONE":{
              AnalyticsHelper.trackWheelPhone(this, mStation.getId());
              // Request code 2 is matched in onRequestPermissionsResult, which shows the call
              // popup once the permission is granted.
              if (ActivityCompat.checkSelfPermission(this,
                      android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                  if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.CALL_PHONE)) {
                      PopupUtils.showPermissionRationaleDialog(this, getString(R.string.need_access_message),
                              (dialog, which) -> ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CALL_PHONE}, 2));
                  } else {
                      ActivityCompat.requestPermissions(this,
                              new String[]{android.Manifest.permission.CALL_PHONE}, 2);
                      Toast.makeText(this, R.string.must_grant_call_permission, Toast.LENGTH_LONG).show();
                  }
              } else {
                  // The stored station phone is dialed with a leading "+".
                  PopupUtils.showCallPopup(this, mStation, (dialog, which) -> Utils.callPhone(this, "+" + mStation.getAttributes().getStationPhone()));
                  itemAnalyticAction = "Phone";
              }
          }

                break;
            case "SHOP":
                itemAction = "com.calteto.syrifen_kernel.ACTION_SPORT";
                break;
            case "BLOG":{
                int blog_link = resources2.getIdentifier("blog_link", "string", applicationId);
                String blogLink = resources2.getString(blog_link);
                NavigationManager.getInstance().sendToWebViewWithLink(this, "com.calteto.syrifen_kernel.ACTION_LINK", blogLink, mStation);

                break;
            }
            case "YOUTUBE":{
                    int youtube_link = resources2.getIdentifier("youtube_link", "string", applicationId);
                try {
                    Intent youTubeExplicitIntent =
                        new Intent(Intent.ACTION_VIEW,
                                Uri.parse(resources2.getString(youtube_link)));
                        startActivity(youTubeExplicitIntent);

                } catch (Exception e) {
                    String yTLink = resources2.getString(youtube_link);
                    NavigationManager.getInstance().sendToWebViewWithLink(getApplicationContext(), "com.calteto.syrifen_kernel.ACTION_LINK", yTLink, mStation);

                }

                break;
            } case "PODCAST":
                if(getApplicationContext().getPackageName().equals("com.stone.radio")){
                    AnalyticsHelper.trackWheelPodcast(this, mStation.getId());
                    String selectedPodcast;
                    // Stations whose id is in stationIds get stationLink1 and all others get
                    // stationLink2. stationIds must be non-null here.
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
                    AnalyticsHelper.trackWheelInstagram(this, mStation.getId());
                    itemAction = "com.calteto.syrifen_kernel.ACTION_PODCAST";
                    itemAnalyticAction = "Podcast";
                }
                break;
            case "TAG_PODCAST_LINK":
                AnalyticsHelper.trackWheelInstagram(this, mStation.getId());
                // The stored podcast list is cleared before the podcast link screen opens.
                RealmManager.realmManager().deletePodcastList();
                itemAction = "com.calteto.syrifen_kernel.ACTION_PODCAST_LINK";
                itemAnalyticAction = "Podcast";
                break;
            case "STREAM":
                itemAction = "com.calteto.syrifen_kernel.ACTION_STREAM";
                break;
            case "ENTERTAINMENT":{
                int entertainment_link = resources2.getIdentifier("entertainment_link", "string", applicationId);
                String eLink = resources2.getString(entertainment_link);
                NavigationManager.getInstance().sendToWebViewWithLink(getApplicationContext(), "com.calteto.syrifen_kernel.ACTION_LINK", eLink, mStation);

                break;
            }
            case "TRAFFIC":{
                if(getApplicationContext().getPackageName().equals("com.syrifen.norfolkne")){
                    // Opens the traffic link in the external browser
                    Intent link = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://traffic-one.example/"));
                    startActivity(link);
                } else {
                    int traffic_link = resources2.getIdentifier("traffic_link", "string", applicationId);
                    String tLink = resources2.getString(traffic_link);
                    NavigationManager.getInstance().sendToWebViewWithLink(this, "com.calteto.syrifen_kernel.ACTION_LINK", tLink, mStation);
                }
                break;
            }
                case "DONATION":
                    NavigationManager.getInstance().sendToWebViewWithLink(getApplicationContext(), "com.calteto.syrifen_kernel.ACTION_LINK", DONATION_LINK, mStation);
                    break;
            case "WHATSAPP": {
                String url = "https://api.whatsapp.com/send?phone=" + WHATSAPP_NUMBER;
                PackageManager pm = getPackageManager();
                // getPackageInfo only decides which branch runs. Both branches open the same URL.
                try {
                    // Throws when WhatsApp is not installed
                    pm.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES);
                    String uri = url;
                    Intent waIntent = new Intent(Intent.ACTION_VIEW);
                    waIntent.setData(Uri.parse(uri));
                    startActivity(waIntent);

                } catch (PackageManager.NameNotFoundException e) {

                    Intent link = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(url));
                    startActivity(link);
                }
                break;
            }
            case "CORN":
                // The name is looked up under LibCore's app id, while the string is still read
                // from resources2.
                int corn_link = resources2.getIdentifier("corn_link", "string", LibCore.getCore().getAppId());
                String cLink = resources2.getString(corn_link);
                NavigationManager.getInstance().sendToWebViewWithLink(getApplicationContext(), "com.calteto.syrifen_kernel.ACTION_LINK", cLink, mStation);
                break;
            case "TAG_SPORT":
                // Same lookup split as CORN: the name comes from LibCore's app id and the string
                // from resources2.
                int sport_link = resources2.getIdentifier("sport_link", "string", LibCore.getCore().getAppId());
                String sLink = resources2.getString(sport_link);
                NavigationManager.getInstance().sendToWebViewWithLink(getApplicationContext(), "com.calteto.syrifen_kernel.ACTION_LINK", sLink, mStation);
                break;
            case "TAG_DEALS":
                int deals_link = resources2.getIdentifier("deals_link", "string", applicationId);
                String dealsLink = resources2.getString(deals_link);
                NavigationManager.getInstance().sendToWebViewWithLink(getApplicationContext(), "com.calteto.syrifen_kernel.ACTION_LINK", dealsLink, mStation);
                break;
            case "RADIO_CHART":
                AnalyticsHelper.trackWheelRadioChart(this, mStation.getId());
                    // Only this station id gets the in-app archive page. Every other station opens
                    // the chart site externally.
                    if (mStation.getId().equals("ksrqfm")) {
                        AnalyticsHelper.trackWheelRadioChart(this, mStation.getId());
                        String archiveLink = "https://archive-one.example/archives/";
                        NavigationManager.getInstance().sendToWebViewWithLink(getApplicationContext(), "com.calteto.syrifen_kernel.ACTION_LINK", archiveLink, mStation);
                        break;
                    } else {
                        Intent link = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://charts.example/"));
                    startActivity(link);
                    break;
                        }
            case "TAG_BOB":
                itemAction = "com.calteto.syrifen_kernel.ACTION_BOB";
                break;
            case "PLAYER":
                int player_link = resources2.getIdentifier("player_link", "string", applicationId);
                String pLink = resources2.getString(player_link);

                NavigationManager.getInstance().sendToWebViewWithLink(this, "com.calteto.syrifen_kernel.ACTION_LINK", pLink, mStation);

                break;
        }

        // The chat screen has already been opened above
        if (itemAction != null && !itemAction.equalsIgnoreCase("com.calteto.syrifen_kernel.ACTION_CHAT")) {
            NavigationManager.getInstance().sendToCalendarScreen(this, itemAction, mStation);
        }

        // Toast text is the label collected by the case, for example "Facebook". It is shown only
        // for cases that set it.
        if (itemAnalyticAction != null) {
            Toast.makeText(this, itemAnalyticAction, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onPlaybackStarted() {
        // The play/pause button and the go-live layout are touched only when the podcast
        // play/pause preference is off.
        if (!PreferencesManager.isPodcastPlayPause(this)){
            binding.goLiveLayout.setVisibility(View.GONE);

        enablePlayPauseButton();
        binding.playPauseButton.setImageResource(R.drawable.pause);

        }
        // Falls back to "school : name" while no song info has been parsed. For example, a null
        // songInfo shows "Central High : KXYZ".
        binding.trackName.setText(Objects.requireNonNullElseGet(Utils.songInfo, () -> mStation.getAttributes().getStationSchool() + " : " + mStation.getAttributes().getStationName()));
        // The progress animation is created once. Later starts only resume it if it was paused.
        if (mIsProgressAnimStarted) {
            if (mIsProgressAnimPaused) {
                mProgressAnimation.resume();
            }
        } else {
            startProgressAnimation();
        }
    }

    @Override
    protected void onPlaybackResume() {
        if (!PreferencesManager.isPodcastPlayPause(this)){
            // Keeps the go-live layout in whatever state it already has. Only the button and icon
            // change.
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

    @Override
    protected void onPlaybackPaused() {
        // The button, the icon and the delayed go-live prompt apply only when the podcast
        // play/pause preference is off.
        if (!PreferencesManager.isPodcastPlayPause(this)){
        enablePlayPauseButton();
        binding.playPauseButton.setImageResource(R.drawable.play);
        // Toggles the flag rather than setting it.
        isPaused = !isPaused;
        // Metadata polling stops while paused, so the track name below stays on the paused text.
        IcyMetadataParser.stopRetrieving();
        // The go-live layout appears 3 s after pausing, and only if it was hidden. The null check
        // covers the binding being gone before the delay ends.
        handlerGoLive = new Handler(Looper.getMainLooper());
        if (binding.goLiveLayout.getVisibility() == View.GONE) {
            runnablegoLive = () -> runOnUiThread(() -> {
                if (binding != null) {
                    binding.goLiveLayout.setVisibility(View.VISIBLE);
                }
            });
            handlerGoLive.postDelayed(runnablegoLive, 3000);
        }
        }
        binding.trackName.setText(mStation.getAttributes().getStationSchool() + getString(R.string.station_paused));
        // Pauses the animation only if it is running. Calling pause on an animator that never
        // started is avoided by the started check.
        if (mIsProgressAnimStarted && !mIsProgressAnimPaused) {
            mProgressAnimation.pause();
        }
    }

    @Override
    protected void onPlaybackError() {
        try {
            // Errors one to three each schedule a retry of goToLive after 10 s. The fourth error
            // (count already 3) sends one stream report instead. From the fifth on, the count is
            // past 3 and retries resume. Any exception here is swallowed so the button and icon
            // updates below still run.
            if (playerFailerCount == 3) {
                playerFailerCount++;
                  // The app name used in the user agent is looked up by the resource name
                  // "app_name" in this package, not through R.
                  getPresenter().triggerStreamAlertApi(this, mStation.getAttributes().getAlias(), new RequestStreamReportMessages("android", Utils.getUserAgent(this, getString(getResources().getIdentifier("app_name", "string", getPackageName())))));
            }else {
                playerFailerCount++;
                Log.e("onPlaybackError", "onPlaybackError: "+playerFailerCount);
                android.os.Handler handler = new android.os.Handler(Looper.getMainLooper());
                handler.postDelayed(this::goToLive, 10000);
            }
        } catch (Exception ignored) {
        }
        // The button is disabled during the error while the icon shows pause, so it cannot be
        // pressed until playback reports back.
        disablePlayPauseButton();
        IcyMetadataParser.stopRetrieving();
        binding.playPauseButton.setImageResource(R.drawable.pause);
        isPaused = !isPaused;
    }

    @Override
    protected void onSlowOrLowInternet() {
        PopupUtils.showNoNetworkError(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2:
                // An empty grantResults array, as happens when the request is cancelled, counts as
                // denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // This path dials the stored phone without the "+" that the PHONE case adds.
                    PopupUtils.showCallPopup(this, mStation, (dialog, which) -> Utils.callPhone(this, mStation.getAttributes().getStationPhone()));
                } else {
                    Toast.makeText(this, getString(R.string.permission_denied), Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                // Any request code other than 2 is passed on to the base class.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

}
