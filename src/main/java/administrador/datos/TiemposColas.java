package administrador.datos;

import administrador.Configuracion;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Iterator;

/**
 *
 * Los tiempos se guardan en un HashMap<String,Integer> formado por un codigo de cola
 * y el tiempo de espera.
 *
 */
final public class TiemposColas
{
    /**
     * One wait time per queue code. The map is written with Java serialization to TiemposColas.bin
     * in the working directory.
     */
    HashMap<String,Integer>datos;
    final String nombreFichero="TiemposColas.bin";
    ColeccionRegistros colas;

    public TiemposColas(ColeccionRegistros colas)
    {
        this.colas=colas;
        datos=new HashMap<String,Integer>();
        // Every queue starts with the default time. Values on disk apply only after cargar is
        // called.
        crearDeNuevo();
    }

    // devuelve 999999 si la cola no tiene tiempo asignado
    public int get(String cola)
    {
        // 999999 marks a queue with no time assigned.
        if (!datos.containsKey(cola)) return 999999;
        return datos.get(cola).intValue();
    }

    public void set(String cola, int valor)
    {
        datos.put(cola,valor);
        // Every change rewrites the whole file.
        guardar();
    }

    // graba en disco la tabla de tiempos
    public void guardar()
    {
        try
        {
            ObjectOutputStream salida=new ObjectOutputStream(new FileOutputStream(nombreFichero));
            salida.writeObject(datos);
            salida.close();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    // lee la tabla de disco y la carga en la tabla de tiempos
    public void cargar()
    {
        File fuente=new File(nombreFichero);
        if (!fuente.exists()) return;
        try (ObjectInputStream entrada=new ObjectInputStream (new FileInputStream(fuente)))
        {
            HashMap<String,Integer> leidos=(HashMap<String,Integer>)entrada.readObject();
            // Merge: entries in the file override the defaults, and queues absent from the file
            // keep their default.
            for (String cola:leidos.keySet()) datos.put(cola, leidos.get(cola));
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public void crearDeNuevo()
    {
        datos.clear();
        Iterator<String> it=colas.iteradorClaves();
        int t=Configuracion.instanciaUnica().tiempoAlerta;
        // A negative tiempoAlerta falls back to 10.
        if (t<0) t=10;
        while (it.hasNext()) datos.put(it.next(), t);
    }
}
