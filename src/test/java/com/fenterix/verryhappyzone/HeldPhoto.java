package com.fenterix.verryhappyzone;

import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.ResponseCache;
import java.net.URI;
import java.net.URLConnection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

/**
 * The JDK asks the response cache before each HTTP request. This one never answers; it notes the
 * thread of each request for one path and holds those requests until released.
 */
final class HeldPhoto extends ResponseCache {
	private final String path;
	private final CountDownLatch released = new CountDownLatch(1);
	final List<Thread> requests = new CopyOnWriteArrayList<Thread>();

	HeldPhoto(String path) {
		this.path = path;
		ResponseCache.setDefault(this);
	}

	@Override
	public CacheResponse get(URI uri, String method, Map<String, List<String>> headers) {
		if (uri.getPath().equals(path)) {
			requests.add(Thread.currentThread());
			try {
				released.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		return null;
	}

	@Override
	public CacheRequest put(URI uri, URLConnection connection) {
		return null;
	}

	/** Lets the held requests go on, waits until their loads have handed on the pictures, and stops. */
	void release() throws InterruptedException {
		released.countDown();
		for (Thread thread : new HashSet<Thread>(requests)) {
			thread.join(15000);
		}
		ResponseCache.setDefault(null);
	}
}
