/*
 * An undecorated, always-on-top Swing dialog that shows an animated icon beside a centred status
 * message while other work runs. The constructor builds and packs the layout, then places the
 * dialog either near the given Websigner or near the screen centre. Callers replace the text
 * through change. main demonstrates the intended use: it shows the dialog, posts ten message
 * updates to the event dispatch thread one second apart, and then queues dispose.
 */
package selnenia;

import selnenia.core.Util;
import selnenia.core.Websigner;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.net.URL;

public class EvaultLoader extends javax.swing.JDialog {

    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabelMessage;
    private javax.swing.JPanel jPanel1;

    public EvaultLoader(Websigner websigner) {
        // setUndecorated has to come before initComponents, because pack there makes the dialog
        // displayable, and Swing refuses to change decoration after that.
        setUndecorated(true);
        initComponents();
        setAlwaysOnTop(true);
        URL url;
        // The window icon is looked up through Util's class loader without a leading slash, so the
        // path is taken from the classpath root; if it is not found, the dialog simply keeps the
        // default icon.
        if ((url = Util.class.getClassLoader().getResource("images/e_icon.png")) != null) {
            setIconImage(Toolkit.getDefaultToolkit().getImage(url));
        }
        setTitle("emSigner");
        if (websigner == null) {
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            // getWidth and getHeight are already valid here because initComponents ended with
            // pack. For example, with a 1920x1080 screen and a 300x60 dialog, x = 960 - 100 = 860
            // and y = 540 - 20 = 520, so the dialog sits slightly right of and below the exact
            // centre.
            int x = (int) screenSize.getWidth() / 2 - this.getWidth() / 3;
            int y = (int) screenSize.getHeight() / 2 - this.getHeight() / 3;
            this.setLocation(x, y);
        } else {
            try {
                // The dialog is offset 150 pixels right and down from the Websigner's position; if
                // reading that position throws, it falls back to centring on the Websigner.
                this.setLocation(websigner.getX() + 150, websigner.getY() + 150);
            } catch (Exception e) {
                this.setLocationRelativeTo(websigner);
            }
        }
    }

    /**
     * main posts this through EventQueue.invokeLater, since a Swing label is meant to be updated
     * on the event dispatch thread.
     */
    public void change(String message) {
        jLabelMessage.setText(message);
    }

    private void initComponents() {

        jPanel1 = new javax.swing.JPanel();
        jLabelMessage = new javax.swing.JLabel();
        jLabel1 = new javax.swing.JLabel();

        // Close requests are ignored, so the dialog only goes away when a caller disposes it.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setResizable(false);

        jPanel1.setBorder(new javax.swing.border.LineBorder(new java.awt.Color(0, 0, 0), 2, true));

        jLabelMessage.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 11)); // NOI18N
        jLabelMessage.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabelMessage.setText("Processing...");

        // This lookup has no null check, so the GIF must be present on the classpath for
        // construction to succeed.
        jLabel1.setIcon(new javax.swing.ImageIcon(getClass().getResource("/images/loader.gif"))); // NOI18N

        javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        // The icon stretches to fill the spare width, the message keeps a fixed width of 238
        // pixels, and a 27 pixel gap follows it.
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addComponent(jLabel1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabelMessage, javax.swing.GroupLayout.PREFERRED_SIZE, 238, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(27, 27, 27))
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jLabel1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(jLabelMessage, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jPanel1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jPanel1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
        );

        // pack sizes the dialog to the preferred layout, and the constructor's positioning reads
        // the resulting size.
        pack();
    }

    /**
     * Runs on the main thread and only sleeps there, handing every UI change to the event dispatch
     * thread.
     */
    public static void main(String arg[]) {
        EvaultLoader loader = new EvaultLoader(null);
        loader.setVisible(true);
        for (int i = 0; i < 10; i++) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                System.out.println(e);
            }
            // A new local is made on each pass so the lambda captures an effectively final value,
            // for example "changed  3" on the fourth pass.
            String message = "changed  " + i;
            java.awt.EventQueue.invokeLater(() -> loader.change(message));
        }
        // dispose is queued after the ten updates, so the event queue runs it only after all of
        // them.
        java.awt.EventQueue.invokeLater(loader::dispose);
    }
}
