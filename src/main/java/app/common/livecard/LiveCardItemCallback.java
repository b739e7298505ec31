package app.common.livecard;

public class LiveCardItemCallback {
    public interface LiveCardItemListener {
        void onLiveCardClicked(int position);

        void onDeleteLiveSession(int position);
    }
}
