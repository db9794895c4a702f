/*
 * Builds a modal credits dialog in the constructor and fills it only when the window first opens.
 * That happens in abrir, which sets the icons, localized title, button text and license text. The
 * exit button disposes the dialog, and the title-bar close first runs the inherited cerrar.
 * Clicking the empty author panel in the bottom-right corner shows the authors message.
 */
package common;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle;
import javax.swing.UIManager;

public class Creditos extends Formulario {
    
    public JDialog jDialog;
    private JButton jButtonSalir;
    private JLabel jLabelLogoEmpresa;
    private JLabel jLabelLogoColaborador;
    private JPanel jPanelAutor;
    private JScrollPane jScrollPaneFondo;
    private JTextArea jTextAreaResumen;
    
    /**
     * The Formulario constructor runs first, so the look and feel is already set when initialize
     * creates the Swing components.
     */
    public Creditos() {
        initialize();
    }
    
    private void initialize() {

        jDialog = new JDialog();
        // Modal, so the setVisible(true) call in Formulario.accionAbrirCreditos blocks until the
        // dialog is disposed.
        jDialog.setModal(true);
        
        jPanelAutor = new JPanel();
        jButtonSalir = new JButton();
        jLabelLogoColaborador = new JLabel();
        jLabelLogoEmpresa = new JLabel();
        jScrollPaneFondo = new JScrollPane();
        jTextAreaResumen = new JTextArea();

        // Closing from the title bar and the exit button both dispose the dialog.
        jDialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        jDialog.setLocationByPlatform(true);
        jDialog.setResizable(false);
        // windowClosing fires only for the title-bar close and routes to the inherited cerrar,
        // which logs the application-closed message; the exit button disposes directly and skips
        // it.
        jDialog.addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosing(WindowEvent evt) {
                cerrar(evt);
            }

            @Override
            public void windowOpened(WindowEvent evt) {
                abrir(evt);
            }
        });

        // jPanelAutor has no children; it is only a 27 by 24 click target.
        jPanelAutor.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent evt) {
                jPanelAutorClick(evt);
            }
        });

        GroupLayout gl_jPanelAutor = new GroupLayout(jPanelAutor);
        jPanelAutor.setLayout(gl_jPanelAutor);
        gl_jPanelAutor.setHorizontalGroup(
            gl_jPanelAutor.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 27, Short.MAX_VALUE)
        );
        gl_jPanelAutor.setVerticalGroup(
            gl_jPanelAutor.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 24, Short.MAX_VALUE)
        );

        // The button and both logo labels get their real text and icons in abrir, after pack has
        // already sized the dialog from these values and the layout's fixed sizes.
        jButtonSalir.setText(" ");
        jButtonSalir.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonSalirClick(evt);
            }
        });

        jLabelLogoColaborador.setText(" ");

        jLabelLogoEmpresa.setText(" ");

        // The button background, no editing and the disabled state make the text area read as
        // static text that cannot take focus.
        jTextAreaResumen.setBackground(UIManager.getDefaults().getColor("Button.background"));
        jTextAreaResumen.setColumns(20);
        jTextAreaResumen.setEditable(false);
        jTextAreaResumen.setFont(new Font("Verdana", Font.PLAIN, 12));
        jTextAreaResumen.setLineWrap(true);
        jTextAreaResumen.setRows(5);
        jTextAreaResumen.setWrapStyleWord(true);
        jTextAreaResumen.setEnabled(false);
        jScrollPaneFondo.setViewportView(jTextAreaResumen);

        // Horizontally: a 31 pixel margin, then a 314 pixel column with the 75 pixel button under
        // it, then a 39 pixel gap, which is 384 in all. Vertically: a 30 pixel gap, a 56 pixel
        // logo, 230 pixels of text, another 56 pixel logo, the button, the author panel, and a 48
        // pixel gap.
        GroupLayout layout = new GroupLayout(jDialog.getContentPane());
        jDialog.getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(31, 31, 31)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jButtonSalir, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE)
                        .addContainerGap())
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabelLogoColaborador, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 314, Short.MAX_VALUE)
                            .addComponent(jLabelLogoEmpresa, GroupLayout.DEFAULT_SIZE, 314, Short.MAX_VALUE)
                            .addComponent(jScrollPaneFondo, GroupLayout.DEFAULT_SIZE, 314, Short.MAX_VALUE))
                        .addGap(39, 39, 39))))
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap(357, Short.MAX_VALUE)
                .addComponent(jPanelAutor, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(30, 30, 30)
                .addComponent(jLabelLogoEmpresa, GroupLayout.DEFAULT_SIZE, 56, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPaneFondo, GroupLayout.PREFERRED_SIZE, 230, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabelLogoColaborador, GroupLayout.DEFAULT_SIZE, 56, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jButtonSalir)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanelAutor, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(48, 48, 48))
        );

        // Sizes the non-resizable dialog once, from the preferred sizes set above.
        jDialog.pack();
    }
          
    /**
     * Runs once, on windowOpened, and ends by moving focus to the exit button.
     */
    private void abrir(WindowEvent evt) {
        log.info(leng("_ventana_creditos_creada_correctamente"));
        jDialog.setIconImage(Funciones.iniciar_icono());
        jLabelLogoEmpresa.setIcon(Funciones.iniciar_imagen());
        jLabelLogoColaborador.setIcon(Funciones.iniciar_imagen_colaborador());
        jDialog.setTitle(leng("_titulo_creditos"));
        jButtonSalir.setText(leng("_boton_cerrar_creditos"));
        jButtonSalir.requestFocus();
        // Each Creditos instance opens only once, so append leaves a single copy of the text.
        jTextAreaResumen.append(licencia());
        log.info(leng("_ventana_creditos_inicializada"));
    }
    
    /**
     * Joins four localized paragraphs with a blank line between each; A, B, C and D become A,
     * blank line, B, blank line, C, blank line, D, with no trailing break.
     */
    private String licencia() {
        String licencia = "";

        licencia += leng("_creditos_1") + salto + salto;
        licencia += leng("_creditos_2") + salto + salto;
        licencia += leng("_creditos_3") + salto + salto;
        licencia += leng("_creditos_4");
        
        return licencia;
    }
    
    private void jPanelAutorClick(MouseEvent evt) {
        JOptionPane.showMessageDialog(jDialog, leng("_autores"), leng("_titulo_mensaje_informacion"), JOptionPane.INFORMATION_MESSAGE);
    }

    private void jButtonSalirClick(ActionEvent evt) {
        // Disposing the dialog lets the blocked modal setVisible(true) call return.
        jDialog.dispose();
        // Logged after dispose, so it records the credits closing, not the application's; the
        // title-bar close never reaches this line.
        log.info(leng("_ventana_creditos_cerrada"));
    }
}
