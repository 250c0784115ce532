package br.com.zenmeren.metric.reporter;

import br.com.zenmeren.metric.reporter.constantes.MetricAtributos;
import br.com.zenmeren.metric.reporter.constantes.MetricChaves;
import br.com.zenmeren.metric.reporter.constantes.MetricTags;
import br.com.zenmeren.util.MetricRegistryHolder;

import com.codahale.metrics.MetricRegistry;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.dom4j.Element;

/**
 * Classe abstrata que todos os reporters devem implementar.
 * 
 * @see {@link CSVReporter}
 * @see {@link GraphReporter}
 * 
 */
public abstract class AbstractMetricsReporter {

	/**
	 * Mapa com as propriedades definitas no XML.
	 */
	protected Map<String, Object> propriedades = new HashMap<>();

	/**
	 * A frequência em que os dados serão enviados ao reporter de métricas.
	 */
	protected long frequencia;

	/**
	 * A unidade de tempo da frequência em que os dados serão enviados ao reporter de métricas.
	 */
	protected TimeUnit unidadeDeTempo;
	
	/**
	 * O registro das métricas que abstrai apenas o repórter do Codahale.
	 */
	protected static MetricRegistry registroDeMetricas = MetricRegistryHolder.getRegistry();
	
	/**
	 * Mapeia as unidades de tempo a partir de um texto que representa cada unidade de tempo escrita em português.
	 */
	protected static Map<String, TimeUnit> unidadesDeTempo;
	
	static {
		// Only these three texts are accepted as a time unit, in uppercase. Any other text, such
		// as "segundos", maps to null.
		Map<String, TimeUnit> mapa = new HashMap<String, TimeUnit>();
		
		mapa.put("SEGUNDOS", TimeUnit.SECONDS);
		mapa.put("MINUTOS", TimeUnit.MINUTES);
		mapa.put("HORAS", TimeUnit.HOURS);
		
		// Made unmodifiable because the map is static and shared by every reporter subclass.
		unidadesDeTempo = Collections.unmodifiableMap(mapa);
	}


	/**
	 * Ação para extrair as propriedades definidas no XML e transformá-las em propriedades da classe.
	 * 
	 * @param xMetric {@code Element} do arquivo XML correspondente com as propriedades.
	 */
	public void setup(Element xMetric) {
		// Only direct children with the propriedade tag are read.
		List<Element> xpropriedades = xMetric.elements(MetricTags.PROPRIEDADE
				.getTag());
		populeAsPropriedades(xpropriedades);
	}

	/**
	 * Carrega as definições em XML da propriedades do arquivo de configuração e as transforma em propriedades da classe.
	 * 
	 * @param xpropriedades A abstração XML com as propriedades definidas.
	 */
	private void populeAsPropriedades(List<Element> xpropriedades) {
		for (Element xpropriedade : xpropriedades) {
			String chave = xpropriedade
					.attributeValue(MetricAtributos.CHAVE.getAtributo());
			Object valor = xpropriedade
					.attributeValue(MetricAtributos.VALOR.getAtributo());
			// Values are always the attribute text, so readers cast them to String. A repeated key
			// keeps the last value, and a missing attribute stores null.
			propriedades.put(chave, valor);
		}
	}

	/**
	 * O método abstrato que todo repórter de métricas deve implementar para a inicialização do logger correspondente.
	 */
	public abstract void startReporter();
	
	
	/**
	 * Carrega a frequência e a unidade de tempo de definição das métricas do arquivo de configuração para os atributos da classe.
	 */
	protected void carregarFrequencia() {
		// Must run after setup. A missing or non-numeric frequency throws NumberFormatException to
		// the caller.
		this.frequencia = Long.parseLong((String) propriedades.get(MetricChaves.FREQUENCIA.getChave()));
		this.unidadeDeTempo = unidadesDeTempo.get(propriedades.get(MetricChaves.UNIDADE_DE_TEMPO.getChave()));
	}
	
}
