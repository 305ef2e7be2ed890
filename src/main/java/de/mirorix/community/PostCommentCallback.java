/*
 * After a comment is posted, a success drops the cached object the comment refers to, if any. If
 * the comment has a category, a success also starts the category update service for it. Failures
 * skip both steps, and every response is then forwarded to the task.
 */
package de.mirorix.community;

import android.content.Intent;

import de.mirorix.api.ApiCache;
import de.mirorix.api.ApiResponse;
import de.mirorix.api.CategoryUpdateService;
import de.mirorix.api.TaskResultCallback;
import de.mirorix.application.MyApplication;
import de.mirorix.objects.TreeType;

class PostCommentCallback implements TaskResultCallback<ApiResponse> {

	final CommunityApiTask task;
	final Comment comment;

	PostCommentCallback(CommunityApiTask task, Comment comment) {
		this.task = task;
		this.comment = comment;
	}

	@Override
	public void onResult(ApiResponse response) {
		if (response.isSuccess()) {
			if (comment.hasRelatedObject()) {
				ApiCache.getInstance(MyApplication.getAppContext()).deleteCachedPoi(comment.getRelatedObject());
			}
			if (comment.hasCategory()) {
				// The single category is wrapped in a one-element array and updated with the TOUR
				// tree type.
				Intent intent = CategoryUpdateService.createIntent(MyApplication.getAppContext(), 
																   new String[] {comment.getCategory()}, 
																   TreeType.TOUR, 
																   "", 
																   null);
				MyApplication.getAppContext().startService(intent);
		    }
		}
		task.handleResponse(response);
	}

}
