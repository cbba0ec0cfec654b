package jp.co.calvotor.puyotsu.engine.random;

import jp.co.calvotor.puyotsu.board.PlayerState;

/** Linear congruential generator with a per-player stream and a separate
 *  shared global stream. */
public final class Rng {
	private Rng() {
	}

	/** Per-player stream. */
	public static int nextBounded(PlayerState ps, int modulus) {
		// int arithmetic wraps modulo 2^32. The state lives in ps.rank, so each player's sequence
		// is independent of the others.
		ps.rank = (ps.rank * 1103515245) + 12345;
		// Masking after the shift keeps the value non-negative, so the result is in
		// 0..|modulus|-1. A modulus of 0 still advances the state and returns 0.
		return (modulus != 0) ? (0x7fffffff & (ps.rank >> 16)) % modulus : 0;
	}

	/**
	 * Stays zero until setSeed is called.
	 */
	private static int seed;

	/** Seeds the shared global stream. */
	public static void setSeed(int s) {
		seed = s;
	}

	/** Shared global stream. */
	public static int nextBoundedGlobal(int modulus) {
		// Same step as nextBounded, applied to the shared seed.
		seed = (seed * 1103515245) + 12345;
		return (modulus != 0) ? (0x7fffffff & (seed >> 16)) % modulus : 0;
	}
}
