/*
 * Loads lenguaje.xml from the working directory and parses it with JDOM into its root element.
 * Proceso then looks up texts by child element name.
 */
package common;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class Lenguaje {

	public static final String _LENGUAJE = "lenguaje.xml";

	public static Element obtener() {
		byte[] ficheroEnBytes = Funciones.FileAFileInputStream(_LENGUAJE);
		return iniciar(ficheroEnBytes);
	}
	
	public static Element iniciar(byte[] ficheroEnBytes) {
		Document documento = null;
		Element elemento = null;
		ByteArrayInputStream xml = new ByteArrayInputStream(ficheroEnBytes);
		try {
			// Built without validation; on a syntax or read error a message is printed and null is
			// returned.
			SAXBuilder builder = new SAXBuilder(false);
			// no resolver entidades externas
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			documento = builder.build(xml);
			elemento = documento.getRootElement();
		} catch (JDOMException e) {
			System.out.println("Sintaxis lenguaje xml incorrecta: "+e.toString());
		} catch (IOException e) {
			System.out.println("Acceso lenguaje xml incorrecto: "+e.toString());
		}
		return elemento;
	}

}
