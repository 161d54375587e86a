/*
 * A modal password prompt with a fixed-position label, password field and OK/Cancel buttons,
 * centred on the parent dialog. Showing it blocks the caller until OK, Cancel, Enter or Escape
 * records a choice in selectedOption and hides the dialog. The caller then reads getSelectedOption
 * and getPassword. Buttons route through actionPerformed by action command, while keys typed in
 * the field go through EnterEscapeKeyListener.
 */
package selnenia.core;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPasswordField;

@SuppressWarnings("serial")
public class PasswordDialog extends JDialog implements ActionListener {

	public static final String OPTION_OK = "OK";

	public static final String OPTION_CANCEL = "CANCEL";

	char[] password;

	/**
	 * Stays null, or keeps its earlier value, when the dialog is closed from its title bar,
	 * because only the button and key handlers set it.
	 */
	private String selectedOption;

	public String getSelectedOption() {
		return selectedOption;
	}

	/**
	 * Reads the field itself, so the result is whatever is typed when this is called, whichever
	 * option was chosen.
	 */
	public char[] getPassword() {
		return jPasswordField.getPassword();
	}

	public PasswordDialog(JDialog parent, String title) {
		// The true flag makes the dialog modal, so setVisible(true) returns only after a handler
		// calls setVisible(false).
		super(parent, title, true);
		jLabelPassword = new JLabel();
		jPasswordField = new JPasswordField();
		jButtonOK = new JButton();
		jButtonCancel = new JButton();

		setAlwaysOnTop(true);
		// With no layout manager each component keeps the bounds set below, so resizing the dialog
		// means moving them by hand.
		getContentPane().setLayout(null);

		jLabelPassword.setFont(new Font("Tahoma", Font.BOLD, 10));
		jLabelPassword.setText("Enter Password");
		getContentPane().add(jLabelPassword);
		jLabelPassword.setBounds(10, 30, 100, 20);
		getContentPane().add(jPasswordField);
		jPasswordField.setBounds(120, 30, 150, 20);

		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new ActionListener() {

			public final void actionPerformed(ActionEvent evt) {
				password = jPasswordField.getPassword();
			}
		});
		getContentPane().add(jButtonOK);
		jButtonOK.setBounds(120, 60, 60, 23);
		jButtonCancel.setText("Cancel");
		getContentPane().add(jButtonCancel);
		jButtonCancel.setBounds(180, 60, 90, 23);
		setSize(328, 140);
		setLocationRelativeTo(parent);
		setAlwaysOnTop(true);

		addWindowListener(new WindowAdapter() {

			public final void windowClosing(WindowEvent windowevent) {
			}

		});
		jButtonOK.setActionCommand(OPTION_OK);
		jButtonOK.addActionListener(this);
		jButtonCancel.setActionCommand(OPTION_CANCEL);
		jButtonCancel.addActionListener(this);
		jPasswordField.setActionCommand("PASSWORD");
		jPasswordField.addActionListener(this);
		jPasswordField.addKeyListener(new EnterEscapeKeyListener());
	}

	/**
	 * Any command other than the two options, such as the field's "PASSWORD", leaves the option
	 * and the visibility unchanged.
	 */
	public void actionPerformed(ActionEvent evt) {
		String action = evt.getActionCommand();
		if (action.equals(OPTION_OK)) {
			this.selectedOption = OPTION_OK;
			setVisible(false);
		} else if (action.equals(OPTION_CANCEL)) {
			this.selectedOption = OPTION_CANCEL;
			setVisible(false);
		}
	}

	private JButton jButtonCancel;

	private JButton jButtonOK;

	private JLabel jLabelPassword;

	private JPasswordField jPasswordField;

	final class EnterEscapeKeyListener implements KeyListener {

		public final void keyTyped(KeyEvent keyEvent) {
		}

		/**
		 * Enter and Escape set the same options as the buttons, so the user can confirm or cancel
		 * without leaving the field.
		 */
		public final void keyPressed(KeyEvent keyEvent) {
			if (keyEvent.getKeyCode() == KeyEvent.VK_ENTER) {
				selectedOption = OPTION_OK;
				System.out.println("selectedOption " + selectedOption);
				setVisible(false);
			}
			if (keyEvent.getKeyCode() == KeyEvent.VK_ESCAPE) {
				selectedOption = OPTION_CANCEL;
				System.out.println("selectedOption " + selectedOption);
				setVisible(false);
			}
		}

		public final void keyReleased(KeyEvent keyEvent) {
		}
	}

}
