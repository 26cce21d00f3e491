package com.welvivio.app.utils;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Ids for views built in code, below the 0x00FFFFFF range that aapt gives resources.
 */
public class IdGenerator {

	private static final AtomicInteger sNextId = new AtomicInteger(1);

	public static int generateViewId() {
		for (;;) {
			int result = sNextId.get();
			int next = result + 1;
			if (next > 0x00FFFFFF) {
				next = 1;
			}
			if (sNextId.compareAndSet(result, next)) {
				return result;
			}
		}
	}
}
