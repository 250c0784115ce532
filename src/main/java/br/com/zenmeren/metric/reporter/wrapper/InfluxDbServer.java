/*
 * Runs a small HTTP endpoint with the Simple framework that captures each incoming request instead
 * of answering it with data. The constructor wires this container into a ContainerServer and a
 * SocketConnection but binds nothing, so start must be called before it listens on the address.
 * Every request becomes one string of URL, separator and body, which goes to the shared URLHolder.
 * URLHolder later hands the collected strings to a storage strategy.
 */
package br.com.zenmeren.metric.reporter.wrapper;

import br.com.zenmeren.metric.reporter.wrapper.resolver.URLHolder;

import java.io.IOException;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.SocketAddress;

import org.apache.log4j.Logger;
import org.simpleframework.http.Request;
import org.simpleframework.http.Response;
import org.simpleframework.http.core.Container;
import org.simpleframework.http.core.ContainerServer;
import org.simpleframework.transport.Server;
import org.simpleframework.transport.connect.Connection;
import org.simpleframework.transport.connect.SocketConnection;

/**
 * "Servidor virtual" para a comunicação das métricas com o InfluxDb. <br/>
 * <p>
 * Esta classe implementa o {@link Container} da biblioteca Simple Framework, abrindo um "socket" na porta configurada e
 * repassando cada requisição recebida (URL e conteúdo) para o {@link URLHolder}.
 * </p>
 */
public class InfluxDbServer implements Container {

    private static final Logger LOG = Logger.getLogger(InfluxDbServer.class);

    private String IP;
    private int porta;

    private Connection connection;
    private SocketAddress address;
    private Server server;

    private URLHolder urlHolder;

    public InfluxDbServer(String IP, int porta, URLHolder urlHolder) throws IOException {
        this.IP = IP;
        this.porta = porta;
        this.urlHolder = urlHolder;
        this.server = new ContainerServer(this);
        this.connection = new SocketConnection(server);
        // A null IP makes the socket address listen on the given port across all local interfaces.
        this.address = IP == null ? new InetSocketAddress(porta) : new InetSocketAddress(IP, porta);
    }

    public void start() throws IOException {
        LOG.info("Iniciando servidor interno do InfluxDB...");

        connection.connect(address);

        LOG.info("Servidor interno do InfluxDB iniciado!");
    }

    @Override
    public void handle(Request request, Response response) {
        PrintStream body = null;
        try {
            body = response.getPrintStream();

            String conteudo = "http://" + IP + ":" + porta + request.getTarget() + urlHolder.getSeparadorDeUrl() + request.getContent();
            urlHolder.adicionarContent(conteudo);
        } catch (IOException e) {
            LOG.error("Erro no servidor virtual do InfluxDb.", e);
        } finally {
            if (body != null) {
                body.close();
            }
        }

        response.setCode(200);
    }

    @Override
    protected void finalize() throws Throwable {
        connection.close();
        super.finalize();
    }

}
