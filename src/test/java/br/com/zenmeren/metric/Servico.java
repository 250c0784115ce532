/*
 * Holds the annotated methods that the aspect weaves for the tests: an instance and a static
 * method, a derived and a given name, and one category that tests leave disabled.
 */
package br.com.zenmeren.metric;

import br.com.zenmeren.metric.categoria.Categoria;

/**
 * Classe de teste tecida pelo aspecto: cada método anotado é cronometrado.
 */
public class Servico {

	public static final String CONSULTA = Servico.class.getName() + ".consulta.clientes";

	@Metric(categoria = Categoria.IO)
	public void gravar(String texto, int vezes) {
	}

	@Metric(nome = " consulta.clientes ", categoria = Categoria.BANCO)
	public void consultar() {
	}

	@Metric(categoria = Categoria.BANCO)
	public static void contar() {
	}

	@Metric(categoria = Categoria.ENFILEIRAMENTO)
	public void enfileirar() {
	}
}
