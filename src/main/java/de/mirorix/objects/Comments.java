package de.mirorix.objects;

import de.mirorix.framework.OAModel;

import java.util.ArrayList;

/**
 * Wrapper of a comment list in the platform JSON: {"comments":[..]}.
 */
@OAModel
public class Comments {

	private ArrayList<Comment> comments;

	public ArrayList<Comment> getComments() {
		return comments;
	}
}
