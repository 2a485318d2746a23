package com.dranemex.services

import com.dranemex.host.AppHost
import org.junit.Assert.assertTrue

/** Settles until done holds (background work: network, handler threads), failing after ~20 s. */
internal fun AppHost.waitFor(done: () -> Boolean) {
    repeat(80) {
        if (done()) return
        settle()
    }
    assertTrue("timed out", done())
}

internal fun AppHost.sent(path: String) = server.requests().filter { it.path == path }
