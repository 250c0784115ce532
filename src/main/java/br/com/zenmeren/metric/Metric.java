package br.com.zenmeren.metric;

import br.com.zenmeren.metric.categoria.Categoria;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A annotation {@code Metric} é responsável por descobrir onde instrumentar o
 * código para efetuar as métricas do aplicativo. Com ela também é possível
 * definir a categoria a que a métrica pertence e também criar métricas
 * customizadas referenciado nas anotações o nome da métrica customizada.
 * 
 * @see {@code MetricInterceptorAop}
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Metric {
	
	
	/**
	 * O nome da métrica, um ID utilizado para descobrir a métrica no grafana
	 * para geração dos gráficos. Caso esse parametro não seja definido,
	 * automaticamente a biblioteca gera um nome com base no nome da classe,
	 * método, as Classes dos parametros do método e a categoria.
	 * <p>
	 * Exemplo: Usuario_getSomething_Address_ESPECIAL
	 * </p>
	 * 
	 * @return Nome da métrica.
	 */
	String nome() default "";
	
	
	/**
	 * A categoria em que a métrica pertence para que seja possível monitorar o
	 * desempenho do banco, do disco, enfileiramento, etc. Um Metric pertencente
	 * a uma categoria também permite definir quais as métricas serão aplicadas
	 * ao programa em produção através da configuração no arquivo XML.
	 * 
	 * @return Categoria que pertence.
	 */
	Categoria categoria() default Categoria.ESPECIAL;
}
