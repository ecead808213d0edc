package administrador.utiles;

import java.sql.Timestamp;
import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Fecha {
    /**
     * These formatters are shared and SimpleDateFormat keeps parse state, so calls must not
     * overlap across threads.
     */
    static SimpleDateFormat timeFormatHM=new SimpleDateFormat("HH:mm");
    static SimpleDateFormat timeFormatHMS=new SimpleDateFormat("HH:mm:ss");
    static SimpleDateFormat timeFormatDMA=new SimpleDateFormat("dd/MM/yyyy");
    /**
     * Epoch 0 stands for "no date". The formatters below print it as an empty string.
     */
    public static Timestamp TimestampNulo=new Timestamp(0);
    static SimpleDateFormat dateFormatDMA=new SimpleDateFormat("dd/MM/yyyy");

    public static Timestamp ahora()
    {
        return new Timestamp(System.currentTimeMillis());
    }

    public static String formatoHoraHM(Date d)
    {
        long tt=d.getTime();
        // Any time at or before the epoch prints empty.
        if (tt<1) return "";
        return timeFormatHM.format(d);
    }

    public static String formatoHoraHMS(Date d)
    {
        long tt=d.getTime();
        if (tt<1) return "";
        return timeFormatHMS.format(d);
    }

    public static String formatoHoraDMA(Date d)
    {
        long tt=d.getTime();
        if (tt<1) return "";
        return timeFormatDMA.format(d);
    }

    public static String formatoFechaCorta(Date d)
    {
        // Only null gives empty here. Epoch 0 is formatted like any other date.
        if (d==null)return "";
        return dateFormatDMA.format(d);
    }

    // devuelve un timestamp con valor igual a cero (fecha nula)
    public static Timestamp horaNula()
    {
        return new Timestamp(0);
    }

    // Recibe una fecha en formato sql de texto completo de timestamp (yyyy-mm-dd HH:mm:ss.mmmm)
    // y la convierte en un objeto Date. En caso de error la devuelve nula
    public static Date convertirHora(String fechahora)
    {
        try
        {
            // Fractional seconds after the pattern are ignored, because parseObject stops at the
            // end of the pattern. Unparsable text gives null.
            Format formatodiahora=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            return (Date) formatodiahora.parseObject(fechahora);
        }
        catch (ParseException e)
        {
            return (null);
        }
    }

    public static String convertirFechaTextoenHoraTexto(String fechatexto)
    {
        return "";
    }
}
