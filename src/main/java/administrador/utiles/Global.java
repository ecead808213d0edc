/*
 * Static helpers used across the application: message dialogs over the main window, a split that
 * keeps empty fields, second and timestamp conversions, fixed-width text, and lookups of
 * environment variables, the user's display name and the working directory. The environment table
 * is read once and kept in a static map, and segundosAsString reuses one shared NumberFormat.
 */
package administrador.utiles;

import administrador.Configuracion;
import administrador.FormPrincipal;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.sql.Timestamp;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JOptionPane;

public class Global
{
    public static FormPrincipal principal;
    static NumberFormat nf=NumberFormat.getInstance();  // para segundosAsString
	
	public static void MsgBox(String msg)
	{
		JOptionPane.showMessageDialog(principal, msg);
	}
	
	public static void MsgBox(String msg,String titulo)
	{
		JOptionPane.showMessageDialog(principal, msg,titulo,JOptionPane.PLAIN_MESSAGE);
	}
	
    // a diferencia de StringTokenizer, dos separadores seguidos dan un campo vacio
    public static String[] split(String s,char sep)
    {
        ArrayList<String> array=new ArrayList<String>();
        int comi=0;
        for (int i=0; i<s.length(); i++)
        {
                // Each separator closes the field that began at comi, so "a||b" gives "a", "",
                // "b".
                if (s.charAt(i)==sep)
                {
                        array.add(s.substring(comi,i));
                        comi=i+1;
                }
        }
        // Only non-empty text after the last separator is added, so "a|b|" gives two fields and ""
        // gives an empty array.
        if (comi<s.length()) array.add(s.substring(comi));
        String [] res=new String[array.size()];
        return array.toArray(res);
    }

    public static String segundosAsString(int segundos)
    {
        // The shared formatter is set to two-digit padding on every call, and the sign is taken
        // off first so each part pads alone, e.g. -3725 gives "-01:02:05".
        nf.setMinimumIntegerDigits(2);
        boolean negativo=false;
        if (segundos<0)
        {
            negativo=true;
            segundos=-segundos;
        }
        int horas=segundos/3600;
        int resto=segundos%3600;
        int minutos=resto/60;
        segundos=resto%60;
        return (negativo?"-":"")+nf.format(horas)+":"+nf.format(minutos)+":"+nf.format(segundos);
    }

    // devuelve un timestamp a partir de una cadena de texto
    public static Timestamp nzt(String s)
    {
        // Null or text not in Timestamp.valueOf's yyyy-mm-dd hh:mm:ss form returns the shared zero
        // timestamp, never null.
        if (s==null) return Fecha.TimestampNulo;
        try
        {
            return Timestamp.valueOf(s);
        }
        catch(Exception exc)
        {
            return Fecha.TimestampNulo;
        }
    }

    // devuelve espacios
    public static String espacios(int n)
    {
        StringBuilder sb=new StringBuilder();
        for (int i=0; i<n; i++) sb.append(' ');
        return sb.toString();
    }

    public static String formatea(int presentes,String descripcion)
    {
        String p1=String.valueOf(presentes);
        int l=p1.length();
        StringBuilder sb=new StringBuilder();
        // Right-aligns the count in four columns, then 11 spaces and the description, e.g. 7 gives
        // three spaces then "7"; counts of five or more digits get no padding.
        sb.append(Global.espacios(4-l)).append(p1).append(Global.espacios(11)).append(descripcion);
        return sb.toString();
    }

    // variables de entorno leidas con CMD /C SET
    static HashMap<String,String> variablesEntorno=null;

    static String pideVariableEntorno(String varName)
    {
        // The shell's SET output fills the cache on the first call only; later calls just look it
        // up, and unknown names give "".
        if (variablesEntorno==null)
        {
            variablesEntorno=new HashMap<String,String>(30);
            try
            {
                Process p=Runtime.getRuntime().exec("CMD /C SET");
                BufferedReader rd=new BufferedReader(new InputStreamReader(p.getInputStream()));
                String linea=null;
                while ((linea=rd.readLine())!=null)
                {
                    String [] ps=linea.trim().split("=");
                    variablesEntorno.put(ps[0], ps[1]);
                }
            }
            catch (Exception exc)
            {
                return "";
            }
        }
        String resp=variablesEntorno.get(varName);
        return resp==null?"":resp;
    }

    public static String miNombre()
    {
        String nombre=Configuracion.instanciaUnica().nombreParaMostrar;
        // A configured name takes precedence; otherwise the full name is read from the domain's
        // net user output, decoded as CP850.
        if (nombre==null || nombre.equals(""))
        {
            try
            {
                String codUsuario=System.getProperty("user.name");
                Process proceso=Runtime.getRuntime().exec("net user "+codUsuario+" /DOMAIN");
                BufferedReader bis=new BufferedReader(new InputStreamReader(proceso.getInputStream(),"CP850"));
                String s="";
                while (true)
                {
                    if ((s=bis.readLine())==null) return "";
                    s=s.toUpperCase();
                    if (s.startsWith("NOMBRE COMPLETO")) break;
                }
                // Text after the first 20 characters of the matched line is the name; runs of
                // spaces collapse to one and the upper-cased login is appended, as "X Y - LOGIN".
                nombre=s.substring(20).trim();
                return nombre.replaceAll(" {2,}"," ")+" - "+codUsuario.toUpperCase();
            }
            catch (Exception e)
            {
                return "";
            }
        }
        else
        {
            // "invisible", in any case, hides the name by returning an empty string.
            if (nombre.equalsIgnoreCase("invisible")) nombre="";
            return nombre;
        }
    }

    // devuelve la ruta del directorio actual
    public static String miPath()
    {
        try
        {
            File directory = new File(".");
            String dir = directory.getAbsolutePath();
            // The absolute path of "." ends in a separator and a dot, so dropping two characters
            // turns C:\app\. into C:\app.
            dir=dir.substring(0,dir.length()-2);
            return dir;
        }
        catch(Exception e)
        {
            return null;
        }
    }
}
