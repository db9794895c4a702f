/*
 * Shared test helpers. A StringWriter appender captures log4j output from the Actividad logger for
 * assertions. esperar polls a condition, and the dialog helpers find, inspect and close Swing
 * windows. Limpieza clears the captured log before each test and disposes every window after it.
 */
package common;

import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.rules.ExternalResource;

/**
 * Ayudas de las pruebas: textos de lenguaje.xml, espera de ventanas y captura del log.
 */
public class Pruebas {

	/**
	 * Static, so it accumulates across tests until Limpieza clears it.
	 */
	private static StringWriter registro = new StringWriter();

	static {
		// log.xml no configura este logger, así que el appender sobrevive a cada Log.obtener()
		Logger.getLogger(Actividad.class).addAppender(new WriterAppender(new SimpleLayout(), registro));
	}

	public static String texto(String clave) {
		return Lenguaje.obtener().getChildText(clave);
	}

	public static String registro() {
		return registro.toString();
	}

	/**
	 * Tries up to 200 times at 50 ms, about 10 seconds, and returns the first value that is
	 * neither null nor Boolean.FALSE. Otherwise it fails the test.
	 */
	public static <T> T esperar(Supplier<T> condicion) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			T valor = condicion.get();
			if (valor != null && !Boolean.FALSE.equals(valor)) {
				return valor;
			}
			Thread.sleep(50);
		}
		fail("tiempo de espera agotado");
		// Not reached, since fail throws; it only satisfies Java's return rule.
		return null;
	}

	public static JDialog dialogo(String titulo) throws InterruptedException {
		return dialogo(dialogo -> titulo.equals(dialogo.getTitle()));
	}

	/**
	 * Returns the first showing JDialog that condicion accepts. A dialog not yet visible counts as
	 * absent, and the search is retried.
	 */
	public static JDialog dialogo(Predicate<JDialog> condicion) throws InterruptedException {
		return esperar(() -> {
			for (Window ventana : Window.getWindows()) {
				if (ventana instanceof JDialog && ventana.isShowing() && condicion.test((JDialog) ventana)) {
					return (JDialog) ventana;
				}
			}
			return null;
		});
	}

	// Devuelve el mensaje del aviso con ese título y lo cierra
	public static Object aceptarAviso(String titulo) throws InterruptedException {
		JDialog dialogo = dialogo(titulo);
		JOptionPane aviso = buscar(dialogo, JOptionPane.class).get(0);
		// Setting the value on the event thread closes the pane's dialog. Waiting until it hides
		// keeps the caller from racing the close.
		SwingUtilities.invokeLater(() -> aviso.setValue(JOptionPane.OK_OPTION));
		esperar(() -> !dialogo.isShowing());
		return aviso.getMessage();
	}

	/**
	 * Depth-first over all nested children; a match that is itself a container is searched too.
	 */
	public static <T> List<T> buscar(Container contenedor, Class<T> tipo) {
		List<T> encontrados = new ArrayList<T>();
		for (Component componente : contenedor.getComponents()) {
			if (tipo.isInstance(componente)) {
				encontrados.add(tipo.cast(componente));
			}
			if (componente instanceof Container) {
				encontrados.addAll(buscar((Container) componente, tipo));
			}
		}
		return encontrados;
	}

	// Regla de cada prueba: registro vacío al empezar y ventanas cerradas al acabar
	public static class Limpieza extends ExternalResource {
		@Override
		protected void before() {
			registro.getBuffer().setLength(0);
		}

		@Override
		protected void after() {
			// Disposal is queued on the event thread and not awaited.
			SwingUtilities.invokeLater(() -> {
				for (Window ventana : Window.getWindows()) {
					ventana.dispose();
				}
			});
		}
	}
}
