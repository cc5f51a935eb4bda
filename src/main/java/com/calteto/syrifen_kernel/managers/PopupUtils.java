/*
 * Turns failed requests and user choices into Android dialogs, and falls back to a long toast when
 * the context cannot host a dialog. Error paths pass through readErrorMessages, which parses the
 * JSON error body of a Retrofit response into text lines, and then through showMessage. Every
 * public dialog method checks canShowDialog first. Choice dialogs report back through the two
 * listener interfaces or the click listeners passed in, and formatDuration is a standalone text
 * helper.
 */
package com.calteto.syrifen_kernel.managers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.Toast;

import com.calteto.syrifen_kernel.R;
import com.calteto.syrifen_kernel.model.apiResponseUsers.UsersMetadata;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * The app's dialogs. A dialog needs a live activity; without one the message goes to a toast.
 */
public class PopupUtils {

    /**
     * showChatAuthDialog calls one of these from its buttons; Cancel calls neither.
     */
    public interface ChatAuthDialogActionListener {
        void onSignUpClicked();

        void onSignInClicked();
    }

    /** Told the reminder chosen: minutes in advance (0 removes it) and 1 to repeat weekly, else 0. */
    public interface ReminderDialogListener {
        void onReminderSelected(int minsInAdvance, int repeat);
    }

    public static void showNoNetworkError(Context context) {
        // Goes through showMessage, so without a dialog-capable activity only the message text
        // appears, as a toast.
        showMessage(context, context.getString(R.string.no_network_title), context.getString(R.string.no_network_message));
    }

    /** A failed load: the API's answer when there was one (HTTP error), else no network. */
    public static void showLoadError(Context context, Throwable error) {
        // Only an HTTP error that carries a response has a body to read; anything else, such as an
        // IOException when the network is down, is shown as no network.
        if (error instanceof retrofit2.HttpException && ((retrofit2.HttpException) error).response() != null) {
            showErrors(((retrofit2.HttpException) error).response(), context);
        } else {
            showNoNetworkError(context);
        }
    }

    /** The API's rate limit (HTTP 429) answered. */
    public static void showCloudFlareError(Context context) {
        showMessage(context, context.getString(R.string.error), context.getString(R.string.cloudflare_error_message));
    }

    /** The messages the API put in the error body of a rejected request. */
    public static void showErrorsMessage(Response<?> response, Context context) {
        List<String> messages = readErrorMessages(response);
        // Each message from the body becomes its own line; an empty list falls back to the general
        // message.
        String text = messages.isEmpty() ? context.getString(R.string.something_went_wrong) : String.join("\n", messages);
        showMessage(context, context.getString(R.string.error), text);
    }

    /** Any failed answer: its messages when it has some, else a general error with its code. */
    public static void showErrors(Response<?> response, Context context) {
        List<String> messages = readErrorMessages(response);
        String text;
        if (!messages.isEmpty()) {
            text = String.join("\n", messages);
        } else if (response != null) {
            text = context.getString(R.string.something_went_wrong) + " (" + response.code() + ")";
        } else {
            text = context.getString(R.string.something_went_wrong);
        }
        showMessage(context, context.getString(R.string.error), text);
    }

    public static void showLogoutOption(Context context, String message, DialogInterface.OnClickListener onLogout) {
        // Unlike showMessage there is no toast fallback: without a live activity nothing is shown
        // and onLogout is never called.
        if (!canShowDialog(context)) {
            return;
        }
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(R.string.logout, onLogout)
                .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss())
                .show();
    }

    public static void showCallPopup(Context context, UsersMetadata station, DialogInterface.OnClickListener onCall) {
        if (!canShowDialog(context)) {
            return;
        }
        // A missing station or missing attributes gives an empty name in the message rather than a
        // crash.
        String name = station != null && station.getAttributes() != null ? station.getAttributes().getStationName() : "";
        new AlertDialog.Builder(context)
                .setMessage(context.getString(R.string.call_station, name))
                .setPositiveButton(R.string.call, onCall)
                .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss())
                .show();
    }

    public static void showChatAuthDialog(Context context, ChatAuthDialogActionListener listener) {
        if (!canShowDialog(context)) {
            return;
        }
        // Sign in is the positive button and sign up the negative one; Cancel is neutral and
        // reaches no listener.
        new AlertDialog.Builder(context)
                .setMessage(R.string.chat_auth_message)
                .setPositiveButton(R.string.sign_in, (dialog, which) -> listener.onSignInClicked())
                .setNegativeButton(R.string.sign_up, (dialog, which) -> listener.onSignUpClicked())
                .setNeutralButton(R.string.cancel, (dialog, which) -> dialog.dismiss())
                .show();
    }

    public static void showPermissionRationaleDialog(Context context, String message, DialogInterface.OnClickListener onAccept) {
        if (!canShowDialog(context)) {
            return;
        }
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, onAccept)
                .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * Asks how long before the event to remind, and whether every week. Save reports the choice,
     * Remove reports 0 minutes.
     */
    public static void showReminderDialog(Context context, String title, String time, ReminderDialogListener listener) {
        if (!canShowDialog(context)) {
            return;
        }
        // The list shows R.array.reminder_options and Save reads minutes at the same index, so
        // both arrays need the same length and order.
        int[] minutes = context.getResources().getIntArray(R.array.reminder_option_minutes);
        // A one-element array, because the click lambda cannot reassign a local; it starts at 0 to
        // match the item checked at first.
        int[] selected = {0};
        CheckBox repeat = new CheckBox(context);
        repeat.setText(R.string.reminder_repeat);
        // 20 dp in pixels: at a density of 2.0 that is 40 px, which gives 40 on the right and 20
        // above and below.
        int padding = (int) (20 * context.getResources().getDisplayMetrics().density);
        repeat.setPadding(repeat.getPaddingLeft(), padding / 2, padding, padding / 2);
        // Save reports minutes[selected] and 1 or 0 for the check box; Remove reports (0, 0)
        // whatever is selected; Cancel reports nothing.
        new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.reminder_title, title, time))
                .setSingleChoiceItems(R.array.reminder_options, 0, (dialog, which) -> selected[0] = which)
                .setView(repeat)
                .setPositiveButton(R.string.save, (dialog, which) -> listener.onReminderSelected(minutes[selected[0]], repeat.isChecked() ? 1 : 0))
                .setNeutralButton(R.string.reminder_remove, (dialog, which) -> listener.onReminderSelected(0, 0))
                .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss())
                .show();
    }

    /** A sleep-timer length in words: (1, 30) gives "1 hr 30 mins", (2, 0) gives "2 hrs". */
    public static String formatDuration(int hours, int minutes) {
        StringBuilder text = new StringBuilder();
        // Example: (1, 30) first appends "1 hr", and the minutes branch then adds " 30 mins" after
        // a space.
        if (hours > 0) {
            text.append(hours).append(hours == 1 ? " hr" : " hrs");
        }
        // Minutes are shown when non-zero or when there are no hours, so (0, 0) gives "0 mins"
        // rather than an empty string.
        if (minutes > 0 || hours == 0) {
            if (text.length() > 0) {
                text.append(' ');
            }
            // The singular is used only for exactly 1, so (1, 1) gives "1 hr 1 min".
            text.append(minutes).append(minutes == 1 ? " min" : " mins");
        }
        return text.toString();
    }

    private static void showMessage(Context context, String title, String message) {
        if (!canShowDialog(context)) {
            // The toast uses the application context, so it does not depend on the activity; it
            // shows the message without the title.
            Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_LONG).show();
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.dismiss())
                .show();
    }

    private static boolean canShowDialog(Context context) {
        // A dialog needs an activity window, and a finishing activity is excluded so that no
        // dialog opens on a screen that is closing.
        return context instanceof Activity && !((Activity) context).isFinishing();
    }

    /**
     * Reads {"errors":[{"title":…,"detail":…}]} (or {"message":…}) from the error body; the body
     * can be read once only.
     */
    private static List<String> readErrorMessages(Response<?> response) {
        List<String> messages = new ArrayList<>();
        // No response or no error body means no messages, and callers then show their general
        // text.
        if (response == null || response.errorBody() == null) {
            return messages;
        }
        try {
            // Text that is not JSON makes the parser throw, and the catch below turns that into no
            // messages.
            JsonElement root = JsonParser.parseString(response.errorBody().string());
            // A JSON array, string or number at the top level carries none of the known fields.
            if (!root.isJsonObject()) {
                return messages;
            }
            JsonObject body = root.getAsJsonObject();
            if (body.has("errors") && body.get("errors").isJsonArray()) {
                JsonArray errors = body.getAsJsonArray("errors");
                for (JsonElement error : errors) {
                    // Each entry gives its detail, else its title, else its message, and a plain
                    // string entry counts as it is. Example:
                    // {"errors":[{"title":"Invalid","detail":"Email taken"}]} yields "Email
                    // taken".
                    String text = error.isJsonObject() ? firstString(error.getAsJsonObject(), "detail", "title", "message") : asString(error);
                    // Entries with no such field, or an empty one, are dropped, so a list made
                    // only of those falls back to the general message.
                    if (text != null && !text.isEmpty()) {
                        messages.add(text);
                    }
                }
            } else {
                // Without an errors array the body itself is searched: message, then error, then
                // detail.
                String text = firstString(body, "message", "error", "detail");
                if (text != null && !text.isEmpty()) {
                    messages.add(text);
                }
            }
        } catch (Exception ignored) {
            // An unreadable body leaves the general message.
        }
        return messages;
    }

    /**
     * Returns the value of the first listed name that holds a JSON primitive; a name holding an
     * object, an array or null is passed over.
     */
    private static String firstString(JsonObject object, String... names) {
        for (String name : names) {
            if (object.has(name)) {
                String text = asString(object.get(name));
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }

    private static String asString(JsonElement element) {
        // Numbers and booleans come back as their text, for example 42 as "42"; JsonNull is not a
        // primitive, so it gives null.
        return element != null && element.isJsonPrimitive() ? element.getAsString() : null;
    }
}
