/*
 * Checks when URLHolder passes received contents to its handler. Contents are held while below
 * tamanho-maximo, handed on at once when the limit is 0, and delivered exactly once when many
 * threads add at the same time.
 */
package br.com.zenmeren.metric.reporter.wrapper.resolver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class URLHolderTest {

	@Test
	public void guardaEmMemoriaAbaixoDoTamanhoMaximo() {
		Map<String, Object> propriedades = new HashMap<>();
		propriedades.put("tamanho-maximo", "1");
		List<String> tratados = new ArrayList<>();
		URLHolder holder = new URLHolder(conteudos -> tratados.addAll(conteudos), propriedades);

		holder.adicionarContent("http://localhost:8086/db/metricas/series?u=root#URL#[]");

		// With a limit of 1, the single content stays in memory, so the handler has not run yet.
		assertTrue(tratados.isEmpty());
	}

	@Test
	public void entregaCadaConteudoUmaVezComRequisicoesSimultaneas() throws Exception {
		Map<String, Object> propriedades = new HashMap<>();
		propriedades.put("tamanho-maximo", "0");
		List<String> tratados = Collections.synchronizedList(new ArrayList<>());
		URLHolder holder = new URLHolder(conteudos -> {
			for (String conteudo : conteudos) {
				tratados.add(conteudo);
				// The yield widens the window in which another thread can add while a batch is
				// being handled, which exposes lost or doubled deliveries.
				Thread.yield();
			}
		}, propriedades);

		ExecutorService requisicoes = Executors.newFixedThreadPool(4);
		for (int i = 0; i < 400; i++) {
			String conteudo = "conteudo-" + i;
			// 400 adds spread over 4 threads make adds run at the same time as handling.
			requisicoes.execute(() -> holder.adicionarContent(conteudo));
		}
		requisicoes.shutdown();
		assertTrue(requisicoes.awaitTermination(30, TimeUnit.SECONDS));

		// The distinct count catches lost contents, and the plain count on the next line catches
		// contents handled twice.
		assertEquals(400, tratados.stream().filter(conteudo -> conteudo.startsWith("conteudo-")).distinct().count());
		assertEquals(400, tratados.stream().filter(conteudo -> conteudo.startsWith("conteudo-")).count());
	}
}
