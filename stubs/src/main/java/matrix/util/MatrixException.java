/* Stand-in for the PLM platform: the kernel's checked exception. */
package matrix.util;

public class MatrixException extends Exception {
	public MatrixException(String message) {
		super(message);
	}
}
