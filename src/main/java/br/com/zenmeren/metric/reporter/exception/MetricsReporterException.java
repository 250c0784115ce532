/*
 * Checked exception that wraps a failure to create or set up a reporter.
 */
package br.com.zenmeren.metric.reporter.exception;

public class MetricsReporterException extends Exception {
	
	private static final long serialVersionUID = 1L;

	public MetricsReporterException() {
		super();
	}
	
	public MetricsReporterException(Throwable causa) {
		super(causa);
	}

}
