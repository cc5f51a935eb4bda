/*
 * Confirmation screen for choosing a station as the primary one. onCreate looks the station up in
 * the Realm store by the id passed to newInstance. onViewCreated fills in the icon, name, school
 * and description, and wires the two buttons. Confirming marks the station as a favorite, saves
 * its id under the "primary_station" preference, empties the back stack and swaps in the done
 * screen. If no station is found, the text views keep their layout contents and both buttons still
 * work.
 */
package com.calteto.syrifen_kernel.ui.fragments;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.calteto.syrifen_kernel.R;
import com.calteto.syrifen_kernel.managers.PreferencesManager;
import com.calteto.syrifen_kernel.managers.RealmManager;
import com.calteto.syrifen_kernel.model.Attributes;
import com.calteto.syrifen_kernel.model.apiResponseUsers.UsersMetadata;
import com.calteto.syrifen_kernel.ui.activities.MainActivity;

public class PrimaryStationConfirmationFragment extends Fragment {

    /**
     * Null when no arguments were given or when the store has no station with that id.
     */
    private UsersMetadata station;
    String stationId;
    ImageView stationIconIV;
    TextView stationNameTV;
    TextView schoolNameTV;
    TextView stationDescriptionTV;
    Button cancelBT;
    Button setAsPrimaryStationBT;

    public static PrimaryStationConfirmationFragment newInstance(String stationId) {
        PrimaryStationConfirmationFragment fragment = new PrimaryStationConfirmationFragment();
        Bundle args = new Bundle();
        args.putString("station_id", stationId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            stationId = getArguments().getString("station_id");
            station = RealmManager.realmManager().getStationById(stationId);
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        stationIconIV = view.findViewById(R.id.station_icon_iv);

        stationNameTV = view.findViewById(R.id.station_name_tv);
        schoolNameTV = view.findViewById(R.id.station_school_tv);
        stationDescriptionTV = view.findViewById(R.id.station_description_tv);

        if (station != null) {
            Attributes attributes = station.getAttributes();

            // The station ids listed here use icons packaged with the app instead of the remote
            // logo. Cases that call getIdentifier look the drawable up by name at run time. Every
            // other id falls through to the default branch.
            switch (station.getId()){
                case "HOT CLUB" :
                    Glide.with(requireContext())
                            .load(R.drawable.club)
                            .into(stationIconIV);
                    break;
                case "HOT EASY" :
                    Glide.with(requireContext())
                            .load(R.drawable.easy)
                            .into(stationIconIV);
                    break;
                case "HOT GOLD" :
                    Glide.with(requireContext())
                            .load(requireContext().getResources().getIdentifier("gold", "drawable", requireContext().getPackageName()))
                            .into(stationIconIV);
                    break;
                case "HOT ROCK" :
                    Glide.with(requireContext())
                            .load(R.drawable.rock)
                            .into(stationIconIV);
                    break;
                case "KHKA Honolulu, HI" :
                    Glide.with(requireContext())
                            .load(R.drawable.cbs_logo)
                            .into(stationIconIV);
                    break;
                case "HOT TREFFERS" :
                    Glide.with(requireContext())
                            .load(R.drawable.funk)
                            .into(stationIconIV);
                    break;

                case "Route 650" :
                    Glide.with(requireContext())
                            .load(requireContext().getResources().getIdentifier("route", "drawable", requireContext().getPackageName()))
                            .into(stationIconIV);
                    break;
                case "Opry 100 Radio" :
                    Glide.with(requireContext())
                            .load(requireContext().getResources().getIdentifier("opry_logo", "drawable", requireContext().getPackageName()))
                            .into(stationIconIV);
                    break;
                case "Legends of Country Radio" :
                    Glide.with(requireContext())
                            .load(requireContext().getResources().getIdentifier("legends_of_country", "drawable", requireContext().getPackageName()))
                            .into(stationIconIV);
                    break;
                case "TDUCK" :
                    int resource = getResources().getIdentifier("tduck_logo", "drawable", requireContext().getPackageName());
                    Glide.with(requireContext())
                            .load(resource)
                            .into(stationIconIV);
                    break;
                case "Hometown 1" :
                // These three ids share one packaged logo.
                case "Hometown 2":
                case "Hometown 3" :
                    resource = getResources().getIdentifier("small_logo", "drawable", requireContext().getPackageName());
                    Glide.with(requireContext())
                            .load(resource)
                            .into(stationIconIV);
                    break;
                case "TAVN Free-Form" :
                    resource = requireContext().getResources().getIdentifier("tavn_free_form", "drawable", requireContext().getPackageName());
                    Glide.with(requireContext())
                            .load(resource)
                            .into(stationIconIV);
                    break;

                // Unlisted ids load the logo address from the station's attributes. The image is
                // fitted into the view and cut with rounded corners of radius 45 pixels.
                default:
                    Glide.with(requireContext())
                            .load(attributes.getStationLogo())
                            .apply(RequestOptions.fitCenterTransform())
                            .apply(RequestOptions.bitmapTransform(new RoundedCorners(45)))
                            .into(stationIconIV);
                    break;
            }

            // These run only for a station that was found. With none, the views keep the layout's
            // text.
            stationNameTV.setText(attributes.getStationName());
            schoolNameTV.setText(attributes.getStationSchool());
            stationDescriptionTV.setText(attributes.getStationDescription());
        }

        cancelBT = view.findViewById(R.id.cancel_bt);
        // Cancel acts like the back key and leaves the stored primary station unchanged.
        cancelBT.setOnClickListener(v -> requireActivity().onBackPressed());

        setAsPrimaryStationBT = view.findViewById(R.id.set_as_primary_station_bt);
        setAsPrimaryStationBT.setOnClickListener(v -> setPrimaryStation());
        // Only a MainActivity host has a search bar to hide. Other hosts skip this step.
        if (requireActivity() instanceof MainActivity){
            ((MainActivity)requireActivity()).hideSearchBar(true);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_primary_station_confirmation, container, false);
    }

    private void setPrimaryStation() {
        // The favorite flag is set before the id is saved. The id saved under "primary_station" is
        // what the shortcut dialog reads back to find its station.
        RealmManager.realmManager().setFavorite(requireContext(), station, true);
        SharedPreferences sharedPreferences = PreferencesManager.getSharedPreferences(requireContext());
        sharedPreferences.edit().putString("primary_station", stationId).apply();
        clearBackStack();

        // The done screen gets the name as shown in the text view, so it receives the layout's
        // text when no station was loaded. commitAllowingStateLoss lets the replace go through
        // even after the state has been saved.
        getFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, PrimaryStationDoneFragment.newInstance(stationNameTV.getText().toString(), stationId))
                .commitAllowingStateLoss();
    }

    /**
     * Popping the first back stack entry inclusively removes it and every entry above it. With 3
     * entries, all 3 go; with 0, nothing happens.
     */
    private void clearBackStack() {
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack(fragmentManager.getBackStackEntryAt(0).getId(),
                    FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }
}
