/*
 * Runs the updater window end to end against a local MariaDB server. Before each test the working
 * directory is emptied. Each test then rebuilds sylemex_activador_prueba from the activador.sql
 * resource with versions 7.0, 7.1 and 7.2, and may register this machine at one of them. Zip packs
 * are written to a temporary folder and reached through the file: URL stored as each version's
 * repository. The window is opened on the Swing thread and its private components are read by
 * reflection. esperar polls until background work shows up before the assertions run.
 */
package com.sylemex.actualizador;

import com.sylemex.modelo.Mtc_clase_equipo;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.time.LocalDate;
import java.util.Comparator;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Corre en la carpeta de trabajo de Surefire, que hace de instalación de Sylemex
 * Suite, contra la base de datos sylemex_activador_prueba.
 */
public class ActualizadorTest {

    /**
     * Read from the real machine once, when the class loads. The row that baseDePrueba inserts
     * therefore carries the same MAC and disk serial that the pending-version query filters on.
     */
    static final String MAC = Mtc_clase_equipo.mac();
    static final String DISCO = Mtc_clase_equipo.getSerialNumber("C");
    /**
     * There is no database in the URL, so the same connection can drop and recreate the test
     * database.
     */
    static final String SERVIDOR = "jdbc:mariadb://localhost:3306/";
    static final Path INSTALACION = Paths.get("").toAbsolutePath();

    Actualizador actualizador;

    @BeforeEach
    void instalacionLimpia() throws Exception {
        try (Stream<Path> archivos = Files.walk(INSTALACION)) {
            // Reverse natural order puts each path before its parent, so directories are already
            // empty when they are deleted. Failed deletes are ignored, and the root folder itself
            // is kept.
            archivos.sorted(Comparator.reverseOrder()).filter(p -> !p.equals(INSTALACION)).forEach(p -> p.toFile().delete());
        }
        // These folders are recreated empty because the update copies libraries into lib and
        // reports into src/Reportes.
        Files.createDirectories(INSTALACION.resolve("lib"));
        Files.createDirectories(INSTALACION.resolve("src/Reportes"));
    }

    @AfterEach
    void cerrar() throws Exception {
        if (actualizador != null) {
            // Runs on the Swing thread. The null check skips tests that never opened a window.
            SwingUtilities.invokeAndWait(actualizador::dispose);
        }
    }

    static void baseDePrueba(String repositorio, String versionEquipo) throws Exception {
        try (Connection con = DriverManager.getConnection(SERVIDOR, "root", "");
                Statement st = con.createStatement()) {
            st.execute("DROP DATABASE IF EXISTS sylemex_activador_prueba");
            st.execute("CREATE DATABASE sylemex_activador_prueba");
            st.execute("USE sylemex_activador_prueba");
            String esquema = new String(ActualizadorTest.class.getResourceAsStream("/activador.sql").readAllBytes(), StandardCharsets.UTF_8);
            // Splitting on ";" assumes the schema has no semicolon inside a string or comment, and
            // the blank check skips the text after the last semicolon.
            for (String sentencia : esquema.split(";")) {
                if (!sentencia.isBlank()) {
                    st.execute(sentencia);
                }
            }
            // The versions are inserted in ascending order, and pending versions are those whose
            // id is higher than the machine's. For example, machine version 7.0 gives 7.1 and 7.2
            // as pending, which is the count of 2 asserted in the first test.
            st.execute("INSERT INTO mtc_tbl_version (mtc_clm_version, mtc_clm_repositorio) VALUES "
                    + "('7.0', '" + repositorio + "'), ('7.1', '" + repositorio + "'), ('7.2', '" + repositorio + "')");
            if (versionEquipo != null) {
                // The values are positional (MAC, disk, version, NULL date), so the table's
                // columns must be in that order. A null versionEquipo leaves the machine with no
                // activation.
                st.execute("INSERT INTO mtc_tbl_activacion VALUES ('" + MAC + "', '" + DISCO + "', '" + versionEquipo + "', NULL)");
            }
        }
    }

    static Actualizador mostrar() throws Exception {
        AtomicReference<Actualizador> ventana = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            ventana.set(new Actualizador());
            ventana.get().setVisible(true);
        });
        // A non-empty text area is taken as the sign that the startup check of pending versions
        // has finished.
        esperar(() -> !texto(ventana.get()).isEmpty());
        return ventana.get();
    }

    static <T> T componente(Actualizador a, String nombre) {
        try {
            Field campo = Actualizador.class.getDeclaredField(nombre);
            campo.setAccessible(true);
            // The cast is unchecked, so a wrong type fails as a ClassCastException at the caller's
            // assignment. A wrong field name fails as an AssertionError.
            return (T) campo.get(a);
        } catch (ReflectiveOperationException ex) {
            throw new AssertionError(ex);
        }
    }

    static String texto(Actualizador a) {
        return ((JTextArea) componente(a, "jTextArea")).getText();
    }

    static void iniciarActualizacion(Actualizador a) throws Exception {
        JButton boton = componente(a, "btn_iniciar_actualizacion");
        // invokeAndWait returns once the click listener has run. Any work it starts is awaited
        // separately with esperar.
        SwingUtilities.invokeAndWait(boton::doClick);
    }

    static void esperar(BooleanSupplier condicion) throws InterruptedException {
        // Up to 600 polls 100 ms apart, about one minute. The final assert turns a timeout into a
        // failure with a message.
        for (int i = 0; i < 600 && !condicion.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condicion.getAsBoolean(), "tiempo de espera agotado");
    }

    /** Versión y fecha de actualización de la única activación de la base de prueba. */
    static String[] activacion() throws Exception {
        try (Connection con = DriverManager.getConnection(SERVIDOR + "sylemex_activador_prueba", "root", "");
                ResultSet rs = con.createStatement().executeQuery("SELECT mtc_clm_version, mtc_clm_fecha_actualizacion FROM mtc_tbl_activacion")) {
            assertTrue(rs.next());
            return new String[]{rs.getString(1), rs.getString(2)};
        }
    }

    static void pack(Path repositorio, String version, String... otras) throws Exception {
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(repositorio.resolve("sylemex_pack_" + version + ".zip")))) {
            for (String nombre : otras) {
                zip.putNextEntry(new ZipEntry(nombre));
            }
            // The names in otras become empty entries placed before these five, and each of the
            // five holds the version as text. A later pack's Sylemex.exe replaces an earlier one,
            // which is why 7.2 is expected after 7.1 and 7.2 are installed.
            for (String nombre : new String[]{"Sylemex.exe", "lib/lib_" + version + ".jar", "reportes/rep_" + version + ".jasper",
                "db/db_" + version + ".sql", "nuevo_actualizador/Actualizador_" + version + ".jar"}) {
                zip.putNextEntry(new ZipEntry(nombre));
                zip.write(version.getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    @Test
    void alIniciarDiceCuantasActualizacionesFaltan() throws Exception {
        // If the identity formats differ, the inserted row could not match the one the updater
        // looks up, so this is checked first.
        assertTrue(MAC.matches("([0-9A-F]{2}-){5}[0-9A-F]{2}"), MAC);
        assertTrue(DISCO.matches("[0-9A-F]{4}-[0-9A-F]{4}"), DISCO);

        baseDePrueba("file:/repositorio", "7.0");
        actualizador = mostrar();
        assertTrue(texto(actualizador).startsWith("Hay 2 actualizaciones disponibles."));
        actualizador.dispose();

        baseDePrueba("file:/repositorio", "7.1");
        actualizador = mostrar();
        // With one pending version the expected wording is singular.
        assertTrue(texto(actualizador).startsWith("Hay 1 actualización disponible."));
        actualizador.dispose();

        baseDePrueba("file:/repositorio", "7.2");
        actualizador = mostrar();
        assertEquals("Ya cuenta con la última versión de Sylemex Suite.", texto(actualizador));
        // When nothing is pending, the start button is expected to read Aceptar.
        assertEquals("Aceptar", ((JButton) componente(actualizador, "btn_iniciar_actualizacion")).getText());
    }

    @Test
    void sinActivacionNoHayActualizaciones() throws Exception {
        baseDePrueba("file:/repositorio", null);
        actualizador = mostrar();
        // With no activation row the query's joins return nothing, so this is the same outcome as
        // being up to date.
        assertEquals("Ya cuenta con la última versión de Sylemex Suite.", texto(actualizador));
    }

    @Test
    void minimizarIconificaLaVentana() throws Exception {
        baseDePrueba("file:/repositorio", "7.2");
        actualizador = mostrar();
        JLabel minimizar = componente(actualizador, "lbl_minimizar");
        SwingUtilities.invokeAndWait(() -> minimizar.dispatchEvent(new java.awt.event.MouseEvent(minimizar,
                java.awt.event.MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 1, false)));
        assertEquals(JFrame.ICONIFIED, actualizador.getState());
    }

    @Test
    void actualizaInstalaCadaPackYNotifica(@TempDir Path repositorio) throws Exception {
        pack(repositorio, "7.1");
        pack(repositorio, "7.2");
        Files.createFile(INSTALACION.resolve("Actualizador_Sylemex_v7_32bits.exe"));
        Files.createFile(INSTALACION.resolve("Actualizador_Sylemex_v7_64bits.exe"));
        baseDePrueba("file:" + repositorio, "7.0");

        actualizador = mostrar();
        iniciarActualizacion(actualizador);
        JLabel proceso = componente(actualizador, "lbl_proceso");
        esperar(() -> "Sylemex Suite se iniciará automáticamente...".equals(proceso.getText()));

        for (String version : new String[]{"7.1", "7.2"}) {
            // Each pack's lib entries are expected in lib and its reportes entries in
            // src/Reportes. Its db and nuevo_actualizador entries are expected at the installation
            // root.
            for (String archivo : new String[]{"lib/lib_" + version + ".jar", "src/Reportes/rep_" + version + ".jasper",
                "db_" + version + ".sql", "Actualizador_" + version + ".jar"}) {
                assertTrue(Files.exists(INSTALACION.resolve(archivo)), archivo);
            }
        }
        assertEquals("7.2", Files.readString(INSTALACION.resolve("Sylemex.exe")));
        // Contenedor and both launcher executables are expected to be removed once the update
        // completes.
        assertFalse(new File("Contenedor").exists());
        assertFalse(new File("Actualizador_Sylemex_v7_32bits.exe").exists());
        assertFalse(new File("Actualizador_Sylemex_v7_64bits.exe").exists());

        String[] activacion = activacion();
        assertEquals("7.2", activacion[0]);
        // The update date is compared as text with today's ISO date.
        assertEquals(LocalDate.now().toString(), activacion[1]);
    }

    @Test
    void unArchivoQueNoSeBorraNoDetieneLaActualizacion(@TempDir Path repositorio) throws Exception {
        pack(repositorio, "7.2");
        baseDePrueba("file:" + repositorio, "7.1");
        Path bloqueado = Files.createDirectories(INSTALACION.resolve("Contenedor")).resolve("bloqueado");
        Files.createFile(bloqueado);
        // chattr +i makes the file impossible to delete. The command must exit with 0, or the test
        // fails before the window opens.
        assertEquals(0, new ProcessBuilder("chattr", "+i", bloqueado.toString()).start().waitFor());
        try {
            actualizador = mostrar();
            iniciarActualizacion(actualizador);
            JLabel proceso = componente(actualizador, "lbl_proceso");
            esperar(() -> "Sylemex Suite se iniciará automáticamente...".equals(proceso.getText()));
        } finally {
            // The flag is removed in finally so that the next instalacionLimpia can delete the
            // file.
            new ProcessBuilder("chattr", "-i", bloqueado.toString()).start().waitFor();
        }
    }

    @Test
    void unPackQueNoSeObtieneOEsInvalidoInterrumpeLaActualizacion(@TempDir Path repositorio) throws Exception {
        Path sinPack = Files.createDirectories(repositorio.resolve("sin_pack"));
        Path corrupto = Files.createDirectories(repositorio.resolve("corrupto"));
        Files.writeString(corrupto.resolve("sylemex_pack_7.2.zip"), "no es un zip");
        Path fuera = Files.createDirectories(repositorio.resolve("fuera"));
        pack(fuera, "7.2", "../fuera.txt");

        // Four failing repositories are tried: a value that is not a URL, a folder without the
        // zip, a file that is not a zip, and a zip whose entry ../fuera.txt points outside its
        // folder. Each must end in the error text, leave no fuera.txt, and keep version 7.1.
        for (String repositorioVersion : new String[]{"repositorio-sin-url", "file:" + sinPack, "file:" + corrupto, "file:" + fuera}) {
            // Called again by hand because @BeforeEach runs only once per test, not once per loop
            // turn.
            instalacionLimpia();
            baseDePrueba(repositorioVersion, "7.1");
            actualizador = mostrar();
            iniciarActualizacion(actualizador);
            JButton cerrar = componente(actualizador, "btnCerrar");
            // btnCerrar becoming visible is the signal that the failure path has finished.
            esperar(cerrar::isVisible);
            assertTrue(texto(actualizador).startsWith("Ocurrió un error durante la actualización."), repositorioVersion);
            assertEquals("Actualización interrumpida.", ((JLabel) componente(actualizador, "lbl_proceso")).getText());
            assertFalse(Files.exists(INSTALACION.resolve("fuera.txt")));
            assertEquals("7.1", activacion()[0], repositorioVersion);
            actualizador.dispose();
        }
    }
}
