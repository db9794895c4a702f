/*
 * Builds a Swing window where the user picks one or more documents, a signature file and a key,
 * then hands the window to a new Tarea. initialize creates every component with placeholder texts
 * and lays them out. abrir runs when the window first opens: it swaps those texts for strings from
 * leng, builds the signature-file filter and sets the icon. The two selector buttons share one
 * JFileChooser and write the chosen paths into the text fields. jButtonFirmarDocumentos later
 * reads those fields back and checks them in four phases before it creates and starts the Tarea.
 */
package peltaNix;

import common.ExtensionFileFilter;
import common.Formulario;
import common.Funciones;

import java.awt.EventQueue;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.WindowConstants;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileSystemView;

/**
 * Ventana principal para firmar documentos con un fichero de firma y su clave.
 */
public class PeltaNix extends Formulario {

	private JLabel jLabelDocumento;
	public JTextField jTextFieldDocumento;
	public JTextField jTextFieldFirma;
	private JLabel jLabelFirma;
	public JPasswordField jPasswordClave;
	private JLabel jLabelClave;
	public JButton jButtonDocumento;
	public JButton jButtonFirma;
	public JButton jButtonFirmar;
	/**
	 * The window actually shown; every component is placed in its content pane rather than in this
	 * object.
	 */
	public JFrame jFrame;
	public JProgressBar jProgressBar;
	private JButton jButtonCreditos;
	/**
	 * Null until abrir runs; the signature selector installs it on the shared chooser and the
	 * document selector removes it again.
	 */
	private FileFilter filter;

	/**
	 * Shared by both selectors, so each one resets directory, selection mode, multi-selection and
	 * filter before showing it; otherwise it would inherit whatever the other selector left
	 * behind.
	 */
	private JFileChooser jFileChooser = new JFileChooser();

	public PeltaNix() {
		initialize();
	}

	public static void main(String[] args) {
		// The window is built on the event dispatch thread; if construction throws, the exception
		// text is only logged and no window appears.
		EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				try {
					PeltaNix window = new PeltaNix();
					window.jFrame.setVisible(true);
				} catch (Exception e) {
					log.info(e.toString());
				}
			}
		});
	}

	// Componentes
	public void initialize() {
		jFrame = new JFrame();
		jLabelDocumento = new JLabel();
		jTextFieldDocumento = new JTextField();
		jTextFieldFirma = new JTextField();
		jLabelFirma = new JLabel();
		jPasswordClave = new JPasswordField();
		jLabelClave = new JLabel();
		jButtonDocumento = new JButton();
		jButtonFirma = new JButton();
		jButtonFirmar = new JButton();
		jProgressBar = new JProgressBar();
		jButtonCreditos = new JButton();

		// JFrame passes windowClosing to its listeners before applying EXIT_ON_CLOSE, so cerrar
		// runs before the JVM exits.
		jFrame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		// No icon yet; abrir sets it once the window has opened.
		jFrame.setIconImages(null);
		jFrame.setLocationByPlatform(true);
		jFrame.setResizable(false);
		jFrame.addWindowListener(new java.awt.event.WindowAdapter() {
			@Override
			public void windowClosing(java.awt.event.WindowEvent evt) {
				// Cerrar ventana
				cerrar(evt);
			}

			@Override
			public void windowOpened(java.awt.event.WindowEvent evt) {
				// Abrir ventana
				abrir(evt);
			}
		});

		// OR-ing Font.BOLD makes the labels bold, while the fields and buttons below AND with
		// ~Font.BOLD to drop it; other style bits survive either way. For example, ITALIC|BOLD is
		// 2|1 = 3, and 3 & ~1 = 2, which stays italic.
		jLabelDocumento.setFont(jLabelDocumento.getFont().deriveFont(
				jLabelDocumento.getFont().getStyle() | Font.BOLD));
		// Placeholder texts like this one are all replaced in abrir; the empty fields are what the
		// later checks rely on.
		jLabelDocumento.setText("jLabel1");

		jTextFieldDocumento.setFont(jTextFieldDocumento.getFont()
				.deriveFont(
						jTextFieldDocumento.getFont().getStyle()
								& ~Font.BOLD));
		jTextFieldDocumento.setText("jTextField1");

		jTextFieldFirma.setFont(jTextFieldFirma.getFont().deriveFont(
				jTextFieldFirma.getFont().getStyle() & ~Font.BOLD));
		jTextFieldFirma.setText("jTextField2");

		jLabelFirma.setFont(jLabelFirma.getFont().deriveFont(
				jLabelFirma.getFont().getStyle() | Font.BOLD));
		jLabelFirma.setText("jLabel2");

		jPasswordClave.setFont(jPasswordClave.getFont().deriveFont(
				jPasswordClave.getFont().getStyle() & ~Font.BOLD));
		jPasswordClave.setText("jPasswordField1");

		jLabelClave.setFont(jLabelClave.getFont().deriveFont(
				jLabelClave.getFont().getStyle() | Font.BOLD));
		jLabelClave.setText("jLabel3");

		jButtonDocumento.setFont(jButtonDocumento.getFont().deriveFont(
				jButtonDocumento.getFont().getStyle() & ~Font.BOLD));
		jButtonDocumento.setText("jButton1");
		jButtonDocumento
				.addActionListener(new java.awt.event.ActionListener() {
					@Override
					public void actionPerformed(java.awt.event.ActionEvent evt) {
						jButtonAbrirSelectorDeFicheroDocumento(evt);
					}
				});

		jButtonFirma
				.setFont(jButtonFirma
						.getFont()
						.deriveFont(jButtonFirma.getFont().getStyle()
								& ~Font.BOLD));
		jButtonFirma.setText("jButton2");
		jButtonFirma.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonAbrirSelectorDeFicheroFirma(evt);
			}
		});

		jButtonFirmar.setFont(jButtonFirmar.getFont().deriveFont(
				jButtonFirmar.getFont().getStyle() & ~Font.BOLD));
		jButtonFirmar.setText("jButton3");
		jButtonFirmar.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonFirmarDocumentos(evt);
			}
		});

		jProgressBar.setFont(jProgressBar.getFont().deriveFont(
				jProgressBar.getFont().getStyle() & ~Font.BOLD));

		jButtonCreditos.setFont(jButtonCreditos.getFont().deriveFont(
				jButtonCreditos.getFont().getStyle() & ~Font.BOLD));
		jButtonCreditos.setText("jButton4");
		jButtonCreditos.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				accionAbrirCreditos(evt);
			}
		});

		// Horizontally: a 20 px margin, then a column of labels beside fields 205 px wide with the
		// progress bar spanning below them, then a column of four buttons of preferred width 136,
		// then a 23 px margin.
		GroupLayout layout = new GroupLayout(jFrame.getContentPane());
		jFrame.getContentPane().setLayout(layout);
		layout.setHorizontalGroup(layout
				.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(
						GroupLayout.Alignment.TRAILING,
						layout.createSequentialGroup()
								.addGap(20, 20, 20)
								.addGroup(
										layout.createParallelGroup(
												GroupLayout.Alignment.LEADING,
												false)
												.addGroup(
														GroupLayout.Alignment.TRAILING,
														layout.createSequentialGroup()
																.addGroup(
																		layout.createParallelGroup(
																				GroupLayout.Alignment.LEADING)
																				.addComponent(
																						jLabelDocumento,
																						GroupLayout.PREFERRED_SIZE,
																						77,
																						GroupLayout.PREFERRED_SIZE)
																				.addComponent(
																						jLabelFirma)
																				.addComponent(
																						jLabelClave))
																.addPreferredGap(
																		LayoutStyle.ComponentPlacement.RELATED)
																.addGroup(
																		layout.createParallelGroup(
																				GroupLayout.Alignment.TRAILING,
																				false)
																				.addComponent(
																						jPasswordClave,
																						GroupLayout.Alignment.LEADING,
																						GroupLayout.DEFAULT_SIZE,
																						205,
																						Short.MAX_VALUE)
																				.addComponent(
																						jTextFieldFirma,
																						GroupLayout.Alignment.LEADING,
																						GroupLayout.DEFAULT_SIZE,
																						205,
																						Short.MAX_VALUE)
																				.addComponent(
																						jTextFieldDocumento,
																						GroupLayout.Alignment.LEADING,
																						GroupLayout.PREFERRED_SIZE,
																						205,
																						GroupLayout.PREFERRED_SIZE)))
												.addComponent(
														jProgressBar,
														GroupLayout.Alignment.TRAILING,
														GroupLayout.DEFAULT_SIZE,
														286, Short.MAX_VALUE))
								.addPreferredGap(
										LayoutStyle.ComponentPlacement.RELATED)
								.addGroup(
										layout.createParallelGroup(
												GroupLayout.Alignment.LEADING)
												.addComponent(jButtonCreditos,
														GroupLayout.DEFAULT_SIZE,
														136, Short.MAX_VALUE)
												.addComponent(
														jButtonDocumento,
														GroupLayout.DEFAULT_SIZE,
														136, Short.MAX_VALUE)
												.addComponent(jButtonFirma,
														GroupLayout.DEFAULT_SIZE,
														136, Short.MAX_VALUE)
												.addComponent(jButtonFirmar,
														GroupLayout.DEFAULT_SIZE,
														136, Short.MAX_VALUE))
								.addGap(23, 23, 23)));
		// Vertically there are three baseline-aligned rows: document label, field and button;
		// signature label, field and button; key label, password and the Firmar button. Below them
		// the progress bar sits next to the credits button, with a bottom gap of at least 26 px.
		layout.setVerticalGroup(layout
				.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(
						layout.createSequentialGroup()
								.addGap(21, 21, 21)
								.addGroup(
										layout.createParallelGroup(
												GroupLayout.Alignment.BASELINE)
												.addComponent(jLabelDocumento)
												.addComponent(
														jTextFieldDocumento,
														GroupLayout.PREFERRED_SIZE,
														GroupLayout.DEFAULT_SIZE,
														GroupLayout.PREFERRED_SIZE)
												.addComponent(jButtonDocumento))
								.addPreferredGap(
										LayoutStyle.ComponentPlacement.RELATED)
								.addGroup(
										layout.createParallelGroup(
												GroupLayout.Alignment.BASELINE)
												.addComponent(
														jTextFieldFirma,
														GroupLayout.PREFERRED_SIZE,
														GroupLayout.DEFAULT_SIZE,
														GroupLayout.PREFERRED_SIZE)
												.addComponent(jLabelFirma)
												.addComponent(jButtonFirma))
								.addPreferredGap(
										LayoutStyle.ComponentPlacement.RELATED)
								.addGroup(
										layout.createParallelGroup(
												GroupLayout.Alignment.BASELINE)
												.addComponent(
														jPasswordClave,
														GroupLayout.PREFERRED_SIZE,
														GroupLayout.DEFAULT_SIZE,
														GroupLayout.PREFERRED_SIZE)
												.addComponent(jLabelClave)
												.addComponent(jButtonFirmar))
								.addPreferredGap(
										LayoutStyle.ComponentPlacement.RELATED)
								.addGroup(
										layout.createParallelGroup(
												GroupLayout.Alignment.LEADING,
												false)
												.addComponent(
														jProgressBar,
														GroupLayout.DEFAULT_SIZE,
														GroupLayout.DEFAULT_SIZE,
														Short.MAX_VALUE)
												.addComponent(jButtonCreditos))
								.addContainerGap(26, Short.MAX_VALUE)));
		// pack sizes the non-resizable frame from preferred sizes while the placeholder texts are
		// still in place.
		jFrame.pack();
	}

	// Inicializar o restaurar los componentes
	private void abrir(java.awt.event.WindowEvent evt) {
		// Parámetros de ventana, etiquetas, botones

		// Icono de la ventana
		jFrame.setIconImage(Funciones.iniciar_icono());

		// Inicializar filtro del selector de fichero de firma
		filter = new ExtensionFileFilter(leng("_extension_firma"),
				new String[] { leng("_extension_firma") });

		// Títulos
		jFrame.setTitle(leng("_titulo"));
		// The document, signature and password fields are emptied here, so each check in
		// jButtonFirmarDocumentos fails until the user fills that field.
		jLabelDocumento.setText(leng("_etiqueta_documento"));
		jTextFieldDocumento.setText("");
		jButtonDocumento.setText(leng("_boton_documento_seleccionar"));
		jLabelFirma.setText(leng("_etiqueta_firma"));
		jTextFieldFirma.setText("");
		jButtonFirma.setText(leng("_boton_firma_seleccionar"));
		jLabelClave.setText(leng("_etiqueta_pin"));
		jPasswordClave.setText("");
		jButtonFirmar.setText(leng("_boton_procesar"));
		// With the default 0 to 100 range of JProgressBar, 100 shows a full bar at start.
		jProgressBar.setValue(100);
		jButtonCreditos.setText(leng("_boton_creditos"));

		// Tooltips
		jLabelDocumento.setToolTipText(leng("_tip_documento_seleccionar"));
		jTextFieldDocumento.setToolTipText(leng("_tip_documento_seleccionar"));
		jButtonDocumento.setToolTipText(leng("_tip_documento_seleccionar"));
		jLabelFirma.setToolTipText(leng("_tip_firma_seleccionar"));
		jTextFieldFirma.setToolTipText(leng("_tip_firma_seleccionar"));
		jButtonFirma.setToolTipText(leng("_tip_firma_seleccionar"));
		jLabelClave.setToolTipText(leng("_tip_pin"));
		jPasswordClave.setToolTipText(leng("_tip_pin"));
		jButtonFirmar.setToolTipText(leng("_tip_procesar"));
		jButtonCreditos.setToolTipText(leng("_tip_creditos"));

		// Avisos
		Funciones.mostrarMensajeComercial(jFrame);
		// Logged only after every text and tooltip has been set and the notice has been shown.
		log.info(leng("_ventana_principal_inicializada"));
	}

	/**
	 * Lets the user pick several files with no extension filter and stores them in the document
	 * field as the single string FileArrayToString builds.
	 */
	private void jButtonAbrirSelectorDeFicheroDocumento(ActionEvent evt) {
		jFileChooser.setCurrentDirectory(FileSystemView.getFileSystemView()
				.getDefaultDirectory());
		jFileChooser.setSelectedFile(FileSystemView.getFileSystemView()
				.getDefaultDirectory());
		jFileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		jFileChooser.setMultiSelectionEnabled(true);
		// Removing the signature filter keeps it, installed earlier by the signature selector on
		// the same chooser, from hiding ordinary documents here.
		jFileChooser.removeChoosableFileFilter(filter);
		// The field is rewritten from getSelectedFiles only when the dialog was accepted; a cancel
		// keeps the current list.
		if (jFileChooser.showOpenDialog(jFrame) == JFileChooser.APPROVE_OPTION) {
			jTextFieldDocumento.setText(Funciones.FileArrayToString(jFileChooser
					.getSelectedFiles()));
		}
		// For a non-empty string, compareTo("") returns its length: "a.pdf" gives 5. So > 0 just
		// means non-empty, and after a cancel the log still reports any earlier selection.
		if (jTextFieldDocumento.getText().compareTo("") > 0) {
			log.info(leng("_documento_seleccionado")
					+ jTextFieldDocumento.getText());
		} else {
			log.info(leng("_documento_no_seleccionado"));
		}
	}

	/**
	 * Single-file selection restricted by filter; only an accepted dialog with a file chosen
	 * replaces the signature field.
	 */
	private void jButtonAbrirSelectorDeFicheroFirma(ActionEvent evt) {
		jFileChooser.setCurrentDirectory(FileSystemView.getFileSystemView()
				.getDefaultDirectory());
		jFileChooser.setSelectedFile(FileSystemView.getFileSystemView()
				.getDefaultDirectory());
		jFileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		jFileChooser.setMultiSelectionEnabled(false);
		// setFileFilter also adds filter to the choosable list, which is why the document selector
		// has to remove it.
		jFileChooser.setFileFilter(filter);
		// The selection is cleared after the default directory was set, so a null afterwards means
		// no file was chosen. A cancel keeps the current file even if one was highlighted.
		jFileChooser.setSelectedFile(null);
		if (jFileChooser.showOpenDialog(jFrame) == JFileChooser.APPROVE_OPTION
				&& jFileChooser.getSelectedFile() != null) {
			// The full path is stored, and jButtonFirmarDocumentos parses it back with
			// StringToFileArray.
			jTextFieldFirma.setText(jFileChooser.getSelectedFile().toString());
			log.info(leng("_fichero_firma_seleccionado")
					+ jTextFieldFirma.getText());
		} else {
			log.info(leng("_fichero_firma_no_seleccionado"));
		}
	}

	// Lanzar null provoca una excepción que se trata según la fase
	private void jButtonFirmarDocumentos(ActionEvent evt) {
		// fase is set before each phase, so an exception thrown by the helper calls in a phase
		// gets that phase's message too. Anything thrown after fase = 4, including while
		// creating or starting Tarea, is reported as a wrong key.
		int fase = 0;
		// error is never assigned, so every failed check below leaves through the same catch
		// block, where fase alone picks the message shown.
		Exception error = null;
		try {
			// 1. Verificar lista de documentos
			fase = 1;
			// An empty document field fails phase 1, using the same compareTo("") length test as
			// the document selector.
			if (jTextFieldDocumento.getText().compareTo("") <= 0) {
				// Mensaje de error
				throw (error);
			}
			// 2. Verificar documentos seleccionados
			fase = 2;
			// The field text is turned back into files; fichero is also used for the count logged
			// after the Tarea starts.
			File[] fichero = Funciones.StringToFileArray(jTextFieldDocumento
					.getText());
			if (!Funciones.FileArrayIsFile(fichero)) {
				throw (error);
			}
			// 3. Verificar firma
			fase = 3;
			// The signature field is parsed the same way as the document list even though its
			// selector stores only one path.
			File[] fichero_firma = Funciones
					.StringToFileArray(jTextFieldFirma.getText());
			if (!Funciones.FileArrayIsFile(fichero_firma)) {
				throw (error);
			}
			// 4. Verificar clave
			fase = 4;
			// Only the length is checked here: any password of at least one character passes phase
			// 4.
			if (jPasswordClave.getPassword().length < 1) {
				throw (error);
			}
			// The Tarea receives this window. Since fase is already 4, a failure while creating or
			// starting it is reported with the wrong-key message.
			Tarea hilo = new Tarea(this);
			hilo.start();
			// The logged count is the number of entries parsed from the document field in phase 2.
			log.info(leng("_cantidad_documentos") + String.valueOf(fichero.length));
		} catch (Exception e) {
			// There is no branch for 0, so an exception with fase still 0 would show nothing.
			// fase is set to 1 before anything can throw.
			switch (fase) {
			case 1:
				// Each case logs the message text followed by the exception string, then shows the
				// same text in a modal error dialog over the frame.
				log.error(leng("_mensaje_lista_documentos_vacio") + e.toString());
				JOptionPane.showMessageDialog(jFrame,
						leng("_mensaje_lista_documentos_vacio"),
						leng("_titulo_mensaje_error"), JOptionPane.ERROR_MESSAGE);
				break;
			case 2:
				// Phase 2 covers both a throwing StringToFileArray and a false result from
				// FileArrayIsFile for the document list.
				log.error(leng("_mensaje_documento_error") + e.toString());
				JOptionPane.showMessageDialog(jFrame,
						leng("_mensaje_documento_error"),
						leng("_titulo_mensaje_error"), JOptionPane.ERROR_MESSAGE);
				break;
			case 3:
				// Phase 3 reports any failure in parsing or checking the signature path.
				log.error(leng("_fichero_firma_error") + e.toString());
				JOptionPane.showMessageDialog(jFrame,
						leng("_fichero_firma_error"),
						leng("_titulo_mensaje_error"), JOptionPane.ERROR_MESSAGE);
				break;
			case 4:
				// Also reached when Tarea construction or start throws, not only for an empty
				// password.
				log.error(leng("_clave_incorrecta") + e.toString());
				JOptionPane.showMessageDialog(jFrame,
						leng("_clave_incorrecta"),
						leng("_titulo_mensaje_error"), JOptionPane.ERROR_MESSAGE);
				break;
			}
		}
	}
}
