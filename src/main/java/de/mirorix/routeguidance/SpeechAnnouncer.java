package de.mirorix.routeguidance;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.application.MyApplication;
import de.mirorix.application.Services;

import java.util.HashMap;
import java.util.Locale;

/**
 * This class manages the text to speech engine used by the app.
 */
public class SpeechAnnouncer implements TextToSpeech.OnInitListener, AudioManager.OnAudioFocusChangeListener {
    /**
     * Package-visible so the utterance listeners can give back the audio focus that speak()
     * requests.
     */
    AudioManager audioManager;
    private TextToSpeech tts;
    private Context context;
    /**
     * False until onInit reports success, and false again after shutdown(). speak() does nothing
     * while it is false.
     */
    private boolean ready;

    /**
     * Initializes a new instance of the {@link SpeechAnnouncer} class.
     *
     * @param context
     *      A context for the text to speech engine.
     */
    public SpeechAnnouncer(Context context) {
        this.context = context;
        this.ready = false;
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Indicates whether the application can check for text to speech data.
     *
     * @param context
     *      A context for the text to speech engine.
     * @return {@code true} if the app is allowed to check the text to speech data,
     *          otherwise {@code false}.
     */
    public static boolean canCheckTtsData(Context context) {
        return MyApplication.canResolveIntent(context, checkTtsDataIntent());
    }

    /**
     * Indicates whether the application can install text to speech data.
     *
     * @param context
     *      A context for the text to speech engine.
     * @return {@code true} if the app is allowed to install the text to speech data,
     *          otherwise {@code false}.
     */
    public static boolean canInstallTtsData(Context context) {
        return MyApplication.canResolveIntent(context, installTtsDataIntent());
    }

    /**
     * Returns an intent that can be used to check the device for whether text to speech data is
     * available or not.
     *
     * @return
     *      An intent that can be used to check for text to speech data.
     */
    public static Intent checkTtsDataIntent() {
        return new Intent(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
    }

    /**
     * Returns an intent that can be used to install text to speech data on the device.
     *
     * @return
     *      An intent that can be used to install text to speech data on the device.
     */
    public static Intent installTtsDataIntent() {
        return new Intent(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
    }

    /**
     * Initializes the text to speech engine and registers an {@link AnnouncerUtteranceListener},
     * or a {@link ProgressUtteranceListener} on API level 15 and up.
     */
    public void initialize() {
        // The engine starts asynchronously and reports through onInit. speak() calls made before
        // that return false.
        this.tts = new TextToSpeech(context, this);
        // UtteranceProgressListener exists only from API level 15, so older devices get the
        // completion listener instead.
        if (android.os.Build.VERSION.SDK_INT < 15)
            this.tts.setOnUtteranceCompletedListener(new AnnouncerUtteranceListener(this));
        else
            this.tts.setOnUtteranceProgressListener(new ProgressUtteranceListener(this));
    }

    /**
     * Anounces an instruction to lead a user to a given distance.
     *
     * @param distance
     *      The distance to turn.
     * @param speed
     *      The current speed of the user.
     * @param label
     *      The label of the instruction which has to be announced.
     * @return {@code true} if speaking the instruction was started, otherwise {@code false}.
     */
    public boolean announceInstruction(float distance, float speed, String label) {
        String speakText;
        if (distance >= 1000) {
            // Rounds to the nearest 100 m first, then splits off whole kilometres. 2340 gives kilo
            // 2 and meter 300; 1960 rounds to 2000 and gives kilo 2 and meter 0.
            int kilo = Math.round(distance / 100f) / 10;
            int meter = Math.round((distance - kilo * 1000) / 100f) * 100;
            // Even kilometres get their own phrasing, with a separate string for exactly one
            // kilometre.
            if (meter == 0) {
                if (kilo == 1)
                    speakText = String.format(Locale.GERMAN,
                            context.getString(R.string.Einen_Kilometer_geradeaus_weiter__dann_XX),
                            label);
                else
                    speakText = String.format(Locale.GERMAN,
                            context.getString(R.string.XX_Kilometer_geradeaus_weiter__dann_XX),
                            kilo, label);
            } else {
                if (kilo == 1)
                    speakText = String.format(Locale.GERMAN,
                            context.getString(R.string.Einen_Kilometer_und_XX_Meter_geradeaus_weiter__dann_XX),
                            meter, label);
                else
                    speakText = String.format(Locale.GERMAN,
                            context.getString(R.string.XX_Kilometer_und_XX_Meter_geradeaus_weiter__dann_XX),
                            kilo, meter, label);
            }
        } else {
            // Rounds to 10 m, e.g. 347 becomes 350.
            int meter = Math.round(distance / 10) * 10;
            // Says only "now" when the distance is at most five times the speed, or rounds to 10 m
            // or less. That includes negative distances. A NaN speed leaves only the 10 m test.
            if (!Float.isNaN(speed) && (distance / speed <= 5) || meter <= 10)
                speakText = String.format(Locale.GERMAN, context.getString(R.string.Jetzt_XX),
                        label);
            else if (meter >= 100)
                speakText = String.format(Locale.GERMAN,
                        context.getString(R.string.XX_Meter_geradeaus_weiter__dann_XX),
                        meter, label);
            else
                speakText = String.format(Locale.GERMAN, context.getString(R.string.In_XX_Metern_XX),
                        meter, label);
        }
        return speak(speakText);
    }

    /**
     * Starts to speak the given text if the tts engine is prepared and speech output is enabled.
     *
     * @param text
     *      The text to speak with the tts engine.
     * @return {@code true} if speaking was started, otherwise {@code false}.
     */
    @SuppressLint("NewApi")
	public boolean speak(String text) {
        boolean started = false;
        if (ready) {
            if (Services.getRouteGuidancePreferences().isTtsEnabled()) {
                // Ducking lets other audio go on at lower volume until the utterance listeners
                // give the focus back. Speech starts whether or not focus is granted.
                audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                        AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
                if (android.os.Build.VERSION.SDK_INT < 21) {
                    // QUEUE_FLUSH drops whatever is still being spoken, so only the latest
                    // instruction is heard.
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, text);
                    tts.speak(text, TextToSpeech.QUEUE_FLUSH, params);
                } else {
                    // The text doubles as the utterance ID, which the progress listener receives
                    // when speaking ends.
                    tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, text);
                }
                started = true;
            }
        }
        return started;
    }

    /**
     * Shuts down the speaker and releases an internal variables.
     */
    public void shutdown() {
        // With ready cleared, later speak() calls return false instead of using the shut-down
        // engine.
        ready = false;
        tts.shutdown();
    }

    /**
     * Indicates whether speaking is currently running or not.
     *
     * @return {@code true} if speaking is running, otherwise {@code false}.
     */
    public boolean isSpeaking() {
        return tts.isSpeaking();
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
    }

    @Override
    public void onInit(int status) {
        ready = status == TextToSpeech.SUCCESS;
        if (!ready) {
            Log.e(this.getClass().getName(), "Error while initializing tts engine");
        } else {
            // A LANG_AVAILABLE result or higher switches to the device locale. Any other result
            // keeps the engine's current language.
            if (tts.isLanguageAvailable(Locale.getDefault()) >= TextToSpeech.LANG_AVAILABLE) {
                tts.setLanguage(Locale.getDefault());
            }
        }
    }
}
