/*
 * Checks that updater failures open a JD_MSJ_TI_Actualizador titled "error". One test makes
 * Contenedor unusable, and the other drops the test database before the window opens. mensaje
 * searches the open windows for one showing dialog whose message starts with a given text. Setup,
 * polling and clicks come from ActualizadorTest's static helpers.
 */
package com.sylemex.actualizador;

import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Arrays;
import java.util.function.Supplier;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * En su propia JVM: los mensajes quedan abiertos, porque al cerrarlos el
 * actualizador termina el programa.
 */
public class MensajeDeErrorTest {

    static JD_MSJ_TI_Actualizador mensaje(String inicio) throws InterruptedException {
        // Evaluated again on every poll because the dialog may appear late. The null from orElse
        // keeps esperar waiting.
        Supplier<JD_MSJ_TI_Actualizador> abierto = () -> (JD_MSJ_TI_Actualizador) Arrays.stream(Window.getWindows())
                .filter(w -> w instanceof JD_MSJ_TI_Actualizador && w.isShowing()
                && ((JD_MSJ_TI_Actualizador) w).txta_mensaje.getText().startsWith(inicio)).findFirst().orElse(null);
        ActualizadorTest.esperar(() -> abierto.get() != null);
        return abierto.get();
    }

    @Test
    void sinContenedorMuestraElErrorEnUnMensaje() throws Exception {
        Path contenedor = Paths.get("Contenedor");
        ActualizadorTest.baseDePrueba("file:/repositorio", "7.1");
        // instalacionLimpia is an instance method, so a throwaway instance runs it.
        new ActualizadorTest().instalacionLimpia();
        // A link that points to itself cannot be resolved, so any use of Contenedor as a folder
        // fails. The finally block deletes the link itself.
        Files.createSymbolicLink(contenedor, contenedor);
        try {
            Actualizador actualizador = ActualizadorTest.mostrar();
            ActualizadorTest.iniciarActualizacion(actualizador);
            assertEquals("error", mensaje("Error en la actualización:\nVerifique").vp_tipo_msj_ti);
        } finally {
            Files.delete(contenedor);
        }
    }

    @Test
    void sinServidorMuestraElErrorEnUnMensaje() throws Exception {
        try (Connection con = DriverManager.getConnection(ActualizadorTest.SERVIDOR, "root", "")) {
            con.createStatement().execute("DROP DATABASE IF EXISTS sylemex_activador_prueba");
        }
        // Opened directly rather than through mostrar, because mostrar waits for text in the
        // window's text area.
        SwingUtilities.invokeLater(() -> new Actualizador().setVisible(true));
        assertEquals("error", mensaje("Error en la actualización:\nNo se pudieron consultar").vp_tipo_msj_ti);
    }
}
