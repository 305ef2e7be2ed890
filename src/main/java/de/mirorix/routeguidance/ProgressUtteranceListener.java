/*
 * Releases the audio focus that SpeechAnnouncer requests before speaking whenever an utterance
 * finishes or fails; SpeechAnnouncer registers it on API level 15 and up.
 */
package de.mirorix.routeguidance;

import android.annotation.TargetApi;
import android.speech.tts.UtteranceProgressListener;

@TargetApi(15)
class ProgressUtteranceListener extends UtteranceProgressListener {
    final SpeechAnnouncer announcer;

    ProgressUtteranceListener(SpeechAnnouncer announcer) {
        this.announcer = announcer;
    }


    @Override
    public void onDone(String utteranceId) {
        announcer.audioManager.abandonAudioFocus(announcer);
    }

    @Override
    public void onError(String utteranceId) {
        announcer.audioManager.abandonAudioFocus(announcer);
    }

    /**
     * Nothing is needed here, because speak requests focus before queueing the text.
     */
    @Override
    public void onStart(String utteranceId) {
    }
}
