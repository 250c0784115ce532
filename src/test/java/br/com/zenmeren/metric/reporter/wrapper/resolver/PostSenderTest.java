/*
 * Checks that PostSender forwards the requests it receives to the remote InfluxDbSubstituto
 * server, both through a full Metrics setup and when a batch is handed to it directly.
 */
package br.com.zenmeren.metric.reporter.wrapper.resolver;

import static org.junit.Assert.assertTrue;

import br.com.zenmeren.metric.Configuracoes;
import br.com.zenmeren.metric.Servico;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import stubs.InfluxDbSubstituto;

public class PostSenderTest {

	@Test
	public void repassaAoServidorRemotoOQueChegaAoLocal() throws Exception {
		int remota = Configuracoes.portaLivre();
		InfluxDbSubstituto.iniciar(remota);
		// With tamanho-maximo 0, each request is handed on at once instead of being held in
		// memory; the local port is only a free one.
		Configuracoes.metrics("true", "", Configuracoes.grafana(remota, "tratador-de-metricas", PostSender.class.getName(),
				"servidor-local", "localhost", "porta-local", String.valueOf(Configuracoes.portaLivre()),
				"tamanho-maximo", "0", "separador-de-url", "#URL#")).iniciar();
		new Servico().consultar();

		assertTrue(Configuracoes.esperar(() -> Configuracoes.temSerieComContagem(remota, 1)));
	}

	@Test
	public void umaRequisicaoSemConteudoNaoImpedeAsSeguintesDoLote() throws Exception {
		int remota = Configuracoes.portaLivre();
		InfluxDbSubstituto.iniciar(remota);
		Map<String, Object> propriedades = new HashMap<>();
		propriedades.put("servidor-remoto", "127.0.0.1");
		propriedades.put("porta-remota", String.valueOf(remota));
		propriedades.put("servidor-local", "localhost");
		propriedades.put("porta-local", "8087");
		propriedades.put("separador-de-url", "#URL#");
		// Each content is the local URL, then the separator, then the JSON body. The series
		// arrives at the remote port, so the host written in the URL is not where it is sent.
		String url = "http://localhost:8087/db/metricas/series?u=root&p=root#URL#";
		String serie = "[{\"name\":\"app.loja1." + Servico.CONSULTA + ".timer\",\"columns\":[\"time\",\"count\",\"max\"],\"points\":[[1,1,2]]}]";

		// The first content has nothing after the separator. The check passes only if that failure
		// does not stop the second content in the same batch.
		new PostSender(propriedades).tratarContents(Arrays.asList(url, url + serie));

		assertTrue(Configuracoes.temSerieComContagem(remota, 1));
	}
}
