package com.calteto.syrifen_kernel.ui.views;

import com.calteto.syrifen_kernel.model.APIResponsePollInfo.APIResponsePollInfo;
import com.calteto.syrifen_kernel.model.APIResponseQuestMyAnswer.APIResponseGetMyAnswer;
import com.calteto.syrifen_kernel.model.PinMessageResponse;

/**
 * What NowPlayingPresenter shows on the now playing screen: the station's poll and contest (for a
 * logged-out user, a user who may vote, or one who voted) and the pinned DJ message.
 */
public interface NowPlayingView extends BaseView {

    void setUpPollInfoLoggedOut(APIResponsePollInfo pollInfo);

    void setUpContestInfoLoggedOut(APIResponsePollInfo contestPollInfo);

    /** The poll with the user's own answers (and the vote results) from the API. */
    void setUpLoggedInUser(APIResponseGetMyAnswer myAnswer, APIResponsePollInfo pollInfo);

    /** The poll as the results of a vote just sent (state 2: answered). */
    void setUpLoggedInUser(APIResponsePollInfo pollInfo);

    /** answerId is the answer just given, or -1 when none was. */
    void setUpContestLoggedInUser(APIResponseGetMyAnswer myAnswer, APIResponsePollInfo pollInfo, int answerId);

    void onPinnedMessage(PinMessageResponse response);

    void noActivePolls();

    void noActiveContest();
}
