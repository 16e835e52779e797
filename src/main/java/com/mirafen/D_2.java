/*
 * An abstract JDialog base that creates OK and Cancel buttons and registers itself for its own
 * window, focus and key events. Cancel, Escape and closing the window go through cancel(), which
 * sets cancelled and disposes; OK, and Enter in a JTextField, go through confirm(), which only
 * disposes. show() places the dialog near its owner before showing it. windowOpened focuses
 * defaultComponent(), and windowClosed returns focus to the owner and detaches the listeners.
 */
package com.mirafen;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.RepaintManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.JTextComponent;

public abstract class D_2 extends JDialog
	implements WindowListener, ActionListener, FocusListener,
	KeyListener, ChangeListener, DocumentListener, ListSelectionListener
{
	/**
	 * Required non-null by positionDialog, which reads its size and screen location; windowClosed
	 * sets it to null.
	 */
	protected JComponent owner;
	public JButton btOK = null;
	public JButton btCancel = null;
	private boolean cancelled = false;
	private boolean focusOnClose;
	
	/**
	 * Makes dispose run once, so a cancel followed by another dispose call does not dispose twice.
	 */
	private boolean disposed = false;

	protected D_2(JComponent owner, String title, boolean bModal)
	{
		// findFrame must be static because it runs in the super constructor argument, before this
		// object exists.
		super(findFrame(owner), title, bModal);
		this.owner = owner;

		addWindowListener(this);
		addFocusListener(this);
		addKeyListener(this);
		
		btOK = new JButton("OK");
		btCancel = new JButton("Cancel");
				
		// Enter in the root pane activates btOK.
		getRootPane().setDefaultButton(btOK);		
		focusOnClose = true;
	}

	public void actionPerformed(ActionEvent e)
	{
		Object obj = e.getSource();
		// Events from any other source are ignored.
		if (obj == btOK) {
			confirm();
		}
		else if (obj == btCancel) {
			cancel();
		}
	}

	protected void cancel()
	{
		cancelled = true;
		dispose();
	}

	public void changedUpdate(DocumentEvent e)
	{
	}

	public void dispose()
	{
		if (!disposed) {
			disposed = true;
			// Hidden before super.dispose, so the window disappears even if disposal takes time.
			setVisible(false);
			super.dispose();
		}
	}

	public void focusGained(FocusEvent e) 
	{
		// Selecting all on focus means typing replaces the field's content; focusLost collapses
		// the selection to position 0.
		if (e.getSource() instanceof JTextComponent) {
			JTextComponent textflc = (JTextComponent) e.getSource();
			textflc.selectAll();
		}
	}

	public void focusLost(FocusEvent e)
	{
		if (e.getSource() instanceof JTextComponent) {
			JTextComponent textflc = (JTextComponent) e.getSource();
			textflc.select(0,0);
		}
	}

	protected JComponent defaultComponent()
	{
		return btOK;
	}

	public Insets getInsets()
	{
		Insets i = super.getInsets();
		// Adds 10 pixels on each side, for example insets 30,5,5,5 become 40,15,15,15.
		return new Insets(i.top + 10, i.left + 10, i.bottom + 10, i.right + 10);
	}

	protected static JFrame findFrame(Component c)
	{
		Component frame = c;
		while (frame != null && !(frame instanceof JFrame)) {
			frame = frame.getParent();
		}
		if (frame != null) {
			return (JFrame) frame;
		}
		else {
			// When c has no JFrame ancestor, or c is null, a new unshown JFrame becomes the
			// parent.
			return new JFrame();
		}
	}

	public void insertUpdate(DocumentEvent e) 
	{
		contentChanged();
	}

	public void keyPressed(KeyEvent e)
	{
		int code = e.getKeyCode();

		if (code == KeyEvent.VK_ESCAPE)
		{
			cancel();
		}
		else if (code == KeyEvent.VK_ENTER)
		{
			// Enter only confirms from a JTextField; from other components it is left to the
			// default button.
			if (e.getSource() instanceof JTextField) {
				confirm();
			}
		}
	}
	public void keyReleased(KeyEvent e) {}

	public void keyTyped(KeyEvent e) {}

	protected void confirm()
	{
		dispose();
	}

	public void removeUpdate(DocumentEvent e) 
	{
		contentChanged();
	}

	/** Places the dialog relative to its owner, keeping it inside the screen margins. */
	protected void positionDialog() 
	{
		// pack first so getSize reports the preferred size.
		pack();
		Dimension dim = getSize();
		Toolkit tk = getToolkit();
		Dimension screenSize = tk.getScreenSize();
		Dimension ownerSize = owner.getSize();
		Point ownerPoint = owner.getLocationOnScreen();
		// Example: owner at (700,100), 500x400, screen 1000x800, dialog 300x200 gives left 800 and
		// top 180; 1000-800-100 is 100, below 300, so left becomes 1000-300-100=600, while top
		// stays.
		int left = (int)(0.2 * ownerSize.width) + ownerPoint.x;
		int top = (int)(0.2 * ownerSize.height) + ownerPoint.y;
		int margin_hori=(int)(0.1 * screenSize.width);
		int margin_vert=(int)(0.1 * screenSize.height);
		if ((screenSize.width - left)-margin_hori < dim.width) {
			left = screenSize.width - dim.width-margin_hori;
		}
		if ((screenSize.height - top)-margin_vert < dim.height) {
			top = screenSize.height - dim.height-margin_vert;
		}
		// Clamps to 0 when the dialog is larger than the screen minus its margin.
		setLocation(Math.max(left, 0), Math.max(top, 0));
		// Set after pack so pack used the previous layout manager.
		getContentPane().setLayout(null);
	}

	public void show()
	{
		positionDialog();
		setResizable(false);
		RepaintManager.currentManager(this).paintDirtyRegions();
		super.show();
	}

    public void stateChanged(ChangeEvent e) {}

	protected void contentChanged() {}

	public void valueChanged(ListSelectionEvent e) {}

	public void windowActivated(WindowEvent e) {}

	public void windowClosed(WindowEvent e) {
		try {
			if (focusOnClose) {
				owner.requestFocus();
			}
			owner = null;
			removeWindowListener(this);
			removeFocusListener(this);
			removeKeyListener(this);
			// Throwables are swallowed so that cleanup problems do not escape the close event.
			Component c = getFocusOwner();
			if (c instanceof JTextComponent) {
				((JTextComponent)c).setCaret(null);
			}
		}
		catch (Throwable ignore) { }
	}

	public void windowClosing(WindowEvent e) {
		cancel();
	}

	public void windowDeactivated(WindowEvent e) {}

	public void windowDeiconified(WindowEvent e) {}

	public void windowIconified(WindowEvent e) {}

	public void windowOpened(WindowEvent e) {
		setBackground(getContentPane().getBackground());
		// Defaults to btOK; subclasses override defaultComponent to focus another field.
		defaultComponent().requestFocus();
	}
}
