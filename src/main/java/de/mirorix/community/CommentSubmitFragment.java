package de.mirorix.community;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.api.ApiListener;

/**
 * CommentSubmitFragment manages checking and submission of the comment data passed to it.
 */
public class CommentSubmitFragment extends Fragment {
    /**
     * Null while detached, so every use must check it first.
     */
    CommentActionListener listener;
    private Activity hostActivity;
    private CommunityUrls uiHelper;
    private ApiListener callback;
    private CommunityApiTask sender;

    /**
     * Submits a comment if it has enough content, otherwise tells the listener.
     * 
     * @param comment
     *            Comment object to submit.
     */
    public void submitComment(Comment comment) {
        // Check input fields.
        if(!comment.isSubmittable()) {
            // Comment has to have either an image or a text or a rating.
            if(listener != null) {
                listener.onProgress(R.string.Bitte_gib_mindestens_eine_Bewertung_einen_Kommentar_oder_ein_Foto_ein_);
            }
        } else {
            // Setup communication layer.
            callback = new NewCommentCallback(this);
            // Each submittable comment gets a new task and callback, replacing any previous
            // reference.
            sender = new CommunityApiTask(hostActivity, uiHelper, callback);
            // Set progress dialog message.
            sender.setProgressMessage(R.string.Wird_gesendet____);
            // Start the action of sending comment data in the background.
            sender.postComment(comment);
        }
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The host must implement CommentActionListener and be an Activity; otherwise attaching
        // throws ClassCastException.
        try {
            listener = (CommentActionListener)activity;
        } catch(final ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement ICommentActionListener");
        }
        try {
            hostActivity = (Activity)activity;
        } catch(final ClassCastException e) {
            throw new ClassCastException(activity.toString() + " has to extend from Activity");
        }
        uiHelper = new CommunityUrls(hostActivity);
        // With the instance retained, a running task is handed the new host and helper after
        // recreation. A task that has already finished is dropped.
        if(sender != null) {
            sender.reattach(hostActivity, uiHelper, callback);
            if(sender.isFinished()) {
                sender = null;
            }
        }
    }

    @Override
    public void onCreate(Bundle instanceData) {
        super.onCreate(instanceData);
        // Keep the fragment and a running submission across configuration changes.
        setRetainInstance(true);
    }

    @Override
    public void onDetach() {
        listener = null;
        // Progress is cancelled and the task released from this host, but sender is kept so
        // onAttach can reattach it.
        if(sender != null) {
            // Detach the running task from this host.
            sender.cancelProgress();
            sender.release();
        }
        super.onDetach();
    }
}
