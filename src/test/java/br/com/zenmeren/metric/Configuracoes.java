package br.com.zenmeren.metric;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Arrays;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.regex.Pattern;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Monta o XML de configuração do Metrics para os testes e espera pelos reporters.
 */
public final class Configuracoes {

	private Configuracoes() {
	}

	public static Metrics metrics(String ativo, String categorias, String... reporters) throws Exception {
		StringBuilder xml = new StringBuilder("<metric><ativo>").append(ativo).append("</ativo>").append(categorias);
		if (reporters.length > 0) {
			xml.append("<reporters>").append(String.join("", reporters)).append("</reporters>");
		}
		Element xmetric = DocumentHelper.parseText(xml.append("</metric>").toString()).getRootElement();
		return new Metrics(xmetric);
	}

	/**
	 * Um reporter com a classe dada e as propriedades em pares chave, valor; frequência de um segundo.
	 */
	public static String reporter(String classe, String... chavesEValores) {
		StringBuilder xml = new StringBuilder("<reporter><classe>").append(classe).append("</classe>");
		xml.append(propriedade("frequencia", "1")).append(propriedade("unidade-de-tempo", "SEGUNDOS"));
		for (int i = 0; i < chavesEValores.length; i += 2) {
			xml.append(propriedade(chavesEValores[i], chavesEValores[i + 1]));
		}
		return xml.append("</reporter>").toString();
	}

	public static String csv(File diretorio) {
		return reporter("br.com.zenmeren.metric.reporter.CSVReporter", "diretorio", diretorio.getPath());
	}

	/**
	 * Um GrafanaReporter com o InfluxDB remoto na porta dada, banco "metricas", e as demais propriedades.
	 */
	public static String grafana(int portaRemota, String... chavesEValores) {
		String[] remoto = { "servidor-remoto", "127.0.0.1", "porta-remota", String.valueOf(portaRemota),
				"nome-do-banco", "metricas", "usuario", "root", "senha", "root", "prefixo", "app.", "cliente", "loja1" };
		String[] todas = Arrays.copyOf(remoto, remoto.length + chavesEValores.length);
		System.arraycopy(chavesEValores, 0, todas, remoto.length, chavesEValores.length);
		return reporter("br.com.zenmeren.metric.reporter.GrafanaReporter", todas);
	}

	/**
	 * Se o substituto do InfluxDB na porta dada guarda a série do timer de Servico.consultar com a contagem dada.
	 */
	public static boolean temSerieComContagem(int porta, int contagem) throws IOException {
		URL url = new URL("http://127.0.0.1:" + porta + "/db/metricas/series");
		Pattern serie = Pattern.compile(Pattern.quote("\"name\":\"app.loja1." + Servico.CONSULTA + ".timer\"")
				+ ",\"columns\":\\[[^\\]]*\\],\"points\":\\[\\[\\d+," + contagem + ",");
		try (Scanner leitor = new Scanner(url.openStream(), "UTF-8")) {
			return serie.matcher(leitor.useDelimiter("\\A").next()).find();
		}
	}

	private static String propriedade(String chave, String valor) {
		return "<propriedade chave=\"" + chave + "\" valor=\"" + valor + "\"/>";
	}

	public static int portaLivre() throws IOException {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/**
	 * Repete a condição até que ela seja verdadeira ou passem 15 segundos.
	 */
	public static boolean esperar(Callable<Boolean> condicao) throws InterruptedException {
		long limite = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < limite) {
			try {
				if (condicao.call()) {
					return true;
				}
			} catch (Exception ainda) {
				// ainda não está pronto
			}
			Thread.sleep(200);
		}
		return false;
	}
}
