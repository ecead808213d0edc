/*
 * Listener called with a cell-click event for a grid.
 */
package javax.swing.grid;

import java.util.EventListener;

public interface CeldaPulsadaListener extends EventListener {

    public void celdaPulsada(CeldaPulsadaEvent evt);
}
