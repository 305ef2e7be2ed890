/*
 * Supplies the rows of the pulled comments provider: each comment's id becomes one row, read from
 * the comment set rather than from basket favourite ids as the conditions provider does.
 */
package de.mirorix.sync;

import de.mirorix.api.TourDataManager;
import de.mirorix.objects.BasketType;
import de.mirorix.objects.Comment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Provider of the authority de.mirorix.alpregio.Emsland.mycommentscontentprovider: the user's own
 * comments as stored by the comments sync (MyCommentsSyncService).
 */
public class MyCommentsContentProvider extends PulledContentProvider {

	@Override
	protected BasketType getBasketType() {
		return BasketType.MYCOMMENTS;
	}

	@Override
	protected Collection<String> loadIds(TourDataManager dataManager) {
		final List<String> ids = new ArrayList<String>();
		final Set<Comment> comments = dataManager.getComments(false);
		// A null comment set yields an empty list, which keeps the never-null rule loadIds must
		// follow.
		if (comments != null) {
			for (Comment comment : comments) {
				ids.add(comment.getId());
			}
		}
		return ids;
	}
}
