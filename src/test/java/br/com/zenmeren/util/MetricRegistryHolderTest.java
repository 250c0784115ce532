/*
 * Checks that newTimer returns the same Timer for an equal class and name, and a different Timer
 * when only the class differs.
 */
package br.com.zenmeren.util;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class MetricRegistryHolderTest {

	@Test
	public void mesmoTimerParaAMesmaClasseENome() {
		assertSame(MetricRegistryHolder.newTimer(String.class, "a"), MetricRegistryHolder.newTimer(String.class, "a"));
		assertNotSame(MetricRegistryHolder.newTimer(String.class, "a"), MetricRegistryHolder.newTimer(Integer.class, "a"));
	}
}
