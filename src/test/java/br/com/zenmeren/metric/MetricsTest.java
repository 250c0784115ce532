/*
 * Checks how Metrics reads its configuration: which categories become active, and that no reporter
 * starts when ativo is false or when one listed reporter class fails to load.
 */
package br.com.zenmeren.metric;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import br.com.zenmeren.metric.categoria.Categoria;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MetricsTest {

	@Rule
	public TemporaryFolder pasta = new TemporaryFolder();

	@Test
	public void ativaAsCategoriasListadasOuTodas() throws Exception {
		// Building Metrics is enough to set what the static isCategoriaAtiva reads, without
		// calling iniciar; IO is enabled by the name "disco".
		Configuracoes.metrics("true", "<categorias><categoria nome=\"disco\"/><categoria nome=\"Banco\"/></categorias>");
		assertTrue(Metrics.isCategoriaAtiva(Categoria.IO));
		// o nome é comparado exatamente: "Banco" não é "banco"
		assertFalse(Metrics.isCategoriaAtiva(Categoria.BANCO));
		assertFalse(Metrics.isCategoriaAtiva(Categoria.ESPECIAL));

		// With no categorias element at all, every category is active.
		Configuracoes.metrics("true", "");
		for (Categoria categoria : Categoria.values()) {
			assertTrue(Metrics.isCategoriaAtiva(categoria));
		}
	}

	@Test
	public void desativadoNaoIniciaReporter() throws Exception {
		File diretorio = new File(pasta.getRoot(), "csv");
		// The CSV reporter creates its directory, so its absence shows that no reporter ran while
		// ativo was false.
		Configuracoes.metrics("false", "", Configuracoes.csv(diretorio)).iniciar();
		assertFalse(diretorio.exists());
	}

	@Test
	public void reporterQueNaoCarregaNaoDeixaNenhumReporter() throws Exception {
		File diretorio = new File(pasta.getRoot(), "csv");
		// The class that fails to load is listed first, and the valid CSV reporter after it does
		// not start either.
		Configuracoes.metrics("true", "<categorias/>", Configuracoes.reporter("nao.Existe"), Configuracoes.csv(diretorio)).iniciar();
		assertFalse(diretorio.exists());
	}
}
