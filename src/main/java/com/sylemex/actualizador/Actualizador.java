/*
 * Checks an activation server for pending versions of this machine, then, when the user clicks,
 * downloads and installs each one and restarts the main program. The constructor runs the database
 * query before the window opens, so `formWindowOpened` already sees the result. The start button
 * launches a `SwingWorker` that calls `descargaPack` once per pending version, in order, on a
 * background thread. Each call downloads a zip into a `Contenedor` folder under the working
 * directory, extracts it, copies its subfolders into the install tree and deletes the folder. The
 * helpers `textoProceso`, `textArea`, `actualizarProgreso` and `barraVisible` pass UI changes back
 * to the event thread. On success `done()` starts `Sylemex.exe` after three seconds and exits.
 */
package com.sylemex.actualizador;

import com.sylemex.controlador.Mtc_tbl_activacion_Controlador;
import com.sylemex.modelo.Mtc_clase_conexion_activador;
import com.sylemex.modelo.Mtc_clase_equipo;
import com.sylemex.modelo.Mtc_tbl_activacion;
import com.sylemex.modelo.Mtc_tbl_version_Banco;

import java.awt.HeadlessException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

public class Actualizador extends javax.swing.JFrame {

    /**
     * Running percentage for the pack being installed. `descargaPack` resets it to 0 and
     * `actualizarProgreso` adds to it, so a full pack ends at 100.
     */
    int progreso;
    /**
     * One row per pending version, in query order: index 0 is the version (used in file names) and
     * index 1 is the repository base URL. It is filled once by `packs()`. The last row counts as
     * the newest version: only that pass copies `Sylemex.exe` and notifies the server.
     */
    List<List<String>> version_pendiente = new ArrayList<>();

    /**
     * `packs()` runs the database query synchronously here, so the window appears only after it
     * finishes; if the query fails, an error dialog is shown and the process exits. The close
     * button and progress bar stay hidden until the update needs them.
     */
    public Actualizador() {
        initComponents();
        interfazFormulario();
        packs();
        btnCerrar.setVisible(false);
        jProgressBar1.setVisible(false);
    }

    private void initComponents() {

        jp_contenedor = new javax.swing.JPanel();
        jp_titulo = new javax.swing.JPanel();
        lbl_titulo = new javax.swing.JLabel();
        lbl_minimizar = new javax.swing.JLabel();
        jScrollPane1 = new javax.swing.JScrollPane();
        jTextArea = new javax.swing.JTextArea();
        jPanel3 = new javax.swing.JPanel();
        btn_iniciar_actualizacion = new javax.swing.JButton();
        btnCerrar = new javax.swing.JButton();
        jProgressBar1 = new javax.swing.JProgressBar();
        lbl_proceso = new javax.swing.JLabel();

        // The frame is undecorated, so it has no title-bar close control. It can only be closed by
        // `btnCerrar`, by the "Aceptar" button, or by `System.exit` after launching the program.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setUndecorated(true);
        setResizable(false);
        setSize(new java.awt.Dimension(520, 320));
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowOpened(java.awt.event.WindowEvent evt) {
                formWindowOpened(evt);
            }
        });
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        jp_contenedor.setBackground(new java.awt.Color(255, 255, 255));
        jp_contenedor.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        jp_titulo.setBackground(new java.awt.Color(35, 31, 32));
        jp_titulo.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        lbl_titulo.setFont(new java.awt.Font("Segoe UI", 0, 18)); // NOI18N
        lbl_titulo.setForeground(new java.awt.Color(255, 255, 255));
        lbl_titulo.setIcon(new javax.swing.ImageIcon(getClass().getResource("/imgs/icons8_restart_24px.png"))); // NOI18N
        lbl_titulo.setText("Actualización de Sylemex Suite");
        jp_titulo.add(lbl_titulo, new org.netbeans.lib.awtextra.AbsoluteConstraints(21, 8, 380, -1));

        lbl_minimizar.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        lbl_minimizar.setIcon(new javax.swing.ImageIcon(getClass().getResource("/imgs/icons8_expand_arrow_32px.png"))); // NOI18N
        lbl_minimizar.setToolTipText("Minimizar");
        lbl_minimizar.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        // Replaces the minimize control of the missing title bar.
        lbl_minimizar.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                lbl_minimizarMouseClicked(evt);
            }
        });
        jp_titulo.add(lbl_minimizar, new org.netbeans.lib.awtextra.AbsoluteConstraints(460, 0, 40, 40));

        jp_contenedor.add(jp_titulo, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 520, 40));

        jScrollPane1.setBorder(null);
        jScrollPane1.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        jScrollPane1.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);

        jTextArea.setColumns(20);
        jTextArea.setFont(new java.awt.Font("Calibri", 0, 24)); // NOI18N
        jTextArea.setForeground(new java.awt.Color(35, 31, 32));
        jTextArea.setLineWrap(true);
        jTextArea.setRows(5);
        jTextArea.setWrapStyleWord(true);
        jTextArea.setBorder(null);
        jTextArea.setFocusable(false);
        jScrollPane1.setViewportView(jTextArea);

        jp_contenedor.add(jScrollPane1, new org.netbeans.lib.awtextra.AbsoluteConstraints(40, 95, 420, 80));

        jPanel3.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        btn_iniciar_actualizacion.setFont(new java.awt.Font("Calibri", 1, 18)); // NOI18N
        btn_iniciar_actualizacion.setForeground(new java.awt.Color(35, 31, 32));
        btn_iniciar_actualizacion.setText("Iniciar Actualización");
        btn_iniciar_actualizacion.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        btn_iniciar_actualizacion.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btn_iniciar_actualizacionActionPerformed(evt);
            }
        });
        jPanel3.add(btn_iniciar_actualizacion, new org.netbeans.lib.awtextra.AbsoluteConstraints(330, 4, 185, 30));

        btnCerrar.setFont(new java.awt.Font("Calibri", 1, 18)); // NOI18N
        btnCerrar.setForeground(new java.awt.Color(35, 31, 32));
        btnCerrar.setIcon(new javax.swing.ImageIcon(getClass().getResource("/imgs/icons8_close_window_24px.png"))); // NOI18N
        btnCerrar.setText("Cerrar");
        btnCerrar.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        btnCerrar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnCerrarActionPerformed(evt);
            }
        });
        jPanel3.add(btnCerrar, new org.netbeans.lib.awtextra.AbsoluteConstraints(5, 4, -1, 30));

        jp_contenedor.add(jPanel3, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 280, 520, 40));

        jProgressBar1.setFont(new java.awt.Font("Calibri", 0, 14)); // NOI18N
        jProgressBar1.setForeground(new java.awt.Color(35, 31, 32));
        jProgressBar1.setBorderPainted(false);
        jProgressBar1.setStringPainted(true);
        jp_contenedor.add(jProgressBar1, new org.netbeans.lib.awtextra.AbsoluteConstraints(40, 200, 420, 30));

        lbl_proceso.setFont(new java.awt.Font("Calibri", 0, 14)); // NOI18N
        jp_contenedor.add(lbl_proceso, new org.netbeans.lib.awtextra.AbsoluteConstraints(40, 180, 420, 17));

        getContentPane().add(jp_contenedor, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 521, 320));

        pack();
    }

    /**
     * Picks the message from the number of rows: 3 rows gives "Hay 3 actualizaciones
     * disponibles.", 1 row gives the singular form. With 0 rows the button is relabeled "Aceptar",
     * and clicking it exits because the list is empty.
     */
    private void formWindowOpened(java.awt.event.WindowEvent evt) {
        if (version_pendiente.size() > 1) {
            jTextArea.setText("Hay " + version_pendiente.size() + " actualizaciones disponibles."
                    + "\nPor favor inicie la descarga e instalación.");
        } else if (version_pendiente.size() == 1) {
            jTextArea.setText("Hay " + version_pendiente.size() + " actualización disponible."
                    + "\nPor favor inicie la descarga e instalación.");
        } else if (version_pendiente.isEmpty()) {
            jTextArea.setText("Ya cuenta con la última versión de Sylemex Suite.");
            btn_iniciar_actualizacion.setText("Aceptar");
        }
    }

    private void lbl_minimizarMouseClicked(java.awt.event.MouseEvent evt) {
        setState(JFrame.ICONIFIED);
    }

    /**
     * An empty list means nothing to install, so the click just ends the process. Otherwise the
     * button is disabled for the rest of the run, so a second worker can't start.
     */
    private void btn_iniciar_actualizacionActionPerformed(java.awt.event.ActionEvent evt) {

        if (version_pendiente.isEmpty()) {
            System.exit(0);
        } else {
            btn_iniciar_actualizacion.setEnabled(false);

            SwingWorker sw1 = new SwingWorker() {
                @Override
                protected Object doInBackground() throws Exception {
                    // The count is read once. Packs are installed strictly in index order, because
                    // each pack overwrites the previous one's files and `descargaPack` detects the
                    // last pass by comparing the index with `size() - 1`.
                    int nro_versiones = version_pendiente.size();
                    for (int contador = 0; contador < nro_versiones; contador++) {
                        descargaPack(contador);
                    }
                    return 0;
                }

                // Runs on the event thread after the loop ends or throws. `get()` rethrows a
                // worker failure wrapped in `ExecutionException`, so the program is launched only
                // if every pack succeeded. Each failure branch shows `btnCerrar`, because the
                // start button stays disabled and would otherwise leave no way out.
                @Override
                protected void done() {
                    try {
                        get();
                        ejecucionSylemex();
                    } catch (InterruptedException ex) {
                        btnCerrar.setVisible(true);
                        Logger.getLogger(Actualizador.class.getName()).log(Level.SEVERE, null, ex);
                    } catch (ExecutionException ex) {
                        btnCerrar.setVisible(true);
                        // Logs the cause, which is the exception actually thrown inside
                        // `descargaPack`, rather than its wrapper.
                        Logger.getLogger(Actualizador.class.getName()).log(Level.SEVERE, "Error durante la actualización", ex.getCause());
                        jTextArea.setText("Ocurrió un error durante la actualización.\nPor favor intente nuevamente o contacte a soporte.");
                        lbl_proceso.setText("Actualización interrumpida.");
                    } catch (CancellationException ex) {
                        btnCerrar.setVisible(true);
                        Logger.getLogger(Actualizador.class.getName()).log(Level.WARNING, "Actualización cancelada", ex);
                    } catch (Throwable t) {
                        btnCerrar.setVisible(true);
                        Logger.getLogger(Actualizador.class.getName()).log(Level.SEVERE, "Error inesperado durante la actualización", t);
                        jTextArea.setText("Ocurrió un error inesperado durante la actualización.\nPor favor contacte a soporte.");
                        lbl_proceso.setText("Actualización interrumpida.");
                    }
                }
            };
            sw1.execute();
        }
    }

    private void btnCerrarActionPerformed(java.awt.event.ActionEvent evt) {
        System.exit(0);
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        // Uses Nimbus when it is installed and keeps the default look and feel otherwise. Failures
        // are only logged, and the window still opens.
        try {
            for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    javax.swing.UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            java.util.logging.Logger.getLogger(Actualizador.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            java.util.logging.Logger.getLogger(Actualizador.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            java.util.logging.Logger.getLogger(Actualizador.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (javax.swing.UnsupportedLookAndFeelException ex) {
            java.util.logging.Logger.getLogger(Actualizador.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        }

        /* Create and display the form */
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                new Actualizador().setVisible(true);
            }
        });
    }

    //<editor-fold defaultstate="collapsed" desc="Inicio de funciones">  
    private void interfazFormulario() {
        // A null argument centers the frame on the screen.
        setLocationRelativeTo(null);
        setIconImage(new javax.swing.ImageIcon(getClass().getResource("/imgs/Logo_MSuite_small_v1.png")).getImage());
    }

    /**
     * Downloads one pack. For repository "R" and version "7.2" it fetches "R/sylemex_pack_7.2.zip"
     * and saves it as "Contenedor/mintech_pack_7.2.zip", replacing any existing file. The local
     * prefix differs from the remote one, and `descargaPack` must use this same local name when it
     * extracts the file. A download failure is logged and rethrown, so the worker fails.
     */
    private void descargar_nueva_version(String ruta_instalacion, int contador) throws IOException {

        URL url_pack = null;
        try {
            url_pack = new URL(version_pendiente.get(contador).get(1) + "/sylemex_pack_" + version_pendiente.get(contador).get(0) + ".zip");
            System.out.println("URL: " + version_pendiente.get(contador).get(1) + "/sylemex_pack_" + version_pendiente.get(contador).get(0));
        } catch (MalformedURLException ex) {
            Logger.getLogger(Actualizador.class.getName()).log(Level.SEVERE, null, ex);
        }
        // The file is written directly into the `Contenedor` folder, which `descargaPack` creates
        // before calling this method.
        java.nio.file.Path path = Paths.get(ruta_instalacion + "/Contenedor/mintech_pack_" + version_pendiente.get(contador).get(0) + ".zip");

        try (InputStream inputStream = url_pack.openStream()) {
            Files.copy(inputStream, path, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException ex) {
            Logger.getLogger(Actualizador.class.getName()).log(Level.SEVERE, null, ex);
            throw ex;
        }
    }

    /**
     * Entry names and order come from the `ZipInputStream`, while each entry's bytes are read
     * through the `ZipFile` opened on the same archive. Both are closed by try-with-resources. An
     * existing file is truncated and overwritten, because `FileOutputStream` opens it for writing
     * from the start.
     */
    private void descomprimir_sylemex(String filepath, String outputfilepath) throws Exception {

        File file = new File(filepath);
        try (
                 ZipFile zipfile = new ZipFile(file);  ZipInputStream zipInput = new ZipInputStream(new FileInputStream(file))) {
            ZipEntry entry;
            // The trailing separator stops a sibling folder such as "ContenedorX" from passing the
            // prefix test below.
            String carpetaDestino = new File(outputfilepath).getCanonicalPath() + File.separator;
            while ((entry = zipInput.getNextEntry()) != null) {

                File outFile = new File(outputfilepath + "/" + entry.getName());
                // An entry whose canonical path leaves the destination (for example "../x") stops
                // the whole extraction with an `IOException`. That failure propagates up to the
                // worker.
                if (!outFile.getCanonicalPath().startsWith(carpetaDestino)) {
                    throw new IOException("Entrada fuera de la carpeta de destino: " + entry.getName());
                }
                // Missing parent folders are created first, so entries listed before their
                // directory entry can still be written.
                if (!outFile.getParentFile().exists()) {
                    outFile.getParentFile().mkdirs();
                }
                if (!outFile.exists()) {
                    if (entry.isDirectory()) {
                        outFile.mkdir();
                    } else {
                        outFile.createNewFile();
                    }
                }
                if (!entry.isDirectory()) {
                    try ( InputStream input = zipfile.getInputStream(entry);  OutputStream out = new FileOutputStream(outFile)) {
                        byte[] buffer = new byte[8192];
                        int bytesLeidos;
                        while ((bytesLeidos = input.read(buffer)) != -1) {
                            out.write(buffer, 0, bytesLeidos);
                        }
                    }
                }

                // `descargaPack` enters this method with `progreso` at 25 (10 + 15). Each entry
                // then adds 5 while the value is below 50, giving 30, 35, 40, 45 and 50, so at
                // most five entries move the bar. Later entries only print a line.
                if (progreso < 50) {
                    System.out.println("Descomprimiendo..");
                    actualizarProgreso(5);
                } else {
                    System.out.println("nada para descomprimir prueba desarrollo");
                }
            }
        }
    }

    /**
     * `invokeAndWait` blocks the worker until the event thread has applied the text. Swing throws
     * an `Error` if it is called from the event thread itself, so these helpers are only usable
     * from the background worker. Failures are logged and the update goes on.
     */
    private void textoProceso(String texto) {
        try {
            SwingUtilities.invokeAndWait(() -> lbl_proceso.setText(texto));
        } catch (InvocationTargetException | InterruptedException ex) {
            Logger.getLogger(Actualizador.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void textArea(String texto) {
        try {
            SwingUtilities.invokeAndWait(() -> jTextArea.setText(texto));
        } catch (InvocationTargetException | InterruptedException ex) {
            Logger.getLogger(Actualizador.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Adds `valor` to the shared counter and copies the total into a final local for the lambda.
     * The 400 ms sleep after each step keeps every increment visible, so each call adds that delay
     * to the install time.
     */
    private void actualizarProgreso(int valor) {
        progreso += valor;
        final int valorActual = progreso;
        try {
            SwingUtilities.invokeAndWait(() -> jProgressBar1.setValue(valorActual));
            Thread.sleep(400);
        } catch (InvocationTargetException | InterruptedException ex) {
            Logger.getLogger(Actualizador.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Shows the progress bar from the worker. Like the other helpers, it waits for the event
     * thread.
     */
    private void barraVisible(boolean visible) {
        try {
            SwingUtilities.invokeAndWait(() -> jProgressBar1.setVisible(visible));
        } catch (InvocationTargetException | InterruptedException ex) {
            Logger.getLogger(Actualizador.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Deletes a folder tree. Each pass deletes files and recurses into subfolders, and an empty
     * folder deletes itself; the loop ends once the folder no longer exists. For example, 3 files
     * deleted leaves 0 entries, so the next pass finds the folder empty, deletes it, and
     * `exists()` ends the loop.
     */
    private void borrarDirectorioContenedor(File directorio) {
        int intentosSinListado = 0;
        while (directorio.exists()) {
            File[] items = directorio.listFiles();
            // `listFiles` returns null when the path can't be listed. The method retries up to 10
            // times, 200 ms apart (about 2 seconds), before giving up with a log entry.
            if (items == null) {
                if (++intentosSinListado >= 10) {
                    Logger.getLogger(Actualizador.class.getName()).log(Level.SEVERE, "No se pudo borrar el directorio tras varios intentos: {0}",
                            directorio.getAbsolutePath());
                    break;
                }
                try {
                    Thread.sleep(200);
                } catch (InterruptedException ie) {
                    Thread.currentThread().interrupt();
                    break;
                }
                continue;
            }
            if (items.length > 0) {
                for (File item : items) {
                    if (item.isDirectory()) {
                        borrarDirectorioContenedor(item);
                    } else {
                        item.delete();
                    }
                }
            } else {
                directorio.delete();
            }
            String[] restantes = directorio.list();
            // If a pass removed nothing (for example, an empty folder that won't delete: 0
            // remaining ≥ 0 before), the method logs and stops instead of looping forever. When
            // the folder is gone, `list()` is null, so this check is skipped.
            if (restantes != null && restantes.length >= items.length) {
                Logger.getLogger(Actualizador.class.getName()).log(Level.SEVERE, "No se pudo borrar el directorio: {0}",
                        directorio.getAbsolutePath());
                break;
            }
        }
    }

    /**
     * Asks the activation server for this machine's pending versions, identified by MAC address
     * and the serial number for drive "C". Only the version and repository columns are kept, one
     * row per version, in result order.
     */
    private void packs() {
        Mtc_clase_conexion_activador conexion_activador = new Mtc_clase_conexion_activador();
        Mtc_tbl_version_Banco mb = new Mtc_tbl_version_Banco();
        conexion_activador.establecerConexion();
        try {
            ResultSet rs = mb.consultar_Version_Pendiente(conexion_activador.getConexion(), Mtc_clase_equipo.mac(), Mtc_clase_equipo.getSerialNumber("C"));
            while (rs.next()) {
                List<String> fila = new ArrayList<>();
                fila.add(rs.getString("mtc_clm_version"));
                fila.add(rs.getString("mtc_clm_repositorio"));
                version_pendiente.add(fila);
            }
        } catch (SQLException ex) {
            Logger.getLogger(Actualizador.class.getName()).log(Level.SEVERE, null, ex);
            // A failed query makes an update impossible, so a modal error dialog is shown and the
            // process ends here.
            JD_MSJ_TI_Actualizador dialog = new JD_MSJ_TI_Actualizador(new javax.swing.JFrame(), true);
            dialog.vp_tipo_msj_ti = "error";
            dialog.txta_mensaje.setText("Error en la actualización:\nNo se pudieron consultar las actualizaciones en el servidor de activación.");
            dialog.setVisible(true);
            System.exit(0);
        } finally {
            conexion_activador.cerrarConexion();
        }
    }

    /**
     * Reports to the activation server the version of the last row, the newest, with today's date
     * in `LocalDate`'s ISO form (yyyy-MM-dd) and the same machine identifiers used in the query. A
     * result of 1 counts as success. Failures are only printed or logged and do not mark the
     * update as failed.
     */
    private void notificar_Actualizacion() {

        Mtc_tbl_activacion m = new Mtc_tbl_activacion();

        String fecha_actual = LocalDate.now().toString();

        m.setMtc_clm_fecha_actualizacion(fecha_actual);
        m.setMtc_clm_version(version_pendiente.get(version_pendiente.size() - 1).get(0));
        m.setMtc_clm_mac_equipo(Mtc_clase_equipo.mac());
        m.setMtc_clm_disco_equipo(Mtc_clase_equipo.getSerialNumber("C"));

        Mtc_clase_conexion_activador conexion_activador = new Mtc_clase_conexion_activador();
        conexion_activador.establecerConexion();
        try {
            if (Mtc_tbl_activacion_Controlador.notificar_actualizacion(conexion_activador.getConexion(), m) == 1) {
                System.out.println("Notificación exitosa.");
            } else {
                System.out.println("No se pudo notificar la actualización.");
            }
        } catch (SQLException ex) {
            Logger.getLogger(Actualizador.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            conexion_activador.cerrarConexion();
        }
    }

    /**
     * Installs one pack, by index into `version_pendiente`. The progress budget is 10 (start), 15
     * (download), extraction topped up to 50, then 10 for the exe step, 10 each for lib, reportes
     * and nuevo_actualizador, 5 for db and 5 at the end: 0, 10, 25, 50, 60, 70, 80, 90, 95, 100. A
     * folder that exists but can't be listed skips its increment, so the bar then ends below 100.
     */
    private void descargaPack(int contador) throws Exception {

        progreso = 0;
        barraVisible(true);

        String ruta_instalacion = "";

        try {
            // The working directory is taken as the install root, and every path below is built
            // from it, so the updater must be started from the install folder.
            ruta_instalacion = new File("").getAbsolutePath();
            textArea("Trabajando en la actualización " + (contador + 1) + " de " + version_pendiente.size());
            textoProceso("Iniciando...");

            // Only `HeadlessException` is caught. An interrupt during this sleep propagates and
            // fails the worker.
            Thread.sleep(200);
        } catch (HeadlessException e) {
            System.err.print(e.getMessage());
        }

        File directorio_contenedor = new File(ruta_instalacion + "/Contenedor");
        try {
            // The boolean from `mkdirs` is ignored; the `exists()` check below decides whether to
            // continue.
            directorio_contenedor.mkdirs();
        } catch (HeadlessException e) {
            System.out.println(e.getMessage());
        }

        actualizarProgreso(10);

        if (directorio_contenedor.exists()) {
            textoProceso("Descargando actualización...");
            descargar_nueva_version(ruta_instalacion, contador);
            actualizarProgreso(15);
            try {
                // The archive name must match the one `descargar_nueva_version` saved. Extraction
                // errors are logged and rethrown, so the remaining packs are not installed.
                descomprimir_sylemex(ruta_instalacion + "/Contenedor/mintech_pack_" + version_pendiente.get(contador).get(0) + ".zip", ruta_instalacion + "/Contenedor");
            } catch (Exception ex) {
                Logger.getLogger(Actualizador.class.getName()).log(Level.SEVERE, null, ex);
                throw ex;
            }

            // Archives with fewer than five entries leave the bar short. For example, 2 entries
            // reach 35, and this adds 15 to bring it to 50.
            if (progreso < 50) {
                actualizarProgreso(50 - progreso);
            }

            File lib = new File(ruta_instalacion + "/Contenedor/lib");
            File reportes = new File(ruta_instalacion + "/Contenedor/reportes");
            File nuevo_actualizador = new File(ruta_instalacion + "/Contenedor/nuevo_actualizador");
            File db = new File(ruta_instalacion + "/Contenedor/db");

            try {
                // Only the last pass copies `Contenedor/Sylemex.exe` to the install root. Both
                // branches add 10 so every pack keeps the same progress scale. A missing or locked
                // exe is logged and the install goes on.
                if (contador == (version_pendiente.size() - 1)) {
                    textoProceso("Instalando actualización..");
                    Files.copy(FileSystems.getDefault().getPath(ruta_instalacion + "/Contenedor/Sylemex.exe"),
                            FileSystems.getDefault().getPath(ruta_instalacion + "/Sylemex.exe"), StandardCopyOption.REPLACE_EXISTING);
                    actualizarProgreso(10);
                } else {
                    actualizarProgreso(10);
                }
            } catch (IOException ex) {
                Logger.getLogger(Actualizador.class.getName()).log(Level.SEVERE, null, ex);
            }

            // Copies the direct children of `lib` into the install `lib` folder, replacing
            // existing files. A file that fails to copy is logged and skipped. `Files.copy` on a
            // directory does not copy its contents, so nested folders are not carried over.
            if (lib.exists()) {
                String[] archivos = lib.list();
                if (archivos != null) {
                    for (int i = 0; i < archivos.length; i++) {
                        try {
                            Files.copy(FileSystems.getDefault().getPath(ruta_instalacion + "/Contenedor/lib/" + archivos[i]),
                                    FileSystems.getDefault().getPath(ruta_instalacion + "/lib/" + archivos[i]), StandardCopyOption.REPLACE_EXISTING);
                        } catch (IOException ex) {
                            Logger.getLogger(Actualizador.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                    actualizarProgreso(10);
                } else {
                    Logger.getLogger(Actualizador.class.getName()).log(Level.WARNING,
                            "No se pudo listar el contenido de la carpeta lib: {0}", lib.getAbsolutePath());
                }
            } else {
                actualizarProgreso(10);
            }

            // Report files go to "src/Reportes" under the install root, with the same per-file
            // rules as `lib`.
            if (reportes.exists()) {
                String[] archivos = reportes.list();
                if (archivos != null) {
                    for (int i = 0; i < archivos.length; i++) {
                        try {
                            Files.copy(FileSystems.getDefault().getPath(ruta_instalacion + "/Contenedor/reportes/" + archivos[i]),
                                    FileSystems.getDefault().getPath(ruta_instalacion + "/src/Reportes/" + archivos[i]), StandardCopyOption.REPLACE_EXISTING);
                        } catch (IOException ex) {
                            Logger.getLogger(Actualizador.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                    actualizarProgreso(10);
                } else {
                    Logger.getLogger(Actualizador.class.getName()).log(Level.WARNING,
                            "No se pudo listar el contenido de la carpeta reportes: {0}", reportes.getAbsolutePath());
                }
            } else {
                actualizarProgreso(10);
            }

            // These files are copied straight into the install root, so they can replace the
            // updater's own files there.
            if (nuevo_actualizador.exists()) {
                String[] archivos = nuevo_actualizador.list();
                if (archivos != null) {
                    for (int i = 0; i < archivos.length; i++) {
                        try {
                            Files.copy(FileSystems.getDefault().getPath(ruta_instalacion + "/Contenedor/nuevo_actualizador/" + archivos[i]),
                                    FileSystems.getDefault().getPath(ruta_instalacion + "/" + archivos[i]), StandardCopyOption.REPLACE_EXISTING);
                        } catch (IOException ex) {
                            Logger.getLogger(Actualizador.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                    actualizarProgreso(10);
                } else {
                    Logger.getLogger(Actualizador.class.getName()).log(Level.WARNING,
                            "No se pudo listar el contenido de la carpeta nuevo_actualizador: {0}", nuevo_actualizador.getAbsolutePath());
                }
            } else {
                actualizarProgreso(10);
            }

            // Database files are also copied into the install root. This step is worth 5 rather
            // than 10, to keep the total at 100.
            if (db.exists()) {
                String[] archivos = db.list();
                if (archivos != null) {
                    for (int i = 0; i < archivos.length; i++) {
                        try {
                            Files.copy(FileSystems.getDefault().getPath(ruta_instalacion + "/Contenedor/db/" + archivos[i]),
                                    FileSystems.getDefault().getPath(ruta_instalacion + "/" + archivos[i]), StandardCopyOption.REPLACE_EXISTING);
                        } catch (IOException ex) {
                            Logger.getLogger(Actualizador.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                    actualizarProgreso(5);
                } else {
                    Logger.getLogger(Actualizador.class.getName()).log(Level.WARNING,
                            "No se pudo listar el contenido de la carpeta db: {0}", db.getAbsolutePath());
                }
            } else {
                actualizarProgreso(5);
            }

            textoProceso("Finalizando..");

            // Removes older updater executables with these fixed names, if they are present.
            File actualizador_old_32bits = new File(ruta_instalacion + "/Actualizador_Sylemex_v7_32bits.exe");
            if (actualizador_old_32bits.exists()) {
                actualizador_old_32bits.delete();
            }

            File actualizador_old_64bits = new File(ruta_instalacion + "/Actualizador_Sylemex_v7_64bits.exe");
            if (actualizador_old_64bits.exists()) {
                actualizador_old_64bits.delete();
            }

            // The folder is emptied and removed after every pack, so the next pack extracts into a
            // fresh folder and the downloaded zip does not remain.
            borrarDirectorioContenedor(directorio_contenedor);

            // The server is notified once, after the last pack, with that pack's version.
            if (contador == (version_pendiente.size() - 1)) {
                System.out.println("Notificando actualización...");
                notificar_Actualizacion();
            }

            // The final 5 brings a complete pack to 100.
            actualizarProgreso(5);
        } else {
            // If the container folder could not be created, a dialog names the install path and
            // the whole process ends without trying later packs.
            JD_MSJ_TI_Actualizador dialog = new JD_MSJ_TI_Actualizador(new javax.swing.JFrame(), true);
            dialog.vp_tipo_msj_ti = "error";
            dialog.txta_mensaje.setText("Error en la actualización:\nVerifique que la carpeta de instalación tenga permisos de lectura y escritura:\n" + ruta_instalacion);
            dialog.setVisible(true);
            System.exit(0);
        }
    }

    /**
     * Called from `done()` on the event thread. A one-shot Swing timer waits 3000 ms without
     * blocking the window, then starts `Sylemex.exe` from the canonical working directory and
     * exits without waiting for it. If the launch fails, the message changes and `btnCerrar`
     * appears so the user can close the window.
     */
    private void ejecucionSylemex() {
        lbl_proceso.setText("Sylemex Suite se iniciará automáticamente...");
        javax.swing.Timer timer = new javax.swing.Timer(3000, evt -> {
            try {
                String ruta_instalacion = new File(".").getCanonicalPath();
                String exe = ruta_instalacion + "/Sylemex.exe";
                ProcessBuilder pb = new ProcessBuilder(exe);
                pb.start();
                System.exit(0);
            } catch (HeadlessException e) {
                System.err.print(e.getMessage());
            } catch (IOException ex) {
                Logger.getLogger(Actualizador.class.getName()).log(Level.SEVERE, null, ex);
                lbl_proceso.setText("No se pudo iniciar Sylemex Suite.");
                btnCerrar.setVisible(true);
            }
        });
        timer.setRepeats(false);
        timer.start();
    }
    //</editor-fold>
    private javax.swing.JButton btnCerrar;
    private javax.swing.JButton btn_iniciar_actualizacion;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JProgressBar jProgressBar1;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTextArea jTextArea;
    private javax.swing.JPanel jp_contenedor;
    private javax.swing.JPanel jp_titulo;
    private javax.swing.JLabel lbl_minimizar;
    /**
     * Short status line, written by `textoProceso` during installation and by `done()` and
     * `ejecucionSylemex` afterwards.
     */
    private javax.swing.JLabel lbl_proceso;
    private javax.swing.JLabel lbl_titulo;

}
