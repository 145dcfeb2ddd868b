/* Stand-in for the PLM platform: the MQL command runner, answering from the in-memory store. */
package matrix.db;

import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import matrix.util.MatrixException;

/**
 * Answers the command forms the program builds (see Mql): print bus/connection selects, temp query bus,
 * query connection, expand bus, modify connection (from end, interfaces), list type/relationship/interface/
 * attribute, query flattablerow. Others have no data behind them here and fail with an error text.
 */
public class MQLCommand {
	private String result = "", error = "";

	public boolean executeCommand(Context context, String command, String... args) throws MatrixException {
		return run(command, args == null ? List.of() : Arrays.asList(args));
	}

	public boolean executeCommand(Context context, String command, List<String> args) throws MatrixException {
		return run(command, args == null ? List.of() : args);
	}

	private boolean run(String command, List<String> args) {
		try {
			result = Mql.run(command, args);
			error = "";
			return true;
		} catch (MatrixException e) {
			result = "";
			error = e.getMessage();
			return false;
		}
	}

	public String getResult() {
		return result;
	}

	public String getError() {
		return error;
	}

	/** The output of a command without arguments, as a stream of lines. */
	public static Reader runCommandStream(Context context, String command) throws MatrixException {
		return new StringReader(Mql.run(command, List.of()));
	}

	/**
	 * "print policy $1" with selects: the dictionary holds no policies or their properties, so the map is
	 * empty and each get answers null, as callers handle for a missing property.
	 */
	public static Map<String, String> execWithBind(Context context, String command, String[] args, String[] selects)
			throws MatrixException {
		Map<String, String> m = new LinkedHashMap<>();
		List<String> tokens = Mql.tokens(command, args == null ? List.of() : Arrays.asList(args));
		if (tokens.size() < 3 || !"print".equals(tokens.get(0)))
			throw new MatrixException("Unsupported command: " + command);
		return m;
	}

	static List<String> list(String... v) {
		return new ArrayList<>(Arrays.asList(v));
	}
}
