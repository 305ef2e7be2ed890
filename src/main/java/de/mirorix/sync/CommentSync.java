/*
 * Fetches the user's comments from the community server and keeps them in TourDataManager under
 * the MYCOMMENTS basket. syncComments reads the stored comments first. It then asks for the
 * comments modified since the basket's last-modified mark, or for all comments when none are
 * stored. fetchComments decodes the reply, touches the basket in ApiCache and attaches the comment
 * objects.
 */
package de.mirorix.sync;

import android.content.Context;

import de.mirorix.api.ApiCache;
import de.mirorix.api.ApiRequest;
import de.mirorix.api.TourDataManager;
import de.mirorix.objects.BasketType;
import de.mirorix.objects.Comment;
import de.mirorix.objects.Comments;

import java.io.SyncFailedException;
import java.util.HashSet;
import java.util.Set;

public class CommentSync extends BaseSync {
  private ApiCache apiCache;
  private TourDataManager tourDataManager;
  
  public CommentSync(Context context) {
    super(context);
    apiCache = ApiCache.getInstance(context);
    tourDataManager = TourDataManager.getInstance(context);
  }
  
  /**
   * Returns null without credentials or when the reply has no comment list. An empty list still
   * touches the basket.
   */
  private Set<Comment> fetchComments(String urlString) throws SyncFailedException {
    ApiRequest request = ApiRequest.get(urlString);
    Comments comments  = request(Comments.class, request);
    Set<Comment> result = null;
    if (comments != null && comments.getComments() != null) {
      result = new HashSet<Comment>();
      result.addAll(comments.getComments());
      apiCache.touchBasket(basketType());
      result = tourDataManager.attachCommentObjects(result);
    }
    return result;
  }
  @Override
  protected BasketType basketType() {
    return BasketType.MYCOMMENTS;
  }

  public void syncComments(BasketSyncAdapter adapter) throws SyncFailedException {
    
    Set<Comment> comments = null;
    if (!adapter.isCancelled()) {
      comments = tourDataManager.getComments(false);
    }
    
    if (!adapter.isCancelled()) {
      Set<Comment> newComments = null;
      if (comments != null && !comments.isEmpty()) {
        String count = apiCache.getLastModified(basketType());
        String urlString = client().commentsModifiedSinceUrl(count);
        newComments = fetchComments(urlString);
        // New comments are merged into the stored set and the whole set is written back; an empty
        // reply leaves storage unchanged.
        if (newComments != null && !newComments.isEmpty() && !adapter.isCancelled()) {
          comments.addAll(newComments);
          tourDataManager.storeComments(comments);
        }
      } else {
        newComments = fetchComments(client().commentsUrl());
        if (newComments != null && !adapter.isCancelled()) {
          tourDataManager.storeComments(newComments);
        }
      }
    }
  }
}
