/*
 * A modal dialog in which the user ticks which queues of a server panel are shown. cargarDatos
 * fills the checkbox list with one "id description" row per record and then calls cargar. cargar
 * restores the ticks from the favourites saved under the panel name, or ticks every connected
 * queue when nothing is stored or reading fails. Aceptar copies each tick into its record's
 * visible flag and saves the ticked ids through listaColas. Cancelar only hides the dialog. Rows
 * are matched to records by walking colas again in iterator order, so cargarDatos must run before
 * any button is used.
 */
package administrador;

import administrador.datos.ColeccionRegistros;
import administrador.datos.RegistroCola;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class FormSelectorColasVisibles extends javax.swing.JDialog {
    
    private ColeccionRegistros colas;
    PanelServidor panel;
    ListaColasFavoritas listaColas;
    String nombre;
    /** Creates new form FormSelectorColasVisibles */
    public FormSelectorColasVisibles(FormPrincipal principal, String nombrePanel) {
        super(principal,true);
        initComponents();
        
                
        // Casts the owner's selected panel to PanelServidor, which throws ClassCastException if it
        // is another kind of panel; the favourites list is taken from that panel.
        panel = (PanelServidor) principal.panelSeleccionado;
        listaColas = panel.listaColas;
        
        
        nombre = nombrePanel;
    }
    public void cargarDatos(ColeccionRegistros colas) {
        // The array is sized by numTotal, and row i receives the i-th value of iteradorValores;
        // every later method maps list rows back to records by repeating that same walk.
        int n = colas.numTotal();
        String nombresColas[] = new String[n];
        int i=0;
        Iterator it = colas.iteradorValores();
        while (it.hasNext()) {
            RegistroCola cola = (RegistroCola) it.next();
            nombresColas[i++]=cola.getId()+" "+cola.getDescripcion();
        }
        lista.setListData(nombresColas);
        // Stored only after the list is filled but before cargar, because cargar and the button
        // handlers iterate this field to pair rows with records.
        this.colas = colas;
        cargar();
    }
    
    void pulsadoAceptar() {
        int i=0;
        Iterator it = colas.iteradorValores();
        while (it.hasNext()) {
            RegistroCola cola = (RegistroCola) it.next();
            // Row i's tick becomes the visible flag of the i-th record, so the list order and the
            // iterator order must match.
            cola.setVisible(lista.getChecked(i++));
        }
        guardar();
        setVisible(false);
    }
    
    /**
     * Cancelling leaves the records' visible flags and the saved favourites untouched; tick
     * changes are simply discarded.
     */
    void pulsadoCancelar() {
        
        setVisible(false);
    }
    
    /**
     * Collects the ids of ticked rows in list order and saves them under nombre. Any exception is
     * printed and swallowed, so pulsadoAceptar still hides the dialog.
     */
    void guardar() {
        
        try {
            int i=0;
            ArrayList<String> arrColas = new ArrayList<String>();
            Iterator it = colas.iteradorValores();
            while (it.hasNext()) {
                RegistroCola cola = (RegistroCola) it.next();
                if (lista.getChecked(i++)) {
                    arrColas.add(cola.getId());
                }
            }
            listaColas.guardar(nombre, arrColas);
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }
    /**
     * Ticks each connected queue and unticks disconnected ones; for example, three queues with
     * only the second disconnected give ticks true, false, true.
     */
    void activarTodos() {
        int i=0;
        Iterator it = colas.iteradorValores();
        while (it.hasNext()) {
            RegistroCola cola = (RegistroCola) it.next();
            lista.setChecked(i++, !cola.estaDesconectado());
        }
    }
    
    /**
     * Picks the initial ticks: if the favourites store is flagged as missing, or holds no entry
     * for nombre (null), the defaults of activarTodos apply; otherwise a row is ticked only when
     * its id is a key of the map. Any exception also falls back to the defaults.
     */
    void cargar() {
        try {
            if (listaColas.noExiste) {
                activarTodos();
            } else {
                HashMap favoritas = listaColas.colasServidor(nombre);
                if (favoritas==null) {
                    activarTodos();
                } else {
                    int i=0;
                    Iterator it = colas.iteradorValores();
                    while (it.hasNext()) {
                        RegistroCola cola = (RegistroCola) it.next();
                        lista.setChecked(i++, favoritas.containsKey(cola.getId()));
                    }
                }
            }
        } catch (Exception exc) {
            activarTodos();
        }
    }
    
    /**
     * Uses the list model's size rather than colas, so it acts on whatever rows are currently
     * shown, with or without loaded records.
     */
    void pulsadoTodas(boolean marcar) {
        int n=lista.getModel().getSize();
        for (int i=0;i<n;i++) {
            lista.setChecked(i,marcar);
        }
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        jScrollPane1 = new javax.swing.JScrollPane();
        lista = new javax.swing.checkbox.CheckBoxList();
        btAceptar = new javax.swing.JButton();
        btCancelar = new javax.swing.JButton();
        btTodas = new javax.swing.JButton();
        btNinguna = new javax.swing.JButton();

        // With a null layout, every component is placed by the absolute setBounds calls below.
        getContentPane().setLayout(null);

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Selección de colas mostrables");
        // This model is replaced when cargarDatos calls setListData.
        lista.setModel(new javax.swing.AbstractListModel() {
            String[] strings = { "Item 1", "Item 2", "Item 3", "Item 4", "Item 5" };
            public int getSize() { return strings.length; }
            public Object getElementAt(int i) { return strings[i]; }
        });
        jScrollPane1.setViewportView(lista);

        getContentPane().add(jScrollPane1);
        jScrollPane1.setBounds(8, 8, 381, 348);

        btAceptar.setText("Aceptar");
        btAceptar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btAceptarActionPerformed(evt);
            }
        });

        getContentPane().add(btAceptar);
        btAceptar.setBounds(20, 368, 123, 41);

        btCancelar.setText("Cancelar");
        btCancelar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btCancelarActionPerformed(evt);
            }
        });

        getContentPane().add(btCancelar);
        btCancelar.setBounds(160, 368, 126, 41);

        btTodas.setText("Todas");
        btTodas.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btTodasActionPerformed(evt);
            }
        });

        getContentPane().add(btTodas);
        btTodas.setBounds(296, 368, 92, 20);

        btNinguna.setText("Ninguna");
        btNinguna.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btNingunaActionPerformed(evt);
            }
        });

        getContentPane().add(btNinguna);
        btNinguna.setBounds(296, 392, 92, 20);

        pack();
    }//GEN-END:initComponents

    private void btNingunaActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btNingunaActionPerformed
        pulsadoTodas(false);
    }//GEN-LAST:event_btNingunaActionPerformed

    private void btTodasActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btTodasActionPerformed
        pulsadoTodas(true);
    }//GEN-LAST:event_btTodasActionPerformed

    private void btCancelarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btCancelarActionPerformed
        pulsadoCancelar();
    }//GEN-LAST:event_btCancelarActionPerformed

    private void btAceptarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btAceptarActionPerformed
        pulsadoAceptar();
    }//GEN-LAST:event_btAceptarActionPerformed
    
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btAceptar;
    private javax.swing.JButton btCancelar;
    private javax.swing.JButton btNinguna;
    private javax.swing.JButton btTodas;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.checkbox.CheckBoxList lista;
    // End of variables declaration//GEN-END:variables
    
}
