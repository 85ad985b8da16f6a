import com.galtedex.nibbles.k;

/**
 * Declares no members; all behavior is inherited from k.
 */
public class Lark extends k {
}
