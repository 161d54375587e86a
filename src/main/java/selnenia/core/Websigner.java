/*
 * Shows a modal, undecorated dialog that lists the input files to decrypt and the certificates in
 * the platform's key store, and lets the user pick the certificate whose private key is then
 * handed to the shared Store. The constructor branches on the os.name property: Windows
 * initialises a WindowsStore, names starting with Mac call mac(), and all others call linux().
 * Each branch fills jTableWindows and then shows the dialog, or aborts. The Decrypt button turns
 * the selected row into a KeystoreEntry, publishes it through Store and hides the dialog. Exit and
 * the window-close handler set signerstatus to "-1" and dispose, and the three getters expose the
 * outcome.
 */
package selnenia.core;

import emas.certviewer.CertViewer;

import selnenia.EVault;
import selnenia.EvaultLoader;
import selnenia.Store;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * setModal(true) in the constructor makes each setVisible(true) below block its caller until the
 * dialog is hidden or disposed, so the constructor, mac() and linux() do not return while the user
 * is choosing.
 */
public class Websigner extends javax.swing.JDialog {

	private String toBeSignedData = null;
	private String toBedisplayed = "";
	private String pkcs7Base64Encoded = null;
	/**
	 * Set only on the Windows branch; the listeners read it only when osName starts with Windows,
	 * so it stays null elsewhere.
	 */
	private WindowsStore windowsStore = null;
	CertViewer certViewer = null;
	static EVault fileencdec = new EVault();
	/**
	 * Starts at "1" and becomes "-1" on every abort or exit path; a successful Decrypt leaves it
	 * unchanged.
	 */
	String signerstatus = "1";
	String osName = null;
	private LinuxStore linuxStore;

	private MACStore macStore;
	/**
	 * True after the user cancels or submits an empty password; false once a non-empty password is
	 * submitted.
	 */
	boolean statuscheck = false;
	/**
	 * Filled by loadTokenStore for hardware tokens; the Decrypt handler declares its own local of
	 * the same name and copies this field into it on that path.
	 */
	KeystoreEntry keystoreEntry = null;
	String aliasname = "";
	/**
	 * "soft" after mac() runs, "hard" once loadTokenStore is entered, and empty on Windows and
	 * Linux.
	 */
	String storeType = "";
	/**
	 * Built only in mac(); maps each Mac alias to its certificate kind, which the listeners
	 * compare against "hard".
	 */
	HashMap<String, String> serialMap = null;
	/**
	 * Holds the serialMap value for the last selected Mac row.
	 */
	String certType = "";

	private javax.swing.JButton jButtonCancel;
	private javax.swing.JButton jButtonSign;

	private javax.swing.JLabel jLabel1;
	private javax.swing.JLabel jLabel2;
	private javax.swing.JLabel jLabel3;
	private javax.swing.JLabel jLabel4;
	private javax.swing.JLabel jLabel5;
	private javax.swing.JLayeredPane jLayeredPaneWindows;
	private javax.swing.JScrollPane jScrollPane1;
	private javax.swing.JScrollPane jScrollPane3;
	private javax.swing.JTable jTableWindows;
	private javax.swing.JTextArea jTextAreaTBS;
	private javax.swing.JButton viewCertificate;

	/**
	 * In folder mode inputPath names a directory to scan; otherwise it is shown in the text area
	 * as it is.
	 */
	public Websigner(String inputPath) {

		// Set before any setVisible call so that the later setVisible(true) blocks.
		setModal(true);
		osName = System.getProperty("os.name");

		if (osName.startsWith("Windows")) {
			try {
				javax.swing.UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
			} catch (Exception e) {
				System.out.println(e);
			}
		} else {
			try {

				javax.swing.UIManager.setLookAndFeel(javax.swing.UIManager.getCrossPlatformLookAndFeelClassName());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The background is drawn 240 pixels left of the panel origin, so the left part of the
		// image is cropped.
		final ImageIcon background = new ImageIcon(getClass().getResource("/images/wallpaper.png"));
		setAlwaysOnTop(true);
		// The content pane is replaced before initComponents so the GroupLayout built there is
		// attached to this painted panel.
		setContentPane(new JPanel() {
			public void paintComponent(Graphics g) {
				super.paintComponent(g);
				g.drawImage(background.getImage(), -240, 0, null);
			}
		});
		// Must precede initComponents, whose pack() makes the dialog displayable; changing
		// decoration after that throws IllegalComponentStateException.
		setUndecorated(true);
		initComponents();
		javax.swing.border.Border border2 = javax.swing.BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.LOWERED, Color.lightGray, Color.GRAY);
		getRootPane().setBorder(border2);
		// Window closing is routed through closemethod's Yes/No confirmation.
		this.addWindowListener(new WindowAdapter() {

			@Override
			public void windowClosing(WindowEvent evt) {
				closemethod();
			}
		});

		// The icon is looked up through Util's class loader without a leading slash; when it is
		// not found the default icon is kept.
		java.net.URL imgURL = Util.class.getClassLoader().getResource("images/e_icon.png");
		if (imgURL != null) {
			this.setIconImage(Toolkit.getDefaultToolkit().getImage(imgURL));
		}
		this.setTitle("emSigner");

		String toBeSignedData2 = "";
		try {

			// Each file ending in ".enc" adds its absolute path plus a newline; a folder holding
			// a.enc, b.txt and c.enc yields two lines, in listFiles order. A null from listFiles
			// raises an exception that the catch turns into the error text.
			if (Store.getisfolderFlag()) {
				File folder = new File(inputPath);
				File[] listOfFiles = null;
				if (folder.isDirectory()) {
					listOfFiles = folder.listFiles();
					for (int i = 0; i < listOfFiles.length; i++) {
						if (listOfFiles[i].getName().endsWith(".enc")) {
							toBeSignedData2 = toBeSignedData2 + listOfFiles[i].getAbsolutePath() + "\n";
						}

					}
				} else {
					toBeSignedData2 = "Please select valid input directory";
				}
			} else {
				toBeSignedData2 = inputPath;

			}
		} catch (Exception e) {
			toBeSignedData2 = "Error in reading input files";
			e.printStackTrace();
		}
		jTextAreaTBS.setText(toBeSignedData2);
		// On Windows, the early returns below leave the dialog never shown. They hide the loader
		// and set signerstatus to "-1", so the caller sees the request aborted.
		if (osName.startsWith("Windows")) {
			// The loader stays visible while the store initialises; the text change is queued with
			// invokeLater so it runs on the event thread.
			Store.getLoader().setVisible(true);
			EventQueue.invokeLater(() -> Store.getLoader().change("Initiating Evault request...."));

			windowsStore = new WindowsStore();
			// A null status means init failed; the message row is set but the dialog is never
			// shown.
			String preInitStatus = windowsStore.init(null, null);
			if (preInitStatus == null) {
				jTableWindows.setModel(Util.getMessageDefaultTableModel("Windows Store init failed", ""));
				Store.getLoader().setVisible(false);
				signerstatus = "-1";
				return;
			}
			TableEntriesBean tableEntries = windowsStore.getTableEntries(false, null);

			// A null bean or an empty alias list also aborts, since there is nothing to choose.
			if (tableEntries == null || tableEntries.getAliases().size() <= 0) {
				Store.getLoader().setVisible(false);
				signerstatus = "-1";
				return;
			}
			jTableWindows.setModel(tableEntries.getTableModel());

			Store.getLoader().setVisible(false);
			// Centres the packed dialog: a 1920-pixel-wide screen and a 500-pixel-wide dialog give
			// x = 960 - 250 = 710.
			java.awt.Dimension dim = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
			int iCoordX = (dim.width / 2) - (getWidth() / 2);
			int iCoordY = (dim.height / 2) - (getHeight() / 2);
			this.setLocation(iCoordX, iCoordY);
			this.setVisible(true);
		} else if (osName.startsWith("Mac")) {
			System.out.println("entering to Mac");
			mac();

			return;
		} else {
			System.out.println("entering to linux");
			linux();

		}

	}

	/**
	 * Lists keychain entries through MACStore, records each alias's kind in serialMap and shows
	 * the dialog; hardware entries are unlocked later by loadTokenStore when Decrypt is pressed.
	 */
	public void mac() {
		keystoreEntry = null;
		macStore = new MACStore();
		serialMap = new HashMap<String, String>();

		System.out.println("mac Store init failed");
		// Set here for every Mac session; loadTokenStore overwrites it with "hard".
		storeType = "soft";

		System.out.println("reaching tableEntries");
		Store.getLoader().setVisible(true);
		EventQueue.invokeLater(() -> Store.getLoader().change("Initiating Evault request...."));

		TableEntriesBean tableEntries = macStore.getMacKeyChainEntries(Store.getCertificateDetails(), false, "",
				Store.getcertType(), "0");

		if (tableEntries != null) {
			jTableWindows.setModel(tableEntries.getTableModel());
			// The bean's map replaces the empty map created above only when entries were returned.
			serialMap = tableEntries.getSerialMap();
		} else {

			jTableWindows.setModel(Util.getMessageDefaultTableModel("Error",
					"Could't get the certificate from windows store"));
		}
		java.awt.Dimension dim = java.awt.Toolkit.getDefaultToolkit().getScreenSize();

		int iCoordX = (dim.width / 2) - (this.getWidth() / 2);
		int iCoordY = (dim.height / 2) - (this.getHeight() / 2);
		this.setLocation(iCoordX, iCoordY);
		// The loader is hidden and disposed before the blocking setVisible(true) so it does not
		// stay on screen while the user chooses.
		Store.getLoader().setVisible(false);
		Store.getLoader().dispose();
		this.setVisible(true);

	}

	/**
	 * Probes for a token, asks for its password, loads its entries into the table and shows the
	 * dialog; a wrong or empty password calls linux() again, so each retry nests one more call.
	 */
	public void linux() {
		keystoreEntry = null;
		linuxStore = new LinuxStore();

		// Probe the token with a dummy password to detect whether one is present
		String preInitStatus = linuxStore.init("0101010101".toCharArray());

		System.out.println("preInitStatus -- " + preInitStatus);

		// A token counts as present when the probe answers "success" or reports "load failed" for
		// the dummy password; any other answer ends with the token error and signerstatus "-1".
		if (!preInitStatus.contains("load failed") && !preInitStatus.equalsIgnoreCase("success")) {

			System.out.println("mac Store init failed");
			JOptionPane.showMessageDialog(null, "Token not found, please plugin a token and try again.", "Token Error",
					JOptionPane.ERROR_MESSAGE);
			signerstatus = "-1";
		} else {

			PasswordDialog passwordDialog = new PasswordDialog(this, "Enter password if token is inserted");
			passwordDialog.setVisible(true);
			// The password is read only after the prompt's setVisible returns.
			char[] password = passwordDialog.getPassword();
			if (passwordDialog.getSelectedOption().equalsIgnoreCase("OK") && password != null && password.length != 0) {
				statuscheck = false;
				String linuxPwdCheckInit = linuxStore.init(password);

				// An empty answer or "fail" means the token could not be opened at all, as
				// distinct from a rejected password.
				if (linuxPwdCheckInit.equals("") || linuxPwdCheckInit.equals("fail")) {
					System.out.println("Windows Store init failed");
					JOptionPane.showMessageDialog(this, "Unable to load the token.", "Token Error",
							JOptionPane.ERROR_MESSAGE);
					signerstatus = "-1";
				} else {
					if (linuxPwdCheckInit.contains("load failed")) {

						JOptionPane.showMessageDialog(this, "Wrong password. Please enter correct password.",
								"Password Error", JOptionPane.ERROR_MESSAGE);
						System.out.println("again calling linux");
						// The retry begins again with the probe, and the return keeps this frame
						// from going on to list entries.
						linux();
						return;
					}
					System.out.println("reaching tableEntries");
					Store.getLoader().setVisible(true);
					EventQueue.invokeLater(() -> Store.getLoader().change("Initiating Evault request...."));
					TableEntriesBean tableEntries = linuxStore.getTableEntries(Store.getCertificateDetails(), false, "",
							Store.getcertType(), "0");

					if (tableEntries != null) {
						jTableWindows.setModel(tableEntries.getTableModel());
					} else {
						jTableWindows.setModel(Util.getMessageDefaultTableModel("Error",
								"Could't get the certificate from windows store"));
					}
					java.awt.Dimension dim = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
					int iCoordX = (dim.width / 2) - (this.getWidth() / 2);
					int iCoordY = (dim.height / 2) - (this.getHeight() / 2);
					this.setLocation(iCoordX, iCoordY);
					// Hidden and disposed before the blocking setVisible(true), as in mac().
					Store.getLoader().setVisible(false);
					Store.getLoader().dispose();
					this.setVisible(true);
				}
			} else if (passwordDialog.getSelectedOption().equalsIgnoreCase("CANCEL")) {
				passwordDialog.setVisible(false);
				statuscheck = true;
				signerstatus = "-1";
				return;
			} else if (passwordDialog.getSelectedOption().equalsIgnoreCase("OK") && password.length == 0) {
				passwordDialog.setVisible(false);
				statuscheck = true;
				JOptionPane.showMessageDialog(this, "Password cannot be empty, Kindly enter token password.");
				System.out.println("again calling linux");
				linux();
			}
		}
	}

	// Load MAC token keystore
	public String loadTokenStore(String serialNo) {
		// Returns "failure" or the alias reported by macStore.getSelectedAlias(), and on success
		// stores the token's entry in the keystoreEntry field, which the Decrypt handler reads
		// afterwards. storeType becomes "hard" before the prompt, even if the user then cancels.
		String status = "failure";
		storeType = "hard";
		PasswordDialog passwordDialog = new PasswordDialog(this, "Please Enter Token Password");
		passwordDialog.setVisible(true);
		char[] password = passwordDialog.getPassword();
		if (passwordDialog.getSelectedOption().equalsIgnoreCase("OK") && password != null && password.length != 0) {
			statuscheck = false;
			String macPwdCheckInit = macStore.init(password);

			// An empty answer or "fail" means the token itself could not be opened, so the caller
			// gets "failure".
			if (macPwdCheckInit.equals("") || macPwdCheckInit.equals("fail")) {
				System.out.println("Windows Store init failed");
				JOptionPane.showMessageDialog(this, "Unable to load the token.", "Token Error",
						JOptionPane.ERROR_MESSAGE);
				return "failure";

			} else {
				if (macPwdCheckInit.contains("load failed")) {
					JOptionPane.showMessageDialog(this, "Wrong password. Please enter correct password.",
							"Password Error", JOptionPane.ERROR_MESSAGE);
					System.out.println("again calling mac");
					// A wrong password prompts again through recursion, and the nested call's
					// result becomes this call's result.
					return loadTokenStore(serialNo);

				}
				// The serial number chooses which loaded entry is kept.
				keystoreEntry = macStore.getLoadedKeystore(serialNo);
				status = macStore.getSelectedAlias();
			}
		} else if (passwordDialog.getSelectedOption().equalsIgnoreCase("CANCEL")) {
			passwordDialog.setVisible(false);
			statuscheck = true;
		} else if (passwordDialog.getSelectedOption().equalsIgnoreCase("OK") && password.length == 0) {
			passwordDialog.setVisible(false);
			statuscheck = true;
			JOptionPane.showMessageDialog(this, "Password cannot be empty, Kindly enter token password.");
			System.out.println("again calling mac");
			// The nested call's result is returned, so a later correct password still reaches the
			// caller.
			status = loadTokenStore(serialNo);

		}

		return status;
	}

	/**
	 * Builds the widgets, wires the View Certificate, Decrypt and Exit handlers, and lays
	 * everything out; pack() at the end gives the dialog the size the constructor's centring uses.
	 */
	private void initComponents() {

		viewCertificate = new JButton();
		jButtonSign = new JButton();
		jButtonCancel = new JButton();
		jLabel2 = new JLabel();
		jLabel3 = new JLabel();
		jScrollPane1 = new JScrollPane();
		jTextAreaTBS = new JTextArea();
		jLayeredPaneWindows = new JLayeredPane();
		jScrollPane3 = new JScrollPane();
		jTableWindows = new JTable();
		jLabel4 = new JLabel();
		jLabel1 = new JLabel();
		jLabel5 = new JLabel();
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setAlwaysOnTop(true);
		setUndecorated(true);
		setResizable(false);

		viewCertificate.setBackground(new Color(0, 96, 172));
		viewCertificate.setFont(new Font("Calibri", Font.BOLD, 13));
		viewCertificate.setForeground(new Color(255, 255, 255));
		viewCertificate.setText("View Certificate");
		viewCertificate.setToolTipText("View Certificate Details");
		viewCertificate.setBorder(null);
		viewCertificate.setContentAreaFilled(false);
		viewCertificate.setCursor(new Cursor(Cursor.HAND_CURSOR));
		viewCertificate.setFocusPainted(false);
		viewCertificate.setFocusable(false);
		viewCertificate.setOpaque(true);
		viewCertificate.setRolloverIcon(new ImageIcon(getClass().getResource("/images/View-Certificate_button2.png"))); // NOI18N
		viewCertificate.addActionListener(new ActionListener() {

			// Each branch maps the selected table row to an alias by index in that store's alias
			// list, so the table rows must line up with getAliasesList().
			public final void actionPerformed(ActionEvent evt) {
				System.out.println("@@@@@@@@@@@@@viewCertificateActionPerformed@@@@@@@@@@  " + getSize());
				Certificate certificate = null;
				// Dropped so the certificate viewer can appear above this always-on-top dialog.
				setAlwaysOnTop(false);
				if (osName.startsWith("Windows")) {
					int row = jTableWindows.getSelectedRow();
					String alias = "";
					// getSelectedRow returns -1 when nothing is selected, and a table that holds
					// only a message row has more rows than aliases; both cases are refused here.
					if (row >= windowsStore.getAliasesList().size() || row < 0) {
						System.out.println("Please select a certificate");
						JOptionPane.showMessageDialog(Websigner.this, "Please select the certificate");
						return;
					}
					alias = windowsStore.getAliasesList().get(row);
					try {
						certificate = windowsStore.getCertificate(alias);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				} else if (osName.startsWith("Mac")) {
					int row = jTableWindows.getSelectedRow();
					String alias = "";
					if (row >= macStore.getAliasesList().size() || row < 0) {
						System.out.println("Please select a certificate");
						JOptionPane.showMessageDialog(Websigner.this, "Please select the certificate");
						return;
					}
					alias = macStore.getAliasesList().get(row);
					certType = serialMap.get(alias);
					System.out.println("certType  " + certType);
					// Hardware-token and keychain certificates are fetched through different
					// MACStore calls.
					if (certType.equalsIgnoreCase("hard")) {
						try {
							certificate = macStore.getHardMacCertificate(alias);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					} else {
						try {
							certificate = macStore.getMacCertificate(alias);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				} else {
					int row = jTableWindows.getSelectedRow();
					String alias = "";
					if (row >= linuxStore.getAliasesList().size() || row < 0) {
						System.out.println("Please select a certificate");
						JOptionPane.showMessageDialog(Websigner.this, "Please select the certificate");
						return;
					}
					alias = linuxStore.getAliasesList().get(row);

					try {
						certificate = linuxStore.getCertificate(alias);
					} catch (Exception ex) {
						ex.printStackTrace();
					}

				}
				// A failed lookup has already printed its stack trace, so the handler ends
				// quietly.
				if (certificate == null) {
					return;
				}
				try {
					// A certificate that is not X.509 fails the cast, and the catch logs it.
					certViewer = new CertViewer(null, (X509Certificate) certificate);

					certViewer.addWindowListener(new java.awt.event.WindowAdapter() {

						// Closing the viewer only hides it.
						public final void windowClosing(java.awt.event.WindowEvent evt) {

							certViewer.setVisible(false);
						}
					});
					certViewer.setVisible(true);
				} catch (Exception ex) {
					Logger.getLogger(Websigner.class.getName()).log(Level.SEVERE, null, ex);
				}
			}
		});

		jButtonSign.setBackground(new Color(0, 96, 172));
		jButtonSign.setFont(new Font("Calibri", Font.BOLD, 13));
		jButtonSign.setForeground(new Color(255, 255, 255));
		jButtonSign.setText("Decrypt");
		jButtonSign.setToolTipText("Click here to decrypt");
		jButtonSign.setBorder(null);
		jButtonSign.setContentAreaFilled(false);
		jButtonSign.setCursor(new Cursor(Cursor.HAND_CURSOR));
		jButtonSign.setFocusable(false);
		jButtonSign.setOpaque(true);
		jButtonSign.setRolloverIcon(new ImageIcon(getClass().getResource("/images/Decrypt_button2.png"))); // NOI18N
		jButtonSign.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent evt) {
				// Set before any check, so it is true even when the handler returns early.
				Store.setStatusflag(true);
				// This local shadows the field of the same name; on the Mac hardware path it is
				// copied from the field after loadTokenStore.
				KeystoreEntry keystoreEntry = null;
				if (osName.startsWith("Windows")) {
					int row = jTableWindows.getSelectedRow();
					String alias = "";
					if (row >= windowsStore.getAliasesList().size() || row < 0) {
						System.out.println("Please select a valid certificate");
						JOptionPane.showMessageDialog(Websigner.this, "Please select the certificate");
						return;
					}
					alias = windowsStore.getAliasesList().get(row);
					keystoreEntry = windowsStore.getKeyStoreEntry(alias, null);

				} else if (osName.startsWith("Mac")) {
					System.out.println("Mac Tab Selected");
					int row = jTableWindows.getSelectedRow();
					String serialNo = "";
					if (row >= macStore.getAliasesList().size() || row < 0) {
						System.out.println("Please select a valid certificate");
						JOptionPane.showMessageDialog(Websigner.this, "Please select the certificate");
						return;
					}
					serialNo = macStore.getAliasesList().get(row);
					certType = serialMap.get(serialNo);
					System.out.println("certType  " + certType);
					// A hardware entry needs the token password first; a keychain entry is read
					// directly.
					if (certType.equalsIgnoreCase("hard")) {
						String status = loadTokenStore(serialNo);
						keystoreEntry = Websigner.this.keystoreEntry;
						// The field is copied before this check, so on failure the local may hold
						// an entry from an earlier call, but the return discards it.
						if (status.equalsIgnoreCase("failure")) {
							return;
						}
					} else {
						keystoreEntry = macStore.getMacKeyStoreEntry(serialNo);
					}
				} else {
					System.out.println("Linux tab selected");
					int row = jTableWindows.getSelectedRow();
					String alias = "";
					if (row >= linuxStore.getAliasesList().size() || row < 0) {
						System.out.println("Please select a valid certificate");
						JOptionPane.showMessageDialog(Websigner.this, "Please select the certificate");
						return;
					}
					alias = linuxStore.getAliasesList().get(row);
					System.out.println("Alias:: " + alias);

					keystoreEntry = linuxStore.getKeyStoreEntry(null, alias, Websigner.this);
				}

				// A missing entry or one that is not ready leaves the dialog open so another
				// certificate can be chosen.
				if (keystoreEntry == null) {
					JOptionPane.showMessageDialog(Websigner.this, "Unable to get the Keystore");
					return;
				}
				if (!keystoreEntry.isReady()) {
					JOptionPane.showMessageDialog(Websigner.this, "Unable to get the Keystore");
					return;
				}

				// The entry and its private key are published through Store before the dialog
				// hides.
				Store.setKeystoreEntry(keystoreEntry);
				Store.setPrivatekey(keystoreEntry.getPrivateKey());
				// Hiding ends the modal block in whichever method called setVisible(true), with
				// signerstatus still "1".
				setVisible(false);
			}
		});

		jButtonCancel.setBackground(new Color(0, 96, 172));
		jButtonCancel.setFont(new Font("Calibri", Font.BOLD, 13));
		jButtonCancel.setForeground(new Color(255, 255, 255));
		jButtonCancel.setText("Exit");
		jButtonCancel.setToolTipText("Click here to exit");
		jButtonCancel.setBorder(null);
		jButtonCancel.setContentAreaFilled(false);
		jButtonCancel.setCursor(new Cursor(Cursor.HAND_CURSOR));
		jButtonCancel.setFocusable(false);
		jButtonCancel.setOpaque(true);
		jButtonCancel.setRolloverIcon(new ImageIcon(getClass().getResource("/images/Exit_button2.png"))); // NOI18N
		jButtonCancel.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent evt) {
				// Same confirmation as closemethod; answering No keeps the dialog open.
				int saveOpt = JOptionPane.showConfirmDialog(Websigner.this, "Do you want to exit ?", "Cancel",
						JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
				if (saveOpt == JOptionPane.YES_OPTION) {
					signerstatus = "-1";
					dispose();
				}

			}
		});

		jLabel2.setIcon(new ImageIcon(getClass().getResource("/images/emsigner-resize.png"))); // NOI18N
		jLabel3.setFont(new Font("Calibri", Font.BOLD, 12));
		jLabel3.setText("File(s) to decrypt ");

		jTextAreaTBS.setColumns(20);
		jTextAreaTBS.setEditable(false);
		jTextAreaTBS.setFont(new Font("Calibri", Font.PLAIN, 12));
		jTextAreaTBS.setRows(5);
		jScrollPane1.setViewportView(jTextAreaTBS);

		jTableWindows.setFont(new Font("Calibri", Font.PLAIN, 12));
		jTableWindows.setFocusable(false);
		// Single selection ensures getSelectedRow names exactly one certificate.
		jTableWindows.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		jTableWindows.getTableHeader().setReorderingAllowed(false);
		jTableWindows.addMouseListener(new MouseAdapter() {
			public final void mousePressed(MouseEvent evt) {
			}

			public final void mouseReleased(MouseEvent evt) {
			}

			public final void mouseClicked(MouseEvent evt) {

			}
		});
		jScrollPane3.setViewportView(jTableWindows);
		jTableWindows.getColumnModel().getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		jLayeredPaneWindows.add(jScrollPane3);
		// JLayeredPane has no layout manager, so the scroll pane needs explicit bounds; the
		// 90-pixel height matches the slot the vertical group reserves.
		jScrollPane3.setBounds(0, 0, 460, 90);

		jLabel4.setFont(new Font("Calibri", Font.BOLD, 12));
		jLabel4.setText("Certificate Store");

		jLabel1.setFont(new Font("Tahoma", Font.PLAIN, 10));
		jLabel1.setForeground(new Color(102, 102, 102));
		jLabel1.setText("Copyright \u00A9 2021. Sample Software Ltd. All Rights Reserved");

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING).add(layout
				.createSequentialGroup()
				.add(layout.createParallelGroup(GroupLayout.LEADING)
						.add(layout.createSequentialGroup()
								.add(layout.createParallelGroup(GroupLayout.LEADING)
										.add(layout.createSequentialGroup()
												.addContainerGap()
												.add(jLabel4, GroupLayout.PREFERRED_SIZE, 163,
														GroupLayout.PREFERRED_SIZE))
										.add(layout.createSequentialGroup()
												.addContainerGap()
												.add(layout.createParallelGroup(GroupLayout.TRAILING, false)
														.add(layout.createSequentialGroup()
																.add(viewCertificate, GroupLayout.PREFERRED_SIZE, 119,
																		GroupLayout.PREFERRED_SIZE)
																.addPreferredGap(LayoutStyle.RELATED,
																		GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
																.add(jButtonSign, GroupLayout.PREFERRED_SIZE, 69,
																		GroupLayout.PREFERRED_SIZE)
																.add(18, 18, 18)
																.add(jButtonCancel, GroupLayout.PREFERRED_SIZE, 62,
																		GroupLayout.PREFERRED_SIZE))
														.add(GroupLayout.LEADING, jScrollPane1,
																GroupLayout.DEFAULT_SIZE, 462, Short.MAX_VALUE)
														.add(GroupLayout.LEADING, jLayeredPaneWindows)))
										.add(layout.createSequentialGroup().add(10, 10, 10).add(jLabel3,
												GroupLayout.PREFERRED_SIZE, 163, GroupLayout.PREFERRED_SIZE))
										.add(layout.createSequentialGroup()
												.addContainerGap()
												.add(jLabel2, GroupLayout.PREFERRED_SIZE, 122,
														GroupLayout.PREFERRED_SIZE)))
								.add(0, 0, Short.MAX_VALUE))
						.add(GroupLayout.TRAILING, layout.createSequentialGroup()
								.addContainerGap()
								.add(jLabel5)
								.addPreferredGap(LayoutStyle.RELATED, 236, Short.MAX_VALUE)
								.add(jLabel1)))
				.addContainerGap()));

		// The Decrypt and Exit buttons get the same width, despite preferred widths of 69 and 62.
		layout.linkSize(new java.awt.Component[] { jButtonCancel, jButtonSign }, GroupLayout.HORIZONTAL);

		layout.setVerticalGroup(layout
				.createParallelGroup(GroupLayout.LEADING)
				.add(layout.createSequentialGroup()
						.addContainerGap()
						.add(jLabel2)
						.addPreferredGap(LayoutStyle.RELATED)
						.add(jLabel3)
						.addPreferredGap(LayoutStyle.RELATED)
						.add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 65, Short.MAX_VALUE)
						.add(4, 4, 4)
						.add(jLabel4)
						.addPreferredGap(LayoutStyle.RELATED)
						.add(jLayeredPaneWindows, GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.UNRELATED)
						.add(layout.createParallelGroup(GroupLayout.LEADING)
								.add(viewCertificate, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
										Short.MAX_VALUE)
								.add(layout.createSequentialGroup()
										.add(layout.createParallelGroup(GroupLayout.BASELINE)
												.add(jButtonCancel, GroupLayout.PREFERRED_SIZE, 21,
														GroupLayout.PREFERRED_SIZE)
												.add(jButtonSign, GroupLayout.PREFERRED_SIZE, 19,
														GroupLayout.PREFERRED_SIZE))
										.add(0, 9, Short.MAX_VALUE)))
						.add(9, 9, 9)
						.add(layout.createParallelGroup(GroupLayout.BASELINE).add(jLabel1).add(jLabel5))));

		// Likewise equal heights, despite preferred heights of 19 and 21.
		layout.linkSize(new java.awt.Component[] { jButtonCancel, jButtonSign }, GroupLayout.VERTICAL);

		pack();

	}

	/**
	 * Asks for confirmation; only Yes marks the request aborted with "-1" and disposes the dialog.
	 */
	public void closemethod() {
		int saveOpt = JOptionPane.showConfirmDialog(this, "Do you want to exit ?", "Cancel",
				JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
		if (saveOpt == JOptionPane.YES_OPTION) {
			signerstatus = "-1";
			dispose();
		}
	}

	/**
	 * "1" unless an abort, token error or exit set "-1".
	 */
	public String getSignerStatus() {
		return signerstatus;
	}

	/**
	 * "soft", "hard" or empty, as set by mac() and loadTokenStore.
	 */
	public String getStoreType() {
		return storeType;
	}

	/**
	 * Empty unless a Mac row was selected in one of the handlers.
	 */
	public String getCertType() {
		return certType;
	}

	/**
	 * The loader is registered first because the constructor calls Store.getLoader(); the string
	 * "null" is shown as the input text when folder mode is off.
	 */
	public static void main(String args[]) {
		EventQueue.invokeLater(new Runnable() {

			public void run() {
				Store.setLoader(new EvaultLoader(null));
				new Websigner("null").setVisible(true);
			}
		});
	}
}
