/*
 * Shows one social network's posts in a RecyclerView, with the network fixed at construction by
 * the viewType string. onCreateViewHolder, onBindViewHolder and getItemCount all switch on that
 * same string, so every row uses one holder type and the row count comes from the matching list.
 * Callers fill the lists through the setter methods, which append and refresh the whole list.
 * Binding reads nested fields of each post model, loads pictures with Glide and shows either
 * imageFeed or simplePlayer, with playVideo building an ExoPlayer for playable video. Twitter and
 * Facebook rows take their header from the station metadata, Instagram rows from the post's own
 * user, and taps on Twitter and Facebook images go to callerFragment for zooming.
 */
package com.calteto.syrifen_kernel.ui.adapters;

import android.graphics.Color;
import android.net.Uri;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.calteto.syrifen_kernel.R;
import com.calteto.syrifen_kernel.model.APIResponseSocialMediaFacebook.FacebookDatum;
import com.calteto.syrifen_kernel.model.APIResponseSocialMediaInstagram.ApiResponseInstagramData;
import com.calteto.syrifen_kernel.model.APIResponseSocialMediaTwitter.Medium;
import com.calteto.syrifen_kernel.model.APIResponseSocialMediaTwitter.TwitterDatum;
import com.calteto.syrifen_kernel.model.apiResponseUsers.UsersMetadata;
import com.calteto.syrifen_kernel.ui.activities.CircleMenuActionActivity;
import com.calteto.syrifen_kernel.ui.adapters.BaseSocialItemViewHolder.BaseCardHolder;
import com.calteto.syrifen_kernel.ui.adapters.BaseSocialItemViewHolder.ViewHolderFacebook;
import com.calteto.syrifen_kernel.ui.adapters.BaseSocialItemViewHolder.ViewHolderInstagram;
import com.calteto.syrifen_kernel.ui.adapters.BaseSocialItemViewHolder.ViewHolderTwitter;
import com.calteto.syrifen_kernel.ui.fragments.SocialMediaFragment;
import com.calteto.syrifen_kernel.utils.Utils;
import com.calteto.syrifen_kernel.utils.youtube.YouTubeUriExtractor;
import com.calteto.syrifen_kernel.utils.youtube.YtFile;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Holders are created as BaseCardHolder and cast to the network's subclass in onBindViewHolder.
 */
public class SocialMediaAdapter extends RecyclerView.Adapter<BaseCardHolder> {

    private static final String TAG = SocialMediaAdapter.class.getName();

    /**
     * Compared against the CircleMenuActionActivity action constants. An unmatched value still
     * creates Instagram holders but binds nothing, and getItemCount then reports 0 rows.
     */
    private final String viewType;
    /**
     * The three lists only grow, since each setter appends, and only the list matching viewType is
     * ever read.
     */
    private List<ApiResponseInstagramData> instagrams = new ArrayList<>();
    private ArrayList<FacebookDatum> facebooks = new ArrayList<>();
    private ArrayList<TwitterDatum> twitters = new ArrayList<>();
    /**
     * May be null. In that case the Twitter and Facebook station logo, name and handle are not
     * set, and prettySocialMediaMessage receives a null theme.
     */
    private UsersMetadata station;
    private SocialMediaFragment callerFragment;
    /**
     * Matched with contains, so any attachment type holding this substring counts as video.
     */
    private static final CharSequence VIDEO = "video";
    /**
     * Matched case-insensitively against the whole type string, and selects the path that resolves
     * the URL through YouTubeUriExtractor.
     */
    private static final String VIDEO_YOUTUBE = "video_share_youtube";

    public SocialMediaAdapter(final String viewType, final UsersMetadata station, final SocialMediaFragment caller) {
        super();
        this.viewType = viewType;
        this.station = station;
        this.callerFragment = caller;
    }

    @NonNull
    @Override
    public BaseCardHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // The int parameter is ignored because the field of the same name shadows it, so the
        // layout depends only on the network and never on the position.
        switch (this.viewType) {
            case CircleMenuActionActivity.ACTION_INSTAGRAM:
                return new ViewHolderInstagram(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.instagram_list_item, parent, false));
            case CircleMenuActionActivity.ACTION_FACEBOOK:
                return new ViewHolderFacebook(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.facebook_list_item, parent, false));
            case CircleMenuActionActivity.ACTION_TWITTER:
                return new ViewHolderTwitter(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.twitter_list_item, parent, false));
            // An unmatched viewType falls back to the Instagram layout.
            default:
                return new ViewHolderInstagram(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.instagram_list_item, parent, false));
        }

    }

    @Override
    public void onBindViewHolder(@NonNull BaseCardHolder holder, int position) {
        // The casts depend on onCreateViewHolder having chosen the holder class from this same
        // switch. There is no default branch, so an unmatched viewType leaves the row unbound.
        switch (viewType) {
            case CircleMenuActionActivity.ACTION_INSTAGRAM:
                setUpInstagram((ViewHolderInstagram) holder, position);
                break;
            case CircleMenuActionActivity.ACTION_FACEBOOK:
                setupFacebook((ViewHolderFacebook) holder, position);
                break;
            case CircleMenuActionActivity.ACTION_TWITTER:
                setupTwitter((ViewHolderTwitter) holder, position);
                break;
        }
    }

    /**
     * The station's logo, name and handle are only set when station is non-null. Each row shows
     * only the first media entry.
     */
    private void setupTwitter(final ViewHolderTwitter holder, final int position) {
        // Storing the post on the holder lets the rest of the method read it. The position stays
        // below twitters.size() because getItemCount reports that size for this viewType.
        holder.item = twitters.get(position);

        if (station != null) {
            // A few known station ids map to drawables bundled with the app. Some are resolved by
            // name through getIdentifier, which yields 0 if no drawable of that name exists, and
            // some by R.drawable constant. Every other id loads the remote logo URL from the
            // station attributes.
            switch (station.getId()){
                case "Route 650":{
                    int id = holder.itemView.getContext().getResources().getIdentifier("route",
                            "drawable", holder.itemView.getContext().getPackageName());

                    Glide.with(holder.itemView.getContext()).load(id).into(holder.stationImage);
                    break;
                }
                case "TDUCK":{
                    int id = holder.itemView.getContext().getResources().getIdentifier("tduck_logo",
                            "drawable", holder.itemView.getContext().getPackageName());

                    Glide.with(holder.itemView.getContext()).load(id).into(holder.stationImage);
                    break;
                }
                case "HOT CLUB":{
                    Glide.with(holder.itemView.getContext()).load(R.drawable.club).into(holder.stationImage);
                    break;
                }
                case "HOT EASY":{
                    Glide.with(holder.itemView.getContext()).load(R.drawable.easy).into(holder.stationImage);
                    break;
                }
                case "HOT GOLD":{
                    int id = holder.itemView.getContext().getResources().getIdentifier("gold",
                            "drawable", holder.itemView.getContext().getPackageName());

                    // Passing the view instead of the context ties the Glide request to the
                    // lifecycle of whatever hosts that view.
                    Glide.with(holder.stationImage).load(id).into(holder.stationImage);
                    break;
                }
                case "HOT ROCK":{
                    Glide.with(holder.itemView.getContext()).load(R.drawable.rock).into(holder.stationImage);
                    break;
                }
                case "KHKA Honolulu, HI":{
                    Glide.with(holder.itemView.getContext()).load(R.drawable.cbs_logo).into(holder.stationImage);
                    break;
                }
                case "HOT TREFFERS":{
                    Glide.with(holder.itemView.getContext()).load(R.drawable.funk).into(holder.stationImage);
                    break;
                }
                case "Opry 100 Radio":{
                    int id = holder.itemView.getContext().getResources().getIdentifier("opry_logo",
                            "drawable", holder.itemView.getContext().getPackageName());

                    Glide.with(holder.itemView.getContext()).load(id).into(holder.stationImage);
                    break;
                }
                case "TAVN Free-Form":{
                    int id = holder.itemView.getContext().getResources().getIdentifier("tavn_free_form",
                            "drawable", holder.itemView.getContext().getPackageName());
                    Glide.with(holder.itemView.getContext()).load(id).into(holder.stationImage);
                    break;
                }

                case "Legends of Country Radio":{
                    final int id = holder.itemView.getContext().getResources().getIdentifier("legends_of_country",
                            "drawable", holder.itemView.getContext().getPackageName());

                    Glide.with(holder.itemView.getContext()).load(id).into(holder.stationImage);
                    break;
                }
                case "Hometown 1":
                case "Hometown 2":
                case "Hometown 3": {
                    final int id = holder.itemView.getContext().getResources().getIdentifier("small_logo",
                            "drawable", holder.itemView.getContext().getPackageName());

                    Glide.with(holder.stationImage).load(id).into(holder.stationImage);
                    break;
                }
                default: {
                    Glide.with(holder.itemView.getContext()).load(station.getAttributes().getStationLogo()).into(holder.stationImage);
                    break;
                }
            }


            // The station's school attribute supplies the displayed name.
            holder.stationName.setText(station.getAttributes().getStationSchool());

            holder.stationHandle.setText(station.getAttributes().getTwitter().getUsername());
        }
        // Locale.ENGLISH lets the English weekday and month names in the timestamp parse on
        // devices set to any language. ZZZZZ accepts a numeric offset such as +0000.
        SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM dd HH:mm:ss ZZZZZ yyyy", Locale.ENGLISH);
        Date result = null;
        // A string that does not match the pattern leaves result null, and that null is still
        // handed to getTimeDifferenceString.
        try {
            result = sdf.parse(holder.item.getAttributes().getDate());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        holder.timeSincePost.setText(Utils.getTimeDifferenceString(holder.timeSincePost.getContext(), result));
        // The station theme is passed only when a station is set. A null result from the helper is
        // shown as empty text.
        CharSequence message = Utils.prettySocialMediaMessage(holder.itemView.getContext(),holder.item, station == null ? null : station.getAttributes().getStationTheme());
        holder.socialMessage.setText(message == null ? "" : message);
        // LinkMovementMethod makes the link spans in the message tappable. The transparent
        // highlight stops a tapped link from leaving a colored background.
        holder.socialMessage.setMovementMethod(LinkMovementMethod.getInstance());
        holder.socialMessage.setHighlightColor(Color.TRANSPARENT);
        // The list is checked for null as well as for emptiness before it is used.
        List<Medium> mediums = holder.item.getAttributes().getMeta().getEntities().getMedia();
        // Only the first media entry is looked at, and only a "photo" type loads an image. Other
        // tweets hide imageFeed, so a recycled row never keeps the previous tweet's image.
        holder.imageFeed.setVisibility(View.GONE);
        if (mediums != null && mediums.size() > 0) {
           Medium m = mediums.get(0);
           // The type comparison is case-sensitive, so only the exact lowercase "photo" loads an
           // image.
           if (m.getType().equals("photo")) {
                Glide.with(holder.itemView.getContext()).load(m.getMediaUrl()).into(holder.imageFeed);
                holder.imageFeed.setVisibility(View.VISIBLE);
                // Tapping the thumbnail hands the ImageView to the fragment, which performs the
                // zoom.
                holder.imageFeed.setOnClickListener(view -> callerFragment.zoomImageFromThumb(holder.imageFeed));
            }
        }
    }

    /**
     * The station logo and name are only set when station is non-null. The branches mirror setupTwitter.
     */
    private void setupFacebook(final ViewHolderFacebook holder, final int position) {
        // The position indexes facebooks, whose size getItemCount reports for this viewType.
        holder.item = facebooks.get(position);
        if (station != null) {
            // Uses the same id-to-logo mapping as setupTwitter, except that one id given its own
            // drawable there has no case here, so it loads the remote logo URL.
            switch (station.getId()){
                case "Route 650":{
                    int id = holder.itemView.getContext().getResources().getIdentifier("route",
                            "drawable", holder.itemView.getContext().getPackageName());

                    Glide.with(holder.itemView.getContext()).load(id).into(holder.stationImage);
                    break;
                }
                case "TDUCK":{
                    int id = holder.itemView.getContext().getResources().getIdentifier("tduck_logo",
                            "drawable", holder.itemView.getContext().getPackageName());

                    Glide.with(holder.itemView.getContext()).load(id).into(holder.stationImage);
                    break;
                }
                case "HOT CLUB":{
                    Glide.with(holder.itemView.getContext()).load(R.drawable.club).into(holder.stationImage);
                    break;
                }
                case "HOT EASY":{
                    Glide.with(holder.itemView.getContext()).load(R.drawable.easy).into(holder.stationImage);
                    break;
                }
                case "HOT GOLD":{
                    int id = holder.itemView.getContext().getResources().getIdentifier("gold",
                            "drawable", holder.itemView.getContext().getPackageName());

                    Glide.with(holder.itemView.getContext()).load(id).into(holder.stationImage);
                    break;
                }
                case "HOT ROCK":{
                    Glide.with(holder.itemView.getContext()).load(R.drawable.rock).into(holder.stationImage);
                    break;
                }
                case "KHKA Honolulu, HI":{
                    Glide.with(holder.itemView.getContext()).load(R.drawable.cbs_logo).into(holder.stationImage);
                    break;
                }
                case "HOT TREFFERS":{
                    Glide.with(holder.itemView.getContext()).load(R.drawable.funk).into(holder.stationImage);
                    break;
                }
                case "Opry 100 Radio":{
                    int id = holder.itemView.getContext().getResources().getIdentifier("opry_logo",
                            "drawable", holder.itemView.getContext().getPackageName());

                    Glide.with(holder.itemView.getContext()).load(id).into(holder.stationImage);
                    break;
                }
                case "TAVN Free-Form":{
                    int id = holder.itemView.getContext().getResources().getIdentifier("tavn_free_form",
                            "drawable", holder.itemView.getContext().getPackageName());
                    Glide.with(holder.itemView.getContext()).load(id).into(holder.stationImage);
                    break;
                }
                case "Hometown 1":
                case "Hometown 2":
                case "Hometown 3": {
                    final int id = holder.itemView.getContext().getResources().getIdentifier("small_logo",
                            "drawable", holder.itemView.getContext().getPackageName());

                    Glide.with(holder.stationImage).load(id).into(holder.stationImage);
                    break;
                }
                default: {
                    Glide.with(holder.itemView.getContext()).load(station.getAttributes().getStationLogo()).into(holder.stationImage);
                    break;
                }



            }

        }

        // Likes and comments are counted as the size of the returned data lists, not read from a
        // total field. Each count fills the numeric placeholder of its string resource.
        holder.likes.setText(String.format(holder.itemView.getContext().getString(R.string.likes),
                holder.item.getAttributes().getMeta().getLikes().getData().size()));
        holder.comments.setText(String.format(holder.itemView.getContext().getString(R.string.comments),
                holder.item.getAttributes().getMeta().getComments().getData().size()));

        // A post no one has shared comes without shares.
        holder.shares.setText(String.format(holder.itemView.getContext().getString(R.string.shares),
                holder.item.getAttributes().getMeta().getShares() == null ? 0 : holder.item.getAttributes().getMeta().getShares().getCount()));
        // The Facebook header sets only the name here, with no handle.
        if (station != null) {
            holder.stationName.setText(station.getAttributes().getStationSchool());
        }

        // Unlike the Twitter path, the raw created time goes straight to the
        // getTimeDifferenceString overload that takes a boolean flag, here false.
        holder.timeSincePost.setText(Utils.getTimeDifferenceString(holder.timeSincePost.getContext(),
                holder.item.getAttributes().getCreatedTime(), false));
        // The anchor points at the post's meta link. The text "See More" is the visible label.
        String seeMore = "<a href=\"" + holder.item.getAttributes().getMeta().getLink() + "\">See More</a>";

        String text = holder.item.getAttributes().getMeta().getMessage();

        // With a message "Hi", the text becomes "Hi...  " followed by the anchor. With no message,
        // only the anchor remains.
        if (text != null) {
            text += "...  ";
        }
        if (text != null) {
            text += seeMore;
        } else {
            text = seeMore;
        }
        // fromHtml parses the whole string, so the message itself is read as HTML and not just the
        // anchor. LinkMovementMethod then makes the anchor tappable.
        holder.postText.setText(Html.fromHtml(text));
        holder.postText.setMovementMethod(LinkMovementMethod.getInstance());

        //IMAGES FOR POST
        if (holder.item.getAttributes().getMeta().getAttachments() == null) {
            holder.imageFeed.setVisibility(View.GONE);
            holder.simplePlayer.setVisibility(View.GONE);
            return;
        }
        // Only the first attachment is used, and the data list is taken to have at least one
        // entry.
        String url = holder.item.getAttributes().getMeta().getAttachments().getData().get(0).getUrl();
        String type = holder.item.getAttributes().getMeta().getAttachments().getData().get(0).getType();
        Log.d(TAG, "TYPE IS : " + type);
        // For example, a type "video_share_youtube" contains "video" and also matches
        // VIDEO_YOUTUBE, so it takes the extractor path. Other types containing "video" show a
        // still image, and types without the substring take the outer else branch.
        if (type.contains(VIDEO)) {
            if (type.equalsIgnoreCase(VIDEO_YOUTUBE)) {
                // The extractor works after execute() returns, and results arrive in
                // onUrisAvailable. When ytFiles has no mp4 720p stream (itag 22), or the row has
                // been reused for another post meanwhile, nothing is played.
                final FacebookDatum item = holder.item;
                // The extractor is an anonymous subclass, so its callback closes over holder and
                // the captured item. The URL handed to execute is the first attachment's URL.
                YouTubeUriExtractor extractor = new YouTubeUriExtractor(holder.mView.getContext()) {
                    @Override
                    public void onUrisAvailable(String videoId, String videoTitle, SparseArray<YtFile> ytFiles) {
                        if (ytFiles != null && ytFiles.get(22) != null && holder.item == item) {
                            String src = ytFiles.get(22).getUrl();
                            Log.d(TAG, src);
                            playVideo(holder.simplePlayer,src);
                        }
                    }
                };
                extractor.execute(url);
                // The image is hidden and the player view shown at once, before extraction finishes.
                holder.imageFeed.setVisibility(View.GONE);
                holder.simplePlayer.setVisibility(View.VISIBLE);
            } else {
                // Other video types are not played. The attachment's media image is shown instead,
                // and tapping it zooms.
                Glide.with(holder.itemView.getContext()).load(holder.item.getAttributes().getMeta().getAttachments().getData().get(0).getMedia().getImage().getSrc()).into(holder.imageFeed);
                holder.imageFeed.setVisibility(View.VISIBLE);
                holder.simplePlayer.setVisibility(View.GONE);
                holder.imageFeed.setOnClickListener(view -> callerFragment.zoomImageFromThumb(holder.imageFeed));
            }
        } else {
            // For non-video attachments the image is shown only when media is present, else hidden.
            // The player is always hidden.
            if (holder.item.getAttributes().getMeta().getAttachments().getData().get(0).getMedia() != null) {
                Glide.with(holder.itemView.getContext()).load(holder.item.getAttributes().getMeta().getAttachments().getData().get(0).getMedia().getImage().getSrc()).into(holder.imageFeed);
                holder.imageFeed.setVisibility(View.VISIBLE);
                holder.imageFeed.setOnClickListener(view -> callerFragment.zoomImageFromThumb(holder.imageFeed));
            } else {
                holder.imageFeed.setVisibility(View.GONE);
            }
            holder.simplePlayer.setVisibility(View.GONE);
        }
    }

    /**
     * Instagram rows ignore station and take the avatar, name and like count from the post itself.
     */
    private void setUpInstagram(ViewHolderInstagram holder, int position) {

        holder.item = instagrams.get(position);

        // The avatar is the posting user's profile picture.
        Glide.with(holder.itemView.getContext()).load(holder.item.getAttributes().getMeta().getMedia().getUser().getProfilePicture()).into(holder.stationImage);

        // Here likes come from a count field, unlike the list size used for Facebook.
        holder.likes.setText(String.format(holder.itemView.getContext().getString(R.string.likes),
                holder.item.getAttributes().getMeta().getMedia().getLikes().getCount()));

        holder.stationName.setText(holder.item.getAttributes().getUsername());
        holder.timeSincePost.setText(Utils.getTimeDifferenceString(holder.timeSincePost.getContext(),
                holder.item.getAttributes().getCreatedTime(), false));
        // The anchor is built before the caption check so that both branches can use it.
        String seeMore = "<a href=\"" + holder.item.getAttributes().getMeta().getMedia().getLink() + "\">See More</a>";
        // A null caption leaves only the "See More" anchor. A caption whose text is null gives the
        // same result through the branches below.
        if (holder.item.getAttributes().getMeta().getMedia().getCaption() != null) {

            String text = holder.item.getAttributes().getMeta().getMedia().getCaption().getPostText();

            if (text != null) {
                text += "...  ";
            }

            if (text != null) {
                text += seeMore;
            } else {
                text = seeMore;
            }

            holder.postText.setText(Html.fromHtml(text));
            holder.postText.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            if (seeMore == null) {
                holder.postText.setVisibility(View.GONE);
            } else {
                holder.postText.setText(Html.fromHtml(seeMore));

            }
        }

        // A post with videos starts building a player during bind, using the standard-resolution
        // URL. Rebinding the row replaces that player.
        if (holder.item.getAttributes().getMeta().getMedia().getVideos() != null) {
            playVideo(holder.simplePlayer, holder.item.getAttributes().getMeta().getMedia().getVideos().getStandardResolution().getUrl());
            holder.imageFeed.setVisibility(View.GONE);
            holder.simplePlayer.setVisibility(View.VISIBLE);
        } else {
            // Otherwise the standard-resolution image is loaded. No zoom listener is set for
            // Instagram images.
            Glide.with(holder.itemView.getContext()).load(holder.item.getAttributes().getMeta().getMedia().getImages().getStandardResolution().getUrl()).into(holder.imageFeed);
            holder.imageFeed.setVisibility(View.VISIBLE);
            holder.simplePlayer.setVisibility(View.GONE);
        }


    }

    /**
     * Creates a new ExoPlayer on every call and attaches it to the given view, releasing the one
     * the view had from an earlier bind.
     */
    private void playVideo(final PlayerView simpleExoplayerView, final String video_url) {
        // DefaultTrackSelector chooses which of the media's tracks to render, using the view's
        // context.
        TrackSelector trackSelector = new DefaultTrackSelector(simpleExoplayerView.getContext());

        // Create the player
        LoadControl loadControl = new DefaultLoadControl();

        // PREFER makes ExoPlayer try extension renderers ahead of the built-in decoders when such
        // extensions are included in the app.
        RenderersFactory renderersFactory = new DefaultRenderersFactory(simpleExoplayerView.getContext()).setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER);
        ExoPlayer player = new ExoPlayer.Builder(simpleExoplayerView.getContext(), renderersFactory).setLoadControl(loadControl).setTrackSelector(trackSelector).build();


        // The on-screen controller lets the user start playback, because the player is left paused
        // further down.
        simpleExoplayerView.setUseController(true);
        simpleExoplayerView.requestFocus();

        // Without this release, the earlier player would keep its decoders and loading running,
        // and no reference to it would remain to stop it.
        if (simpleExoplayerView.getPlayer() != null) {
            simpleExoplayerView.getPlayer().release();
        }
        simpleExoplayerView.setPlayer(player);

        MediaItem mediaItem = MediaItem.fromUri(Uri.parse(video_url));
        ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        // Media is fetched over HTTP with the default settings of DefaultHttpDataSource.
        DataSource.Factory dataSourceFactory = new DefaultHttpDataSource.Factory();


        // A progressive source reads one media file directly, such as the mp4 stream chosen on the
        // YouTube path, rather than an adaptive manifest.
        MediaSource videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem);
        // prepare starts loading and buffering right away.
        player.prepare(videoSource);
        // The listener is registered after prepare. ExoPlayer delivers events through the
        // application looper, so errors from this preparation still reach it.
        player.addListener(new Player.Listener() {
            @Override
            public void onPlayerError(@NonNull PlaybackException error) {
                Player.Listener.super.onPlayerError(error);

                player.stop();
                player.setPlayWhenReady(true);
            }
        });

        // Buffering continues, but playback waits until the user presses play.
        player.setPlayWhenReady(false);

    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        // An unmatched viewType yields no rows.
        switch (this.viewType) {
            case CircleMenuActionActivity.ACTION_INSTAGRAM:
                return instagrams.size();
            case CircleMenuActionActivity.ACTION_FACEBOOK:
                return facebooks.size();
            case CircleMenuActionActivity.ACTION_TWITTER:
                return twitters.size();
            default:
                return 0;
        }
    }

    /**
     * Items are appended, not replaced, so passing the same batch twice shows it twice.
     * notifyDataSetChanged rebinds every visible row, which for video rows builds fresh players.
     */
    public void setInstagramItems(List<ApiResponseInstagramData> instagramItems) {
        this.instagrams.addAll(instagramItems);
        notifyDataSetChanged();
    }

    /**
     * Same behaviour for the Facebook list. A null argument makes addAll throw
     * NullPointerException.
     */
    public void setFacebookItems(List<FacebookDatum> FacebookItems) {
        this.facebooks.addAll(FacebookItems);
        notifyDataSetChanged();
    }

    /**
     * Same append-and-refresh behaviour for the Twitter list.
     */
    public void setTwitterItems(List<TwitterDatum> twitterItems) {
        this.twitters.addAll(twitterItems);
        notifyDataSetChanged();
    }
}
