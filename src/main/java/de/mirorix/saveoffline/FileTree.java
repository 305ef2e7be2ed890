/*
 * Describes one folder by its path and by lists of name prefixes, so its contents can be measured
 * or pruned. computeSize first adds the sizes of extra subtrees. It then counts either only the
 * named children or, when none are named, every listed entry that is not excluded, descending into
 * directories through fresh subtrees. deleteMatching removes direct children only. The setters
 * configure the state that both walks read.
 */
package de.mirorix.saveoffline;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileTree {
	
	private ArrayList<String> includedNames = new ArrayList<String>();
	private ArrayList<String> deletePrefixes = new ArrayList<String>();
	private ArrayList<String> excludePrefixes = new ArrayList<String>();
	private ArrayList<FileTree> subFolders = new ArrayList<FileTree>();
	
	private String path;
	
	
	public FileTree() {
		super();
	}
	
	
	public FileTree(File folder) {
		this();
		if (folder != null) {
			setPath(folder.getAbsolutePath());
		}
	}
	
	
	/**
	 * A prefix matches anywhere in the name, not only at its start, and an empty prefix list
	 * excludes nothing.
	 */
	private boolean isExcluded(File file) {
		for (String prefix : excludePrefixes) {
			if (file == null || file.getName().contains(prefix)) {
				return true;
			}
		}
		return false;
	}
	
	
	/**
	 * Copies only the exclusions, not the delete prefixes or included names, so nested folders are
	 * filtered the same way.
	 */
	private FileTree createSubTree(File file) {
		FileTree subTree = new FileTree(file);
		for (String prefix : excludePrefixes) {
			subTree.addExcluded(prefix);
		}
		return subTree;
	}
	
	
	private List<File> listCandidates() {
		ArrayList<File> files = new ArrayList<File>();
		if (path != null) {
			File rootDir = new File(path);
			File[] entries = rootDir.listFiles();
			if (entries != null) {
				for (File file : entries) {
					if (!isExcluded(file)) {
						files.add(file);
					}
				}
			}
		}
		return files;
	}
	
	
	/**
	 * The listener gets the running total, not each increment: children of 100 and 50 bytes report
	 * 100, then 150. Nested subtrees get a null listener, so only top-level steps report.
	 */
	public long computeSize(SizeListener listener) {
		long count = 0;
		for (FileTree subDir : subFolders) {
			count += subDir.computeSize(null);
			if (listener != null) {
				listener.onBytesCounted(count);
			}
		}
		if (path != null) {
			// Named children are counted by length only, without descending into them, and
			// File.length gives 0 for a missing one.
			if (includedNames.size() > 0) {
				for (String childPath : includedNames) {
					File file = new File(path, childPath);
					count += file.length();
				}
			}
			else {
				for (File file : listCandidates()) {
					if (file.isDirectory()) {
						count += createSubTree(file).computeSize(null);
						if (listener != null) {
							listener.onBytesCounted(count);
						}
					}
					else {
						count += file.length();
						if (listener != null) {
							listener.onBytesCounted(count);
						}
					}
				}
			}			
		}
		return count;
	}
	
	
	public void deleteMatching() {
		if (path != null && deletePrefixes.size() > 0) {
			File rootDir = new File(path);
			File[] children = rootDir.listFiles();
			if (children == null) {
				return;
			}
			for (File file : children) {
				String filename = file.getName();
				for (String toDelete : deletePrefixes) {
					if (filename.startsWith(toDelete)) {
						boolean doDelete = true;
						for (String toExclude : excludePrefixes) {
							if (filename.startsWith(toExclude)) {
								doDelete = false;
								break;
							}
						}
						if (doDelete) {
							file.delete();
						}
						// Stops at the first matching delete prefix, so each file is considered
						// only once.
						break;
					}
				}	
			}
		}
	}


	public void setPath(String path) {
		this.path = path;
	} 
	
	
	public void addExcluded(String... prefix) {
		if (prefix != null) {
			for (String s : prefix) {
				if (s != null) {
					excludePrefixes.add(s);
				}
			}
		}
	}
	
	
	public void addDeletePrefix(String name) {
		deletePrefixes.add(name);
	}
}
