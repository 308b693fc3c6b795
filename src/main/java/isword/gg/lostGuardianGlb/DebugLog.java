/*
 * Logging stubs: each of the four levels ignores its message and returns zero.
 */
package isword.gg.lostGuardianGlb;

public class DebugLog {
	static int info(String msg) {
		return 0;
	}

	static int debug(String msg) {
		return 0;
	}

	static int warning(String msg) {
		return 0;
	}

	static int error(String msg) {
		return 0;
	}
}
