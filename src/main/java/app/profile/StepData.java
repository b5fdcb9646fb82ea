/*
 * Immutable record of step activity for a day or a minute slot, created only through Builder. The
 * constructor derives calorie and distance when the given value is zero or negative, using the
 * step count together with the weight and step size read from UserPrefs. Callers that know only
 * steps can therefore leave those two fields unset.
 */
package app.profile;

public final class StepData {

    public final int  year;
    public final int  month;
    public final int  day;
    public final int  hour;
    public final int  minute;
    public final int  stepCount;
    public final float                calorie;
    public final float                distance;

    public final int duration; //活动时长，包括正常运动时间，不包含休息和静止时间

    /**
     * Built with every field zero when the class initializes, so UserPrefs is already consulted at
     * that point.
     */
    public static StepData EMPTY = new Builder().build();

    private StepData(int year, int month, int day, int hour, int minute, int steps,
                     float calorie, float distance, int duration) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.hour = hour;
        this.minute = minute;
        this.stepCount = steps;
        UserPrefs userPrefs = UserPrefs.getInstance();
        if (calorie <= 0) {
            // Calories are the per-step value for the user's weight times the step count; a stored
            // zero is recomputed the same way.
            this.calorie = UnitConverter.caloriePerStep(userPrefs.getWeight()) * steps;
        } else {
            this.calorie = calorie;
        }
        if (distance <= 0) {
            // Example: 1000 steps with a step size of 0.7 give a distance of 700.
            this.distance = userPrefs.getStepSize() * steps;
        } else {
            this.distance = distance;
        }
        this.duration = duration;
    }

    @Override
    public String toString() {
        // Multi-line dump tagged with the identity hash code, for logging.
        return "[StepData@" + hashCode() + ":" +
                "\nyear = " + year +
                "\nmonth = " + month +
                "\nday = " + day +
                "\nhour = " + hour +
                "\nminute = " + minute +
                "\nstepCount = " + stepCount +
                "\ncalorie = " + calorie +
                "\ndistance = " + distance +
                "\nduration = " + duration +
                "]";
    }

    /**
     * Unset fields stay 0, and a zero calorie or distance makes the constructor derive that value
     * from the step count.
     */
    public static class Builder {

        int    year;
        int    month;
        int    day;
        int    hour;
        int    minute;
        int    stepCount;
        float distance;
        float calorie;
        int    duration;

        public Builder setYear(int year) {
            this.year = year;
            return this;
        }

        public Builder setMonth(int month) {
            this.month = month;
            return this;
        }

        public Builder setDay(int day) {
            this.day = day;
            return this;
        }

        public Builder setHour(int hour) {
            this.hour = hour;
            return this;
        }

        public Builder setMinute(int minute) {
            this.minute = minute;
            return this;
        }

        public Builder setStepCount(int stepCount) {
            this.stepCount = stepCount;
            return this;
        }

        public Builder setDistance(float distance) {
            this.distance = distance;
            return this;
        }

        public Builder setCalorie(float calorie) {
            this.calorie = calorie;
            return this;
        }

        public Builder setDuration(int duration) {
            this.duration = duration;
            return this;
        }

        public StepData build() {
            return new StepData(year, month, day, hour, minute, stepCount, calorie, distance, duration);
        }
    }

}
