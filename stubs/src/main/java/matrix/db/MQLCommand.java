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
import stubs.Store;

/**
 * Answers the command forms the program builds (see Mql): print bus/connection selects, temp query bus,
 * query connection, expand bus, modify connection (from end, interfaces), list type/relationship/interface/
 * attribute, query flattablerow, query path. Others have no data behind them here and fail with an error text.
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
	 * "print policy $1" with selects such as property[P].value: the values the dictionary's policy line gives
	 * ("policy|Name||property[P]=value,state=A;B"); a select the policy has no value for is absent.
	 */
	public static Map<String, String> execWithBind(Context context, String command, String[] args, String[] selects)
			throws MatrixException {
		Map<String, String> m = new LinkedHashMap<>();
		List<String> tokens = Mql.tokens(command, args == null ? List.of() : Arrays.asList(args));
		if (tokens.size() < 3 || !"print".equals(tokens.get(0)) || !"policy".equals(tokens.get(1)))
			throw new MatrixException("Unsupported command: " + command);
		Store.TypeDef policy = Store.get().description("policy", tokens.get(2));
		if (policy == null)
			throw new MatrixException("Policy '" + tokens.get(2) + "' does not exist");
		for (String select : selects == null ? new String[0] : selects) {
			String value = policy.attributes.get(select.endsWith(".value") ? select.substring(0, select.length() - 6) : select);
			if (value != null)
				m.put(select, value);
		}
		return m;
	}

	static List<String> list(String... v) {
		return new ArrayList<>(Arrays.asList(v));
	}
}
