/*
 * Holds a signed duration in whole seconds, built from two instants or a count, shown as
 * hours:minutes:seconds and compared with a limit.
 */
package administrador.utiles;

import java.text.NumberFormat;
import java.util.Date;

public class TimeSpan 
{
	private long segundos;
	
	public TimeSpan(Date inicio,Date Final)
	{	
		// Integer division drops partial seconds toward zero, so 1999 ms counts as 1 second.
		segundos=(Final.getTime()-inicio.getTime())/1000; 
	}
	
	public TimeSpan(long inicio,long Final)
	{
		segundos=(Final-inicio)/1000; 
	}
	
	public TimeSpan(long segundos)
	{	
		this.segundos=segundos; 
	}
	
	@Override
	public String toString()
	{		
		// Hours are not wrapped: 90061 s gives "25:01:01", and -90 s gives "-00:01:30".
		long total=Math.abs(segundos);
		int horas=(int)(total/3600);
		int resto=(int)(total%3600);
		int minutos=resto/60;
		int ssegundos=resto%60;
		NumberFormat nf=NumberFormat.getInstance();
		nf.setMinimumIntegerDigits(2);
		return (segundos<0?"-":"")+nf.format(horas)+':'+nf.format(minutos)+':'+nf.format(ssegundos);
	}
	
	public boolean mayor(long segPlazo)
	{
		return segundos>segPlazo;
	}
}
