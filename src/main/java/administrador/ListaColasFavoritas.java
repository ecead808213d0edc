/*
 * Keeps each server's favourite queues as one comma-separated value in ColasFavoritas.txt, using
 * the key/value storage inherited from ConfiguracionBase. A single lazily created instance loads
 * the file once, and noExiste records that loading failed. colasServidor turns a server's stored
 * value into a map keyed by queue name, and guardar(clave, list) writes a list back and saves the
 * file. importarAntiguo, called by Main at start-up, rewrites the older one-queue-per-line file as
 * a single line keyed by the local server name.
 */
package administrador;

import administrador.utiles.ConfiguracionBase;
import administrador.utiles.Global;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;

public class ListaColasFavoritas extends ConfiguracionBase
{

	private static final String nombreFichero = "ColasFavoritas.txt";

        public static boolean importado=false;

	public boolean noExiste=false;

	private static ListaColasFavoritas _yo = null;



	/**
	 * The first call creates the instance, which loads the file; later calls return that same
	 * object.
	 */
	public static ListaColasFavoritas instanciaUnica()
        {
            if (_yo==null)
                _yo=new ListaColasFavoritas();
            return _yo;
        }


	private ListaColasFavoritas()
        {
            if (!super.cargar(nombreFichero))
                noExiste=true;
        }



        /**
         * Returns null, not an empty map, when the server has no stored value. Map values are
         * always empty strings, so only the keys matter; for example "A,B" gives the keys A and B.
         */
        public HashMap<String,String> colasServidor(String nombreServidor)
	{
	          HashMap<String,String> hash=new HashMap<>();

                  String strColas = valor(nombreServidor, "");

		  if (strColas.length()==0) //~~ No hay colas guardadas para este servidor
			return null;

		  String colas[] = Global.split(strColas,',');
		  for(String cola : colas)
			hash.put(cola, "");

		  return hash;
	}

    public void guardar(String clave, ArrayList<String> aColas)
    {
          StringBuilder s = new StringBuilder();


		  for(String cola : aColas)
			  s.append(cola).append(",");

		  // For [A,B] the loop builds "A,B," and this trims it to "A,B". An empty list stores and
		  // saves nothing, so the old value for clave stays.
		  if (s.length()>0)
		  {
			  s.setLength(s.length()-1);
                          ponValor(clave, s.toString());
                          guardar();
		  }
    }



	/**
	 * ~~ Compatibilidad con versiones anteriores
	 *    Importa la configuración anterior de colas favoritas (una cola por línea)
	 *    al nuevo formato servidor=cola1,cola2,...
	 */
	static void importarAntiguo()
	{
		// Si ya se ha importado, no hay nada que hacer
		if (ListaColasFavoritas.importado)
			return;

		// Any failure, including a missing file, is swallowed and importado stays false, so a
		// later call tries again.
		try
		{
			File file=new File(nombreFichero);
			BufferedReader bf = new BufferedReader(new FileReader(file));

			String servidorLocal = Configuracion.instanciaUnica().nombreServidorLocal;
			StringBuilder colas = new StringBuilder(servidorLocal);
                        colas.append("=");
			String linea;

			while ((linea=bf.readLine()) != null)
			{
				linea=linea.trim();

				// Old files hold one single-character queue name per line, and blank lines are
				// skipped.
				int l=linea.length();
				if (l==0)
					continue;

				if (l>1) 		//~~ Línea de más de un carácter: se supone que ya está en el nuevo formato
				{
					 ListaColasFavoritas.importado=true;
					 bf.close();
					 return;
				}

				colas.append(linea).append(",");
			}

			bf.close();


                        PrintStream salida = new PrintStream(new FileOutputStream(file));

			// Drops the trailing comma. With no queue lines it drops the '=' instead and leaves
			// just the server name.
			colas.setLength(colas.length()-1);
			salida.println(colas.toString());
			salida.close();

			ListaColasFavoritas.importado=true;
		}
		catch (Exception e)
		{
		}
        }
        
}
