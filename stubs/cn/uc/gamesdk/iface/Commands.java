// Stand-in for the UC game SDK's Commands (the SDK is not available here): the SDK's interface
// names that a jar config's jarApi tags may name.
package cn.uc.gamesdk.iface;

public enum Commands {
	INIT("init"), LOGIN("login"), LOGOUT("logout"), PAY("pay"), USER_CENTER("userCenter"), EXIT("exit");

	private final String name;

	Commands(String name) {
		this.name = name;
	}

	/** The command of that interface name, or null when the SDK has none. */
	public static Commands getCommand(String name) {
		for (Commands c : values()) {
			if (c.name.equals(name)) {
				return c;
			}
		}
		return null;
	}
}
