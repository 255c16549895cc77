package it.obderix.sealux;

import android.content.ComponentName;
import android.content.Intent;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Robolectric picks this class instead of ArcaApp. Fresco's SoLoader has no native libraries on
 * the JVM and must be put in test mode before ArcaApp.onCreate initializes Fresco. The app starts
 * and stops its services from its network threads too, so those requests are queued here, safe
 * for any thread, for AppRunner to carry out.
 */
public class TestArcaApp extends ArcaApp {
    final ConcurrentLinkedQueue<Intent> startedServices = new ConcurrentLinkedQueue<>();
    final ConcurrentLinkedQueue<Intent> stoppedServices = new ConcurrentLinkedQueue<>();

    @Override
    public void onCreate() {
        com.facebook.soloader.SoLoader.setInTestMode();
        super.onCreate();
    }

    @Override
    public ComponentName startService(Intent service) {
        startedServices.add(service);
        return service.getComponent();
    }

    @Override
    public boolean stopService(Intent service) {
        stoppedServices.add(service);
        return true;
    }
}
