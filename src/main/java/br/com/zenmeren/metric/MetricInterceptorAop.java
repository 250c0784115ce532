package br.com.zenmeren.metric;

import br.com.zenmeren.metric.categoria.Categoria;
import br.com.zenmeren.util.MetricRegistryHolder;

import com.codahale.metrics.Timer;
import com.codahale.metrics.Timer.Context;

import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.ConcurrentHashMap;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;

/**
 * Um interceptador que irá descobrir os métodos que possuem a annotation
 * {@code Metric} e aplicar o interceptador de análise do tempo de execução.
 * 
 * <p>
 * Os métodos que possuem a anotação {@code Metric} possuem seu tempo de
 * execução contado e registrado pela biblioteca Codahale.
 * </p>
 * 
 */
@Aspect
public class MetricInterceptorAop {
	
	/**
	 * Joins the parts of generated metric names and of the context key. For a call on thread 17
	 * the key is the signature text followed by "_17".
	 */
	private final static String SEPARADOR = "_";

	
	/**
	 * Mapa de pilhas de contextos indexado pela assinatura do método e pelo id da thread,
	 * isolando a análise de desempenho de cada thread para evitar que alguma
	 * outra thread possa distorcer o tempo do método.
	 */
	private final ConcurrentHashMap<String, Deque<Context>> contextos = new ConcurrentHashMap<>();


	/**
	 * O Ponto de Corte que intercepta os métodos que possuem a annotation
	 * {@code Metric}.
	 * 
	 * @param metric que o método possui.
	 */
	@Pointcut("execution(* *(..)) && @annotation(metric)")
	public void possuiAnotacao(Metric metric) {
	}

	/**
	 * Inicia o cronômetro para a análise do tempo de execução do método
	 * interceptado.
	 * 
	 * @param jp
	 *            {@code JoinPoint} que contém os dados do método
	 *            interceptado que será utilizado para rotular a métrica.
	 * @param metric
	 *            A annotation {@code Metric} para descobrir a categoria e o nome
	 *            da métrica customizada.
	 */
	@Before(value = "possuiAnotacao(metric)")
	public void iniciarAnaliseDePerformance(JoinPoint jp, Metric metric) {
		
		// The cast holds because the pointcut matches only method executions, so the signature is
		// always a MethodSignature.
		MethodSignature assinaturaDoMetodo = (MethodSignature) jp.getSignature();
		Method metodo = assinaturaDoMetodo.getMethod();
		
		Categoria categoria = metric.categoria();
		String nome = metric.nome();
		Class<?>[] tiposDosParametros = metodo.getParameterTypes();
		
		
		// Inactive categories start no timer and store no context, so the @After advice finds
		// nothing to stop for this call.
		if(Metrics.isCategoriaAtiva(categoria)) {
			Timer timer = getTimer(jp, assinaturaDoMetodo, nome, tiposDosParametros, categoria);
			Context context = timer.time();
			// The thread id in the key keeps concurrent calls of the same method on different
			// threads from overwriting each other's context. A nested call of the same method on
			// the same thread stacks its context on top of the outer one.
			contextos.computeIfAbsent(assinaturaDoMetodo + SEPARADOR + Thread.currentThread().getId(),
					chave -> new ArrayDeque<Context>()).push(context);
		}
	}


	/**
	 * With an empty name, a call to Usuario.getSomething(Address) in ESPECIAL yields
	 * "Usuario_getSomething_Address_ESPECIAL". The suffix is the uppercased category name, not the
	 * constant, so IO yields "DISCO".
	 */
	private Timer getTimer(JoinPoint jp, MethodSignature assinaturaDoMetodo, String nome, Class<?>[] tiposDosParametros,
			Categoria categoria) {
		StringBuilder nomeDaMetrica = new StringBuilder(nome);
		// A static method has no target; its declaring class takes the target's place.
		Class<?> classe = jp.getTarget() == null ? assinaturaDoMetodo.getDeclaringType() : jp.getTarget().getClass();
		
		// Monta o nome da metrica
		if (nome.trim().equals("")) {
			nomeDaMetrica.append(classe.getSimpleName() + SEPARADOR + assinaturaDoMetodo.getName());
			
			for (Class<?> clazz : tiposDosParametros) {
				nomeDaMetrica.append(SEPARADOR).append(clazz.getSimpleName());
			}
			
			nomeDaMetrica.append(SEPARADOR).append(categoria.getNome().toUpperCase());
		}

		return MetricRegistryHolder
				.newTimer(
						classe,
						nomeDaMetrica.toString().trim()); // trim para retirar o
															// possivel espaco caso a
															// anotacao seja vazia.
															// tambem para retirar
															// o espaco em brancos
															// que a
															// annotation
															// possa ter passado
	}

	/**
	 * Finaliza o cronômetro da análise do tempo de execução do método interceptado.
	 * 
	 * @param jp
	 *            {@code JoinPoint} que contém os dados do método
	 *            interceptado que será utilizado para identificar cronômetro que
	 *            foi iniciado.
	 * @param metric
	 *            A annotation {@code Metric} para identificar a métrica corespondente.
	 */
	@After(value = "possuiAnotacao(metric)")
	public void finalizarAnaliseDePerformance(JoinPoint jp, Metric metric) {

		MethodSignature assinaturaDoMetodo = (MethodSignature) jp.getSignature();
		// Must rebuild exactly the key used in iniciarAnaliseDePerformance, or the context is
		// never found. The key is removed once its last context is taken.
		String chave = assinaturaDoMetodo + SEPARADOR + Thread.currentThread().getId();
		Deque<Context> pilha = contextos.get(chave);
		Context context = pilha == null ? null : pilha.poll();
		if(pilha != null && pilha.isEmpty()) {
			contextos.remove(chave);
		}
		
		if(context != null) {
			context.stop();
		}
		
	}
	
	
	// Instância singleton do aspecto no formato esperado pelo AspectJ
	private static Throwable ajc$initFailureCause; static {try { ajc$postClinit(); }
		catch (Throwable ex) { ajc$initFailureCause = ex; }}
	public static MetricInterceptorAop ajc$perSingletonInstance;
		
	/**
	 * Runs from the static initializer. Any Throwable is kept in ajc$initFailureCause and reported
	 * by aspectOf.
	 */
	private static void ajc$postClinit(){
		ajc$perSingletonInstance = new MetricInterceptorAop(); 
	}
	/**
	 * Throws NoAspectBoundException, carrying the initialization failure, when the singleton was
	 * never created.
	 */
	public static MetricInterceptorAop aspectOf() {
		if(ajc$perSingletonInstance == null) {
			throw new NoAspectBoundException("br.com.zenmeren.metric.MetricInterceptorAop", ajc$initFailureCause);
		}
		return ajc$perSingletonInstance; 
	}
	
	public static boolean hasAspect() {
		return ajc$perSingletonInstance != null;
	}

		
	
}
