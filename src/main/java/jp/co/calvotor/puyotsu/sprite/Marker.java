/*
 * Holds one trigger: the frame number id and the value x passed to playSe.
 */
package jp.co.calvotor.puyotsu.sprite;

final class Marker {
	
	// Fields
	final MarkerSprite owner;
	int x;
	int id;
	
	// Constructor
	Marker(MarkerSprite owner, int x, int id) {
		this.owner = owner;
		this.x = x;
		this.id = id;
	}
}
