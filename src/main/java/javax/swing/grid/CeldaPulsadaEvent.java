package javax.swing.grid;

import java.util.EventObject;

/**
 * A click on a cell (or, with row 0, on a header) of a JGrid.
 */
public class CeldaPulsadaEvent extends EventObject {

    private final int fila;
    private final int columna;

    public CeldaPulsadaEvent(Object origen, int fila, int columna) {
        super(origen);
        this.fila = fila;
        this.columna = columna;
    }

    public int getFila() {
        return fila;
    }

    public int getColumna() {
        return columna;
    }
}
