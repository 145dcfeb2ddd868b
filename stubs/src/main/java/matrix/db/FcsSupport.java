/* Stand-in for the PLM platform: file check-out from the file servers, of the files kept on the store's objects. */
package matrix.db;

import java.io.IOException;
import java.io.OutputStream;

import matrix.util.MatrixException;
import stubs.Store;

public class FcsSupport {
	/** True when the object holds a file of that name (formats are not kept apart here). */
	public static boolean isCheckoutEligible(Context context, String objectId, String fileFormat, String fileName,
			String store) throws MatrixException {
		Store.Obj o = Store.get().object(objectId);
		return o != null && fileName != null && o.files.containsKey(fileName);
	}

	/** Writes the bytes of the object's file; a missing file is the kernel's exception. */
	public static void fcsCheckout(String objectId, Context context, boolean lock, String fileFormat, String fileName,
			OutputStream out) throws MatrixException {
		Store.Obj o = Store.get().object(objectId);
		byte[] bytes = o == null || fileName == null ? null : o.files.get(fileName);
		if (bytes == null)
			throw new MatrixException("No file " + fileName + " on object " + objectId);
		try {
			out.write(bytes);
		} catch (IOException e) {
			throw new MatrixException(e.getMessage());
		}
	}
}
