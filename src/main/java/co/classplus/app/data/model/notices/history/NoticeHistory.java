package co.classplus.app.data.model.notices.history;

/**
 * time is the notice's UTC time as the server sends it.
 */
public class NoticeHistory {
    private String tutorName;
    private String time;

    public NoticeHistory(String tutorName, String time) {
        this.tutorName = tutorName;
        this.time = time;
    }

    public String getTutorName() {
        return tutorName;
    }

    public String getTime() {
        return time;
    }
}
