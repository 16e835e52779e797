/*
 * Wraps a line-wrapping, antialiased JTextArea in a scroll pane and forwards text, focus, enabled
 * state and document listeners to it, so callers work with the pane.
 */
package ZI;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.EventListener;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.DocumentListener;

public class U_2 extends JScrollPane{    
    
    private JTextArea textArea;
    
    public U_2(int width,int height) {
        super();
        textArea = new JTextArea(width,height){
            public void paintComponent(Graphics g) {
                Graphics2D g2 = (Graphics2D) g;
                // The hint is set before super.paintComponent so the default text painting uses
                // it.
                g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                                    RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
                super.paintComponent(g);
            }            
        };    
        textArea.setLineWrap(true);
        textArea.setFont(new java.awt.Font("SansSerif", 0, 11));
        setViewportView(textArea);
    }
    
    public void addListener(EventListener dl){
        // The listener is cast to DocumentListener, so any other EventListener throws
        // ClassCastException.
        textArea.getDocument().addDocumentListener((DocumentListener)dl);
    }
    
    public String getText(){
        return textArea.getText();
    }
    
    public JTextArea getJTextArea(){
        return textArea;
    }
    
    public void addDocumentListener(EventListener el){
        // This adds the listener to the document.
        textArea.getDocument().addDocumentListener((DocumentListener)el);
    }
            
    public void requestFocus(){
        textArea.requestFocus();
    }
    
    public void setEnabled(boolean isEnable){
        // Both the pane and the inner text area are toggled, since disabling only the pane would
        // leave the text area editable.
        super.setEnabled(isEnable);
        textArea.setEnabled(isEnable);
    }
    
    public void setText(String text){
        textArea.setText(text);
    }
}
