package com.calteto.syrifen_kernel.ui.activities;

import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.AudioManager;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.calteto.syrifen_kernel.LibCore;
import com.calteto.syrifen_kernel.R;
import com.calteto.syrifen_kernel.databinding.ActivityNowPlayingBinding;
import com.calteto.syrifen_kernel.model.apiResponseUsers.UsersMetadata;
import com.calteto.syrifen_kernel.toggles.GlobalAppToggle;
import com.calteto.syrifen_kernel.ui.customviews.CircleMenuLayout;
import com.calteto.syrifen_kernel.ui.customviews.LogoView;
import com.calteto.syrifen_kernel.ui.presenters.NowPlayingPresenter;
import com.calteto.syrifen_kernel.ui.views.ChatView;
import com.calteto.syrifen_kernel.ui.views.NowPlayingView;
import com.calteto.syrifen_kernel.utils.Utils;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Objects;

import javax.inject.Inject;

public class NowPlayingActivity extends RadioInteractorActivity<NowPlayingPresenter, ActivityNowPlayingBinding>
        implements CircleMenuLayout.OnMenuItemClickListener, NowPlayingView, ChatView, InstallStateUpdatedListener, AudioManager.OnAudioFocusChangeListener {

    private UsersMetadata mStation;
    /**
     * Static, so one value serves all instances. While it stays empty, the donation item is
     * hidden.
     */
    private static String DONATION_LINK = "";
    private String WHATSAPP_NUMBER;
    public int height;

    @Inject
    GlobalAppToggle mGlobalAppToggle;


    /**
     * Sizes and centres both logo image views inside logoView once it has real dimensions, then
     * loads a bundled or remote logo for the station.
     */
    private void setUpLogoView() {
        getIntent().getBooleanExtra("is_playing", false);
        // Size and center the station logo once the logo view has been laid out
        binding.logoView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int width = binding.logoView.getWidth();
                int height = binding.logoView.getHeight();
                // The logo is a square whose side is LOGO_SIZE_PERCENTAGE * width * 0.63. For a
                // width of 1000 px this is LOGO_SIZE_PERCENTAGE * 630 px.
                float logoWidth = LogoView.LOGO_SIZE_PERCENTAGE * width * 0.63f;
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) binding.stationLogoImageView.getLayoutParams();
                layoutParams.height = (int) logoWidth;
                layoutParams.width = (int) logoWidth;
                // The margins centre the square. With width 1000, height 800 and a side of 400,
                // they are left 500 - 200 = 300 and top 400 - 200 = 200.
                layoutParams.setMargins((int) (width * 0.5f - logoWidth / 2), (int) (height * 0.5f - logoWidth / 2), 0, 0);
                binding.stationLogoImageView.setLayoutParams(layoutParams);
                // Both image views receive the same LayoutParams instance, so they share size and
                // margins.
                binding.stationLogoImageViewArt.setLayoutParams(layoutParams);

                // With no station, the sizing still applies but no logo is loaded.
                if (mStation != null) {
                    switch (mStation.getId()) {
                        case "TDUCK" -> {
                            // Lookups by name return 0 when no drawable with that name exists in
                            // this package.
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
                        default -> {

                            // Any other station loads its logo URL from the attributes, tied to
                            // this activity's lifecycle.
                            Glide.with(NowPlayingActivity.this)
                                    .load(mStation.getAttributes().getStationLogo())
                                    .into(binding.stationLogoImageView);

                        }
                    }
                }
                // Removed after the first pass, so sizing and logo loading run once, not on every
                // later layout.
                binding.logoView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * Builds the circular menu from the app toggles, the package name and the station id, then
     * positions the menu and its centre button after layout. Assumes mStation and its attributes
     * are non-null, as they are dereferenced without checks.
     */
    private void setUpCircularMenu() {
        binding.circleMenuCenter.setImageResource(R.drawable.go);

        // Clears the skip-drawing flag so the menu's own onDraw is called.
        binding.circularMenu.setWillNotDraw(false);
        // Insertion order here is menu order, since LinkedHashMap keeps it. Entries are keyed by
        // drawable id, so a second put with the same icon replaces the label but keeps the first
        // position. For example, with both podcast toggles on, ic_podcast_vector_24dp is stored as
        // PODCAST and then relabelled TAG_PODCAST_LINK in PODCAST's slot. The same happens for
        // ic_shop_card, big, dollar, web_link_ic and sports. The 7 is only an initial capacity.
        HashMap<Integer, String> pairs = new LinkedHashMap<>(7);

        if (mGlobalAppToggle.isChatEnabled()) {
            pairs.put(R.drawable.chat, "CHAT");
        }
        if (mGlobalAppToggle.isCalendarEnabled()) {
            pairs.put(R.drawable.calendar, "CALENDAR");
        }

        if (mGlobalAppToggle.isWineCalendarEnabled()) {
            pairs.put(R.drawable.calendar_wave, "WINE_CALENDAR");
        }

        if (mGlobalAppToggle.isPhoneEnabled()) {
            pairs.put(R.drawable.phone, "PHONE");
        }

        if (mGlobalAppToggle.isInfoEnabled()) {
            pairs.put(R.drawable.info, "INFO");
        }
        if (mGlobalAppToggle.isFacebookEnabled()) {
            pairs.put(R.drawable.facebook, "FACEBOOK");
        }
        // This station gets TIKTOK further down instead of TWITTER.
        if (mGlobalAppToggle.isTwitterEnabled() && !mStation.getId().equals("kghfhd")) {
            if (getApplicationContext().getPackageName().equals("com.syrifen.knel")) {
                pairs.put(R.drawable.web_link_ic, "TWITTER");
            } else {
                pairs.put(R.drawable.twitter, "TWITTER");
            }
        }

        if (mGlobalAppToggle.isInstagramEnabled()) {
            if (getApplicationContext().getPackageName().equals("com.syrifen.knel")) {
                pairs.put(R.drawable.ic_shop_card, "INSTAGRAM");
            } else {
                pairs.put(R.drawable.instagram, "INSTAGRAM");
            }
        }

        if (mGlobalAppToggle.isPodcastsEnabled()) {
            if (getApplicationContext().getPackageName().equals("com.stone.radio")) {
                pairs.put(R.drawable.video, "PODCAST");
            } else {
                pairs.put(R.drawable.ic_podcast_vector_24dp, "PODCAST");
            }
        }

        if (mStation.getAttributes().isEnablePodcast()) {
            pairs.put(R.drawable.ic_podcast_vector_24dp, "TAG_PODCAST_LINK");
        }
        if (mGlobalAppToggle.isWeatherEnabled()) {
            pairs.put(R.drawable.ic_weather_vector_24dp, "WEATHER");
        }

        // For this station the radio chart is shown even when the toggle is off.
        if (mGlobalAppToggle.isRadioEnabled() || mStation.getId().equals("ksrqfm")) {
            pairs.put(R.drawable.ic_radio_vector_24dp, "RADIO_CHART");
        }
        if (mGlobalAppToggle.isYoutubeEnabled()) {
            pairs.put(R.drawable.youtube, "YOUTUBE");
        }


        if (mGlobalAppToggle.isNewsEnabled()) {
            if (getApplicationContext().getPackageName().equals("com.federatedinteractive.mnc") || getApplicationContext().getPackageName().equals("com.syrifen.mediaOne")) {
                pairs.put(R.drawable.news, "NEWS");
            } else {
                if (getPackageName().equals("com.syrifen.ourhometown")) {
                    int id = 0;
                    Resources res = null;
                    try {
                        res = getPackageManager().getResourcesForApplication(LibCore.getCore().getAppId());
                    } catch (PackageManager.NameNotFoundException e) {
                    }
                    // Only a non-zero id, meaning the drawable was found, becomes the NEWS item;
                    // NEWS_TWO is added in either case.
                    id = res.getIdentifier("ic_news", "drawable", LibCore.getCore().getAppId());
                    if (id != 0) {
                        pairs.put(id, "NEWS");
                    }
                    pairs.put(R.drawable.news, "NEWS_TWO");
                } else {
                    pairs.put(R.drawable.web_link_ic, "NEWS");
                }
            }
        }

        if (mStation.getId().equals("kghfhd")) {
            pairs.put(R.drawable.tiktok, "TIKTOK");
        }

        if (mGlobalAppToggle.isShopEnabled() && !mStation.getId().equals("ksrx")) {
            pairs.put(R.drawable.ic_shop_card, "SHOP");
        }

        if (mGlobalAppToggle.isTrafficEnabled()) {
            if (getApplicationContext().getPackageName().equals("com.federatedinteractive.mnc")) {
                pairs.put(R.drawable.cup, "TRAFFIC");
            } else if (getApplicationContext().getPackageName().equals("com.syrifen.norfolkne")) {
                pairs.put(R.drawable.big, "TRAFFIC");
            } else {
                pairs.put(R.drawable.ic_traffic, "TRAFFIC");
            }
        }
        if (mGlobalAppToggle.isBlogEnabled()) {
            pairs.put(R.drawable.ic_blog, "BLOG");
        }
        if (mGlobalAppToggle.isPlayerEnabled()) {
            pairs.put(R.drawable.ic_player, "PLAYER");
        }

        if (mGlobalAppToggle.isStreamEnabled()) {
            if (getApplicationContext().getPackageName().equals("com.syrifen.fmtheriver")) {
                pairs.put(R.drawable.ic_stream_river, "STREAM");
            } else if (getApplicationContext().getPackageName().equals("com.syrifen.medialogic")) {
                // In this package, STREAM appears only for these station ids.
                if (mStation.getId().equals("katr") ||
                        mStation.getId().equals("knec") ||
                        mStation.getId().equals("kftm") ||
                        mStation.getId().equals("krdz") ||
                        mStation.getId().equals("kstc")) {
                    pairs.put(R.drawable.sports, "STREAM");
                }
            } else if (getApplicationContext().getPackageName().equals("com.syrifen.espnhonolulu.app")) {
                pairs.put(R.drawable.sports, "STREAM");
            } else if (getApplicationContext().getPackageName().equals("com.a1051.player") || getApplicationContext().getPackageName().equals("com.syrifen.lakeland") || getApplicationContext().getPackageName().equals("com.wbgz.radioplayer")) {
                pairs.put(R.drawable.big, "STREAM");
            } else {
                pairs.put(R.drawable.ic_stream, "STREAM");
            }
        }
        if (mGlobalAppToggle.isWhatsappEnable()) {
            // WHATSAPP_NUMBER must be non-null by now. The literal "null" is treated like an empty
            // value.
            if (!WHATSAPP_NUMBER.isEmpty() && !WHATSAPP_NUMBER.equals("null")) {
                pairs.put(R.drawable.ic_whatsapp, "WHATSAPP");
            }
        }

        if (mGlobalAppToggle.ismIsDonationEnable()) {
            if (!DONATION_LINK.isEmpty() && !DONATION_LINK.equals("null")) {
                pairs.put(R.drawable.dollar, "DONATION");
            }
        }

        // This station always gets the donation item, whatever the toggle or link. Because it
        // reuses the dollar icon, it overwrites an earlier DONATION entry in place rather than
        // adding a second one.
        if (mStation.getId().equals("ksrqfm")) {
            pairs.put(R.drawable.dollar, "DONATION");
        }

        if (mGlobalAppToggle.ismIsBobEnabled() && mStation.getId().equals("ksrx")) {
            pairs.put(R.drawable.bs_circle, "TAG_BOB");
            // SHOP is left out for this station above, so here it is added after TAG_BOB. If
            // ic_shop_card is already present, it is relabelled in that earlier slot instead.
            pairs.put(R.drawable.ic_shop_card, "SHOP");
        }
        if (mGlobalAppToggle.ismIsDealsEnable()) {
            pairs.put(R.drawable.big, "TAG_DEALS");
        }
        if (mGlobalAppToggle.ismIsCornToggle()) {
            pairs.put(R.drawable.corn_krxt, "CORN");
        }

        if (mGlobalAppToggle.ismIsEntertainmentToggle()) {
            pairs.put(R.drawable.entertainment_krxt, "ENTERTAINMENT");
        }
        if (mGlobalAppToggle.ismIsSportsEnable()) {
            if (getPackageName().equals("com.syrifen.krxt.app")) {
                pairs.put(R.drawable.ic_football, "TAG_SPORT");
            } else {
                pairs.put(R.drawable.sports, "TAG_SPORT");
            }
        }

        binding.circularMenu.setMenuItemsImages(pairs);
        binding.circularMenu.setMenuItemClickListener(this);

        binding.playerControlView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int[] location = new int[2];
                binding.playerControlView.getLocationOnScreen(location);

                int[] locationOnScreenToolbar = new int[2];
                binding.toolbar.getLocationOnScreen(locationOnScreenToolbar);

                // Puts the menu top relative to the bottom of the app bar, so that it sits about
                // half a radius above the player control's vertical centre. Example: control top
                // 1200, height 200, radius 600, toolbar top 80, app bar 160 gives 1200 + 100 - 300
                // - 240 = 760.
                int topMarginCircularMenu = location[1]
                        + binding.playerControlView.getHeight() / 2
                        - binding.circularMenu.getRadius() / 2
                        - (locationOnScreenToolbar[1] + binding.appBarLayout.getHeight());

                FrameLayout.LayoutParams layoutParamsCircularMenu = (FrameLayout.LayoutParams) binding.circularMenu.getLayoutParams();
                layoutParamsCircularMenu.setMargins(0, topMarginCircularMenu, 0, 0);
                binding.circularMenu.setLayoutParams(layoutParamsCircularMenu);
                binding.playerControlView.getViewTreeObserver().removeOnGlobalLayoutListener(this);


            }
        });


        binding.positionView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int[] locationOnScreenToolbar = new int[2];
                binding.toolbar.getLocationOnScreen(locationOnScreenToolbar);
                int[] locationOnScreen = new int[2];
                binding.positionView.getLocationOnScreen(locationOnScreen);

                int height = binding.positionView.getHeight();

                // The centre button starts at the top of positionView, measured from the bottom of
                // the app bar, and is made a square of positionView's height.
                int topMarginCircularMenuCenter = (locationOnScreen[1]
                        - (locationOnScreenToolbar[1] + binding.appBarLayout.getHeight()));

                var layoutParams = (FrameLayout.LayoutParams) binding.circleMenuCenter.getLayoutParams();
                layoutParams.setMargins(0, topMarginCircularMenuCenter, 0, 0);
                layoutParams.width = height;
                layoutParams.height = height;
                binding.circleMenuCenter.setLayoutParams(layoutParams);

                binding.playerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });


    }


    /**
     * Applies the station theme colour and texts. Does nothing if the station or its attributes
     * are null.
     */
    private void setUpData() {
        if (mStation != null) {
            var mStationAttributes = mStation.getAttributes();
            if (mStationAttributes != null) {
                // Color.parseColor throws IllegalArgumentException for a theme string it cannot
                // parse, such as an empty one.
                int color = Color.parseColor(mStationAttributes.getStationTheme());
                binding.toolbar.setBackgroundColor(color);
                binding.appBarLayout.setBackgroundColor(color);
                binding.playerView.setBackgroundColor(color);

                binding.stationSchoolName.setText(mStationAttributes.getStationSchool());

                if (mStation.getId().equals("BigDeals")) {
                    // This station id shows no station name.
                    binding.stationName.setText("");
                } else {
                    binding.stationName.setText(mStationAttributes.getStationName());

                }
                binding.trackName.setSelected(true);
                // Current song info wins when non-null; otherwise the text is "school : name",
                // built only in that case.
                binding.trackName.setText(Objects.requireNonNullElseGet(Utils.songInfo, () -> mStation.getAttributes().getStationSchool() + " : " + mStation.getAttributes().getStationName()));
                binding.logoView.setProgressColor(color);

                // The status bar uses a darker variant of the same theme colour.
                changeStatusBarColor(getDarkVariant(color));
            }
        }
    }

}
