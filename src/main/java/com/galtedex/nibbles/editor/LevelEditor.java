/*
 * A Swing frame for painting Nibbles level maps. A central MapEditor sits inside a scroll pane and
 * receives brush and tool numbers from toggle buttons on a vertical toolbar, plus commands from
 * menu items. Every button and menu item is a field built by a helper that attaches its listener,
 * and the nested ToolBar and MenuBar read those fields from the editor passed to them. This works
 * because Java runs field initializers before the constructor body. A registered flag is loaded
 * from user preferences at startup and set by the registration dialog; it gates saving and changes
 * the About text.
 */
package com.galtedex.nibbles.editor;

import com.galtedex.nibbles.Level;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.prefs.Preferences;
import java.util.zip.Adler32;
import java.util.zip.CRC32;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

/**
 * <i>Nibbles Level Editor</i>.
 */
public class LevelEditor extends JFrame {

    /**
     * The one map component that every brush, tool and menu listener acts on when clicked.
     */
    private MapEditor mapPanel = new MapEditor();

    // registration system
    private boolean registered = false;
    /**
     * Built lazily on the first call to showRegistrationDialog and reused afterwards. The three
     * text fields below are created at the same time, so they stay null until then, which is why
     * the OK listener checks them.
     */
    private JDialog registrationDialog = null;
    private JTextField nameField = null;
    private JTextField emailField = null;
    private JTextField regCodeField = null;

    // buttons and items
    private JToggleButton toolButton0 = createToolButton(Level.blankTileImage, new ActionListener() {
        // Each brush button passes its number straight to setBrush. The field suffix matches that
        // number, but the toolbar lays the buttons out in a different order.
        public void actionPerformed(ActionEvent e) {
            mapPanel.setBrush(0);
        }
    });
    private JToggleButton toolButton1 = createToolButton(Level.redWallImage, new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            mapPanel.setBrush(1);
        }
    });
    private JToggleButton toolButton2 = createToolButton(Level.orangeWallImage, new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            mapPanel.setBrush(2);
        }
    });
    private JToggleButton toolButton5 = createToolButton(Level.blueWallImage, new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            mapPanel.setBrush(5);
        }
    });

    private JToggleButton toolButton3 = createToolButton(Level.purpleWallImage, new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            mapPanel.setBrush(3);
        }
    });
    private JToggleButton toolButton4 = createToolButton(Level.greenWallImage, new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            mapPanel.setBrush(4);
        }
    });
    private JToggleButton toolButton6 = createToolButton(Level.redAppleImage, new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            mapPanel.setBrush(6);
        }
    });
    private JToggleButton toolButton7 = createToolButton(Level.greenAppleImage, new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            mapPanel.setBrush(7);
        }
    });
    private JToggleButton toolButton8 = createToolButton(Level.yellowAppleImage, new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            mapPanel.setBrush(8);
        }
    });
    private JToggleButton toolButton10 = createToolButton(Level.bugImage, new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            mapPanel.setBrush(10);
        }
    });
    private JToggleButton toolButton9 = createToolButton(Level.heartImage, new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            mapPanel.setBrush(9);
        }
    });

    /**
     * These buttons choose a drawing tool from 0 to 4 through setTool, separate from the brush;
     * the last one uses the snake image rather than a tool image.
     */
    private JToggleButton sizeButton0 = createToolButton(Level.brushToolImage, new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            mapPanel.setTool(0);
        }
    });
    private JToggleButton sizeButton1 = createToolButton(Level.lineToolImage, new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            mapPanel.setTool(1);
        }
    });
    private JToggleButton sizeButton2 = createToolButton(Level.rectToolImage, new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            mapPanel.setTool(2);
        }
    });
    private JToggleButton sizeButton3 = createToolButton(Level.circleToolImage, new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            mapPanel.setTool(3);
        }
    });
    private JToggleButton sizeButton4 = createToolButton(Level.snakeDownImage, new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            mapPanel.setTool(4);
        }
    });

    private JMenuItem newMapItem = createMenuItem("New Map", new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            // Fixed arguments 50 and 40 are passed with no prompt, so any current map is replaced
            // without asking.
            mapPanel.setGridSize(50, 40);
        }
    });
    private JMenuItem saveMapItem = createMenuItem("Save Map", new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            // Save is the only map action that checks the registered flag; when the flag is false,
            // an error dialog is shown instead of calling save.
            if (registered) {
                mapPanel.save();
            }
            else {
                showErrorMessage("Registration Required", "Please register the software if you wish to save the map.");
            }
        }
    });
    private JMenuItem loadMapItem = createMenuItem("Load Map", new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            mapPanel.load();
        }
    });
    private JMenuItem exitItem = createMenuItem("Exit Program", new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            // dispose releases the frame's native resources first, then System.exit ends the JVM
            // even if other windows are still open.
            LevelEditor.this.dispose();
            System.exit(0);
        }
    });
    private JMenuItem clearMapItem = createMenuItem("Clear Map", new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            mapPanel.clear();
        }
    });
    private JMenuItem randomToolItem = createMenuItem("Random Tool", new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            mapPanel.randomFill();
        }
    });
    private JMenuItem registerItem = createMenuItem("Register Program", new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            showRegistrationDialog();
        }
    });
    private JMenuItem aboutItem = createMenuItem("About", new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            if (registered) {
                // getClass here returns the anonymous listener class, but it is in the same
                // package, so userNodeForPackage gives the same node that loadRegistration and the
                // OK handler use.
                Preferences prefs = Preferences.userNodeForPackage(getClass());
                showInfoMessage("About", "This software is registered to: " + prefs.get("regname", "N/A") + ".  \n" + "Copyright 2003.  Sam Carter.");
            }
            else {
                showInfoMessage("About", "This software is not registered.  \n" + "Copyright 2003.  Sam Carter.");
            }
        }
    });

    public LevelEditor() {
        super("Level Editor");
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(new JScrollPane(mapPanel), BorderLayout.CENTER);
        getContentPane().add(new ToolBar(this), BorderLayout.WEST);
        setJMenuBar(new MenuBar(this));

        // The size is set before show so the frame first appears at 600 by 480 rather than packed.
        setSize(600, 480);
        show();
        // loadRegistration runs next, after the frame is visible, so an invalid-code error appears
        // over the shown window. The ToolBar constructor has already clicked the first buttons, so
        // a brush and a tool are set before any drawing.
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        // check for register code
        loadRegistration();
    }

    /**
     * Helper method for creating a tool button
     * @param image the tool image
     * @param listener the action listener
     * @return the new button
     */
    private JToggleButton createToolButton(Image image, ActionListener listener) {
        // Called from field initializers before the constructor body runs, so it uses only its
        // arguments and never touches other fields.
        JToggleButton button = new JToggleButton(new ImageIcon(image));
        button.addActionListener(listener);
        return button;
    }

    /**
     * Helper method for creating a menu item
     * @param title the menu item text
     * @param listener the action listener
     * @return the new menu item
     */
    private JMenuItem createMenuItem(String title, ActionListener listener) {
        JMenuItem item = new JMenuItem(title);
        item.addActionListener(listener);
        return item;
    }

    /**
     * Loads previous registration
     */
    private void loadRegistration() {
        Preferences prefs = Preferences.userNodeForPackage(getClass());
        // Missing keys come back as null, and checkRegistration treats any null as unregistered.
        String regCode = prefs.get("regcode", null);
        String regName = prefs.get("regname", null);
        String regEmail = prefs.get("regemail", null);

        registered = checkRegistration(regCode, regName, regEmail);
        // The error shows only when all three keys were saved and failed the check; a first run
        // with nothing stored stays silent.
        if (!registered && regCode != null && regName != null && regEmail != null) {
            showErrorMessage("Invalid Code", "Invalid registration code loaded.  \nPlease register again or contact support.");
        }
    }

    /**
     * Simple method to check if an email, registration name and code is
     * vaild. This method currently uses the sum of the checksum of the name
     * and email, then checksums the sum.
     * @param regCode the registration code
     * @param name the registered name
     * @param email the registered email
     * @return true if it is valid, false if not
     */
    private boolean checkRegistration(String regCode, String name, String email) {
        // Trimmed empty strings are not null, so they pass this test and are checksummed like any
        // other text.
        if (regCode != null && name != null && email != null) {
            Adler32 n1 = new Adler32();
            Adler32 n2 = new Adler32();
            n1.update(name.getBytes());
            n2.update(email.getBytes());
            // Each Adler32 value is below 2^32, so the sum fits in a long without overflow but can
            // need 33 bits. For example, 0xFFFFFFFF plus 1 gives 0x100000000, and the
            // nine-character text "100000000" is what CRC32 then digests.
            long sum = n1.getValue() + n2.getValue();

            CRC32 n3 = new CRC32();
            n3.update(Long.toHexString(sum).getBytes());
            // toHexString gives lowercase hex with no leading zeros, and equalsIgnoreCase accepts
            // an upper-case code. A code written with a leading zero, such as "0abc1234", never
            // matches "abc1234".
            if (Long.toHexString(n3.getValue()).equalsIgnoreCase(regCode)) {
                return true;
            }
            else {
                return false;
            }
        }
        else {
            return false;
        }
    }

    /**
     * Loads the registration dialog
     */
    private void showRegistrationDialog() {
        // initalize the dialog as needed
        if (registrationDialog == null) {
            // create the dialog and components
            registrationDialog = new JDialog(this, true);
            // The dialog was created modal, so the show call at the end blocks until OK or Cancel
            // calls hide.
            JButton okButton = new JButton("Ok");
            JButton cancelButton = new JButton("Cancel");
            nameField = new JTextField(16);
            emailField = new JTextField(16);
            regCodeField = new JTextField(16);

            // add the button listeners
            cancelButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Cancel only hides the dialog; the field text is overwritten from preferences
                    // the next time it opens.
                    if (registrationDialog != null)
                        registrationDialog.hide();
                }
            });
            okButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // This guard returns quietly if the lazy setup has not yet created the dialog
                    // and fields.
                    if (registrationDialog == null || nameField == null || emailField == null || regCodeField == null)
                        return;

                    // Trimming here means stray spaces typed around a name, email or code do not
                    // change the checksum, and the trimmed values are what get stored.
                    String code = regCodeField.getText().trim();
                    String email = emailField.getText().trim();
                    String name = nameField.getText().trim();

                    // check the registration
                    if (!checkRegistration(code, name, email)) {
                        // On failure the dialog stays open with the entered text so the user can
                        // correct it.
                        showErrorMessage("Invalid Code", "Registration code is not valid");
                        return;
                    }
                    else {
                        // save the registration
                        Preferences prefs = Preferences.userNodeForPackage(getClass());
                        // Preferences are written only after the check passes, using the same
                        // three keys that loadRegistration reads at startup.
                        prefs.put("regname", name);
                        prefs.put("regemail", email);
                        prefs.put("regcode", code);
                        // This message appears while the registration dialog is still showing; it
                        // is parented to the frame, not the dialog.
                        showInfoMessage("Thank you", "Registration completed!");
                        registrationDialog.hide();
                        registered = true;
                    }
                }
            });

            // add the labels and edit boxes
            JLabel headerLabel = new JLabel("Enter your registration info");
            headerLabel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            headerLabel.setFont(headerLabel.getFont().deriveFont(Font.BOLD, 14));
            headerLabel.setForeground(Color.BLUE);

            JPanel tempPanel = new JPanel();
            // One grid row per label and field pair, in the order name, email, code.
            tempPanel.setLayout(new GridLayout(3, 1));
            JPanel p1 = new JPanel(new BorderLayout());
            p1.add(new JLabel("Name:"), BorderLayout.WEST);
            p1.add(nameField, BorderLayout.EAST);
            tempPanel.add(p1);
            JPanel p2 = new JPanel(new BorderLayout());
            p2.add(new JLabel("Email:"), BorderLayout.WEST);
            p2.add(emailField, BorderLayout.EAST);
            tempPanel.add(p2);
            JPanel p3 = new JPanel(new BorderLayout());
            // The trailing spaces widen this label, which sets the gap before the code field.
            p3.add(new JLabel("RegCode:     "), BorderLayout.WEST);
            p3.add(regCodeField, BorderLayout.EAST);
            tempPanel.add(p3);
            tempPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

            // layout the buttons at the bottom
            JPanel panel = new JPanel();
            panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
            // The glue takes the spare width, pushing OK and Cancel to the right edge.
            panel.add(Box.createHorizontalGlue());
            panel.add(okButton);
            panel.add(cancelButton);
            panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

            // layout the dialog
            registrationDialog.setTitle("Software Registration");
            registrationDialog.getContentPane().setLayout(new BorderLayout());
            registrationDialog.getContentPane().add(headerLabel, BorderLayout.NORTH);
            registrationDialog.getContentPane().add(tempPanel, BorderLayout.CENTER);
            registrationDialog.getContentPane().add(panel, BorderLayout.SOUTH);
            // pack runs only once, at creation, so the dialog keeps that preferred size on every
            // later showing.
            registrationDialog.pack();
        }

        // update the name, email and regcode to the current saved one
        Preferences prefs = Preferences.userNodeForPackage(getClass());
        // The fields are refilled from preferences on every opening, so cancelled edits are
        // discarded, and the fields are empty when nothing was saved.
        nameField.setText(prefs.get("regname", ""));
        emailField.setText(prefs.get("regemail", ""));
        regCodeField.setText(prefs.get("regcode", ""));

        // show the registration dialog
        registrationDialog.setLocationRelativeTo(this);
        // Centering is applied on each showing, in case the frame has moved since the last one.
        registrationDialog.show();
    }

    /**
     * Displays an error message
     * @param title the title of the dialog
     * @param message the message to display
     */
    private void showErrorMessage(String title, Object message) {
        // The message is an Object, so JOptionPane accepts either a string or a component; strings
        // containing \n are shown as separate lines.
        JOptionPane.showMessageDialog(this, message, title, JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Displays an information message
     * @param title the title of the dialog
     * @param message the message to display
     */
    private void showInfoMessage(String title, Object message) {
        // Shares the frame as parent with showErrorMessage, so both dialogs center on the editor
        // window and block it until dismissed.
        JOptionPane.showMessageDialog(this, message, title, JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Toolbar
     */
    static class ToolBar extends JToolBar {
        /**
         * Two groups keep brush and tool choices independent: choosing a tool does not clear the
         * selected brush.
         */
        private ButtonGroup toolGroup;
        private ButtonGroup sizeGroup;
        private final LevelEditor editor;

        public ToolBar(LevelEditor editor) {
            this.editor = editor;

            toolGroup = new ButtonGroup();
            sizeGroup = new ButtonGroup();

            // layout the tools
            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
            // A Swing component can have only one parent, so these editor-owned buttons can appear
            // in only one ToolBar at a time. Buttons 4, 5, 3 and 2 are laid out in that order, not
            // by number.
            add(editor.toolButton0);
            add(editor.toolButton1);
            add(editor.toolButton4);
            add(editor.toolButton5);
            add(editor.toolButton3);
            add(editor.toolButton2);
            add(editor.toolButton6);
            add(editor.toolButton7);
            add(editor.toolButton8);
            add(editor.toolButton9);
            add(editor.toolButton10);
            addSeparator();
            add(editor.sizeButton0);
            add(editor.sizeButton1);
            add(editor.sizeButton2);
            add(editor.sizeButton3);
            add(editor.sizeButton4);
            // The group makes sure only one brush button is selected at a time; the order buttons
            // are added to it does not matter.
            toolGroup.add(editor.toolButton0);
            toolGroup.add(editor.toolButton1);
            toolGroup.add(editor.toolButton4);
            toolGroup.add(editor.toolButton5);
            toolGroup.add(editor.toolButton2);
            toolGroup.add(editor.toolButton3);
            toolGroup.add(editor.toolButton6);
            toolGroup.add(editor.toolButton7);
            toolGroup.add(editor.toolButton8);
            toolGroup.add(editor.toolButton9);
            toolGroup.add(editor.toolButton10);

            sizeGroup.add(editor.sizeButton0);
            sizeGroup.add(editor.sizeButton1);
            sizeGroup.add(editor.sizeButton2);
            sizeGroup.add(editor.sizeButton3);
            sizeGroup.add(editor.sizeButton4);

            // doClick both selects the button within its group and fires its listener, so the map
            // starts with brush 0 and tool 0 before any user input.
            editor.toolButton0.doClick();
            editor.sizeButton0.doClick();
        }
    }

    /**
     * Menu bar
     */
    static class MenuBar extends JMenuBar {
        /**
         * Only used while the constructor reads the editor's menu item fields.
         */
        private final LevelEditor editor;

        public MenuBar(LevelEditor editor) {
            this.editor = editor;

            JMenu menu;

            // file menu
            menu = new JMenu("File");
            // The items are the editor's own fields, and each menu item can belong to only one
            // menu, so building a second MenuBar would move them.
            menu.add(editor.newMapItem);
            menu.add(editor.loadMapItem);
            menu.add(editor.saveMapItem);
            menu.addSeparator();
            menu.add(editor.exitItem);
            add(menu);

            // tools menu
            menu = new JMenu("Tools");
            // Clear and random fill act on the map right away, without any registration check or
            // confirmation.
            menu.add(editor.clearMapItem);
            menu.add(editor.randomToolItem);
            add(menu);

            // help menu
            menu = new JMenu("Help");
            // The register item reopens the same lazily built dialog each time, refilled with the
            // saved values.
            menu.add(editor.registerItem);
            menu.add(editor.aboutItem);
            add(menu);
        }
    }
}
