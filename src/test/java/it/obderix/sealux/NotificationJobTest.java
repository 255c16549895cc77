package it.obderix.sealux;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;

import it.obderix.sealux.helpers.schedulejob.jobs.FetchNotificationDataJob;


import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The scheduled fetch: with notifications in the area it is scheduled at the start; when it runs
 * with the app in the background it connects on its own, posts the alarms that came meanwhile,
 * finishes and is scheduled again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class NotificationJobTest extends WithServerTest {
    @Test
    public void theJobFetchesWhatCameInTheBackground() throws Exception {
        AppRunner runner = AlarmsTest.inTheHall(started());
        JobScheduler scheduler = (JobScheduler) runner.app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertTrue(runner.runUntil(() -> scheduler.getAllPendingJobs().size() == 1, 10000));
        JobInfo job = scheduler.getAllPendingJobs().get(0);
        assertEquals(FetchNotificationDataJob.class.getName(), job.getService().getClassName());

        // the app leaves the screen and its protocol stops; meanwhile the smoke sensor raises an alarm
        runner.background();
        runner.advance(5500);
        assertTrue(runner.runUntil(() -> runner.protocolStops > 0, 10000));
        server.raise("ais", "5e1a0000-0000-4000-8000-000000000034", "Smoke while away");

        // Android runs the job; a run that its own 5 s limit ends before the server answered (a
        // slow machine) is followed by the next one, as the job is scheduled again
        BooleanSupplier posted = () -> runner.notification("Smoke while away") != null;
        FetchNotificationDataJob service = null;
        for (int run = 0; run < 3 && !posted.getAsBoolean(); run++) {
            FetchNotificationDataJob started = Robolectric.buildService(FetchNotificationDataJob.class).create().get();
            started.onStartJob(new JobParameters(null, null, job.getId(), job.getExtras(), null, null, 0, false, false, false, null, null, null));
            runner.runUntil(() -> posted.getAsBoolean() || shadowOf(started).getIsJobFinished(), 15000);
            service = started;
        }
        assertTrue(posted.getAsBoolean());
        FetchNotificationDataJob last = service;
        assertTrue(runner.runUntil(() -> shadowOf(last).getIsJobFinished(), 10000));
        assertEquals(1, scheduler.getAllPendingJobs().size());
    }
}
