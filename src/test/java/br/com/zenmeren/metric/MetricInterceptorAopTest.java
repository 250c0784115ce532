package br.com.zenmeren.metric;

import static org.junit.Assert.assertEquals;

import br.com.zenmeren.util.MetricRegistryHolder;

import com.codahale.metrics.Timer;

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

		SortedMap<String, Timer> timers = MetricRegistryHolder.getRegistry().getTimers();
		assertEquals(2, timers.get(Servico.class.getName() + ".Servico_gravar_String_int_DISCO").getCount());
		assertEquals(1, timers.get(Servico.CONSULTA).getCount());
		// enfileirar é da categoria fila, que não está ativa
		assertEquals(2, timers.size());
	}
}
