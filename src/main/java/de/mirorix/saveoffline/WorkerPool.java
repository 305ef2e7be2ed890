/*
 * Works through a copied queue with several threads, the calling thread included, blocking until
 * all finish. processItem comes from subclasses, each thread runs the same WorkerRunnable, and
 * results can optionally be collected.
 */
package de.mirorix.saveoffline;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public abstract class WorkerPool<T, V> {

	private final List<Thread> threads;
	private final int threadCount;
	int total;
	int processed;
	final Handler handler;
	final Queue<T> queue;
	ProgressCallback<V> callback;
	List<V> results;

	private void joinThreads() {
		for (Thread thread : threads) {
			try {
				thread.join();
			}
			catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	private Runnable createWorker() {
		return new WorkerRunnable(this);
	}

	protected abstract V processItem(T item) throws Exception;

	protected Queue<T> getQueue() {
		return queue;
	}

	public WorkerPool(int workerCount, Queue<T> queue) {
		threadCount = workerCount;
		// Copies the queue, so the caller's queue is never drained.
		this.queue = new LinkedList<T>(queue);
		threads = new ArrayList<Thread>();
		Looper mainLooper = Looper.getMainLooper();
		// In both cases the handler is bound to the main looper.
		handler = mainLooper.getThread() == Thread.currentThread()
				? new Handler()
				: new Handler(mainLooper);
	}

	public WorkerPool(Queue<T> queue) {
		this(4, queue);
	}

	/**
	 * Runs the queue on threadCount - 1 extra threads plus the calling thread and waits for all of them.
	 */
	public void execute(ProgressCallback<V> callback) {
		// Clears results rather than replacing them, so lists returned by earlier getResults calls
		// empty out. The default of 4 workers means 3 extra threads plus the caller.
		if (results != null) {
			results.clear();
		}
		this.callback = callback;
		total = queue.size();
		processed = 0;
		Runnable worker = createWorker();
		for (int i = 0; i < threadCount - 1; i++) {
			Thread thread = new Thread(worker);
			threads.add(thread);
			thread.start();
		}
		worker.run();
		joinThreads();
	}

	public void setCollectResults(boolean collectResult) {
		if (collectResult) {
			results = new ArrayList<V>();
		}
		else {
			results = null;
		}
	}

	public void executeSilently() {
		execute(null);
	}

	public List<V> getResults() {
		return results;
	}
}
