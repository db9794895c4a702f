/*
 * Configures log4j from log.xml on every call and returns the logger named after Actividad.
 */
package common;

import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;

public class Log {

	private static final String LOG = "log.xml";

	public static Logger obtener() {
		DOMConfigurator.configure(LOG);
		return Logger.getLogger(Actividad.class);
	}
	
}
