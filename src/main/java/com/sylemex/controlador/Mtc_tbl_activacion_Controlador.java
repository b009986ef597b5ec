package com.sylemex.controlador;

import com.sylemex.modelo.Mtc_tbl_activacion;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class Mtc_tbl_activacion_Controlador {

    /**
     * Registra la nueva versión y la fecha de actualización en la activación de
     * este equipo; devuelve el número de filas modificadas.
     */
    public static int notificar_actualizacion(Connection con, Mtc_tbl_activacion m) throws SQLException {
        try (PreparedStatement ps = con.prepareStatement("UPDATE mtc_tbl_activacion "
                + "SET mtc_clm_version = ?, mtc_clm_fecha_actualizacion = ? "
                + "WHERE mtc_clm_mac_equipo = ? AND mtc_clm_disco_equipo = ?")) {
            ps.setString(1, m.getMtc_clm_version());
            ps.setString(2, m.getMtc_clm_fecha_actualizacion());
            ps.setString(3, m.getMtc_clm_mac_equipo());
            ps.setString(4, m.getMtc_clm_disco_equipo());
            // 0 means no activation row matches this MAC and disk pair, which raises no exception.
            // Every matching row is updated.
            return ps.executeUpdate();
        }
    }
}
