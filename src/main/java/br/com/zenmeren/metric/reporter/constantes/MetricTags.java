/*
 * Element names of the reporter XML; ReporterFactory reads the reporter and classe elements
 * through getTag.
 */
package br.com.zenmeren.metric.reporter.constantes;

public enum MetricTags {
	ATIVO("ativo"),
	REPORTERS("reporters"),
	REPORTER("reporter"),
	ID("id"),
	PROPRIEDADE("propriedade"),
	CLASSE("classe"),
	CATEGORIAS("categorias"),
	CATEGORIA("categoria");

	private String tag;

	private MetricTags(String tag) {
		this.tag = tag;
	}

	public String getTag() {
		return tag;
	}

}
