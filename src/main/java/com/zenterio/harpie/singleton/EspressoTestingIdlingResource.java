package com.zenterio.harpie.singleton;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Counts the network work in flight during login: increment when a request starts, decrement when
 * its answer has been handled, so the app is idle while the count is 0.
 */
public class EspressoTestingIdlingResource {
    private static final AtomicInteger counter = new AtomicInteger(0);

    public static void increment() {
        counter.incrementAndGet();
    }

    public static void decrement() {
        counter.decrementAndGet();
    }
}
