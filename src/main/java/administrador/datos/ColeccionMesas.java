/*
 * Adds to the keyed record store a list of RegistroMesa records sorted by a chosen column, so rows
 * can be fetched by display position. Every add, removal or filter change rebuilds that list from
 * the tree, recounts the visible records and sorts the list. The inner Comparador reads
 * ordenCampo, ascendente and the operator-name map when it compares. Stored records must be
 * RegistroMesa, because the rebuild casts each one.
 */
package administrador.datos;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

//Lleva un indice ordenado de mesas
public final class ColeccionMesas extends ColeccionRegistros
{
	ArrayList<RegistroMesa> indiceMesas;

	int ordenColumna=2;
	int ordenCampo=1;

	MapaOperadores operadores;
	/**
	 * Maps a table column to a record field; for example, column 1 gives field 2, which the
	 * comparator sorts by operator name.
	 */
	int[] idxcol = {14, 2, 1, 8, 7, 4, 6, 5, 12, 18, 19};

    Comparador comparador;
	
	boolean ascendente=true;

	public ColeccionMesas(MapaOperadores operadores)
	{
		indiceMesas=new ArrayList<RegistroMesa>();

		this.operadores=operadores;
		ponerOrdenColumna(1);
		
		comparador=new Comparador();
	}

	@Override
	public void add(IRegistro reg)
	{
		arbol.put(reg.getId(), reg);
		// Every add triggers a full rebuild and sort of the index.
		ordenar(ordenColumna);
	}


	public void ponerOrdenColumna(int col)
	{
		ordenColumna=col;
		ordenCampo=idxcol[col];
	}

	@Override
	public IRegistro getRegistro(int buscado)
	{
		IRegistro rMesa=null;
		int actual=-1;

		for (RegistroMesa reg : indiceMesas)
		{
			// A hidden record does not move the position forward, so buscado counts visible
			// records only; a position past the end returns null.
			if (!filtrado || !reg.estaDesconectado())
				actual++;

			if (actual==buscado)
			{
				rMesa=reg;
				break;
			}
		}

		return rMesa;
	}

	/**
	 *
	 * @param col    identificador de la columna
	 */

	public void ordenar(int col)
	{

                // For column 4 the method returns before any rebuild, so the list, numero and
                // ordenColumna keep their previous values.
                if(col==4) { return; }


		indiceMesas.clear();
		numero=0;

		Iterator it=arbol.values().iterator();
		while (it.hasNext())
		{
			RegistroMesa reg=(RegistroMesa)(it.next());
			indiceMesas.add(reg);

			if (!filtrado || !reg.estaDesconectado())
				numero++;
		}
		
		// Must precede the sort, because the comparator reads ordenCampo.
		ponerOrdenColumna(col);
		Collections.sort(indiceMesas, comparador);
	}


	@Override
	public void setFiltro(boolean filtrado)
	{
		this.filtrado=filtrado;
		ordenar(ordenColumna);
	}

	@Override
	public void borrar(IRegistro reg)
	{
		arbol.remove(reg.getId());
		// The index is rebuilt, so getRegistro cannot return the removed record.
		ordenar(ordenColumna);
	}

	@Override
	public void clear()
	{
		// super.clear empties the tree and resets numero, and the sorted list is emptied as well.
		super.clear();
		indiceMesas.clear();
	}
	
	class Comparador implements Comparator<RegistroMesa>
	{
        @Override
		public int compare(RegistroMesa o1, RegistroMesa o2)
		{
			RegistroMesa r1, r2;

			// Descending order swaps the arguments instead of negating the result.
			if (ascendente)
			{
				r1=o1;
				r2=o2;
			}
			else
			{
				r1=o2;
				r2=o1;	
			}


			// Campos numéricos
			if (ordenCampo==1 ||
				 ordenCampo==4 ||
                                 ordenCampo==5 ||
				 ordenCampo==6 ||
				 ordenCampo==12)
			{
					// These fields hold integers as text and compare by value, so "9" sorts before
					// "10". A non-numeric value throws NumberFormatException out of the sort.
					Integer ob1=Integer.valueOf(r1.columna(ordenCampo));
					Integer ob2=Integer.valueOf(r2.columna(ordenCampo));						
					return ob1.compareTo(ob2);
			}
			else if (ordenCampo==2)
			{
				// Field 2 is ordered by the operator name looked up from each record's codigo, not
				// by the field text.
				String s1 = operadores.getNombre(r1.codigo);
				String s2 = operadores.getNombre(r2.codigo);

				return (s1.compareTo(s2));
			}
			
			// Every other field compares as plain text.
			return r1.columna(ordenCampo).compareTo(r2.columna(ordenCampo));

		}
	
	}

	
}
