/*
 * Buffers captured request strings in one static, synchronized list shared by every instance. Once
 * the list's measured size passes a limit, it flushes the list to the configured storage strategy.
 * The flush runs in the thread that added the entry that crossed the limit.
 */
package br.com.zenmeren.metric.reporter.wrapper.resolver;

import br.com.zenmeren.metric.reporter.constantes.MetricChaves;

import com.google.caliper.memory.ObjectGraphMeasurer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class URLHolder {

    private static final Logger LOG = Logger.getLogger(URLHolder.class);
    private static final Integer UM_MB = 1024 * 1024;

    private static final List<String> CONTENTS = Collections.synchronizedList(new ArrayList<String>());

    private int tamMaxDoArquivoEmMemoria;
    private InfluxDbStorageService tratadorDeConteudo;

    private String separadorDeUrl;

    public URLHolder(InfluxDbStorageService tratador, Map<String, Object> propriedades) {
        this.tratadorDeConteudo = tratador;
        // The size key is read in megabytes; for example, "2" gives 2 × 1048576 = 2097152.
        this.tamMaxDoArquivoEmMemoria = Integer.parseInt(lerProp(propriedades, MetricChaves.TAMANHO_MAXIMO)) * UM_MB;
        this.separadorDeUrl = lerProp(propriedades, MetricChaves.SEPARADOR_DE_URL);
    }

    private String lerProp(Map<String, Object> propriedades, MetricChaves prop) {
        return (String) propriedades.get(prop.getChave());
    }

    public void adicionarContent(String content) {
        CONTENTS.add(content);

        // Quando o volume acumulado em memória passa do limite, repassa tudo ao tratador e esvazia a lista.
        // A lista fica travada até ser esvaziada, para que nada seja adicionado enquanto é tratada.
        synchronized (CONTENTS) {
            // The measure counts the primitive values reachable from the list, such as the
            // characters inside its strings, and compares that count with the limit.
            if (ObjectGraphMeasurer.measure(CONTENTS).getPrimitives().size() > tamMaxDoArquivoEmMemoria) {
                try {
                    tratadorDeConteudo.tratarContents(CONTENTS);
                } catch (Exception e) {
                    LOG.error("Erro no tratamento de conteúdos das métricas.", e);
                } finally {
                    // Clearing in finally drops the batch even when the strategy threw.
                    CONTENTS.clear();
                }
            }
        }
    }

    public String getSeparadorDeUrl() {
        return separadorDeUrl;
    }

}
