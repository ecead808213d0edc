/*
 * Listener for clicks on a grid header, with its cell event.
 */
package javax.swing.grid;

import java.util.EventListener;

public interface CabeceraPulsadaListener extends EventListener {

    public void cabeceraPulsada(CeldaPulsadaEvent evt);
}
