/*
 * Receives the running byte total while FileTree.computeSize walks a folder.
 */
package de.mirorix.saveoffline;

public interface SizeListener {
	void onBytesCounted(long bytes);
}
