package com.sylemex.actualizador;

import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * En su propia JVM: el mensaje queda abierto, porque al cerrarlo el actualizador
 * termina el programa.
 */
public class ContenedorTest {

    @Test
    void sinContenedorMuestraElErrorEnUnMensaje() throws Exception {
        Path contenedor = Paths.get("Contenedor");
        ActualizadorTest.baseDePrueba("file:/repositorio", "7.1");
        new ActualizadorTest().instalacionLimpia();
        Files.createSymbolicLink(contenedor, contenedor);
        try {
            Actualizador actualizador = ActualizadorTest.mostrar();
            ActualizadorTest.iniciarActualizacion(actualizador);
            ActualizadorTest.esperar(() -> Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof JD_MSJ_TI_Actualizador && w.isShowing()));
        } finally {
            Files.delete(contenedor);
        }
        JD_MSJ_TI_Actualizador mensaje = (JD_MSJ_TI_Actualizador) Arrays.stream(Window.getWindows())
                .filter(w -> w instanceof JD_MSJ_TI_Actualizador).findFirst().get();
        assertEquals("error", mensaje.vp_tipo_msj_ti);
        assertTrue(mensaje.txta_mensaje.getText().startsWith("Error en la actualización:"));
    }
}
