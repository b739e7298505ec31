/*
 * Presenter contract for the student homework screen; adds nothing to MvpPresenter.
 */
package app.batch.studenthw;

import app.base.MvpPresenter;

public interface StudentHwPresenter<V extends StudentHwView> extends MvpPresenter<V> {
}
