package peltaNix;

import common.Actividad;
import common.Control;
import common.Funciones;

import java.io.File;
import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.Collections;

import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.security.auth.x500.X500Principal;
import javax.swing.JOptionPane;

/**
 * Firma en su propio hilo los documentos de la ventana con el fichero de firma PKCS#12 y su clave,
 * y deja junto a ellos un paquete por documento con el documento, su firma y el certificado.
 */
public class Tarea extends Actividad {

	private PeltaNix ventana;
	private PrivateKey clave;
	private X509Certificate certificado;
	private String nif = "";

	// Una clave incorrecta hace fallar la carga del fichero de firma
	public Tarea(PeltaNix ventana) throws Exception {
		this.ventana = ventana;
		barra = ventana.jProgressBar;
		char[] pin = ventana.jPasswordClave.getPassword();
		KeyStore almacen = KeyStore.getInstance("PKCS12");
		FileInputStream fichero_firma = new FileInputStream(ventana.jTextFieldFirma.getText());
		try {
			almacen.load(fichero_firma, pin);
		} finally {
			fichero_firma.close();
		}
		String alias = almacen.aliases().nextElement();
		clave = (PrivateKey) almacen.getKey(alias, pin);
		certificado = (X509Certificate) almacen.getCertificate(alias);
		// El NIF es el atributo SERIALNUMBER (2.5.4.5) del titular
		String titular = certificado.getSubjectX500Principal().getName(X500Principal.RFC2253,
				Collections.singletonMap("2.5.4.5", "SERIALNUMBER"));
		for (Rdn rdn : new LdapName(titular).getRdns()) {
			if (rdn.getType().equalsIgnoreCase("SERIALNUMBER")) {
				nif = rdn.getValue().toString();
			}
		}
	}

	@Override
	public void run() {
		ventana.jButtonDocumento.setEnabled(false);
		ventana.jButtonFirma.setEnabled(false);
		ventana.jButtonFirmar.setEnabled(false);
		File[] documento = Funciones.StringToFileArray(ventana.jTextFieldDocumento.getText());
		iniciarBarra(documento.length);
		String directorio = Funciones.crear_directorio(System.getProperty("java.io.tmpdir"),
				Funciones.aleatorio_milisegundos());
		try {
			Funciones.copiar_ficheros_a_directorio(documento, directorio);
			Signature firma = Signature.getInstance("SHA256withRSA");
			firma.initSign(clave);
			for (int i = 0; i < documento.length; i++) {
				String nombre = directorio + documento[i].getName();
				firma.update(Funciones.FileAFileInputStream(nombre));
				Funciones.byte_to_file(firma.sign(), nombre + "." + nif + ".frm");
				Funciones.byte_to_file(certificado.getEncoded(), nombre + "." + nif + ".cer");
				barra.setValue(i + 1);
			}
			// Cada documento se empaqueta con sus ficheros <nombre>.<NIF>.frm y <nombre>.<NIF>.cer
			Funciones.comprimir_firmas_y_eliminar_los_archivos_descomprimidos(directorio,
					"\\.[^.]+\\.(frm|cer)$");
			Funciones.copiar_archivos(directorio, documento[0].getAbsoluteFile().getParent()
					+ File.separator, "\\." + leng("_extension") + "$");
			log.info(leng("_firma_finalizada") + documento.length);
			Control.enviar();
		} catch (Exception e) {
			log.error(leng("_error_firma") + e.toString());
			JOptionPane.showMessageDialog(ventana.jFrame, leng("_error_firma"),
					leng("_titulo_mensaje_error"), JOptionPane.ERROR_MESSAGE);
		}
		Funciones.borrar_directorio(directorio);
		ventana.jButtonDocumento.setEnabled(true);
		ventana.jButtonFirma.setEnabled(true);
		ventana.jButtonFirmar.setEnabled(true);
	}
}
