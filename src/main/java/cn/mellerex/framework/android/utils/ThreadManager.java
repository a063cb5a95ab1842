/*
 * Keeps a static list of registered threads plus a map from thread ID to registration time.
 * cleanup interrupts and drops every thread registered more than 30 seconds ago, and clear
 * interrupts all of them and empties both collections. The list and map are plain collections with
 * no locking.
 */
package cn.mellerex.framework.android.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 将要管理的Thread，需要 
 * 1, ThreadManager#register(Thread).
 * 2, ThreadManager#unregister(Thread).
 * 3, 定期调用 ThreadManager#cleanup() 中断超时的线程
 * 4, 退出时调用 ThreadManager#clear()
 */
public class ThreadManager {

	private static final long THREAD_TIMEOUT = 30000L;
	private static ArrayList<Thread> threads = new ArrayList<Thread>();
	private static HashMap<Long, Long> threadsTimestamp = new HashMap<Long, Long>();
	private static String TAG = "ThreadManager";

	public static void register(Thread t) {
		threads.add(t);
		threadsTimestamp.put(t.getId(), System.currentTimeMillis());
	}

	public static void unregister(Thread t) {
		threads.remove(t);
		threadsTimestamp.remove(t.getId());
	}

	public static void cleanup() {
		Iterator<Thread> iterator = threads.iterator();
		while (iterator.hasNext()) {
			Thread t = iterator.next();
			long timestamp = threadsTimestamp.get(t.getId());
			// Age is measured from register, not from thread start; a thread registered 31 s ago
			// is interrupted even if it is still doing useful work.
			if (System.currentTimeMillis() - timestamp > THREAD_TIMEOUT) {
				threadsTimestamp.remove(t.getId());
				t.interrupt();
				// Removing through the iterator lets the list shrink during the loop without a
				// ConcurrentModificationException.
				iterator.remove();
			}
		}
	}

	public static void clear() {
		for (Thread t : threads) {
			if (t != null) {
				t.interrupt();
			}
		}
		threadsTimestamp.clear();
		threads.clear();
	}

}
