package com.calteto.syrifen_kernel.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.viewbinding.ViewBinding;

import com.calteto.syrifen_kernel.R;
import com.calteto.syrifen_kernel.ui.fragments.LinkFragment;
import com.calteto.syrifen_kernel.ui.presenters.BasePresenter;

/**
 * The screen a station's wheel item (or a drawer entry) opens, chosen by the intent's action;
 * web pages show in a LinkFragment.
 */
public class CircleMenuActionActivity extends BaseActivity<BasePresenter, ViewBinding> {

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

    public static final String ARG_STATION_ID = "com.calteto.syrifen_kernel.ARG_STATION_ID";
    public static final String ARG_POLL_ID = "com.calteto.syrifen_kernel.ARG_POLL_ID";
    public static final String ARG_LINK = "com.calteto.syrifen_kernel.ARG_LINK";
    /** Set when the screen was opened from a station's icon rather than from its wheel. */
    public static final String ARG_ICON_CLICK = "com.calteto.syrifen_kernel.ARG_ICON_CLICK";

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
        if (savedInstanceState == null) {
            Fragment fragment = createFragment(getIntent());
            if (fragment != null) {
                mFragmentManager.beginTransaction()
                        .replace(R.id.circle_menu_action_container, fragment)
                        .commit();
            }
        }
    }

    private Fragment createFragment(Intent intent) {
        if (ACTION_LINK.equals(intent.getAction()) && intent.getStringExtra(ARG_LINK) != null) {
            return LinkFragment.newInstance(intent.getStringExtra(ARG_LINK));
        }
        return null;
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_circle_menu_action;
    }

    @Override
    public ViewBinding getViewBinding() {
        return null;
    }
}
