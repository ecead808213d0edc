/*
 * Modal dialog where the user ticks recipients from a list of administrator names and writes a
 * message. The caller creates it with the names, shows it, and after it hides reads enviar,
 * marcados and getMensaje. Enviar checks that at least one name is ticked and the text is not
 * blank, replaces newlines with #, sets enviar and hides the dialog. Cancelar clears enviar and
 * hides it.
 */
package administrador;

import administrador.utiles.Global;

import java.util.ArrayList;

import javax.swing.checkbox.CheckBoxList;
import javax.swing.GroupLayout;
import javax.swing.LayoutStyle;

public final class FormMensajeAdministradores extends javax.swing.JDialog {
   
    /**
     * Names shown in the list; row i of the list matches admin[i], which buscarMarcados relies on.
     */
    String admin[];
    public ArrayList<String> marcados;  // destinatarios marcados
    public boolean enviar;      // mensaje enviado si!
    /**
     * Stays null until a send passes both checks.
     */
    String mensaje;     // texto del mensaje
    
    
    /** Creates new form FormMensajeAdministradores */
    public FormMensajeAdministradores(FormPrincipal principal, String[] administradores)
    {
        // true makes the dialog modal, so showing it blocks the caller until a button hides it.
        super(principal, true);
        // array de String con nombres de administradores
        admin = administradores;
        initComponents();
        cargarDatos();
        // This fixed size replaces the one pack computed in initComponents, and the null argument
        // centres the dialog on the screen.
        setSize(540,470);
        setLocationRelativeTo(null);
        // Created after cargarDatos; buscarMarcados refills it on every send attempt.
        marcados = new ArrayList<String>();
        enviar=false;
    }
    
    public void cargarDatos()
    {
        // List model read straight from the admin array.
        lista.setModel(new javax.swing.AbstractListModel() {
            String[] strings = admin;

            public int getSize() {
                return strings.length;
            }
            public Object getElementAt(int i) {
                return strings[i];
            }
        });
        lista.setListData(admin);
       
    }

    // MÉTODOS DE LOS BOTONES --------------------------------------------------
    // pulsado boton cancelar
    void pulsadoCancelar()
    {
        // Hiding ends the modal wait without disposing, so the caller can still read the fields.
        enviar = false;
        this.setVisible(false);
    }
    
    
    void buscarMarcados()
    {
        // Cleared first so a retry after a validation message does not list names twice.
        marcados.clear();
        for(int i=0; i<admin.length;i++)
        {  // miramos si esta marcada
            // marcados gets admin[i] for each index where getChecked(i) is true, in list order.
            if(lista.getChecked(i))
            {
                marcados.add(admin[i]);
            }
        }
    }
            
    // pulsado boton enviar
    void pulsadoEnviar()
    {
        // obtenemos los destinatarios marcados
        buscarMarcados();
        // With no recipients the dialog stays open and enviar stays false, so the user can fix the
        // selection.
        if(marcados.size()< 1)
        {
            Global.MsgBox("No se han marcado destinatarios.\nEl mensaje no se enviará.");
            enviar = false;
            return;
        }
        // ahora el texto
        String texto = memo.getText();
        // Text with only spaces or newlines counts as empty.
        if(texto.trim().length()==0)
        {
            Global.MsgBox("Mensaje sin texto.\nNo se enviará.");
            enviar = false;
            return;
        }
        
        // quitamos los saltos de linea del mensaje y los cambiamos por #
        mensaje = texto.replaceAll("\n","#");
        // Set only after both checks pass, so a true enviar means at least one recipient and a
        // non-null mensaje; the replacement above turns Hola, newline, adiós into Hola#adiós.
        enviar = true; 
        this.setVisible(false);
        
    }
    
    /**
     * Returns null unless a send has succeeded.
     */
    public String getMensaje()
    {
        return mensaje;
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jLabel2 = new javax.swing.JLabel();
        jScrollPane1 = new javax.swing.JScrollPane();
        // Custom checkbox list whose ticked rows buscarMarcados reads.
        lista = new CheckBoxList();
        jLabel1 = new javax.swing.JLabel();
        btEnviar = new javax.swing.JButton();
        btCancelar = new javax.swing.JButton();
        jScrollPane2 = new javax.swing.JScrollPane();
        memo = new javax.swing.JTextArea();

        setTitle("Envio de mensajes a Administradores");

        jLabel2.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabel2.setText("Texto para enviar");

        lista.setBackground(new java.awt.Color(255, 255, 204));
        jScrollPane1.setViewportView(lista);

        jLabel1.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabel1.setText("Seleccionar destinatarios/as");

        btEnviar.setText("Enviar");
        btEnviar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btEnviarActionPerformed(evt);
            }
        });

        btCancelar.setText("Cancelar");
        btCancelar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btCancelarActionPerformed(evt);
            }
        });

        memo.setColumns(45);
        memo.setRows(4);
        memo.setAutoscrolls(false);
        jScrollPane2.setViewportView(memo);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Recipient list above the message area, with the two buttons centred below.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel1, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 538, Short.MAX_VALUE)
                    .addComponent(jLabel2, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 538, Short.MAX_VALUE)
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 519, Short.MAX_VALUE)
                        .addGap(19, 19, 19))
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 520, Short.MAX_VALUE)
                        .addGap(18, 18, 18)))
                .addGap(0, 0, 0))
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addGap(137, 137, 137)
                .addComponent(btEnviar, GroupLayout.DEFAULT_SIZE, 107, Short.MAX_VALUE)
                .addGap(64, 64, 64)
                .addComponent(btCancelar, GroupLayout.DEFAULT_SIZE, 107, Short.MAX_VALUE)
                .addGap(133, 133, 133))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel1)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 158, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jLabel2, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 140, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(btCancelar, GroupLayout.DEFAULT_SIZE, 46, Short.MAX_VALUE)
                    .addComponent(btEnviar, GroupLayout.PREFERRED_SIZE, 46, GroupLayout.PREFERRED_SIZE))
                .addGap(16, 16, 16))
        );
        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Both handlers only delegate to the button methods above.
     */
    private void btEnviarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btEnviarActionPerformed
       pulsadoEnviar();
    }//GEN-LAST:event_btEnviarActionPerformed

    private void btCancelarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btCancelarActionPerformed
       pulsadoCancelar();
    }//GEN-LAST:event_btCancelarActionPerformed
       
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btCancelar;
    private javax.swing.JButton btEnviar;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane2;
    private CheckBoxList lista;
    private javax.swing.JTextArea memo;
    // End of variables declaration//GEN-END:variables

}
