package de.mirorix.tracking;

import java.util.List;

/**
 * Reports the elapsed recording time to the registered listeners every second. Therefore it also
 * holds a reference to the registered listeners.
 * 
 */
class RecorderThread extends Thread {

    final TrackRecorder recorder;
    private volatile boolean running = false;
    /**
     * Same list object the recorder holds, so listeners added later are reported too.
     */
    private List<TrackListener> listeners;

    /**
     * Constructor, use beginSampling to start actual sampling.
     * 
     * @param recorder the recorder whose elapsed time is reported
     * @param uiListeners the listeners registered to iterate over
     */
    public RecorderThread(TrackRecorder recorder, List uiListeners) {
        super();
        this.recorder = recorder;
        this.running = false;
        this.listeners = uiListeners;
    }

    /**
     * Starts the actual sampling of data.
     */
    public synchronized void beginSampling() {
        this.running = true;
        // Thread.start works only once, so a second call on one instance throws
        // IllegalThreadStateException.
        super.start();
    }

    /**
     * Halts the current sampling.
     */
    public synchronized void haltSampling() {
        // The loop sees this after its current sleep, so one more report may follow.
        this.running = false;
    }

    /**
     * Actual thread-entry-method. Sampling is done every second until halt is observed.
     */
    @Override
    public void run() {
        while (running) {

            try {
                for (TrackListener listener : listeners) {
                    if (listener != null) {
                        listener.onElapsedSeconds(recorder.getElapsedSeconds());
                    }
                }
                Thread.sleep(1000);
            } catch (Exception e) {
                // Any exception, including an interrupt during sleep, ends the loop.
                break;
            }
        }
    }
}
