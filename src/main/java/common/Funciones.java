/*
 * Static helpers for a desktop tool that manages document and signature files. They read and write
 * files, encrypt and decrypt bytes with password-based PBEWithMD5AndDES, pack and unpack zip
 * archives, match file names against case-insensitive regular expressions, and expand or collapse
 * Swing trees. The main chain is comprimir_firmas_y_eliminar_los_archivos_descomprimidos: it pairs
 * each document with its signature files through es_coincidente and
 * eliminar_posible_expresion_regular, and builds an identifier list with extraer_nif and
 * ArrayList_to_string. It then zips each group with comprimir_zip and deletes the sources only if
 * the zip was written. Errors are mostly logged with a localized text from leng and turned into
 * null, false or no action instead of being thrown.
 */
package common;

import java.awt.Image;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.KeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.jdom.Document;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class Funciones extends Actividad {

	public static void mostrarMensajeComercial(JFrame jFrame) {
		// The dialog appears only when the text for this key is exactly "true"; any other value,
		// including "TRUE", skips it.
		if (leng("_mensaje_comercial_activado").equals("true")) {
			JOptionPane.showMessageDialog(jFrame, leng("_mensaje_comercial"), leng("_titulo_mensaje_informacion"), JOptionPane.INFORMATION_MESSAGE);
		}
	}

	// Convierte un archivo en un array de bytes
	public static byte[] FileAFileInputStream(String archivo) {
		FileInputStream fis = null;
		// The buffer is sized from available() and filled by one read; if the file is missing the
		// result is null, and Lenguaje.obtener passes this result on as is.
		byte[] buffer = null;
		try {
			fis = new FileInputStream(archivo);
			buffer = new byte[fis.available()];
			fis.read(buffer);
			fis.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return buffer;
	}
	
	/**
	 * Same as the two-argument overload but always uses Aplicacion.privado as the password;
	 * returns null if reading or decryption fails.
	 */
	public static byte[] desencriptar_archivo(String archivo) {
		FileInputStream archivo_encriptado = null;
		byte[] buffer = null;
		byte[] archivo_desencriptado = null;
		try {
			archivo_encriptado = new FileInputStream(archivo);
			buffer = new byte[archivo_encriptado.available()];
			archivo_encriptado.read(buffer);
			archivo_encriptado.close();
			archivo_desencriptado = desencriptar(buffer, Aplicacion.privado);
		} catch (IOException e) {
			log.error(leng("_acceso_desencriptacion_archivo_incorrecto") + e.toString());
			archivo_desencriptado = null;
		}
		return archivo_desencriptado;
	}
	
	public static byte[] desencriptar(byte[] entrada, String clave) {
		byte[] desencriptado = null;
		// Salt and iteration count must stay identical to those in encriptar, otherwise bytes
		// encrypted there cannot be decrypted here.
		byte[] salt = "abcdEFGH".getBytes();
		int iteration_count = 19;
		try {
			KeySpec key_specification = new PBEKeySpec(clave.toCharArray(), salt,iteration_count);
			SecretKey key = SecretKeyFactory.getInstance("PBEWithMD5AndDES").generateSecret(key_specification);
			// The cipher is requested by the key's own algorithm name so that key and cipher
			// always agree.
			Cipher cifrador = Cipher.getInstance(key.getAlgorithm());
			AlgorithmParameterSpec parameter_specification = new PBEParameterSpec(salt, iteration_count);
			cifrador.init(Cipher.DECRYPT_MODE, key, parameter_specification);
			desencriptado = cifrador.doFinal(entrada);
		} catch(Exception e) {
			log.error(leng("_error_en_la_desencriptacion") + e.toString());
			desencriptado = null;
		}
		return desencriptado;
	}
	
	public static Image iniciar_icono() {
		// The icon path is relative to the working directory.
		return new ImageIcon("icono.png").getImage();
	}
	
	public static ImageIcon iniciar_imagen() {
		// A missing logo ends the whole JVM with status 0 instead of returning.
		if(!new File("logo_cliente.png").exists()) {
			System.exit(0);
		}
		return new ImageIcon("logo_cliente.png");
	}
	
	public static ImageIcon iniciar_imagen_colaborador() {
		// Same rule as iniciar_imagen: the program exits if this image is absent.
		if(!new File("accv.png").exists()) {
			System.exit(0);
		}
		return new ImageIcon("accv.png");
	}
	
	// convierte un array de ficheros (File) a un texto de ficheros abstractos (String)
	public static String FileArrayToString(File[] fichero) {
		// Each path is quoted and followed by a space, e.g. files a and b give "a" "b" with quotes
		// and a trailing space; StringToFileArray reads this format back.
		String texto = "";
		for (int i = 0; i < fichero.length; i++) {
			texto += "\""+fichero[i]+"\" ";
		}
		return texto;
	}
	
	public static File[] StringToFileArray(String lista) {
		File[] fichero = null;
		// Splitting on quote-space-quote turns "a" "b" (quoted, trailing space) into pieces with
		// stray quotes and a trailing space, which the replaceAll calls strip to a and b. An empty
		// string yields one File with an empty path.
		String[] texto = lista.split("\" \"");
		fichero = new File[texto.length];
		for (int i = 0; i < texto.length; i++) {
			fichero[i] = new File(texto[i].replaceAll("\"", "").replaceAll(" $", ""));
		}
		return fichero;
		
	}
	
	// comprueba que es un fichero un array de archivos
	public static boolean FileArrayIsFile(File[] fichero) {
		// An empty array gives true; any directory or missing path makes it false, and the loop
		// still checks every element.
		boolean valor = true;
		for (int i = 0; i < fichero.length; i++) {
			if (!fichero[i].isFile()) {
				valor = false;
			}
		}
		return valor;
	}
	
	// crea un directorio y lo devuelve
	public static String crear_directorio(String ruta, String directorio) {
		// The returned path always ends with a separator, and it is returned whether or not mkdirs
		// created anything, e.g. when the folder already exists.
		String nueva_ruta = ruta + File.separator + directorio + File.separator;
		File ruta_directorio = new File(nueva_ruta);
		ruta_directorio.mkdirs();
		return nueva_ruta;
	}
	
	// devuelve los milisegundos actuales como texto
	public static String aleatorio_milisegundos() {
		// The value is the current epoch time in milliseconds, so two calls in the same
		// millisecond return the same text.
		return String.valueOf(new GregorianCalendar().getTimeInMillis());
	}
	
	// copia una lista de archivos a un directorio
	public static void copiar_ficheros_a_directorio(File[] fichero, String directorio_destino) {
		// A null array does nothing; missing entries and directories are skipped, and each copy
		// keeps its original file name.
		if (fichero != null) {
			for (int i = 0; i < fichero.length; i++) {
				if (fichero[i].exists() && fichero[i].isFile()) {
					copiar_fichero(fichero[i].getAbsolutePath(), directorio_destino + File.separator + fichero[i].getName());
				}
			}
		}
	}
	
	// copia un archivo a una ruta de destino
	public static void copiar_fichero(String fichero_origen, String fichero_destino) {
		InputStream in = null;
		OutputStream out = null;
		// A missing source is ignored without logging; an existing destination is overwritten, and
		// the copy runs in 2048-byte chunks.
		if (new File(fichero_origen).exists()) {
			try {
				in = new FileInputStream(fichero_origen);
				out = new FileOutputStream(fichero_destino);
				byte[] buf = new byte[2048];
				int longitud;
				while ((longitud = in.read(buf)) > 0) {
					out.write(buf, 0, longitud);
				}
				in.close();
				out.close();
			} catch (IOException e) {
				log.error(leng("_acceso_fichero_incorrecto") + e.toString());
			}
		}
	}
	
	// borra un directorio incluyendo sus ficheros si existe
	public static void borrar_directorio(String directorio) {
		File path = new File(directorio);
		// Contents are removed first, recursing into subfolders, because File.delete cannot remove
		// a non-empty directory.
		if (path.exists()) {
			File[] files = path.listFiles();
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					if (files[i].exists()) {
						borrar_directorio(files[i].getAbsolutePath());
					}
				} else {
					if (files[i].exists()) {
						files[i].delete();
					}
				}
			}
			path.delete();
		}
	}
	
	public static void eliminar_fichero(String archivo_a_eliminar) {
		// Deletes only if the path exists; the delete result is not reported.
		if (new File(archivo_a_eliminar).exists()) {
			new File(archivo_a_eliminar).delete();
		}
	}
	
	public static void borrar_lista(File[] lista) {
		// Each existing entry is deleted; a directory is removed only if it is empty.
		for (int i = 0; i < lista.length; i++) {
			if (lista[i].exists()) {
				lista[i].delete();
			}
		}
	}
	
	public static void descomprimir_todos_los_comprimidos_del_directorio(String directorio_a_descomprimir, String extension_zip) {
		File carpeta = new File(directorio_a_descomprimir);
		// The listing is taken once before extraction, so zips that come out of an archive are not
		// extracted again in this call.
		File[] documento = carpeta.listFiles();
		for (int i = 0; i < documento.length; i++) {
			// extension_zip is a regular expression tested case-insensitively anywhere in the
			// name, and each match is unpacked into this same directory.
			if (documento[i].exists() && documento[i].isFile() && es_coincidente(documento[i].getName(), extension_zip)) {
				descomprimir_zip(documento[i].getAbsolutePath(), directorio_a_descomprimir);
			}
		}
	}
	
	public static void descomprimir_zip(String zip, String directorio_destino) {
		try {
			int BUFFER_SIZE = 2048;
			BufferedOutputStream salida = null;
			FileInputStream fie = new FileInputStream(zip);
			ZipInputStream zie = new ZipInputStream(new BufferedInputStream(fie));
			ZipEntry fichero_zip;
			byte[] data = new byte[BUFFER_SIZE];
			// The canonical base gets a trailing separator so that a sibling such as /out2 does
			// not pass a startsWith check against /out.
			String ruta_base = new File(directorio_destino + File.separator).getCanonicalPath();
			if (!ruta_base.endsWith(File.separator)) {
				ruta_base += File.separator;
			}
			while ((fichero_zip = zie.getNextEntry()) != null) {
				// Directory entries are skipped; their folders are created later by mkdirs on each
				// file's parent.
				if (!fichero_zip.isDirectory()) {
					String entryName = fichero_zip.getName();
					String fichero_destino = directorio_destino + File.separator + entryName;
					// An entry whose resolved path falls outside the destination stops the whole
					// extraction through the catch below; files already written stay on disk.
					if (!new File(fichero_destino).getCanonicalPath().startsWith(ruta_base)) {
						throw new IOException(entryName);
					}
					new File(fichero_destino).getParentFile().mkdirs();
					FileOutputStream fos = new FileOutputStream(fichero_destino);
					salida = new BufferedOutputStream(fos, BUFFER_SIZE);
					int count;
					// read returns -1 at the end of the current entry, not of the whole archive.
					while ((count = zie.read(data, 0, BUFFER_SIZE)) != -1) {
						salida.write(data, 0, count);
					}
					salida.flush();
					salida.close();
				}
			}
			zie.close();
			fie.close();
		} catch (IOException e) {
			log.error(leng("_acceso_descompresion_incorrecta") + e.toString());
		}
	}
	
	// Devuelve si el zip se ha escrito entero
	public static boolean comprimir_zip(String zip, ArrayList<?> ficheros) {
		// Each element must be a String path. Entries use only the base name, so two inputs with
		// the same name in different folders cause a duplicate-entry ZipException, which is logged
		// and gives false.
		boolean comprimido = false;
		try {
			int BUFFER_SIZE = 2048;
			BufferedInputStream entrada = null;
			FileOutputStream zip_salida = new FileOutputStream(zip);
			ZipOutputStream salida = new ZipOutputStream(
					new BufferedOutputStream(zip_salida));
			byte[] data = new byte[BUFFER_SIZE];
			for (Iterator<?> i = ficheros.iterator(); i.hasNext();) {
				String fichero = (String) i.next();
				String nombre_fichero = new File(fichero).getName();
				ZipEntry entry = new ZipEntry(nombre_fichero);
				salida.putNextEntry(entry);
				FileInputStream f = new FileInputStream(fichero);
				entrada = new BufferedInputStream(f, BUFFER_SIZE);
				int count;
				while ((count = entrada.read(data, 0, BUFFER_SIZE)) != -1) {
					salida.write(data, 0, count);
				}
				entrada.close();
			}
			salida.close();
			zip_salida.close();
			// Set only after the archive is closed, so any earlier IOException leaves the result
			// false.
			comprimido = true;
		} catch (IOException e) {
			log.error(leng("_acceso_compresion_incorrecta") + e.toString());
		}
		return comprimido;
	}
	
	public static boolean es_coincidente(String cadena, String expresion) {
		boolean valor = false;
		// Pattern and text are both lowercased and find() matches anywhere, e.g. "DOC.PDF" with
		// \.pdf$ gives true.
		Pattern p = Pattern.compile(expresion.toLowerCase());
		Matcher m = p.matcher(cadena.toLowerCase());
		if (m.find()) {
			valor = true;
		}
		return valor;
	}
	
	public static void eliminar_archivos_por_extension(String directorio, String expresion_regular) {
		File carpeta = new File(directorio);
		File[] archivo = carpeta.listFiles();
		for (int i = 0; i < archivo.length; i++) {
			// The expression is tested against the absolute path, so it can also match text in the
			// directory part.
			if (archivo[i].isFile() && es_coincidente(archivo[i].getAbsolutePath(), expresion_regular)) {
				if (archivo[i].exists()) {
					archivo[i].delete();
				}
			}
		}
	}
	
	/**
	 * Zips each document with its signature files and removes the originals. With the regex
	 * \.[^.]+\.frm$, document a.pdf and signature a.pdf.x1.frm match ^a\.pdf\.[^.]+\.frm$; the
	 * identifier becomes x1, the zip is a.pdf.x1.<_extension>, and both files are deleted.
	 */
	public static void comprimir_firmas_y_eliminar_los_archivos_descomprimidos(String directorio, String extension) {
		File carpeta = new File(directorio);
		File[] archivo = carpeta.listFiles();
		if (archivo != null) {
			// Sorting fixes the processing order. Zips created inside the loop are not in this
			// array, and files deleted in earlier rounds are skipped by the exists() check.
			Arrays.sort(archivo);
			ArrayList<String> lista_de_ficheros = new ArrayList<String>();
			ArrayList<String> identificadores = new ArrayList<String>();
			for (int i = 0; i < archivo.length; i++) {
				// Only files that do not match the extension count as documents; a document
				// without signatures is still zipped alone, with a name like a.pdf..<_extension>.
				if (archivo[i].exists() && archivo[i].isFile() && !es_coincidente(archivo[i].getName(), extension)) {
					lista_de_ficheros.clear();
					identificadores.clear();
					lista_de_ficheros.add(archivo[i].getAbsolutePath());
					for (int j = 0; j < archivo.length; j++) { // lista de archivos que si coinciden con la extension o con cualquier regex
						// The document name is escaped and anchored at the start, so only names
						// beginning with exactly that document name followed by the extension
						// match.
						if (es_coincidente(archivo[j].getName(), "^" + eliminar_posible_expresion_regular(archivo[i].getName()) + extension)) {
							lista_de_ficheros.add(archivo[j].getAbsolutePath());
							String nif = extraer_nif(archivo[j].getName().toLowerCase(), archivo[i].getName().toLowerCase());
							if (!identificadores.contains(nif)) {
								identificadores.add(nif);
							}
						}
					}
					if (comprimir_zip(archivo[i].getAbsolutePath() + "." + ArrayList_to_string(identificadores, ".") + "." + leng("_extension"), lista_de_ficheros)) {
						// Sources are deleted only when comprimir_zip reports that the archive was
						// written completely.
						borrar_ficheros_desde_una_lista(lista_de_ficheros);
					}
				}
			}
		}
	}
	
	public static String eliminar_posible_expresion_regular(String cadena) {
		String resultado = cadena;
		// Backslashes are escaped first so that the escapes added later are not doubled. For
		// example, a.b(1) becomes a\.b\(1\).
		resultado = resultado.replaceAll("\\\\", "\\\\\\\\");
		resultado = resultado.replaceAll("\\^", "\\\\^");
		resultado = resultado.replaceAll("\\*", "\\\\*");
		resultado = resultado.replaceAll("\\?", "\\\\?");
		resultado = resultado.replaceAll("\\|", "\\\\|");
		// In a replacement string $ refers to a group, so it is escaped too in order to emit a
		// literal backslash followed by a dollar sign.
		resultado = resultado.replaceAll("\\$", "\\\\\\$");
		resultado = resultado.replaceAll("\\.", "\\\\.");
		resultado = resultado.replaceAll("\\+", "\\\\+");
		resultado = resultado.replaceAll("\\[", "\\\\[");
		resultado = resultado.replaceAll("\\]", "\\\\]");
		resultado = resultado.replaceAll("\\{", "\\\\{");
		resultado = resultado.replaceAll("\\}", "\\\\}");
		resultado = resultado.replaceAll("\\(", "\\\\(");
		resultado = resultado.replaceAll("\\)", "\\\\)");
		return resultado;
	}
	
	public static void borrar_ficheros_desde_una_lista(ArrayList<?> lista) {
		File archivo = null;
		// Elements must be String paths; missing ones are skipped.
		for (Iterator<?> iterador = lista.listIterator(); iterador.hasNext();) {
			archivo = new File((String) iterador.next());
			if (archivo.exists()) {
				archivo.delete();
			}
		}
	}
	
	public static String ArrayList_to_string(ArrayList<?> lista, String separador) {
		String cadena = "";
		for (Iterator<?> iterador = lista.listIterator(); iterador.hasNext();) {
			// Every element gets the separator appended and one trailing character is then
			// removed, so the result is exact only for one-character separators. For example, x
			// and y with "." give x.y. and then x.y, and an empty list gives "".
			cadena += (String) iterador.next() + separador;
		}
		cadena = quitar_ultimo_caracter(cadena);
		return cadena;
	}
	
	public static int contar_ficheros(String directorio) {
		File dir = new File(directorio);
		File[] ficheros = dir.listFiles();
		int contador = 0;
		// Only regular files directly in the folder are counted, not subfolders or their contents.
		for (int i = 0; i < ficheros.length; i++) {
			if (ficheros[i].isFile()) {
				contador++;
			}
		}
		return contador;
	}
	
	// encriptar una cadena
	public static byte[] encriptar(byte[] entrada, String clave) {
		byte[] encriptado = null;
		byte[] salt = "abcdEFGH".getBytes();
		// Must match the salt and iteration count in desencriptar for the result to be
		// decryptable.
		int iteration_count = 19;
		try {
			KeySpec key_specification = new PBEKeySpec(clave.toCharArray(), salt,iteration_count);
			SecretKey key = SecretKeyFactory.getInstance("PBEWithMD5AndDES").generateSecret(key_specification);
			Cipher cifrador = Cipher.getInstance(key.getAlgorithm());
			AlgorithmParameterSpec parameter_specification = new PBEParameterSpec(salt, iteration_count);
			cifrador.init(Cipher.ENCRYPT_MODE, key, parameter_specification);
			encriptado = cifrador.doFinal(entrada);
		} catch(Exception e) {
			log.error(leng("_error_en_la_encriptacion") + e.toString());
			encriptado = null;
		}
		return encriptado;
	}

	/**
	 * Overload of desencriptar_archivo with an explicit password; null on read or decryption
	 * failure.
	 */
	public static byte[] desencriptar_archivo(String archivo, String clave) {
		FileInputStream archivo_encriptado = null;
		byte[] buffer = null;
		byte[] archivo_desencriptado = null;
		try {
			archivo_encriptado = new FileInputStream(archivo);
			buffer = new byte[archivo_encriptado.available()];
			archivo_encriptado.read(buffer);
			archivo_encriptado.close();
			archivo_desencriptado = desencriptar(buffer, clave);
		} catch (IOException e) {
			log.error(leng("_acceso_desencriptacion_archivo_incorrecto") + e.toString());
			archivo_desencriptado = null;
		}
		return archivo_desencriptado;
	}
	
	// encriptar un fichero
	public static byte[] encriptar_archivo(String archivo) {
		FileInputStream fichero_original = null;
		byte[] buffer = null;
		byte[] cadena = null;
		try {
			fichero_original = new FileInputStream(archivo);
			buffer = new byte[fichero_original.available()];
			fichero_original.read(buffer);
			fichero_original.close();
			cadena = encriptar(buffer, Aplicacion.privado);
		} catch (IOException e) {
			log.error(leng("_acceso_encriptacion_archivo_incorrecto") + e.toString());
		}
		return cadena;
	}
	
	// encriptar un fichero
	public static byte[] encriptar_archivo(String archivo, String clave) {
		FileInputStream fichero_original = null;
		byte[] buffer = null;
		byte[] cadena = null;
		try {
			fichero_original = new FileInputStream(archivo);
			buffer = new byte[fichero_original.available()];
			fichero_original.read(buffer);
			fichero_original.close();
			cadena = encriptar(buffer, clave);
		} catch (IOException e) {
			log.error(leng("_acceso_encriptacion_archivo_incorrecto") + e.toString());
		}
		return cadena;
	}
	
	public static String extraer_nif(String firma, String documento) {
		String nif = firma;
		// Strips the escaped document name plus dot and then the .frm, .cer and .tst suffixes. For
		// example, a.pdf.x1.frm with document a.pdf gives x1. replaceAll removes every occurrence,
		// not only suffixes.
		nif = nif.replaceAll(eliminar_posible_expresion_regular(documento) + "\\.", "");
		nif = nif.replaceAll("\\.frm", "");
		nif = nif.replaceAll("\\.cer", "");
		nif = nif.replaceAll("\\.tst", "");
		return nif;
	}
	
	public static void expand_all_jtree(JTree tree, boolean expand) {
		// Starts the recursion at the model's root, so every node is affected.
		TreeNode root = (TreeNode) tree.getModel().getRoot();
		expand_jtree(tree, new TreePath(root), expand);
	}
	
	public static void expand_jtree(JTree tree, TreePath parent, boolean expand) {
		TreeNode node = (TreeNode) parent.getLastPathComponent();
		if (node.getChildCount() >= 0) {
			for (Enumeration<?> e = node.children(); e.hasMoreElements();) {
				TreeNode n = (TreeNode) e.nextElement();
				TreePath path = parent.pathByAddingChild(n);
				// Children are handled before their parent, so collapsing closes the deepest nodes
				// first and the root last.
				expand_jtree(tree, path, expand);
			}
		}
		if (expand) {
			tree.expandPath(parent);
		} else {
			tree.collapsePath(parent);
		}
	}
	
	public static String quitar_ultimo_caracter(String texto) {
		// An empty string stays empty; otherwise exactly one character is dropped.
		int longitud = texto.length() - 1;
		if (longitud < 0) {
			longitud = 0;
		}
		return texto.substring(0, longitud);
	}
	
	public static String xml_to_string(Document xml) {
		String cadena = null;
		try {
			XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat());
			ByteArrayOutputStream obj = new ByteArrayOutputStream();
			// Only the root element is written, pretty-printed, so no XML declaration appears in
			// the result.
			outputter.output(xml.getRootElement(), obj);
			// XMLOutputter escribe en UTF-8
			cadena = obj.toString("UTF-8");
		} catch (IOException e) {
			log.error(leng("_conversion_xml_a_string_incorrecta") + e.toString());
			cadena = null;
		}
		return cadena;
	}
	
	public static String nombre_del_archivo_sin_extension(String nombre_archivo) {
		// Sin punto, el nombre entero
		int punto = nombre_archivo.lastIndexOf(".");
		// Only the last dot counts, e.g. a.tar.gz gives a.tar.
		return punto < 0 ? nombre_archivo : nombre_archivo.substring(0, punto);
	}
	
	public static String extension_del_archivo(String nombre_archivo) {
		// With no dot lastIndexOf gives -1, so +1 returns the whole name; a.tar.gz gives gz.
		return nombre_archivo.substring(nombre_archivo.lastIndexOf(".")+1);
	}
	
	public static void byte_to_file(byte[] archivo, String nombre_archivo) {
		// An empty array writes nothing and leaves any existing file untouched.
		if (archivo.length != 0) {
			try {
				FileOutputStream nuevo = new FileOutputStream(nombre_archivo);
				nuevo.write(archivo);
				nuevo.close();
			} catch (IOException e) {
				log.error(leng("_acceso_fichero_incorrecto") + e.toString());
			}
		}
	}
	
	public static void ByteArrayOutputStream_to_file(ByteArrayOutputStream archivo, String nombre_archivo) {
		byte_to_file(archivo.toByteArray(), nombre_archivo);
	}
	
	public static String preguntar(String valor) {
		String respuesta = null;
		// A leading $ marks a prompt: "$Nombre" shows a dialog titled Nombre; other values are
		// returned unchanged, and a cancelled dialog becomes "".
		if (valor.startsWith("$")) {
			respuesta = JOptionPane.showInputDialog(valor.replaceFirst("\\$", ""));
		} else {
			respuesta = valor;
		}
		if (respuesta == null) {
			respuesta = "";
		}
		return respuesta;
	}
	
	public static void copiar_archivos(String directorio_origen, String directorio_destino, String expresion_regular) {
		File carpeta = new File(directorio_origen);
		File[] archivo = carpeta.listFiles();
		for (int i = 0; i < archivo.length; i++) {
			if (archivo[i].isFile() && es_coincidente(archivo[i].getAbsolutePath(), expresion_regular)) {
				// The destination is joined to the name with no separator, so the caller must pass
				// a folder path that ends with one, like the value returned by crear_directorio.
				copiar_fichero(archivo[i].getAbsolutePath(), directorio_destino + archivo[i].getName());
			}
		}
	}

}
