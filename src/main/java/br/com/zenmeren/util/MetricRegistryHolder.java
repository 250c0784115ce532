/*
 * Lazily creates one shared MetricRegistry under a lock and hands out timers named from a class
 * plus extra name parts.
 */
package br.com.zenmeren.util;

import com.codahale.metrics.MetricRegistry;
import com.codahale.metrics.Timer;

public final class MetricRegistryHolder {

	private static final Object LOCK = new Object();

	private static MetricRegistry registry;

	private MetricRegistryHolder() {
	}

	public static Timer newTimer(final Class<?> klass, final String... names) {
		final MetricRegistry registry = getRegistry();
		// Joins parts with dots, e.g. Foo with "db","read" gives "pkg.Foo.db.read"; timer() reuses
		// an existing timer of that name.
		final String timerName = MetricRegistry.name(klass.getName(), names);
		return registry.timer(timerName);
	}

	public static MetricRegistry getRegistry() {
		// Locking every call stops two threads from each creating a registry.
		synchronized (LOCK) {
			if (registry == null) {
				registry = new MetricRegistry();
			}
			return registry;
		}
	}

}
