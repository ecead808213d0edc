package administrador.datos;

import administrador.utiles.Fecha;
import administrador.utiles.Global;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;

/**
 * Holds the appointment slots for one day and the queue-to-description map for the current range
 * header.
 */
public class TablaHuecos
{
    // citas cargadas con incorporarCitas
    public ArrayList<Registro> datos=new ArrayList<Registro>();
    // mapa para asociar colas con descripconAcolas
    HashMap<String,String> rangos=new HashMap<String,String>();
    //indice de los ultimos huecos
    String miRangoHuecos="";

    /**
     * The map is rebuilt only when the header text changes, compared ignoring case, so repeating
     * the same header costs nothing.
     */
    public void actualizaRangoHuecos(String rangonuevo)
    {
        //comprueba si el rango es diferente al almacenado
        //si es el mismo, termina
        //si es distinto, lo almacena y asocia las descripciones
        if (miRangoHuecos.equalsIgnoreCase( rangonuevo)) return;
        miRangoHuecos=rangonuevo;
        cargarRangoHuecos(rangonuevo);
    }

    // cada vez que analizo la cabecera de una lista de huecos, se cargan en este mapa las equivalencias del rango
    // cola-texto de cola
    // el rango tiene el formato cola=texto|cola=texto
    // el indice es la cola
    public void cargarRangoHuecos(String listarango)
    {
        if (rangos==null) rangos=new HashMap<String,String>();
        rangos.clear();
        // Entries without exactly one '=' are skipped. For example, "A=x|B|C=" loads only A,
        // because Global.split drops the empty field after a trailing separator.
        String[] lineas=Global.split(listarango,'|');
        for (String linea:lineas)
        {
            String [] campos=Global.split(linea,'=');
            if (campos.length==2) rangos.put(campos[0], campos[1]);
        }
    }

    // devuelve el texto asociado a la cola identificada en "cola"
    // el parametro de esta funcion es el identificador de la cola
    public String buscarRangoHuecos(String cola)
    {
        if (rangos.containsKey(cola)) return rangos.get(cola);
        else
            return cola;
    }

    public String buscarRangoHuecos2(String cola){
        //igual que el anterior pero si no encuentra la cola devuelve un espacio en lugar del indice de la cola
        if (rangos.containsKey(cola)) return rangos.get(cola);
        else
            return " ";
    }

    public void vaciar()
    {
        datos.clear();
    }

    public void incorporarCitas(String citas)
    {
        //cada cita ocupa 6 digitos: 4 con los minutos desde medianoche
        //y 2 con el numero de citas a esa hora
        try
        {
            // The base time is midnight of the current day in the local time zone. Each 4-digit
            // value is added to it as minutes.
            Calendar cal=new GregorianCalendar();
            cal.set(Calendar.HOUR_OF_DAY,0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND,0);
            cal.set(Calendar.MILLISECOND, 0);
            long medianoche=cal.getTimeInMillis();
            // Cleared before parsing. If a bad digit or a short tail (length not a multiple of 6)
            // stops the loop, the slots already parsed stay. Example: "054003" gives 09:00 with 3
            // appointments.
            datos.clear();
            for (int i=0; i<citas.length(); i+=6)
            {
                String sm=citas.substring(i, i+4);
                long delta=Long.parseLong(sm)*60000;
                Timestamp hora=new Timestamp(medianoche+delta);
                String sn=citas.substring(i+4, i+6);
                int numero=Integer.parseInt(sn);
                nuevaCita(hora, numero);
            }
        }
        catch(Exception exc)
        {

        }
    }

    public void nuevaCita(Timestamp hora, int numero)
    {
        Registro r=new Registro();
        r.horaCita=hora;
        r.numero=numero;
        datos.add(r);
    }

    public void borrarOcupables()
    {
        for (Registro r:this.datos) r.porOcupar=0;
    }

    public int disponibles()
    {
        int total=0;
        for (Registro r:this.datos)
        {
            total+=r.numero;
        }
        return total;
    }

    /**
     * The selections are indices into datos. An index out of range throws
     * IndexOutOfBoundsException.
     */
    public int disponibles(int [] seleccionadas)
    {
        int total=0;
        for (int i=0; i<seleccionadas.length; i++)
        {
            Registro r=datos.get(seleccionadas[i]);
            total+=r.numero;
        }
        return total;
    }

    /**
     * Marks the full count of each selected slot as pending. borrarOcupables sets it back to 0.
     */
    public void ocupar(int [] seleccionadas)
    {
        for (int i=0; i<seleccionadas.length; i++)
        {
            Registro r=datos.get(seleccionadas[i]);
            r.porOcupar=r.numero;
        }
    }


    public class Registro
    {
        public Timestamp horaCita;
        public int numero;
        public int porOcupar;

        @Override
        public String toString()
        {
            // An epoch-0 time prints as an empty hour.
            return Fecha.formatoHoraHM(horaCita)+"  "+numero;
        }
    }
}
