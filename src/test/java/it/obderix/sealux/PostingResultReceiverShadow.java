package it.obderix.sealux;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Delivers a result as Android does: on the receiver's Handler when it has one. Robolectric's
 * own shadow calls onReceiveResult on the sender's thread, which deadlocks the app's network
 * threads against the threads that wait for them.
 */
@Implements(ResultReceiver.class)
public class PostingResultReceiverShadow {
    @RealObject
    private ResultReceiver real;

    @Implementation
    protected void send(final int resultCode, final Bundle resultData) {
        Handler handler = ReflectionHelpers.getField(real, "mHandler");
        Runnable deliver = () -> ReflectionHelpers.callInstanceMethod(ResultReceiver.class, real, "onReceiveResult",
                ClassParameter.from(int.class, resultCode), ClassParameter.from(Bundle.class, resultData));
        if (handler != null) handler.post(deliver);
        else deliver.run();
    }
}
