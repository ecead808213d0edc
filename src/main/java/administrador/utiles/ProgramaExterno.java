/*
 * Launches an external file through the Windows shell and blocks until that launch process ends;
 * both run overloads build one quoted command line for ejecuta.
 */
package administrador.utiles;

import java.io.File;

// esta clase es para llamar programas externos
public class ProgramaExterno
{
	// abre el programa mediante ShellExec_RunDLL de shell32 y espera a que termine
	static void ejecuta(String programa)
	{
		try{
	        String windir=Global.pideVariableEntorno("windir");
	        String comando=windir+"\\system32\\rundll32 "+windir+"\\system32\\shell32.dll,ShellExec_RunDLL ";
			Process proceso=Runtime.getRuntime().exec(comando+programa);
			proceso.waitFor();
		} catch (InterruptedException interruptedExc)
		{
			System.err.println(interruptedExc.getMessage());
		} catch (Exception exc)
		{
			exc.printStackTrace();
		}
	}
	
	public static void run(String programa,String... params)
	{
		File fprog=new File(programa);
		// Nothing runs when the file does not exist.
		if (!fprog.exists()) return;
		programa=fprog.getAbsolutePath();
   	 	StringBuilder sb=new StringBuilder(500);
   	 	sb.append('\"').append(programa).append('\"');
		// Each param gets its own quotes, unlike the overload below, which quotes the whole params
		// text as one argument.
		for (String param:params) sb.append(" \"").append(param).append('\"');
		ejecuta(sb.toString());
	}
	
	public static void run(String programa,String params)
	{
		File fprog=new File(programa);
		if (!fprog.exists()) return;
		programa='\"'+fprog.getAbsolutePath()+'\"';
		ejecuta(programa+" \""+params+"\"");
	}
}
