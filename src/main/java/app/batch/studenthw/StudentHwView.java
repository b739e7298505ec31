/*
 * View contract for the student homework screen; adds nothing to MvpView.
 */
package app.batch.studenthw;

import app.base.MvpView;

public interface StudentHwView extends MvpView {
}
