/*
 * Shows stations in a RecyclerView grouped into letter sections and acts as the view side of
 * UserListPresenter. The arguments choose the station type, search mode and primary-station
 * picking. onCreate builds the presenter, onViewCreated wires the adapter and scroll paging and
 * binds this view, and onDestroyView unbinds it. The presenter delivers rows either as live
 * RealmResults, whose change listener redraws on every change, or as plain lists. Both kinds go
 * through showStations, which rebuilds the sections and reapplies the current query.
 */
package com.calteto.syrifen_kernel.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calteto.syrifen_kernel.LibCore;
import com.calteto.syrifen_kernel.R;
import com.calteto.syrifen_kernel.managers.PopupUtils;
import com.calteto.syrifen_kernel.model.apiResponseUsers.UsersMetadata;
import com.calteto.syrifen_kernel.ui.adapters.userlist.UserListSectionedAdapter;
import com.calteto.syrifen_kernel.ui.fragments.tabs.TabsFragment;
import com.calteto.syrifen_kernel.ui.presenters.UserListPresenter;
import com.calteto.syrifen_kernel.ui.views.UserListView;
import com.calteto.syrifen_kernel.utils.PrimaryStationUpdater;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import io.realm.RealmResults;
import retrofit2.Response;

/**
 * A list of stations in sections by the first letter of their school: one tab's list, or the
 * search list (optionally for picking the primary station). Taps go to the host activity.
 */
public class UserListFragment extends Fragment implements UserListView, UserListSectionedAdapter.UserListItemClickListener {

    /** The host's part: open a station, its icon, and the promotion banner. */
    public interface FragmentInteractionListener {
        void play(UsersMetadata usersMetadata);

        void onListItemIconClicked(UsersMetadata usersMetadata);

        void sendToPromotionUrl();
    }

    private static final String ARG_STATION_TYPE = "station_type";
    private static final String ARG_IS_SEARCH = "is_search";
    private static final String ARG_CHOOSE_PRIMARY_STATION = "choose_primary_station";

    /**
     * Read from the arguments; ALL_STATIONS also turns on the banner and the adapter's
     * all-stations mode.
     */
    private TabsFragment.StationType mStationType;
    private boolean mIsSearch;
    private boolean mChoosePrimaryStation;
    /**
     * Never null; kept so that data arriving later from the presenter is filtered by the same
     * search.
     */
    private String mQuery = "";

    private UserListPresenter mPresenter;
    private UserListSectionedAdapter mAdapter;
    private FragmentInteractionListener mListener;
    /**
     * The live results that carry this fragment's change listener; held so the listener can be
     * removed before other results replace them.
     */
    private RealmResults<UsersMetadata> mDatabaseResults;

    private RecyclerView mRecyclerView;
    private ProgressBar mLoader;
    private TextView mEmptyView;

    public static UserListFragment newInstance(TabsFragment.StationType stationType) {
        return newInstance(stationType, false, false);
    }

    public static UserListFragment newSearchInstance(boolean choosePrimaryStation) {
        return newInstance(TabsFragment.StationType.ALL_STATIONS, true, choosePrimaryStation);
    }

    /**
     * The station type travels as its enum name and is read back with valueOf in onCreate.
     */
    private static UserListFragment newInstance(TabsFragment.StationType stationType, boolean isSearch, boolean choosePrimaryStation) {
        UserListFragment fragment = new UserListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_STATION_TYPE, stationType.name());
        args.putBoolean(ARG_IS_SEARCH, isSearch);
        args.putBoolean(ARG_CHOOSE_PRIMARY_STATION, choosePrimaryStation);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A host that does not implement the interface leaves mListener null, so taps and banner
        // clicks are dropped.
        if (context instanceof FragmentInteractionListener) {
            mListener = (FragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        mListener = null;
        super.onDetach();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = requireArguments();
        // Falls back to ALL_STATIONS when the argument is missing; a name that is not an enum
        // constant makes valueOf throw.
        mStationType = TabsFragment.StationType.valueOf(args.getString(ARG_STATION_TYPE, TabsFragment.StationType.ALL_STATIONS.name()));
        mIsSearch = args.getBoolean(ARG_IS_SEARCH);
        mChoosePrimaryStation = args.getBoolean(ARG_CHOOSE_PRIMARY_STATION);
        // Created once per fragment, while views come and go through bindView and unbindView;
        // mQuery is still "" here.
        mPresenter = new UserListPresenter(requireContext(), mStationType, mQuery,
                LibCore.getCore().getGlobalAppToggle().isSingleStation());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerView = view.findViewById(R.id.user_list);
        mLoader = view.findViewById(R.id.loader);
        mEmptyView = view.findViewById(R.id.empty_view);

        View banner = view.findViewById(R.id.promotion_banner);
        // The banner shows only on the non-search all-stations list.
        if (!mIsSearch && mStationType == TabsFragment.StationType.ALL_STATIONS) {
            banner.setVisibility(View.VISIBLE);
            banner.setOnClickListener(v -> onPromotionBannerClicked());
        }

        // The host hears of a new primary station picked in the favourites list, if it listens.
        PrimaryStationUpdater updater = requireActivity() instanceof PrimaryStationUpdater ? (PrimaryStationUpdater) requireActivity() : null;
        // The updater is null when the activity does not implement PrimaryStationUpdater.
        mAdapter = new UserListSectionedAdapter(requireContext(), mChoosePrimaryStation, updater);
        mAdapter.setIsFromAllStations(mStationType == TabsFragment.StationType.ALL_STATIONS);
        mAdapter.setIsFromFavorites(mStationType == TabsFragment.StationType.FAVORITE_STATIONS);
        mAdapter.setClickListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext());
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls reach the presenter's onScroll; upward and zero scrolls
                // are ignored.
                if (dy > 0 && mPresenter != null) {
                    mPresenter.onScroll(requireContext(), layoutManager);
                }
            }
        });

        // Bound last, after the adapter exists; results that reached showStations earlier would be
        // dropped by its null-adapter check.
        mPresenter.bindView(this);
    }

    @Override
    public void onDestroyView() {
        // Unbinds first so the presenter stops calling back; only mRecyclerView is cleared, and
        // mLoader and mEmptyView keep the old views until the next onViewCreated.
        mPresenter.unbindView();
        mRecyclerView = null;
        super.onDestroyView();
    }

    /** Filters the rows by station school; an empty query shows them all again. */
    public void executeSearch(String query) {
        // A null query is stored as "", which keeps the later isEmpty checks valid. Before
        // onViewCreated there is no adapter, so the query is only stored and is applied when
        // showStations runs.
        mQuery = query == null ? "" : query;
        if (mAdapter != null) {
            mAdapter.filterSections(mQuery);
            updateEmptyView();
        }
    }

    // ---- UserListView ----

    @Override
    public void setDatabaseResults(RealmResults<UsersMetadata> results) {
        // Detaches any earlier results first, so two result sets never both redraw the list.
        removeDatabaseChangeListener();
        mDatabaseResults = results;
        // Every later change to these results calls showStations again and rebuilds all sections.
        results.addChangeListener(this::showStations);
        // The first draw happens at once rather than waiting for a change.
        showStations(results);
    }

    @Override
    public void showResults(List<UsersMetadata> results) {
        // Plain lists are not watched; they are drawn once.
        showStations(results);
    }

    @Override
    public void removeDatabaseChangeListener() {
        if (mDatabaseResults != null) {
            mDatabaseResults.removeAllChangeListeners();
            mDatabaseResults = null;
        }
    }

    @Override
    public void showLoader() {
        if (mLoader != null) {
            mLoader.setVisibility(View.VISIBLE);
        }
        if (mEmptyView != null) {
            // The empty view is hidden while loading; hideLoader brings it back through
            // updateEmptyView.
            mEmptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void hideLoader() {
        if (mLoader != null) {
            mLoader.setVisibility(View.GONE);
        }
        // Once the loader is gone, the empty view is evaluated again, because loading no longer
        // keeps it hidden.
        updateEmptyView();
    }

    @Override
    public void showError(Response<?> response) {
        // Skipped when detached, where requireActivity would throw.
        if (getActivity() != null) {
            PopupUtils.showErrors(response, requireActivity());
        }
    }

    @Override
    public void showNoNetworkError(Throwable error) {
        if (getActivity() != null) {
            PopupUtils.showNoNetworkError(requireActivity());
        }
    }

    @Override
    public void showDatabaseError(Throwable error) {
        if (getActivity() != null) {
            // A database error has no response, so the generic error popup is shown with null.
            PopupUtils.showErrors(null, requireActivity());
        }
    }

    // ---- row taps ----

    @Override
    public void onItemClick(UsersMetadata metadata) {
        // Null rows and a missing host are both ignored.
        if (mListener != null && metadata != null) {
            mListener.play(metadata);
        }
    }

    @Override
    public void onIconClick(UsersMetadata metadata) {
        if (mListener != null && metadata != null) {
            mListener.onListItemIconClicked(metadata);
        }
    }

    @Override
    public void onPromotionBannerClicked() {
        if (mListener != null) {
            mListener.sendToPromotionUrl();
        }
    }

    /** Lays the stations out in sections (sorted by school) and keeps the current search applied. */
    private void showStations(List<UsersMetadata> stations) {
        // Results that arrive before onViewCreated, or with no adapter, are dropped here.
        if (mAdapter == null) {
            return;
        }
        // TreeMap keeps sections in key order, and "#" sorts before "A".
        TreeMap<String, List<UsersMetadata>> byLetter = new TreeMap<>();
        Map<String, UsersMetadata> byId = new HashMap<>();
        for (UsersMetadata station : stations) {
            if (station == null || station.getAttributes() == null) {
                continue;
            }
            // The same station can come twice (a page and the database); the last one wins.
            if (station.getId() != null) {
                // For example, one id arrives first with school "Beta" and then with "Alpha": the
                // first copy leaves section "B" and the second goes into "A", which can leave "B"
                // empty.
                UsersMetadata previous = byId.put(station.getId(), station);
                if (previous != null) {
                    byLetter.get(sectionOf(previous)).remove(previous);
                }
            }
            // Stations with a null id are never deduplicated.
            byLetter.computeIfAbsent(sectionOf(station), key -> new ArrayList<>()).add(station);
        }
        Map<Integer, List<UsersMetadata>> sections = new HashMap<>();
        Map<Integer, String> sectionNames = new HashMap<>();
        for (Map.Entry<String, List<UsersMetadata>> entry : byLetter.entrySet()) {
            // Sections emptied by removed duplicates are skipped, so no empty header appears.
            if (entry.getValue().isEmpty()) {
                continue;
            }
            List<UsersMetadata> items = entry.getValue();
            // Rows are ordered by trimmed school name ignoring case; equal names keep their
            // arrival order because Collections.sort is stable.
            Collections.sort(items, (a, b) -> schoolOf(a).compareToIgnoreCase(schoolOf(b)));
            // Both maps are keyed by the same sections.size(), read before the list is added, so
            // indices run from 0 in key order; for example, "#", "A" and "C" become 0, 1 and 2.
            sectionNames.put(sections.size(), entry.getKey());
            sections.put(sections.size(), items);
        }
        mAdapter.setSectionMap(sections, sectionNames);
        // The active search is applied to the new sections as well, so fresh data does not show
        // unfiltered rows.
        if (!mQuery.isEmpty()) {
            mAdapter.filterSections(mQuery);
        }
        updateEmptyView();
    }

    private void updateEmptyView() {
        if (mEmptyView == null || mAdapter == null) {
            return;
        }
        // While the loader is visible, the empty view stays hidden even with zero rows.
        boolean loading = mLoader != null && mLoader.getVisibility() == View.VISIBLE;
        mEmptyView.setVisibility(!loading && stationCount() == 0 ? View.VISIBLE : View.GONE);
    }

    /** The station rows shown (the adapter's count also holds the section headers, kept when a search empties them). */
    private int stationCount() {
        int count = 0;
        for (int i = 0; i < mAdapter.getNumberOfSections(); i++) {
            count += mAdapter.getNumberOfItemsInSection(i);
        }
        return count;
    }

    private static String schoolOf(UsersMetadata station) {
        String school = station.getAttributes().getStationSchool();
        // Trimmed so leading spaces change neither the section nor the order; a null school counts
        // as "".
        return school == null ? "" : school.trim();
    }

    private static String sectionOf(UsersMetadata station) {
        String school = schoolOf(station);
        // For example, "  Beta" goes under "B", while "3rd" or an empty school goes under "#".
        if (school.isEmpty() || !Character.isLetter(school.charAt(0))) {
            return "#";
        }
        // Upper-cased so "b" and "B" share a section; the default locale decides the case mapping.
        return school.substring(0, 1).toUpperCase(Locale.getDefault());
    }
}
