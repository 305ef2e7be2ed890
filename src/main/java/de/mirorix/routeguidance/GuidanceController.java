package de.mirorix.routeguidance;

import android.content.Context;
import android.os.Handler;

/**
 * This controller takes route guidance information and presents it to the user via text to
 * speech.
 */
public class GuidanceController implements GuidanceListener {
    private SpeechAnnouncer speaker;
    private RouteGuidanceTracker route;
    private Context context;
    /**
     * -1 until the first announcement. It is compared with currentTimeMillis for the 10 s gap
     * before a repeat.
     */
    private long lastAnnouncementTime;
    private RouteSegment pendingSegment;
    private Handler handler;
    private RouteSegment lastSegment;

    /**
     * Initializes a new instance of {@link GuidanceController}.
     *
     * @param context
     *      A context for the controller.
     */
    protected GuidanceController(Context context) {
        this.context = context;
        this.speaker = new SpeechAnnouncer(context);
        // Bound to the looper of the thread that constructs the controller; delayed announcements
        // run there.
        this.handler = new Handler();
        this.lastAnnouncementTime = -1;
        this.lastSegment = null;
        this.pendingSegment = null;
    }

    /**
     * Announces a segment instructing the user to a given distance in meters.
     *
     * @param segment
     *      The route segment to instruct to.
     */
    final void announceSegment(RouteSegment segment) {
        // A delayed task may run after the user has moved on. It announces only if its segment is
        // still current and nothing is being spoken.
        if (!speaker.isSpeaking()
                && route.getSegment() != null
                && route.getSegment().equals(segment)
                && route.getCurrentState() != null) {
            float distance = route.getDistanceAlongSegment();
            float speed = route.getSpeed2();
            // Projects one speed step ahead, e.g. 200 m at speed 5 is announced as 195 m. The
            // result can go negative, which is spoken as "now".
            if (!Float.isNaN(speed))
                distance -= speed;
            speaker.announceInstruction(distance, speed, route.getCurrentState().getLabel(context));
            // The first announcement of a segment marks it pending and the second clears it, so
            // each segment gets at most one repeat near the turn.
            pendingSegment = pendingSegment != null && pendingSegment.equals(segment) ? null
                    : segment;
            lastAnnouncementTime = System.currentTimeMillis();
        }
    }

    /**
     * Announces a segment after a given delay in milliseconds.
     *
     * @param segment
     *      The segment to instruct to.
     * @param delay
     *      The delay between the call of this method and the start of the instruction.
     */
    private void announceSegmentDelayed(RouteSegment segment, long delay) {
        if (delay == 0)
            announceSegment(segment);
        else
            handler.postDelayed(new SegmentAnnouncementTask(this, segment), delay);
    }

    /**
     * Indicates whether the current segment has changed since the last call of
     * {@link #updateGuidance}.
     *
     * @return {@code true} if the current segment has changed, otherwise {@code false}.
     */
    private boolean isNewSegment() {
        return lastSegment == null || !lastSegment.equals(route.getSegment());
    }

    /**
     * Indicates whether the current segment is currently pending.
     *
     * @return {@code true} if the current segment is pending, otherwise {@code false}.
     */
    private boolean isPendingSegment() {
        return lastSegment != null && lastSegment.equals(pendingSegment);
    }

    @Override
    public void startGuidance() {
        startSpeech();
    }

    @Override
    public void updateGuidance(RouteGuidanceTracker route, RouteStatistics stats) {
        this.route = route;
        // lastSegment is set before announcing, so the next update on the same segment takes the
        // repeat branch.
        if (isNewSegment()) {
            this.lastSegment = this.route.getSegment();
            float speed = this.route.getSpeed2();
            // Announces at once when the turn is within five speed steps, otherwise waits 5000 ms.
            // Speed 4 at 15 m gives 0; speed 4 at 30 m gives 5000. A NaN speed always waits.
            long delay = (Float.isNaN(speed) || !(speed * 5 >= this.route.getDistanceAlongSegment())) ? 5000 : 0;
            announceSegmentDelayed(this.route.getSegment(), delay);
        } else if (isPendingSegment() && (System.currentTimeMillis() - lastAnnouncementTime >= 10000) && this.route.isNearTurn()) {
            announceSegmentDelayed(this.route.getSegment(), 0);
        }
    }

    @Override
    public void stopGuidance() {
        stopSpeech();
    }

    /**
     * Starts the speech announcer to report the route to the user via text to speech.
     */
    protected void startSpeech() {
        speaker.initialize();
    }

    /**
     * Stops the speech announcer.
     */
    protected void stopSpeech() {
        speaker.shutdown();
    }
}
