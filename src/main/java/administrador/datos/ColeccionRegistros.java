/*
 * Stores records keyed by id in a TreeMap and keeps numero, the count of records shown under the
 * filter. While filtrado is true, which is the default, disconnected records are not shown. add
 * and borrar recount after each change, and getRegistro walks the map in key order to find the
 * n-th shown record.
 */
package administrador.datos;

import java.util.Comparator;
import java.util.Iterator;
import java.util.TreeMap;

//Para una tabla no ordenada

public class ColeccionRegistros
{
	TreeMap<String, IRegistro> arbol;
	
	int numero;
	
	boolean filtrado=true;
	
	public ColeccionRegistros()
	{
		arbol=new TreeMap<String, IRegistro>(new Comparador());
	}

	public int size()
	{
		// Count of shown records only; numTotal gives all of them.
		return numero;
	}

	public int numTotal()
	{
		return arbol.size();
	}

	public void add(IRegistro reg)
	{
		arbol.put(reg.getId(), reg);	
		numero=numeroFiltrado();
	}


	public IRegistro get(String codigo)
	{
		return arbol.get(codigo);
		
	}

	public void clear()
	{
		arbol.clear();	
		numero=0;
	}

	public void borrar(IRegistro reg)
	{
		arbol.remove(reg.getId());
		numero=numeroFiltrado();
		
	}

	int numeroFiltrado()
	{
		if (!filtrado)
			return arbol.size();
		
		int contador=0;
		for(IRegistro r : arbol.values())
		{
			if (!r.estaDesconectado())
				contador++;
		}
		
		return contador;
	}

	public void setFiltro(boolean filtrado)
	{
		this.filtrado=filtrado;
		
		if (filtrado)
			numero=numeroFiltrado();
		else
			numero=arbol.size();
	}
	
	public boolean getFiltro()
	{
		return filtrado;
	}
	
	public IRegistro getRegistro(int buscado)
	{


		Iterator<IRegistro> it=arbol.values().iterator();
		IRegistro rMesa=null;
		int actual=-1;

		// Stops as soon as the wanted position is reached, and returns null when there are fewer
		// shown records.
		while (actual<buscado && it.hasNext())
		{
			IRegistro reg=it.next();

			if (filtrado && reg.estaDesconectado()) continue;
			actual++;

			if (actual==buscado)
				rMesa=reg;

		}

		return rMesa;
	}

	public Iterator<String> iteradorClaves()
	{
		return arbol.keySet().iterator();
	}

	public Iterator iteradorValores()
	{
		return arbol.values().iterator();
	}
	
	/**
	 * Orders keys shorter first, then alphabetically. For example, "9" comes before "10" by
	 * length, and "12" before "13" by text. Equal keys give 0, so adding an existing id replaces
	 * its record.
	 */
	class Comparador implements Comparator<String>
	{
	
        @Override
		public int compare(String t, String t1)
		{
				//~~ Se puede hacer mejor, pero el caso más habitual en longitudes diferentes
				int c=t.length()-t1.length();

				if (c==0)
					return t.compareTo(t1);
				else
					return c;
		}

	}


}
