package com.symenia.games.impossiblelaser.go.piece;

import com.badlogic.gdx.math.Rectangle;

/**
 * One falling piece built from a run of '1' cells; type is the run length. State 0 moves, state 1
 * plays its destroy animation for animTime seconds. Instances are pooled, so init clears them.
 */
public class PieceGO {
	public Rectangle rect = new Rectangle();
	public int type;
	public int state;
	public float animTime;
	
	public void init(){
		rect.set(0, 0, 0, 0);
		type = 0;
		state = 0;
		animTime = 0;
	}
}
