/*
 * Checks that the aspect times each call to a @Metric method only when its category is enabled.
 * Unless a name is given, each timer is named from the class, method, parameter types and category
 * name. It also checks that no stored context is left once the calls return.
 */
package br.com.zenmeren.metric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.com.zenmeren.util.MetricRegistryHolder;

import com.codahale.metrics.Timer;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.SortedMap;

import org.junit.Test;

public class MetricInterceptorAopTest {

	@Test
	public void cronometraCadaChamadaDasCategoriasAtivas() throws Exception {
		Configuracoes.metrics("true", "<categorias><categoria nome=\"disco\"/><categoria nome=\"banco\"/></categorias>").iniciar();
		Servico servico = new Servico();

		servico.gravar("a", 1);
		servico.gravar("b", 2);
		servico.consultar();
		servico.enfileirar();
		Servico.contar();

		SortedMap<String, Timer> timers = MetricRegistryHolder.getRegistry().getTimers();
		// IO is enabled through the name "disco" and its key ends in _DISCO; the two calls to
		// gravar give a count of 2.
		assertEquals(2, timers.get(Servico.class.getName() + ".Servico_gravar_String_int_DISCO").getCount());
		// The spaces around the given name " consulta.clientes " are dropped, and the class name
		// is put before it, which gives Servico.CONSULTA.
		assertEquals(1, timers.get(Servico.CONSULTA).getCount());
		assertEquals(1, timers.get(Servico.class.getName() + ".Servico_contar_BANCO").getCount());
		// enfileirar é da categoria fila, que não está ativa
		assertEquals(3, timers.size());

		// nenhum contexto fica guardado depois que as chamadas terminam
		Field contextos = MetricInterceptorAop.class.getDeclaredField("contextos");
		contextos.setAccessible(true);
		// aspectOf returns the aspect instance; its private contextos map must be empty after
		// every timed call has finished.
		assertTrue(((Map<?, ?>) contextos.get(MetricInterceptorAop.aspectOf())).isEmpty());
	}
}
