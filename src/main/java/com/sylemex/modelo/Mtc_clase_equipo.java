package com.sylemex.modelo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Datos que identifican al equipo ante el servidor de activación.
 */
public class Mtc_clase_equipo {

    /**
     * Dirección física del adaptador de red activo, como la escribe Windows
     * (02-FC-00-00-00-01).
     */
    public static String mac() {
        try {
            // Takes the first adapter that is up, not loopback and has a hardware address. With
            // several such adapters, the result follows the enumeration order.
            for (NetworkInterface red : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] direccion = red.getHardwareAddress();
                if (red.isUp() && !red.isLoopback() && direccion != null) {
                    StringBuilder mac = new StringBuilder();
                    for (byte b : direccion) {
                        // Each byte is written as two uppercase hex digits, and negative bytes
                        // print unsigned: (byte) -4 gives FC. Six bytes give 17 characters.
                        mac.append(mac.length() > 0 ? "-" : "").append(String.format("%02X", b));
                    }
                    return mac.toString();
                }
            }
        } catch (SocketException ex) {
            Logger.getLogger(Mtc_clase_equipo.class.getName()).log(Level.SEVERE, null, ex);
        }
        // Empty when no adapter qualifies or the enumeration fails.
        return "";
    }

    /**
     * Número de serie del volumen de la unidad, tomado de "cmd /c vol": la última
     * palabra de la línea del número de serie, en cualquier idioma de Windows.
     */
    public static String getSerialNumber(String drive) {
        try {
            // Runs only on Windows. drive is a bare letter such as "C", and the colon is added
            // here.
            Process proceso = new ProcessBuilder("cmd", "/c", "vol", drive + ":").start();
            try (BufferedReader lector = new BufferedReader(new InputStreamReader(proceso.getInputStream()))) {
                String linea;
                while ((linea = lector.readLine()) != null) {
                    // A blank line splits into a single empty token, which does not match and
                    // causes no error.
                    String[] palabras = linea.trim().split("\\s+");
                    // Only the shape XXXX-XXXX in uppercase hex is checked, so the label text
                    // around it may be in any language.
                    if (palabras[palabras.length - 1].matches("[0-9A-F]{4}-[0-9A-F]{4}")) {
                        return palabras[palabras.length - 1];
                    }
                }
            }
        } catch (IOException ex) {
            Logger.getLogger(Mtc_clase_equipo.class.getName()).log(Level.SEVERE, null, ex);
        }
        // Empty when no line matches or cmd cannot be started.
        return "";
    }
}
