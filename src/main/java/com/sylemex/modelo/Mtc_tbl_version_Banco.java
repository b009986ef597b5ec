package com.sylemex.modelo;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class Mtc_tbl_version_Banco {

    /**
     * Versiones publicadas después de la registrada para este equipo, de la más
     * antigua a la más reciente. Un equipo sin activación no tiene ninguna.
     */
    public ResultSet consultar_Version_Pendiente(Connection con, String mac, String disco) throws SQLException {
        // A failed connection becomes a SQLException, so callers handle a single error path.
        if (con == null) {
            throw new SQLException("Sin conexión al servidor de activación.");
        }
        // Versions are ordered by id, not by name. A machine on 7.0, with 7.0, 7.1 and 7.2
        // published, gets 7.1 then 7.2. The inner joins return nothing if there is no activation
        // or its version is missing from mtc_tbl_version.
        PreparedStatement ps = con.prepareStatement("SELECT v.mtc_clm_version, v.mtc_clm_repositorio "
                + "FROM mtc_tbl_activacion a "
                + "JOIN mtc_tbl_version actual ON actual.mtc_clm_version = a.mtc_clm_version "
                + "JOIN mtc_tbl_version v ON v.mtc_clm_id_version > actual.mtc_clm_id_version "
                + "WHERE a.mtc_clm_mac_equipo = ? AND a.mtc_clm_disco_equipo = ? "
                + "ORDER BY v.mtc_clm_id_version");
        ps.setString(1, mac);
        ps.setString(2, disco);
        // The caller reads and closes the ResultSet.
        return ps.executeQuery();
    }
}
