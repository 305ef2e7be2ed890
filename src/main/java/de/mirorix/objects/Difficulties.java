/*
 * Wraps a tour's difficulty list. The list-taking constructor stores the given list itself, and
 * the empty constructor leaves it null.
 */
package de.mirorix.objects;

import de.mirorix.framework.OAModel;

import java.util.ArrayList;

/**
 * Wrapper of a tour's difficulty list: {"difficulties":[..]}.
 */
@OAModel
public class Difficulties {

	private ArrayList<Difficulty> difficulties;

	public Difficulties() {
	}

	public Difficulties(ArrayList<Difficulty> difficulties) {
		this.difficulties = difficulties;
	}

	public ArrayList<Difficulty> getDifficulties() {
		return difficulties;
	}
}
