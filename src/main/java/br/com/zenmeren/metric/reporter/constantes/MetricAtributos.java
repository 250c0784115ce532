/*
 * Fixed attribute names, each exposed as its string through getAtributo, for reading metric
 * configuration entries.
 */
package br.com.zenmeren.metric.reporter.constantes;

public enum MetricAtributos {
	CHAVE("chave"),
	VALOR("valor"),
	NOME("nome");

	private String atributo;

	private MetricAtributos(String atributo) {
		this.atributo = atributo;
	}

	public String getAtributo() {
		return atributo;
	}

}
