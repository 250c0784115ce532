/*
 * Names the configuration keys that PostSender, URLHolder and URLStorer look up in their property
 * maps. Each constant holds the literal key string returned by getChave, and the maps are indexed
 * by that string.
 */
package br.com.zenmeren.metric.reporter.constantes;

public enum MetricChaves {
	DIRETORIO("diretorio"),
	FREQUENCIA("frequencia"),
	UNIDADE_DE_TEMPO("unidade-de-tempo"),
	SERVIDOR_REMOTO("servidor-remoto"),
	PORTA_REMOTA("porta-remota"),
	SERVIDOR_LOCAL("servidor-local"),
	PORTA_LOCAL("porta-local"),
	PREFIXO("prefixo"),
	CLIENTE("cliente"),
	BANCO("nome-do-banco"),
    USUARIO("usuario"),
    SENHA("senha"),
    TRATADOR_DE_METRICAS("tratador-de-metricas"),
    ARQUIVO("arquivo-de-armazenamento"),
    TAMANHO_MAXIMO("tamanho-maximo"),
    SEPARADOR_DE_URL("separador-de-url");

	private String chave;

	private MetricChaves(String chave) {
		this.chave = chave;
	}

	public String getChave() {
		return chave;
	}

}
