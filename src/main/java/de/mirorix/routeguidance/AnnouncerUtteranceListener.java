/*
 * Releases the audio focus that SpeechAnnouncer requests before speaking, once the engine reports
 * an utterance complete; registered only below API level 15.
 */
package de.mirorix.routeguidance;

import android.speech.tts.TextToSpeech;

class AnnouncerUtteranceListener implements TextToSpeech.OnUtteranceCompletedListener {
    final SpeechAnnouncer announcer;

    AnnouncerUtteranceListener(SpeechAnnouncer announcer) {
        this.announcer = announcer;
    }

    @Override
    public void onUtteranceCompleted(String utteranceId) {
        announcer.audioManager.abandonAudioFocus(announcer);
    }
}
