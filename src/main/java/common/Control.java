/*
 * Records one access entry per call to enviar by inserting a row into a MySQL accesos table, then
 * logs whether that worked. The row holds the stored name and NIF, this machine's MAC, IP and host
 * name, the OS user, and localized title and serial strings. The insert step and the status report
 * share the static estado flag. That flag starts true and is only ever set to false, so after one
 * failure every later report in the same run is unsatisfactory. A failed MAC, IP or host lookup
 * gives an empty string instead of stopping the insert.
 */
package common;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class Control extends Actividad {
    
    private static String nombre = "";
    private static String nif = "";
    private static Boolean estado = true;

    /**
     * Order matters: the insert must run first, because informarDelEstado only reads the flag it
     * leaves behind.
     */
    public static void enviar() {
        insertarLineaDeControlEnBaseDeDatos();
        informarDelEstado();
    }
    
    private static void insertarLineaDeControlEnBaseDeDatos() {
        
        try {

            // Loading the driver class registers it with DriverManager before the connection URL,
            // taken from the localized string table, is resolved.
            Class.forName("com.mysql.jdbc.Driver");
            Connection conexion = DriverManager.getConnection(leng("_acceso_base_de_datos"));     
            PreparedStatement query = conexion.prepareStatement("INSERT INTO accesos (hora,fecha,nombre,nif,mac,ip,pc,usuario,programa,serial) VALUES (now(),now(),?,?,?,?,?,?,?,?)");
            query.setString(1, nombre);
            query.setString(2, nif);
            query.setString(3, macAddress());
            query.setString(4, ipAddress());
            query.setString(5, nombreHost());
            query.setString(6, System.getProperties().getProperty("user.name"));
            query.setString(7, leng("_titulo"));
            query.setString(8, leng("_serial"));
            // executeUpdate returns the affected row count, which this single-row insert should
            // make 1; any other count marks the control as failed.
            int resultado = query.executeUpdate();
            seHaPodidoInsertarConsulta(resultado);
            conexion.close();

        } catch (ClassNotFoundException e) {
            estado = false;
        } catch (SQLException e) {
            estado = false;
        } catch (Exception e) {
            estado = false;
        }

    }
    
    private static String macAddress() {
        String direccionMac;
        try {

            InetAddress address = InetAddress.getLocalHost();
            NetworkInterface ni = NetworkInterface.getByInetAddress(address);
            byte[] mac = ni.getHardwareAddress();
            direccionMac = toHexString(mac);

        } catch (UnknownHostException e) {
            direccionMac = "";
        } catch (SocketException e) {
            direccionMac = "";
        } catch (NullPointerException e) {
            // Sin interfaz o sin dirección física, como la interfaz loopback.
            direccionMac = "";
        }
        return direccionMac;
    }
    
    private static String toHexString(byte[] bloque) {
        StringBuffer buffer = new StringBuffer();
        char[] caracteres_hexadecimales = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        int high = 0;
        int low = 0;
        for (int i = 0; i < bloque.length; i++) {
            if (i != 0) {
                buffer.append("-");
            }
            // Masking before the shift keeps negative bytes in range: 0xFF is -1 as a byte, -1 &
            // 0xf0 is 0xF0, and shifting gives 15, which maps to 'F'; so {0x1A, 0xFF} becomes
            // 1A-FF.
            high = ((bloque[i] & 0xf0) >> 4);
            low = (bloque[i] & 0x0f);
            buffer.append(caracteres_hexadecimales[high]);
            buffer.append(caracteres_hexadecimales[low]);
        }
        return buffer.toString();
    }
    
    private static String ipAddress() {
        String direccionIp;
        try {

            InetAddress address = InetAddress.getLocalHost();
            direccionIp = address.getHostAddress();

        } catch (UnknownHostException e) {
            direccionIp = "";
        }
        return direccionIp;
    }

    private static String nombreHost() {
        String nombreHost;
        try {

            InetAddress address = InetAddress.getLocalHost();
            nombreHost = address.getHostName();

        } catch (UnknownHostException e) {
            nombreHost = "";
        }
        return nombreHost;
    }
    
    private static void seHaPodidoInsertarConsulta(int resultado) {
        if (resultado != 1) {
            estado = false;
        }
    }

    private static void informarDelEstado() {
        if (estado) {
            log.info(leng("_control_satisfactorio"));
        } else {
            log.info(leng("_control_insatisfactorio"));
        }
    }
}
