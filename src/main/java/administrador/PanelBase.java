/*
 * Contract for panels that react to gaining focus, losing focus and being closed.
 */
package administrador;

public interface PanelBase {

	public void recibirFoco();
	public void perderFoco();
	public void cerrar();
	
}
