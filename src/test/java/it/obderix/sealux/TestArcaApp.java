package it.obderix.sealux;

/**
 * Robolectric picks this class instead of ArcaApp: Fresco's SoLoader has no native libraries on
 * the JVM and must be put in test mode before ArcaApp.onCreate initializes Fresco.
 */
public class TestArcaApp extends ArcaApp {
    @Override
    public void onCreate() {
        com.facebook.soloader.SoLoader.setInTestMode();
        super.onCreate();
    }
}
