package br.com.zenmeren.metric;

import br.com.zenmeren.metric.categoria.Categoria;
import br.com.zenmeren.metric.reporter.AbstractMetricsReporter;
import br.com.zenmeren.metric.reporter.constantes.MetricAtributos;
import br.com.zenmeren.metric.reporter.constantes.MetricTags;
import br.com.zenmeren.metric.reporter.factory.ReporterFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.dom4j.Element;

/**
 * Esta caso de uso verifica se o Metrics estará ou não ativado e também
 * inicializa o Codahale com as definições de reporters contidos no arquivo de
 * configuração.
 * 
 */
public class Metrics {

	private static final Logger log = Logger.getLogger(Metrics.class);
	
	/**
	 * Static and shared by every Metrics instance. All categories start as false, so nothing is
	 * timed until a configuration with ativo=true enables some.
	 */
	private static Map<Categoria, Boolean> categorias = new HashMap<>();
	
	static {
		for (Categoria categoria : Categoria.values()) {
			categorias.put(categoria, false);
		}
	}

	private List<AbstractMetricsReporter> metricsReporteres;
	
	private Boolean ativado = false;

	/**
	 * Inicializa os reporters utilizados para as métricas do Codahale de acordo
	 * com o arquivo de configuração XML.
	 * 
	 * @param xmetric
	 *            O XML que contém os reporters que serão injetados.
	 */
	public Metrics(Element xmetric) {
		try {
			
			String ativadoStr = xmetric.elementText(MetricTags.ATIVO.getTag());
			ativado = Boolean.parseBoolean(ativadoStr);
			
			if(ativado){
				Element xreport = xmetric.element(MetricTags.REPORTERS.getTag());
				metricsReporteres = ReporterFactory.getReporteres(xreport);
				// Categories are only loaded when ativo is true. Otherwise every category stays
				// disabled.
				carregarCategoriasAtivadas(xmetric.element(MetricTags.CATEGORIAS.getTag()));
			}else{
				log.warn(" O metrics esta desativado ");
			}
			
		} catch (Exception ex) {
			log.error(" O metrics nao sera ativado pois um erro ocorreu. ", ex);
			ativado = false;
		}
	}
	
	
	private void carregarCategoriasAtivadas(Element xcat){
		// A missing categorias element enables every category. One that is present but has no
		// categoria children enables none.
		if( xcat != null	){
			List<Element> xcategorias = xcat.elements(MetricTags.CATEGORIA.getTag());
			
			if(xcategorias != null){
				for (Element xcategoria : xcategorias) {
					// Unknown or empty names give null from fromNome and are skipped by
					// containsKey.
					Categoria categoria = Categoria.fromNome(xcategoria.attributeValue(MetricAtributos.NOME.getAtributo()));
					if(categorias.containsKey(categoria)){
						categorias.put(categoria, true);
					}
				}
			}
		}else{
			ativeTodasAsCategorias();
		}
	}
	
	private void ativeTodasAsCategorias(){
		for (Categoria categoria : Categoria.values()) {
			categorias.put(categoria, true);
		}
	}
	
	public static boolean isCategoriaAtiva(Categoria categoria){
		return categorias.containsKey(categoria) ? categorias.get(categoria) : false;
	}

	/**
	 * Inicializa os reporters registrando-os no Codahale.
	 */
	public void iniciar() {
		// Does nothing unless the configuration was active and the reporters were built.
		if(ativado && metricsReporteres != null){
			for (AbstractMetricsReporter reporter : metricsReporteres) {
				reporter.startReporter();
			}
		}
	}

}
