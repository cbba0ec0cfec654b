package jp.co.calvotor.puyotsu.effect;

/**
 * Animation sequence played by an {@link EffectController}.
 */
public interface Effect {

	void start(EffectController owner);

	/**
	 * Returns true while the sequence still has animation left to play.
	 */
	boolean advance();

	void skip();
}
