/*
 * CheckBoxList is tested entirely on the event thread by dispatching synthetic clicks at chosen
 * points. A click inside a row's bounds toggles that row, and a click below the last row changes
 * nothing. Replacing the list data clears earlier checks.
 */
package javax.swing.checkbox;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import org.junit.jupiter.api.Test;

/** The check-box list of J7 and J10: a click toggles its row, new data starts unchecked. */
class CheckBoxListTest {

    @Test
    void unClicMarcaYDesmarcaSuFilaYLosDatosNuevosEmpiezanSinMarcar() throws Exception {
        EventQueue.invokeAndWait(() -> {
            CheckBoxList lista = new CheckBoxList();
            lista.setListData(new String[] {"A", "B", "C"});
            // The size and layout give the rows real bounds, so getCellBounds returns usable
            // rectangles.
            lista.setSize(200, 200);
            lista.doLayout();
            // The clicks land two pixels inside row 1's rectangle.
            Rectangle fila1 = lista.getCellBounds(1, 1);
            clic(lista, fila1.x + 2, fila1.y + 2);
            assertFalse(lista.getChecked(0));
            assertTrue(lista.getChecked(1));
            clic(lista, fila1.x + 2, fila1.y + 2);
            assertFalse(lista.getChecked(1));
            // The point y=190 lies below the three rows of the 200-pixel list.
            clic(lista, 2, 190);
            assertFalse(lista.getChecked(2), "a click below the rows checks nothing");

            lista.setChecked(2, true);
            // Row 2 was checked just before the data was replaced, and it must come back
            // unchecked.
            lista.setListData(new String[] {"X", "Y", "Z"});
            assertFalse(lista.getChecked(2));
        });
    }

    static void clic(CheckBoxList lista, int x, int y) {
        // A single left-button MOUSE_CLICKED event is dispatched straight to the list, so no real
        // mouse or visible window is needed.
        lista.dispatchEvent(new MouseEvent(lista, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, x, y, 1, false, MouseEvent.BUTTON1));
    }
}
