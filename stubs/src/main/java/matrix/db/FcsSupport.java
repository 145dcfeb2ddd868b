/* Stand-in for the PLM platform: file check-out from the file servers; the store holds no files. */
package matrix.db;

import java.io.OutputStream;

import matrix.util.MatrixException;

public class FcsSupport {
	/** The store holds no files: nothing can be checked out. */
	public static boolean isCheckoutEligible(Context context, String objectId, String fileFormat, String fileName,
			String store) throws MatrixException {
		return false;
	}

	/** The store holds no files: the kernel's answer for a missing file, an exception. */
	public static void fcsCheckout(String objectId, Context context, boolean lock, String fileFormat, String fileName,
			OutputStream out) throws MatrixException {
		throw new MatrixException("No file " + fileName + " on object " + objectId);
	}
}
