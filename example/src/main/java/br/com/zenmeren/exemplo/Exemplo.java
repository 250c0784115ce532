package br.com.zenmeren.exemplo;

import br.com.zenmeren.metric.Metric;
import br.com.zenmeren.metric.Metrics;
import br.com.zenmeren.metric.categoria.Categoria;

import java.io.File;

import org.apache.log4j.Logger;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * Exemplo de uso da biblioteca: lê o XML de configuração dado como argumento, inicia o Metrics e
 * chama alguns métodos anotados com {@code Metric} durante alguns períodos de relatório.
 */
public class Exemplo {

	private static final Logger LOG = Logger.getLogger(Exemplo.class);

	public static void main(String[] args) throws Exception {
		Element xmetric = new SAXReader().read(new File(args[0])).getRootElement();
		new Metrics(xmetric).iniciar();

		Exemplo exemplo = new Exemplo();
		for (int i = 0; i < 10; i++) {
			exemplo.gravarPedido("pedido-" + i);
			exemplo.consultarClientes();
			Thread.sleep(500);
		}

		LOG.info("Exemplo terminado.");
		System.exit(0);
	}

	@Metric(categoria = Categoria.IO)
	public void gravarPedido(String pedido) throws InterruptedException {
		Thread.sleep(20);
	}

	@Metric(nome = "consulta.clientes", categoria = Categoria.BANCO)
	public void consultarClientes() throws InterruptedException {
		Thread.sleep(10);
	}
}
