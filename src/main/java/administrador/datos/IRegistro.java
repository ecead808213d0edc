package administrador.datos;

//Interfáz para utilizar la clase ColeccionRegistros

public interface IRegistro
{
	public String getId();

	/**
	 * When a collection's filter is on, disconnected records are left out of its counts and
	 * positions.
	 */
	public boolean estaDesconectado();
	
}
