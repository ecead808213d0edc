/*
 * Wraps one JDBC connection, through the jTDS driver, to the ateneo database on a SQL Server host.
 * estableceConexion must run first. It tries the default instance, falls back to the named
 * instance ATENEO, and keeps the working URL in static fields shared by all objects. dameLista and
 * SQL then run queries and updates on that connection, and cierraConexion closes it.
 */
package administrador.datos;

import administrador.utiles.Global;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class BaseDeDatos {

	private Connection conexion = null;// conexion para accesar la bd

        static String url=null;
        static String maquinaActual="XXX";


    public Connection estableceConexion(String maquina) {
        // A change of host discards the remembered URL, so the default-instance form is tried
        // again. The comparison ignores case, so HOST and host share a URL.
        if(!maquinaActual.equalsIgnoreCase(maquina))
        {
            url=null;
            maquinaActual=maquina;
        }
        if(url==null)
        	url =  "jdbc:jtds:sqlserver://"+maquina+"/ateneo"
        		+";user=ServidorAteneo"
        		+";password=PASSWORD_PLACEHOLDER";
        
	    try {
		   
				Class.forName("net.sourceforge.jtds.jdbc.Driver");//carga la clase de acceso
			     } 
	    catch (ClassNotFoundException cnfe) {
	        	// With the driver missing, only this message is shown; both connection attempts
	        	// below then fail and the method returns null.
	        	Global.MsgBox("No se han podido cargar las clases de acceso a SqlServer\nCompruebe que el fichero jtds-1.2.jar está en la misma carpeta que Administrador.jar");
			}
	    try {
			conexion = DriverManager.getConnection(url);
	    	}
	    catch(SQLException ex) {
	    	String urlConInstancia =  "jdbc:jtds:sqlserver://"+maquina+"/ateneo"
    		+";instance=ATENEO"
    		+";user=ServidorAteneo"
    		+";password=PASSWORD_PLACEHOLDER";
                	try
                        {
                            conexion = DriverManager.getConnection(urlConInstancia);
                            // Remembering the instance URL lets later calls for this host skip the
                            // failing default attempt.
                            url=urlConInstancia;
                        }
                        catch (SQLException ex1)
                        {
	                       	Global.MsgBox("¡¡ No se encuentra la base de datos del servidor.!! \n\n");
		        	// On failure the field conexion keeps whatever connection it held before.
		        	return null;
        		}
                }
            return conexion;
        }


    /**
     * Returns null if the query fails, after printing the error. The Statement is not closed here,
     * because closing it would also close the returned ResultSet.
     */
    public ResultSet dameLista(String sql)
    {
		ResultSet rs = null;

		try {

			Statement s = conexion.createStatement();
			rs = s.executeQuery (sql);

	    	}
		catch (Exception e)	{ e.printStackTrace(); 	}

                return rs;
    }



    public void cierraConexion(){
        try {		conexion.close();}
        catch (Exception e) 	{	e.printStackTrace();	}
    }

    /**
     * Returns the affected row count. Unlike dameLista, errors reach the caller, and the statement
     * is closed either way.
     */
    public int SQL(String sql) throws SQLException
    {
        try (Statement stmt = conexion.createStatement())
        {
            return stmt.executeUpdate(sql);
        }
    }

	
}
