/*
 * Builds a tab bar of station lists from the app's toggles and shows one list fragment under it at
 * a time. onCreate fixes the tab order, onViewCreated adds the tabs and a listener, and selectTab
 * turns an outside index into a type and then into a tab position. A selected tab runs showList,
 * which adds that type's list as a child fragment the first time and afterwards only hides and
 * shows lists already added. mPendingIndex keeps the wanted index, so a selectTab call made before
 * the view exists takes effect once it is created.
 */
package com.calteto.syrifen_kernel.ui.fragments.tabs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.calteto.syrifen_kernel.LibCore;
import com.calteto.syrifen_kernel.R;
import com.calteto.syrifen_kernel.toggles.GlobalAppToggle;
import com.calteto.syrifen_kernel.ui.fragments.UserListFragment;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The home screen's station lists, one tab each. Tabs are asked for by index, as the drawer and the
 * home screens name them: 0 stations, 1 favourites, 2 wallet, 3 international, 4 wallet. A tab the
 * build's toggles leave out is replaced by the first one.
 */
public class TabsFragment extends Fragment {

    /** What a station list shows. */
    public enum StationType {
        ALL_STATIONS,
        FAVORITE_STATIONS,
        INTERNATIONAL,
        WALLET
    }

    private static final String ARG_TAB_INDEX = "tab_index";
    /**
     * Maps an outside index to a type, so both 2 and 4 select the wallet tab. An index here is not
     * a tab position, because tabs that are left out shift the positions.
     */
    private static final StationType[] TYPE_BY_INDEX = {
            StationType.ALL_STATIONS,
            StationType.FAVORITE_STATIONS,
            StationType.WALLET,
            StationType.INTERNATIONAL,
            StationType.WALLET
    };

    /**
     * Tab order, which is also each tab's position: ALL_STATIONS is always first and WALLET always
     * last, with favourites and international between them when enabled.
     */
    private final List<StationType> mTabTypes = new ArrayList<>();
    private TabLayout mTabLayout;
    private int mPendingIndex;

    public static TabsFragment newInstance(int tabIndex) {
        TabsFragment fragment = new TabsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TAB_INDEX, tabIndex);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, or no key, the first tab (index 0) is wanted.
        mPendingIndex = getArguments() != null ? getArguments().getInt(ARG_TAB_INDEX, 0) : 0;
        GlobalAppToggle toggle = LibCore.getCore().getGlobalAppToggle();
        mTabTypes.add(StationType.ALL_STATIONS);
        if (toggle.isFavTabEnabled()) {
            mTabTypes.add(StationType.FAVORITE_STATIONS);
        }
        // A single-station build never gets the international tab, whatever that tab's own toggle
        // says.
        if (!toggle.isSingleStation() && toggle.isInternationallyTabEnabled()) {
            mTabTypes.add(StationType.INTERNATIONAL);
        }
        mTabTypes.add(StationType.WALLET);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tabs, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTabLayout = view.findViewById(R.id.tab_layout);
        for (StationType type : mTabTypes) {
            // Tabs are added unselected, so no list is shown while they are still being added; the
            // tag carries the type the listener reads back.
            mTabLayout.addTab(mTabLayout.newTab().setText(titleOf(type)).setTag(type), false);
        }
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showList((StationType) tab.getTag());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                //Intentionally blank
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                //Intentionally blank
            }
        });
        // Runs after the listener is attached, so selecting the tab also shows its list.
        selectTab(mPendingIndex);
    }

    /** Shows the tab of the given index (see the class comment). */
    public void selectTab(int index) {
        mPendingIndex = index;
        if (mTabLayout == null) {
            return;
        }
        StationType type = index >= 0 && index < TYPE_BY_INDEX.length ? TYPE_BY_INDEX[index] : StationType.ALL_STATIONS;
        int position = mTabTypes.indexOf(type);
        // Example: with favourites off the tabs are stations, international, wallet; index 1 maps
        // to FAVORITE_STATIONS, indexOf gives -1, and Math.max turns that into position 0, the
        // stations tab.
        TabLayout.Tab tab = mTabLayout.getTabAt(Math.max(position, 0));
        if (tab == null) {
            return;
        }
        // Selecting a tab that is already selected only fires onTabReselected, which does nothing,
        // so the list is shown directly here.
        if (tab.isSelected()) {
            showList((StationType) tab.getTag());
        } else {
            tab.select();
        }
    }

    /** Each list is made once and kept while the tabs live; only the chosen one is shown. */
    private void showList(StationType type) {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (StationType other : mTabTypes) {
            Fragment fragment = fragmentManager.findFragmentByTag(other.name());
            // Hides every other list already added and still visible, in the same transaction.
            if (fragment != null && other != type && !fragment.isHidden()) {
                transaction.hide(fragment);
            }
        }
        Fragment list = fragmentManager.findFragmentByTag(type.name());
        if (list == null) {
            // The tag is the enum name, the same key the lookups use, so each type's list is
            // created only once.
            transaction.add(R.id.tab_content, UserListFragment.newInstance(type), type.name());
        } else {
            transaction.show(list);
        }
        // Commits even after the state is saved instead of throwing; a change made then may not be
        // restored along with that state.
        transaction.commitAllowingStateLoss();
    }

    private int titleOf(StationType type) {
        switch (type) {
            case FAVORITE_STATIONS:
                return R.string.tab_favorites;
            case INTERNATIONAL:
                return R.string.tab_international;
            case WALLET:
                return R.string.tab_wallet;
            default:
                return R.string.tab_stations;
        }
    }
}
