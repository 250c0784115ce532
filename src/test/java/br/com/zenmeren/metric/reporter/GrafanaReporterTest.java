/*
 * Checks that when the tratador-de-metricas class fails to load, the Grafana reporter still posts
 * the series straight to the InfluxDbSubstituto server on the remote port, with a count of 2.
 */
package br.com.zenmeren.metric.reporter;

import static org.junit.Assert.assertTrue;

import br.com.zenmeren.metric.Configuracoes;
import br.com.zenmeren.metric.Servico;

import org.junit.Test;

import stubs.InfluxDbSubstituto;

public class GrafanaReporterTest {

	@Test
	public void semTratadorEnviaDiretoAoServidorRemoto() throws Exception {
		int remota = Configuracoes.portaLivre();
		InfluxDbSubstituto.iniciar(remota);
		Configuracoes.metrics("true", "", Configuracoes.grafana(remota, "tratador-de-metricas", "nao.Existe")).iniciar();
		new Servico().consultar();
		new Servico().consultar();

		assertTrue(Configuracoes.esperar(() -> Configuracoes.temSerieComContagem(remota, 2)));
	}
}
