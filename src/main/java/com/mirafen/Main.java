package com.mirafen;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Starts the program: a window holding a View, with the workbook named by the first argument
 * (Excel 97, XLSX or tabbed text) when one is given. Closing the window ends the program.
 */
public class Main {

    public static void main(final String[] args) {
        // Swing components are built on the event dispatch thread, hence invokeLater.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                try {
                    View view = new View();

                    if (args.length > 0) {
                        // The extension test ignores case, so "Book.XLSX" also goes to readXLSX;
                        // every other name goes to read.
                        if (args[0].toLowerCase().endsWith(".xlsx"))
                            view.readXLSX(args[0]);
                        else
                            view.read(args[0]);
                    }
                    // the program's window shows the edit bar, which a new View hides
                    view.setShowEditBar(true);

                    JFrame frame = new JFrame(args.length > 0 ? args[0] : "Mirafen");
                    frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                    frame.getContentPane().add(view);
                    frame.setSize(900, 600);
                    frame.setVisible(true);
                } catch (Exception e) {
                    e.printStackTrace();
                    System.exit(1);
                }
            }
        });
    }
}
