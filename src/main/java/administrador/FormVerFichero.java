/*
 * Shows one note as read-only rich text in its own window. The constructor builds a scrollable,
 * non-editable RTF editor pane and has the RTF kit parse the note's file straight into the pane's
 * document. The generated initComponents runs first and sets dispose-on-close and a GroupLayout.
 * The constructor then replaces that layout with a BorderLayout and fixes the size, so the
 * generated gap sizes only matter to its pack call. If the file is missing or unreadable, the
 * window still opens with an empty pane and prints a console message.
 */
package administrador;

import administrador.utiles.Global;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.swing.GroupLayout;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.rtf.RTFEditorKit;

public class FormVerFichero extends JFrame {

    /**
     * Creates new form FormVerFichero
     */
    public FormVerFichero(String fichero) {
        initComponents();
        // Set after initComponents has packed the frame, so this 600 by 440 size wins; relative to
        // null centres the frame on the screen.
        this.setSize(600, 440);
         this.setLocationRelativeTo(null);
        this.setBackground(Color.gray);
        getContentPane().setLayout(new BorderLayout());
        this.setTitle("Visor Nota "+fichero);
        JPanel topPanel = new JPanel();
        topPanel.setLayout( new BorderLayout() );
        getContentPane().add( topPanel, BorderLayout.CENTER );
         // The same kit instance is installed on the pane and used below to read the file, so the
         // parsed content goes into the document this kit created.
         RTFEditorKit rtf = new RTFEditorKit();
        JEditorPane ed = new JEditorPane();
          Font font = new Font("TimesRoman",Font.PLAIN,22); 
          ed.setFont(font);
          ed.setEditorKit(rtf);
          ed.setBackground(Color.white);
          ed.setFont(font);
          // Read-only, so the viewer never changes the note on screen or on disk.
          ed.setEditable(false);
      
        JScrollPane scroller = new JScrollPane();
        javax.swing.JViewport vport = scroller.getViewport();
        vport.add(ed);
        topPanel.add( scroller, BorderLayout.CENTER );
            // For note "x" this reads <miPath>/Notas/x.rtf, with the system's separator.
         try (FileInputStream fi = new FileInputStream (Global.miPath()+File.separator+"Notas"+File.separator+fichero+".rtf")) {
            // Offset 0 inserts the parsed text at the start of the pane's empty document.
            rtf.read(fi, ed.getDocument(), 0); 
            } catch (FileNotFoundException e) {
                System.out.println("File not found");
                } 
            catch (IOException e) { 
                System.out.println("I/O error"); 
            } 
            catch (BadLocationException e) { 
                
            }
    }

  
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Closing disposes only this viewer frame instead of exiting the application.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosed(WindowEvent evt) {
                formWindowClosed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 603, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 486, Short.MAX_VALUE)
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void formWindowClosed(WindowEvent evt) {//GEN-FIRST:event_formWindowClosed
      
    }//GEN-LAST:event_formWindowClosed
    
}
