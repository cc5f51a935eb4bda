/*
 * Fetches the now playing screen's pinned message, polls and contests through ApiManager, stores
 * the lists with RealmManager and passes them to the bound view on the main thread. Each request's
 * subscription goes into one CompositeDisposable that terminate clears, so unbinding cancels every
 * pending answer. For a logged-in user, showing a poll or a contest takes a second request,
 * withMyAnswers, and the view gets that result. Every callback checks hasView first, because the
 * weakly held view can be gone when an answer arrives. When no contest is active, the polls are
 * shown instead.
 */
package com.calteto.syrifen_kernel.ui.presenters;

import android.content.Context;
import android.util.Log;

import com.calteto.syrifen_kernel.managers.RealmManager;
import com.calteto.syrifen_kernel.model.APIResponsePollInfo.APIResponsePollInfo;
import com.calteto.syrifen_kernel.model.APIResponsePollInfo.Datum;
import com.calteto.syrifen_kernel.model.APIResponsePollInfo.Datum_;
import com.calteto.syrifen_kernel.model.APIResponseQuestMyAnswer.APIResponseGetMyAnswer;
import com.calteto.syrifen_kernel.model.PinMessageResponse;
import com.calteto.syrifen_kernel.model.apiResponseUsers.UsersMetadata;
import com.calteto.syrifen_kernel.rest.ApiManager;
import com.calteto.syrifen_kernel.rest.RequestStreamReportMessages;
import com.calteto.syrifen_kernel.rest.requests.RequestActivateUser;
import com.calteto.syrifen_kernel.ui.views.NowPlayingView;
import com.calteto.syrifen_kernel.utils.Utils;

import java.util.function.Consumer;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import retrofit2.Response;

/**
 * The now playing screen's presenter: the station's pinned DJ message, its poll and contest (the
 * user's own answers when logged in), votes and contest entries, and the calls that only tell the
 * API something (chat activation, logout, a failing stream). Poll and contest lists are kept in
 * Realm under POLL_LIST and CONTEST_LIST; the Utils flags say they were loaded.
 */
public class NowPlayingPresenter extends BasePresenter<NowPlayingView> {
    private static final String TAG = "NowPlayingPresenter";

    public static final String POLL_LIST = "PollList";
    public static final String CONTEST_LIST = "contestList";
    /** The answer id passed on when none was just given. */
    private static final int NO_ANSWER = -1;

    /**
     * Holds every pending request's subscription, including the nested answers requests.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    void init() {
        // Nothing to load until the screen asks.
    }

    @Override
    void terminate() {
        // clear, unlike dispose, leaves the composite usable, so a presenter that is bound again
        // can still add requests.
        disposables.clear();
    }

    // ---- pinned DJ message ----

    /** Loads the chat's pinned message, stores it under the chat id and shows it. */
    public void getPinnedMessages(Context context, String chatId) {
        // With no chat id, no request is made and the view is not told.
        if (chatId == null) {
            return;
        }
        disposables.add(ApiManager.getPinnedMessage(context, chatId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    PinMessageResponse pin = response.body();
                    // A failed answer, a missing body or empty data all count as "no pinned
                    // message": nothing is saved and the view is not called.
                    if (!isResponseSuccessful(response) || pin == null || pin.getData() == null) {
                        Log.d(TAG, "getPinnedMessages: no pinned message (" + response.code() + ")");
                        return;
                    }
                    RealmManager.realmManager().savePinnedMessage(chatId, pin);
                    // The flag is set before the view check, so it records the load even when the
                    // screen is already gone.
                    Utils.isPinnedMessageImplemented = true;
                    if (hasView()) {
                        getView().onPinnedMessage(pin);
                    }
                }, throwable -> Log.e(TAG, "getPinnedMessages: " + throwable.getMessage())));
    }

    // ---- polls ----

    /**
     * Loads the station's polls (pollId, the poll or contest shown before, is only logged), keeps
     * them under POLL_LIST and shows them: with the user's answers when logged in.
     */
    public void getPollData(Context context, UsersMetadata station, String pollId) {
        if (station == null) {
            return;
        }
        Log.d(TAG, "getPollData: station " + station.getId() + ", shown before: " + pollId);
        // jwt() is null for a logged-out user, and the request is sent with it anyway.
        disposables.add(ApiManager.getPolls(context, station.getId(), jwt())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (!isResponseSuccessful(response) || response.body() == null) {
                        Log.e(TAG, "getPollData: HTTP " + response.code());
                        return;
                    }
                    APIResponsePollInfo polls = response.body();
                    // The list is saved before it is shown, so setPollData can show it later
                    // without the network.
                    RealmManager.realmManager().savePollData(polls, POLL_LIST);
                    Utils.isPollListImplemented = true;
                    showPolls(context, polls);
                }, throwable -> Log.e(TAG, "getPollData: " + throwable.getMessage())));
    }

    /** Shows the polls loaded before (POLL_LIST), or none. */
    public void setPollData(Context context) {
        // Reads through the same Realm method as contests; only the POLL_LIST key picks the poll
        // list.
        showPolls(context, RealmManager.realmManager().getContestData(POLL_LIST));
    }

    private void showPolls(Context context, APIResponsePollInfo polls) {
        if (!hasView()) {
            return;
        }
        // Example: for entries [poll A, contest-tied poll B, poll C] plainPoll gives C; for [B]
        // alone it gives null, and the view hears noActivePolls.
        Datum poll = plainPoll(polls);
        if (poll == null) {
            getView().noActivePolls();
            return;
        }
        // A logged-out user sees the polls without their answers, and no second request is made.
        if (!RealmManager.realmManager().isUserLoggedIn()) {
            getView().setUpPollInfoLoggedOut(polls);
            return;
        }
        // The view is updated only when the answers arrive; if that request fails, only a log line
        // is written and the screen stays as it was.
        withMyAnswers(context, String.valueOf(poll.getId()), myAnswer -> {
            if (hasView()) {
                getView().setUpLoggedInUser(myAnswer, polls);
            }
        });
    }

    /** The poll the screen shows: as it picks it, the last entry not tied to a contest. */
    private static Datum plainPoll(APIResponsePollInfo polls) {
        Datum poll = null;
        if (polls != null && polls.getData() != null) {
            for (Datum datum : polls.getData()) {
                // Entries without attributes are skipped, as are entries with a contest id.
                if (datum.getAttributes() != null && datum.getAttributes().getContestId() == null) {
                    poll = datum;
                }
            }
        }
        return poll;
    }

    /**
     * Votes answer in the poll it belongs to (so pollId, the card's id, isn't needed). info is the
     * poll list or the contest list (a contest that asks a question); the screen then shows the
     * results with the user's vote.
     */
    public void sendPollResponse(Context context, Datum_ answer, APIResponsePollInfo info, String pollId) {
        if (answer == null || answer.getAttributes() == null) {
            return;
        }
        String answeredPollId = String.valueOf(answer.getAttributes().getPollId());
        disposables.add(ApiManager.sendPollResponse(context, answeredPollId, answer.getId(), jwt())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (!isResponseSuccessful(response) || response.body() == null) {
                        showError(response);
                        return;
                    }
                    APIResponseGetMyAnswer myAnswer = response.body();
                    // After a successful vote with no list or no view, nothing on the screen
                    // changes.
                    if (info == null || !hasView()) {
                        return;
                    }
                    // isContest looks only at the type of the first entry.
                    if (isContest(info)) {
                        getView().setUpContestLoggedInUser(myAnswer, info, answer.getId());
                    } else {
                        if (info.getMeta() != null && myAnswer.getMeta() != null) {
                            // Writes the new answer counts into the caller's own list object, so
                            // that list, when shown, includes this vote.
                            info.getMeta().setAnswers(myAnswer.getMeta().getAnswers());
                        }
                        getView().setUpLoggedInUser(myAnswer, info);
                    }
                }, this::showNoNetworkError));
    }

    // ---- contests ----

    /**
     * Loads the station's contests, keeps them under CONTEST_LIST and shows the first one; with no
     * contest the polls are loaded instead. answerId is the entry or answer just given, or null.
     */
    public void getContestData(Context context, UsersMetadata station, Integer answerId) {
        if (station == null) {
            return;
        }
        disposables.add(ApiManager.getContests(context, station.getId(), jwt())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (!isResponseSuccessful(response) || response.body() == null) {
                        Log.e(TAG, "getContestData: HTTP " + response.code());
                        return;
                    }
                    APIResponsePollInfo contests = response.body();
                    // The list is saved even when it is empty, so setContestDataLocal later falls
                    // back to the polls as well.
                    RealmManager.realmManager().savePollData(contests, CONTEST_LIST);
                    Utils.isContestImplemented = true;
                    if (isEmpty(contests)) {
                        if (hasView()) {
                            getView().noActiveContest();
                        }
                        // Fetches the polls over the network with no earlier poll id; that id is
                        // only logged.
                        getPollData(context, station, null);
                        return;
                    }
                    // Example: after an entry in contest 12 the id 12 is passed on; a plain load
                    // passes null, which becomes NO_ANSWER (-1).
                    showContest(context, contests, answerId == null ? NO_ANSWER : answerId);
                }, throwable -> Log.e(TAG, "getContestData: " + throwable.getMessage())));
    }

    /** Shows contests loaded before; with none, the polls loaded before. */
    public void setContestDataLocal(Context context, APIResponsePollInfo contestData) {
        // isEmpty treats a null list, null data and an empty list alike.
        if (isEmpty(contestData)) {
            if (hasView()) {
                getView().noActiveContest();
            }
            setPollData(context);
            return;
        }
        showContest(context, contestData, NO_ANSWER);
    }

    private void showContest(Context context, APIResponsePollInfo contests, int answerId) {
        if (!hasView()) {
            return;
        }
        if (!RealmManager.realmManager().isUserLoggedIn()) {
            getView().setUpContestInfoLoggedOut(contests);
            return;
        }
        // Only the first contest is shown; both callers have already excluded an empty list.
        Datum contest = contests.getData().get(0);
        Datum contestPoll = contest.getRelations() != null && contest.getRelations().getPoll() != null
                ? contest.getRelations().getPoll().getData() : null;
        // A contest with questions and a linked poll needs the user's answers to that poll; any
        // other contest goes to the view at once with null answers.
        if (contest.getAttributes().hasQuestions() && contestPoll != null) {
            withMyAnswers(context, String.valueOf(contestPoll.getId()), myAnswer -> {
                if (hasView()) {
                    getView().setUpContestLoggedInUser(myAnswer, contests, answerId);
                }
            });
        } else {
            // Entry-only contests: the entrants list tells whether the user entered.
            getView().setUpContestLoggedInUser(null, contests, answerId);
        }
    }

    /**
     * Enters the user in contest, then loads the station's contests again to show the entry (the
     * list info and pollId the card holds are replaced by that answer).
     */
    public void sendEnterPollContestResponse(Context context, Datum contest, APIResponsePollInfo info,
                                             UsersMetadata station, String pollId) {
        if (contest == null) {
            return;
        }
        disposables.add(ApiManager.enterContest(context, String.valueOf(contest.getId()), jwt())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (!isResponseSuccessful(response)) {
                        showError(response);
                        return;
                    }
                    // Loads the contests again with this contest's id as the answer id so the view
                    // can mark the entry; a failure of that load is only logged.
                    getContestData(context, station, contest.getId());
                }, this::showNoNetworkError));
    }

    // ---- calls that only tell the API ----

    /** Marks the logged-in user active in the station's chat; its answer marks the chat API loaded. */
    public void getUserActivate(Context context, RequestActivateUser request) {
        disposables.add(ApiManager.activateChatUser(context, request)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    Log.d(TAG, "getUserActivate: " + response.code());
                    if (isResponseSuccessful(response)) {
                        // Set only on a successful answer, so a refused request leaves the flag
                        // unchanged.
                        Utils.isChatApiImplemented = true;
                    }
                }, throwable -> Log.e(TAG, "getUserActivate: " + throwable.getMessage())));
    }

    /** Tells the API that the user logged out; the screen has already cleared the session. */
    public void logout(Context context, String jwt) {
        // Unlike MainActivityPresenter, this subscription joins the composite, so terminate
        // cancels it.
        disposables.add(ApiManager.logout(context, jwt)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> Log.d(TAG, "logout: " + response.code()),
                        throwable -> Log.e(TAG, "logout: " + throwable.getMessage())));
    }

    /** Reports the station's stream (by its alias) as failing to play. */
    public void triggerStreamAlertApi(Context context, String alias, RequestStreamReportMessages body) {
        disposables.add(ApiManager.reportStream(context, alias, body)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> Log.d(TAG, "triggerStreamAlertApi: " + response.code()),
                        throwable -> Log.e(TAG, "triggerStreamAlertApi: " + throwable.getMessage())));
    }

    // ---- helpers ----

    /** The user's answers to the poll (with its results); a failure is only logged. */
    private void withMyAnswers(Context context, String pollId, Consumer<APIResponseGetMyAnswer> then) {
        disposables.add(ApiManager.getMyAnswers(context, pollId, jwt())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (!isResponseSuccessful(response) || response.body() == null) {
                        Log.e(TAG, "getMyAnswers: HTTP " + response.code());
                        return;
                    }
                    // Runs on the main thread; withMyAnswers makes no view check, so each consumer
                    // checks hasView itself.
                    then.accept(response.body());
                }, throwable -> Log.e(TAG, "getMyAnswers: " + throwable.getMessage())));
    }

    private static boolean isContest(APIResponsePollInfo info) {
        // The constant is compared first, so a null type counts as not a contest.
        return !isEmpty(info) && "contest".equals(info.getData().get(0).getType());
    }

    private static boolean isEmpty(APIResponsePollInfo info) {
        return info == null || info.getData() == null || info.getData().isEmpty();
    }

    private static String jwt() {
        RealmManager realmManager = RealmManager.realmManager();
        // Gives null when logged out or when no user metadata is stored.
        if (realmManager.isUserLoggedIn() && realmManager.getUserMeta() != null) {
            return realmManager.getUserMeta().getJwt();
        }
        return null;
    }

    private void showError(Response<?> response) {
        if (hasView()) {
            getView().showError(response);
        }
    }

    private void showNoNetworkError(Throwable throwable) {
        // getMessage can be null, and then toString is logged so the line still names the
        // exception.
        Log.e(TAG, throwable.getMessage() == null ? throwable.toString() : throwable.getMessage());
        if (hasView()) {
            getView().showNoNetworkError(throwable);
        }
    }
}
