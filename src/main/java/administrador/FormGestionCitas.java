/*
 * Swing window for managing the free appointment slots of the queues that work with prior
 * appointments, in three tabs that share one bottom editor panel. In the consultation tab,
 * pedirDatos sends the chosen queue and shift to the server through panel.comu; the reply arrives
 * later in incorporarCitas, fills tablaHuecos, and the grid reads those rows live through
 * TModelGrid. The generation tab loads the GeneradorCitas SQL table into GeneradorDataModel once,
 * lets rows be added, edited or deleted in memory, and writes the whole set back with
 * volcarDatosSql. The ranges tab edits origin=destination queue pairs taken from the panel's range
 * string and sends the rebuilt string back. The bottom button either generates slots or dumps to
 * SQL, depending on estamosVolcando, which cambiadoPanel sets whenever the tab changes.
 */
package administrador;

import administrador.datos.BaseDeDatos;
import administrador.datos.RegistroCola;
import administrador.datos.TablaHuecos;
import administrador.utiles.Fecha;
import administrador.utiles.Global;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;
import javax.swing.border.BevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.grid.JGrid;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * Listens to the consultation grid's row selection, so that valueChanged can switch the count
 * label between the total and the sum of the selected rows.
 */
public final class FormGestionCitas extends JFrame implements ListSelectionListener {

    /**
     * Owning server panel. It supplies the server link (comu), the queue collection, the SQL host,
     * the range string, present counts and valid start times, and it is told when this window
     * closes.
     */
    PanelServidor panel;
    /**
     * Rows of the consultation grid. TModelGrid and renderCeldaRoja read tablaHuecos.datos
     * directly, so any change shows as soon as the grid is repainted.
     */
    TablaHuecos tablaHuecos = new TablaHuecos();
    /**
     * Queue code of the last request made by pedirDatos. incorporarCitas compares incoming replies
     * against it and against turno, and enviarOcupados sends it with each occupy request.
     */
    String cola;
    /**
     * Shift of the last request, "M" or "T" as taken from comboTurno1.
     */
    String turno;
    TModelGrid modeloGrid;
    /**
     * Created by descargarDatosGenerador the first time the generation tab is shown. Until then it
     * is null.
     */
    GeneradorDataModel modeloGenerador;
    /**
     * The field holds the row object itself, not a copy, so confirmarCambiosGenerador changes that
     * grid row in place.
     */
    RegGenerador regGeneradorActual = null;//cuando se edita un generador este es el que se está editando actualemnte
    boolean gridGeneradorCargado = false;// se pone a cierto cuando se recarga por primera vez el grid de generación
    /**
     * btGenerarActionPerformed reads it to choose between volcarDatosSql and generarCitas.
     */
    boolean estamosVolcando = false;//controla si estamos en modo volcar al servidor
    /**
     * Built in the constructor after cargarDatos and filled from the panel's range string. It
     * backs jTable1 in the ranges tab.
     */
    RangosDataModel modeloRangos;
    RegRango regRango = null;
    private JPopupMenu PopupRangos;
    private JButton btCancelarEdicion;
    private JButton btConfirRangos;
    private JButton btConfirmarCambios;
    private JButton btEnviarOcupados;
    private JButton btGenerar;
    private JButton butonAbajo;
    private JButton butonReiniciar;
    private JComboBox comboColas1;
    private JComboBox comboColas2;
    private JComboBox comboColasDestino;
    private JComboBox comboColasOrigen;
    private JComboBox comboTurno1;
    private JComboBox comboTurno2;
    private JFormattedTextField edDuracion;
    private JFormattedTextField edHoraFin;
    private JFormattedTextField edHoraInicio;
    private JFormattedTextField edNumPuestos;
    private JGrid grid;
    private JTable gridGeneracion;
    private JButton jButton1;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JMenuItem jMenuItem1;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;
    private JScrollPane jScrollPane3;
    private JTable jTable1;
    private JTextField jTextField2;
    private JLabel lbPresentesCola;
    private JLabel lbRango;
    private JLabel lbRango1;
    private JLabel lbTotalCitas;
    private JMenuItem menuGenEditar;
    private JMenuItem menuGenEliminar;
    private JMenuItem menuGenNuevo;
    private JMenuItem menuRangoEliminar;
    private JPanel panelGeneracionDiaria;
    private JPanel panelInferior;
    private JPanel panelRangos;
    private JPanel panelTabConsulta;
    private JTabbedPane panelTabs;
    private JPopupMenu popupMenuGenerador;
    private JPopupMenu popupMenuGrid;

    /**
     * Order matters here. The components must exist before cargarDatos fills the combos, and
     * filling them already fires the combo listeners that read tablaHuecos and the panel.
     */
    public FormGestionCitas(PanelServidor miPanel) {
        panel = miPanel;
        initComponents();
        // The ranges come first, since filling the combos already shows the selected queue's range.
        actualizarRangosenHuecos();
        cargarDatos();
        setLocationRelativeTo(miPanel);
        // The confirm and cancel buttons stay hidden until cambiadoPanel or nuevoGenerador shows
        // them.
        btConfirmarCambios.setVisible(false);
        btCancelarEdicion.setVisible(false);
        // The range table starts with the pairs the panel currently holds, and confirming stays
        // disabled until the user adds or deletes a pair.
        modeloRangos = new RangosDataModel();
        modeloRangos.cargar(panel.getcadenaRangoHuecos());
        jTable1.setModel(modeloRangos);
        btConfirRangos.setEnabled(false);
        // Anadir un listener al visor del JScrollPane para detectar clics
        gridGeneracion.getParent().addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent evt) {
                gridGeneracionMouseReleased(evt);
            }
        });
    }

    /**
     * tablaHuecos keeps this string and later answers buscarRangoHuecos2 from it, so this must run
     * before any label that shows a range.
     */
    public void actualizarRangosenHuecos() {
        tablaHuecos.actualizaRangoHuecos(panel.getcadenaRangoHuecos());
    }

    /**
     * Drops unsent additions and deletions by reloading the same model from the panel's string.
     * RangosDataModel.cargar clears the list first, so no rows are duplicated.
     */
    void reiniciarRangos() {
        modeloRangos.cargar(panel.getcadenaRangoHuecos());
        jTable1.setModel(modeloRangos);
        jTable1.revalidate();
        jTable1.repaint();
    }

    /**
     * Sends every pair shown, formatted like "A=B|C=D", as the new range list, then disables the
     * button until the next edit.
     */
    void enviarRangosAlServidor() {
        String nuevoR = modeloRangos.generarNuevacadenaRangos();
        panel.comu.enviar(Comunicaciones.COD_ENVIO_MODI_RANGO, nuevoR);
        btConfirRangos.setEnabled(false);
    }

    /**
     * Adds the two shifts and one entry per prior-appointment queue to the four queue combos, as
     * the trimmed id, a space, and the trimmed description. The other methods read the queue code
     * back from that text.
     */
    void cargarDatos() {
        comboTurno1.addItem("M");
        comboTurno1.addItem("T");
        comboTurno2.addItem("M");
        comboTurno2.addItem("T");
        // Combo order follows the iteration order of the panel's queue collection. The first entry
        // added becomes the selected one and fires the combo's action listener.
        Iterator it = panel.getColeccionColas().iteradorValores();
        while (it.hasNext()) {
            RegistroCola reg = (RegistroCola) it.next();
            if (reg.esCitaPrevia()) {
                comboColas1.addItem(reg.getId().trim() + " " + reg.getDescripcion().trim());
                comboColas2.addItem(reg.getId().trim() + " " + reg.getDescripcion().trim());
                comboColasOrigen.addItem(reg.getId().trim() + " " + reg.getDescripcion().trim());
                comboColasDestino.addItem(reg.getId().trim() + " " + reg.getDescripcion().trim());
            }
        }
        // Start time defaults to the next five-minute mark after now.
        ponerHoraInicioPotable();
        // The designer's placeholder model is replaced by one that reads tablaHuecos.
        modeloGrid = new TModelGrid();
        grid.setModel(modeloGrid);
        // Column 2 is the to-occupy count. It turns pink when non-zero, so pending occupations
        // stand out.
        grid.getColumnModel().getColumn(2).setCellRenderer(new renderCeldaRoja());
        // Each cell press on the grid raises that row's to-occupy count by one, cycling back to
        // zero (see incrementarOcupado).
        grid.addCeldaPulsadaListener(e -> incrementarOcupado(e.getFila()));
        grid.getSelectionModel().addListSelectionListener(this);
        // Column 3 is the one that always shows the text OCUPAR.
        grid.ponColumnaFija(3);
    }

    /**
     * Called on every selection change of the consultation grid, including the clearSelection in
     * incorporarCitas.
     */
    @Override
    public void valueChanged(ListSelectionEvent e) {
        int[] seleccionadas = grid.getSelectedRows();
        // With two or more rows selected, only those rows are counted. With one or none, the whole
        // table's total is shown.
        if (seleccionadas.length > 1) {
            lbTotalCitas.setText("Citas en la selección: " + tablaHuecos.disponibles(seleccionadas));
        } else {
            lbTotalCitas.setText("Citas disponibles: " + tablaHuecos.disponibles());
        }
    }

    /**
     * Pone la hora actual en edHoraInicio, redondeada a 5 minutos mas
     *
     */
    public void ponerHoraInicioPotable() {
        ponerHoraInicioPotable(null);
    }

    /**
     * Funciona como la anterior, pero pone una hora paticular. Sí la hora es
     * nula, pone la de dentro de 5 minutos
     */
    public void ponerHoraInicioPotable(java.util.Date dt) {
        GregorianCalendar cal = new GregorianCalendar();
        // Without a date, the current time is used with seconds and milliseconds cleared. A given
        // date keeps its own seconds, although the HH:mm field does not show them.
        if (dt == null) {
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
        } else {
            cal.setTime(dt);
        }
        int mins = cal.get(Calendar.MINUTE);
        // Integer division finds the current five-minute block: 57 / 5 = 11, and (11 + 1) * 5 =
        // 60.
        mins = (mins / 5 + 1) * 5;
        // GregorianCalendar is lenient by default, so 60 minutes carries into the next hour. For
        // example 10:57 becomes 11:00.
        cal.set(Calendar.MINUTE, mins);
        edHoraInicio.setValue(cal.getTime());
    }

    /**
     * Anade una unidad a una fila que represente huecos. Las marcas como
     * ocupadas se compara con el total de huecos de la fila. si se exceden se
     * reinician a cero
     */
    void incrementarOcupado(int fila) {
        TablaHuecos.Registro reg = tablaHuecos.datos.get(fila);
        if (reg.porOcupar < reg.numero) {
            reg.porOcupar++;
        } else {
            reg.porOcupar = 0;
        }
        refrescarGrid();
    }

    /**
     * Se marcan como ocupadas las filas seleccionas en el grid
     */
    void marcarSeleccionOcupada() {
        // The marking itself is done by tablaHuecos.ocupar on the selected row indexes. This
        // method only repaints afterwards.
        int[] seleccionados = grid.getSelectedRows();
        tablaHuecos.ocupar(seleccionados);
        refrescarGrid();
    }

    /**
     * Carga los huecos desocupados de la hora desde una cadena
     */
    public void incorporarCitas(String cola, String turno, String mapa) {
        // Clearing the selection first fires valueChanged, so the label does not keep a sum over
        // rows that are about to be replaced.
        grid.getSelectionModel().clearSelection();
        // A reply for a queue or shift other than the last one requested is dropped. This covers a
        // late answer that arrives after the user has asked for another queue.
        if (!this.cola.equals(cola) || !this.turno.equals(turno)) {
            return;
        }
        // The server marks an empty result with this literal text. In that case the table is
        // emptied and the user is told.
        if (mapa.equals("sin huecos")) {
            JOptionPane.showMessageDialog(this, "No hay citas disponibles para la cola y turno especificado");
            tablaHuecos.vaciar();
            lbTotalCitas.setText("");
        } else {
            tablaHuecos.incorporarCitas(mapa);
            lbTotalCitas.setText("Citas disponibles: " + tablaHuecos.disponibles());
        }
        refrescarGrid();
    }

    /**
     * Pide al servidor la lista de citas remotamente
     */
    void pedirDatos() {
        // The code is taken from the first two characters of the combo text and trimmed. A
        // one-letter id such as "A Caja" gives "A ".trim() = "A".
        cola = ((String) comboColas1.getSelectedItem()).substring(0, 2);
        cola = cola.trim();
        turno = (String) comboTurno1.getSelectedItem();
        //solicitamos los huecos al servidor, que nos lo devolverá mediante "incorporarCitas"
        panel.comu.enviar(Comunicaciones.COD_SOLICITO_HUECOS_COLA, cola, turno);
        //mostramos el dato de presentes
        ponerPresentes();
    }

    /**
     * Envia al servidor las peticiones de huecos a ocupar
     */
    void enviarOcupados() {
        // Anything but YES, including closing the dialog, aborts.
        if (JOptionPane.showConfirmDialog(this, "¿ Seguro que quiere eliminar los huecos seleccionados ? ",
                "CONFIRMACIÓN", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
            return;
        }
        for (TablaHuecos.Registro reg : tablaHuecos.datos) {
            if (reg.porOcupar > 0) {
                panel.comu.enviar(Comunicaciones.COD_OCUPAR_HUECOS, cola, reg.horaCita.toString(), "" + reg.porOcupar);
            }
        }
        // cola is still null if nothing has been requested in this window. In that case no refresh
        // is requested.
        if (cola != null) {
            // Asks again for the same queue and shift, so the grid is rebuilt from the server's
            // state after the occupations.
            panel.comu.enviar(Comunicaciones.COD_SOLICITO_HUECOS_COLA, cola, turno);    //vuelve a pedir los datos
        }
    }

    /**
     * The table models fire no change events. The views are revalidated and repainted by hand
     * after each change to their data.
     */
    void refrescarGrid() {
        grid.revalidate();
        grid.repaint();
    }

    void refrescarGridGeneracion() {
        gridGeneracion.revalidate();
        gridGeneracion.repaint();

    }

    /**
     * Genera las citas
     */
    void generarCitas() {
        RegGenerador r = validarCitasPropuestas();
        if (r == null) {
            return;
        }
        if (confirmarYEnviar(r)) {
            sincronizarPanelSuperior();
        }
    }

    /**
     * Lee los datos de los controles y comprueba que son correctos. Si todo
     * está bien genera una cadena de datos "RegGenerador"
     */
    RegGenerador validarCitasPropuestas() {
        try {
            Date d1 = (Date) edHoraInicio.getValue();
            Date d2 = (Date) edHoraFin.getValue();
            if (d1 == null) {
                msjBox("Debe especificar la hora inicial");
                edHoraInicio.requestFocus();
                return null;
            }
            if (d2 == null) {
                msjBox("Debe especificar la hora final");
                edHoraFin.requestFocus();
                return null;
            }
            //transformar en fecha las horas introducidas
            GregorianCalendar cal1 = new GregorianCalendar();
            GregorianCalendar cal2 = new GregorianCalendar();
            cal2.setTime(d2);
            cal2.set(Calendar.YEAR, cal1.get(Calendar.YEAR));
            cal2.set(Calendar.MONTH, cal1.get(Calendar.MONTH));
            cal2.set(Calendar.DAY_OF_MONTH, cal1.get(Calendar.DAY_OF_MONTH));
            cal1.setTime(d1);
            cal1.set(Calendar.YEAR, cal2.get(Calendar.YEAR));
            cal1.set(Calendar.MONTH, cal2.get(Calendar.MONTH));
            cal1.set(Calendar.DAY_OF_MONTH, cal2.get(Calendar.DAY_OF_MONTH));
            Timestamp t1 = new Timestamp(cal1.getTimeInMillis());
            Timestamp t2 = new Timestamp(cal2.getTimeInMillis());
            // Only a strictly earlier end is rejected. Equal times pass, and confirmarYEnviar then
            // counts zero appointments.
            if (t2.before(t1)) {
                msjBox("La hora final debe ser posterior a la inicial");
                edHoraFin.requestFocus();
                return null;
            }
            // DecimalFormat parses whole numbers as Long, and cargarGeneradorEnEditor also stores
            // Long, which is why the value is cast to Long. A value of zero is treated as missing.
            Long l = (Long) edDuracion.getValue();
            if (l == null || l.intValue() == 0) {
                msjBox("Debe especificar la duración de cada cita");
                edDuracion.requestFocus();
                return null;
            }
            int duracion = l.intValue();
            l = (Long) edNumPuestos.getValue();
            if (l == null || l.intValue() == 0) {
                msjBox("Debe especificar el número de puestos");
                edNumPuestos.requestFocus();
                return null;
            }
            int puestos = l.intValue();
            // The combo text is split at spaces. The first piece is the queue id, and the second
            // is kept as the description shown in the confirmation.
            String colaSelec = (String) comboColas2.getSelectedItem();
            String[] colaPart = Global.split(colaSelec, ' ');
            RegGenerador r = new RegGenerador();
            r.cola = colaPart[0];
            r.descripcion = colaPart[1];
            r.turno = (String) comboTurno2.getSelectedItem();
            r.hInicio = t1;
            r.hFin = t2;
            r.duracion = duracion;
            r.puestos = puestos;
            return r;
        } catch (Exception exc) {
            msjBox("Error en entrada de datos");
            return null;
        }
    }

    /**
     * sincronizamos el panel superior con los datos usados para generar
     */
    void sincronizarPanelSuperior() {
        comboColas1.setSelectedItem(comboColas2.getSelectedItem());
        comboTurno1.setSelectedItem(comboTurno2.getSelectedItem());
        pedirDatos();
    }

    /**
     * Ofrece una confirmación y si acepta, lo envía al servidor
     */
    boolean confirmarYEnviar(RegGenerador r) {
        int lapso = (int) ((r.hFin.getTime() - r.hInicio.getTime()) / 60000);
        int numHuecos = lapso / r.duracion;
        int numCitas = numHuecos * r.puestos;
        String inicio = Fecha.formatoHoraHM(r.hInicio);
        String fin = Fecha.formatoHoraHM(r.hFin);
        // A positive count is offered as "crear". Any other count is shown as "ocupar" with its
        // sign flipped.
        String texto = "<html>¿ Desea " + (numCitas > 0 ? "crear  " + numCitas : "ocupar  " + (-numCitas)) + "  citas para la cola<br>"
                + "- " + r.cola + " " + r.descripcion + " -<br>"
                + " entre las " + inicio + " y las " + fin + "?</html>";
        if (JOptionPane.showConfirmDialog(this, texto, "CONFIRMACIÓN",
                JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
            // The fields are joined with '|' as queue|shift|start|end|duration|desks. The times
            // are written by Timestamp.toString, in the form yyyy-mm-dd hh:mm:ss.f. The method
            // returns true only when this has been sent.
            String mensaje = r.cola + "|" + r.turno + "|"
                    + r.hInicio.toString() + "|" + r.hFin.toString() + "|" + r.duracion + "|" + r.puestos;
            panel.comu.enviar(Comunicaciones.COD_GENERAR_HUECOS, mensaje);
            return true;
        }
        return false;
    }

    /**
     * abre la tabla generadorCitas y la lleva al grid de modelo
     *
     */
    void descargarDatosGenerador() {
        String maquina = panel.servidorSql;
        BaseDeDatos bd = new BaseDeDatos();
        bd.estableceConexion(maquina);
        ResultSet rs = bd.dameLista("SELECT * FROM GeneradorCitas");
        modeloGenerador = new GeneradorDataModel();
        modeloGenerador.cargar(rs);
        bd.cierraConexion();
        gridGeneracion.setModel(modeloGenerador);
        // Single selection matches editarGenerador and eliminarGenerador, which act on one
        // selected row.
        gridGeneracion.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    }

    /**
     * lleva al servidor Sql con lo que muestre el grid. Borra antes la tabla
     * totalmente y la vuelve a grabar
     */
    void volcarDatosSql() {
        String maquina = panel.servidorSql;
        BaseDeDatos bd = new BaseDeDatos();
        try {
            Connection con = bd.estableceConexion(maquina);
            // The table is emptied first and then rewritten from the grid, in one transaction, so
            // the grid holds the full content. Rows deleted in the grid are gone from SQL after
            // this. On any failure the user is told, and the connection is closed without a
            // commit, which leaves the table as it was.
            con.setAutoCommit(false);
            bd.SQL("DELETE FROM GeneradorCitas");
            String sql = "INSERT INTO GeneradorCitas (cola,turno,horaInicio,horaFin,duracion,puestos,ultimaEjecucion) values (?,?,?,?,?,?,?)";
            // One prepared statement is reused for all rows. Its seven parameters are overwritten
            // on each pass.
            PreparedStatement st = con.prepareStatement(sql);
            for (int i = 0; i < modeloGenerador.getRowCount(); i++) {
                RegGenerador r = modeloGenerador.buscar(i);
                // A row with no start time, such as a blank row left by nuevoGenerador, is not
                // written. The rows after it are.
                if (r.hInicio == null) {
                    continue;
                }
                st.setString(1, r.cola);
                st.setString(2, r.turno);
                st.setTimestamp(3, r.hInicio);
                st.setTimestamp(4, r.hFin);
                st.setInt(5, r.duracion);
                st.setInt(6, r.puestos);
                // The last-run time loaded from SQL is written back unchanged. Rows created in the
                // form have it unset.
                st.setTimestamp(7, r.ultimaEjecucion);
                st.execute();
            }
            st.close();
            con.commit();
            // Commit happens only after every row has been inserted. Any exception skips it and
            // goes to the error message instead.
            JOptionPane.showMessageDialog(this, "Modificacion realizada");
        } catch (Exception exc) {
            exc.printStackTrace();
            msjBox("ERROR al volcar los datos en la tabla GeneradorCitas\nLa tabla no se ha modificado");
        } finally {
            // The connection is closed on both success and failure.
            bd.cierraConexion();
        }

    }

    /**
     * ajustes cuando se cambia la pestana
     */
    void cambiadoPanel() {
        JPanel actual = (JPanel) panelTabs.getSelectedComponent();
        if (actual == panelTabConsulta) {
            btGenerar.setText("Generar Citas");
            btConfirmarCambios.setVisible(false);
            estamosVolcando = false;
            panelInferior.setVisible(true);
        }
        if (actual == panelGeneracionDiaria) {
            // The generator table is downloaded only on the first visit. Later visits keep any
            // unsaved edits still in the model.
            if (!gridGeneradorCargado) {
                descargarDatosGenerador();
                gridGeneradorCargado = true;
            }
            panelInferior.setVisible(true);
            btGenerar.setText("Volcar datos al Servidor");
            btConfirmarCambios.setVisible(true);
            estamosVolcando = true;
        }
        // The ranges tab has its own buttons, so the bottom editor is hidden there.
        if (actual == panelRangos) {
            panelInferior.setVisible(false);
        }

    }

    /**
     * Borrar el generador seleccionado en el grid
     */
    void eliminarGenerador() {
        int fila = gridGeneracion.getSelectedRow();
        if (fila >= 0) {
            modeloGenerador.borrar(fila);
            refrescarGridGeneracion();
        }
        // The selection is cleared in every case, so the popup's edit and delete items are
        // disabled next time.
        gridGeneracion.clearSelection();
    }

    /**
     * Borrar una cola del rango.
     */
    void eliminarRango() {
        int fila = jTable1.getSelectedRow();
        if (fila >= 0) {
            modeloRangos.borrar(fila);
            jTable1.revalidate();
            jTable1.repaint();
            jTable1.clearSelection();
        }
    }

    /**
     * Añade un generador nuevo al final del grid
     */
    void nuevoGenerador() {
        // A visible cancel button is the flag for an addition in progress, so a second blank row
        // is never added on top of the first.
        if (btCancelarEdicion.isVisible()) {
            return; // no se hace nada si ya se está editando
        }
        // The blank row is appended and selected at once. cancelarEdicion removes it again by its
        // empty queue.
        regGeneradorActual = modeloGenerador.nuevo();
        cargarGeneradorEnEditor(regGeneradorActual);
        int ultimaFila = modeloGenerador.getRowCount() - 1;
        gridGeneracion.setRowSelectionInterval(ultimaFila, ultimaFila);
        refrescarGridGeneracion();
        btCancelarEdicion.setVisible(true);
    }

    /**
     * Copia el generador seleccionado en el grid y lo pone en el editor
     */
    void editarGenerador() {
        int fila = gridGeneracion.getSelectedRow();
        if (fila >= 0) {
            regGeneradorActual = modeloGenerador.buscar(fila);
            cargarGeneradorEnEditor(regGeneradorActual);
        }
    }

    /**
     * pone en blanco todos los editores
     */
    void vaciarEditores() {
        RegGenerador vacio = new RegGenerador();
        cargarGeneradorEnEditor(vacio);
    }

    /**
     * cancela la edicion de un generador y se vuelve a la normalidad
     */
    void cancelarEdicion() {
        // Removes the blank row that nuevoGenerador added, whichever row is selected now.
        modeloGenerador.data.removeIf(g -> g.cola == null);
        refrescarGridGeneracion();
        gridGeneracion.clearSelection();
        regGeneradorActual = null;
        btCancelarEdicion.setVisible(false);
    }

    /**
     * Copia los datos del generador sobre los constroles de edición
     */
    void cargarGeneradorEnEditor(RegGenerador r) {
        if (r.cola != null) {
            String sCola = r.cola + " ";
            for (int i = 0; i < comboColas2.getItemCount(); i++) {
                String s = (String) comboColas2.getItemAt(i);
                if (s.startsWith(sCola)) {
                    // Selecting a queue fires comboColas2ActionPerformed, which puts a suggested
                    // start time in edHoraInicio. The generator's own times are set afterwards, so
                    // they win.
                    comboColas2.setSelectedIndex(i);
                    break;
                }
            }
        }
        if (r.turno != null) {
            comboTurno2.setSelectedItem(r.turno);
        }
        edHoraInicio.setValue(r.hInicio);
        edHoraFin.setValue(r.hFin);
        // Stored as Long so validarCitasPropuestas can cast the values back without failing.
        edDuracion.setValue((long) r.duracion);
        edNumPuestos.setValue((long) r.puestos);
    }

    /**
     * Confirma el generador. Si no se estaba editando sino que fue una
     * inserción, entonces lo inserta en la tabla.
     *
     */
    void confirmarCambiosGenerador() {
        RegGenerador r = validarCitasPropuestas();
        if (r == null) {
            return;    //los datos no son correctos
        }
        //si estaba en modo edición esto estará informado
        if (regGeneradorActual == null) {
            //o no estaba en modo edición o se ha modificado la cola
            //buscamos el generador correspondiente a la cola
            for (int i = 0; i < modeloGenerador.getRowCount(); i++) {
                RegGenerador rg = modeloGenerador.buscar(i);
                if (r.cola.equals(rg.cola)) {
                    regGeneradorActual = rg;
                }
            }
            if (regGeneradorActual == null) {
                //si el genelador no existía lo incorporamos
                modeloGenerador.nuevo(r);
                regGeneradorActual = r;
            }

        }
        // The description and the last-run time are not copied, so an edited row keeps its
        // previous last run.
        regGeneradorActual.cola = r.cola;
        regGeneradorActual.turno = r.turno;
        regGeneradorActual.hInicio = r.hInicio;
        regGeneradorActual.hFin = r.hFin;
        regGeneradorActual.duracion = r.duracion;
        regGeneradorActual.puestos = r.puestos;
        refrescarGridGeneracion();
        // Leaves edit mode. The next confirm without a selected row goes through the queue search
        // again.
        regGeneradorActual = null;
        vaciarEditores();
        btCancelarEdicion.setVisible(false);
    }

    /**
     * Activa o desactiva items del menu contextual del grid.
     */
    void ajustarPopupGenerador() {
        boolean activar = gridGeneracion.getSelectedRow() >= 0;
        menuGenEditar.setEnabled(activar);
        menuGenEliminar.setEnabled(activar);
    }

    void msjBox(String s) {
        JOptionPane.showMessageDialog(this, s);

    }

    /**
     * Pone en el control edHoraInicio la hora minima potable. Es decir, que
     * este libre el hueco
     *
     */
    void ponerFechaMinima() {
        //averiguar la cola seleccionada
        String colaSelec = (String) comboColas2.getSelectedItem();
        String[] colaPart = Global.split(colaSelec, ' ');
        Date dt = panel.pedirHoraValida(colaPart[0]);
        // With no time from the panel, the field keeps its current value.
        if (dt == null) {
            return;
        }
        //comprobar si ya es pasada
        Date dh = new Date();
        if (dt.before(dh)) {
            dt = dh;
        }
        ponerHoraInicioPotable(dt);
    }

    /**
     * Informa en el panel inferior si hay un rango para esa cola
     *
     */
    void ponerRangoenetiqueta2() {
        String colaSelec = (String) comboColas2.getSelectedItem();
        String[] colaPart = Global.split(colaSelec, ' ');
        lbRango1.setText("");
        String colaR = tablaHuecos.buscarRangoHuecos2(colaPart[0]);
        // A single space back from buscarRangoHuecos2 means the queue has no range, and the label
        // stays empty.
        if (!colaR.equalsIgnoreCase(" ")) {
            String nombrelargo = nombreDeCola(colaR);
            lbRango1.setText("Cola en el rango " + nombrelargo);
        }
    }

    /**
     * Informa de la cantidad de clientes presentes
     */
    void ponerPresentes() {
        //averiguar la cola seleccionada
        String colaSelec = (String) comboColas1.getSelectedItem();
        String[] colaPart = Global.split(colaSelec, ' ');
        String pres1 = panel.pedirPresentes(colaPart[0]);
        lbPresentesCola.setText("Presentes " + pres1);
        lbRango.setText("");
        String colaR = tablaHuecos.buscarRangoHuecos2(colaPart[0]);
        if (!colaR.equalsIgnoreCase(" ")) {
            String nombrelargo = nombreDeCola(colaR);
            lbRango.setText("Cola en el rango " + nombrelargo);
        }
    }
    
      /**
     * Devuelve el nombre largo de una cola, fijándose en el código corto
     */
    String nombreDeCola(String colaH) {
        Iterator it = panel.getColeccionColas().iteradorValores();
        while (it.hasNext()) {
            RegistroCola reg = (RegistroCola) it.next();
            if (reg.getCodigo().equalsIgnoreCase(colaH)) {
                return ((reg.getCodigo().trim() + " " + reg.getDescripcion().trim()));
            }
        }
        return "No encontrado";
    }


    /**
     * Anade al modelo de rangos la pareja origen/destino de los combos, o
     * modifica el destino si el origen ya existe
     */
    void adicionarColaHuecos() {
        String colaO = ((String) comboColasOrigen.getSelectedItem()).substring(0, 2);
        String colaD = ((String) comboColasDestino.getSelectedItem()).substring(0, 2);
        colaO = colaO.trim();
        colaD = colaD.trim();
        if (modeloRangos.existeCola(colaO)) {
            modeloRangos.modificaColaDestino(colaO, colaD);        // se modifica la cola destino y se pone la nueva
        } else {
            modeloRangos.addCola(colaO, colaD);        //se anade
        }
        jTable1.revalidate();
        jTable1.repaint();
    }

    /**
     * Copies the clicked row back into the two combos. The table shows the long names from
     * nombreDeCola. A name that equals no combo item leaves that combo unchanged, since the combos
     * are not editable.
     */
    void sincronizarOrigenDestino() {
        int pos = jTable1.getSelectedRow();
        if (pos == -1) {
            return;
        }
        String origen = jTable1.getValueAt(pos, 0).toString();
        String destino = jTable1.getValueAt(pos, 1).toString();
        comboColasOrigen.setSelectedItem(origen);
        comboColasDestino.setSelectedItem(destino);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jTextField2 = new JTextField();
        popupMenuGrid = new JPopupMenu();
        jMenuItem1 = new JMenuItem();
        popupMenuGenerador = new JPopupMenu();
        menuGenEliminar = new JMenuItem();
        menuGenEditar = new JMenuItem();
        menuGenNuevo = new JMenuItem();
        PopupRangos = new JPopupMenu();
        menuRangoEliminar = new JMenuItem();
        panelInferior = new JPanel();
        comboColas2 = new JComboBox<>();
        comboTurno2 = new JComboBox<>();
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        jLabel3 = new JLabel();
        jLabel4 = new JLabel();
        jLabel5 = new JLabel();
        jLabel6 = new JLabel();
        // Start and end accept hour:minute only. HoraKeyTyped turns a typed '.' or space into ':'.
        edHoraInicio = new JFormattedTextField(new SimpleDateFormat("HH:mm"));
        edHoraFin = new JFormattedTextField(new SimpleDateFormat("HH:mm"));
        // Duration and desks are parsed as whole numbers. validarCitasPropuestas expects them as
        // Long.
        edDuracion = new JFormattedTextField(new DecimalFormat("##"));
        edNumPuestos = new JFormattedTextField(new DecimalFormat("##"));
        jPanel3 = new JPanel();
        btCancelarEdicion = new JButton();
        btConfirmarCambios = new JButton();
        btGenerar = new JButton();
        lbRango1 = new JLabel();
        panelTabs = new JTabbedPane();
        panelTabConsulta = new JPanel();
        jPanel2 = new JPanel();
        comboTurno1 = new JComboBox<>();
        jLabel7 = new JLabel();
        comboColas1 = new JComboBox<>();
        btEnviarOcupados = new JButton();
        jButton1 = new JButton();
        lbTotalCitas = new JLabel();
        lbPresentesCola = new JLabel();
        lbRango = new JLabel();
        jPanel1 = new JPanel();
        jScrollPane1 = new JScrollPane();
        grid = new JGrid();
        panelGeneracionDiaria = new JPanel();
        jScrollPane2 = new JScrollPane();
        gridGeneracion = new JTable();
        panelRangos = new JPanel();
        jScrollPane3 = new JScrollPane();
        jTable1 = new JTable();
        comboColasOrigen = new JComboBox<>();
        comboColasDestino = new JComboBox<>();
        btConfirRangos = new JButton();
        butonAbajo = new JButton();
        butonReiniciar = new JButton();

        jTextField2.setText("jTextField2");

        jMenuItem1.setText("Marcar seleccion como ocupado");
        jMenuItem1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItem1ActionPerformed(evt);
            }
        });
        popupMenuGrid.add(jMenuItem1);

        popupMenuGenerador.addPopupMenuListener(new PopupMenuListener() {
            public void popupMenuCanceled(PopupMenuEvent evt) {
            }
            public void popupMenuWillBecomeInvisible(PopupMenuEvent evt) {
            }
            public void popupMenuWillBecomeVisible(PopupMenuEvent evt) {
                popupMenuGeneradorPopupMenuWillBecomeVisible(evt);
            }
        });

        menuGenEliminar.setText("Eliminar seleccionado");
        menuGenEliminar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                menuGenEliminarActionPerformed(evt);
            }
        });
        popupMenuGenerador.add(menuGenEliminar);

        menuGenEditar.setText("Editar seleccionado");
        menuGenEditar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                menuGenEditarActionPerformed(evt);
            }
        });
        popupMenuGenerador.add(menuGenEditar);

        menuGenNuevo.setText("Añadir uno nuevo");
        menuGenNuevo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                menuGenNuevoActionPerformed(evt);
            }
        });
        popupMenuGenerador.add(menuGenNuevo);

        menuRangoEliminar.setLabel("Eliminar");
        menuRangoEliminar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                menuRangoEliminarActionPerformed(evt);
            }
        });
        PopupRangos.add(menuRangoEliminar);

        // Closing disposes the window, and windowClosing also tells the panel through
        // cerrarGestionCitas.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Gestión de huecos en CITA PREVIA");
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        panelInferior.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));

        comboColas2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                comboColas2ActionPerformed(evt);
            }
        });

        jLabel1.setText("Cola");

        jLabel2.setText("Turno");

        jLabel3.setText("Hora Inicio");

        jLabel4.setText("Hora Fin");

        jLabel5.setText("<html>Numero <br>Puestos</html>");

        jLabel6.setText("<html>Duración<BR> (minutos)</html>");

        edHoraInicio.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent evt) {
                HoraKeyTyped(evt);
            }
        });

        edHoraFin.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent evt) {
                HoraKeyTyped(evt);
            }
        });

        btCancelarEdicion.setText("Cancelar edición");
        btCancelarEdicion.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btCancelarEdicionActionPerformed(evt);
            }
        });

        btConfirmarCambios.setText("Confirmar cambios");
        btConfirmarCambios.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btConfirmarCambiosActionPerformed(evt);
            }
        });

        btGenerar.setText("Generar citas");
        btGenerar.setMargin(new Insets(2, 10, 2, 10));
        btGenerar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btGenerarActionPerformed(evt);
            }
        });

        // Bottom button row: confirm and cancel on the left, and a wide generate or dump button on
        // the right. The gap between them grows with the window.
        GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .add(btConfirmarCambios, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(btCancelarEdicion, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED, 80, Short.MAX_VALUE)
                .add(btGenerar, GroupLayout.PREFERRED_SIZE, 291, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel3Layout.createParallelGroup(GroupLayout.BASELINE)
                .add(btConfirmarCambios, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(btCancelarEdicion, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(btGenerar, GroupLayout.PREFERRED_SIZE, 39, GroupLayout.PREFERRED_SIZE))
        );

        lbRango1.setForeground(new Color(255, 51, 51));
        lbRango1.setText("jLabel8");

        // Editor row, which sits under the range warning label: queue, shift, start, end, duration
        // and desks, with the button row at the bottom.
        GroupLayout panelInferiorLayout = new GroupLayout(panelInferior);
        panelInferior.setLayout(panelInferiorLayout);
        panelInferiorLayout.setHorizontalGroup(
            panelInferiorLayout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .add(panelInferiorLayout.createSequentialGroup()
                .addContainerGap()
                .add(panelInferiorLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(panelInferiorLayout.createSequentialGroup()
                        .add(panelInferiorLayout.createParallelGroup(GroupLayout.LEADING)
                            .add(comboColas2, 0, 349, Short.MAX_VALUE)
                            .add(jLabel1))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(panelInferiorLayout.createParallelGroup(GroupLayout.LEADING)
                            .add(comboTurno2, 0, 63, Short.MAX_VALUE)
                            .add(jLabel2))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(panelInferiorLayout.createParallelGroup(GroupLayout.LEADING)
                            .add(edHoraInicio)
                            .add(jLabel3))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(panelInferiorLayout.createParallelGroup(GroupLayout.LEADING)
                            .add(edHoraFin, GroupLayout.DEFAULT_SIZE, 60, Short.MAX_VALUE)
                            .add(jLabel4)))
                    .add(panelInferiorLayout.createSequentialGroup()
                        .add(lbRango1, GroupLayout.PREFERRED_SIZE, 420, GroupLayout.PREFERRED_SIZE)
                        .add(0, 0, Short.MAX_VALUE)))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(panelInferiorLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(edDuracion)
                    .add(jLabel6, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(panelInferiorLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(edNumPuestos, GroupLayout.DEFAULT_SIZE, 49, Short.MAX_VALUE)
                    .add(jLabel5, GroupLayout.DEFAULT_SIZE, 49, Short.MAX_VALUE))
                .add(13, 13, 13))
        );
        panelInferiorLayout.setVerticalGroup(
            panelInferiorLayout.createParallelGroup(GroupLayout.LEADING)
            .add(panelInferiorLayout.createSequentialGroup()
                .add(panelInferiorLayout.createParallelGroup(GroupLayout.TRAILING, false)
                    .add(panelInferiorLayout.createParallelGroup(GroupLayout.BASELINE)
                        .add(jLabel5, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .add(jLabel6, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
                    .add(panelInferiorLayout.createSequentialGroup()
                        .add(lbRango1, GroupLayout.PREFERRED_SIZE, 16, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(panelInferiorLayout.createParallelGroup(GroupLayout.BASELINE)
                            .add(jLabel4)
                            .add(jLabel3)
                            .add(jLabel2)
                            .add(jLabel1))))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(panelInferiorLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(comboColas2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(comboTurno2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(edHoraInicio, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)
                    .add(edHoraFin, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)
                    .add(edDuracion, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)
                    .add(edNumPuestos, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE))
                .add(9, 9, 9)
                .add(jPanel3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        getContentPane().add(panelInferior, BorderLayout.SOUTH);

        panelTabs.setName("consulta"); // NOI18N
        panelTabs.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                panelTabsStateChanged(evt);
            }
        });

        panelTabConsulta.setLayout(new BorderLayout());

        jPanel2.setMinimumSize(new Dimension(0, 100));
        jPanel2.setPreferredSize(new Dimension(0, 80));

        jLabel7.setText("Seleccione Cola y Turno a mostrar");

        comboColas1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                comboColas1ActionPerformed(evt);
            }
        });

        btEnviarOcupados.setText("Preguntar Huecos");
        btEnviarOcupados.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btEnviarOcupadosActionPerformed(evt);
            }
        });

        jButton1.setText("Ocupar Huecos");
        jButton1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });

        lbPresentesCola.setText("jLabel8");

        lbRango.setForeground(new Color(255, 51, 51));
        lbRango.setText("jLabel8");

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(jPanel2Layout.createSequentialGroup()
                        .add(jPanel2Layout.createParallelGroup(GroupLayout.TRAILING)
                            .add(GroupLayout.LEADING, comboColas1, GroupLayout.PREFERRED_SIZE, 290, GroupLayout.PREFERRED_SIZE)
                            .add(GroupLayout.LEADING, jLabel7))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(comboTurno1, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(14, 14, 14)
                        .add(btEnviarOcupados, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(18, 18, 18)
                        .add(jButton1, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE))
                    .add(jPanel2Layout.createSequentialGroup()
                        .add(lbPresentesCola, GroupLayout.PREFERRED_SIZE, 208, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.UNRELATED)
                        .add(lbRango, GroupLayout.PREFERRED_SIZE, 322, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.UNRELATED)
                        .add(lbTotalCitas, GroupLayout.PREFERRED_SIZE, 126, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel2Layout.createSequentialGroup()
                .add(jPanel2Layout.createParallelGroup(GroupLayout.TRAILING)
                    .add(GroupLayout.LEADING, jPanel2Layout.createSequentialGroup()
                        .add(5, 5, 5)
                        .add(jLabel7)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jPanel2Layout.createParallelGroup(GroupLayout.BASELINE)
                            .add(comboColas1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .add(comboTurno1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                    .add(GroupLayout.LEADING, jPanel2Layout.createSequentialGroup()
                        .addContainerGap()
                        .add(jPanel2Layout.createParallelGroup(GroupLayout.BASELINE)
                            .add(jButton1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .add(btEnviarOcupados, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))))
                .add(12, 12, 12)
                .add(jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(jPanel2Layout.createParallelGroup(GroupLayout.BASELINE)
                        .add(lbPresentesCola)
                        .add(lbRango))
                    .add(GroupLayout.TRAILING, lbTotalCitas, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(29, Short.MAX_VALUE))
        );

        panelTabConsulta.add(jPanel2, BorderLayout.NORTH);

        jPanel1.setLayout(new BorderLayout());

        // Placeholder model that cargarDatos replaces with TModelGrid.
        grid.setModel(new DefaultTableModel(
            new Object [][] {
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null}
            },
            new String [] {
                "Title 1", "Title 2", "Title 3", "Title 4"
            }
        ));
        // A right-button release opens the menu that marks the selected rows as occupied.
        grid.addMouseListener(new MouseAdapter() {
            public void mouseReleased(MouseEvent evt) {
                gridMouseReleased(evt);
            }
        });
        jScrollPane1.setViewportView(grid);

        jPanel1.add(jScrollPane1, BorderLayout.CENTER);

        panelTabConsulta.add(jPanel1, BorderLayout.CENTER);

        panelTabs.addTab("Consulta HOY", panelTabConsulta);

        panelGeneracionDiaria.setName("diario"); // NOI18N

        // Placeholder model that descargarDatosGenerador replaces on the first visit to the tab.
        gridGeneracion.setModel(new DefaultTableModel(
            new Object [][] {
                {null}
            },
            new String [] {
                "Title 1"
            }
        ));
        gridGeneracion.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                gridGeneracionMouseClicked(evt);
            }
            public void mouseReleased(MouseEvent evt) {
                gridGeneracionMouseReleased(evt);
            }
        });
        jScrollPane2.setViewportView(gridGeneracion);

        GroupLayout panelGeneracionDiariaLayout = new GroupLayout(panelGeneracionDiaria);
        panelGeneracionDiaria.setLayout(panelGeneracionDiariaLayout);
        panelGeneracionDiariaLayout.setHorizontalGroup(
            panelGeneracionDiariaLayout.createParallelGroup(GroupLayout.LEADING)
            .add(panelGeneracionDiariaLayout.createSequentialGroup()
                .addContainerGap()
                .add(jScrollPane2, GroupLayout.DEFAULT_SIZE, 676, Short.MAX_VALUE)
                .addContainerGap())
        );
        panelGeneracionDiariaLayout.setVerticalGroup(
            panelGeneracionDiariaLayout.createParallelGroup(GroupLayout.LEADING)
            .add(panelGeneracionDiariaLayout.createSequentialGroup()
                .addContainerGap()
                .add(jScrollPane2, GroupLayout.DEFAULT_SIZE, 500, Short.MAX_VALUE)
                .addContainerGap())
        );

        panelTabs.addTab("Generación diaria", panelGeneracionDiaria);

        // Placeholder model that the constructor replaces with RangosDataModel.
        jTable1.setModel(new DefaultTableModel(
            new Object [][] {
                new Object [0],
                new Object [0],
                new Object [0],
                new Object [0]
            },
            new String [] {

            }
        ));
        // Swing shows the delete popup on the platform's popup trigger, without a mouse handler.
        jTable1.setComponentPopupMenu(PopupRangos);
        jTable1.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        jTable1.setShowVerticalLines(false);
        jTable1.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                jTable1MouseClicked(evt);
            }
        });
        jScrollPane3.setViewportView(jTable1);

        comboColasOrigen.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                comboColasOrigenActionPerformed(evt);
            }
        });

        comboColasDestino.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                comboColasDestinoActionPerformed(evt);
            }
        });

        btConfirRangos.setText("Confirmar");
        btConfirRangos.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btConfirRangosActionPerformed(evt);
            }
        });

        // Icons are loaded from the classpath folder /recursos.
        butonAbajo.setIcon(new ImageIcon(getClass().getResource("/recursos/abajo1.gif"))); // NOI18N
        butonAbajo.setText("Añadir");
        butonAbajo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                butonAbajoActionPerformed(evt);
            }
        });

        butonReiniciar.setIcon(new ImageIcon(getClass().getResource("/recursos/reiniciar.gif"))); // NOI18N
        butonReiniciar.setText("Reiniciar");
        butonReiniciar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                butonReiniciarActionPerformed(evt);
            }
        });

        GroupLayout panelRangosLayout = new GroupLayout(panelRangos);
        panelRangos.setLayout(panelRangosLayout);
        panelRangosLayout.setHorizontalGroup(
            panelRangosLayout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, panelRangosLayout.createSequentialGroup()
                .add(panelRangosLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(panelRangosLayout.createSequentialGroup()
                        .add(192, 192, 192)
                        .add(butonAbajo))
                    .add(panelRangosLayout.createSequentialGroup()
                        .addContainerGap()
                        .add(jScrollPane3, GroupLayout.PREFERRED_SIZE, 482, GroupLayout.PREFERRED_SIZE)))
                .addPreferredGap(LayoutStyle.RELATED, 56, Short.MAX_VALUE)
                .add(panelRangosLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(panelRangosLayout.createSequentialGroup()
                        .add(butonReiniciar, GroupLayout.PREFERRED_SIZE, 113, GroupLayout.PREFERRED_SIZE)
                        .add(35, 35, 35))
                    .add(GroupLayout.TRAILING, panelRangosLayout.createSequentialGroup()
                        .add(btConfirRangos, GroupLayout.PREFERRED_SIZE, 127, GroupLayout.PREFERRED_SIZE)
                        .add(21, 21, 21))))
            .add(panelRangosLayout.createSequentialGroup()
                .addContainerGap()
                .add(comboColasOrigen, GroupLayout.PREFERRED_SIZE, 217, GroupLayout.PREFERRED_SIZE)
                .add(41, 41, 41)
                .add(comboColasDestino, GroupLayout.PREFERRED_SIZE, 217, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        panelRangosLayout.setVerticalGroup(
            panelRangosLayout.createParallelGroup(GroupLayout.LEADING)
            .add(panelRangosLayout.createSequentialGroup()
                .add(30, 30, 30)
                .add(panelRangosLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(comboColasOrigen, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(comboColasDestino, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .add(18, 18, 18)
                .add(panelRangosLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(butonAbajo, GroupLayout.PREFERRED_SIZE, 48, GroupLayout.PREFERRED_SIZE)
                    .add(butonReiniciar, GroupLayout.PREFERRED_SIZE, 48, GroupLayout.PREFERRED_SIZE))
                .add(panelRangosLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(panelRangosLayout.createSequentialGroup()
                        .add(74, 74, 74)
                        .add(btConfirRangos, GroupLayout.PREFERRED_SIZE, 45, GroupLayout.PREFERRED_SIZE))
                    .add(panelRangosLayout.createSequentialGroup()
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jScrollPane3, GroupLayout.PREFERRED_SIZE, 335, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap(65, Short.MAX_VALUE))
        );

        panelTabs.addTab("Rangos", panelRangos);

        getContentPane().add(panelTabs, BorderLayout.CENTER);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void formWindowClosing(WindowEvent evt) {//GEN-FIRST:event_formWindowClosing
        panel.cerrarGestionCitas();
    }//GEN-LAST:event_formWindowClosing

    /**
     * The same button generates slots in the consultation tab and dumps to SQL in the generation
     * tab.
     */
    private void btGenerarActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btGenerarActionPerformed
        if (estamosVolcando) {
            volcarDatosSql();
        } else {
            generarCitas();
        }
    }//GEN-LAST:event_btGenerarActionPerformed

    private void btEnviarOcupadosActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btEnviarOcupadosActionPerformed
        pedirDatos();
    }//GEN-LAST:event_btEnviarOcupadosActionPerformed

    private void jButton1ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButton1ActionPerformed
        enviarOcupados();
    }//GEN-LAST:event_jButton1ActionPerformed

    private void jMenuItem1ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItem1ActionPerformed
        marcarSeleccionOcupada();
    }//GEN-LAST:event_jMenuItem1ActionPerformed

    /**
     * Only the right button opens the popup, at the point of the click.
     */
    private void gridMouseReleased(MouseEvent evt) {//GEN-FIRST:event_gridMouseReleased
        if (evt.getButton() == MouseEvent.BUTTON3) {
            popupMenuGrid.show(grid, evt.getPoint().x, evt.getPoint().y);
        }
    }//GEN-LAST:event_gridMouseReleased

    private void panelTabsStateChanged(ChangeEvent evt) {//GEN-FIRST:event_panelTabsStateChanged
        cambiadoPanel();
    }//GEN-LAST:event_panelTabsStateChanged

    private void menuGenEliminarActionPerformed(ActionEvent evt) {//GEN-FIRST:event_menuGenEliminarActionPerformed
        eliminarGenerador();
    }//GEN-LAST:event_menuGenEliminarActionPerformed

    /**
     * Shared by the table itself and by its viewport, so the popup opens over rows and over the
     * empty area below them.
     */
    private void gridGeneracionMouseReleased(MouseEvent evt) {//GEN-FIRST:event_gridGeneracionMouseReleased
        if (evt.getButton() == MouseEvent.BUTTON3) {
            popupMenuGenerador.show(gridGeneracion, evt.getPoint().x, evt.getPoint().y);
        }
    }//GEN-LAST:event_gridGeneracionMouseReleased

    private void menuGenNuevoActionPerformed(ActionEvent evt) {//GEN-FIRST:event_menuGenNuevoActionPerformed
        nuevoGenerador();
    }//GEN-LAST:event_menuGenNuevoActionPerformed

    private void menuGenEditarActionPerformed(ActionEvent evt) {//GEN-FIRST:event_menuGenEditarActionPerformed
        editarGenerador();
    }//GEN-LAST:event_menuGenEditarActionPerformed

    /**
     * A double click edits the row, the same as the popup's edit item.
     */
    private void gridGeneracionMouseClicked(MouseEvent evt) {//GEN-FIRST:event_gridGeneracionMouseClicked
        if (evt.getClickCount() > 1) {
            editarGenerador();
        }
    }//GEN-LAST:event_gridGeneracionMouseClicked

    private void btConfirmarCambiosActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btConfirmarCambiosActionPerformed
        confirmarCambiosGenerador();
    }//GEN-LAST:event_btConfirmarCambiosActionPerformed

    private void btCancelarEdicionActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btCancelarEdicionActionPerformed
        cancelarEdicion();
    }//GEN-LAST:event_btCancelarEdicionActionPerformed

    /**
     * Lets times be typed as "9.30" or "9 30". The character is replaced before the field sees it.
     */
    private void HoraKeyTyped(KeyEvent evt) {//GEN-FIRST:event_HoraKeyTyped
        if (evt.getKeyChar() == '.' || evt.getKeyChar() == ' ') {
            evt.setKeyChar(':');
        }
    }//GEN-LAST:event_HoraKeyTyped

    private void popupMenuGeneradorPopupMenuWillBecomeVisible(PopupMenuEvent evt) {//GEN-FIRST:event_popupMenuGeneradorPopupMenuWillBecomeVisible
        ajustarPopupGenerador();
    }//GEN-LAST:event_popupMenuGeneradorPopupMenuWillBecomeVisible

    /**
     * Also fires when the combo changes in code, such as the first addItem or the selection made
     * by cargarGeneradorEnEditor.
     */
    private void comboColas2ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_comboColas2ActionPerformed
        ponerFechaMinima();
        ponerRangoenetiqueta2();
    }//GEN-LAST:event_comboColas2ActionPerformed

    private void comboColas1ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_comboColas1ActionPerformed
        ponerPresentes();
    }//GEN-LAST:event_comboColas1ActionPerformed

    private void comboColasOrigenActionPerformed(ActionEvent evt) {//GEN-FIRST:event_comboColasOrigenActionPerformed
    }//GEN-LAST:event_comboColasOrigenActionPerformed

    private void comboColasDestinoActionPerformed(ActionEvent evt) {//GEN-FIRST:event_comboColasDestinoActionPerformed
    }//GEN-LAST:event_comboColasDestinoActionPerformed

    /**
     * Deleting a pair makes the local list differ from the server's, so confirming is allowed.
     */
    private void menuRangoEliminarActionPerformed(ActionEvent evt) {//GEN-FIRST:event_menuRangoEliminarActionPerformed
        eliminarRango();
        btConfirRangos.setEnabled(true);
    }//GEN-LAST:event_menuRangoEliminarActionPerformed

    private void butonAbajoActionPerformed(ActionEvent evt) {//GEN-FIRST:event_butonAbajoActionPerformed
        adicionarColaHuecos();
        btConfirRangos.setEnabled(true);
    }//GEN-LAST:event_butonAbajoActionPerformed

    /**
     * Going back to the panel's list leaves nothing to send.
     */
    private void butonReiniciarActionPerformed(ActionEvent evt) {//GEN-FIRST:event_butonReiniciarActionPerformed
        //se cancelan las adiciones
        reiniciarRangos();
        btConfirRangos.setEnabled(false);
    }//GEN-LAST:event_butonReiniciarActionPerformed

    private void btConfirRangosActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btConfirRangosActionPerformed
        enviarRangosAlServidor();
    }//GEN-LAST:event_btConfirRangosActionPerformed

    private void jTable1MouseClicked(MouseEvent evt) {//GEN-FIRST:event_jTable1MouseClicked
        sincronizarOrigenDestino();
    }//GEN-LAST:event_jTable1MouseClicked

    /**
     * Read-only view over tablaHuecos.datos, one row per slot time: time, free slots, count to
     * occupy, and a constant action text.
     */
    class TModelGrid extends AbstractTableModel {

        private final String[] titulos = {"Hora cita", "Disponibles", "Ocupar", ""};

        @Override
        public String getColumnName(int column) {
            return titulos[column];
        }

        @Override
        public int getColumnCount() {
            return 4;
        }

        @Override
        public int getRowCount() {
            return tablaHuecos.datos.size();
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            TablaHuecos.Registro reg = tablaHuecos.datos.get(rowIndex);
            switch (columnIndex) {
                case 0:
                    return Fecha.formatoHoraHM(reg.horaCita);
                case 1:
                    return reg.numero;
                case 2:
                    return reg.porOcupar;
                case 3:
                    return "OCUPAR";
                default:
                    return "??";
            }
        }
    }

    /**
     * renders usado en el grid de huecos. Si el valor es mayor de cero entonces
     * aparece el fondo en rosa
     *
     */
    public class renderCeldaRoja extends DefaultTableCellRenderer {

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                boolean hasFocus, int row, int column) {
            try {
                if (value == null) {
                    return null;
                }
                int valor = (Integer) value;
                setText(value.toString());
                setBackground(valor == 0 ? table.getBackground() : Color.PINK);
                setForeground(table.getForeground());
                return this;
            } catch (Exception exc) {
                return null;
            }
        }
    }

    /**
     * Registro que almacena los datos del generador que se edita usado por el
     * editor para hacer el trasvase a sql
     *
     */
    class RegGenerador {

        public String cola;
        public String descripcion;
        public String turno;
        public Timestamp hInicio;
        public Timestamp hFin;
        public int duracion;
        public int puestos;
        public Timestamp ultimaEjecucion;
    }

    //modelo del grid de generadores
    class GeneradorDataModel extends AbstractTableModel {

        private final String[] titulos = {"COLA", "TURNO", "HORA INICIO", "HORA FIN", "DURACIÓN", "PUESTOS"};
        ArrayList<RegGenerador> data = new ArrayList<>(25);

        /**
         * Carga los registros de la tabla GeneradorCitas SQL
         */
        public void cargar(ResultSet rs) {
            try {
                while (rs.next()) {
                    RegGenerador r = new RegGenerador();
                    r.cola = rs.getString(1);
                    r.turno = rs.getString(2);
                    r.hInicio = rs.getTimestamp(3);
                    r.hFin = rs.getTimestamp(4);
                    r.duracion = rs.getInt(5);
                    r.puestos = rs.getInt(6);
                    r.ultimaEjecucion = rs.getTimestamp(7);
                    data.add(r);
                }
            } catch (Exception exc) {
                msjBox("ERROR al cargar los registros de la tabla GeneradorCitas\n"
                        + "No se puede continuar");
                data.clear();
            }
        }

        @Override
        public int getColumnCount() {
            return 6;
        }

        @Override
        public int getRowCount() {
            return data.size();
        }

        /**
         * Missing times show as empty text. Duration and desks are shown as text, and a blank new
         * row shows 0 for both.
         */
        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            RegGenerador r = data.get(rowIndex);
            switch (columnIndex) {
                case 0:
                    return r.cola;
                case 1:
                    return r.turno;
                case 2:
                    if (r.hInicio != null) {
                        return Fecha.formatoHoraHM(r.hInicio);
                    }
                    return "";
                case 3:
                    if (r.hFin != null) {
                        return Fecha.formatoHoraHM(r.hFin);
                    }
                    return "";
                case 4:
                    return r.duracion + "";
                case 5:
                    return r.puestos + "";
            }
            return "";
        }

        @Override
        public String getColumnName(int column) {
            return titulos[column];
        }

        /**
         * Para borrar un elemento
         */
        public void borrar(int n) {
            data.remove(n);
        }

        /**
         * Para añadir un elemento en blanco
         */
        public RegGenerador nuevo() {
            RegGenerador r = new RegGenerador();
            data.add(r);
            return r;
        }

        /**
         * Añadir un elemento ya creado
         */
        public void nuevo(RegGenerador r) {
            data.add(r);
        }

        /**
         * buscar registro
         */
        public RegGenerador buscar(int fila) {
            return data.get(fila);
        }
    }

    //rango correspondiente a una pareja de colas
    class RegRango {

        public String colaOrigen;
        public String colaDestino;
        public String colaO;
        public String colaD;
    }

    /**
     * Backs jTable1 in the ranges tab. It holds the edited range list until enviarRangosAlServidor
     * serializes it.
     */
    class RangosDataModel extends AbstractTableModel {

        private final String[] titulos = {"COLA ORIGEN", "COLA DESTINO"};
        ArrayList<RegRango> data = new ArrayList<>(10);

        /**
         * Carga los registros cola-rango desde una cadena. La cadena debe de
         * tener pares separados por barras C1=C2|C1=C2.....
         */
        public void cargar(String listarango) {
            data.clear();
            String[] lineas = Global.split(listarango, '|');
            for (String linea : lineas) {
                String[] campos = Global.split(linea, '=');
                if (campos.length != 2) {
                    continue;
                }
                RegRango r = new RegRango();
                r.colaO = campos[0];
                r.colaD = campos[1];
                r.colaOrigen = nombreDeCola(campos[0]);
                r.colaDestino = nombreDeCola(campos[1]);
                data.add(r);
            }
        }

        /* Devuelve los códigos abreviados de origen y destino de la fila */
        public Object getValueAtCorto(int rowIndex, int columnIndex) {
            RegRango r = data.get(rowIndex);
            switch (columnIndex) {
                case 0:
                    return r.colaO;
                case 1:
                    return r.colaD;
            }
            return "";
        }

        @Override
        public int getColumnCount() {
            return 2;
        }

        @Override
        public String getColumnName(int column) {
            return titulos[column];
        }

        /**
         * Para borrar un elemento
         */
        public void borrar(int n) {
            data.remove(n);
        }

        @Override
        public int getRowCount() {
            return data.size();
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            RegRango r = data.get(rowIndex);
            switch (columnIndex) {
                case 0:
                    return r.colaOrigen;
                case 1:
                    return r.colaDestino;
            }
            return "";
        }

        /**
         * Devuelve si la cola existe como origen en el grid
         */
        public boolean existeCola(String colaO) {
            for (RegRango r : data) {
                if (r.colaO.equalsIgnoreCase(colaO)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Modifica la cola destino
         */
        public void modificaColaDestino(String colaO, String colaD) {
            for (RegRango r : data) {
                if (r.colaO.equalsIgnoreCase(colaO)) {
                    r.colaD = colaD;
                    r.colaDestino = nombreDeCola(colaD);
                    // Only the first matching origin is changed. adicionarColaHuecos keeps origins
                    // unique.
                    return;
                }
            }
        }

        /**
         * Anade una nueva entrada origen/destino usando los codigos de colas
         * abreviados de dos letras
         */
        public void addCola(String colaO, String colaD) {
            RegRango r = new RegRango();
            r.colaO = colaO;
            r.colaD = colaD;
            r.colaOrigen = nombreDeCola(colaO);
            r.colaDestino = nombreDeCola(colaD);
            data.add(r);
        }

        /**
         * Genera la cadena de rangos con los pares origen=destino mostrados en
         * el grid, separados por barras
         */
        String generarNuevacadenaRangos() {
            StringBuilder sb = new StringBuilder("");
            for (RegRango r : data) {
                sb.append(r.colaO).append('=').append(r.colaD).append('|');
            }
            if (sb.length() > 0) {
                sb.setLength(sb.length() - 1);
            }
            return sb.toString();
        }
    }
}
