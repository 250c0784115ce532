/*
 * Checks that URLStorer writes the requests it receives into numbered zip files at the configured
 * base path. It must pick a number not yet taken, so an earlier file stays intact. Each zip holds
 * one text entry with the same number and one request per line, each keeping the local URL, the
 * separator and the JSON body.
 */
package br.com.zenmeren.metric.reporter.wrapper.resolver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.com.zenmeren.metric.Configuracoes;
import br.com.zenmeren.metric.Servico;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class URLStorerTest {

	@Rule
	public TemporaryFolder pasta = new TemporaryFolder();

	@Test
	public void guardaAsRequisicoesEmArquivosZipSemSobrescreverOsAnteriores() throws Exception {
		File arquivo = new File(pasta.getRoot(), "zips/metricas");
		// um arquivo gravado por uma execução anterior
		File anterior = new File(arquivo.getPath() + "_1.zip");
		anterior.getParentFile().mkdirs();
		Files.write(anterior.toPath(), "anterior".getBytes("UTF-8"));
		int local = Configuracoes.portaLivre();
		// Nothing listens on the remote port; what gets stored is built from servidor-local and
		// porta-local.
		Configuracoes.metrics("true", "", Configuracoes.grafana(Configuracoes.portaLivre(),
				"tratador-de-metricas", URLStorer.class.getName(), "arquivo-de-armazenamento", arquivo.getPath(),
				"servidor-local", "localhost", "porta-local", String.valueOf(local),
				"tamanho-maximo", "0", "separador-de-url", "#URL#")).iniciar();
		new Servico().consultar();

		File zip = new File(arquivo.getPath() + "_2.zip");
		// Waiting for a nonzero length avoids opening the zip while it is still being created
		// empty.
		assertTrue(Configuracoes.esperar(() -> zip.exists() && zip.length() > 0));
		try (ZipFile arquivoZip = new ZipFile(zip)) {
			List<? extends ZipEntry> entradas = Collections.list(arquivoZip.entries());
			assertEquals(1, entradas.size());
			// The entry name takes the base file name and the zip's number, with .txt in place of
			// .zip.
			assertEquals("metricas_2.txt", entradas.get(0).getName());
			List<String> linhas = new BufferedReader(new InputStreamReader(arquivoZip.getInputStream(entradas.get(0)), "UTF-8"))
					.lines().collect(Collectors.toList());
			// Every line must be the local series URL with its credentials, then #URL#, then a
			// JSON list whose series names begin with the prefix and client, such as app.loja1.
			assertTrue(linhas.stream().allMatch(linha -> linha.startsWith("http://localhost:" + local + "/db/metricas/series?u=root&p=root")
					&& linha.contains("#URL#[{\"name\":\"app.loja1.")));
			assertTrue(linhas.stream().anyMatch(linha -> linha.contains(Servico.CONSULTA + ".timer")));
		}
		// The earlier zip keeps its bytes, so it was neither overwritten nor reused.
		assertEquals("anterior", new String(Files.readAllBytes(anterior.toPath()), "UTF-8"));
	}
}
