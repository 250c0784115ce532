/*
 * Checks that the CSV reporter writes one file per timer, named after the timer, whose rows carry
 * the call count.
 */
package br.com.zenmeren.metric.reporter;

import static org.junit.Assert.assertTrue;

import br.com.zenmeren.metric.Configuracoes;
import br.com.zenmeren.metric.Servico;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CSVReporterTest {

	@Rule
	public TemporaryFolder pasta = new TemporaryFolder();

	@Test
	public void gravaUmCsvPorTimerComAContagem() throws Exception {
		File diretorio = new File(pasta.getRoot(), "relatorios/csv");
		Configuracoes.metrics("true", "", Configuracoes.csv(diretorio)).iniciar();
		Servico servico = new Servico();
		for (int i = 0; i < 3; i++) {
			servico.consultar();
		}

		File csv = new File(diretorio, Servico.CONSULTA + ".csv");
		// The second column holds the count. The file is polled because the reporter writes once a
		// second, and reading throws until the file exists, which esperar treats as not ready.
		assertTrue(Configuracoes.esperar(() -> Files.readAllLines(csv.toPath()).stream()
				.anyMatch(linha -> linha.split(",")[1].equals("3"))));
	}
}
