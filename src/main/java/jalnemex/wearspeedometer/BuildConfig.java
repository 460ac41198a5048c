package jalnemex.wearspeedometer;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "jalnemex.wearspeedometer";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "wear1";
    public static final int VERSION_CODE = 3;
    public static final String VERSION_NAME = "2.0";
}
