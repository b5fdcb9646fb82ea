package app.profile;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.example.stepcounter";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 104;
  public static final String VERSION_NAME = "1.0.0.1";
  public static final String ENVIRONMENT = "prod";
  public static final String CHANNEL = "";
  public static final String PRIVACY_POLICY_URL = "http://page.example/stepapp/Privacy-Polycy.html";
  public static final String USER_AGREEMENT_URL = " http://page.example/stepapp/User-Statement.html";
  public static final Boolean ENABLED = Boolean.parseBoolean("false");
}
