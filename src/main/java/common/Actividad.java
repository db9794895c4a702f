/*
 * Base for long tasks: construction logs a start message, and iniciarBarra resets the progress
 * bar, which a subclass must assign, to 0 with a maximum of total.
 */
package common;

import javax.swing.JProgressBar;

public class Actividad extends Proceso {
    
    protected JProgressBar barra;
    
    public Actividad() {
        log.info(leng("_tarea_iniciada_correctamente"));
    }
    
    protected void iniciarBarra(int total) {
        barra.setMinimum(0);
        barra.setMaximum(total);
        barra.setValue(0);
    }
}
