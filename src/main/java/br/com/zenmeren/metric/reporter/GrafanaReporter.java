package br.com.zenmeren.metric.reporter;

import br.com.zenmeren.metric.reporter.constantes.MetricChaves;
import br.com.zenmeren.metric.reporter.wrapper.InfluxDbServer;
import br.com.zenmeren.metric.reporter.wrapper.resolver.InfluxDbStorageService;
import br.com.zenmeren.metric.reporter.wrapper.resolver.URLHolder;

import com.codahale.metrics.MetricFilter;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import metrics_influxdb.InfluxdbHttp;
import metrics_influxdb.InfluxdbReporter;

import org.apache.log4j.Logger;

/**
 * Logger responsável por popular o grafana através do Influx DB. Primeiro
 * tenta iniciar um servidor local de virtualização do InfluxDB, usando o
 * tratador de métricas cuja classe é definida nas propriedades XML; caso isso
 * falhe, utiliza o servidor e a porta remotos definidos nas propriedades.
 * 
 */
public class GrafanaReporter extends GraphReporter {

	private static final Logger LOG = Logger.getLogger(GrafanaReporter.class);
	
	private String servidor;

	/**
	 * Filled by carregarDadosDoInfluxDBLocal or carregarDadosDoInfluxDBRemoto. It must be set
	 * before getInflux is called.
	 */
	private Integer porta;

	/**
	 * Inicia o logger, conectando ao InfluxDB local ou, em caso de falha, ao
	 * InfluxDB remoto definido no arquivo XML.
	 * 
	 */
	@Override
	public void startReporter() {
		LOG.info("Iniciando o Grafana Reporter...");
		
		// Has to run first because it decides, and stores, the server and port used by getInflux.
		// A missing or non-numeric remote port is logged and leaves the port null, so getInflux
		// returns null.
		instanciarInfluxDBLocal();
		
		LOG.info("Conectando InfluxDB...");
		InfluxdbHttp influxdb = this.getInflux();
		
		// A null here means the connection failed, and the reporter is silently not started.
		if(influxdb != null){
			LOG.info("InfluxDB conectado!");
			// With PREFIXO "app." and CLIENTE "loja1" the prefix is "app.loja1". A missing PREFIXO
			// becomes the text "null", giving "nullloja1".
			String cliente = new StringBuilder(String.valueOf(propriedades
					.get(MetricChaves.PREFIXO.getChave()))).append(
							propriedades.get(MetricChaves.CLIENTE.getChave()))
					.toString();
			
			InfluxdbReporter reporter = InfluxdbReporter
					.forRegistry(registroDeMetricas).prefixedWith(cliente)
					.convertRatesTo(TimeUnit.SECONDS)
					.convertDurationsTo(TimeUnit.MILLISECONDS)
					.filter(MetricFilter.ALL).build(influxdb);
					carregarFrequencia();
					reporter.start(frequencia, unidadeDeTempo);
					LOG.info("O GrafanaReporter foi inciado!");
		}
	}
	

	@SuppressWarnings("unchecked")
	private void instanciarInfluxDBLocal() {
		try {
			LOG.info("Iniciando o servico de tratamento de metricas pela virtualizacao do InfluxDB...");
			// The class named by the tratador property must have a public constructor taking a
			// Map. It receives the whole property map.
			Constructor<InfluxDbStorageService> construtorDoTratador = (Constructor<InfluxDbStorageService>) Class
					.forName((String) propriedades.get(MetricChaves.TRATADOR_DE_METRICAS.getChave())).getConstructor(
							Map.class);

			InfluxDbStorageService tratadorDeUrl = construtorDoTratador
					.newInstance(propriedades);

			URLHolder urlHolder = new URLHolder(tratadorDeUrl, propriedades);
			
			// Inicializar o servidor para acessar a instancia Local do InfluxDB
			String servidor = (String) propriedades.get(MetricChaves.SERVIDOR_LOCAL.getChave());
			// A missing or non-numeric local port throws here, before the server starts, and falls
			// through to the remote settings.
			Integer porta = Integer.parseInt((String) propriedades.get(MetricChaves.PORTA_LOCAL.getChave()));
			
			// The local server and port are stored only after the server starts, so any earlier
			// failure leaves the remote settings in place.
			new InfluxDbServer(servidor, porta, urlHolder).start();
			
			carregarDadosDoInfluxDBLocal();
			
			LOG.info("Servico de tratamento de metricas iniciado.");
		} catch (NoSuchMethodException e) {
			LOG.error("O construtor nao existe.", e);
			carregarDadosDoInfluxDBRemoto();
		} catch (SecurityException e) {
			LOG.error("Erro de seguranca, a Classe nao pode ser instanciada via reflection.", e);
			carregarDadosDoInfluxDBRemoto();
		} catch (ClassNotFoundException e) {
			LOG.error("Tratador nao encontrado.", e);
			carregarDadosDoInfluxDBRemoto();
		} catch (InstantiationException e) {
			LOG.error("A instanciacao falhou.", e);
			carregarDadosDoInfluxDBRemoto();
		} catch (IllegalAccessException e) {
			LOG.error("Acesso ilegal a classe.", e);
			carregarDadosDoInfluxDBRemoto();
		} catch (IllegalArgumentException e) {
			LOG.error("O argumento utilizado na instanciacao e invalido.", e);
			carregarDadosDoInfluxDBRemoto();
		} catch (InvocationTargetException e) {
			LOG.error("Erro ao invokar o metodo.", e);
			carregarDadosDoInfluxDBRemoto();
		} catch (IOException e) {
			LOG.error("Erro ao iniciar o servidor de virtualizacao do InfluxDb", e);
			carregarDadosDoInfluxDBRemoto();
		} catch (Exception ex) {
			LOG.error("Erro desconhecido ao tentar instanciar o Influx Local", ex);
			carregarDadosDoInfluxDBRemoto();
		} 
	}

	/**
	 * Cria o {@code Influxdb} com o servidor e a porta carregados e com o
	 * banco, usuário e senha definidos no arquivo XML.
	 * 
	 * @return O {@code Influxdb} iniciado, ou {@code null} em caso de erro.
	 */
	private InfluxdbHttp getInflux() {
		
		String banco = (String) propriedades.get(MetricChaves.BANCO.getChave());
		String usuario = (String) propriedades.get(MetricChaves.USUARIO.getChave());
		String senha = (String) propriedades.get(MetricChaves.SENHA.getChave());
		
		
		 try {
		
			 // Any exception building the connection is logged and turned into null.
			 return new InfluxdbHttp(this.servidor, this.porta, banco, usuario, senha,
						TimeUnit.MILLISECONDS);
		 } catch (Exception e) {
			 LOG.warn("O GrafanaReporter não foi iniciado porque não está configurado corretamente. - A CONEXAO COM O BANCO NAO FOI ESTABELECIDA PELO REPORTER!", e);
			 return null;
		 } 
		
	}

	
	
	private void carregarDadosDoInfluxDBLocal() {
		this.servidor = (String) propriedades.get(MetricChaves.SERVIDOR_LOCAL.getChave());
		this.porta = Integer.parseInt((String) propriedades.get(MetricChaves.PORTA_LOCAL.getChave()));		
	}
	
	private void carregarDadosDoInfluxDBRemoto() {
		this.servidor = (String) propriedades.get(MetricChaves.SERVIDOR_REMOTO.getChave());
		try {
			this.porta = Integer.parseInt((String) propriedades.get(MetricChaves.PORTA_REMOTA.getChave()));
		} catch (NumberFormatException e) {
			LOG.error("A porta remota do InfluxDB nao e um numero.", e);
		}
	}
	
	
}
