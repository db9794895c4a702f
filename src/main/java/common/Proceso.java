/*
 * Thread base whose constructor fills static language and logger fields, so leng works only after
 * one instance exists.
 */
package common;

import org.apache.log4j.Logger;
import org.jdom.Element;

public class Proceso extends Thread {

	private static Element lenguaje;
	public static Logger log;

	public Proceso() {
		lenguaje = Lenguaje.obtener();
		log = Log.obtener();
	}
	
	protected static String leng(String texto) {
		// The key must exist as a child element of the language root.
		return lenguaje.getChild(texto).getText();
	}

}
