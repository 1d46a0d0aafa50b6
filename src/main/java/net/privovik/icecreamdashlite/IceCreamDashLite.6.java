package net.privovik.icecreamdashlite;

import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.ui.activity.LayoutGameActivity;
import org.anddev.andengine.util.MathUtils;

public class IceCreamDashLite extends LayoutGameActivity implements Scene.IOnSceneTouchListener, Constants {
	
	// Resources
	private TextureRegion mFruitRegion[] = new TextureRegion[7];
	private TextureRegion mStarRegion;
	private TextureRegion mThunderRegion;
	private TextureRegion mBombRegion;
	private TextureRegion mTipRegion[] = new TextureRegion[5];
	
	// Groups of Objects
	Message_Info[] msgInfo = new Message_Info[5];
	private Desk_Info desk[];
	private Map_Info block_map[][];
	private Effect_Thunder[] ethunder;
	private Effect_Blow[] eblow;
	private Effect_Star[] estar;
	private Effect_Bomb[] effectbomb;
	private Effect_Hilight[] elight;
	private Effect_Life[] elife;
	
	// Sprites
	private Sprite spr_scene;
	private Sprite spr_slideui;
	private Sprite spr_slidebtn;
	private Sprite spr_heart[] = new Sprite[10];
	private Sprite spr_respan;
	private Sprite spr_resft[] = new Sprite[2];
	private Sprite spr_gameover;
	private Sprite spr_pause;
	private Sprite spr_pausebtn;
	private Sprite spr_reachgoal;
	private Sprite spr_pickupcash;
	private Sprite spr_tutorcl;
	private Sprite spr_tutorarrow;
	private Sprite spr_tutortxt[] = new Sprite[8];
	
	// Texts 
	private ChangeableText timer_txt;
	private ChangeableText earn_txt;
	private Text goal_txt;
	private ChangeableText res_txt;
	
	private int sameBlockCount;
	private boolean tutorialOn;
	
	
/**
 * Each entity has to be removed from the same layer index it was attached to, otherwise it stays
 * in the scene. Fields are set to null afterwards, so calling this a second time without
 * rebuilding the objects passes null to removeEntity.
 */
public void RemoveGameplayRes()
{
//Dispose 
	int i, j, k;

	// remove spr.
	mEngine.getScene().getLayer(0).removeEntity(spr_scene);
	spr_scene = null;
	
	mEngine.getScene().getLayer(5).removeEntity(spr_slideui);
	spr_slideui = null;
	
	mEngine.getScene().getLayer(6).removeEntity(spr_slidebtn);
	spr_slidebtn = null;
	
	for (i=0; i<10; i++) {
		mEngine.getScene().getLayer(6).removeEntity(spr_heart[i]);
		spr_heart[i] = null;		
	}
	
	mEngine.getScene().getLayer(10).removeEntity(spr_respan);
	spr_respan = null;	
	
	mEngine.getScene().getLayer(11).removeEntity(spr_resft[0]);
	spr_resft[0] = null;
	mEngine.getScene().getLayer(11).removeEntity(spr_resft[1]);
	spr_resft[1] = null;
	
	// remove block 
	for (i=0; i<8; i++) {
		for (j=0; j<7; j++) {
			for(k=0; k<7; k++){
				mEngine.getScene().getLayer(8).removeEntity(block_map[i][j].spr[k]);
				block_map[i][j].spr[k] = null;
			}
			
			mEngine.getScene().getLayer(9).removeEntity(block_map[i][j].spr_star);
			block_map[i][j].spr_star = null;
			
			mEngine.getScene().getLayer(9).removeEntity(block_map[i][j].spr_thunder);			
			block_map[i][j].spr_thunder = null;
			
			mEngine.getScene().getLayer(9).removeEntity(block_map[i][j].spr_bomb);
			block_map[i][j].spr_bomb = null;
			
			for(k=0; k<5; k++){
				mEngine.getScene().getLayer(9).removeEntity(block_map[i][j].spr_tip[k]);
				block_map[i][j].spr_tip[k] = null;
			}			
		}
	}	
	
	// clear effect
	for (i=0; i<20; i++) {
		for (j=0; j<8; j++) {
			mEngine.getScene().getLayer(5).removeEntity(effectbomb[i].spr[j]);
			effectbomb[i].spr[j] = null;			
		}
		for (j=0; j<14; j++) {
			mEngine.getScene().getLayer(7).removeEntity(elight[i].spr[j]);
			elight[i].spr[j] = null;			
		}
	}	
	for (i=0; i<2; i++) {
		mEngine.getScene().getLayer(7).removeEntity(elife[i].spr);
		elife[i].spr = null;			
		
	}
	
	for (i=0; i<5; i++) {
		// Effects are switched off before their sprites are dropped, so the "on" flag never points
		// at a sprite that has been removed.
		ethunder[i].on = false;
		mEngine.getScene().getLayer(14).removeEntity(ethunder[i].spr[0]);
		ethunder[i].spr[0] = null;
		mEngine.getScene().getLayer(14).removeEntity(ethunder[i].spr[1]);
		ethunder[i].spr[1] = null;
	}
	
	for (i=0; i<5; i++) {
		estar[i].on = false;
		for (j=0; j<5; j++) {
			mEngine.getScene().getLayer(14).removeEntity(estar[i].spr[j]);
			estar[i].spr[j] = null;
		}
	}	
	
	for (i=0; i<5; i++) {
		eblow[i].on = false;
		for (j=0; j<5; j++) {
			mEngine.getScene().getLayer(14).removeEntity(eblow[i].spr[j]);
			eblow[i].spr[j] = null;
		}
	}	
	// clear desk
	for (i=0; i<4; i++) {
		mEngine.getScene().getLayer(5).removeEntity(desk[i].spr_door);
		desk[i].spr_door = null;
		
		for (j=0; j<36; j++) {
			mEngine.getScene().getLayer(4).removeEntity(desk[i].spr_guest[j]);
			desk[i].spr_guest[j] = null;		
		}
		
		mEngine.getScene().getLayer(6).removeEntity(desk[i].spr_dollar);
		desk[i].spr_dollar = null;
		
		mEngine.getScene().getLayer(4).removeEntity(desk[i].spr_tbox);
		desk[i].spr_tbox = null;
		
		mEngine.getScene().getLayer(4).removeEntity(desk[i].spr_tbar);
		desk[i].spr_tbar = null;		
		
		for (j=0; j<7; j++) {
			mEngine.getScene().getLayer(6).removeEntity(desk[i].spr_raw[j]);
			desk[i].spr_raw[j] = null;
			
			mEngine.getScene().getLayer(6).removeEntity(desk[i].raw_txt[j]);
			desk[i].raw_txt[j] = null;
		}
		for(j=0; j<18; j++){
			mEngine.getScene().getLayer(6).removeEntity(desk[i].spr_icecream[j]);
			desk[i].spr_icecream[j] = null;
			mEngine.getScene().getLayer(6).removeEntity(desk[i].spr_icename[j]);
			desk[i].spr_icename[j] = null;				
		}
		mEngine.getScene().getLayer(6).removeEntity(desk[i].spr_ghosttag[0]);
		desk[i].spr_ghosttag[0] = null;
		
		mEngine.getScene().getLayer(6).removeEntity(desk[i].spr_ghosttag[1]);
		desk[i].spr_ghosttag[1] = null;
		
		mEngine.getScene().getLayer(6).removeEntity(desk[i].spr_ghosttag[2]);
		desk[i].spr_ghosttag[2] = null;
	}
	// clear texts

	mEngine.getScene().getLayer(10).removeEntity(timer_txt);
	timer_txt = null;
	mEngine.getScene().getLayer(10).removeEntity(earn_txt);
	earn_txt = null;			
	mEngine.getScene().getLayer(10).removeEntity(goal_txt);		
	goal_txt = null;
	mEngine.getScene().getLayer(11).removeEntity(res_txt);
	res_txt = null;	
	// clear msg
	for (i=0; i<5; i++) {
		mEngine.getScene().getLayer(15).removeEntity(msgInfo[i].mtext[0]);
		msgInfo[i].mtext[0] = null;
		mEngine.getScene().getLayer(15).removeEntity(msgInfo[i].mtext[1]);
		msgInfo[i].mtext[1] = null;
	}
	
	mEngine.getScene().getLayer(14).removeEntity(spr_gameover);
	spr_gameover = null;
	
	mEngine.getScene().getLayer(14).removeEntity(spr_pause);
	spr_pause = null;
	
	mEngine.getScene().getLayer(8).removeEntity(spr_pausebtn);
	spr_pausebtn = null;	
	
	mEngine.getScene().getLayer(14).removeEntity(spr_reachgoal);
	spr_reachgoal = null;
	
	mEngine.getScene().getLayer(14).removeEntity(spr_pickupcash);		
	spr_pickupcash = null;
	
	// Tutorial sprites are removed only while tutorialOn is true; if the flag has changed since
	// they were attached, they stay in layers 10 and 11.
	if(tutorialOn){
		mEngine.getScene().getLayer(10).removeEntity(spr_tutorcl);
		spr_tutorcl = null;
		mEngine.getScene().getLayer(10).removeEntity(spr_tutorarrow);
		spr_tutorarrow = null;
		for(i=0; i<8; i++){	
			mEngine.getScene().getLayer(11).removeEntity(spr_tutortxt[i]);
			spr_tutortxt[i] = null;
		}
	}
	// Only a request to the VM; no collection is guaranteed to run here.
	System.gc();
}

public int RAND(int r)
{
	// Returns 0..r-1 inclusive; with r=1 the result is always 0.
	return MathUtils.random(0, r-1);
}

public int getCocosX(int x, int wd){
	// Turns a centre x into a left edge; x=20 with width 40 gives 0. Odd widths round down because
	// wd/2 is integer division.
	return x - (int)(wd/2);
}

public int getCocosY(int y, int hd){
	// Turns a centre point in a 480-high, y-up frame into a top-left sprite position; y=21 with
	// height 40 gives 480-21-20 = 439.
	return 480 - y - (int)(hd/2);
}

public void setNewMessage(int mtype, int x, int y, int pt){	
	
	// Takes the first free slot of the five; when all five are on, the message is dropped without
	// any change.
	for (int i=0; i<5; i++) {
		if (msgInfo[i].on == true) continue;
		msgInfo[i].on = true;
		// Shifts the text 20 px left of the given x and flips y into the engine's frame.
		msgInfo[i].x = x - 20;
		msgInfo[i].y = 480 - y;
		// Frame count that the slot stays on; the slot is reused only after something elsewhere
		// clears "on".
		msgInfo[i].timer = 45;
		switch (mtype) {
			case 1:
				String temps = "+$"+pt+".00"; 
				msgInfo[i].mtext[0].setText(temps);
				msgInfo[i].mtext[1].setText(temps);
				// mtext[1] carries the coloured text and mtext[0] the same string with its own
				// colour left unchanged, so the two are drawn together as a pair.
				msgInfo[i].mtext[1].setColor(1, 1, 1);
				msgInfo[i].mtext[0].setVisible(true);
				msgInfo[i].mtext[1].setVisible(true);
				break;
			case 2:
				temps = "-$"+pt+".00"; 
				msgInfo[i].mtext[0].setText(temps);
				msgInfo[i].mtext[1].setText(temps);
				msgInfo[i].mtext[1].setColor(1, 0, 0);
				msgInfo[i].mtext[0].setVisible(true);
				msgInfo[i].mtext[1].setVisible(true);
				break;
			case 3:
				temps = "Bonus Life!";
				msgInfo[i].mtext[0].setText(temps);
				msgInfo[i].mtext[1].setText(temps);
				msgInfo[i].mtext[1].setColor(0.25f, 0.25f, 1);
				msgInfo[i].mtext[0].setVisible(true);
				msgInfo[i].mtext[1].setVisible(true);				
				break;
			case 4:
				temps = "Bonus Money!";
				msgInfo[i].mtext[0].setText(temps);
				msgInfo[i].mtext[1].setText(temps);
				msgInfo[i].mtext[1].setColor(0.25f, 0.25f, 1);
				msgInfo[i].mtext[0].setVisible(true);
				msgInfo[i].mtext[1].setVisible(true);				
				break;
			// Any other type still marks the slot on and starts its timer, but shows no text.
			default:
				break;
		}
		// Stops after the first free slot so that a single call uses only one slot.
		break;
	}
}

public void switchBlk(int x1, int y1, int x2, int y2){
	// Only type, state, tipLevel and the five flags move between the two cells; "on" and the
	// sprite objects stay with their grid positions, so only visibility and placement are redone
	// below.
	int tmp1 = block_map[x1][y1].type;
	int tmp2 = block_map[x2][y2].type;
	int tmpst = block_map[x1][y1].state;
	int tmptip = block_map[x1][y1].tipLevel;
	boolean on1 = block_map[x1][y1].starOn;
	boolean on2 = block_map[x1][y1].thunderOn;
	boolean on3 = block_map[x1][y1].tipOn;
	boolean on4 = block_map[x1][y1].changeOn;
	boolean on5 = block_map[x1][y1].bombOn;
	
	block_map[x1][y1].type = tmp2;
	block_map[x2][y2].type = tmp1;
	
	block_map[x1][y1].state = block_map[x2][y2].state;
	block_map[x2][y2].state = tmpst;
	
	block_map[x1][y1].tipLevel = block_map[x2][y2].tipLevel;
	block_map[x2][y2].tipLevel = tmptip;

	block_map[x1][y1].starOn = block_map[x2][y2].starOn;
	block_map[x1][y1].thunderOn = block_map[x2][y2].thunderOn;
	block_map[x1][y1].tipOn = block_map[x2][y2].tipOn;
	block_map[x1][y1].changeOn = block_map[x2][y2].changeOn;
	block_map[x1][y1].bombOn = block_map[x2][y2].bombOn;
	
	block_map[x2][y2].starOn = on1;
	block_map[x2][y2].thunderOn = on2;
	block_map[x2][y2].tipOn = on3;
	block_map[x2][y2].changeOn = on4;
	block_map[x2][y2].bombOn = on5;
	
	
	int i;
	// Every fruit sprite of both cells is hidden first, so exactly one of the seven, the one
	// indexed by the new type, ends up visible after the swap.
	for(i=0; i<7;i++){
		block_map[x1][y1].spr[i].setVisible(false);
		block_map[x2][y2].spr[i].setVisible(false);
	}
	//block1
	block_map[x1][y1].spr[block_map[x1][y1].type].setVisible(true);
	// Cell centre is column*40+20 and row*40+21 in a top-left origin; for example x1=2, y1=3 with
	// a 40x40 fruit gives position (80, 339).
	block_map[x1][y1].spr[block_map[x1][y1].type].setPosition(
			getCocosX(x1*40+20, (int)mFruitRegion[block_map[x1][y1].type].getWidth()), 
			getCocosY(y1*40+21, (int)mFruitRegion[block_map[x1][y1].type].getHeight()));			

	if(block_map[x1][y1].starOn){
		block_map[x1][y1].spr_star.setVisible(true);			
	}else{
		block_map[x1][y1].spr_star.setVisible(false);
	}
	block_map[x1][y1].spr_star.setPosition(
			getCocosX(x1*40+20, (int)mStarRegion.getWidth()), 
			getCocosY(y1*40+21, (int)mStarRegion.getHeight()));

	if(block_map[x1][y1].thunderOn){
		block_map[x1][y1].spr_thunder.setVisible(true);			
	}else{
		block_map[x1][y1].spr_thunder.setVisible(false);
	}
	block_map[x1][y1].spr_thunder.setPosition(
			getCocosX(x1*40+20, (int)mThunderRegion.getWidth()), 
			getCocosY(y1*40+21, (int)mThunderRegion.getHeight()));
	
	if(block_map[x1][y1].bombOn){
		block_map[x1][y1].spr_bomb.setVisible(true);			
	}else{
		block_map[x1][y1].spr_bomb.setVisible(false);
	}
	block_map[x1][y1].spr_bomb.setPosition(
			getCocosX(x1*40+20, (int)mBombRegion.getWidth()), 
			getCocosY(y1*40+21, (int)mBombRegion.getHeight()));
	
	// Only the sprite for the current tipLevel is shown here; the other tip sprites keep whatever
	// visibility they already had.
	if(block_map[x1][y1].tipOn){
		block_map[x1][y1].spr_tip[block_map[x1][y1].tipLevel].setVisible(true);		
		block_map[x1][y1].spr_tip[block_map[x1][y1].tipLevel].setPosition(
				getCocosX(x1*40+20, (int)mTipRegion[0].getWidth()),
				getCocosY(y1*40+21, (int)mTipRegion[0].getHeight()));
	}else{
		for(i=0; i<5; i++){
			block_map[x1][y1].spr_tip[i].setVisible(false);
		}
	}
	
	//block2
	block_map[x2][y2].spr[block_map[x2][y2].type].setVisible(true);
	block_map[x2][y2].spr[block_map[x2][y2].type].setPosition(
			getCocosX(x2*40+20, (int)mFruitRegion[block_map[x2][y2].type].getWidth()), 
			getCocosY(y2*40+21, (int)mFruitRegion[block_map[x2][y2].type].getHeight()));		

	if(block_map[x2][y2].starOn){
		block_map[x2][y2].spr_star.setVisible(true);
	}else{
		block_map[x2][y2].spr_star.setVisible(false);
	}
	block_map[x2][y2].spr_star.setPosition(
			getCocosX(x2*40+20, (int)mStarRegion.getWidth()), 
			getCocosY(y2*40+21, (int)mStarRegion.getHeight()));

	if(block_map[x2][y2].thunderOn){
		block_map[x2][y2].spr_thunder.setVisible(true);
	}else{
		block_map[x2][y2].spr_thunder.setVisible(false);
	}
	block_map[x2][y2].spr_thunder.setPosition(
			getCocosX(x2*40+20, (int)mThunderRegion.getWidth()), 
			getCocosY(y2*40+21, (int)mThunderRegion.getHeight()));
	
	if(block_map[x2][y2].bombOn){
		block_map[x2][y2].spr_bomb.setVisible(true);			
	}else{
		block_map[x2][y2].spr_bomb.setVisible(false);
	}
	block_map[x2][y2].spr_bomb.setPosition(
			getCocosX(x2*40+20, (int)mBombRegion.getWidth()), 
			getCocosY(y2*40+21, (int)mBombRegion.getHeight()));
	
	if(block_map[x2][y2].tipOn){
		block_map[x2][y2].spr_tip[block_map[x2][y2].tipLevel].setVisible(true);
		block_map[x2][y2].spr_tip[block_map[x2][y2].tipLevel].setPosition(
				getCocosX(x2*40+20, (int)mTipRegion[0].getWidth()), 
				getCocosY(y2*40+21, (int)mTipRegion[0].getHeight()));
	}else{
		for(i=0; i<5; i++){
			block_map[x2][y2].spr_tip[i].setVisible(false);
		}
	}	
}

public void getSameRight(int x, int y){
	// Counts equal neighbours running right from (x, y); the caller must set sameBlockCount
	// beforehand, since this only adds one per match. x<7 keeps x+1 within the 8 columns.
	if(x<7 && block_map[x+1][y].on && (block_map[x][y].type == block_map[x+1][y].type) &&
			block_map[x+1][y].state != 3 && block_map[x][y].state != 3){
		sameBlockCount++;
		getSameRight(x+1, y);
	}
}

public void getSameDown(int x, int y){
	// y<6 keeps y+1 within the 7 rows that block_map is walked over elsewhere.
	if(y<6 && block_map[x][y+1].on && (block_map[x][y].type == block_map[x][y+1].type) &&
			block_map[x][y+1].state != 3 && block_map[x][y].state != 3){
		sameBlockCount++;
		getSameDown(x, y+1);
	}	
}

public void getSameRightDown(int x, int y){
	// Diagonal run toward larger x and y; both bounds are needed, so the run stops at whichever
	// edge comes first.
	if(x<7 && y<6 && block_map[x+1][y+1].on && (block_map[x][y].type == block_map[x+1][y+1].type) &&
			block_map[x+1][y+1].state != 3 && block_map[x][y].state != 3){
		sameBlockCount++;
		getSameRightDown(x+1, y+1);
	}	
}

public void getSameRightUp(int x, int y){
	// y>0 guards y-1, so a run starting on row 0 never goes up.
	if(x<7 && y>0 && block_map[x+1][y-1].on && (block_map[x][y].type == block_map[x+1][y-1].type) &&
			block_map[x+1][y-1].state != 3 && block_map[x][y].state != 3){
		sameBlockCount++;
		getSameRightUp(x+1, y-1);
	}	
}

}
