package co.classplus.app.ui.tutor.batchdetails.overview;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.batch.overview.LiveCardActionListener;
import app.batch.overview.OverviewPresenter;
import app.batch.overview.OverviewView;
import app.data.DataManager;
import app.rtm.chat.ChatSingleton;

import co.april2019.clps.R;
import co.classplus.app.ClassplusApplication;
import co.classplus.app.data.model.batch.overview.BatchDetailsModel;
import co.classplus.app.data.model.liveClasses.LiveSession;
import co.classplus.app.ui.base.BaseActivity;

/**
 * The batch overview of the batch code in its arguments, for a tutor or a student.
 */
public class OverviewFragment extends Fragment implements OverviewView {
    public static final String PARAM_BATCH_CODE = "param_batch_code";

    public OverviewPresenter<OverviewView> presenter;

    private String batchCode;
    private TextView tvBatchName;
    private TextView tvTimings;
    private TextView tvStudents;
    private TextView tvAttendance;
    private TextView tvNotice;
    private TextView tvStudyMaterial;
    private EditText etStudyMaterial;
    private LinearLayout llLiveCards;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        batchCode = getArguments().getString(PARAM_BATCH_CODE);
        ((ClassplusApplication) getActivity().getApplication()).inject(this);
        presenter.onAttach(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_overview, container, false);
        tvBatchName = view.findViewById(R.id.tv_batch_name);
        tvTimings = view.findViewById(R.id.tv_timings);
        tvStudents = view.findViewById(R.id.tv_students);
        tvAttendance = view.findViewById(R.id.tv_attendance);
        tvNotice = view.findViewById(R.id.tv_notice);
        tvStudyMaterial = view.findViewById(R.id.tv_study_material);
        etStudyMaterial = view.findViewById(R.id.et_study_material);
        llLiveCards = view.findViewById(R.id.ll_live_cards);
        view.findViewById(R.id.btn_save_study_material).setOnClickListener(v -> presenter.updateStudyMaterial(batchCode, etStudyMaterial.getText().toString()));
        view.findViewById(R.id.btn_delete_study_material).setOnClickListener(v -> presenter.deleteStudyMaterial(batchCode));
        loadBatchDetails();
        return view;
    }

    @Override
    public void onDestroy() {
        presenter.onDetach();
        super.onDestroy();
    }

    private void loadBatchDetails() {
        if (presenter.isTutor()) {
            presenter.fetchBatchDetails(batchCode);
        } else {
            presenter.fetchStudentBatchDetails(batchCode);
        }
    }

    private void showDetails(BatchDetailsModel.BatchDetails batchDetails) {
        presenter.setBatchDetails(batchDetails);
        tvBatchName.setText(batchDetails.getName());
        tvTimings.setText(presenter.getTimingsText(batchDetails.getTimings()));
        tvStudents.setText(batchDetails.getStudents().isEmpty() ? "" : presenter.getStudentNames(batchDetails.getStudents(), batchDetails.getTotalStudents()));
        tvAttendance.setText(presenter.getAttendanceSummary(batchDetails.getPresentCount(), batchDetails.getAbsentCount()));
        tvNotice.setText(batchDetails.getNotice() == null ? "" : presenter.getNoticeSubtitle(batchDetails.getNotice()));
        tvStudyMaterial.setText(batchDetails.getBatchStudyMaterialUrl());
        llLiveCards.removeAllViews();
        for (int i = 0; i < batchDetails.getLiveCards().size(); i++) {
            BatchDetailsModel.LiveCard liveCard = batchDetails.getLiveCards().get(i);
            LiveCardActionListener listener = new LiveCardActionListener(this, liveCard);
            int position = i;
            View row = getActivity().getLayoutInflater().inflate(R.layout.item_live_card, llLiveCards, false);
            ((TextView) row.findViewById(R.id.tv_live_card_title)).setText(liveCard.getTitle());
            row.setOnClickListener(v -> listener.onLiveCardClicked(position));
            row.findViewById(R.id.btn_join_live_session).setOnClickListener(v -> presenter.fetchAgoraSession(liveCard.getLiveSessionId(), false));
            row.findViewById(R.id.btn_delete_live_session).setOnClickListener(v -> listener.onDeleteLiveSession(position));
            llLiveCards.addView(row);
        }
    }

    @Override
    public void showBatchDetails(BatchDetailsModel.BatchDetails batchDetails) {
        showDetails(batchDetails);
    }

    @Override
    public void showStudentBatchDetails(BatchDetailsModel.BatchDetails batchDetails) {
        showDetails(batchDetails);
    }

    @Override
    public void onStudyMaterialChanged() {
        loadBatchDetails();
    }

    /**
     * Joins the session's live chat as the signed-in user, with the batch's students.
     */
    @Override
    public void showLiveSession(LiveSession liveSession, Boolean isSCD) {
        DataManager dataManager = ((ClassplusApplication) getActivity().getApplication()).getDataManager();
        ChatSingleton chat = ChatSingleton.Companion.getManager();
        chat.setTutor(presenter.isTutor());
        chat.setUserName(dataManager.getUserName());
        chat.getStudents().clear();
        chat.getStudents().addAll(presenter.getBatchDetails().getStudents());
        chat.initClient(liveSession.getAppId(), dataManager.getUserId(), getActivity().getApplicationContext());
        chat.loginClient(liveSession.getRtmToken(), dataManager.getUserId(), liveSession.getChannelName(), false);
    }

    @Override
    public BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }

    @Override
    public void showLoading() {
        getBaseActivity().showLoading();
    }

    @Override
    public void hideLoading() {
        getBaseActivity().hideLoading();
    }

    @Override
    public void showToast(String message) {
        getBaseActivity().showToast(message);
    }

    @Override
    public void onUpdateSuccess() {
        getBaseActivity().onUpdateSuccess();
    }

    @Override
    public void showErrorWithRetry(String message, Runnable retry) {
        getBaseActivity().showErrorWithRetry(message, retry);
    }
}
