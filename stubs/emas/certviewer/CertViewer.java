/*
 * Stand-in for the outside certificate viewer library, which no package registry serves. It is a
 * small modal dialog that lists the certificate's subject, issuer, serial number, validity dates
 * and key usage, with a Close button.
 */
package emas.certviewer;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.security.cert.X509Certificate;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class CertViewer extends JDialog {

	private static final String[] KEY_USAGES = { "digitalSignature", "nonRepudiation", "keyEncipherment",
			"dataEncipherment", "keyAgreement", "keyCertSign", "cRLSign", "encipherOnly", "decipherOnly" };

	public CertViewer(Frame owner, X509Certificate certificate) {
		super(owner, "Certificate", true);
		StringBuilder usage = new StringBuilder();
		boolean[] keyUsage = certificate.getKeyUsage();
		for (int i = 0; keyUsage != null && i < keyUsage.length && i < KEY_USAGES.length; i++) {
			if (keyUsage[i]) {
				usage.append(usage.length() == 0 ? "" : ", ").append(KEY_USAGES[i]);
			}
		}
		JTextArea details = new JTextArea("Subject: " + certificate.getSubjectX500Principal()
				+ "\nIssuer: " + certificate.getIssuerX500Principal()
				+ "\nSerial number: " + certificate.getSerialNumber().toString(16)
				+ "\nValid from: " + certificate.getNotBefore()
				+ "\nValid to: " + certificate.getNotAfter()
				+ "\nKey usage: " + (keyUsage == null ? "not restricted" : usage));
		details.setEditable(false);
		JButton close = new JButton("Close");
		close.addActionListener(e -> setVisible(false));
		getContentPane().add(new JScrollPane(details), BorderLayout.CENTER);
		getContentPane().add(close, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(owner);
	}
}
