package cargador;

/**
 * Stand-in for the loader's interface: the client that the loader starts once it is up to date.
 */
public interface ILanzable {

	public void lanzaCliente();
}
