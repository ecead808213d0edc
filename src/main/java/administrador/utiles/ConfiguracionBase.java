package administrador.utiles;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Clase para leer los parametros de una aplicacion desde un fichero o almacenarlos en el mismo.
 * Los datos se almacenan en un HashMap <code>data</code> guardando la clave en minusculas;
 * la clave original se conserva en el Dato para volver a grabarla.
 * El metodo <code>add(String linea)</code> separa cada linea por el primer '=' e inserta el dato
 * en el HashMap <code>data</code>.
 * Al recibir un string, lo pone en minusculas para buscarlo tambien en esa forma. El valor es un
 * string que se puede utilizar directamente o se puede transformar a los tipos mas habituales
 *
 */
public class ConfiguracionBase
{
    /**
     * Insertion order is kept so that guardar writes the lines back in file order. Comment and
     * blank lines are included.
     */
    protected 	LinkedHashMap<String,Dato> data;
    String		nombreFichero;
    /**
     * Gives every blank or comment line its own key "&0", "&1", and so on, so none replaces
     * another.
     */
    int         dummyKey=0;

    // guardo los datos en el mismo diccionario pero con el formato antiguo
    protected Map mapaMacros;

    /**
     * The match is non-greedy, so "{$a}{$b}" is found as two macros.
     */
    Pattern	regex1=Pattern.compile("\\{\\$.+?\\}");	// macros {$clave} o {$clave,arg1,arg2}
    Pattern regex2=Pattern.compile("\\{\\#.+?\\}");	// argumentos {#n} dentro de una macro

    Logger	log=null; // para poder generar avisos

    public ConfiguracionBase()
    {
        data=new LinkedHashMap<String,Dato>();
        // mapaMacros is the same map object as data, so macros can name any entry.
        mapaMacros=data;
    }

    public ConfiguracionBase(Logger log)
    {
        this();
        this.log=log;
    }

    /**
     * Lee un fichero y almacena sus campos en un HashMap.
     * Devuelve false si el fichero no existe o hay un error de lectura.
     * @param fichero el nombre del fichero
     * @return el exito de la lectura
     */
    public boolean cargar(String fichero)
    {
        // The file name is kept even when the file is missing, so guardar creates it later.
        nombreFichero=fichero;
        try
        {
            File file = new File(fichero);
            if (!file.exists())return false;
            try (BufferedReader bf=new BufferedReader(new FileReader(file)))
            {
                String linea;
                while ((linea=bf.readLine())!=null) add(linea);
            }
        }
        catch (Exception exc)
        {
            System.out.println(exc.getMessage());
            return false;
        }
        // si no hay fallos, sustituyo las macros {$xxx} incluidas en cada atributo por el atributo indicado en xxx
        Iterator<String> it=data.keySet().iterator();
        while (it.hasNext())
        {
            Dato dato=data.get(it.next());
            if (dato.clave.equals("##")) continue;
            dato.valor=sustituye(dato.valor, regex1, mapaMacros);
        }
        return true;
    }

    /**
     * Recibe una linea y la introduce en el HashMap en formato clave valor
     * @param linea la linea a analizar.
     */
    void add(String linea)
    {
        linea=linea.trim();
        if (linea.length()==0 || linea.startsWith("#"))
        {
            // en estos dos casos la linea no interesa pero la grabo de todas formas
            Dato dato=new Dato("##",linea);
            // la almaceno con una clave ficticia &n y clave de Dato ##, que guardar emite sin cambios
            String clave="&"+dummyKey++;
            data.put(clave,dato);
            return;
        }
        // Splits at the first '=' only, so values may contain '='. A line without '=' gets an
        // empty value.
        String[] pp=linea.split("=",2);
        String clave=pp[0].trim();
        String valor="";
        if (pp.length>1) valor=pp[1].trim();
        ponValor(clave,valor);
    }

    // mete un valor en el diccionario, para una clave
    protected void ponValor(String clave,String valor)
    {
        // Keys are case-insensitive. A repeated key updates both values but keeps the first
        // spelling and position.
        String key=clave.toLowerCase(); // en el diccionario, pongo la clave en minusculas (pero el original esta en la estructura Dato)
        Dato dato=buscar(key);
        if (dato==null) // si no existe, lo creo
        {
            dato=new Dato(clave,valor);
            data.put(key,dato);
        }
        else
            dato.valor=dato.valorOriginal=valor; // si existe, actualizo ambos valores
    }

    /**
     * La siguiente función sustituye en el parametro cadena todas las {$xxx} que encuentre
     * por el valor de la clave "$xxx" en el HashMap, siempre que ésta exista.
     */
    public String sustituye(String cadena)
    {
        return sustituye(cadena, regex1, data);
    }

    public String sustituye(String cadena,Pattern regex,Map mapa)
    {
        Matcher match=regex.matcher(cadena);
        String result=cadena;
        while (match.find()) // hay nuevo campo para cambiar
        {
            // Macro names include the '$'. Without arguments the name is looked up exactly as
            // written, so it matches only in lower case. With arguments it is lowercased first.
            // Undefined macros stay as written.
            String patron=cadena.substring(match.start(),match.end());
            String key=patron.substring(1,patron.length()-1); // borro las llaves del principio y final
            String []params=key.split(",");
            if (params.length>1) // hay parametros, se trata de macro3
            {
                key=params[0].toLowerCase().trim();	// clave (minusculas)
                if (mapa.containsKey(key)) // la clave esta definida, puedo continuar
                {
                    HashMap<String,String> args=new HashMap<String,String>();
                    // Example: if $ruta is "c:\{#1}\dat", then "{$ruta,tmp}" gives "c:\tmp\dat".
                    for (int i=1;i<params.length;i++) args.put("#"+i,params[i].trim());
                    String patronExpandido=sustituye(mapConTipo(mapa,key),regex2,args);
                    result=replace(result,patron,patronExpandido);
                }
            }
            else // no hay parametros, macro2 o macro3 sin parametros
            {
                if (mapa.containsKey(key)) result=replace(result,patron,mapConTipo(mapa,key));
            }
        }
        return result;
    }

    // devuelve el dato del mapa en funcion de si el contenido es Dato o directamente un String
    String mapConTipo(Map mapa,Object key)
    {
        // Entries may be a Dato (configuration) or a String (macro arguments).
        Object obj=mapa.get(key);
        if (obj instanceof Dato) return ((Dato)obj).valor;
        else
        	return (String)obj;
    }

    String replace(String dest,String viejo,String nuevo)
    {
        // Replaces only the first occurrence, matched as plain text. Each match found in cadena
        // therefore consumes one occurrence in result.
        int pos=dest.indexOf(viejo);
        int n=viejo.length();
        return dest.substring(0,pos)+nuevo+dest.substring(pos+n);
    }

    /**
     * Devuelve el Dato del HashMap correspondiente a una clave.
     * @param clave la clave a buscar.
     * @return un Dato si encuentra la clave o null si no existe.
     */
    public Dato buscar(String clave)
    {
        return data.get(clave.toLowerCase());
    }

    /**
     * Guarda el HashMap al fichero original, escribiendo para cada clave su valor original.
     * Las lineas sin clave (comentarios y lineas vacias) se emiten sin cambios.
     *
     * @return true si exito o false si error.
     */
    public boolean guardar()
    {
        try
        {
            PrintWriter pw=new PrintWriter(new FileOutputStream(nombreFichero,false));
            for (String key:data.keySet())
            {
                Dato d=data.get(key);
                // Comment lines are written unchanged. Keys keep their original spelling and
                // unexpanded value.
                if (d.clave.equals("##"))pw.println(d.valorOriginal); // es solo para grabar
                else
                    pw.println(d.clave+"="+d.valorOriginal);
            }
            pw.close();
            // PrintWriter keeps write errors to itself until asked.
            if (pw.checkError()) return false;
        }
        catch (Exception exc)
        {
            System.out.println(exc.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Devuelve un String con el valor en HashMap correspondiente a una clave, sin comillas al principio ni al final.
     * @param clave la clave a buscar.
     * @return el String del valor si lo encuentra o el valor por defecto si no lo encuentra.
     */
    protected String valor(String clave, String porDefecto)
    {
        Dato dato=buscar(clave);
        if (dato==null) return porDefecto;
        String s=dato.valor;
        // Removes at most one leading and one trailing quote, each independently, so "abc becomes
        // abc.
        s=s.replaceFirst("^\"","");
        s=s.replaceFirst("\"$","");
        return s;
    }

    /**
     * Devuelve un int con el valor en HashMap correspondiente a una clave.
     * Se devuelve entonces el valor obtenido o el valor por defecto
     * @param clave la clave a buscar
     * @return el valor por defecto o el valor leido
     */
    protected int valor(String clave, int porDefecto)
    {
        Dato dato=buscar(clave);
        if (dato==null) return porDefecto;
        // A bad number returns the default. A warning is logged only when a Logger was given.
        try {return Integer.parseInt(dato.valor);}
        catch (NumberFormatException exc)
        {
            if (log!=null)
            {
                String msg="Valor numerico ERRONEO en campo "+clave+" en "+nombreFichero;
                log.warning(msg);
            }
            return porDefecto;
        }
    }

    /**
     * Devuelve un long con el valor en HashMap correspondiente a una clave.
     * Se devuelve entonces el valor obtenido o el valor por defecto
     * @param clave la clave a buscar
     * @return el valor por defecto o el valor leido
     */
    protected long valor(String clave, long porDefecto)
    {
        Dato dato=buscar(clave);
        if (dato==null) return porDefecto;
        try {return Long.parseLong(dato.valor);}
        catch (NumberFormatException exc)
        {
            if (log!=null)
            {
                String msg="Valor numerico ERRONEO en campo "+clave+" en "+nombreFichero;
                log.warning(msg);
            }
            return porDefecto;
        }
    }

    /**
     * Devuelve un double con el valor en HashMap correspondiente a una clave.
     * @param clave la clave a buscar.
     * @return el valor por defecto o el valor leido
     */
    protected double valor(String clave, double porDefecto)
    {
        Dato dato=buscar(clave);
        if (dato==null) return porDefecto;
        try {return Double.parseDouble(dato.valor);}
        catch (NumberFormatException exc)
        {
            if (log!=null)
            {
                String msg="Valor numerico ERRONEO en campo "+clave+" en "+nombreFichero;
                log.warning(msg);
            }
            return porDefecto;
        }
    }

    /**
     * Devuelve un float con el valor en HashMap correspondiente a una clave.
     * @param clave la clave a buscar.
     * @return el valor por defecto o el valor leido
     */
    protected float valor(String clave, float porDefecto)
    {
        Dato dato=buscar(clave);
        if (dato==null) return porDefecto;
        try {return Float.parseFloat(dato.valor);}
        catch (NumberFormatException exc)
        {
            if (log!=null)
            {
                String msg="Valor numerico ERRONEO en campo "+clave+" en "+nombreFichero;
                log.warning(msg);
            }
            return porDefecto;
        }
    }

    /**
     * Devuelve un booleano con el valor en HashMap correspondiente a una clave.
     * @param clave la clave a buscar.
     * @return true si el valor es "si", false en otro caso
     */
    protected boolean valor(String clave, boolean porDefecto)
    {
        Dato dato=buscar(clave);
        if (dato==null) return porDefecto;
        // When the key exists, any value other than "si" (any case) is false. The default applies
        // only to a missing key.
        return dato.valor.equalsIgnoreCase("si");
    }

    /**
     * Devuelve un Color con el valor en HashMap correspondiente a una clave.
     * @param clave la clave a buscar.
     * @return el color leido en formato r,g,b o el valor por defecto
     */
    protected Color valorColor(String clave,Color porDefecto)
    {
        Dato dato=buscar(clave);
        if (dato!=null)
        {
        	try {
				// Expects "r,g,b", e.g. "255, 0, 0". Fewer than three parts, bad numbers, or
				// values outside 0-255 (Color rejects them) return the default.
				String[] rgb=dato.valor.split(",");
				return new Color(Integer.parseInt(rgb[0].trim()),Integer.parseInt(rgb[1].trim()),Integer.parseInt(rgb[2].trim()));
			} catch (Exception e) {
				return porDefecto;
			}
        }
        else
            return porDefecto;
    }

    /**
     * Devuelve un objeto Date con el valor en HashMap correspondiente a una clave.
     * @param clave la clave a buscar.
     * @return valor Date en el formato DD/MM/AAAA
     */
    protected Date valor(String clave, Date porDefecto)
    {
        Dato dato=buscar(clave);
        if (dato!=null)
        {
            try {
                // SimpleDateFormat is lenient by default, so an out-of-range day or month rolls
                // over instead of failing.
                SimpleDateFormat dateFormatDMA=new SimpleDateFormat("dd/MM/yyyy");
                return dateFormatDMA.parse(dato.valor);
            }
            catch (ParseException exc)
            {
                if (log!=null)
                {
                    String msg="Valor de fecha ERRONEO en campo "+clave+" en "+nombreFichero;
                    log.warning(msg);
                }
                return porDefecto;
            }
        }
        return porDefecto;
    }

    // entrada del diccionario de configuracion
    protected class Dato
    {
        /**
         * valor is the expanded value and valorOriginal is as read. Only valorOriginal is saved.
         */
        public String clave;
        public String valor;

        public String valorOriginal;

        public Dato(String clave,String valor)
        {
            this.clave=clave;
            this.valor=valor;
            this.valorOriginal=valor;
        }

    }
}
