/*
 * Holds the four text values that Mtc_tbl_activacion_Controlador writes to an activation row:
 * version, update date, MAC address and disk serial.
 */
package com.sylemex.modelo;

/**
 * Fila de mtc_tbl_activacion.
 */
public class Mtc_tbl_activacion {

    private String mtc_clm_fecha_actualizacion;
    private String mtc_clm_version;
    /**
     * The MAC together with the disk serial selects the row in the UPDATE's WHERE clause, so both
     * must be set before notificar_actualizacion is called.
     */
    private String mtc_clm_mac_equipo;
    private String mtc_clm_disco_equipo;

    public String getMtc_clm_fecha_actualizacion() {
        return mtc_clm_fecha_actualizacion;
    }

    public void setMtc_clm_fecha_actualizacion(String mtc_clm_fecha_actualizacion) {
        this.mtc_clm_fecha_actualizacion = mtc_clm_fecha_actualizacion;
    }

    public String getMtc_clm_version() {
        return mtc_clm_version;
    }

    public void setMtc_clm_version(String mtc_clm_version) {
        this.mtc_clm_version = mtc_clm_version;
    }

    public String getMtc_clm_mac_equipo() {
        return mtc_clm_mac_equipo;
    }

    public void setMtc_clm_mac_equipo(String mtc_clm_mac_equipo) {
        this.mtc_clm_mac_equipo = mtc_clm_mac_equipo;
    }

    public String getMtc_clm_disco_equipo() {
        return mtc_clm_disco_equipo;
    }

    public void setMtc_clm_disco_equipo(String mtc_clm_disco_equipo) {
        this.mtc_clm_disco_equipo = mtc_clm_disco_equipo;
    }
}
