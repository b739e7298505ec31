package co.classplus.app.ui.tutor.batchdetails.homework.studenthw;

import android.os.Bundle;

import app.batch.studenthw.StudentHwPresenter;
import app.batch.studenthw.StudentHwView;

import co.april2019.clps.R;
import co.classplus.app.ClassplusApplication;
import co.classplus.app.ui.base.BaseActivity;

public class StudentHwActivity extends BaseActivity implements StudentHwView {
    public StudentHwPresenter<StudentHwView> presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_hw);
        ((ClassplusApplication) getApplication()).inject(this);
        presenter.onAttach(this);
    }

    @Override
    protected void onDestroy() {
        presenter.onDetach();
        super.onDestroy();
    }
}
