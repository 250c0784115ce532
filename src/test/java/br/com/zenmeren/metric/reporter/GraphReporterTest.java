/*
 * Checks that the Graphite reporter sends a timer's call count over a socket as a text line, with
 * the configured prefix and client placed before the metric name.
 */
package br.com.zenmeren.metric.reporter;

import static org.junit.Assert.assertTrue;

import br.com.zenmeren.metric.Configuracoes;
import br.com.zenmeren.metric.Servico;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

public class GraphReporterTest {

	@Test
	public void enviaAContagemAoGraphite() throws Exception {
		// A loopback socket on a free port receives the lines. The accept timeout keeps accept
		// from blocking without end; a timed-out accept throws, which esperar counts as not ready.
		try (ServerSocket graphite = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
			graphite.setSoTimeout(15000);
			Configuracoes.metrics("true", "", Configuracoes.reporter(GraphReporter.class.getName(),
					"servidor-remoto", "127.0.0.1", "porta-remota", String.valueOf(graphite.getLocalPort()),
					"prefixo", "app.", "cliente", "loja1")).iniciar();
			new Servico().consultar();
			new Servico().consultar();

			// Graphite text lines are "name value timestamp", so the trailing space pins the count
			// to exactly 2 rather than 20 or 21.
			String esperada = "app.loja1." + Servico.CONSULTA + ".count 2 ";
			assertTrue(Configuracoes.esperar(() -> {
				try (Socket conexao = graphite.accept();
						BufferedReader linhas = new BufferedReader(new InputStreamReader(conexao.getInputStream(), "UTF-8"))) {
					return linhas.lines().anyMatch(linha -> linha.startsWith(esperada));
				}
			}));
		}
	}
}
