package br.com.zenmeren.metric.reporter.wrapper.resolver;

import java.util.List;

/**
 * Interface da estratégia de tratamento das métricas que chegam no servidor virtual implementado por
 * {@link InfluxDbServer}.
 */
public interface InfluxDbStorageService {

    /**
     * Método que faz o tratamento dos dados que chegam ao {@link InfluxDbServer}.
     * 
     * @param conteudos uma {@link List} de {@link String} com as URLs que devem ser destinadas ao InfluxDb, assim como
     *        estão configuradas no servidor local.
     */
    void tratarContents(List<String> conteudos);

}
