/*
 * Groups three RecyclerView holders that share a base class, which finds the common views once
 * when the holder is built, so binding a row only sets values. Each subclass adds the views of its
 * own layout and a public item field typed to its network's post. That field is the only non-final
 * one, so it can change as the holder is reused.
 */
package com.calteto.syrifen_kernel.ui.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calteto.syrifen_kernel.R;
import com.calteto.syrifen_kernel.model.APIResponseSocialMediaFacebook.FacebookDatum;
import com.calteto.syrifen_kernel.model.APIResponseSocialMediaInstagram.ApiResponseInstagramData;
import com.calteto.syrifen_kernel.model.APIResponseSocialMediaTwitter.TwitterDatum;
import com.google.android.exoplayer2.ui.PlayerView;

/**
 * The rows of SocialMediaAdapter, one holder per network's row layout. Every row has the poster's
 * picture and name, the time since the post and the post's image.
 */
public final class BaseSocialItemViewHolder {

    /**
     * No instances: the class only groups the holders.
     */
    private BaseSocialItemViewHolder() {
    }

    public static class BaseCardHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final ImageView stationImage;
        public final TextView stationName;
        public final TextView timeSincePost;
        public final ImageView imageFeed;

        /**
         * Package-private, so only code in this package builds it; a view missing from the
         * inflated layout leaves its field null, since findViewById returns null.
         */
        BaseCardHolder(@NonNull View view) {
            super(view);
            mView = view;
            stationImage = view.findViewById(R.id.social_station_image);
            stationName = view.findViewById(R.id.social_station_name);
            timeSincePost = view.findViewById(R.id.social_time);
            imageFeed = view.findViewById(R.id.social_image_feed);
        }
    }

    public static class ViewHolderTwitter extends BaseCardHolder {
        public TwitterDatum item;
        /**
         * Twitter rows add the handle and the message text, but no player.
         */
        public final TextView stationHandle;
        public final TextView socialMessage;

        public ViewHolderTwitter(@NonNull View view) {
            super(view);
            stationHandle = view.findViewById(R.id.social_handle);
            socialMessage = view.findViewById(R.id.social_message);
        }
    }

    public static class ViewHolderFacebook extends BaseCardHolder {
        public FacebookDatum item;
        public final TextView likes;
        public final TextView comments;
        public final TextView shares;
        public final TextView postText;
        /**
         * Facebook rows add like, comment and share counts, the post text and a PlayerView for
         * video.
         */
        public final PlayerView simplePlayer;

        public ViewHolderFacebook(@NonNull View view) {
            super(view);
            likes = view.findViewById(R.id.social_likes);
            comments = view.findViewById(R.id.social_comments);
            shares = view.findViewById(R.id.social_shares);
            postText = view.findViewById(R.id.social_post_text);
            simplePlayer = view.findViewById(R.id.social_player);
        }
    }

    public static class ViewHolderInstagram extends BaseCardHolder {
        public ApiResponseInstagramData item;
        public final TextView likes;
        public final TextView postText;
        /**
         * Instagram rows have likes and post text but no comment or share counts, plus a
         * PlayerView.
         */
        public final PlayerView simplePlayer;

        public ViewHolderInstagram(@NonNull View view) {
            super(view);
            likes = view.findViewById(R.id.social_likes);
            postText = view.findViewById(R.id.social_post_text);
            simplePlayer = view.findViewById(R.id.social_player);
        }
    }
}
