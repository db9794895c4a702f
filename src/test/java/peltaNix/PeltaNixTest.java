/*
 * Drives the PeltaNix window end to end through the Swing event thread. It covers the start-up
 * texts, choosing documents and the PKCS#12 file, signing with a keytool-made key, error notices,
 * the credits dialog and closing. Every test opens a fresh window through abrir, which dismisses
 * the start-up notice. Progress is followed through log messages captured by Pruebas. The signing
 * test also counts rows in the access table named by the language texts.
 */
package peltaNix;

import static common.Pruebas.*;
import static org.junit.Assert.*;

import common.Funciones;

import java.awt.event.WindowEvent;
import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.zip.ZipFile;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PeltaNixTest {

	@Rule
	public TemporaryFolder carpeta = new TemporaryFolder();

	@Rule
	public Limpieza limpieza = new Limpieza();

	// Abre la ventana como main y acepta el aviso comercial
	private PeltaNix abrir() throws Exception {
		// The array lets the lambda hand the window back from the event thread. invokeAndWait
		// makes sure the window exists before it is used.
		PeltaNix[] ventana = new PeltaNix[1];
		SwingUtilities.invokeAndWait(() -> {
			ventana[0] = new PeltaNix();
			ventana[0].jFrame.setVisible(true);
		});
		// The notice must be accepted before waiting for the initialized message.
		assertEquals(texto("_mensaje_comercial"), aceptarAviso(texto("_titulo_mensaje_informacion")));
		esperar(() -> registro().contains(texto("_ventana_principal_inicializada")));
		return ventana[0];
	}

	private JFileChooser elegir(AbstractButton boton) throws Exception {
		// The click is queued, not awaited, because the chooser dialog it opens blocks. That
		// dialog is then found as the one containing a JFileChooser.
		SwingUtilities.invokeLater(boton::doClick);
		return buscar(dialogo(d -> !buscar(d, JFileChooser.class).isEmpty()), JFileChooser.class).get(0);
	}

	private File crearFirma(String pin) throws Exception {
		File firma = new File(carpeta.getRoot(), "firma.p12");
		// Runs the JDK keytool to create an RSA key pair in a PKCS#12 store. Its subject carries
		// SERIALNUMBER=12345678Z, the value Tarea reads as the NIF. A non-zero exit fails the
		// test.
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
				"-keyalg", "RSA", "-alias", "firma", "-dname", "SERIALNUMBER=12345678Z, CN=Prueba",
				"-storetype", "PKCS12", "-keystore", firma.toString(), "-storepass", pin, "-validity", "30")
				.inheritIO().start();
		assertEquals(0, keytool.waitFor());
		return firma;
	}

	private Object firmarConError(PeltaNix ventana) throws Exception {
		// The error notice blocks the click, so the click is queued; the notice's message is
		// returned after it is closed.
		SwingUtilities.invokeLater(ventana.jButtonFirmar::doClick);
		return aceptarAviso(texto("_titulo_mensaje_error"));
	}

	@Test(timeout = 60000)
	public void iniciaConLosTextosDelLenguaje() throws Exception {
		PeltaNix ventana = abrir();
		assertEquals(texto("_titulo"), ventana.jFrame.getTitle());
		assertEquals(texto("_boton_procesar"), ventana.jButtonFirmar.getText());
		assertEquals(texto("_tip_procesar"), ventana.jButtonFirmar.getToolTipText());
		assertEquals(100, ventana.jProgressBar.getValue());
		assertTrue(registro().contains(texto("_ventana_principal_creada_correctamente")));
	}

	@Test(timeout = 60000)
	public void eligeVariosDocumentos() throws Exception {
		PeltaNix ventana = abrir();
		File uno = carpeta.newFile("uno.txt");
		File dos = carpeta.newFile("dos con espacio.txt");
		JFileChooser selector = elegir(ventana.jButtonDocumento);
		assertTrue(selector.isMultiSelectionEnabled());
		SwingUtilities.invokeLater(() -> {
			selector.setCurrentDirectory(carpeta.getRoot());
			selector.setSelectedFiles(new File[] { uno, dos });
			selector.approveSelection();
		});
		esperar(() -> registro().contains(texto("_documento_seleccionado")));
		// Each path is quoted and followed by a space, so names containing spaces stay whole.
		assertEquals("\"" + uno + "\" \"" + dos + "\" ", ventana.jTextFieldDocumento.getText());
		// Cancelar con un archivo marcado deja la lista como estaba
		JFileChooser otro = elegir(ventana.jButtonDocumento);
		SwingUtilities.invokeLater(() -> {
			otro.setSelectedFiles(new File[] { uno });
			otro.cancelSelection();
		});
		// Waits for a second _documento_seleccionado entry, which the cancelled choice also
		// writes.
		esperar(() -> registro().lastIndexOf(texto("_documento_seleccionado")) > registro().indexOf(texto("_documento_seleccionado")));
		assertEquals("\"" + uno + "\" \"" + dos + "\" ", ventana.jTextFieldDocumento.getText());
	}

	@Test(timeout = 60000)
	public void eligeElFicheroDeFirmaConSuFiltro() throws Exception {
		PeltaNix ventana = abrir();
		File firma = carpeta.newFile("firma.p12");
		JFileChooser selector = elegir(ventana.jButtonFirma);
		assertFalse(selector.isMultiSelectionEnabled());
		// The filter accepts p12 in any case and rejects other extensions.
		assertTrue(selector.getFileFilter().accept(new File("otra.P12")));
		assertFalse(selector.getFileFilter().accept(new File("otra.txt")));
		SwingUtilities.invokeLater(() -> {
			selector.setCurrentDirectory(carpeta.getRoot());
			selector.setSelectedFile(firma);
			selector.approveSelection();
		});
		esperar(() -> registro().contains(texto("_fichero_firma_seleccionado")));
		assertEquals(firma.toString(), ventana.jTextFieldFirma.getText());
		File otra = carpeta.newFile("otra.p12");
		JFileChooser cancelado = elegir(ventana.jButtonFirma);
		SwingUtilities.invokeLater(() -> {
			cancelado.setSelectedFile(otra);
			cancelado.cancelSelection();
		});
		// Cada elección registra "... firma seleccionado", se elija o no
		esperar(() -> registro().split("firma seleccionado", -1).length == 3);
		assertEquals(firma.toString(), ventana.jTextFieldFirma.getText());
	}

	// Accesos registrados de este programa, usuario y equipo
	private int accesos() throws Exception {
		// The connection string comes from the language texts. Rows are counted by window title,
		// user.name and local host name.
		try (Connection conexion = DriverManager.getConnection(texto("_acceso_base_de_datos"));
				PreparedStatement consulta = conexion.prepareStatement(
						"SELECT COUNT(*) FROM accesos WHERE programa = ? AND usuario = ? AND pc = ?")) {
			consulta.setString(1, texto("_titulo"));
			consulta.setString(2, System.getProperty("user.name"));
			consulta.setString(3, InetAddress.getLocalHost().getHostName());
			ResultSet resultado = consulta.executeQuery();
			resultado.next();
			return resultado.getInt(1);
		}
	}

	@Test(timeout = 60000)
	public void firmaCadaDocumentoEnSuPaqueteYRegistraElAcceso() throws Exception {
		PeltaNix ventana = abrir();
		// Counted before signing, so the end can expect exactly one more row.
		int accesos = accesos();
		// El nombre de un documento termina en el del otro: cada uno se lleva solo sus firmas
		File[] documento = { carpeta.newFile("acta.txt"), carpeta.newFile("copia acta.txt") };
		Files.write(documento[0].toPath(), "uno".getBytes());
		Files.write(documento[1].toPath(), "dos".getBytes());
		ventana.jTextFieldDocumento.setText(Funciones.FileArrayToString(documento));
		ventana.jTextFieldFirma.setText(crearFirma("secreto").toString());
		ventana.jPasswordClave.setText("secreto");
		SwingUtilities.invokeLater(ventana.jButtonFirmar::doClick);
		for (File doc : documento) {
			// The package name carries the NIF in lower case, 12345678z, while the entries inside
			// keep 12345678Z.
			File paquete = new File(doc + ".12345678z.zip");
			// Also waits for Firmar to be re-enabled, which happens after the task has removed its
			// temporary folder.
			esperar(() -> paquete.exists() && ventana.jButtonFirmar.isEnabled());
			try (ZipFile zip = new ZipFile(paquete)) {
				// The package must hold only the document, its .frm and its .cer. An entry from
				// the other document, whose name ends the same way, would raise the count.
				assertEquals(3, zip.size());
				byte[] contenido = zip.getInputStream(zip.getEntry(doc.getName())).readAllBytes();
				byte[] frm = zip.getInputStream(zip.getEntry(doc.getName() + ".12345678Z.frm")).readAllBytes();
				X509Certificate cer = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(
						zip.getInputStream(zip.getEntry(doc.getName() + ".12345678Z.cer")));
				assertArrayEquals(Files.readAllBytes(doc.toPath()), contenido);
				Signature firma = Signature.getInstance("SHA256withRSA");
				firma.initVerify(cer.getPublicKey());
				firma.update(contenido);
				// Checks the signature over the packed content with the public key of the packed
				// certificate.
				assertTrue(firma.verify(frm));
			}
		}
		// Five files: the two documents, the two packages and firma.p12, so no loose .frm or .cer
		// is left behind.
		assertEquals(5, carpeta.getRoot().listFiles().length);
		assertEquals(accesos + 1, accesos());
		assertTrue(registro().contains(texto("_control_satisfactorio")));
	}

	@Test(timeout = 60000)
	public void firmarAvisaDeCadaError() throws Exception {
		PeltaNix ventana = abrir();
		// With no documents chosen, the empty-list message comes first.
		assertEquals(texto("_mensaje_lista_documentos_vacio"), firmarConError(ventana));
		ventana.jTextFieldDocumento.setText("\"" + new File(carpeta.getRoot(), "no existe.txt") + "\" ");
		// A path to a missing file gives the document error.
		assertEquals(texto("_mensaje_documento_error"), firmarConError(ventana));
		ventana.jTextFieldDocumento.setText("\"" + carpeta.newFile("acta.txt") + "\" ");
		ventana.jTextFieldFirma.setText(crearFirma("secreto").toString());
		ventana.jPasswordClave.setText("otra");
		// A wrong PIN makes loading the store fail, which is reported with the _clave_incorrecta
		// text.
		assertEquals(texto("_clave_incorrecta"), firmarConError(ventana));
	}

	@Test(timeout = 60000)
	public void muestraYCierraLosCreditos() throws Exception {
		PeltaNix ventana = abrir();
		// The credits button is found by its label among all buttons.
		for (JButton boton : buscar(ventana.jFrame.getContentPane(), JButton.class)) {
			if (boton.getText().equals(texto("_boton_creditos"))) {
				SwingUtilities.invokeLater(boton::doClick);
			}
		}
		JDialog creditos = dialogo(texto("_titulo_creditos"));
		esperar(() -> registro().contains(texto("_ventana_creditos_inicializada")));
		// The four credit texts are joined with blank lines.
		assertEquals(texto("_creditos_1") + "\n\n" + texto("_creditos_2") + "\n\n" + texto("_creditos_3") + "\n\n"
				+ texto("_creditos_4"), buscar(creditos, JTextArea.class).get(0).getText());
		JButton cerrar = buscar(creditos, JButton.class).get(0);
		assertEquals(texto("_boton_cerrar_creditos"), cerrar.getText());
		// invokeAndWait lets visibility be checked right after the click.
		SwingUtilities.invokeAndWait(cerrar::doClick);
		assertFalse(creditos.isVisible());
	}

	@Test(timeout = 60000)
	public void cerrarLaVentanaLoRegistra() throws Exception {
		PeltaNix ventana = abrir();
		assertEquals(WindowConstants.EXIT_ON_CLOSE, ventana.jFrame.getDefaultCloseOperation());
		// La JVM de las pruebas no debe terminar: se cierra sin salir
		ventana.jFrame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		SwingUtilities.invokeAndWait(() -> ventana.jFrame.dispatchEvent(
				new WindowEvent(ventana.jFrame, WindowEvent.WINDOW_CLOSING)));
		// Closing must write its log message before the window goes away.
		assertTrue(registro().contains(texto("_aplicacion_cerrada_correctamente")));
	}
}
