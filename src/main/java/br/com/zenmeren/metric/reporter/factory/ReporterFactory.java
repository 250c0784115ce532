/*
 * Builds reporter objects from an XML element. Each child reporter element names a class in its
 * classe element; that class is loaded by reflection, created with its no-argument constructor and
 * handed its own element through setup. The resulting list is kept in a static field shared by
 * every caller, so one failing entry stops the whole new list from replacing the one stored
 * earlier.
 */
package br.com.zenmeren.metric.reporter.factory;

import br.com.zenmeren.metric.reporter.AbstractMetricsReporter;
import br.com.zenmeren.metric.reporter.constantes.MetricTags;
import br.com.zenmeren.metric.reporter.exception.MetricsReporterException;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.dom4j.Element;

public final class ReporterFactory {
	private static final Logger LOG = Logger.getLogger(ReporterFactory.class);

	private static List<AbstractMetricsReporter> reporteres;

	private ReporterFactory() {}

	/**
	 * Returns the stored list. On a null element or any failed entry it returns the list from the
	 * previous successful call, which is null if there was none.
	 */
	public static List<AbstractMetricsReporter> getReporteres(Element xreport) {
		if (xreport != null) {
			try {
				reporteres = instancieOsReporteres(xreport);
			} catch (MetricsReporterException ex) {
				LOG.warn(" O metrics nao sera iniciado proque uma ou mais tags nao estao corretamente configuradas.", ex);
			}
		}
		return reporteres;
	}

	private static List<AbstractMetricsReporter> instancieOsReporteres(final Element xreport) throws MetricsReporterException {
		final List<AbstractMetricsReporter> reporteresInstanciados = new ArrayList<AbstractMetricsReporter>();
		final List<Element> xreporteres = xreport.elements(MetricTags.REPORTER.getTag());

		for (Element reporter : xreporteres) {
			reporteresInstanciados.add(getInstance(reporter));
		}

		return reporteresInstanciados;
	}

	private static AbstractMetricsReporter getInstance(final Element xreport) throws MetricsReporterException {
		AbstractMetricsReporter reporter = null;

		final String classe = xreport.element(MetricTags.CLASSE.getTag()).getTextTrim();
		
		try {
			reporter = (AbstractMetricsReporter)Class.forName(classe).newInstance();
		} catch (Exception e) {
			LOG.error(new StringBuilder("Erro ao instanciar a classe: ").append(classe).toString(), e);
			
			throw new MetricsReporterException(e);
		}
		
		reporter.setup(xreport);
		
		return reporter;
	}

}
