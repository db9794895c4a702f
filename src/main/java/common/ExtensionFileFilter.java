/*
 * Accepts every directory, and any other file whose name ends in a dot plus one of the given
 * extensions; the description is returned as given.
 */
package common;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Filtro del selector de ficheros: carpetas y ficheros con una de las extensiones dadas.
 */
public class ExtensionFileFilter extends FileFilter {

	private String descripcion;
	private String[] extensiones;

	public ExtensionFileFilter(String descripcion, String[] extensiones) {
		this.descripcion = descripcion;
		this.extensiones = extensiones;
	}

	@Override
	public boolean accept(File fichero) {
		if (fichero.isDirectory()) {
			return true;
		}
		// Both the name and each extension are lower-cased, so otra.P12 matches p12.
		String nombre = fichero.getName().toLowerCase();
		for (int i = 0; i < extensiones.length; i++) {
			if (nombre.endsWith("." + extensiones[i].toLowerCase())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String getDescription() {
		return descripcion;
	}
}
