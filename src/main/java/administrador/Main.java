/*
 * Starts the administration client. main builds the Main splash frame on the event thread; its
 * constructor loads Configuracion, exits if that fails, and converts the old favourite-queue file.
 * Unless the arguments contain ejecutarSinDescargar, main fills a cargador.Configuracion with the
 * server address and hands it to CargadorCliente, with this frame as the ILanzable to launch. With
 * the flag set, main calls lanzaCliente directly. lanzaCliente refreshes the graphics library next
 * to the jar and shows the splash; inicia then hides it, opens the maximised FormPrincipal and
 * empties the Notas folder.
 */
package administrador;

import administrador.utiles.Global;
import administrador.utiles.Parametros;

import cargador.CargadorCliente;
import cargador.ILanzable;

import java.awt.EventQueue;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class Main extends JFrame implements ILanzable
{

	Configuracion conf;

	public Parametros args;


    /**
     * Creates new form Main
     */
    public Main()
    {

        initComponents();

        // Configuracion is a single shared instance, so the values loaded here are the ones main
        // reads after construction.
        conf = Configuracion.instanciaUnica();
        if (!conf.cargar())
        {
            JOptionPane.showMessageDialog(this, "Error al cargar el archivo de configuración");
            // Exits with a non-zero status before any window other than the splash frame exists.
            System.exit(-1);
        }

		//~~ Compatibilidad con versiones anteriores (importación de colas favoritas en nuevo formato)
		ListaColasFavoritas.importarAntiguo();



        // Registered once per Main instance. It runs on a JVM shutdown thread whenever the process
        // ends, including through EXIT_ON_CLOSE or System.exit.
        Runtime.getRuntime().addShutdownHook(new Thread()
        {
            @Override
            public void run()
            {
                cerrarAplicacion();
            }

        });
    }


@Override
public void lanzaCliente()
{
            // The copy happens before the splash is made visible, so a slow extraction delays the
            // splash.
            this.extraerGraficosJar();

             this.setLocationRelativeTo(null);
                this.setVisible(true);

                inicia();

}



/**
 * Copies GraficAteneoIV.jar out of Administrador.jar in the working directory whenever the entry's
 * timestamp differs from the file's last-modified time. After copying, the file gets the entry's
 * timestamp, so the next start skips the copy. A missing entry returns quietly; a missing jar or
 * an I/O error is printed, and start-up continues.
 */
void extraerGraficosJar()
{
        JarFile jar=null;
         //copia el lib de gráficos del jar si su fecha difiere de la del existente
         try
         {
                      jar=new JarFile("Administrador.jar");
                      JarEntry entrada = jar.getJarEntry("GraficAteneoIV.jar");
                      if (entrada==null)
                      {
                          jar.close();
                          return;
                      }

                      File salida=new File("GraficAteneoIV.jar");
                      long fechaInterna = entrada.getTime();
                      if (salida.exists())
                      {
                          long fechaExterna = salida.lastModified();
                          if (fechaInterna==fechaExterna)
                          {
                                    jar.close();
                                    return;
                          }
                      }
                       InputStream is = new BufferedInputStream(jar.getInputStream(entrada));
                     OutputStream os = new BufferedOutputStream(new FileOutputStream(salida));
                     int nBytes;
                     byte bufer[] = new byte[2048];
                     // read returns -1 at end of stream, which ends the loop.
                     while ((nBytes=is.read(bufer))>0)
                         os.write(bufer, 0, nBytes);
                     os.flush();
                     os.close();
                     // Makes the equality test above succeed on the next run; both values are
                     // milliseconds since the epoch.
                     salida.setLastModified(fechaInterna);
                     jar.close();
         }
         catch (Exception exc)
      {
          exc.printStackTrace();
       }


}




    void inicia()
    {
                    // Hides the splash that lanzaCliente just showed, before the main window
                    // opens.
                    this.setVisible(false);

                    arrancaVentanaPrincipal();


                    try
                      {     //limpia la carpeta
                          // Creates Notas under miPath if it is absent and deletes every plain
                          // file in it, keeping subfolders. FormVerFichero reads its .rtf notes
                          // from here, so notes from an earlier run are gone; errors are ignored.
                          String dir=Global.miPath()+File.separator+"Notas";
                            File saveDir = new File(dir);
                            if (!saveDir.exists())saveDir.mkdirs();
                            for(File file : saveDir.listFiles())
                                if(!file.isDirectory())
                                    file.delete();
                        }
                        catch (Exception e){}
    }


    void arrancaVentanaPrincipal()
    {

		    FormPrincipal fp=new FormPrincipal();
		    fp.setExtendedState(JFrame.MAXIMIZED_BOTH);
		    fp.setVisible(true);
    }



    /**
     * Acciones realizadas al cerrar la aplicación
     * Completar según sea necesario
     * El hilo que llama a este método es independiente
     * No usar eventos gráficos
     */
    void cerrarAplicacion()
    {

    }



    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jLabel1 = new JLabel();

        // Closing this frame exits the JVM, which also runs the shutdown hook.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setUndecorated(true);
        setResizable(false);
        addComponentListener(new ComponentAdapter() {
            public void componentShown(ComponentEvent evt) {
                formComponentShown(evt);
            }
        });

        jLabel1.setIcon(new ImageIcon(getClass().getResource("/recursos/Splash_renta.jpg"))); // NOI18N
        getContentPane().add(jLabel1, java.awt.BorderLayout.CENTER);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void formComponentShown(ComponentEvent evt)//GEN-FIRST:event_formComponentShown
    {//GEN-HEADEREND:event_formComponentShown

    }//GEN-LAST:event_formComponentShown

    /**
     * @param args the command line arguments
     */
    public static void main( final String args[] )
    {
        EventQueue.invokeLater( new Runnable()
        {
            public void run()
            {
              


                                 Main am=new Main();
				 // args is set only after the constructor returns, so constructor code cannot read
				 // it.
				 am.args=new Parametros(args);

				 Configuracion mconf = Configuracion.instanciaUnica();

				 if (!am.args.contiene("ejecutarSinDescargar"))
				 {
						cargador.Configuracion conf = new cargador.Configuracion();
						conf.fichero="Administrador.jar";
						conf.tipoCliente="4";
						// With UDP the server is reached by name. Otherwise it is reached by
						// primary and secondary IP and the secondary port. The primary port is
						// copied in both cases.
						if (mconf.usandoUDP)
						{
							conf.usandoUDP=true;
							conf.nombreServidor=mconf.nombreServidor;
						}
						else
						{
							conf.ipServidor=mconf.IpServidorLocal;
							conf.ipServidorSec=mconf.IpServidorLocalSec;
                                                        conf.ipPortSec=mconf.puertoServidorSec;
						}

						conf.ipPort=mconf.puertoServidor;

						CargadorCliente lanzador = new CargadorCliente(conf, am);

						lanzador.lanzar("");
				}
				else
					am.lanzaCliente();


                        
            
            }
        });
    }




    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JLabel jLabel1;
    // End of variables declaration//GEN-END:variables

}
