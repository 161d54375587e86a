/*
 * Shows an undecorated pop-up window with a bold message label, an icon and a logo label, placed
 * at the bottom right corner of the screen. The constructor builds the layout, packs the window
 * and then positions it from its packed size. change() later swaps the message icon and text on
 * the same window. main is a demo that applies Nimbus when it is installed, shows the window and
 * changes its text once a second, ten times.
 */
package selnenia.core;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;

import javax.swing.ImageIcon;

/**
*Shows pop up message like crypto successfull.
*/
public class Infotray extends javax.swing.JWindow{
     private javax.swing.JLabel jLabelMessage;
     private javax.swing.JLabel jLabellogo;
    
    public Infotray() {
        
        
       
        // The labels must exist before the layout below refers to them.
        jLabelMessage = new javax.swing.JLabel();
        jLabellogo = new javax.swing.JLabel();
     
        jLabelMessage.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 11));

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The logo label stretches from its default width up to any width, the message label is
        // fixed at 193 pixels, and an 18 pixel gap closes the row.
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabellogo, javax.swing.GroupLayout.DEFAULT_SIZE, 40, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabelMessage, javax.swing.GroupLayout.PREFERRED_SIZE, 193, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18))
        );
        // Both labels span the full height, the message label preferring 80 pixels.
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jLabelMessage, javax.swing.GroupLayout.DEFAULT_SIZE, 80, Short.MAX_VALUE)
            .addComponent(jLabellogo, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );

        // Packing must come before setLocation, since getWidth and getHeight are zero until the
        // window has been sized.
        pack();
        
        this.setAlwaysOnTop(false);
        // The image must be on the classpath under /images, because getResource yields null
        // otherwise.
        ImageIcon icon= new ImageIcon( getClass().getResource("/images/esigner.png"));
        Image img = icon.getImage();
        
        Image newimg = img.getScaledInstance(10, 10,  java.awt.Image.SCALE_FAST);  
        newimg = img;
        
        icon = new ImageIcon(newimg); 
        
    jLabelMessage.setIcon(icon);  
        
        
        
      // The window's top left corner is set to the screen size minus the window size, so a 250 by
      // 80 window on a 1920 by 1080 screen lands at (1670, 1000); screen insets such as a taskbar
      // are not subtracted.
      Toolkit toolkit = Toolkit.getDefaultToolkit();
      Dimension d= toolkit.getScreenSize();
      int x =(int) d.getWidth();
      int y =(int) d.getHeight();

       // place the window in the bottom right corner of the screen
       this.setLocation(x-getWidth(),y-getHeight());
       
      
    }
    
    public void change(String message){
        
        // Each call loads a fresh icon and replaces the one set in the constructor.
        ImageIcon icon1= new ImageIcon( getClass().getResource("/images/e_icon.png"));
        jLabelMessage.setIcon(icon1);
        jLabelMessage.setText(message);
    
    }
    
    public static void main(String args[]) {
        /* Set the Nimbus look and feel */
        try {
            // If Nimbus is not installed the default look and feel stays, and any failure to set
            // it is only logged.
            for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    javax.swing.UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            java.util.logging.Logger.getLogger(Infotray.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            java.util.logging.Logger.getLogger(Infotray.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            java.util.logging.Logger.getLogger(Infotray.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (javax.swing.UnsupportedLookAndFeelException ex) {
            java.util.logging.Logger.getLogger(Infotray.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        }
        

       
        
        
        /* Create and display the form */
            Infotray it =new Infotray();
            it.setVisible(true);
            
            
                // Runs on the main thread, showing "changed  0" up to "changed  9"; an interrupted
                // sleep is printed and the loop goes on.
                for(int i=0;i<10;i++){
        
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        System.out.println(e);
                }
                      it.change("changed  "+i);
                }
    }
 
    
}
