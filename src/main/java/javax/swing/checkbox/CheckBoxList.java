/*
 * Keeps checked states in a BitSet by row index, apart from the list selection; the renderer draws
 * each row from it.
 */
package javax.swing.checkbox;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.BitSet;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * A list whose rows are check boxes. A click on a row checks or unchecks it.
 */
public class CheckBoxList extends JList<Object> {

    /**
     * Bits are indexed by row; any row never set reads as unchecked.
     */
    private final BitSet marcados = new BitSet();

    public CheckBoxList() {
        setCellRenderer(new MarcaRenderer());
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                int fila = locationToIndex(evt.getPoint());
                // locationToIndex returns the nearest row even for a click below the last one, so
                // the bounds test keeps such clicks from toggling it.
                if (fila >= 0 && getCellBounds(fila, fila).contains(evt.getPoint()))
                    setChecked(fila, !getChecked(fila));
            }
        });
    }

    /** New rows, all unchecked. */
    @Override
    public void setListData(Object[] datos) {
        // Cleared first, so old checks don't carry over to new rows at the same index.
        marcados.clear();
        super.setListData(datos);
    }

    public boolean getChecked(int fila) {
        return marcados.get(fila);
    }

    public void setChecked(int fila, boolean marcar) {
        marcados.set(fila, marcar);
        // The renderer reads the bit, so a repaint shows the change.
        repaint();
    }

    /**
     * One check box is reused to paint every row.
     */
    class MarcaRenderer extends JCheckBox implements ListCellRenderer<Object> {

        public Component getListCellRendererComponent(JList<?> list, Object valor, int fila,
                boolean seleccionado, boolean conFoco) {
            setText(String.valueOf(valor));
            setSelected(getChecked(fila));
            setBackground(seleccionado ? list.getSelectionBackground() : list.getBackground());
            setForeground(seleccionado ? list.getSelectionForeground() : list.getForeground());
            setFont(list.getFont());
            return this;
        }
    }
}
