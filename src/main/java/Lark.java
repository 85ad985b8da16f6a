import com.galtedex.nibbles.NibblesApplet;

/**
 * Declares no members; all behavior is inherited from NibblesApplet.
 */
public class Lark extends NibblesApplet {
}
