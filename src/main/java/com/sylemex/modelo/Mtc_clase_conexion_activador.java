/*
 * Opens a JDBC connection to the activation server using the url, usuario and clave entries of a
 * classpath properties resource, and keeps it for later calls. Call establecerConexion before
 * getConexion. If reading the resource or connecting throws, the stored connection is set to null
 * and the error is logged, not thrown, so callers must check for null.
 */
package com.sylemex.modelo;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Conexión a la base de datos del servidor de activación; los datos de conexión
 * se leen de /activador.properties.
 */
public class Mtc_clase_conexion_activador {

    private Connection conexion;

    public void establecerConexion() {
        Properties configuracion = new Properties();
        try (InputStream entrada = getClass().getResourceAsStream("/activador.properties")) {
            configuracion.load(entrada);
            conexion = DriverManager.getConnection(configuracion.getProperty("url"),
                    configuracion.getProperty("usuario"), configuracion.getProperty("clave"));
        } catch (IOException | SQLException ex) {
            conexion = null;
            Logger.getLogger(Mtc_clase_conexion_activador.class.getName()).log(Level.SEVERE, "No se pudo conectar al servidor de activación", ex);
        }
    }

    public Connection getConexion() {
        return conexion;
    }

    /**
     * Closing does not clear the field, so getConexion still returns the closed Connection
     * afterwards.
     */
    public void cerrarConexion() {
        if (conexion != null) {
            try {
                conexion.close();
            } catch (SQLException ex) {
                Logger.getLogger(Mtc_clase_conexion_activador.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }
}
