package co.classplus.app.data.model.batch.overview;

/**
 * day indexes WeekDay; start and end are times as the server sends them.
 */
public class Timing {
    private int day;
    private String start;
    private String end;

    public Timing(int day, String start, String end) {
        this.day = day;
        this.start = start;
        this.end = end;
    }

    public int getDay() {
        return day;
    }

    public String getStart() {
        return start;
    }

    public String getEnd() {
        return end;
    }
}
