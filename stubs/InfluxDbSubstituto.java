/*
 * Substituto (stand-in) de um servidor InfluxDB 0.8, para os testes e o exemplo: não é o InfluxDB.
 * Guarda em memória as séries recebidas por POST em /db/<banco>/series e as devolve, em JSON, no GET
 * do mesmo caminho. Uso: java stubs/InfluxDbSubstituto.java <porta>
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InfluxDbSubstituto implements HttpHandler {

	private static final Pattern CAMINHO = Pattern.compile("/db/([^/]+)/series");
	private static final Pattern NOME = Pattern.compile("\"name\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");

	private final Map<String, List<String>> seriesPorBanco = new ConcurrentHashMap<>();

	public static void main(String[] args) throws IOException {
		iniciar(Integer.parseInt(args[0]));
		System.out.println("Substituto do InfluxDB ouvindo na porta " + args[0]);
	}

	public static HttpServer iniciar(int porta) throws IOException {
		HttpServer servidor = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), porta), 0);
		servidor.createContext("/db/", new InfluxDbSubstituto());
		servidor.start();
		return servidor;
	}

	@Override
	public void handle(HttpExchange troca) throws IOException {
		Matcher caminho = CAMINHO.matcher(troca.getRequestURI().getPath());
		byte[] resposta = new byte[0];
		int codigo = 200;

		if (!caminho.matches()) {
			codigo = 404;
		} else if ("POST".equals(troca.getRequestMethod())) {
			// The body is stored without reading the u and p parameters or checking that the
			// database exists, so any user, password and database name are accepted here, unlike
			// InfluxDB 0.8, which checks them.
			String corpo = new String(troca.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
			if (corpo.startsWith("[")) {
				guardar(caminho.group(1), separarSeries(corpo));
			} else {
				codigo = 400;
			}
		} else if ("GET".equals(troca.getRequestMethod())) {
			// A GET ignores the query string and returns every series stored for the database,
			// whereas InfluxDB 0.8 runs the query given in its q parameter.
			List<String> series = seriesPorBanco.getOrDefault(caminho.group(1), new ArrayList<>());
			resposta = ("[" + String.join(",", series) + "]").getBytes(StandardCharsets.UTF_8);
		} else {
			codigo = 405;
		}

		troca.sendResponseHeaders(codigo, resposta.length == 0 ? -1 : resposta.length);
		try (OutputStream corpo = troca.getResponseBody()) {
			corpo.write(resposta);
		}
	}

	private void guardar(String banco, List<String> series) {
		List<String> guardadas = seriesPorBanco.computeIfAbsent(banco, b -> new CopyOnWriteArrayList<>());
		for (String serie : series) {
			guardadas.add(serie);
			Matcher nome = NOME.matcher(serie);
			System.out.println("Serie guardada em " + banco + ": " + (nome.find() ? nome.group(1) : "(sem nome)"));
		}
	}

	/**
	 * Separa a lista JSON nos objetos do primeiro nível, cada um uma série.
	 */
	private static List<String> separarSeries(String json) {
		List<String> series = new ArrayList<>();
		int profundidade = 0;
		int inicio = 0;
		boolean emTexto = false;
		for (int i = 0; i < json.length(); i++) {
			char c = json.charAt(i);
			if (emTexto) {
				if (c == '\\') {
					i++;
				} else if (c == '"') {
					emTexto = false;
				}
			} else if (c == '"') {
				emTexto = true;
			} else if (c == '{' && profundidade++ == 0) {
				inicio = i;
			} else if (c == '}' && --profundidade == 0) {
				series.add(json.substring(inicio, i + 1));
			}
		}
		return series;
	}
}
