/*
 * Lists a station's posts from one social network in a RecyclerView and can zoom a post image to
 * fill the fragment. The action argument picks which API feed loads and which adapter setter
 * receives it. The stored station is also handed to the adapter. An empty view shows when the feed
 * comes back empty, and a popup shows on failure. zoomImageFromThumb enlarges a thumbnail's image
 * from the thumbnail's own place to the whole fragment. A tap on the large image plays the same
 * animation backward. currentAnimator tracks the one running animation, so a new one always
 * cancels the old. The feed subscription and any animation are stopped when the view is destroyed.
 */
package com.calteto.syrifen_kernel.ui.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calteto.syrifen_kernel.R;
import com.calteto.syrifen_kernel.managers.PopupUtils;
import com.calteto.syrifen_kernel.managers.RealmManager;
import com.calteto.syrifen_kernel.rest.ApiManager;
import com.calteto.syrifen_kernel.ui.activities.CircleMenuActionActivity;
import com.calteto.syrifen_kernel.ui.adapters.SocialMediaAdapter;

import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * A station's posts on one network (the CircleMenuActionActivity action: ACTION_FACEBOOK,
 * ACTION_TWITTER or ACTION_INSTAGRAM), loaded from the API; a tapped post image zooms to the
 * whole screen and a tap on it zooms back.
 */
public class SocialMediaFragment extends Fragment {
    private static final String ARG_ACTION = "action";
    private static final String ARG_STATION_ID = "station_id";

    private SocialMediaAdapter adapter;
    private Disposable loading;
    private ImageView expandedImage;
    private Animator currentAnimator;

    public static SocialMediaFragment newInstance(String action, String stationId) {
        SocialMediaFragment fragment = new SocialMediaFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ACTION, action);
        args.putString(ARG_STATION_ID, stationId);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_social_media, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String action = requireArguments().getString(ARG_ACTION);
        String stationId = requireArguments().getString(ARG_STATION_ID);
        expandedImage = view.findViewById(R.id.expanded_image);
        View empty = view.findViewById(R.id.social_empty);
        RecyclerView list = view.findViewById(R.id.social_list);
        list.setLayoutManager(new LinearLayoutManager(requireContext()));
        // The adapter is given the stored station for this id and this fragment.
        adapter = new SocialMediaAdapter(action, RealmManager.realmManager().getStationById(stationId), this);
        list.setAdapter(adapter);

        // Any action other than Facebook or Twitter, including a missing one, loads the Instagram
        // feed.
        if (CircleMenuActionActivity.ACTION_FACEBOOK.equals(action)) {
            load(ApiManager.getFacebookFeed(requireContext(), stationId), adapter::setFacebookItems, empty);
        } else if (CircleMenuActionActivity.ACTION_TWITTER.equals(action)) {
            load(ApiManager.getTwitterFeed(requireContext(), stationId), adapter::setTwitterItems, empty);
        } else {
            load(ApiManager.getInstagramFeed(requireContext(), stationId), adapter::setInstagramItems, empty);
        }
    }

    /**
     * Each feed's list goes to the adapter setter of matching type. Only the last subscription is
     * kept in loading for disposal.
     */
    private <T> void load(Observable<List<T>> feed, Consumer<List<T>> show, View empty) {
        loading = feed.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(posts -> {
                    show.accept(posts);
                    // The empty view is shown only when the loaded list has no posts, and is
                    // hidden otherwise.
                    empty.setVisibility(posts.isEmpty() ? View.VISIBLE : View.GONE);
                }, error -> PopupUtils.showLoadError(requireContext(), error));
    }

    /**
     * Shows the thumbnail's image over the whole screen, growing it from the thumbnail's place;
     * a tap on the large image shrinks it back.
     */
    public void zoomImageFromThumb(final ImageView thumbView) {
        // Stops a running zoom so two animations never move the image at once.
        if (currentAnimator != null) {
            currentAnimator.cancel();
        }
        expandedImage.setImageDrawable(thumbView.getDrawable());

        Rect startBounds = new Rect();
        Rect finalBounds = new Rect();
        Point offset = new Point();
        // Both rectangles are in screen coordinates. Shifting them by the fragment view's screen
        // origin makes them relative to that view.
        thumbView.getGlobalVisibleRect(startBounds);
        requireView().getGlobalVisibleRect(finalBounds, offset);
        startBounds.offset(-offset.x, -offset.y);
        finalBounds.offset(-offset.x, -offset.y);
        // The start scale fits the thumbnail inside the full area on its tighter side. A 200 by
        // 150 thumbnail against 1000 by 1500 gives min(0.2, 0.1) = 0.1. A zero-sized area gives 0
        // instead of dividing by zero.
        float startScale = finalBounds.width() == 0 || finalBounds.height() == 0 ? 0f
                : Math.min((float) startBounds.width() / finalBounds.width(), (float) startBounds.height() / finalBounds.height());

        // Hiding the thumbnail makes it look as if it moved into the large image.
        thumbView.setAlpha(0f);
        expandedImage.setVisibility(View.VISIBLE);
        // With the pivot at the top-left, scaling grows from the corner placed at the bounds' left
        // and top, so the image starts exactly over the thumbnail.
        expandedImage.setPivotX(0f);
        expandedImage.setPivotY(0f);
        animate(startBounds.left, finalBounds.left, startBounds.top, finalBounds.top, startScale, 1f, null);

        // Zooming out uses the bounds and scale captured at zoom-in. When it ends, the thumbnail
        // reappears, the large image hides and its tap handler is removed.
        expandedImage.setOnClickListener(v -> animate(finalBounds.left, startBounds.left, finalBounds.top, startBounds.top, 1f, startScale, () -> {
            thumbView.setAlpha(1f);
            expandedImage.setVisibility(View.GONE);
            expandedImage.setOnClickListener(null);
        }));
    }

    private void animate(float fromX, float toX, float fromY, float toY, float fromScale, float toScale, Runnable onEnd) {
        // Cancelling an Android Animator still calls onAnimationEnd, so a cancelled zoom-out still
        // runs its clean-up.
        if (currentAnimator != null) {
            currentAnimator.cancel();
        }
        AnimatorSet set = new AnimatorSet();
        set.play(ObjectAnimator.ofFloat(expandedImage, View.X, fromX, toX))
                .with(ObjectAnimator.ofFloat(expandedImage, View.Y, fromY, toY))
                .with(ObjectAnimator.ofFloat(expandedImage, View.SCALE_X, fromScale, toScale))
                .with(ObjectAnimator.ofFloat(expandedImage, View.SCALE_Y, fromScale, toScale));
        // The duration is the platform's short animation time.
        set.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
        set.setInterpolator(new DecelerateInterpolator());
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Clearing the field on end keeps the next call from cancelling a finished
                // animation.
                currentAnimator = null;
                if (onEnd != null) {
                    onEnd.run();
                }
            }
        });
        set.start();
        currentAnimator = set;
    }

    @Override
    public void onDestroyView() {
        if (loading != null) {
            loading.dispose();
        }
        // Cancelling here stops an animation from running on a view that is gone.
        if (currentAnimator != null) {
            currentAnimator.cancel();
        }
        super.onDestroyView();
    }
}
