/*
 * Shared constants for profile defaults, picker ranges and unit labels. The unit strings are
 * compared with the picker's unit labels, so they must match those labels exactly.
 */
package app.profile;

public class ProfileDefaults {

    // Default Values
    public static final float DEFAULT_HEIGHT_MALE_CM = 175f;
    /**
     * Heights here and above are centimetres and weights kilograms: SexSetupFragment stores them
     * directly, and PickerDialog converts the stored height from cm.
     */
    public static final float DEFAULT_HEIGHT_FEMALE_CM = 165f;
    public static final float DEFAULT_WEIGHT_MALE_KG = 70f;
    public static final float DEFAULT_WEIGHT_FEMALE_KG = 50f;
    public static final int DEFAULT_AGE = 25;
    public static final int MIN_STEP_GOAL = 500;
    public static final int DEFAULT_CALORIE_GOAL = 500;
    // Unit Range
    public static final int MAX_HEIGHT_CM = 300;
    public static final int MAX_FOOT = 15;
    public static final int MIN_FOOT = 8;
    public static final int MAX_INCH = 11;
    public static final int MAX_WEIGHT_LBS = 250;
    public static final int MIN_WEIGHT_LBS = 33;
    public static final int MIN_CALORIE = 0;
    public static final int MAX_STEP_COUNT = 40000;
    public static final int MAX_STEP_DISTANCE = 663;
    public static final int MIN_HOUR = 0;
    public static final int MAX_HOUR = 23;
    public static final int MAX_MINUTE = 59;

    public static final String UNIT_KG = "kg";
    public static final String UNIT_LBS = "lbs";
    /**
     * This evaluates to "kg/cm"; the imperial pair below evaluates to "lbs/ft".
     */
    public static final String UNIT_METRIC_PAIR = UNIT_KG + "/cm";
    public static final String UNIT_CM = "cm";
    public static final String UNIT_FT_IN = "ft+in";
    public static final String UNIT_FT = "ft";
    public static final String UNIT_IN = "in";
    public static final String UNIT_IMPERIAL_PAIR = UNIT_LBS + "/" + UNIT_FT;
    public static final int ZERO_VALUE = 0;
}
