/*
 * Shows an undecorated 420×220 dialog with a dark title bar, a word-wrapped message area and an
 * Aceptar button. Callers set the public vp_tipo_msj_ti field and the text of the public
 * txta_mensaje before they make the dialog visible. The title label is filled from vp_tipo_msj_ti
 * only when the window-opened event fires, so a value set after the first showing never reaches
 * it. Pressing Aceptar or closing the window disposes the dialog.
 */
package com.sylemex.actualizador;

/**
 * Mensaje modal del actualizador; vp_tipo_msj_ti (por ejemplo "error") se
 * muestra como título al abrirse.
 */
public class JD_MSJ_TI_Actualizador extends javax.swing.JDialog {

    /**
     * Read only in formWindowOpened; if it is still null, Swing shows the title label with no
     * text.
     */
    public String vp_tipo_msj_ti;

    public JD_MSJ_TI_Actualizador(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        // Centering has to come after initComponents, because pack there gives the dialog the size
        // that setLocationRelativeTo(null) uses to center it on the screen.
        setLocationRelativeTo(null);
    }

    private void initComponents() {

        jp_contenedor = new javax.swing.JPanel();
        jp_titulo = new javax.swing.JPanel();
        lbl_titulo = new javax.swing.JLabel();
        jScrollPane1 = new javax.swing.JScrollPane();
        txta_mensaje = new javax.swing.JTextArea();
        btn_aceptar = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // Must be set while the dialog is not yet displayable, which is why it comes before pack.
        // With no system frame, jp_titulo is the only visible header.
        setUndecorated(true);
        setResizable(false);
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowOpened(java.awt.event.WindowEvent evt) {
                formWindowOpened(evt);
            }
        });
        // AbsoluteLayout places every child at fixed pixel bounds, so the 420-wide panels, the
        // 380-wide title and message, and the button at x 290 must be kept consistent by hand.
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        jp_contenedor.setBackground(new java.awt.Color(255, 255, 255));
        jp_contenedor.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        jp_titulo.setBackground(new java.awt.Color(35, 31, 32));
        jp_titulo.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        lbl_titulo.setFont(new java.awt.Font("Segoe UI", 0, 18)); // NOI18N
        lbl_titulo.setForeground(new java.awt.Color(255, 255, 255));
        // A height of -1 makes AbsoluteLayout use the label's preferred height.
        jp_titulo.add(lbl_titulo, new org.netbeans.lib.awtextra.AbsoluteConstraints(21, 8, 380, -1));

        jp_contenedor.add(jp_titulo, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 420, 40));

        jScrollPane1.setBorder(null);
        jScrollPane1.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        txta_mensaje.setColumns(20);
        txta_mensaje.setFont(new java.awt.Font("Calibri", 0, 16)); // NOI18N
        txta_mensaje.setForeground(new java.awt.Color(35, 31, 32));
        txta_mensaje.setLineWrap(true);
        txta_mensaje.setRows(5);
        txta_mensaje.setWrapStyleWord(true);
        txta_mensaje.setBorder(null);
        // Without focus the user cannot put a caret in the area or type into it, so the message
        // changes only through code that sets its text.
        txta_mensaje.setFocusable(false);
        jScrollPane1.setViewportView(txta_mensaje);

        // Horizontal scrolling is turned off, so a long message wraps by word inside 380×110 and
        // scrolls only vertically.
        jp_contenedor.add(jScrollPane1, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 55, 380, 110));

        btn_aceptar.setFont(new java.awt.Font("Calibri", 1, 18)); // NOI18N
        btn_aceptar.setForeground(new java.awt.Color(35, 31, 32));
        btn_aceptar.setText("Aceptar");
        btn_aceptar.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        btn_aceptar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btn_aceptarActionPerformed(evt);
            }
        });
        jp_contenedor.add(btn_aceptar, new org.netbeans.lib.awtextra.AbsoluteConstraints(290, 175, 110, 30));

        getContentPane().add(jp_contenedor, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 420, 220));

        pack();
    }

    /**
     * windowOpened fires only on the first showing, so the title keeps the value the field had at
     * that moment.
     */
    private void formWindowOpened(java.awt.event.WindowEvent evt) {
        lbl_titulo.setText(vp_tipo_msj_ti);
    }

    private void btn_aceptarActionPerformed(java.awt.event.ActionEvent evt) {
        dispose();
    }

    private javax.swing.JButton btn_aceptar;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JPanel jp_contenedor;
    private javax.swing.JPanel jp_titulo;
    private javax.swing.JLabel lbl_titulo;
    public javax.swing.JTextArea txta_mensaje;

}
