/*
 * Displays records packed into one string in a read-only table and can export them as a
 * tab-separated temp file opened through the Windows shell. The constructor builds the components,
 * then formateaTabla splits the string into records on "!#" and each record into fields on '|'
 * with the local split, adding one row per record. ajustarTamaño then sets the column widths.
 * formateaTabla is the only place that sets modelo and enables Exportar, so the export path always
 * has a model.
 */
package administrador;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

public final class FormPresentes extends JFrame 
{
    /**
     * Stays null when formateaTabla rejects the input; otherwise it is the table's own model,
     * shared with the export.
     */
    DefaultTableModel modelo;
    private JButton jExportar;
    private JLabel jLabel1;
    private JScrollPane jScrollPane1;
    private JTable jTable1;

    public FormPresentes(String msj) 
    {
        initComponents();
        formateaTabla(msj);
        ajustarTamaño();
        setLocationRelativeTo(null);
    }
    
    /**
     * Widths by column index: 0 to 2 get 50, 3 gets 80, 4 gets 120, and the rest get 150. With the
     * seven columns defined in initComponents, HoraCalculada and HoraPresente get 150.
     */
    void ajustarTamaño()
    {
       TableColumn column = null;
       
       for (int i = 0; i < jTable1.getColumnCount(); i++) 
       {
           column = jTable1.getColumnModel().getColumn(i);
           if (i < 3)   column.setPreferredWidth(50);   
           if (i == 3)  column.setPreferredWidth(80);
           if (i == 4)  column.setPreferredWidth(120);
           if (i >4 )   column.setPreferredWidth(150);
       }
    }
    
    void formateaTabla(String msj)
    {
        // Strings shorter than ten characters count as no data. The label says so, Exportar stays
        // disabled and modelo stays null.
        if (msj.length() < 10)
        {
            jLabel1.setText("No hay datos");
            return;
        }
        
        jExportar.setEnabled(true);
        
        modelo = (DefaultTableModel) jTable1.getModel();
        
        String []lineas = msj.split("!#");
        
        // The count of 30 or more only chooses the label text; the loop below still adds every
        // record.
        if (lineas.length > 29)
           jLabel1.setText("Solo se muestran los 30 primeros registros.");
        
        for (String linea: lineas)
        {
           // addRow fits each row to the seven columns, so missing fields leave null cells and
           // extra fields are dropped.
           String [] datos = split(linea,'|');
           modelo.addRow(datos);
        }
        
        jTable1.setModel(modelo);
    }
    
    /**
     * Unlike String.split, there is no regex and empty fields between separators are kept. "a||b|"
     * gives ["a", "", "b"]: the trailing separator adds no empty field, a leading one adds an
     * empty first field, and an empty string gives an empty array.
     */
    public synchronized static String[] split(String s, char sep)
    {      
        ArrayList<String> array = new ArrayList<>();
        int comi = 0;
        for (int i=0; i<s.length(); i++) 
           if (s.charAt(i) == sep) 
           {
               array.add(s.substring(comi, i));
               comi = i+1;
           }

        // Adds the text after the last separator only when there is some.
        if (comi < s.length()) 
            array.add(s.substring(comi));
        
        String[] res = new String[array.size()];
        return array.toArray(res);
     }
    
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() 
    {

        jScrollPane1 = new JScrollPane();
        jTable1 = new JTable();
        jLabel1 = new JLabel();
        jExportar = new JButton();

        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        setTitle("Presentes Por Hora Cita");
        setMinimumSize(new Dimension(578, 498));

        // Clicking a header sorts only the view; modelo keeps the insertion order, and that order
        // is what the export writes.
        jTable1.setAutoCreateRowSorter(true);
        jTable1.setModel(new DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "Orden", "Cola", "Numero", "Iden.Fis", "Nombre", "HoraCalculada", "HoraPresente"
            }
        ) {
            // Every column is typed String and none is editable, matching the String arrays that
            // formateaTabla adds.
            Class[] types = new Class [] {
                String.class,String.class,String.class,String.class,String.class,String.class,String.class
            };
            boolean[] canEdit = new boolean [] {
                false, false, false, false, false, false, false
            };

            public Class getColumnClass(int columnIndex) {
                return types [columnIndex];
            }

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        jTable1.setOpaque(false);
        jScrollPane1.setViewportView(jTable1);

        jLabel1.setText("Presentes ordenados por Hora Cita Hora Presente.");

        jExportar.setIcon(new ImageIcon(getClass().getResource("/recursos/EXCEL.gif"))); // NOI18N
        jExportar.setText("Exportar");
        jExportar.setEnabled(false);
        jExportar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jExportarActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);  
        
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).
                            addGroup(layout.createSequentialGroup().addGap(10).addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 548, Short.MAX_VALUE).addContainerGap()).
                            addGroup(layout.createSequentialGroup().addComponent(jLabel1, GroupLayout.PREFERRED_SIZE, 322, GroupLayout.PREFERRED_SIZE).
                            addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 70, Short.MAX_VALUE).
                            addComponent(jExportar, GroupLayout.PREFERRED_SIZE, 110, GroupLayout.PREFERRED_SIZE).addGap(66))
                            
        )));
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(jLabel1, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jExportar))
                    .addGap(18, 18, 18)
                    .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 413, Short.MAX_VALUE)
                    .addGap(31, 31, 31)
        ));
        pack();
    }
    // </editor-fold>//GEN-END:initComponents

    private void jExportarActionPerformed(ActionEvent evt) 
    {//GEN-HEADEREND:event_jExportarActionPerformed
        ExportaAHojaExcel();
    }//GEN-LAST:event_jExportarActionPerformed

    public void ExportaAHojaExcel() 
    {
        try 
        {
            // The wait cursor covers the file write and the launch, and it is restored both after
            // success and in the catch.
            this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            String ficheroExcel = crearFicheroXLS(modelo);
            Runtime.getRuntime().exec("rundll32 shell32.dll,ShellExec_RunDLL " + "\"" + ficheroExcel + "\"");
            this.setCursor(Cursor.getDefaultCursor());
        } 
        catch (IOException ex) 
        {
            this.setCursor(Cursor.getDefaultCursor());
            ex.printStackTrace();
        }
    }

    /**
     * Writes the header and each row as tab-terminated cells, with every column exported. Null
     * cells come out as the text "null", because StringBuilder.append(Object) writes null that
     * way.
     */
    public String crearFicheroXLS(DefaultTableModel modelo) 
    {
        try 
        {
            File temp = File.createTempFile("Presentes", ".xls");
            int cab = modelo.getColumnCount();
            int row = modelo.getRowCount();
            PrintWriter out = new PrintWriter(new FileWriter(temp));
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < cab; i++) 
                sb.append(modelo.getColumnName(i)).append("\t");
            out.println(sb.toString());
            for (int i = 0; i < row; i++) 
            {
                sb = new StringBuilder();
                for (int col = 0; col < cab; col++) 
                    sb.append(modelo.getValueAt(i,col)).append("\t");
              
               out.println(sb.toString());
            }
            out.close();
            return temp.getAbsolutePath();
        } 
        catch (IOException e) 
        {
            // The caller passes this literal to the shell in place of a file path.
            return "error";
        }
    }
}
