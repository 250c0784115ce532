/*
 * Forwards captured requests to a remote server. Each stored string is split back into URL and
 * body, the local host and port in the URL are swapped for the remote ones, and the body is sent
 * as a POST. Failures are logged per entry, so one lost metric does not stop the rest.
 */
package br.com.zenmeren.metric.reporter.wrapper.resolver;

import br.com.zenmeren.metric.reporter.constantes.MetricChaves;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Implementação que dispara um POST com a métrica para o servidor do InfluxDb.
 */
public class PostSender implements InfluxDbStorageService {

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final Logger LOG = Logger.getLogger(PostSender.class);

    private String servidorRemoto;
    private String portaRemota;
    private String servidorLocal;
    private String portaLocal;
    private String separadorDeUrl;

    public PostSender(Map<String, Object> propriedades) {
        this.servidorRemoto = (String) propriedades.get(MetricChaves.SERVIDOR_REMOTO.getChave());
        this.portaRemota = (String) propriedades.get(MetricChaves.PORTA_REMOTA.getChave());
        this.servidorLocal = (String) propriedades.get(MetricChaves.SERVIDOR_LOCAL.getChave());
        this.portaLocal = (String) propriedades.get(MetricChaves.PORTA_LOCAL.getChave());
        this.separadorDeUrl = (String) propriedades.get(MetricChaves.SEPARADOR_DE_URL.getChave());
    }

    @Override
    public void tratarContents(List<String> contents) {
        for (String content : contents) {
            // split reads the separator as a regular expression, and the limit of 2 cuts only at
            // its first match, so the body may itself contain the separator.
            String[] conteudoSeparado = content.split(separadorDeUrl, 2);

            String url = conteudoSeparado[0].replace(servidorLocal, servidorRemoto);
            // replace swaps every literal occurrence, so a port string that also appears elsewhere
            // in the URL is changed there too.
            url = url.replace(portaLocal, portaRemota);

            byte[] contentByteArray = conteudoSeparado[1].getBytes(UTF_8);

            URL urlDeConexao = null;
            HttpURLConnection con = null;

            try {
                urlDeConexao = new URL(url);
                con = (HttpURLConnection) urlDeConexao.openConnection();

                con.setRequestMethod("POST");
                con.setDoOutput(true);

                OutputStream wr = con.getOutputStream();

                wr.write(contentByteArray);

                wr.flush();
                wr.close();
            } catch (Exception e) {
                LOG.error("Perdi uma metrica.", e);
            } finally {
                try {
                    // Asking for the input stream makes the connection wait for the server's reply
                    // before the stream is closed.
                    if (con != null && con.getInputStream() != null) {
                        con.getInputStream().close();
                    }
                } catch (IOException e) {
                    LOG.trace("Erro ao fechar conexão com Influx.", e);
                }
            }
        }
    }

}
