/*
 * Exercises the shared helpers in Funciones and Lenguaje: encryption round trips, zip packing and
 * unpacking, name and folder utilities, XML reading and printing, tree expansion and the input
 * prompt. Files are written under a per-test TemporaryFolder. The Limpieza rule empties the
 * captured log before each test, so any check on registro() sees only that test's messages. An
 * Actividad is built once before all tests.
 */
package common;

import static common.Pruebas.*;
import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;

import org.jdom.Element;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FuncionesTest {

	@Rule
	public TemporaryFolder carpeta = new TemporaryFolder();

	// Las funciones registran con el log y los textos que prepara un Proceso
	@BeforeClass
	public static void iniciar() {
		new Actividad();
	}

	@Rule
	public Limpieza limpieza = new Limpieza();

	/**
	 * Writes contenido with the default charset and returns the file. A name with a subfolder,
	 * such as firmas/acta.txt, needs that folder to exist already.
	 */
	private File fichero(String nombre, String contenido) throws Exception {
		File fichero = new File(carpeta.getRoot(), nombre);
		Files.write(fichero.toPath(), contenido.getBytes());
		return fichero;
	}

	@Test
	public void encriptaYDesencriptaConSuClave() throws Exception {
		byte[] datos = "texto secreto".getBytes();
		assertArrayEquals(datos, Funciones.desencriptar(Funciones.encriptar(datos, "clave"), "clave"));
		String original = fichero("datos.txt", "texto secreto").toString();
		String cifrado = carpeta.getRoot() + "/datos.cif";
		// The keyless encriptar_archivo and desencriptar_archivo must pair up; the forms taking a
		// key are checked next with otra.
		Funciones.byte_to_file(Funciones.encriptar_archivo(original), cifrado);
		assertArrayEquals(datos, Funciones.desencriptar_archivo(cifrado));
		Funciones.byte_to_file(Funciones.encriptar_archivo(original, "otra"), cifrado);
		assertArrayEquals(datos, Funciones.desencriptar_archivo(cifrado, "otra"));
		// A wrong key yields null rather than an exception, and the failure is logged.
		assertNull(Funciones.desencriptar_archivo(cifrado, "mala"));
		assertTrue(registro().contains(texto("_error_en_la_desencriptacion")));
	}

	@Test
	public void comprimeYDescomprimeSinSalirDeLaCarpeta() throws Exception {
		File uno = fichero("uno.txt", "uno");
		File dos = fichero("dos.txt", "dos");
		File destino = carpeta.newFolder("destino");
		// Packs both files into paquete.zip inside destino, then unpacks every file there matching
		// \.zip$, so uno.txt and dos.txt reappear beside the package.
		Funciones.comprimir_zip(destino + "/paquete.zip", new ArrayList<String>(Arrays.asList(uno.toString(), dos.toString())));
		Funciones.descomprimir_todos_los_comprimidos_del_directorio(destino.toString(), "\\.zip$");
		assertEquals("uno", new String(Files.readAllBytes(new File(destino, "uno.txt").toPath())));
		assertEquals("dos", new String(Files.readAllBytes(new File(destino, "dos.txt").toPath())));
		// An entry named ../x would land in the parent of destino; nothing may be written there,
		// and a refusal must be logged.
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(destino + "/malo.zip"))) {
			zip.putNextEntry(new ZipEntry("../x"));
			zip.write("fuera".getBytes());
		}
		Funciones.descomprimir_zip(destino + "/malo.zip", destino.toString());
		assertFalse(new File(carpeta.getRoot(), "x").exists());
		assertTrue(registro().contains(texto("_acceso_descompresion_incorrecta")));
		// Si el paquete no se puede escribir, el documento y su firma se quedan
		File firmas = carpeta.newFolder("firmas");
		File documento = fichero("firmas/acta.txt", "acta");
		File firma = fichero("firmas/acta.txt.x.frm", "firma");
		// A directory named like the package blocks writing it, so the compression step has to
		// fail.
		new File(firmas, "acta.txt.x." + texto("_extension")).mkdir();
		Funciones.comprimir_firmas_y_eliminar_los_archivos_descomprimidos(firmas.toString(), "\\.[^.]+\\.(frm|cer)$");
		assertTrue(registro().contains(texto("_acceso_compresion_incorrecta")));
		assertTrue(documento.exists() && firma.exists());
	}

	@Test
	public void convierteNombresYCopiaCarpetas() throws Exception {
		// The round trip must keep a name with a space whole.
		File[] lista = { new File("/tmp/con espacio/a b.txt"), new File("/tmp/c.txt") };
		assertArrayEquals(lista, Funciones.StringToFileArray(Funciones.FileArrayToString(lista)));
		// The escaped name can go inside a pattern. ACTA (1).TXT.12345678Z.frm still matches, so
		// the match ignores case. acta 1.txt lacks the literal parentheses and does not match.
		String documento = Funciones.eliminar_posible_expresion_regular("acta (1).txt");
		assertTrue(Funciones.es_coincidente("ACTA (1).TXT.12345678Z.frm", "^" + documento + "\\."));
		assertFalse(Funciones.es_coincidente("acta 1.txt.12345678Z.frm", "^" + documento));
		// The unescaped document name is passed here; its parentheses must not disturb extracting
		// the part before .frm.
		assertEquals("12345678z", Funciones.extraer_nif("acta (1).txt.12345678z.frm", "acta (1).txt"));
		assertEquals("acta (1)", Funciones.nombre_del_archivo_sin_extension("acta (1).txt"));
		assertEquals("txt", Funciones.extension_del_archivo("acta (1).txt"));
		// The returned path ends in a separator, which is why file names are appended directly.
		String origen = Funciones.crear_directorio(carpeta.getRoot().toString(), "origen");
		Funciones.byte_to_file("uno".getBytes(), origen + "uno.zip");
		Funciones.byte_to_file("dos".getBytes(), origen + "dos.txt");
		String copia = Funciones.crear_directorio(carpeta.getRoot().toString(), "copia");
		// Only uno.zip matches the pattern. The source keeps both files, so this is a copy, not a
		// move.
		Funciones.copiar_archivos(origen, copia, "\\.zip$");
		assertEquals(2, Funciones.contar_ficheros(origen));
		assertArrayEquals(new String[] { "uno.zip" }, new File(copia).list());
		Funciones.borrar_directorio(origen);
		assertFalse(new File(origen).exists());
	}

	@Test
	public void leeEImprimeXml() {
		// Las pruebas corren con un juego de caracteres por defecto que no es UTF-8 (pom.xml)
		Element raiz = Lenguaje.iniciar("<raiz><hijo>a\u00f1o</hijo></raiz>".getBytes(StandardCharsets.UTF_8));
		assertEquals("a\u00f1o", raiz.getChildText("hijo"));
		assertTrue(Funciones.xml_to_string(raiz.getDocument()).contains("<hijo>a\u00f1o</hijo>"));
		// Malformed XML gives null instead of throwing.
		assertNull(Lenguaje.iniciar("<raiz><hijo></raiz>".getBytes()));
	}

	@Test
	public void despliegaYPliegaElArbol() {
		DefaultMutableTreeNode raiz = new DefaultMutableTreeNode("raiz");
		DefaultMutableTreeNode hijo = new DefaultMutableTreeNode("hijo");
		hijo.add(new DefaultMutableTreeNode("nieto"));
		raiz.add(hijo);
		JTree arbol = new JTree(raiz);
		// Fully expanded, the tree shows three rows (raiz, hijo, nieto); collapsing leaves only
		// the root row.
		Funciones.expand_all_jtree(arbol, true);
		assertEquals(3, arbol.getRowCount());
		Funciones.expand_all_jtree(arbol, false);
		assertEquals(1, arbol.getRowCount());
	}

	@Test(timeout = 60000)
	public void preguntaSoloLoQueEmpiezaPorDolar() throws Exception {
		// Text without a leading $ comes back unchanged and no dialog is shown.
		assertEquals("valor", Funciones.preguntar("valor"));
		String[] respuesta = new String[1];
		// With a $, preguntar shows an input dialog, so the call runs on the event thread and the
		// test drives the dialog from here.
		SwingUtilities.invokeLater(() -> respuesta[0] = Funciones.preguntar("$Nombre"));
		JDialog pregunta = dialogo(UIManager.getString("OptionPane.inputDialogTitle"));
		assertEquals("Nombre", buscar(pregunta, JOptionPane.class).get(0).getMessage());
		SwingUtilities.invokeLater(() -> {
			buscar(pregunta, JTextField.class).get(0).setText("Ana");
			buscar(pregunta, JButton.class).get(0).doClick();
		});
		// Polls until the typed answer is stored.
		assertEquals("Ana", esperar(() -> respuesta[0]));
	}
}
