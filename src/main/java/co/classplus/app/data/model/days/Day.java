package co.classplus.app.data.model.days;

import app.utils.enums.WeekDay;

import java.util.ArrayList;

/**
 * A week day with its class times; dayNumber is the WeekDay index.
 */
public class Day {
    private final int dayNumber;
    private String dayStartTime;
    private String dayEndTime;
    private boolean selected;

    public Day(int dayNumber, boolean selected) {
        this.dayNumber = dayNumber;
        this.selected = selected;
    }

    /**
     * The seven days in WeekDay order, each selected or not.
     */
    public static ArrayList<Day> getDaysList(boolean selected) {
        ArrayList<Day> days = new ArrayList<>();
        for (WeekDay weekDay : WeekDay.values()) {
            days.add(new Day(weekDay.ordinal(), selected));
        }
        return days;
    }

    public int getDayNumber() {
        return dayNumber;
    }

    public String getDayStartTime() {
        return dayStartTime;
    }

    public void setDayStartTime(String dayStartTime) {
        this.dayStartTime = dayStartTime;
    }

    public void setDayEndTime(String dayEndTime) {
        this.dayEndTime = dayEndTime;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
