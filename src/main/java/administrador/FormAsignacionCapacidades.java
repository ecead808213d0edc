/*
 * Edits one operator's per-queue capacities and registers new operators, all against a
 * PanelServidor. cargaInicial copies the panel's operators, sorted, and its queues into two lists.
 * The operator list and the operators array share their indexes, so a list selection picks the
 * record that the table model reads. Each table row is one queue, and it shows that operator's
 * marks for it. A ticked box never stores into the model: cambiaCapacidad rebuilds the queue's
 * whole capacity from the row, loads it into the operator and sends it, and the redrawn row reads
 * it back.
 */
package administrador;

import administrador.datos.DatosCapacidad;
import administrador.datos.MapaOperadores;
import administrador.datos.RegistroCola;
import administrador.utiles.Global;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

/**
 * Modal dialog where the local administrator edits an operator's capacities and substitutions,
 * queue by queue, and registers new operators. Every change is sent to the server at once.
 */
public class FormAsignacionCapacidades extends JDialog {

    /**
     * Columns 0 and 1 are text, and columns 2 to 6 are boxes; cambiaCapacidad maps a box column c
     * to marcas[c - 2].
     */
    static final String[] columnas = {"Cola", "Descripci\u00f3n", "Actual", "Permanente", "De mesa", "Favorita", "Suplente"};

    PanelServidor panel;
    ArrayList<MapaOperadores.RegistroOperador> operadores = new ArrayList<>();
    ArrayList<RegistroCola> colas = new ArrayList<>();
    MapaOperadores.RegistroOperador operador;
    ModeloCapacidades modelo = new ModeloCapacidades();

    public FormAsignacionCapacidades(PanelServidor panel) {
        super(Global.principal, "Gesti\u00f3n de capacidades", true);
        this.panel = panel;
        initComponents();
        cargaInicial();
    }

    /** Reloads the operators, sorted by name, and the queues; the selected operator stays. */
    public void cargaInicial() {
        // The code is kept before the list is rebuilt, because the old record object won't be in
        // the new list; the operator is found again by code.
        String codigo = operador == null ? null : operador.codigo;
        operadores.clear();
        for (MapaOperadores.RegistroOperador op : panel.getMapaOperadores())
            operadores.add(op);
        // The order comes from the records' own comparison.
        Collections.sort(operadores);
        colas.clear();
        // The iterator is raw, so each value is cast to RegistroCola.
        Iterator it = panel.getColeccionColas().iteradorValores();
        while (it.hasNext())
            colas.add((RegistroCola) it.next());
        // Row i shows "nombre (codigo)" of operadores.get(i), which is the index match that
        // operadorSeleccionado relies on.
        listaOperadores.setListData(operadores.stream().map(op -> op.nombre + " (" + op.codigo + ")").toArray());
        // If the remembered code is gone, no row gets selected, operador stays null and the grid
        // has no rows.
        operador = null;
        for (int i = 0; i < operadores.size(); i++)
            if (operadores.get(i).codigo.equals(codigo))
                listaOperadores.setSelectedIndex(i);
        // The row count depends on operador, so the whole table is re-read.
        refrescarGrids();
    }

    public void refrescarGrids() {
        modelo.fireTableDataChanged();
    }

    void operadorSeleccionado() {
        int i = listaOperadores.getSelectedIndex();
        // The index is -1 when the selection is cleared, and that empties the grid.
        operador = i < 0 ? null : operadores.get(i);
        refrescarGrids();
    }

    /** A changed box builds the queue's capacity anew and sends the operator's capacities. */
    void cambiaCapacidad(int fila, int columna, boolean valor) {
        // Table rows map one to one onto colas.
        String cola = colas.get(fila).getId();
        // The marks are 0 Actual, 1 Permanente, 2 De mesa, 3 Favorita and 4 Suplente. The edited
        // column takes the new value and the other boxes keep what the model shows. Example:
        // ticking "De mesa" (column 4) sets marcas[2] to true.
        boolean[] marcas = new boolean[5];
        for (int c = 2; c < 7; c++)
            marcas[c - 2] = c == columna ? valor : (Boolean) modelo.getValueAt(fila, c);
        // The Permanente mark is passed before the Actual mark, unlike the column order.
        DatosCapacidad dc = new DatosCapacidad(cola, marcas[1], marcas[0], marcas[2], marcas[3]);
        // Suplente doesn't go into DatosCapacidad; it is passed beside it.
        operador.cargaCapacidad(dc, marcas[4]);
        // operador is non-null here, because rows exist only while an operator is selected.
        operador.enviarCapacidad();
    }

    void nuevoOperador() {
        String codigo = JOptionPane.showInputDialog(this, "C\u00f3digo del nuevo operador");
        // null means the user cancelled, and nothing is sent.
        if (codigo == null) return;
        if (codigo.trim().length() == 0) {
            Global.MsgBox("El c\u00f3digo no puede estar vac\u00edo");
            return;
        }
        String nombre = JOptionPane.showInputDialog(this, "Nombre del operador");
        if (nombre == null) return;
        // The input is prefilled with the panel's own centre code.
        String centro = JOptionPane.showInputDialog(this, "Centro del operador", panel.CodigoCentro);
        if (centro == null) return;
        // The code is trimmed and upper-cased; the name and centre are only trimmed.
        panel.enviarAltaOperador(codigo.trim().toUpperCase(), nombre.trim(), centro.trim());
    }

    class ModeloCapacidades extends AbstractTableModel {

        public int getRowCount() {
            // With no operator there are zero rows, so getValueAt never reaches a null operador.
            return operador == null ? 0 : colas.size();
        }

        public int getColumnCount() {
            return columnas.length;
        }

        @Override
        public String getColumnName(int c) {
            return columnas[c];
        }

        @Override
        public Class<?> getColumnClass(int c) {
            // Boolean columns make JTable draw and edit check boxes.
            return c < 2 ? String.class : Boolean.class;
        }

        @Override
        public boolean isCellEditable(int f, int c) {
            return c >= 2;
        }

        public Object getValueAt(int f, int c) {
            RegistroCola cola = colas.get(f);
            // dc is null when the operator has no capacity for that queue, and then the four
            // capacity boxes read false.
            DatosCapacidad dc = operador.capacidades.get(cola.getId());
            switch (c) {
                case 0: return cola.getId();
                case 1: return cola.getDescripcion();
                case 2: return dc != null && dc.Actual;
                case 3: return dc != null && dc.Permanente;
                case 4: return dc != null && dc.DeMesa;
                case 5: return dc != null && dc.Favorita;
                // The default branch covers column 6, Suplente.
                default: return operador.esSuplente(cola.getId());
            }
        }

        @Override
        public void setValueAt(Object valor, int f, int c) {
            // The value is sent rather than stored, and the row refresh then shows what the
            // operator now holds.
            cambiaCapacidad(f, c, (Boolean) valor);
            fireTableRowsUpdated(f, f);
        }
    }

    private void initComponents() {
        listaOperadores = new JList<>();
        listaOperadores.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        listaOperadores.addListSelectionListener(evt -> {
            // Adjusting events come mid-drag, so the selection is handled once, at its final
            // value.
            if (!evt.getValueIsAdjusting()) operadorSeleccionado();
        });
        JTable grid = new JTable(modelo);
        grid.getColumnModel().getColumn(1).setPreferredWidth(200);
        JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(listaOperadores), new JScrollPane(grid));
        split.setDividerLocation(180);
        getContentPane().add(split, BorderLayout.CENTER);

        JPanel botones = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton btNuevo = new JButton("Nuevo operador");
        btNuevo.addActionListener(evt -> nuevoOperador());
        JButton btCerrar = new JButton("Cerrar");
        // The dialog is hidden, not disposed.
        btCerrar.addActionListener(evt -> setVisible(false));
        botones.add(btNuevo);
        botones.add(btCerrar);
        getContentPane().add(botones, BorderLayout.SOUTH);
    }

    private JList<Object> listaOperadores;
}
