package br.com.zenmeren.metric.reporter.wrapper.resolver;

import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class URLHolderTest {

	@Test
	public void guardaEmMemoriaAbaixoDoTamanhoMaximo() {
		Map<String, Object> propriedades = new HashMap<>();
		propriedades.put("tamanho-maximo", "1");
		List<String> tratados = new ArrayList<>();
		URLHolder holder = new URLHolder(conteudos -> tratados.addAll(conteudos), propriedades);

		holder.adicionarContent("http://localhost:8086/db/metricas/series?u=root#URL#[]");

		assertTrue(tratados.isEmpty());
	}
}
