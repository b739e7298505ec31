package co.classplus.app.ui.tutor.batchdetails;

import android.os.Bundle;

import co.classplus.app.ui.base.BaseActivity;
import co.classplus.app.ui.tutor.batchdetails.overview.OverviewFragment;

/**
 * Shows the overview of the batch whose code the Intent carries as param_batch_code.
 */
public class BatchDetailsActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Bundle arguments = new Bundle();
            arguments.putString(OverviewFragment.PARAM_BATCH_CODE, getIntent().getStringExtra(OverviewFragment.PARAM_BATCH_CODE));
            OverviewFragment fragment = new OverviewFragment();
            fragment.setArguments(arguments);
            getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}
