/*
 * Plain data for one level sequence: a direction name, a speed and a time.
 */
package com.symenia.games.impossiblelaser.go.level;

public class SequenceGO {
	public String direction;
	public float speed;
	public float time;
}
