package co.classplus.app.data.model.batch.overview;

import co.classplus.app.data.model.base.StudentBaseModel;
import co.classplus.app.data.model.notices.history.NoticeHistory;

import java.util.ArrayList;

/**
 * The server's answer to a batch details request.
 */
public class BatchDetailsModel {
    private BatchDetails batchDetails;

    public BatchDetails getBatchDetails() {
        return batchDetails;
    }

    public static class BatchDetails {
        private String name;
        private String batchStudyMaterialUrl;
        private ArrayList<Timing> timings = new ArrayList<>();
        private ArrayList<StudentBaseModel> students = new ArrayList<>();
        private int totalStudents;
        private int presentCount;
        private int absentCount;
        private NoticeHistory notice;
        private ArrayList<LiveCard> liveCards = new ArrayList<>();

        public String getName() {
            return name;
        }

        public String getBatchStudyMaterialUrl() {
            return batchStudyMaterialUrl;
        }

        public void setBatchStudyMaterialUrl(String batchStudyMaterialUrl) {
            this.batchStudyMaterialUrl = batchStudyMaterialUrl;
        }

        public ArrayList<Timing> getTimings() {
            return timings;
        }

        public ArrayList<StudentBaseModel> getStudents() {
            return students;
        }

        public int getTotalStudents() {
            return totalStudents;
        }

        public int getPresentCount() {
            return presentCount;
        }

        public int getAbsentCount() {
            return absentCount;
        }

        public NoticeHistory getNotice() {
            return notice;
        }

        public ArrayList<LiveCard> getLiveCards() {
            return liveCards;
        }
    }

    public static class LiveCard {
        private Integer liveSessionId;
        private String title;

        public Integer getLiveSessionId() {
            return liveSessionId;
        }

        public String getTitle() {
            return title;
        }
    }
}
