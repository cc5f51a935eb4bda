/*
 * Dialog that offers a home-screen shortcut for the current primary station. When its view is
 * created, it loads the station whose id is stored under "primary_station" and shows the station
 * icon. It highlights the right selector when the stored "shortcut_station" name equals this
 * station's name, and the left one otherwise. Tapping the icon starts a background task that
 * downloads the station logo into the app's files folder. If the download succeeds and the dialog
 * is still resumed, the task requests a pinned shortcut that opens LoadingActivity and records the
 * station name as the shortcut station. A static flag, set in onResume and cleared in onPause,
 * tells the task whether the dialog is visible.
 */
package com.calteto.syrifen_kernel.ui.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Icon;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.calteto.syrifen_kernel.R;
import com.calteto.syrifen_kernel.databinding.ActivityPrimaryStationShortcutDialogBinding;
import com.calteto.syrifen_kernel.managers.PreferencesManager;
import com.calteto.syrifen_kernel.managers.RealmManager;
import com.calteto.syrifen_kernel.model.apiResponseUsers.UsersMetadata;
import com.calteto.syrifen_kernel.ui.activities.LoadingActivity;

import java.io.FileOutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class PrimaryStationShortcutDialogActivity extends DialogFragment {
    ActivityPrimaryStationShortcutDialogBinding binding;
    /**
     * Copied from the station in getPrimaryStation. The download task uses the URL as its source
     * and the name as the file name.
     */
    String stationLogoUrl;
    String stationName;
    UsersMetadata station;

    public PrimaryStationShortcutDialogActivity() {

    }


    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();
        activityVisible = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        activityVisible = false;
    }

    /**
     * Static, so every instance shares it. It holds the state of whichever instance was resumed or
     * paused last.
     */
    private static boolean activityVisible;

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    @SuppressLint({"SetTextI18n", "UseCompatLoadingForDrawables"})
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = ActivityPrimaryStationShortcutDialogBinding.inflate(inflater, container, false);
        // This must run before the next lines, which read station. The station is looked up again
        // each time the view is created.
        getPrimaryStation();
        binding.selectStationTv.setText(getString(R.string.select_station_text, station.getAttributes().getStationName()));

        // The empty default means a missing preference never equals a station name. So the left
        // selector is chosen until a shortcut station has been recorded.
        if(PreferencesManager.getSharedPreferences(getContext()).getString("shortcut_station", "").equals(station.getAttributes().getStationName())) {
            binding.currentHsIconRight.setVisibility(View.VISIBLE);
            binding.rightSelector.setBackground(ContextCompat.getDrawable(requireContext(),R.drawable.rounded_button_shape_blue));
            binding.leftSelector.setBackground(ContextCompat.getDrawable(requireContext(),R.drawable.rounded_button_shape_gray));
        }else{
            binding.currentHsIconLeft.setVisibility(View.VISIBLE);
            binding.leftSelector.setBackground(ContextCompat.getDrawable(requireContext(),R.drawable.rounded_button_shape_blue));
            binding.rightSelector.setBackground(ContextCompat.getDrawable(requireContext(),R.drawable.rounded_button_shape_gray));
        }

        // Ids listed here map to icons packaged with the app, found directly or by drawable name.
        // Any other id takes the default branch.
        switch (station.getId()){
            case "HOT CLUB" :
                Glide.with(requireContext())
                        .load(R.drawable.club)
                        .into(binding.primaryStationIv);
                break;
            case "HOT EASY" :
                Glide.with(requireContext())
                        .load(R.drawable.easy)
                        .into(binding.primaryStationIv);
                break;
            case "HOT GOLD" :
                Glide.with(requireContext())
                        .load(requireContext().getResources().getIdentifier("gold", "drawable", requireContext().getPackageName()))
                        .into(binding.primaryStationIv);
                break;
            case "HOT ROCK" :
                Glide.with(requireContext())
                        .load(R.drawable.rock)
                        .into(binding.primaryStationIv);
                break;
            case "KHKA Honolulu, HI" :
                Glide.with(requireContext())
                        .load(R.drawable.cbs_logo)
                        .into(binding.primaryStationIv);
                break;
            case "HOT TREFFERS" :
                Glide.with(requireContext())
                        .load(R.drawable.funk)
                        .into(binding.primaryStationIv);
                break;

            case "Route 650" :
                Glide.with(requireContext())
                        .load(requireContext().getResources().getIdentifier("route", "drawable", requireContext().getPackageName()))
                        .into( binding.primaryStationIv);
                break;
            case "Opry 100 Radio" :
                Glide.with(requireContext())
                        .load(requireContext().getResources().getIdentifier("opry_logo", "drawable", requireContext().getPackageName()))
                        .into( binding.primaryStationIv);
                break;
            case "Legends of Country Radio" :
                Glide.with(requireContext())
                        .load(requireContext().getResources().getIdentifier("legends_of_country", "drawable", requireContext().getPackageName()))
                        .into( binding.primaryStationIv);
                break;
            case "TDUCK" :
                int resource = getResources().getIdentifier("tduck_logo", "drawable", requireContext().getPackageName());
                Glide.with(requireContext())
                        .load(resource)
                        .into(binding.primaryStationIv);
                break;
            case "Hometown 1" :
            case "Hometown 2":
            case "Hometown 3" :
                resource = getResources().getIdentifier("small_logo", "drawable", requireContext().getPackageName());
                Glide.with(requireContext())
                        .load(resource)
                        .into(binding.primaryStationIv);
                break;



            // Unlisted ids load the remote logo through a request tied to this fragment. The
            // launcher icon is passed to the returned target as its load-started drawable.
            default:
                Glide.with(this)
                        .load(station.getAttributes().getStationLogo())
                        .into(binding.primaryStationIv)
                        .onLoadStarted(ContextCompat.getDrawable(requireContext(), R.mipmap.ic_launcher));
                break;
        }

        binding.primaryStationIv.setOnClickListener(v -> {
            // The image is disabled while its download runs, so this view starts only one at a time.
            new DownloadLogoTask(getActivity()).execute();
            v.setEnabled(false);
        });

        // Not now closes the dialog without saving anything.
        binding.notNowButton.setOnClickListener(v  -> dismiss());

        return binding.getRoot();
    }

    /**
     * Reads the id saved by the confirmation screen. The name and logo URL are kept in fields for
     * the download task.
     */
    private void getPrimaryStation(){
        SharedPreferences sharedPreferences = PreferencesManager.getSharedPreferences(getContext());
        String favStationId = sharedPreferences.getString("primary_station", "");
        station = RealmManager.realmManager().getStationById(favStationId);
        stationLogoUrl = station.getAttributes().getStationLogo();
        stationName = station.getAttributes().getStationName();

    }

    public void showDialog() {


    }

    /**
     * Downloads the logo on a background thread, then requests the shortcut back on the main
     * thread. The downloaded flag is the only result passed between the two steps.
     */
    private class DownloadLogoTask extends AsyncTask<Void, Void, Void> {
        Context context;
        boolean downloaded = false;

        public DownloadLogoTask(Context context) {
            this.context = context;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder().url(stationLogoUrl).build();
            // try-with-resources closes the response in every case. Any failure, including a bad
            // URL or a write error, is caught and leaves downloaded false.
            try (Response response = client.newCall(request).execute()) {
                if (response.isSuccessful()) {
                    if (context != null) {
                        // The file is named after the station, so a station named Gold is saved as
                        // Gold.png in the files folder. addShortcut rebuilds the same path, so the
                        // two must stay in step.
                        try (FileOutputStream outputStream = new FileOutputStream(context.getFilesDir() + "/" + stationName + ".png")) {
                            outputStream.write(response.body().bytes());
                        }
                        // Set only after the whole body has been written. A non-success status or
                        // a null context leaves it false.
                        downloaded = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void param) {
            if (downloaded) {
                // If the dialog was paused during the download, the file stays saved, but no
                // shortcut is requested and the image stays disabled.
                if (PrimaryStationShortcutDialogActivity.isActivityVisible()) {
                    addShortcut();
                    // The name is recorded when the request is made, not when the launcher
                    // confirms the shortcut.
                    PreferencesManager.getSharedPreferences(getContext()).edit().putString("shortcut_station", stationName).apply();
                }
            } else {
                // A failed download lets the image be tapped again.
                binding.primaryStationIv.setEnabled(true);
            }
        }

        private void addShortcut() {
            String imagePath = context.getFilesDir() + "/" + stationName + ".png";
            Bitmap icon = BitmapFactory.decodeFile(imagePath);
            Intent intent = new Intent(context, LoadingActivity.class);
            intent.setAction(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Android 8.0 and later go through ShortcutManager, and only when the launcher
            // supports pin requests; otherwise nothing is requested. Older versions broadcast the
            // legacy install-shortcut action instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
                if (shortcutManager != null && shortcutManager.isRequestPinShortcutSupported()) {
                    // Because the id is fixed, every request describes the same shortcut,
                    // whichever station it shows.
                    ShortcutInfo pinShortcutInfo =
                            new ShortcutInfo.Builder(context, "my-shortcut")
                                    .setShortLabel(context.getString(R.string.app_name))
                                    .setIcon(Icon.createWithBitmap(icon))
                                    .setIntent(intent)
                                    .build();
                    Intent pinnedShortcutCallbackIntent = shortcutManager.createShortcutResultIntent(pinShortcutInfo);
                    // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent across
                    // requests. FLAG_IMMUTABLE keeps its contents fixed.
                    PendingIntent successCallback = PendingIntent.getBroadcast(
                            /* context */ context,
                            /* requestCode */ 0,
                            /* intent */ pinnedShortcutCallbackIntent,
                            /* flags */ PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                    shortcutManager.requestPinShortcut(pinShortcutInfo, successCallback.getIntentSender());
                }
            } else {

                Intent addShortcutIntent = new Intent();
                addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
                addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.app_name));
                // The legacy icon is scaled so that its longer side is 500 pixels.
                addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, getResizedBitmap(icon, 500));
                addShortcutIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
                context.sendBroadcast(addShortcutIntent);
            }
        }

        /**
         * Scales the bitmap so its longer side equals newSize, keeping the aspect ratio. A 1000 by
         * 500 bitmap has ratio 2.0 and becomes 500 by 250. A 400 by 800 bitmap has ratio 0.5 and
         * becomes 250 by 500. A square bitmap takes the else branch and becomes newSize on both
         * sides.
         */
        public Bitmap getResizedBitmap(Bitmap bm, int newSize) {
            float aspectRatio = (float) bm.getWidth() / bm.getHeight();
            int newWidth;
            int newHeight;
            if (aspectRatio > 1) {
                newHeight = (int) (newSize / aspectRatio);
                newWidth = newSize;
            } else {
                newWidth = (int) (newSize * aspectRatio);
                newHeight = newSize;
            }
            return Bitmap.createScaledBitmap(bm, newWidth, newHeight, true);
        }
    }
}
