package ZI;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.SystemColor;

import javax.swing.JPanel;

/**
 * Component used to simulate 3D "raised,"  "lowered," and "spacer" border effects
 */

public class BevelPanel extends JPanel {

	private short style;
	private boolean sticky;
	private boolean spacer;
	
	/**
	 * Constructor
	 */
	
	public BevelPanel() {
		super();
		setLayout(null);
		style = 0;
	}
	
	/**
	 * override JComponent.paint() with our custom version
	 */
	
	public void paint(Graphics g) {
		super.paint(g);
		Dimension size = getSize();
		int w = size.width-1;
		int h = size.height-1;
		Color cHi, cLo;
		// Style 1 is raised, 2 lowered, 0 invisible (background colour), any other value a flat
		// black line.
		if (style == 1) {
			cHi = SystemColor.controlLtHighlight;
			cLo = SystemColor.controlShadow;
		} else if (style == 2) {
			cHi = SystemColor.controlShadow;
			cLo = SystemColor.controlLtHighlight;
		} else if (style == 0) {
			cHi = getBackground();
			cLo = cHi;
		} else {
			cHi = Color.black;
			cLo = cHi;
		}
		if (!spacer) {
			g.setColor(cHi);
			g.drawLine(0,0,w,0);
			g.drawLine(0,0,0,h);
			g.setColor(cLo);
			g.drawLine(0,h,w,h);
			g.drawLine(w,0,w,h);
		} else {
			g.setColor(cHi);
			// A spacer draws a two-pixel vertical groove at the centre, dark on the left and light
			// on the right when style is 2.
			g.drawLine(size.width/2-1, 0, size.width/2-1, h);
			g.setColor(cLo);
			g.drawLine(size.width/2, 0, size.width/2, h);
		}
	}
	
	/**
	 * set style for border
	 */
	
	public void setBorder(short style) {
		// Repaints only on an actual change, avoiding needless redraws.
		if (this.style != style) {
			this.style = style;
			repaint();
		}
	}

	/**
	 * define if this is a spacer panel or regular one
	 */
	
	public void setIsSpacer(boolean flag) {
		this.spacer = flag;
		// Spacers are forced to style 2, so call setBorder afterwards to use another style.
		if (spacer) setBorder((short) 2);
	}
	
	/**
	 * return true if this is "sticky"
	 */
	
	public boolean isSticky() {
		return this.sticky;
	}

	/**
	 * set if this is a "sticky" component
	 */
	
	public void setSticky(boolean flag) {
		this.sticky = flag;
	}

	/**
	 * override focus request with an empty method that doesn't do anything
	 */
	
	public void requestFocus() {
		// this is to make sure that we never receive any focus
	}
	
}
