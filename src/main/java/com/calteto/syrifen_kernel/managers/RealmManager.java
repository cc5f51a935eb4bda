/*
 * Wraps one Realm database for the whole app behind a lazily built singleton: stations, the
 * logged-in user and session, sign-up data, language, podcast positions and channels, polls,
 * pinned and chat messages, and event reminders. Reads go through realm(), which gives each thread
 * its own instance, and writes go through write(), which joins a transaction already open on that
 * thread or starts a new one. Most writes upsert by primary key with copyToRealmOrUpdate; some
 * first delete a whole class so that only the new rows remain. Returned query results are managed
 * and bound to a thread, so use them only on the thread that asked.
 */
package com.calteto.syrifen_kernel.managers;

import android.content.Context;

import com.calteto.syrifen_kernel.model.APIResponsePollInfo.APIResponsePollInfo;
import com.calteto.syrifen_kernel.model.APIResponsePollInfo.Meta;
import com.calteto.syrifen_kernel.model.PinMessageResponse;
import com.calteto.syrifen_kernel.model.PodcastTimeData;
import com.calteto.syrifen_kernel.model.apiResponseActivate.ApiResponseActivateData;
import com.calteto.syrifen_kernel.model.apiResponseActivate.ApiResponseActivateMeta;
import com.calteto.syrifen_kernel.model.apiResponseMessage.Message;
import com.calteto.syrifen_kernel.model.apiResponseUsers.UsersMetadata;
import com.calteto.syrifen_kernel.model.apipodcast.PodcastChannel;
import com.calteto.syrifen_kernel.model.apipodcast.PodcastEpisode;
import com.calteto.syrifen_kernel.rest.requests.RequestUserRegistration;
import com.calteto.syrifen_kernel.rest.requests.RequestUserRegistrationData;
import com.calteto.syrifen_kernel.ui.fragments.event.EventReminder;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.realm.Realm;
import io.realm.RealmModel;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.annotations.PrimaryKey;

/**
 * Everything the app keeps in Realm. Each thread reads through its own Realm, opened on first use
 * and kept open, so that results handed out stay valid and keep their change listeners. Objects
 * passed in to be saved are stored as copies (as Realm does), so the caller's objects stay
 * unmanaged.
 */
public class RealmManager {
    /**
     * The primary key of the single StringValue row that holds the language; saveLanguage and
     * getStringValue must use the same key.
     */
    private static final String KEY_LANGUAGE = "language";

    /**
     * Created on the first call to realmManager() and never reset.
     */
    private static RealmManager instance;

    /**
     * One Realm per thread, because a Realm instance and the objects it returns may only be used
     * on the thread that opened it.
     */
    private final ThreadLocal<Realm> realms = new ThreadLocal<>();

    /** A small key/value pair kept in Realm (the chosen language). */
    public static class StringValue extends RealmObject {
        /**
         * A primary key, so the upsert in saveLanguage overwrites the row for a key instead of
         * adding another.
         */
        @PrimaryKey
        private String key;
        private String value;
    }

    private RealmManager() {
    }

    /**
     * synchronized so that two threads calling at the same time still share one instance.
     */
    public static synchronized RealmManager realmManager() {
        if (instance == null) {
            instance = new RealmManager();
        }
        return instance;
    }

    private Realm realm() {
        Realm realm = realms.get();
        // Reopens when the thread has no Realm yet or its Realm was closed elsewhere, since a
        // closed instance throws on every query.
        if (realm == null || realm.isClosed()) {
            realm = Realm.getDefaultInstance();
            realms.set(realm);
        }
        return realm;
    }

    /**
     * Realm forbids starting a transaction inside another on the same Realm. A write made from
     * within an open transaction on this thread therefore runs in that one and commits with it;
     * otherwise executeTransaction commits the write, or rolls it back if it throws.
     */
    private void write(Realm.Transaction transaction) {
        Realm realm = realm();
        if (realm.isInTransaction()) {
            transaction.execute(realm);
        } else {
            realm.executeTransaction(transaction);
        }
    }

    /**
     * Returns a detached copy that stays readable after the Realm changes or on another thread;
     * null stays null.
     */
    private <E extends RealmModel> E copyOf(E object) {
        return object == null ? null : realm().copyFromRealm(object);
    }

    // ---- stations ----

    /** Emits all stored stations once (live results) and completes. */
    public Observable<RealmResults<UsersMetadata>> getAllUsers() {
        // defer delays realm() and the query until subscription, so the Realm used belongs to the
        // subscribing thread and not to the caller's.
        return Observable.defer(() -> Observable.just(realm().where(UsersMetadata.class).findAll()));
    }

    /** Emits the stations marked favourite once (live results) and completes. */
    public Observable<RealmResults<UsersMetadata>> getFavoriteUsers() {
        // Queries through the attributes link; only stations whose attributes.favorite is true
        // match.
        return Observable.defer(() -> Observable.just(
                realm().where(UsersMetadata.class).equalTo("attributes.favorite", true).findAll()));
    }

    /** Stores or updates stations; a station's favourite mark, kept only here, survives. */
    public void saveUsers(List<UsersMetadata> stations) {
        // Null or empty input opens no transaction.
        if (stations == null || stations.isEmpty()) {
            return;
        }
        write(realm -> {
            for (UsersMetadata station : stations) {
                // Stations without an id are skipped, since rows are matched on the id.
                if (station == null || station.getId() == null) {
                    continue;
                }
                UsersMetadata copy = realm.copyFromRealm(station);
                UsersMetadata stored = realm.where(UsersMetadata.class).equalTo("id", station.getId()).findFirst();
                // Example: the stored row is marked favourite and the fresh copy from the API says
                // false; the copy takes true before the upsert, so refreshing stations never
                // clears a mark.
                if (stored != null && stored.getAttributes() != null && copy.getAttributes() != null) {
                    copy.getAttributes().setFavorite(stored.getAttributes().isFavorite());
                }
                realm.copyToRealmOrUpdate(copy);
            }
        });
    }

    public UsersMetadata getStationById(String id) {
        if (id == null) {
            return null;
        }
        // A managed row, live on this thread, or null when no station has that id.
        return realm().where(UsersMetadata.class).equalTo("id", id).findFirst();
    }

    public List<UsersMetadata> getAllStations() {
        // The live RealmResults, typed as a List, so its contents change as stations are saved.
        return realm().where(UsersMetadata.class).findAll();
    }

    /** The station of a single-station build: the first one stored. */
    public UsersMetadata getUserMetaData() {
        return realm().where(UsersMetadata.class).findFirst();
    }

    /** Marks the station favourite or not, both the stored one and the object given. */
    public void setFavorite(Context context, UsersMetadata station, boolean favorite) {
        // The mark lives in attributes, so without them nothing changes.
        if (station == null || station.getAttributes() == null) {
            return;
        }
        write(realm -> {
            station.getAttributes().setFavorite(favorite);
            UsersMetadata stored = realm.where(UsersMetadata.class).equalTo("id", station.getId()).findFirst();
            // A station that is not stored yet is added as a copy that carries the new mark.
            if (stored == null) {
                realm.copyToRealmOrUpdate(realm.copyFromRealm(station));
            } else if (stored.getAttributes() != null) {
                stored.getAttributes().setFavorite(favorite);
                // Touches the class so that live results of stations are told.
                realm.copyToRealmOrUpdate(stored);
            }
        });
    }

    // ---- the logged-in user ----

    /** Replaces the stored user and session; the callbacks are called on this thread afterwards. */
    public void saveUser(Context context, ApiResponseActivateData user, ApiResponseActivateMeta meta,
                         Realm.Transaction.OnSuccess onSuccess, Realm.Transaction.OnError onError) {
        // The transaction runs on a Realm background thread. Throwing inside it cancels the
        // transaction, so an incomplete answer deletes nothing and is passed to onError.
        realm().executeTransactionAsync(realm -> {
            if (user == null || user.getId() == null || meta == null || meta.getJwt() == null) {
                throw new IllegalArgumentException("The answer holds no user or no session token.");
            }
            // Clearing both classes first leaves at most one user row and one session row.
            realm.delete(ApiResponseActivateData.class);
            realm.delete(ApiResponseActivateMeta.class);
            realm.copyToRealmOrUpdate(realm.copyFromRealm(user));
            realm.copyToRealm(realm.copyFromRealm(meta));
        }, onSuccess, onError);
    }

    public boolean isUserLoggedIn() {
        ApiResponseActivateMeta meta = getUserMeta();
        // A user row alone is not enough: the session must also hold a non-empty token, so an
        // empty string counts as logged out.
        return getUser() != null && meta != null && meta.getJwt() != null && !meta.getJwt().isEmpty();
    }

    public ApiResponseActivateData getUser() {
        return realm().where(ApiResponseActivateData.class).findFirst();
    }

    public ApiResponseActivateMeta getUserMeta() {
        return realm().where(ApiResponseActivateMeta.class).findFirst();
    }

    /** Forgets the user, the session and the messages saved for it. */
    public void logout() {
        // One transaction, so the user, the session and the messages disappear together or not at
        // all.
        write(realm -> {
            realm.delete(ApiResponseActivateData.class);
            realm.delete(ApiResponseActivateMeta.class);
            realm.delete(Message.class);
        });
    }

    // ---- sign-up ----

    public void saveRequestUserRegistration(RequestUserRegistration registration) {
        write(realm -> {
            // Both classes are cleared so that only the latest registration and its data remain.
            realm.delete(RequestUserRegistration.class);
            realm.delete(RequestUserRegistrationData.class);
            realm.copyToRealm(realm.copyFromRealm(registration));
        });
    }

    public RequestUserRegistration getRequestUserRegistration() {
        return realm().where(RequestUserRegistration.class).findFirst();
    }

    // ---- language and key/value data ----

    public void saveLanguage(String languageTag) {
        write(realm -> {
            // A new unmanaged object with the fixed key; the upsert replaces any language saved
            // earlier.
            StringValue value = new StringValue();
            value.key = KEY_LANGUAGE;
            value.value = languageTag;
            realm.copyToRealmOrUpdate(value);
        });
    }

    /** The saved language tag, or null. */
    public String getStringValue() {
        StringValue value = realm().where(StringValue.class).equalTo("key", KEY_LANGUAGE).findFirst();
        // null both when nothing was saved and when null was saved.
        return value == null ? null : value.value;
    }

    /** The saved position of a podcast episode, by its audio URL; null when none. */
    public PodcastTimeData getValueDataById(String id) {
        if (id == null) {
            return null;
        }
        return realm().where(PodcastTimeData.class).equalTo("id", id).findFirst();
    }

    /**
     * A null id is ignored; otherwise the upsert by id keeps one position per episode, the latest
     * time saved.
     */
    public void saveOrUpdateValueData(String id, long time) {
        if (id == null) {
            return;
        }
        write(realm -> {
            PodcastTimeData data = new PodcastTimeData();
            data.setId(id);
            data.setTime(time);
            realm.copyToRealmOrUpdate(data);
        });
    }

    // ---- polls and contests ----

    /** Stores a copy of the list under key ("PollList", "contestList"). */
    public void savePollData(APIResponsePollInfo info, String key) {
        if (info == null) {
            return;
        }
        write(realm -> {
            APIResponsePollInfo copy = realm.copyFromRealm(info);
            // The key is the stored row's primary key, so saving under the same key again replaces
            // that list.
            copy.setKey(key);
            realm.copyToRealmOrUpdate(copy);
        });
    }

    /** A detached copy of the list stored under key, or null. */
    public APIResponsePollInfo getContestData(String key) {
        return copyOf(realm().where(APIResponsePollInfo.class).equalTo("key", key).findFirst());
    }

    /** Replaces the vote results of the list stored under key. */
    public void updateContestData(Meta meta, String key) {
        write(realm -> {
            APIResponsePollInfo stored = realm.where(APIResponsePollInfo.class).equalTo("key", key).findFirst();
            // Nothing is updated when no list is stored under the key.
            if (stored == null) {
                return;
            }
            Meta copy = meta == null ? null : realm.copyFromRealm(meta);
            // With no stored results, the stored list is copied out, given the new meta and
            // written back under the same key; a null meta writes it back unchanged.
            if (stored.getMeta() == null) {
                APIResponsePollInfo replaced = realm.copyFromRealm(stored);
                if (copy != null) {
                    replaced.setMeta(copy);
                }
                realm.copyToRealmOrUpdate(replaced);
            } else {
                // Only the answers are replaced and the other fields of the stored meta stay; a
                // null meta clears the answers.
                stored.getMeta().setAnswers(copy == null ? null : copy.getAnswers());
                realm.copyToRealmOrUpdate(stored);
            }
        });
    }

    public void deletePollData() {
        // Removes the lists stored under every key at once, polls and contests alike.
        write(realm -> realm.delete(APIResponsePollInfo.class));
    }

    // ---- pinned messages and chat messages ----

    public void savePinnedMessage(String chatId, PinMessageResponse pinMessage) {
        if (chatId == null || pinMessage == null) {
            return;
        }
        write(realm -> {
            PinMessageResponse copy = realm.copyFromRealm(pinMessage);
            // The chat id is set on the copy before the upsert, so the saved pin is found by
            // getPinnedMessage under chatId whatever id the object held.
            copy.setChatId(chatId);
            realm.copyToRealmOrUpdate(copy);
        });
    }

    public PinMessageResponse getPinnedMessage(String chatId) {
        if (chatId == null) {
            return null;
        }
        return realm().where(PinMessageResponse.class).equalTo("chatId", chatId).findFirst();
    }

    public void deleteAllPinMessages() {
        write(realm -> realm.delete(PinMessageResponse.class));
    }

    public void saveSingleMessage(Message message, String chatId) {
        // Messages without an id are dropped.
        if (message == null || message.getId() == null) {
            return;
        }
        write(realm -> {
            Message copy = realm.copyFromRealm(message);
            copy.setChatId(chatId);
            realm.copyToRealmOrUpdate(copy);
        });
    }

    public RealmResults<Message> getMessages(String chatId) {
        // Live results for one chat, usable only on this thread.
        return realm().where(Message.class).equalTo("chatId", chatId).findAll();
    }

    // ---- event reminders ----

    public void saveEventReminder(EventReminder reminder) {
        write(realm -> realm.copyToRealmOrUpdate(realm.copyFromRealm(reminder)));
    }

    public void deleteEventReminder(String eventId) {
        // Deletes every reminder with that event id, whether there are none or many.
        write(realm -> realm.where(EventReminder.class).equalTo("eventId", eventId).findAll().deleteAllFromRealm());
    }

    public EventReminder getEventReminder(String eventId) {
        return realm().where(EventReminder.class).equalTo("eventId", eventId).findFirst();
    }

    public RealmResults<EventReminder> getAllEventReminders() {
        return realm().where(EventReminder.class).findAll();
    }

    // ---- podcasts ----

    /** Replaces the stored podcast channels (with their episodes). */
    public void savePodcastChannels(List<PodcastChannel> channels) {
        List<PodcastChannel> copies = new ArrayList<>();
        write(realm -> {
            // Episodes are cleared together with the channels, so no episode outlives its channel;
            // a null list leaves both classes empty.
            realm.delete(PodcastChannel.class);
            realm.delete(PodcastEpisode.class);
            if (channels != null) {
                copies.addAll(realm.copyFromRealm(channels));
                realm.copyToRealmOrUpdate(copies);
            }
        });
    }

    public RealmResults<PodcastChannel> getAllPodcastChannels() {
        return realm().where(PodcastChannel.class).findAll();
    }

    public void deletePodcastList() {
        // The same clearing as savePodcastChannels, with nothing added afterwards.
        write(realm -> {
            realm.delete(PodcastChannel.class);
            realm.delete(PodcastEpisode.class);
        });
    }
}
