package de.mirorix.community;

import de.mirorix.framework.ProgressListener;

/**
 * CommentActionListener is the communication interface between the comment fragments and the
 * container activity.
 * 
 */
public interface CommentActionListener extends ProgressListener {
    /**
     * Receives the comment to send; the progress callbacks come from ProgressListener.
     */
    void onCommentSubmit(Comment commentData);

    void clearRoute();
}
