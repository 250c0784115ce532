package br.com.zenmeren.metric.reporter;

import br.com.zenmeren.metric.reporter.constantes.MetricChaves;

import com.codahale.metrics.MetricFilter;
import com.codahale.metrics.graphite.Graphite;
import com.codahale.metrics.graphite.GraphiteReporter;

import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 * Um reporter para inicializar um {@code GraphiteReporter} e disponibilizar os
 * dados monitorados no formato do Graphite Reporter.
 * Para configurá-lo é necessário definir as propriedades com o servidor remoto,
 * a porta remota, o prefixo, o cliente, a frequência e a unidade de tempo.
 * 
 */
public class GraphReporter extends AbstractMetricsReporter {

	private static final Logger log = Logger.getLogger(GraphReporter.class);

	
	/**
	 * Cria um logger no formato do Graphite consumindo as propriedades definidas no arquivo XML.
	 */
	@Override
	public void startReporter() {
		try {
			log.info("Iniciando o Graphite Reporter...");
			String servidor = (String) propriedades
					.get(MetricChaves.SERVIDOR_REMOTO.getChave());
			// A missing or non-numeric remote port throws NumberFormatException. The outer catch
			// logs it and no reporter is started.
			Integer porta = Integer.parseInt((String) propriedades
					.get(MetricChaves.PORTA_REMOTA.getChave()));
			// Same concatenation as GrafanaReporter: PREFIXO "app." and CLIENTE "loja1" give
			// "app.loja1", and a missing PREFIXO becomes "null".
			String cliente = new StringBuilder(String.valueOf(propriedades.get(MetricChaves.PREFIXO.getChave())))
					.append(propriedades.get(MetricChaves.CLIENTE.getChave())).toString();
			
			try(
					Graphite graphite = new Graphite(new InetSocketAddress(servidor, porta));
				) {
				GraphiteReporter reporter = GraphiteReporter
						.forRegistry(registroDeMetricas).prefixedWith(cliente)
						.convertRatesTo(TimeUnit.SECONDS)
						.convertDurationsTo(TimeUnit.MILLISECONDS)
						.filter(MetricFilter.ALL).build(graphite);
				// Loaded after the reporter is built but before start. An unknown unit text yields
				// a null unit.
				carregarFrequencia();
				reporter.start(frequencia, unidadeDeTempo);
				log.info("O GraphiteReporter foi iniciado.");
			}
			
		} catch (Exception e) {
			// Failures are logged and swallowed, so the remaining reporters still start.
			log.error("Erro ao iniciar o GraphiteReporter!", e);
		}
	}
	

}
