/*
 * Holds a time window for a chart: a duration type plus a movable anchor in epoch milliseconds.
 * calcInterval shifts the anchor backward or forward by half or double the duration. getStartTime
 * and getEndTime turn the anchor into bounds. A start of -1 means the window is tied to the
 * current time. Note that the start bound is the later one and the end bound is earlier by one
 * duration.
 */
package it.obderix.sealux.helpers.popups.objects;

import java.util.concurrent.TimeUnit;

public class GrafanaTimeserie {
    public enum DurationType {
        TIME_1D,
        TIME_1W,
        TIME_1M,
        TIME_6M,
        TIME_1Y,
    }

    public enum ActionType {
        ACTION_PREV,
        ACTION_PREVPREV,
        ACTION_RESET,
        ACTION_NEXT,
        ACTION_NEXTNEXT
    }

    private DurationType durationType;
    /**
     * Sentinel -1 means live, anchored to now. Any other value is a fixed anchor in milliseconds.
     */
    private long start = -1;

    {
        // Runs after start is set to -1. A reset sets the 1-day duration, so durationType is never
        // null when getDuration is called.
        calcInterval(ActionType.ACTION_RESET);
    }

    public void setDurationType(DurationType durationType) {
        this.durationType = durationType;
        // Changing the duration always returns the window to live.
        start = -1;
    }

    public DurationType getDurationType() {
        return durationType;
    }

    /**
     * Months and years are fixed day counts: 30, 183 and 365 days.
     */
    private long getDuration() {
        long duration = 0;
        switch (durationType) {
            case TIME_1D:
                duration = TimeUnit.DAYS.toMillis(1);
                break;
            case TIME_1W:
                duration = TimeUnit.DAYS.toMillis(7);
                break;
            case TIME_1M:
                duration = TimeUnit.DAYS.toMillis(30);
                break;
            case TIME_6M:
                duration = TimeUnit.DAYS.toMillis(183);
                break;
            case TIME_1Y:
                duration = TimeUnit.DAYS.toMillis(365);
                break;
        }
        return duration;
    }

    public void calcInterval(ActionType direction) {
        if (direction == ActionType.ACTION_RESET) {
            setDurationType(DurationType.TIME_1D);
        }

        long duration = getDuration();
        long now = System.currentTimeMillis();
        // A reset has no case here, so it only changes the duration and leaves start at -1.
        switch (direction) {
            case ACTION_PREVPREV:
                // Double step back. With a 1-day window from live, start = now − 172,800,000 ms.
                if (start == -1)
                    start = System.currentTimeMillis() - (duration * 2L);
                else
                    start = start - (duration * 2L);
                break;

            case ACTION_PREV:
                // Half step back. With a 1-day window from live, start = now − 43,200,000 ms, so
                // windows overlap by half.
                if (start == -1)
                    start = System.currentTimeMillis() - (duration / 2L);
                else
                    start = start - (duration / 2L);
                break;

            case ACTION_NEXT:
                // A live window cannot move forward, so NEXT leaves it unchanged.
                if (start == -1)
                    return;
                start = start + (duration / 2L);
                // Moving past the current time snaps the window back to live instead of showing
                // the future.
                if (start > now)
                    start = -1;
                break;

            case ACTION_NEXTNEXT:
                if (start == -1)
                    return;
                start = start + (duration * 2L);
                if (start > now)
                    start = -1;
                break;
        }
    }

    public long getStartTime() {
        if (start == -1)
            return System.currentTimeMillis();
        else
            return start;
    }

    /**
     * The end bound is one duration before the start. For a live 1-day window this gives now −
     * 86,400,000 ms.
     */
    public long getEndTime() {
        if (start == -1)
            return System.currentTimeMillis() - getDuration();
        else
            return start - getDuration();
    }

}
