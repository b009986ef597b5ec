-- Esquema de la base de datos del servidor de activación.
-- Las versiones se publican en el orden de mtc_clm_id_version.
CREATE TABLE mtc_tbl_version (
    mtc_clm_id_version INT AUTO_INCREMENT PRIMARY KEY,
    mtc_clm_version VARCHAR(20) NOT NULL UNIQUE,
    mtc_clm_repositorio VARCHAR(255) NOT NULL
);

CREATE TABLE mtc_tbl_activacion (
    mtc_clm_mac_equipo VARCHAR(17) NOT NULL,
    mtc_clm_disco_equipo VARCHAR(9) NOT NULL,
    mtc_clm_version VARCHAR(20) NOT NULL,
    mtc_clm_fecha_actualizacion DATE,
    PRIMARY KEY (mtc_clm_mac_equipo, mtc_clm_disco_equipo)
);
