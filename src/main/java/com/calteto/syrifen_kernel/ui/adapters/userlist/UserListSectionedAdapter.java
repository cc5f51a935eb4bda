/*
 * Feeds a sticky-header list of stations grouped into numbered sections, each with a text header
 * and no footer. setSectionMap installs the rows and section names, and filterSections narrows the
 * shown rows by school name, always starting from the unfiltered copy. Binding a row picks the
 * station image by id, tints an indicator from the theme colour and shows at most one badge. In
 * favorites mode each row instead carries a radio; confirming a tap stores that station id under
 * "primary_station", notifies the shared updater and moves the one checked radio, tracked in
 * selectedButton across rows.
 */
package com.calteto.syrifen_kernel.ui.adapters.userlist;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.calteto.syrifen_kernel.R;
import com.calteto.syrifen_kernel.managers.PreferencesManager;
import com.calteto.syrifen_kernel.model.Attributes;
import com.calteto.syrifen_kernel.model.apiResponseUsers.UsersMetadata;
import com.calteto.syrifen_kernel.utils.PrimaryStationUpdater;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zakariya.stickyheaders.SectioningAdapter;

public class UserListSectionedAdapter extends SectioningAdapter {

    private static final String TAG = UserListSectionedAdapter.class.getSimpleName();
    private Context context;
    private UserListItemClickListener clickListener;
    /**
     * Header text per section index; its size, not that of sections, sets how many sections exist,
     * so indices are expected to run from zero to size minus one.
     */
    private Map<Integer, String> sectionName = new HashMap<>();
    /**
     * Rows currently shown per section index; filtering replaces this map, and a section index
     * with no entry is treated as empty.
     */
    private Map<Integer, List<UsersMetadata>> sections = new HashMap<>();

    private boolean isAllStations;
    private boolean isFavorites;
    private UserListFilter filter;
    /**
     * Unfiltered rows; every search reads from here, so successive searches do not narrow one
     * another.
     */
    private Map<Integer, List<UsersMetadata>> originalSections = new HashMap<>();
    /**
     * Set only through the second constructor; when true, rows hide their badge area and show no
     * favorites controls.
     */
    private boolean mChoosePrimaryStation;
    String primaryStationId = "";
    /**
     * Radio of the row currently shown checked as primary, kept across rows so a new choice can
     * uncheck the old one; null when that row is not bound.
     */
    private RadioButton selectedButton;

    public UserListSectionedAdapter(Context context) {
        this.context = context;
    }

    public UserListSectionedAdapter(Context context, boolean mChoosePrimaryStation, PrimaryStationUpdater primaryStationUpdater) {
        this.mChoosePrimaryStation = mChoosePrimaryStation;
        this.context = context;
        // The updater goes into a static field of UserListAdapter, so it is shared by every
        // instance and read later by saveNewPrimaryStation.
        UserListAdapter.primaryStationUpdater = primaryStationUpdater;
    }

    public void setIsFromAllStations(boolean isAllStations) {
        this.isAllStations = isAllStations;
    }

    public void setIsFromFavorites(boolean isFavorites) {
        this.isFavorites = isFavorites;
    }

    @Override
    public GhostHeaderViewHolder onCreateGhostHeaderViewHolder(ViewGroup parent) {
        return new GhostHeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ghost_view, parent, false));
    }

    @Override
    public int getNumberOfSections() {
        // Headers stay for every named section even when filtering leaves a section with zero
        // rows, because sectionName is never filtered.
        return sectionName.size();
    }

    @Override
    public boolean doesSectionHaveHeader(int sectionIndex) {
        return true;
    }

    @Override
    public boolean doesSectionHaveFooter(int sectionIndex) {
        return false;
    }

    @Override
    public int getNumberOfItemsInSection(int sectionIndex) {
        List<UsersMetadata> items = sections.get(sectionIndex);
        // A section dropped by filterSections has no entry here and counts as zero rows.
        return (items != null) ? items.size() : 0;
    }

    @Override
    public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.user_list_item_layout, parent, false);
        // The listener is captured when the holder is created, so setClickListener must run before
        // holders are built for clicks to reach it.
        return new UserViewHolder(itemView, clickListener);
    }

    @Override
    public SectioningAdapter.HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerType) {
        View headerView = LayoutInflater.from(context).inflate(R.layout.layout_event_list_separator, parent, false);
        return new HeaderViewHolder(headerView);
    }

    @Override
    public void onBindItemViewHolder(ItemViewHolder viewHolder, int sectionIndex, int itemIndex, int itemType) {
        UsersMetadata metadata = sections.get(sectionIndex).get(itemIndex);
        Attributes item = metadata.getAttributes();
        UserViewHolder userViewHolder = ((UserViewHolder) viewHolder);
        // Must run on every bind because the holder's click handlers read this field, and recycled
        // holders would otherwise report the previous station.
        userViewHolder.setStation(metadata);
        // A few known ids show bundled drawables, looked up by name at runtime where getIdentifier
        // returns 0 if no such drawable exists; any other id loads the logo from its attributes.
        switch (metadata.getId()) {
            case "HOT GOLD": {
                int id = userViewHolder.itemView.getContext().getResources().getIdentifier("gold", "drawable", userViewHolder.itemView.getContext().getPackageName());
                Glide.with(userViewHolder.itemView.getContext()).load(id).into(userViewHolder.stationImage);
            }
            break;
            case "HOT TREFFERS": {
                Glide.with(userViewHolder.itemView.getContext()).load(R.drawable.funk).into(userViewHolder.stationImage);
            }
            break;
            case "HOT EASY":
                Glide.with(userViewHolder.itemView.getContext()).load(R.drawable.easy).into(userViewHolder.stationImage);
                break;
            case "HOT CLUB":
                Glide.with(userViewHolder.itemView.getContext()).load(R.drawable.club).into(userViewHolder.stationImage);
                break;
            case "HOT ROCK":
                Glide.with(userViewHolder.itemView.getContext()).load(R.drawable.rock).into(userViewHolder.stationImage);
                break;
            case "Hometown 1":
            case "Hometown 2":
            case "Hometown 3": {
                int id = userViewHolder.itemView.getContext().getResources().getIdentifier("small_logo", "drawable", userViewHolder.itemView.getContext().getPackageName());
                Glide.with(userViewHolder.stationImage).load(id).into(userViewHolder.stationImage);
            }
            break;
            case "TAVN Free-Form": {
                int id = context.getResources().getIdentifier("tavn_free_form", "drawable", context.getPackageName());
                Glide.with(userViewHolder.itemView.getContext()).load(id).into(userViewHolder.stationImage);
            }
            break;
            case "TDUCK": {
                int id = userViewHolder.itemView.getContext().getResources().getIdentifier("tduck_logo", "drawable", userViewHolder.itemView.getContext().getPackageName());
                Glide.with(userViewHolder.itemView.getContext()).load(id).into(userViewHolder.stationImage);
            }
            break;
            default:
                Glide.with(context).load(item.getStationLogo()).into(userViewHolder.stationImage);
        }

        userViewHolder.schoolNameTextView.setText(item.getStationSchool());
        userViewHolder.stationNameTextView.setText(item.getStationName());
        // Color.parseColor throws IllegalArgumentException if the theme string is not a colour it
        // can parse.
        userViewHolder.indicatorView.setBackgroundColor(Color.parseColor(item.getStationTheme()));

        boolean hasActivePoll = item.isHasActivePoll();
        boolean hasChatSticky = item.isHasChatSticky();
        boolean hasActiveContest = item.isHasActiveContest();
        // Three modes: choosing a primary station hides the badge area, favorites shows the
        // favorite view and radio, and otherwise one badge is picked by priority contest, then
        // poll, then sticky. For example a station with both a contest and a poll shows only the
        // contest badge.
        if (mChoosePrimaryStation) {
            userViewHolder.pollPostView.setVisibility(View.GONE);
        } else if (isFavorites) {
            userViewHolder.pollPostView.setVisibility(View.VISIBLE);
            userViewHolder.stationFavoriteView.setVisibility(View.VISIBLE);
            userViewHolder.favoriteRB.setVisibility(View.VISIBLE);
            // Remembers the radio showing the stored primary station so a later choice can uncheck
            // it. A reused row that now shows another station is unchecked and forgotten.
            primaryStationId = PreferencesManager.getSharedPreferences(context).getString("primary_station", "");
            userViewHolder.favoriteRB.setChecked(primaryStationId.equals(metadata.getId()));
            if (primaryStationId.equals(metadata.getId())) {
                selectedButton = userViewHolder.favoriteRB;
            } else if (userViewHolder.favoriteRB.equals(selectedButton)) {
                selectedButton = null;
            }
            // Replaced on every bind so the listener carries this row's station id and name rather
            // than those of an earlier station shown in a reused row.
            userViewHolder.favoriteRB.setOnClickListener(view -> {
                RadioButton rb = (RadioButton) view;
                showChangePrimaryStationDialog(rb, metadata.getId(), item.getStationName());
            });
        } else {
            // Each branch sets the other badges to GONE because reused holders may still show a
            // badge from a previous station.
            if (hasActiveContest) {
                userViewHolder.pollPostView.setVisibility(View.VISIBLE);
                userViewHolder.stationContestView.setVisibility(View.VISIBLE);
                userViewHolder.stationPollView.setVisibility(View.GONE);
                userViewHolder.stationPostView.setVisibility(View.GONE);
            } else if (hasActivePoll) {
                userViewHolder.pollPostView.setVisibility(View.VISIBLE);
                userViewHolder.stationPollView.setVisibility(View.VISIBLE);
                userViewHolder.stationPostView.setVisibility(View.GONE);
                userViewHolder.stationContestView.setVisibility(View.GONE);
            } else if (hasChatSticky) {
                userViewHolder.pollPostView.setVisibility(View.VISIBLE);
                userViewHolder.stationPostView.setVisibility(View.VISIBLE);
                userViewHolder.stationPollView.setVisibility(View.GONE);
                userViewHolder.stationContestView.setVisibility(View.GONE);
            } else {
                userViewHolder.pollPostView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onBindHeaderViewHolder(SectioningAdapter.HeaderViewHolder viewHolder, int sectionIndex, int headerType) {
        // Header text comes from the same index used for the rows, so both maps must use matching
        // keys.
        super.onBindHeaderViewHolder(viewHolder, sectionIndex, headerType);
        HeaderViewHolder holder = ((HeaderViewHolder) viewHolder);
        holder.sectionName.setText(sectionName.get(sectionIndex));
    }

    public void setSectionMap(Map<Integer, List<UsersMetadata>> sectionMap, Map<Integer, String> sectionName) {
        // sections and originalSections share the same map until a filter is applied
        this.sections = this.originalSections = new HashMap<>(sectionMap);
        this.sectionName = new HashMap<>(sectionName);
        notifyAllSectionsDataSetChanged();
    }

    /**
     * Keeps rows whose school name contains the search text, ignoring case, and drops sections
     * with no match. For example "north" keeps "Northside High" and removes a section holding only
     * "Eastview".
     */
    public void filterSections(String searchText) {
        Map<Integer, List<UsersMetadata>> filteredList = new HashMap<>();

        if (searchText == null || searchText.trim().isEmpty()) {
            // A null or blank search restores every row, using a copy so a later filter cannot
            // alter originalSections.
            sections = new HashMap<>(originalSections);
            notifyAllSectionsDataSetChanged();
            return;
        }
        for (Map.Entry<Integer, List<UsersMetadata>> pair : originalSections.entrySet()) {
            List<UsersMetadata> items = pair.getValue();
            List<UsersMetadata> filteredItems = new ArrayList<>();
            for (UsersMetadata item : items) {
                if (item.getAttributes().getStationSchool().toLowerCase().contains(searchText.toLowerCase())) {
                    filteredItems.add(item);
                }
            }
            if (!filteredItems.isEmpty()) {
                filteredList.put(pair.getKey(), filteredItems);
            }
        }

        sections = filteredList;
        notifyAllSectionsDataSetChanged();
    }


    public void setClickListener(UserListItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Returns the live unfiltered map, so changes made by a caller show in later filtering.
     */
    public Map<Integer, List<UsersMetadata>> getOriginalSections() {
        return originalSections;
    }

    /**
     * Counts the adapter position of a section's header by adding each earlier section's current
     * row count plus two positions per earlier section. For rows 3 and 2 in sections 0 and 1,
     * section 2 gives 3 + 2 + 4 = 9. Counts reflect any active filter.
     */
    public int getSectionIndex(int section) {
        int index = 0;
        for (int i = 0; i < section; i++) {
            index += getNumberOfItemsInSection(i);
        }
        index += (section * 2);
        return index;
    }

    /**
     * Holds one row's child views plus the station last bound, which both click handlers report.
     */
    static class UserViewHolder extends SectioningAdapter.ItemViewHolder {

        private View indicatorView;
        private ImageView stationImage;
        private TextView schoolNameTextView, stationNameTextView;
        private View pollPostView, stationPostView, stationPollView, stationFavoriteView, stationContestView;
        private RadioButton favoriteRB;
        private UsersMetadata station;


        UserViewHolder(View itemView, UserListItemClickListener clickListener) {
            super(itemView);
            favoriteRB = itemView.findViewById(R.id.favorite_radio_button);
            stationImage = itemView.findViewById(R.id.station_image);
            schoolNameTextView = itemView.findViewById(R.id.station_school_name);
            stationNameTextView = itemView.findViewById(R.id.station_name);
            indicatorView = itemView.findViewById(R.id.station_indicator);
            pollPostView = itemView.findViewById(R.id.poll_post_view);
            stationPostView = itemView.findViewById(R.id.station_post);
            stationPollView = itemView.findViewById(R.id.station_poll);
            stationFavoriteView = itemView.findViewById(R.id.station_favorite);
            stationContestView = itemView.findViewById(R.id.station_contest);

            // Taps on the whole row and on the badge area go to separate callbacks, each with the
            // station bound last.
            itemView.setOnClickListener(v -> clickListener.onItemClick(station));
            pollPostView.setOnClickListener(v -> clickListener.onIconClick(station));
        }

        public void setStation(UsersMetadata station) {
            this.station = station;
        }
    }

    /**
     * Tapping the radio that is already the stored primary does nothing; any other tap asks for
     * confirmation, titled with the station's name, before anything is saved.
     */
    private void showChangePrimaryStationDialog(RadioButton rb, final String primaryStationId, final String stationName) {
        if (selectedButton != null && selectedButton.equals(rb)) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.change_primary_station_to, stationName));
        builder.setPositiveButton(R.string.yes, (dialog, which) -> {
            // Only a confirmed choice is written; the radio was already checked by the tap itself.
            saveNewPrimaryStation(primaryStationId, rb);
        });
        // Declining, or dismissing the dialog, unchecks the tapped radio so the previous primary
        // station stays the only one checked.
        builder.setNegativeButton(R.string.no, (dialog, which) -> rb.setChecked(false));
        builder.setOnCancelListener(dialog -> rb.setChecked(false));

        builder.show();
    }

    private void saveNewPrimaryStation(final String primaryStationId, RadioButton rb) {
        // commit writes the preference synchronously, so a bind that follows reads the new id.
        SharedPreferences.Editor sharedPreferencesEditor = PreferencesManager.getSharedPreferences(context).edit();
        sharedPreferencesEditor.putString("primary_station",
                primaryStationId).commit();
        // The updater is optional; the stored preference is written whether or not one was
        // supplied.
        if (UserListAdapter.primaryStationUpdater != null) {
            UserListAdapter.primaryStationUpdater.updatePrimaryStation(primaryStationId);
        }
        // The old radio is unchecked before the new one is recorded; if its row was rebound to
        // another station selectedButton is already null and that row reads the stored id when
        // bound again.
        if (selectedButton != null) {
            selectedButton.setChecked(false);
        }
        selectedButton = rb;
    }

    /**
     * Header holder with the one text view that shows a section's name.
     */
    static class HeaderViewHolder extends SectioningAdapter.HeaderViewHolder {

        TextView sectionName;

        HeaderViewHolder(View itemView) {
            super(itemView);
            sectionName = itemView.findViewById(R.id.section_name);
        }
    }

    /**
     * Callbacks a host supplies through setClickListener; this adapter invokes the row and badge
     * callbacks from UserViewHolder.
     */
    public interface UserListItemClickListener {
        void onItemClick(UsersMetadata metadata);

        void onIconClick(UsersMetadata metadata);

        void onPromotionBannerClicked();
    }
}
