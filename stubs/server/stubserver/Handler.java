/*
 * Replacement server (test stand-in for the servers the app names; see ReplacementServer): one group of endpoints.
 * A handler looks at the call (host, method, path, query) and answers it, or returns false to let the next
 * handler try. Groups not written yet get their own class and one line in ReplacementServer.defaultHandlers().
 */
package stubserver;

import java.io.IOException;

public interface Handler {

    /** Answers the call and returns true, or returns false without answering when the call is not for this group. */
    boolean handle(Call call) throws IOException;
}
