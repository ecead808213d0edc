package administrador.utiles;

import java.util.LinkedHashMap;

// ejecucion:
// java MainProgram parm0=value0 parm1=value1 parm2 parm3=value3 /noimpedirMinggw /xxx=zzz

public class Parametros {
	LinkedHashMap<String,String> args=new LinkedHashMap<String,String>();
	
	public Parametros(String [] args)
	{
		// Later duplicates overwrite earlier ones. "/X=1" and "x=2" share the key "x".
		for (int i=0; i<args.length; i++)
		{
			Parametro p=new Parametro(args[i],i);
			this.args.put(p.k, p.v);
		}
	}
	
	// comprueba si lleva ese parametro, a secas
	public boolean contiene(String par)
	{
		par=par.toLowerCase();
		return args.containsKey(par);
	}

	// comprueba si lleva ese parametro y ademas lleva data
	// tambien convierte los parametros a minusculas
	public boolean contieneNoNulo(String par)
	{		
		par=par.toLowerCase();
		// "p=" leaves the value null, because split drops the empty trailing field. "p= " gives
		// "".
		return args.containsKey(par)&&args.get(par)!=null;
	}
	
	// devuelve el valor de un argumento (no se pueden repetir las vars porque la ultima machaca a las anteriores)
	// para buscar el valor del argumento, hay que limpiar las barras y convertir a minusculas
	public String valor(String k)
	{
		// The key is used as given, so callers pass it lowercased and without a leading slash.
		return args.get(k);
	}
	
	public class Parametro
	{
		public String k;
		public String v=null;
		public boolean barrado=false;
		public int pos;
		
		public Parametro(String s,int pos)
		{
			// Splits at every '='. For "a=b=c" the value is "b".
			String [] pp=s.split("=");
			k=pp[0].toLowerCase();
			if (k.startsWith("/")||k.startsWith("\\"))
			{
				barrado=true;
				k=k.substring(1).trim();
			}
			if (pp.length>1) v=pp[1].trim();
			this.pos=pos;
		}
	}

}
