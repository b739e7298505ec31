package app.utils.enums;

/**
 * Indexed by a timing's day number.
 */
public enum WeekDay {
    SUNDAY("Sunday"), MONDAY("Monday"), TUESDAY("Tuesday"), WEDNESDAY("Wednesday"), THURSDAY("Thursday"), FRIDAY("Friday"), SATURDAY("Saturday");

    private final String dayString;

    WeekDay(String dayString) {
        this.dayString = dayString;
    }

    public String getDayString() {
        return dayString;
    }
}
