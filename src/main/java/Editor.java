/*
 * Checks that the Swing and preferences classes the editor uses can be loaded, and only then
 * starts a LevelEditor. If any class is missing, it prints an upgrade message instead, waits for
 * the user to press Enter, and exits. Editor extends LevelEditor, but main constructs a plain
 * LevelEditor instance.
 */
import com.galtedex.nibbles.editor.LevelEditor;

import java.io.IOException;

//----------------------------------------------------------------------------
public class Editor extends LevelEditor {
  //--------------------------------------------------------------------------
  public static void main(String args[]) {
    //If all of these classes can be loaded, then we know that
    //the javax.swing and preferences classes used by the
    //editor are available
    try {
      // The first class that fails to load throws ClassNotFoundException, which skips the
      // remaining checks and the editor construction.
      Class.forName("javax.swing.JComponent");
      Class.forName("javax.swing.JFileChooser");
      Class.forName("javax.swing.BoxLayout");
      Class.forName("javax.swing.ButtonGroup");
      Class.forName("javax.swing.ImageIcon");
      Class.forName("javax.swing.JFrame");
      Class.forName("javax.swing.JMenu");
      Class.forName("javax.swing.JMenuItem");
      Class.forName("javax.swing.JScrollPane");
      Class.forName("javax.swing.JToggleButton");
      Class.forName("javax.swing.JToolBar");
      Class.forName("java.util.prefs.Preferences");

      // Reached only after every check above succeeds; main keeps no reference to the instance.
      new LevelEditor();

    //Complain if this is not the right JavaVM
    } catch (ClassNotFoundException e) {
      System.out.println();
      System.out.println("Your JavaVM is not up to date.");
      System.out.println("The editor requires Java 1.4 or newer.");
      System.out.println("Please download the latest version of Java at:");
      System.out.println("http://java.sun.com/getjava/");

      System.out.println();
      System.out.println("Press the Enter key to end program.");

      try {
        // Blocks until Enter is pressed so the message stays visible; the program then exits with
        // status 0.
        System.in.read();
        System.exit(0);

      } catch (IOException e2) {
        // Status -1 marks that reading standard input failed.
        System.exit(-1);
      }
    }
  }
  //--------------------------------------------------------------------------
}

//----------------------------------------------------------------------------
