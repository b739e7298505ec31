/*
 * Handles the actions on one live card in the batch overview. A click does nothing. A delete asks
 * the fragment's presenter to remove the live session of the card given at construction.
 */
package app.batch.overview;

import co.classplus.app.data.model.batch.overview.BatchDetailsModel;
import co.classplus.app.ui.tutor.batchdetails.overview.OverviewFragment;

import app.common.livecard.LiveCardItemCallback;

public class LiveCardActionListener implements LiveCardItemCallback.LiveCardItemListener {
    public final BatchDetailsModel.LiveCard liveCard;
    public final OverviewFragment fragment;

    public LiveCardActionListener(OverviewFragment fragment, BatchDetailsModel.LiveCard liveCard) {
        this.fragment = fragment;
        this.liveCard = liveCard;
    }

    @Override
    public void onLiveCardClicked(int position) {
    }

    /**
     * The session id comes from the stored card, not from the position argument. The presenter
     * shows loading and, on success, calls the view's onStudyMaterialChanged.
     */
    @Override
    public void onDeleteLiveSession(int position) {
        this.fragment.presenter.deleteAgoraSession(this.liveCard.getLiveSessionId());
    }
}
