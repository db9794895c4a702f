/*
 * Base for the application's windows: construction first switches Swing to the fourth installed
 * look and feel, then logs. Subclasses also get an action that opens the credits dialog and a
 * close hook that only logs.
 */
package common;

import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.UIManager;

public class Formulario extends Proceso{
    
    protected static String salto = "\n";
    
    public Formulario () {
        iniciar();
    }
    
    private void iniciar() {
        entorno();
        log.info(leng("_ventana_principal_creada_correctamente"));
    }
    
    private void entorno() {
        
        try {
            // With fewer than four installed look and feels this throws an index exception, which
            // the catch logs, and the current look and feel stays.
            UIManager.setLookAndFeel(UIManager.getInstalledLookAndFeels()[3].getClassName());
        } catch(Exception ex) {
            Logger.getLogger(Formulario.class.getName()).log(Level.SEVERE, null, ex);
        }
        
    }
    
    protected void accionAbrirCreditos(ActionEvent evt) {
        Creditos creditos = new Creditos();
        creditos.jDialog.setVisible(true);
    }
    
    protected void cerrar(WindowEvent evt) {
        log.info(leng("_aplicacion_cerrada_correctamente"));
    }
}
