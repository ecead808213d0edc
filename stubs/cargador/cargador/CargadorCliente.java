package cargador;

/**
 * Stand-in for the maker's separate loader, which brings the newest client jar from the server
 * before it launches the client. This one downloads nothing: it launches the client at once.
 */
public class CargadorCliente {

	private final ILanzable lanzable;

	public CargadorCliente(Configuracion conf, ILanzable lanzable) {
		this.lanzable = lanzable;
	}

	public void lanzar(String argumentos) {
		lanzable.lanzaCliente();
	}
}
