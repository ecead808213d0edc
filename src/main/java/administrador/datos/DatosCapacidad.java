/*
 * Holds a capability's name and four flags. It converts to and from a text form in which the name
 * is followed by four '0' or '1' digits, in the order Permanente, Actual, DeMesa, Favorita.
 */
package administrador.datos;

//Para cada capacidad

public class DatosCapacidad
{
	public boolean Permanente;
	public boolean Actual;
	public boolean DeMesa;
	public boolean Favorita;

	public String nombre;

	public DatosCapacidad(String nombre, boolean permanente, boolean actual, boolean deMesa, boolean favorita)
	{
		this.nombre=nombre;
		Permanente=permanente;
		Actual=actual;
		DeMesa=deMesa;
		Favorita=favorita;
	}

	/**
	 * The last four characters are the flags, and any character other than '0' counts as true. For
	 * example, "ventas1001" gives the name ventas with Permanente and Favorita true. A string
	 * shorter than four characters throws.
	 */
	public DatosCapacidad(String cadena)
	{
		int l=cadena.length();
		nombre = cadena.substring(0, l-4); 
		Permanente = cadena.charAt(l-4)!='0';
		Actual     = cadena.charAt(l-3)!='0';
		DeMesa     = cadena.charAt(l-2)!='0';
		Favorita   = cadena.charAt(l-1)!='0';
	}

	public DatosCapacidad(DatosCapacidad dc)
	{
		nombre=dc.nombre;
		Permanente = dc.Permanente;
		Actual     = dc.Actual;
		DeMesa     = dc.DeMesa;
		Favorita   = dc.Favorita;
	}

    public DatosCapacidad() {
    }

	@Override
	public String toString()
	{
		// Reverses the string constructor; the example above turns back into "ventas1001".
		return nombre + (Permanente?'1':'0') + (Actual?'1':'0') + (DeMesa?'1':'0') + (Favorita?'1':'0');
	}
	
}
