/*
 * Holds two public static string constants and no behavior.
 */
package common;

public class Aplicacion {
    
    public static final String clavePorDefecto = "?aXrt?ERE1!!oda?";
    
    public static final String privado = "???lWlllh!lW?h";
    
}
