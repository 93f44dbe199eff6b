// Stand-in for the game's native engine (not here): it records and prints every call it receives
// through the native methods of the Android side, which the Shadow* classes beside it take.
package standin.engine;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Engine {

	/** Each call as "name(value, value)", in order. */
	public static final List<String> calls = new CopyOnWriteArrayList<String>();

	private Engine() {
	}

	static void receive(String name, Object... values) {
		StringBuilder call = new StringBuilder(name).append('(');
		for (int i = 0; i < values.length; i++) {
			call.append(i > 0 ? ", " : "").append(values[i]);
		}
		calls.add(call.append(')').toString());
		System.out.println("[engine] " + call);
	}
}
