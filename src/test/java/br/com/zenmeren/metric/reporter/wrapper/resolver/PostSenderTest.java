package br.com.zenmeren.metric.reporter.wrapper.resolver;

import static org.junit.Assert.assertTrue;

import br.com.zenmeren.metric.Configuracoes;
import br.com.zenmeren.metric.Servico;

import org.junit.Test;

import stubs.InfluxDbSubstituto;

public class PostSenderTest {

	@Test
	public void repassaAoServidorRemotoOQueChegaAoLocal() throws Exception {
		int remota = Configuracoes.portaLivre();
		InfluxDbSubstituto.iniciar(remota);
		Configuracoes.metrics("true", "", Configuracoes.grafana(remota, "tratador-de-metricas", PostSender.class.getName(),
				"servidor-local", "localhost", "porta-local", String.valueOf(Configuracoes.portaLivre()),
				"tamanho-maximo", "0", "separador-de-url", "#URL#")).iniciar();
		new Servico().consultar();

		assertTrue(Configuracoes.esperar(() -> Configuracoes.temSerieComContagem(remota, 1)));
	}
}
