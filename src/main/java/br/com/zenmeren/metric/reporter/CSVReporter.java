package br.com.zenmeren.metric.reporter;

import br.com.zenmeren.metric.reporter.constantes.MetricChaves;

import com.codahale.metrics.CsvReporter;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 * Um logger para inicializar os logs da biblioteca {@code Codahale} em formato de
 * arquivos {@code CSV}. Este logger requer a propriedade {@code diretorio} para
 * definir em que diretório serão gravados os arquivos.
 * 
 */
public class CSVReporter extends AbstractMetricsReporter {

	private final static Logger LOG = Logger.getLogger(CSVReporter.class);

	

	/**
	 * Cria um logger no formato de arquivos CSV consumindo as propriedades definidas no arquivo XML.
	 */
	@Override
	public void startReporter() {
		LOG.info("Iniciando o CSV Reporter...");
		
		try {
			// A missing "diretorio" property makes the File constructor throw. The outer catch
			// logs it and the reporter is not started.
			File dirCSV = new File((String) propriedades.get(MetricChaves.DIRETORIO.getChave()));
			
			if (!dirCSV.exists()) {
				try {
					// mkdirs also creates the missing parent directories.
					if (dirCSV.mkdirs()) {
						LOG.info("Diretório para CSVs criado!");
					} else {
						LOG.warn("O diretório para os CSVs não pôde ser criado.");
					}
				} catch (SecurityException se) {
					LOG.warn("O diretório para os CSVs não pôde ser criado.", se);
				}
			} 
			
			carregarFrequencia();
			
			// Locale.US fixes the decimal separator in the CSV files regardless of the JVM's
			// default locale.
			CsvReporter reporter = CsvReporter.forRegistry(registroDeMetricas)
					.formatFor(Locale.US).convertRatesTo(TimeUnit.SECONDS)
					.convertDurationsTo(TimeUnit.MILLISECONDS).build(dirCSV);
			
			reporter.start(frequencia, unidadeDeTempo);
			LOG.info("O CSV Reporter foi inciiado.");
		} catch (Exception e) {
			LOG.error("Ocorreu um erro ao iniciar o CSV REPORTER!", e);
		}
	}

}
