package br.com.zenmeren.metric.categoria;

/**
 * Utilizada na {@code Metric}, ela serve para definir uma categoria
 * para o método que será monitorado. O nome da categoria será utilizado para
 * gerar métricas monitoradas semelhantes. Possui as categorias de:
 * <ul>
 * <li><strong>Banco</strong> - O método será monitorado como uma transação no
 * banco de dados.</li>
 * <li><strong>IO</strong> - O método será monitorado como uma operação de I/O no
 * disco.</li>
 * <li><strong>Enfileiramento</strong> - O método será monitorado como uma
 * transação envolvendo enfileiramento.</li>
 * <li><strong>Webservice</strong> - O método será monitorado como uma transação
 * de webservice.</li>
 * <li><strong>Especial</strong> - O método não tem uma categoria definida.</li>
 * </ul>
 * 
 */
public enum Categoria {

	/**
	 * Totaliza as chamadas dos métodos envolvendo I/O do disco.
	 */
	IO("disco"),
	
	/**
	 * Totaliza as chamadas dos métodos utilizando banco de dados.
	 */
	BANCO("banco"),
	
	/**
	 * Totaliza as chamadas dos métodos utilizando enfileiramento e middleware.
	 */
	ENFILEIRAMENTO("fila"),
	
	/**
	 * Totaliza as chamadas dos métodos envolvendo chamadas de web services.
	 */
	WEBSERVICE("webservice"),
	/**
	 * Totaliza as chamadas do metodo que nao tem uma categoria definida.
	 */
	ESPECIAL("especial");

	/**
	 * O nome da Categoria para definição da métrica que acumula os dados monitorados.
	 */
	private String nome;

	/**
	 * This name is what fromNome matches against the XML and what is uppercased in generated
	 * metric names. The XML must therefore say "disco" for IO and "fila" for ENFILEIRAMENTO.
	 */
	private Categoria(String nome) {
		this.nome = nome;
	}

	/**
	 * Recebe o nome de uma categoria do tipo String e a transforma na categoria
	 * correspondente.
	 * 
	 * @param nome O nome da categoria.
	 * @return A categoria.
	 */
	public static Categoria fromNome(String nome) {
		// Null, empty and unknown names all return null. Matching is exact and case-sensitive, so
		// "Banco" matches nothing.
		if ((nome == null) || nome.equals("")) {
			return null;
		}
		for (Categoria p : Categoria.values()) {
			if (p.getNome().equals(nome)) {
				return p;
			}
		}
		return null;
	}

	/**
	 * Recupera o nome da categoria para definição da métrica.
	 * @return O nome da categoria.
	 */
	public String getNome() {
		return nome;
	}
}
